/*
 * Requests updates from one named location provider and, if no usable fix has been dispatched
 * within five seconds, replays the controller's last known location. Each non-null fix is saved to
 * private preferences, and a null location is rebuilt from those saved values, with zeros where
 * nothing was saved. A location is dispatched as LOCATE_SUCCESS only when both latitude and
 * longitude are nonzero, and that also cancels the timeout. A disabled or out-of-service provider
 * dispatches LOCATE_FAULT. The timeout starts in the constructor, updates start only with start(),
 * and stop() ends both.
 */
package com.zalmefen.controller.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.zalmefen.controller.MraidLocationController;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ixvatro.events.XYDEvent;
import org.ixvatro.events.XYDEventDispatcher;
import org.ixvatro.extension.OpenAdLocation;

public class GeoListener extends XYDEventDispatcher implements LocationListener {

	private LocationManager mLocMan;
    public static final String LOCATE_SUCCESS = "locate_success";
    public static final String LOCATE_FAULT = "locate_fault";

    /**
     * Delay in milliseconds before the fallback to the last known location runs.
     */
    private static final long TIME_OUT = 5000;
    /**
     * Set to null by stopTimer, so cancelling happens once however many paths reach it.
     */
    protected Timer mTimer = new Timer();
    MraidLocationController mMraidLocationController;
    private String mProvider;
    
    private final String SHARED_PREFERENCES_NAME = "xadsdk_geo";
    private SharedPreferences mSharedPreferences;
    
    public GeoListener(Context context, final int iLocationInterval, MraidLocationController mraidLocationController, String provider) {
        mMraidLocationController = mraidLocationController;
        mLocMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); // 获取系统LocationManager服务
        mProvider = provider;
        
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Field initializers run before the constructor body, so spChangedListener is already
        // assigned here; its callback does nothing.
        mSharedPreferences.registerOnSharedPreferenceChangeListener(spChangedListener);
        
        // fall back to the last known location once the timeout elapses
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A null result still produces a location, since onLocationChanged then rebuilds
                // one from the saved preferences.
                onLocationChanged(mMraidLocationController.getLastKnownLocation());
                // the timeout runs once, so its thread ends with it
                stopTimer();
            }

        }, TIME_OUT);

    }
    
    private SharedPreferences.OnSharedPreferenceChangeListener spChangedListener = new SharedPreferences.OnSharedPreferenceChangeListener(){

		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		}};

    public void start() {
        // A minimum time and distance of 0 ask for every update the provider delivers.
        mLocMan.requestLocationUpdates(mProvider, 0, 0, this); // 注册定位事件
    }

    @Override
    public void onProviderDisabled(String provider) {
        dispatchEvent(new XYDEvent(LOCATE_FAULT));
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Only OUT_OF_SERVICE counts as a fault; TEMPORARILY_UNAVAILABLE and AVAILABLE are
        // ignored.
        if (status == LocationProvider.OUT_OF_SERVICE) {
            dispatchEvent(new XYDEvent(LOCATE_FAULT));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        OpenAdLocation myLocation = null;
        if (location != null) {
        	// Coordinates are stored as strings because SharedPreferences has no double type and a
        	// float would lose precision.
        	SharedPreferences.Editor editor = mSharedPreferences.edit();
        	editor.putString("latitude", Double.toString(location.getLatitude()));
        	editor.putString("longitude", Double.toString(location.getLongitude()));
        	editor.putString("altitude", Double.toString(location.getAltitude()));
        	editor.putFloat("accuracy", location.getAccuracy());
        	editor.putString("provider", location.getProvider());
        	editor.putLong("time", location.getTime());
        	editor.putFloat("speed", location.getSpeed());
        	// commit() writes synchronously, so a later null fallback reads these values.
        	editor.commit();
       
            myLocation = new OpenAdLocation(location);
        }else {
        	// With nothing saved, latitude and longitude parse from "0" to 0, and
        	// dispatchYDLocation then drops the result.
        	double latitude = Double.parseDouble(mSharedPreferences.getString("latitude", "0"));
        	double longitude = Double.parseDouble(mSharedPreferences.getString("longitude", "0"));
        	double altitude = Double.parseDouble(mSharedPreferences.getString("altitude", "0"));
        	float accuracy = mSharedPreferences.getFloat("accuracy", 0);
        	String provider = mSharedPreferences.getString("provider", mProvider);
        	long time = mSharedPreferences.getLong("time", 0);
        	float speed = mSharedPreferences.getFloat("speed", 0);

        	myLocation = new OpenAdLocation(latitude, longitude, altitude, accuracy, provider, time, speed);
        }
        dispatchYDLocation(myLocation);
    }

    private void dispatchYDLocation(OpenAdLocation myLocation) {
        // A zero in either coordinate means no fix, so latitude 0 with longitude 12.5 is not
        // dispatched.
        if (myLocation.getLatitude() != 0 && myLocation.getLongitude() != 0) {
            // Cancelling here keeps the timeout from replaying an older location after a real fix.
            stopTimer();
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("location", myLocation);
            dispatchEvent(new XYDEvent(LOCATE_SUCCESS, paramMap));
        }
    }

    /**
     * Removes location updates and cancels the timeout. The preference listener is left as it is.
     */
    public void stop() {
        mLocMan.removeUpdates(this);
        stopTimer();
    }

    /**
     * Synchronized: a fix on the UI thread and the timeout on the Timer's thread may both call it.
     */
    private synchronized void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
}
