package com.zalmefen.controller;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.zalmefen.controller.listeners.GeoListener;
import com.zalmefen.view.MraidView;

import java.util.ArrayList;
import java.util.List;

import org.ixvatro.events.IXYDEvent;
import org.ixvatro.events.IXYDEventListener;

/**
 * JavaScript bridge for the device's location. A page's request starts one GeoListener per
 * enabled provider, and each fix reaches the page as a location change.
 */
public class MraidLocationController extends MraidController {

	private static final String LOG_TAG = "MraidLocationController";

	private LocationManager mLocationManager;
	private List<GeoListener> mGeoListeners = new ArrayList<GeoListener>();

	private IXYDEventListener mLocateSuccessListener = new IXYDEventListener() {
		public void run(IXYDEvent event) {
			Location location = (Location) event.getData().get("location");
			mMraidView.injectJavaScript("window.mraidview.fireChangeEvent({ location: { lat: "
					+ location.getLatitude() + ", lon: " + location.getLongitude() + "}});");
		}
	};

	public MraidLocationController(MraidView adView, Context context) {
		super(adView, context);
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The first non-null last fix of the enabled providers, or null without one or without
	 * permission.
	 */
	public Location getLastKnownLocation() {
		try {
			for (String provider : mLocationManager.getProviders(true)) {
				Location location = mLocationManager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			Log.e(LOG_TAG, e.getMessage());
		}
		return null;
	}

	/**
	 * Location updates need a looper, so the listeners start on the UI thread.
	 */
	@JavascriptInterface
	public void requestLocation() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				stopAllListeners();
				for (String provider : mLocationManager.getProviders(true)) {
					GeoListener listener = new GeoListener(mContext, 0, MraidLocationController.this, provider);
					listener.addEventListener(GeoListener.LOCATE_SUCCESS, mLocateSuccessListener);
					mGeoListeners.add(listener);
					try {
						listener.start();
					} catch (SecurityException e) {
						Log.e(LOG_TAG, e.getMessage());
					}
				}
			}
		});
	}

	@Override
	public void stopAllListeners() {
		for (GeoListener listener : mGeoListeners) {
			listener.removeAllListeners();
			listener.stop();
		}
		mGeoListeners.clear();
	}
}
