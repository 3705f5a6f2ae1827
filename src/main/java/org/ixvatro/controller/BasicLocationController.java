/*
 * Supplies the device location either on demand from the platform's cached fixes or through
 * provider listeners that it starts and stops. The constructor makes one BasicLocationListener for
 * each of the GPS and network providers present on the device. Both listeners route their success
 * and fault events into one shared LocationResultListener, which calls success or fail here.
 * startLocationListener and stopLocationListener keep a count, so providers are requested only
 * while at least one caller holds a start, and each start re-arms a single fault report.
 */
package org.ixvatro.controller;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;

import org.ixvatro.events.IXYDEvent;
import org.ixvatro.events.IXYDEventListener;

public class BasicLocationController extends BasicController {

	private static final String TAG = "BasicLocationController";

	private BasicLocationListener mGPSLocationListener;
	private BasicLocationListener mNetworkLocationListener;

	/**
	 * Assigned during field initialisation, before the constructor body runs, so it already exists
	 * when the constructor subscribes it to both listeners.
	 */
	private LocationResultListener mLocationResultListener = new LocationResultListener();

	private LocationManager mLocationManager;
	/**
	 * Set only if the constructor completes without a SecurityException. While it is false, both
	 * location getters return null without touching mLocationManager.
	 */
	private boolean hasPermission = false;

	/**
	 * Number of starts not yet matched by a stop; providers run only while it is above zero.
	 */
	private int mLocListenerCount;

	private boolean mAllowLocationServices = true;

	final int INTERVAL = 1000; // 1 Seconds // in millis

	public BasicLocationController(Context context) {
		super(context);
		try {
			mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// A provider missing on the device leaves its listener null. Start and stop check for
			// this, and stopAllListeners absorbs it in its catch blocks.
			if (mLocationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
				// Each listener schedules its five-second fallback timer when constructed, so that
				// countdown begins here, not at startLocationListener.
				mGPSLocationListener = new BasicLocationListener(context, INTERVAL, this, LocationManager.GPS_PROVIDER);
				mGPSLocationListener.addEventListener("PositioningSuccess",
						this.mLocationResultListener);
				mGPSLocationListener.addEventListener("PositioningFault",
						this.mLocationResultListener);
			}
			if (mLocationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
				mNetworkLocationListener = new BasicLocationListener(context, INTERVAL, this,
						LocationManager.NETWORK_PROVIDER);
				mNetworkLocationListener.addEventListener("PositioningSuccess",
						this.mLocationResultListener);
				mNetworkLocationListener.addEventListener("PositioningFault",
						this.mLocationResultListener);
			}
			// Reached only if nothing above threw. A SecurityException thrown partway keeps any
			// listener already made but leaves hasPermission false.
			hasPermission = true;
		} catch (SecurityException e) {

		}
	}

	/**
	 * @param allow : boolean to set allowing location services
	 */
	public void allowLocationServices(boolean allow) {
		mAllowLocationServices = allow;
	}

	/**
	 * @return boolean whether allow location services.
	 */
	public boolean allowLocationServices() {
		return mAllowLocationServices;
	}

	/**
	 * @return Location last known location. Returns null if location services
	 *  unavailable.
	 */
	public Location getLastKnownLocation() {
		Log.i(TAG, "getLocation: hasPermission: " + this.hasPermission);
		if (!this.hasPermission) {
			return null;
		}
		// Walks the enabled providers in the order the platform lists them and keeps the first
		// non-null cached fix, or null if no provider has one.
		List<String> providers = this.mLocationManager.getProviders(true);
		Location location = null;

		for (String provider : providers) {
			location = this.mLocationManager.getLastKnownLocation(provider);
			if (location != null) {
				break;
			}
		}
		return location;
	}

	/**
	 * @return String params
	 */
	public String getLocationParams() {
		Log.i(TAG, "getLocation: hasPermission: " + this.hasPermission);
		if (!this.hasPermission) {
			return null;
		}
		List<String> providers = this.mLocationManager.getProviders(true);
		Location location = null;

		for (String provider : providers) {
			location = this.mLocationManager.getLastKnownLocation(provider);
			if (location != null) {
				break;
			}
		}
		// A fix at longitude 10.5 and latitude -3.25 gives "&lng=10.5&lat=-3.25". With no cached
		// fix the result is an empty string, unlike the null returned without permission.
		if (location != null) {
			return "&lng=" + location.getLongitude() + "&lat=" + location.getLatitude();
		}
		return "";
	}

	/**
	 * Starts the location listener if not already listening.
	 */
	public void startLocationListener() {

		// Re-arming here lets one fault be reported per start, even after an earlier success or
		// fault turned reporting off.
		this.mLocationResultListener.allowLocateFailReporting = true;

		// listen only if mLocListenerCount is zero
		if (this.mLocListenerCount == 0) {
			if (this.mNetworkLocationListener != null) {
				this.mNetworkLocationListener.start();
			}
			if (this.mGPSLocationListener != null) {
				this.mGPSLocationListener.start();
			}
		}

		//increment listener count
		this.mLocListenerCount++;
	}

	/**
	 * Stops the location listener.
	 */
	public void stopLocationListener() {
		// turn off location listener check flag
		this.mLocationResultListener.allowLocateFailReporting = false;

		//decrement listener count
		this.mLocListenerCount--;

		// stop listening
		if (this.mLocListenerCount == 0) {
			// Providers are removed only when the last outstanding start has been matched by a
			// stop, so each call must follow a matching start.
			if (this.mNetworkLocationListener != null) {
				this.mNetworkLocationListener.stop();
			}
			if (this.mGPSLocationListener != null) {
				this.mGPSLocationListener.stop();
			}
		}
	}

	/**
	 * Location receiver, does nothing by default.
	 * @param location the determined location
	 */
	public void success(Location location) {
	}

	/**
	 * Reached at most once per start, through LocationResultListener, when a provider reports a
	 * fault before any success.
	 */
	public void fail() {
		Log.e(TAG, "Location can't be determined");
	}

	@Override
	public void stopAllListeners() {
		this.mLocationResultListener.allowLocateFailReporting = false;

		// Ignores the count and forces it to zero, so the next start begins the providers afresh.
		this.mLocListenerCount = 0;
		try {
			this.mGPSLocationListener.stop();
		} catch (Exception e) {
		}
		try {
			this.mNetworkLocationListener.stop();
		} catch (Exception e) {
		}
	}

	/**
	 * One instance serves both provider listeners, so a single flag governs fault reporting for
	 * GPS and network together.
	 */
	class LocationResultListener implements IXYDEventListener {

		public Boolean allowLocateFailReporting = true;

		public LocationResultListener() {
			this.allowLocateFailReporting = true;
		}

		@Override
		public void run(IXYDEvent event) {
			if ("PositioningSuccess".equalsIgnoreCase(event.getType())) {
				// A success silences fault reports until the next start, but later successes are
				// still forwarded each time.
				this.allowLocateFailReporting = false;
				BasicLocationController.this.success((Location) event.getData().get("location"));
			}
			if ("PositioningFault".equalsIgnoreCase(event.getType())) {
				// Only the first fault since the last start or success reaches fail. For example,
				// GPS disabled and then network out of service produces one call.
				if (this.allowLocateFailReporting) {
					this.allowLocateFailReporting = false;
					BasicLocationController.this.fail();
				}
			}
		}

	}
}
