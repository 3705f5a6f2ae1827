package org.ixvatro.events;

import org.ixvatro.constants.IOpenAdContants;

/**
 * Carries the network type current when the event was made.
 */
public class OpenAdNetworkEvent extends XYDEvent {

	private IOpenAdContants.NetworkType mNetworkType;

	public OpenAdNetworkEvent(String type, IOpenAdContants.NetworkType networkType) {
		super(type);
		this.mNetworkType = networkType;
	}

	public IOpenAdContants.NetworkType getNetworkType() {
		return this.mNetworkType;
	}
}
