/*
 * Lets a value test whether another can fold into it, and fold it.
 */
package org.ixvatro.common.interfaces;

public interface Mergeable<T> {
	boolean canMerge2(T t);
	
	void merge(T t);
}
