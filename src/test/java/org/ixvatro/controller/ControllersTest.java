/*
 * Drives the two controllers under Robolectric. BasicNetworkController fires a "NetworkChanged"
 * event carrying the network type for a connectivity broadcast while it listens and ignores
 * broadcasts after stopNetworkListener. BasicLocationController hands each location fix to
 * success() while it listens; two starts need two stops before fixes stop arriving.
 */
package org.ixvatro.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.ixvatro.constants.IOpenAdContants;
import org.ixvatro.events.IXYDEvent;
import org.ixvatro.events.IXYDEventListener;
import org.ixvatro.events.OpenAdNetworkEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ControllersTest {

	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theNetworkControllerReportsTheTypeOnABroadcast() {
		final List<IOpenAdContants.NetworkType> types = new ArrayList<IOpenAdContants.NetworkType>();
		BasicNetworkController controller = new BasicNetworkController(app);
		controller.addEventListener("NetworkChanged", new IXYDEventListener() {
			public void run(IXYDEvent event) {
				types.add(((OpenAdNetworkEvent) event).getNetworkType());
			}
		});
		// Listening starts before the network is set, so only the broadcast that follows is
		// reported.
		controller.startNetworkListener();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		controller.stopNetworkListener();
		// After the stop this broadcast adds no event, leaving WIFI as the only entry.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[WIFI]", types.toString());
	}

	@Test
	public void theLocationControllerPassesAFixToSuccessAndCountsItsStarts() {
		final List<Location> fixes = new ArrayList<Location>();
		BasicLocationController controller = new BasicLocationController(app) {
			@Override
			public void success(Location location) {
				fixes.add(location);
			}
		};
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Two starts followed by one stop leave the controller listening, so the fix below still
		// arrives.
		controller.startLocationListener();
		controller.startLocationListener();
		controller.stopLocationListener();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		shadowOf(locationManager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, fixes.size());
		assertEquals(31.2, fixes.get(0).getLatitude(), 0);

		// The second stop matches the second start, and the next fix is not delivered.
		controller.stopLocationListener();
		shadowOf(locationManager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, fixes.size());
	}
}
