/*
 * Free and total size of one storage area, with the busy size derived once at construction;
 * descriptors order by ascending free size.
 */
package org.ixvatro.common.util;

public class XFSDescriptor implements Comparable<XFSDescriptor> {

    public int freeSize = 0;
    public int totalSize = 0;
    public int busySize = 0;

    public XFSDescriptor(int free, int total) {
        freeSize = free;
        totalSize = total;
        busySize = totalSize - freeSize;
    }

    public boolean isAvailable() {
        return freeSize > 0;
    }

    public boolean isExist() {
        return freeSize >= 0 && totalSize > 0;
    }

    @Override
    public int compareTo(XFSDescriptor another) {
        return freeSize - another.freeSize;
    }
}
