package org.ixvatro.controller;

import android.content.Context;

import org.ixvatro.events.XYDEventDispatcher;

/**
 * An event dispatcher bound to a context, whose listeners can all be stopped at once.
 */
public abstract class BasicController extends XYDEventDispatcher {

	protected Context mContext;

	public BasicController(Context context) {
		this.mContext = context;
	}

	public abstract void stopAllListeners();
}
