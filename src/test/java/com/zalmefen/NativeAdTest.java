/*
 * Runs the native ad manager under Robolectric against a local AdServerStub HTTP server, keeping
 * its content in a temporary folder. setUp mounts external storage, registers ample free space for
 * the content path and makes Wi-Fi the active network. Each test builds a fresh manager by
 * clearing its static singleton, points the three slot URLs at the server, and waits in start()
 * until the start-success count rises. await() drains the main looper and polls every 50 ms,
 * because the manager posts work to the main thread and fetches and saves on other threads.
 * tearDown stops whichever server the stub field holds when the test ends.
 */
package com.zalmefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.zalmefen.events.XAdVPAIDAdEvent;
import com.zalmefen.vo.XAdInstance;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.ixvatro.common.util.FileUtils;
import org.ixvatro.events.IXYDEvent;
import org.ixvatro.events.IXYDEventListener;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import adserver.AdServerStub;

/**
 * The native ad cache as a host runs it, against the ad server stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

	/**
	 * Each test gets an empty root, so the content path starts with no saved package, creatives or
	 * report file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Serves both as the manager's context and as the source of the ConnectivityManager whose
	 * shadow network() changes.
	 */
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Some tests replace this with a server on other data or a fixed port; tearDown stops
	 * whichever one the field holds at the end.
	 */
	AdServerStub stub;
	String contentPath;
	XNativeAdManager manager;
	/**
	 * Counts success events from every manager a test builds, so waits compare against a snapshot
	 * rather than a fixed number.
	 */
	AtomicInteger started = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and base() reports the one chosen.
		stub = new AdServerStub(0, new File("stubs/data"));
		contentPath = folder.getRoot().getPath() + "/ads";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers free and available blocks for the content path so the manager's space check
		// passes; one test registers zero free blocks to make it fail.
		ShadowStatFs.registerStats(contentPath, 1000000, 1000000, 1000000);
		// Wi-Fi is the case in which the manager fetches and downloads; on mobile it starts on its
		// cache.
		network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * Only sets the shadow's active network and sends no broadcast, so the manager sees the change
	 * when it next checks or when a test sends CONNECTIVITY_ACTION itself.
	 */
	void network(int type) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * A new manager, as a new run of the host app has.
	 */
	XNativeAdManager newManager() throws Exception {
		// With theInstance cleared, getInstance builds a new manager that has none of the previous
		// one's memory, so only what was saved on disk carries over, as in a new process.
		Field instance = XNativeAdManager.class.getDeclaredField("theInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		manager = XNativeAdManager.getInstance();
		manager.setContentPath(contentPath);
		manager.setApplicationContext(app);
		// A test can override these before start(), as the request-error case does with /none
		// paths, which the server answers with 404.
		manager.setPrerollMockAdServer(stub.base() + "/ads/preroll");
		manager.setDisplayMockAdServer(stub.base() + "/ads/display");
		manager.setPauserollMockAdServer(stub.base() + "/ads/pauseroll");
		manager.addEventListener(XNativeAdManager.NATIVE_AD_SERVER_START_SUCCESS, new IXYDEventListener() {
			public void run(IXYDEvent event) {
				started.incrementAndGet();
			}
		});
		return manager;
	}

	void start() throws Exception {
		// Taking the snapshot before the call keeps an event from an earlier start from ending
		// this wait.
		final int before = started.get();
		manager.startNativeAdServer();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return started.get() > before;
			}
		});
	}

	/**
	 * 200 tries of 50 ms give about 10 seconds; the looper is idled before each check so callbacks
	 * posted to the main thread have run.
	 */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	String saved() throws Exception {
		// the package is saved off the UI thread after each change
		Thread.sleep(500);
		// With true, a missing file yields an empty string, as UtilitiesTest shows, so a save that
		// hasn't happened fails at JSON parsing.
		return FileUtils.readFile2String(contentPath + "/native_adserver.json", true);
	}

	@Test
	public void startFetchesTheAdsDownloadsTheirCreativesAndSavesThePackage() throws Exception {
		// A file no ad refers to, placed before the start, shows that the start clears unused
		// files from the content folder.
		File stray = new File(contentPath, "stray.bin");
		stray.getParentFile().mkdirs();
		FileUtils.writeString2File(stray.getPath(), "no ad uses this", false);
		newManager();
		start();
		assertFalse(stray.exists());
		assertEquals(XNativeAdManager.XNativeAdManagerState.ASSET_DOWNLOAD_SUCCESS, manager.getState());
		// Creative files are named slot, underscore, creative ID, with the file name from the URL
		// appended when there is one, as for the display creative below.
		assertEquals(10000, new File(contentPath + "/preroll_pre1").length());
		assertEquals(6000, new File(contentPath + "/preroll_pre2").length());
		assertEquals(new File("stubs/data/creatives/display.png").length(), new File(contentPath + "/display_dis1_display.png").length());
		JSONObject pkg = new JSONObject(saved());
		// The saved package is keyed by slot name, each holding its ads in a VAL array with the
		// SDK's own fields added.
		assertEquals(2, pkg.getJSONObject("preroll").getJSONArray("VAL").length());
		assertEquals(100, pkg.getJSONObject("pauseroll").getJSONArray("VAL").getJSONObject(0).getInt("XADSDK_PCT_OF_CACHING"));
	}

	@Test
	public void offWifiOrShortOfSpaceOrOnAFailedRequestItStartsOnTheCache() throws Exception {
		// On mobile the start completes without a download, so no preroll ad is offered and no
		// creative file is written.
		network(ConnectivityManager.TYPE_MOBILE);
		newManager();
		start();
		assertNull(manager.getPrerollAd());
		assertFalse(new File(contentPath + "/preroll_pre1").exists());

		network(ConnectivityManager.TYPE_WIFI);
		// Zero free and available blocks: the server still reports started, but no creative is
		// fetched, so no display ad is offered.
		ShadowStatFs.registerStats(contentPath, 1000000, 0, 0);
		newManager();
		start();
		assertEquals(XNativeAdManager.XNativeAdManagerState.AD_SERVER_STARTED, manager.getState());
		assertNull(manager.getDisplayAd());

		ShadowStatFs.registerStats(contentPath, 1000000, 1000000, 1000000);
		newManager();
		// These paths get 404 from the server, which leaves the manager in the request-error state
		// with nothing to give.
		manager.setPrerollMockAdServer(stub.base() + "/none");
		manager.setDisplayMockAdServer(stub.base() + "/none");
		manager.setPauserollMockAdServer(stub.base() + "/none");
		start();
		assertEquals(XNativeAdManager.XNativeAdManagerState.AD_SERVER_REQUEST_ERROR, manager.getState());
		assertNull(manager.getPauserollAd());
	}

	@Test
	public void theBestAdIsGivenUntilItsCapAndEachDeliveryIsSaved() throws Exception {
		newManager();
		start();
		// pre1 is given twice and then pre2; once both are used up none is left, and the saved
		// delivery count for the first preroll ad is 2.
		assertEquals("pre1", manager.getPrerollAd().creativeID);
		assertEquals("pre1", manager.getPrerollAd().creativeID);
		assertEquals("pre2", manager.getPrerollAd().creativeID);
		assertNull(manager.getPrerollAd());
		assertEquals("dis1", manager.getDisplayAd().creativeID);
		assertEquals("pau1", manager.getPauserollAd().creativeID);
		JSONObject pkg = new JSONObject(saved());
		assertEquals(2, pkg.getJSONObject("preroll").getJSONArray("VAL").getJSONObject(0).getInt("XADSDK_DEIVRED_TIMES"));
	}

	@Test
	public void slotEventsReportTheirTrackingAndFailedReportsAreSentAgain() throws Exception {
		newManager();
		start();
		// Holds each event's type followed by its instance, so order and identity are checked in
		// one list.
		final List<Object> events = new ArrayList<Object>();
		IXYDEventListener recorder = new IXYDEventListener() {
			public void run(IXYDEvent event) {
				events.add(event.getType());
				events.add(((XAdVPAIDAdEvent) event).instance);
			}
		};
		for (String type : new String[] {"AdImpression", "AdCuepoint", "AdVideoComplete"}) {
			manager.addEventListener(type, recorder);
		}
		XAdInstance ad = manager.getPrerollAd();
		manager.onXAdSlotStart(ad);
		manager.onXAdSlotPlayingAtCuepoint(ad, 5);
		manager.onXAdSlotEnd(ad);
		// Compared right after the calls, with no wait, so these events are dispatched before each
		// slot call returns.
		assertEquals(java.util.Arrays.asList("AdImpression", ad, "AdCuepoint", ad, "AdVideoComplete", ad), events);
		// Waits for three tracking hits, then the sleep gives any extra report time to arrive
		// before the exact count is checked; one cuepoint at 5 must give one cue report and none
		// for 10.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return stub.tracked().size() >= 3;
			}
		});
		Thread.sleep(200);
		List<String> tracked = stub.tracked();
		assertEquals(3, tracked.size());
		assertTrue(tracked.toString(), tracked.toString().matches(".*/track/imp\\?.*ad=pre1.*"));
		assertTrue(tracked.toString(), tracked.toString().matches(".*/track/cue\\?.*t=5.*"));
		assertFalse(tracked.toString(), tracked.toString().matches(".*t=10.*"));
		assertTrue(tracked.toString(), tracked.toString().matches(".*/track/end\\?.*ad=pre1.*"));
		for (String url : tracked) {
			// Each tracking URL that reaches the server carries a tm parameter with a number added
			// by the SDK.
			assertTrue(url, url.matches(".*tm=\\d+.*"));
		}
	}

	@Test
	public void trackingThatFailsIsKeptAndSentAgainOnStop() throws Exception {
		newManager();
		new File(contentPath).mkdirs();
		// Binding to port 0 and closing at once yields a port with nothing listening, so the first
		// impression report fails.
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		final int port = socket.getLocalPort();
		socket.close();
		String url = "http://127.0.0.1:" + port + "/track/imp?ad=x";
		// One ad is built by hand whose only SUS entry points at the dead port.
		XAdInstance ad = new com.zalmefen.vo.XNativeAdResponse(manager.managerContext, new JSONObject(
				"{P: '7', VAL: [{IE: 'x', RS: 'http://127.0.0.1/x.mp4', SUS: [{U: '" + url + "', SDK: 9}]}]}"), false).getAllXAds().get(0);
		manager.onXAdSlotStart(ad);
		// A failed report is written to this file in the content folder and waits there.
		final String report = contentPath + "/native_report.txt";
		await(new Callable<Boolean>() {
			public Boolean call() {
				return FileUtils.readFile2String(report, true).contains("/track/imp?");
			}
		});
		stub.stop();
		// A server on the same port now answers, so a resend of the kept URL can succeed.
		stub = new AdServerStub(port, new File("stubs/data"));
		manager.onStop();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return stub.tracked().size() == 1;
			}
		});
		assertTrue(stub.tracked().get(0).matches("/track/imp\\?.*tm=\\d+.*"));
		Thread.sleep(200);
		// Once the resend succeeds, the report file is left empty.
		assertEquals("", FileUtils.readFile2String(report, true).trim());
	}

	@Test
	public void aMoveToWifiResumesAPendingDownloadAndAMoveOffPausesIt() throws Exception {
		// The only preroll ad points at a creative the server doesn't have, so its download never
		// finishes and the manager stays pending.
		File data = folder.newFolder("data");
		FileUtils.writeString2File(data + "/preroll.json", "{P: '7', VAL: [{IE: 'm', RS: '{BASE}/creative/missing.mp4', RST: 'video', "
				+ "FR: {ID: 'c', N: '1'}, TM: ['201501010000_209912312359'], SUS: []}]}", false);
		stub.stop();
		stub = new AdServerStub(0, data);
		newManager();
		start();
		assertEquals(XNativeAdManager.XNativeAdManagerState.ASSET_DOWNLOAD_PENDING, manager.getState());

		network(ConnectivityManager.TYPE_MOBILE);
		// network() alone sends no notice; the broadcast plus idling the looper is what makes the
		// manager react and pause.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(XNativeAdManager.XNativeAdManagerState.ASSET_DOWNLOAD_PAUSED, manager.getState());

		network(ConnectivityManager.TYPE_WIFI);
		final int before = started.get();
		// Back on Wi-Fi the manager starts again, which fires another success event, and the
		// download is pending once more.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return started.get() > before;
			}
		});
		assertEquals(XNativeAdManager.XNativeAdManagerState.ASSET_DOWNLOAD_PENDING, manager.getState());

		// After onDestory a network broadcast no longer changes the state, so the manager has
		// stopped listening.
		manager.onDestory();
		network(ConnectivityManager.TYPE_MOBILE);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(XNativeAdManager.XNativeAdManagerState.ASSET_DOWNLOAD_PENDING, manager.getState());
	}

	@Test
	public void aNewStartKeepsCountsAndCreativesAndDropsAdsOutOfTime() throws Exception {
		newManager();
		start();
		assertEquals("pre1", manager.getPrerollAd().creativeID);
		JSONObject pkg = new JSONObject(saved());
		// Gives the pauseroll ad only a window that has already closed, written into the saved
		// package the next start reads.
		pkg.getJSONObject("pauseroll").getJSONArray("VAL").getJSONObject(0).put("TM", new org.json.JSONArray("['201501010000_201601010000']"));
		FileUtils.writeString2File(contentPath + "/native_adserver.json", pkg.toString(), false);
		File pauseroll = new File(contentPath + "/pauseroll_pau1_pauseroll.png");
		assertTrue(pauseroll.exists());

		// With the server stopped, the next start can't fetch and must work from the saved
		// package.
		stub.stop();
		newManager();
		start();
		// The out-of-time ad is dropped, and its creative file deleted with it.
		assertFalse(pauseroll.exists());
		assertNull(manager.getPauserollAd());
		// pre1 had been given once before the restart, so it is given once more and then pre2
		// follows, which shows the delivery count survived the restart.
		assertEquals("pre1", manager.getPrerollAd().creativeID);
		assertEquals("pre2", manager.getPrerollAd().creativeID);
		assertEquals("dis1", manager.getDisplayAd().creativeID);

		// off Wi-Fi the start is over at once: the caller, held at its log line as a busy UI thread
		// may be, must not close serving after the start was reported
		network(ConnectivityManager.TYPE_MOBILE);
		newManager();
		final int before = started.get();
		// Swaps the Robolectric log stream; restoring it in finally keeps the swap from leaking
		// into later tests.
		PrintStream log = ShadowLog.stream;
		ShadowLog.stream = new PrintStream(java.io.OutputStream.nullOutputStream()) {
			@Override
			public void println(String line) {
				// At the start's log line, parks up to 20 times 50 ms while no success event has
				// arrived, holding the calling thread there as a busy UI thread would.
				for (int i = 0; i < 20 && line.contains("startNativeAdServer set") && started.get() == before; i++) {
					java.util.concurrent.locks.LockSupport.parkNanos(50000000L);
				}
			}
		};
		try {
			start();
		} finally {
			ShadowLog.stream = log;
		}
		// After the held start, serving still works and the display ad is given.
		assertEquals("dis1", manager.getDisplayAd().creativeID);
	}
}
