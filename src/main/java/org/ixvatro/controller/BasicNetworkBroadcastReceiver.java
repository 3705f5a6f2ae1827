/*
 * Forwards every broadcast it receives, whatever its action or extras, to its controller's
 * onConnectionChanged. Which broadcasts arrive depends on how it is registered.
 */
package org.ixvatro.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each connectivity broadcast to its controller.
 */
public class BasicNetworkBroadcastReceiver extends BroadcastReceiver {

	private BasicNetworkController mController;

	public BasicNetworkBroadcastReceiver(BasicNetworkController controller) {
		this.mController = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.mController.onConnectionChanged();
	}
}
