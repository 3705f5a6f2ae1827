package org.ixvatro.interfaces;

/**
 * Implemented by objects that hold listeners or views to release.
 */
public interface IDisposable {
	void dispose();
}
