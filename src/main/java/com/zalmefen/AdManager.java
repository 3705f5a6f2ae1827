/*
 * Keeps one location and creates ad contexts: each getAdApplicationContext call returns a new
 * AdApplicationContext bound to this manager, which reads the location back through getLocation,
 * and the version queries return GitVersion constants.
 */
package com.zalmefen;

import android.location.Location;

import com.GitVersion;
import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.ad.interfaces.IAdManager;

public class AdManager implements IAdManager {
	
	private Location mLocation;

	@Override
	public void setLocation(Location location) {
		mLocation = location;
	}

	@Override
	public Location getLocation() {
		return mLocation;
	}

	@Override
	public IAdApplicationContext getAdApplicationContext() {
		return new AdApplicationContext(this);
	}

	@Override
	public String getVersion() {
		return GitVersion.SEQ_REVERSION;
	}

	@Override
	public String getBuildVersion() {
		return GitVersion.BUILD_VERSION;
	}

}
