/*
 * Reports external storage mount points and storage sizes on an Android device. findExternalPath
 * scans /proc/mounts for fuse and vfat mounts and refills the shared fatFileSystem builder;
 * filterEmptyPath keeps only paths that list as directories, addElement4Array prepends the primary
 * external storage path when absent, and filterBetterExternalPath drops a path whose parent is
 * also listed. getFSDes converts StatFs block counts to megabytes, falling back to fixed defaults.
 * Both isFat methods rescan first, so they compare against the current mount table.
 */
package org.ixvatro.common.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class FileSystemUtils {
	/**
	 * Fallback sizes in megabytes, reported when a path is missing or StatFs fails.
	 */
	private static final int DEFAULT_FREE_SIZE = 500;
	private static final int DEFAULT_TOTAL_SIZE = 1024;
	
	/**
	 * findExternalPath refills it with the comma-terminated vfat mount points on every call. isFat
	 * reads it.
	 */
	public static StringBuilder fatFileSystem = new StringBuilder();
	
	/**
	 * Bytes per megabyte, the divisor that turns StatFs byte totals into whole megabytes.
	 */
	private static final int _1024_X_1024_ = 1024 * 1024;
	
	/**
	 * A read-only mount reports a different state string and so counts as no card.
	 */
	public static boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Reports -1 for both sizes when no card is mounted, which callers can tell apart from the 500
	 * and 1024 defaults getFSDes uses.
	 */
	public static XFSDescriptor getSDCardFSDesByPath(String sdCardPath) {
		return hasSDCard() ? getFSDes(sdCardPath)
				: new XFSDescriptor(-1, -1);
	}
	
	public static XFSDescriptor getSDCardFSDes() {
		return hasSDCard() ? getFSDes(Environment.getExternalStorageDirectory().getPath()) :
				new XFSDescriptor(-1, -1);
	}
	
	public static String getSDCardPath() {
		return hasSDCard() ? Environment.getExternalStorageDirectory().toString() : 
			null;
	}
	
	public static XFSDescriptor getInternalFSDes() {
		return getFSDes(Environment.getRootDirectory().getPath());
	}
	
	public static String getInternalFSPath() {
		return Environment.getRootDirectory().toString();
	}
	
	/**
	 * Size is block size times block count, truncated to whole megabytes: 4096-byte blocks with
	 * 262144 available give 1073741824 bytes, so 1024 free.
	 */
	private static XFSDescriptor getFSDes(String path) {
		if (!new File(path).exists()) {
			return new XFSDescriptor(DEFAULT_FREE_SIZE, DEFAULT_TOTAL_SIZE);
		}
		XFSDescriptor fsDes = null;
		try {
			StatFs dir = new StatFs(path);
			long blockSize = dir.getBlockSize();
			long blockCount = dir.getBlockCount();
			long blockCAvail = dir.getAvailableBlocks();
			long totalSize = blockSize * blockCount;
			long freeSize = blockSize * blockCAvail;
			long freeMb = freeSize / _1024_X_1024_;
			long totalMb = totalSize / _1024_X_1024_;
			fsDes = new XFSDescriptor((int) freeMb, (int) totalMb);
		} catch (Exception e) {
			fsDes = new XFSDescriptor(DEFAULT_FREE_SIZE, DEFAULT_TOTAL_SIZE);
		}
		return fsDes;
	}
	
	/**
	 * Drops any entry whose direct parent is also present, keeping the parent: with /mnt/sdcard
	 * and /mnt/sdcard/ext the second is removed. It nulls entries of the caller's array in place,
	 * then copies the survivors in order into a new array; null or empty input returns null.
	 */
	private static String[] filterBetterExternalPath(String[] pathList) {
		if (pathList != null && pathList.length > 0) {
			for (int i = 0; i < pathList.length; i++) {
				// Starting at j = i compares a path with itself, which never matches because a
				// path is not its own parent.
				for (int j = i; j < pathList.length; j++) {
					if (pathList[i] == null || pathList[j] == null) {
						continue;
					}
					File file_i = new File(pathList[i]);
					File file_j = new File(pathList[j]);
					if (file_i.getParent().equals(pathList[j])) {
						pathList[i] = null;
					} else if (file_j.getParent().equals(pathList[i])) {
						pathList[j] = null;
					}
				}
			}
			int a = 0;
			for (int i = 0; i < pathList.length; i++) {
				if (pathList[i] != null) {
					a++;
				}
			}
			String[] ret = new String[a];
			int b = 0;
			for (int i = 0; i < pathList.length; i++) {
				if (pathList[i] != null) {
					ret[b++] = pathList[i];
				}
			}
			return ret;
		}
		
		return null;
	}
	
	/**
	 * Listable fuse and vfat mount points plus the primary card path; returns null when no mount
	 * point survives, because addElement4Array adds nothing to a null array.
	 */
	public static String[] getAvailableSdCardPath() {
		return addElement4Array(filterEmptyPath(findExternalPath()), getSDCardPath());
	}
	
	/**
	 * The match is exact string equality, so a trailing slash on either side makes the paths
	 * differ.
	 */
	public static boolean isFat() {
		findExternalPath();
		if (isNotBlank(fatFileSystem.toString())) {
			String[] fatArray = fatFileSystem.toString().split(",");
			fatArray = filterEmptyPath(fatArray);
			String sdCardPath = getSDCardPath();
			
			if (isNotBlank(sdCardPath)) {
				for (String fat : fatArray) {
					if (sdCardPath.equals(fat)) {
						return true;
					}
				}
			}
			
		}
		return false;
	}
	
	public static boolean isFat(String testPath) {
		findExternalPath();
		if (isNotBlank(fatFileSystem.toString())) {
			String[] fatArray = fatFileSystem.toString().split(",");
			fatArray = filterEmptyPath(fatArray);
			
			if (isNotBlank(testPath)) {
				for (String fat : fatArray) {
					if (testPath.equals(fat)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static boolean isNotBlank(String[] array) {
		if (array != null && array.length > 0) {
			return true;
		}
		return false;
	}
	
	public static boolean isBlank(String[] array) {
		return !isNotBlank(array);
	}
	
	public static boolean isNotBlank(List<?> list) {
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}
	
	public static boolean isBlank(List<?> list) {
		return !isNotBlank(list);
	}
	
	/**
	 * Only null and the empty string count as blank; a string of spaces is not blank.
	 */
	public static boolean isNotBlank(String string) {
		if (string != null && !"".equals(string)) {
			return true;
		}
		return false;
	}
	
	public static boolean isBlank(String string) {
		return !isNotBlank(string);
	}
	
	/**
	 * Same list as getAvailableSdCardPath, with nested paths reduced to their listed parent.
	 */
	public static String[] getExternalPath() {
		return filterBetterExternalPath(addElement4Array(filterEmptyPath(findExternalPath()), getSDCardPath()));
	}
	
	public static String[] findExternalPath() {
		FileInputStream in = null;
		InputStreamReader ir = null;
		BufferedReader br = null;
		StringBuilder extPath = new StringBuilder();
		// Cleared before the scan so vfat entries from an earlier call do not remain.
		fatFileSystem.setLength(0);
		try {
			in = new FileInputStream("/proc/mounts");
			ir = new InputStreamReader(in);
			br = new BufferedReader(ir);
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				builder.append(line).append("\n");
				// the mount point is the last space-separated field before the file system type
				if (line.contains("fuse rw")) {
					// A line such as "/dev/x /mnt/sdcard vfat rw,relatime 0 0" is cut before the
					// type to "/dev/x /mnt/sdcard", and the text after the last space gives
					// /mnt/sdcard.
					String temp = line.substring(0, line.indexOf("fuse rw") - 1);
					temp = temp.substring(temp.lastIndexOf(" ") + 1);
					extPath.append(temp).append(",");
				} else if (line.contains("vfat rw")) {
					String temp = line.substring(0, line.indexOf("vfat rw") - 1);
					temp = temp.substring(temp.lastIndexOf(" ") + 1);
					extPath.append(temp).append(",");
					fatFileSystem.append(temp).append(",");
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// br is assigned after ir and in, so a non-null br means all three readers exist
				// and can be closed.
				if (br != null) {
					br.close();
					ir.close();
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (extPath.length() > 0) {
			// split drops the trailing empty piece left by the final comma, so "a,b," yields two
			// paths.
			String[] epArray = extPath.toString().split(",");
			if (epArray != null && epArray.length > 0) {
				return epArray;
			}
		}
		// Null when /proc/mounts cannot be read or has no matching line.
		return null;
	}
	
	/**
	 * Keeps entries for which File.list returns non-null, meaning existing readable directories;
	 * others are nulled in the caller's array before the survivors are copied out. Null or empty
	 * input returns null.
	 */
	private static String[] filterEmptyPath(String[] pathList) {
		if (pathList != null && pathList.length > 0) {
			int a = 0;
			for (int i = 0; i < pathList.length; i++) {
				File externalPath = new File(pathList[i]);
				String[] fileList = externalPath.list();
				if (fileList != null) {
					a++;
				} else {
					pathList[i] = null;
				}
			}
			
			String[] ret = new String[a];
			int b = 0;
			for (String path : pathList) {
				if (path != null) {
					ret[b++] = path;
				}
			}
			
			return ret;
		}
		return null;
	}
	
	/**
	 * Prepends element when no entry equals it, otherwise returns the same array; null or empty
	 * input returns null without adding anything.
	 */
	private static String[] addElement4Array(String[] originalArray, String element) {
		if (originalArray != null && originalArray.length > 0) {
			boolean isExisted = false;
			for (String org : originalArray) {
				if (org.equals(element)) {
					isExisted = true;
					break;
				}
			}

			if (isExisted) {
				return originalArray;
			} else {
				String[] ret = new String[originalArray.length + 1];
				ret[0] = element;
				for (int i = 0; i < originalArray.length; i++) {
					ret[i + 1] = originalArray[i];
				}
				return ret;
			}
		}
		return null;
	}
	
}
