package org.ixvatro.extension;

import android.location.Location;

/**
 * A location fix, copied from a Location or rebuilt from stored values.
 */
public class OpenAdLocation extends Location {

	public OpenAdLocation(Location location) {
		super(location);
	}

	public OpenAdLocation(double latitude, double longitude, double altitude, float accuracy, String provider,
						  long time, float speed) {
		super(provider);
		this.setLatitude(latitude);
		this.setLongitude(longitude);
		this.setAltitude(altitude);
		this.setAccuracy(accuracy);
		this.setTime(time);
		this.setSpeed(speed);
	}
}
