/*
 * Callbacks a player uses to report preparation, completion and errors.
 */
package com.zalmefen.controller.util;

public interface MraidPlayerListener {
	public void onComplete();
	public void onPrepared();
	public void onError();
}
