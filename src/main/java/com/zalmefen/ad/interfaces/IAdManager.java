package com.zalmefen.ad.interfaces;

import android.location.Location;

public interface IAdManager {
	
	/**
	 * Despite being named ctx, the parameter is a Location.
	 */
	public abstract void setLocation(Location ctx);
	
	public abstract Location getLocation();
	
	public IAdApplicationContext getAdApplicationContext();
	public String getVersion();
	public String getBuildVersion();
}
