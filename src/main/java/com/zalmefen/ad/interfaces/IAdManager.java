/*
 * Gives access to an ad's location, its application context and the SDK version strings.
 */
package com.zalmefen.ad.interfaces;

import android.location.Location;

public interface IAdManager {
	
	public abstract void setLocation(Location location);
	
	public abstract Location getLocation();
	
	public IAdApplicationContext getAdApplicationContext();
	public String getVersion();
	public String getBuildVersion();
}
