/*
 * Wraps one platform location provider and turns its callbacks into success and "PositioningFault"
 * events for listeners subscribed through the dispatcher base class. Every real fix is saved to
 * private shared preferences. A one-shot five-second timer, started in the constructor, feeds the
 * controller's last known location, or else the saved fix, through the same path. Success events
 * go out only for nonzero latitude and longitude, and the first one cancels the timer.
 */
package org.ixvatro.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

import org.ixvatro.events.OpenAdLocationEvent;
import org.ixvatro.events.XYDEventDispatcher;
import org.ixvatro.extension.OpenAdLocation;

public class BasicLocationListener extends XYDEventDispatcher implements LocationListener {

	/**
	 * Delay in milliseconds before the fallback fires, counted from construction rather than from
	 * start.
	 */
	private static final long TIME_OUT = 5000;
	private final String SHARED_PREFERENCES_NAME = "_openad_location_";

	protected Timer mTimer = new Timer();
	private LocationManager mLocationManager;
	private String mProvider;
	private BasicLocationController mController;

	private SharedPreferences mSharedPreferences;

	public BasicLocationListener(Context context, int interval, final BasicLocationController controller,
								final String provider) {
		this.mController = controller;
		this.mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mProvider = provider;
		this.mSharedPreferences = context.getSharedPreferences(this.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		// spChangedListener is a field initialiser, so it is already assigned when registered
		// here, even though it is declared further down.
		this.mSharedPreferences.registerOnSharedPreferenceChangeListener(this.spChangedListener);
		// falls back to the last known location after the timeout
		this.mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// getLastKnownLocation may return null, for example without permission, and then
				// onLocationChanged reads the persisted fix instead.
				BasicLocationListener.this.onLocationChanged(BasicLocationListener.this.mController.getLastKnownLocation());
				// the timeout runs once, so its thread ends with it
				BasicLocationListener.this.stopTimer();
			}
		}, TIME_OUT);
	}

	/**
	 * Zero minimum time and zero minimum distance ask for every update the provider produces,
	 * until stop removes them.
	 */
	public void start() {
		//Will call onLocationChanged when positioning is successful.
		this.mLocationManager.requestLocationUpdates(this.mProvider, 0, 0, this);
	}

	public void onProviderDisabled(String provider) {
		this.dispatchEvent(new OpenAdLocationEvent("PositioningFault"));
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Only OUT_OF_SERVICE counts as a fault; other status changes are ignored.
		if (status == LocationProvider.OUT_OF_SERVICE) {
			this.dispatchEvent(new OpenAdLocationEvent("PositioningFault"));
		}
	}

	/**
	 * A real fix is persisted, with doubles stored as strings. A null location reads back the last
	 * persisted fix, and every missing field defaults to zero.
	 */
	public void onLocationChanged(Location location) {
		OpenAdLocation l = null;
		if (location != null) {
			SharedPreferences.Editor editor = this.mSharedPreferences.edit();
			editor.putString("latitude", Double.toString(location.getLatitude()));
			editor.putString("longitude", Double.toString(location.getLongitude()));
			editor.putString("altitude", Double.toString(location.getAltitude()));
			editor.putFloat("accuracy", location.getAccuracy());
			editor.putString("provider", location.getProvider());
			editor.putLong("time", location.getTime());
			editor.putFloat("speed", location.getSpeed());
			// commit writes synchronously, so the saved fix is stored before the success event is
			// dispatched.
			editor.commit();

			l = new OpenAdLocation(location);
		} else {

			double latitude = Double.parseDouble(this.mSharedPreferences.getString("latitude", "0"));
			double longitude = Double.parseDouble(this.mSharedPreferences.getString("longitude", "0"));
			double altitude = Double.parseDouble(this.mSharedPreferences.getString("altitude", "0"));
			float horizontalAccuracy = this.mSharedPreferences.getFloat("accuracy", 0);
			// The saved provider name falls back to this listener's own provider when nothing has
			// been saved.
			String source = this.mSharedPreferences.getString("provider", this.mProvider);
			long positionTime = this.mSharedPreferences.getLong("time", 0);
			float speed = this.mSharedPreferences.getFloat("speed", 0);

			l = new OpenAdLocation(latitude, longitude, altitude, horizontalAccuracy, source, positionTime,
					speed);
		}
		this.dispatchYDLocation(l);
	}

	private SharedPreferences.OnSharedPreferenceChangeListener spChangedListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		}
	};

	private void dispatchYDLocation(OpenAdLocation location) {
		// Exactly zero on either axis is dropped. So a fallback with nothing saved, where both
		// default to 0, sends no event, and the timer task still stops itself afterwards.
		if ((location.getLatitude() != 0.00) && (location.getLongitude() != 0.00)) {
			this.stopTimer();
			this.dispatchEvent(new OpenAdLocationEvent(OpenAdLocationEvent.POSITIONING_SUCCESS, location));
		}

	}

	/**
	 * Removes provider updates but leaves the fallback timer pending if it has not fired yet.
	 */
	public void stop() {
		// turn off location listener
		this.mLocationManager.removeUpdates(this);
	}

	/**
	 * Synchronized and null-guarded because both the timer thread and a location callback can call
	 * it; only the first call cancels and clears the timer.
	 */
	private synchronized void stopTimer() {
		if (this.mTimer != null) {
			this.mTimer.cancel();
			this.mTimer.purge();
			this.mTimer = null;
		}
	}
}
