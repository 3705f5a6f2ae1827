/*
 * Robolectric tests of the HTML5 ad path. setUp builds an Activity with a container, wires a fresh
 * application context from AdManager, and records every dispatched event as a string. Each test
 * loads the ad and plays the page by calling the bridge objects taken from the shadow WebView. It
 * then checks the view tree, layout params, recorded events and the last script the view
 * evaluated. Sizes the page passes are in page units and are checked against pixels scaled by the
 * display density.
 */
package com.zalmefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zalmefen.controller.MraidDisplayController;
import com.zalmefen.view.MraidView;

import java.util.ArrayList;
import java.util.List;

import org.ixvatro.events.IXYDEvent;
import org.ixvatro.events.IXYDEventListener;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * HTML5 ads as a host loads them: AdManager's context, an Activity and a container. The page's
 * side is played through the JavaScript interface objects, the engine's through the WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlAdTest {

	static final String PAGE = "http://127.0.0.1/page.html";

	Activity activity;
	RelativeLayout container;
	AdApplicationContext context;
	/**
	 * Filled by recorder in dispatch order; tests compare its toString, for example
	 * "[ad_prepared]".
	 */
	List<String> events = new ArrayList<String>();
	IXYDEventListener recorder = new IXYDEventListener() {
		public void run(IXYDEvent event) {
			// Only view mode events carry oldViewMode, so only they get the " old>new" suffix, as
			// in "ad_view_mode_change collapse>expand".
			Object from = event.getData().get("oldViewMode");
			events.add(event.getType() + (from == null ? "" : " " + from + ">" + event.getData().get("newViewMode")));
		}
	};

	@Before
	public void setUp() throws Exception {
		// setUp is also called in the middle of a test to start over, so the recorded events are
		// cleared first.
		events.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new RelativeLayout(activity);
		activity.setContentView(container);
		// The queue is static and outlives each context. It is reset so scripts queued by one test
		// cannot show up in the next test's counts or null checks.
		AdApplicationContext.jsQueue = null;
		context = (AdApplicationContext) new AdManager().getAdApplicationContext();
		context.setWMHtml5AdViewContainer(container);
		context.setActivity(activity);
		// BRS is the URL the view is expected to load, compared with PAGE in the first test.
		context.setAdData(new JSONObject("{AL: 15, BRS: '" + PAGE + "', RS: 'http://127.0.0.1/v.mp4'}"));
		XAdSDKResource resource = new XAdSDKResource();
		// load fails without a resource; the close button uses this drawable.
		resource.ad_close = android.R.drawable.ic_menu_close_clear_cancel;
		context.setXAdSDKResource(resource);
		// An ad_prepared listener is required by load; the other types are registered so each test
		// can see them in events.
		for (String type : new String[] {"ad_prepared", "ad_stop", "ad_error", "ad_view_mode_change", "video_pause", "video_resume"}) {
			context.addEventListener(type, recorder);
		}
	}

	MraidView load() throws Exception {
		context.load();
		return context.getWebView();
	}

	MraidDisplayController display(MraidView view) {
		// The object registered on the WebView under DISPLAY_BRIDGE; calling it here stands for
		// the page calling into Java.
		return (MraidDisplayController) shadowOf(view).getJavascriptInterface(MraidView.DISPLAY_BRIDGE);
	}

	String lastScript(MraidView view) {
		// Runs work queued on the main looper first, so scripts posted there have been evaluated
		// before the last one is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(view).getLastEvaluatedJavascript();
	}

	@Test
	public void loadShowsThePageInTheContainerAndReportsItReady() throws Exception {
		MraidView view = load();
		ViewGroup frame = (ViewGroup) container.getChildAt(0);
		// load adds one frame to the container, holding the web view first and an ImageButton as
		// close button second.
		assertSame(view, frame.getChildAt(0));
		assertTrue(frame.getChildAt(1) instanceof ImageButton);
		assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The engine's callback is called directly; afterwards ad_prepared must be the only
		// recorded event.
		client.onPageFinished(view, PAGE);
		assertEquals("[ad_prepared]", events.toString());
	}

	@Test
	public void aFailedPageReportsAnError() throws Exception {
		MraidView view = load();
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Code -2 is WebViewClient.ERROR_HOST_LOOKUP. An error before the page finishes must turn
		// the finish into ad_error with no ad_prepared.
		client.onReceivedError(view, -2, "host lookup", PAGE);
		client.onPageFinished(view, PAGE);
		assertEquals("[ad_error]", events.toString());
	}

	@Test
	public void loadNamesTheFirstMissingPrecondition() throws Exception {
		AdApplicationContext bare = (AdApplicationContext) new AdManager().getAdApplicationContext();
		String[] expected = {
				"please set html5 ad container via setWMHTML5AdViewContainer",
				"please set the current Activity via setActivity",
				"please set the current ad-data via setAdData",
				"please add listener for AD_PREPARED",
				"please invoke setXAdSDKResource correctly"};
		// Each round expects load to fail naming the next missing setting, then supplies that one:
		// container, Activity, ad data, listeners, and finally a resource, which the last round
		// leaves unset.
		for (int step = 0; step < expected.length; step++) {
			try {
				bare.load();
				// AssertionError is not an Exception, so the catch below cannot swallow it and the
				// test fails.
				throw new AssertionError("load() passed at step " + step);
			} catch (Exception e) {
				assertEquals(expected[step], e.getMessage());
			}
			if (step == 0) bare.setWMHtml5AdViewContainer(container);
			if (step == 1) bare.setActivity(activity);
			if (step == 2) bare.setAdData(new JSONObject("{AL: 1, BRS: '" + PAGE + "', RS: ''}"));
			if (step == 3) for (String type : new String[] {"ad_prepared", "ad_stop", "ad_error"}) bare.addEventListener(type, recorder);
		}
	}

	@Test
	public void theCloseButtonOrThePageEndsTheAd() throws Exception {
		MraidView view = load();
		((ViewGroup) container.getChildAt(0)).getChildAt(1).performClick();
		assertEquals(0, container.getChildCount());
		assertEquals("[ad_stop]", events.toString());

		// Runs setUp again for a new Activity, container, context and an empty event list.
		setUp();
		// A close from the page must have the same effect as the button.
		display(load()).close();
		assertEquals(0, container.getChildCount());
		assertEquals("[ad_stop]", events.toString());
	}

	@Test
	public void hideAndShowChangeVisibilityAndShowReportsTheVideoState() throws Exception {
		MraidView view = load();
		// Hiding and showing through the context and through the page both toggle the web view
		// between INVISIBLE and VISIBLE.
		context.hide();
		assertEquals(View.INVISIBLE, view.getVisibility());
		context.show();
		assertEquals(View.VISIBLE, view.getVisibility());
		display(view).hide();
		assertEquals(View.INVISIBLE, view.getVisibility());
		context.setVideoState(org.ixvatro.constants.IOpenAdContants.VideoState.PAUSED);
		display(view).show();
		assertEquals(View.VISIBLE, view.getVisibility());
		// Over the whole sequence exactly two events are expected, video_resume then video_pause,
		// with the page's show following setVideoState(PAUSED).
		assertEquals("[video_resume, video_pause]", events.toString());
	}

	@Test
	public void scriptsGivenWhilePausedRunOnceAfterARestart() throws Exception {
		MraidView view = load();
		// After onPause, the view is hidden and the next two scripts go into the static queue
		// instead of the page.
		context.onPause();
		assertEquals(View.INVISIBLE, view.getVisibility());
		context.setVideoAdPlayheadTime(3);
		context.setVideoAdDuration(30);
		assertEquals(2, AdApplicationContext.jsQueue.size());

		context.onResume();
		// A resume alone leaves both entries queued; only onRestart followed by onResume drains
		// them and sets the queue to null.
		assertEquals(2, AdApplicationContext.jsQueue.size());
		context.onPause();
		context.onRestart();
		context.onResume();
		assertNull(AdApplicationContext.jsQueue);
		assertEquals(View.VISIBLE, view.getVisibility());
		// The duration script was queued second, so it is the last one evaluated.
		assertEquals("window.mraidview.fireChangeEvent({ duration: 30.0});", lastScript(view));

		// Once drained, new scripts go straight to the page and no queue is created again.
		context.setVideoAdPlayheadTime(4);
		assertNull(AdApplicationContext.jsQueue);
		assertTrue(lastScript(view).contains("playheadTime: 4.0"));
	}

	@Test
	public void thePageSetsTheVideoState() throws Exception {
		MraidDisplayController display = display(load());
		display.pauseVideoAd();
		assertEquals(org.ixvatro.constants.IOpenAdContants.VideoState.PAUSED, context.getVideoState());
		display.resumeVideoAd();
		assertEquals(org.ixvatro.constants.IOpenAdContants.VideoState.PLAYING, context.getVideoState());
		assertEquals("[video_pause, video_resume]", events.toString());
	}

	@Test
	public void playheadAndDurationReachThePage() throws Exception {
		context.setVideoAdDuration(9);
		MraidView view = load();
		context.setVideoAdPlayheadTime(2.5);
		// Values are printed as doubles, so 2.5 stays "2.5" and 30 becomes "30.0".
		assertEquals("window.mraidview.fireChangeEvent({ playheadTime: 2.5});", lastScript(view));
		context.setVideoAdDuration(30);
		assertEquals("window.mraidview.fireChangeEvent({ duration: 30.0});", lastScript(view));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void resizeTakesPageUnitsUpToTheMaximumInPixels() throws Exception {
		MraidView view = load();
		float density = activity.getResources().getDisplayMetrics().density;
		// The xhdpi qualifier gives density 2, so 100 by 50 page units become 200 by 100 pixels.
		assertEquals(2f, density, 0);
		View frame = (View) view.getParent();
		display(view).resize(100, 50);
		assertEquals((int) (100 * density), frame.getLayoutParams().width);
		assertEquals((int) (50 * density), frame.getLayoutParams().height);

		display(view).setMaxSize(240, 120);
		// The maximum is in pixels: 121 units times 2 is 242, over 240, so the width stays 200 and
		// the page gets an error event.
		display(view).resize(121, 50);
		assertEquals((int) (100 * density), frame.getLayoutParams().width);
		assertEquals("window.mraidview.fireErrorEvent(\"Maximum size exceeded\", \"resize\");", lastScript(view));
	}

	@Test
	public void expandTakesThePlaceAndCloseBringsItBack() throws Exception {
		MraidView view = load();
		View frame = (View) view.getParent();
		ViewGroup.LayoutParams collapsed = frame.getLayoutParams();
		float density = activity.getResources().getDisplayMetrics().density;
		// Expanding moves the frame into the activity's content view, scales the page-unit rect by
		// density (x 10 becomes a left margin of 20 at density 2), and hides the close button
		// because useCustomClose is true.
		display(view).expand("{x: 10, y: 20, width: 100, height: 80}", null, "{useCustomClose: true}");
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertSame(content, frame.getParent());
		assertEquals((int) (100 * density), frame.getLayoutParams().width);
		assertEquals((int) (10 * density), ((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).leftMargin);
		assertEquals(View.GONE, ((ViewGroup) frame).getChildAt(1).getVisibility());

		// close must put the frame back in the container with the same LayoutParams object and
		// report both view mode changes in order.
		display(view).close();
		assertSame(container, frame.getParent());
		assertSame(collapsed, frame.getLayoutParams());
		assertEquals("[ad_view_mode_change collapse>expand, ad_view_mode_change expand>collapse]", events.toString());
	}

	@Test
	public void useCustomCloseHidesTheCloseButton() throws Exception {
		MraidView view = load();
		View close = ((ViewGroup) view.getParent()).getChildAt(1);
		display(view).useCustomClose(true);
		assertEquals(View.GONE, close.getVisibility());
		display(view).useCustomClose(false);
		assertEquals(View.VISIBLE, close.getVisibility());
	}

	@Test
	public void openShowsTheEmbeddedBrowserWithTheButtonsAskedFor() throws Exception {
		MraidView view = load();
		context.getXAdSDKResource().browser_close = android.R.drawable.ic_menu_close_clear_cancel;
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The "::" separators become a query string: "landing::a=1::b=2" loads "landing?a=1&b=2".
		// The browser's toolbar is the first child and its web view the second.
		display(view).open("http://127.0.0.1/landing::a=1::b=2", true, false, true);
		ViewGroup browser = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		ViewGroup toolbar = (ViewGroup) browser.getChildAt(0);
		assertEquals("http://127.0.0.1/landing?a=1&b=2", shadowOf((android.webkit.WebView) browser.getChildAt(1)).getLastLoadedUrl());
		int[] visibility = {View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE};
		for (int i = 0; i < visibility.length; i++) {
			assertEquals(visibility[i], toolbar.getChildAt(i).getVisibility());
		}
		// The fourth toolbar button removes the whole browser from the view tree.
		toolbar.getChildAt(3).performClick();
		assertNull(browser.getParent());

		// A URL that cannot be parsed opens nothing and reports "Invalid url" for open.
		display(view).open("not a url", true, true, true);
		assertEquals("window.mraidview.fireErrorEvent(\"Invalid url\", \"open\");", lastScript(view));
	}

	@Test
	public void openMapAsksForAMapOfTheAddress() throws Exception {
		display(load()).openMap("1 Main St", true);
		android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(android.content.Intent.ACTION_VIEW, intent.getAction());
		// The address is percent-encoded into a geo query, so spaces become %20.
		assertEquals("geo:0,0?q=1%20Main%20St", intent.getDataString());
	}

	@Test
	public void playVideoPutsAPlayerAtTheRectOrFullScreen() throws Exception {
		MraidView view = load();
		float density = activity.getResources().getDisplayMetrics().density;
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The rect {5, 0, 160, 90} is in page units: the player's left margin is 5 times density
		// and its width 160 times density. The player's second child closes it.
		display(view).playVideo("http://127.0.0.1/v.mp4", true, false, true, true, new int[] {5, 0, 160, 90}, "normal", "exit");
		ViewGroup player = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		assertTrue(player.getChildAt(0) instanceof android.widget.VideoView);
		assertEquals((int) (160 * density), player.getLayoutParams().width);
		assertEquals((int) (5 * density), ((ViewGroup.MarginLayoutParams) player.getLayoutParams()).leftMargin);
		player.getChildAt(1).performClick();
		assertNull(player.getParent());

		display(view).playAudio("http://127.0.0.1/a.mp3", true, false, false, true, "normal", "normal");
		player = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		// Given no rect, playAudio fills the parent's width.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);

		// A bad URL with a one-element rect only fires "Invalid url" for playVideo.
		display(view).playVideo("nothing", true, false, true, true, new int[] {-1}, "normal", "exit");
		assertEquals("window.mraidview.fireErrorEvent(\"Invalid url\", \"playVideo\");", lastScript(view));
	}

	@Test
	public void thePageReadsTheDeviceInPageUnits() throws Exception {
		MraidView view = load();
		android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		MraidDisplayController display = display(view);
		// Page units are pixels divided by density and truncated to int. Without setMaxSize, the
		// maximum size equals the screen size.
		String screen = "{ width: " + (int) (metrics.widthPixels / metrics.density) + ", height: " + (int) (metrics.heightPixels / metrics.density) + "}";
		assertEquals(screen, display.getScreenSize());
		assertEquals(screen, display.getMaxSize());
		assertEquals(0, display.getOrientation());
		// the test engine's WebView keeps no frame, so it reports its size as never laid out
		assertEquals("{ width: 0, height: 0}", display.getSize());
	}

	@Test
	public void turningTheScreenTellsThePage() throws Exception {
		MraidView view = load();
		shadowOf(((android.view.WindowManager) activity.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay())
				.setRotation(android.view.Surface.ROTATION_90);
		// After the rotation changes, the configuration broadcast makes the page get an
		// orientation change; ROTATION_90 must be reported as 270.
		activity.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_CONFIGURATION_CHANGED));
		assertEquals("window.mraidview.fireChangeEvent({ orientation: 270});", lastScript(view));
	}

	@Test
	public void versionsAndDisposal() throws Exception {
		AdManager manager = new AdManager();
		// The manager's two versions and the context's build version must all match the GitVersion
		// constants.
		assertEquals(com.GitVersion.SEQ_REVERSION, manager.getVersion());
		assertEquals(com.GitVersion.BUILD_VERSION, manager.getBuildVersion());
		assertEquals(com.GitVersion.BUILD_VERSION, context.getVerion());
		MraidView view = load();
		// dispose must detach the web view, remove the display bridge and leave no broadcast
		// receiver registered with the application.
		context.dispose();
		assertNull(view.getParent());
		assertNull(shadowOf(view).getJavascriptInterface(MraidView.DISPLAY_BRIDGE));
		assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void locationReachesTheContextsAndThePage() throws Exception {
		AdManager manager = new AdManager();
		android.location.Location fix = new android.location.Location("gps");
		fix.setLatitude(48.5);
		fix.setLongitude(2.25);
		manager.setLocation(fix);
		// The manager's fix reaches its context as the same object.
		assertSame(fix, manager.getAdApplicationContext().getLocation());

		MraidView view = load();
		((com.zalmefen.controller.MraidLocationController) shadowOf(view).getJavascriptInterface(MraidView.LOCATION_BRIDGE)).requestLocation();
		android.location.LocationManager locationManager = (android.location.LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(fix);
		assertEquals("window.mraidview.fireChangeEvent({ location: { lat: 48.5, lon: 2.25}});", lastScript(view));
	}
}
