/*
 * Tracks the device's network type and turns connectivity broadcasts into "NetworkChanged" events.
 * startNetworkListener and stopNetworkListener keep a count, so the receiver is registered for
 * CONNECTIVITY_ACTION only while at least one caller holds a start. getNetwork reads the current
 * type through Utils each time onConnectionChanged builds an event.
 */
package org.ixvatro.controller;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.ixvatro.common.util.Utils;
import org.ixvatro.constants.IOpenAdContants;
import org.ixvatro.events.OpenAdNetworkEvent;

public class BasicNetworkController extends BasicController {
    private static final String TAG = "BasicNetworkController";

	private BasicNetworkBroadcastReceiver mReceiver;
	private ConnectivityManager mConnectivityManager;
	private IntentFilter mFilter;

	/**
	 * Number of starts not yet matched by a stop; the receiver stays registered only while it is
	 * above zero.
	 */
	private int mNetworkListenerCount;

	public BasicNetworkController(Context context) {
		super(context);
		this.mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * @param connectivityBroadcastReceiver receiver
	 */
	public void setNetworkBroadcastReceiver(BasicNetworkBroadcastReceiver connectivityBroadcastReceiver) {
		this.mReceiver = connectivityBroadcastReceiver;
	}

	/**
	 * @return NetworkType
	 */
	public IOpenAdContants.NetworkType getNetwork() {
		return Utils.getNetworkTypeEnum(this.mConnectivityManager);
	}

	/**
	 * Starts listening to network connection changes if not already listening.
	 */
	public void startNetworkListener() {
		// Only the first start creates the receiver and filter and registers them.
		if (this.mNetworkListenerCount == 0) {
			// A receiver supplied through setNetworkBroadcastReceiver is kept; otherwise a new one
			// bound to this controller is created.
			if (this.mReceiver == null) {
				this.setNetworkBroadcastReceiver(new BasicNetworkBroadcastReceiver(this));
			}
			this.mFilter = new IntentFilter();
			this.mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			this.mContext.registerReceiver(this.mReceiver, this.mFilter);
		}
		this.mNetworkListenerCount++;
	}

	/**
	 * Stops the network status listener.
	 */
	public void stopNetworkListener() {

		//decrement listning count
		this.mNetworkListenerCount--;

		//stop listning when mNetworkListenerCount is zero
		if (this.mNetworkListenerCount == 0) {
			this.mContext.unregisterReceiver(this.mReceiver);
			// Clearing the receiver makes the next first start build a new one, unless another
			// receiver is set before then.
			this.mReceiver = null;
			this.mFilter = null;
		}
	}

	public void onConnectionChanged() {
		this.dispatchEvent(new OpenAdNetworkEvent("NetworkChanged", this.getNetwork()));
	}

	@Override
	public void stopAllListeners() {
		// Forces the count to zero but keeps mReceiver, so a later start registers the same
		// receiver again. The catch absorbs the exception unregisterReceiver throws for a receiver
		// that is not registered.
		this.mNetworkListenerCount = 0;
		try {
			this.mContext.unregisterReceiver(this.mReceiver);
		} catch (Exception e) {
		}

	}
}
