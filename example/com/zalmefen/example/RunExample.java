/*
 * Prepares an Android environment for one run: external storage mounted, storage figures for the
 * native ad folder, and a connected Wi-Fi network. It points HostActivity at a local ad server and
 * creates the activity. It then fetches the ad page over HTTP, reports the page finished to the
 * web view's client, and clicks the frame's second child, the close button. Finally it waits for
 * the server to record tracking, tears the activity and the server down, and fails if nothing was
 * tracked.
 */
package com.zalmefen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.zalmefen.view.MraidView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import adserver.AdServerStub;

/**
 * Runs HostActivity under Robolectric, the Android host here, on a phone with Wi-Fi and mounted
 * storage, against the ad server stand-in. Robolectric has no web engine and no user: this plays
 * both, loading the ad page over HTTP and tapping the ad's close button.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	@Test
	public void run() throws Exception {
		AdServerStub stub = new AdServerStub(0, new File("stubs/data"));
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(app.getExternalFilesDir(null) + "/ads", 1000000, 1000000, 1000000);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		HostActivity.AD_SERVER = stub.base();
		ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();

		MraidView view = controller.get().adContext.getWebView();
		String page = shadowOf(view).getLastLoadedUrl();
		HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
		System.out.println("web engine: " + page + " answered " + connection.getResponseCode());
		shadowOf(view).getWebViewClient().onPageFinished(view, page);
		((ViewGroup) view.getParent()).getChildAt(1).performClick();

		List<String> tracked = stub.tracked();
		// Polls at most 200 times, 50 ms apart, so for about ten seconds; each round idles the
		// main looper so that runnables posted with runOnUiThread run before the server is asked
		// again.
		for (int i = 0; i < 200 && tracked.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			tracked = stub.tracked();
		}
		System.out.println("ad server: tracking received " + tracked);
		// Runs onStop and onDestroy, which stop the native ad manager and dispose the ad context,
		// before the server stops.
		controller.pause().stop().destroy();
		stub.stop();
		if (tracked.isEmpty()) {
			throw new AssertionError("no impression reached the ad server");
		}
	}
}
