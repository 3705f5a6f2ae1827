/*
 * On each broadcast it reads the controller's current orientation and calls onOrientationChanged
 * only when that differs from the last one seen, which starts as the orientation at construction,
 * so broadcasts without a turn stay silent.
 */
package com.zalmefen.controller.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmefen.controller.MraidDisplayController;

/**
 * Tells the display controller when a configuration change has turned the screen.
 */
public class MraidConfigurationBroadcastReceiver extends BroadcastReceiver {

	private MraidDisplayController mController;
	private int mLastOrientation;

	public MraidConfigurationBroadcastReceiver(MraidDisplayController controller) {
		this.mController = controller;
		this.mLastOrientation = controller.getOrientation();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int orientation = this.mController.getOrientation();
		if (orientation != this.mLastOrientation) {
			this.mLastOrientation = orientation;
			this.mController.onOrientationChanged(orientation);
		}
	}
}
