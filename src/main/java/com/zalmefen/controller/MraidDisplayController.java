/*
 * Serves as the JavaScript bridge for an MRAID ad view: methods marked JavascriptInterface are
 * called from the page, check their arguments, convert sizes and forward the work to the MraidView
 * or to the CloseableMraidAdRenderer held by the view's AdApplicationContext. Sizes that come from
 * script are multiplied by the screen density captured in the constructor, and sizes reported back
 * to script are divided by it. A configuration-change broadcast receiver, built around this
 * controller, is started and stopped by the listener methods, and onOrientationChanged injects
 * change events into the page. Invalid URLs and oversized resizes are reported to the page with
 * raiseError rather than thrown.
 */
package com.zalmefen.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.zalmefen.AdApplicationContext;
import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.controller.util.MraidConfigurationBroadcastReceiver;
import com.zalmefen.renderers.mraid.CloseableMraidAdRenderer;
import com.zalmefen.view.MraidView;

import org.json.JSONException;
import org.json.JSONObject;
import org.ixvatro.common.util.OSCompatibility;
import org.ixvatro.common.util.OSUtils;
import org.ixvatro.common.util.ViewUtils;
import org.ixvatro.constants.IOpenAdContants;
import org.ixvatro.events.XYDEvent;

public class MraidDisplayController extends MraidController {
	
	private static final String LOG_TAG = "MraidDisplayController";

	/**
	 * This is the display density read once in the constructor; multiplying by it turns script
	 * units into pixels, and dividing by it turns pixels back into script units.
	 */
	private float mDensity;
	private WindowManager mWindowManager;

	/**
	 * Set by setMaxSize; until then, getMaxSize reports the screen size instead of the limits.
	 */
	private boolean bMaxSizeSet = false;
	/**
	 * In pixels. A value of -1 means no limit. resize only enforces limits greater than 0.
	 */
	private int mMaxWidth = -1;
	private int mMaxHeight = -1;
	/**
	 * Holds the requested orientation of the view's Activity at construction, or
	 * SCREEN_ORIENTATION_UNSPECIFIED when the view's context is not an Activity.
	 */
	private final int mOriginalRequestedOrientation;
	
	private MraidConfigurationBroadcastReceiver mBroadCastReceiver;
	
	public MraidDisplayController(MraidView adView, Context context) {
		super(adView, context);
		
		DisplayMetrics metrics = new DisplayMetrics();
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.getDefaultDisplay().getMetrics(metrics);
		mDensity = metrics.density;
		Context uicontext = mMraidView.getContext();
		
		mOriginalRequestedOrientation = uicontext instanceof Activity ? 
				((Activity) uicontext).getRequestedOrientation() : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	}

	@JavascriptInterface
	public void resize(int width, int height){
		// If either size, in pixels, goes over a positive limit, an error is raised and the view
		// keeps its current size.
		if((mMaxHeight > 0 && (int)(height * mDensity) > mMaxHeight) || 
		   (mMaxWidth > 0 && (int)(width * mDensity) > mMaxWidth)){
			// For example, at density 2.0 a width of 400 becomes 800 pixels, which exceeds a max
			// width of 720 and ends up here.
			mMraidView.raiseError("Maximum size exceeded", "resize");
			return;
		}

		((AdApplicationContext) mMraidView.getAdApplicationContext()).mMraidViewRenderer.resize((int)(width * mDensity), (int)(height * mDensity));
	}
	
	/**
	 * Delegates to the two-argument resize, so the same density scaling and maximum-size check
	 * apply.
	 */
	@JavascriptInterface
	public void resize(int width, int height, int offsetX, int offsetY, 
			String customClosePosition, boolean allowOffscreen)
	{
		// TODO: Setup custom offsets and close position
		resize(width, height);
	}

	@JavascriptInterface
	public void open(String url, boolean back, boolean forward, boolean refresh) {
		// the first "::" becomes the query start, the others separate parameters
		url = url.replaceFirst("::", "?").replace("::", "&");
		if( !URLUtil.isValidUrl(url) ){
			mMraidView.raiseError("Invalid url", "open");
		}
		else{
			mMraidView.setEmebeddedBrowserOpen(true);
			mMraidView.open(url, back, forward, refresh);
		}
	}

	@JavascriptInterface
	public void openMap(String address, boolean fullscreen) {
		mMraidView.openMap(address, fullscreen);
	}

	@JavascriptInterface
	public void playAudio(String url, boolean autoPlay, boolean controls, boolean loop, boolean fullscreen, String startStyle, String stopStyle) {
		if( !URLUtil.isValidUrl(url) ){
			mMraidView.raiseError("Invalid url", "playAudio");
		}
		else{
			mMraidView.playAudio(url, autoPlay, controls, loop, fullscreen, startStyle, stopStyle);
		}
	}

	@JavascriptInterface
	public void playVideo(String url, boolean showControls, boolean loop, 
			boolean startMuted, boolean startPaused, int[] rect, String startStyle, String stopStyle) 
	{
		Dimensions dimensions = null;
		
		// A first entry of -1 means no placement rect, so dimensions stays null; otherwise rect
		// must hold at least four entries (x, y, width and height) in script units.
		if(rect[0] != -1){
			dimensions = new Dimensions();
			dimensions.x = rect[0];
			dimensions.y = rect[1];
			dimensions.width = rect[2];
			dimensions.height = rect[3];
			
			dimensions = getDeviceDimensions(dimensions);
		}
		if( !URLUtil.isValidUrl(url) ){
			mMraidView.raiseError("Invalid url", "playVideo");
		}
		else{
			mMraidView.playVideo(url, showControls, loop, startMuted, startPaused, dimensions, startStyle, stopStyle);
		}

	}
	
    /**
     * Pause for a video ad
     */
    @JavascriptInterface
    public void pauseVideoAd() {
    	// The state is set before the event goes out, so listeners that read getVideoState already
    	// see PAUSED.
    	mMraidView.getAdApplicationContext().setVideoState(IOpenAdContants.VideoState.PAUSED);
    	mMraidView.getAdApplicationContext().dispatchEvent(new XYDEvent(IAdApplicationContext.VIDEO_PAUSE));
    }
    
    /**
     * Resume for a video ad
     */
    @JavascriptInterface
    public void resumeVideoAd() {
    	// Follows the same order as pauseVideoAd: the state becomes PLAYING first, then
    	// VIDEO_RESUME is dispatched.
    	mMraidView.getAdApplicationContext().setVideoState(IOpenAdContants.VideoState.PLAYING);
    	mMraidView.getAdApplicationContext().dispatchEvent(new XYDEvent(IAdApplicationContext.VIDEO_RESUME));
    }

	/**
	 * Scales a rect from script units to pixels in place and returns the same object. A negative
	 * width, height or x falls back to the view's own size or window x, and y is always taken from
	 * the view's window position minus the top of the content area. mContext must be an Activity.
	 */
	private Dimensions getDeviceDimensions(Dimensions dimensions) {
		dimensions.width = (int)(dimensions.width * mDensity);
		dimensions.height = (int)(dimensions.height * mDensity);
		dimensions.x = (int)(dimensions.x * mDensity);
		dimensions.y = (int)(dimensions.y * mDensity);
		
		// Scaling keeps the sign, so a negative input such as -1 still selects the fallback here.
		if( dimensions.height < 0 ) {
			dimensions.height = mMraidView.getHeight();
		}
		if( dimensions.width < 0) {
			dimensions.width = mMraidView.getWidth();
		}
		
		// calculate x and y based on top left corner
		int [] pos = new int[2];
		// pos receives the view's x and y in window coordinates.
		mMraidView.getLocationInWindow(pos);
		
		if( dimensions.x < 0 ) {
			dimensions.x = pos[0];
		}

		// Get the top of the window drawable area (doesn't include title bar)
		View windowContent = ((Activity) mContext).findViewById(Window.ID_ANDROID_CONTENT);
		// The content top excludes the title bar; for example, a view at window y 250 with a
		// content top of 50 gets y 200.
		int windowTop = windowContent.getTop();
		
		dimensions.y = pos[1] - windowTop;

		return dimensions;
	}

	/**
	 * Parses the dimension and property JSON into objects through the inherited getFromJSON,
	 * converts the rect to pixels and expands the view. Any parse or reflection failure is only
	 * printed, and in that case the view is not expanded.
	 */
	@JavascriptInterface
	public void expand(String dimensionsStr, String url, String properties)  {
		try {		
			Dimensions dimensions = (Dimensions) this.getFromJSON(new JSONObject(dimensionsStr), Dimensions.class);
			ExpandProperties prop = (ExpandProperties) this.getFromJSON(new JSONObject(properties), ExpandProperties.class);
			mMraidView.expand(getDeviceDimensions(dimensions), url, prop);
		} catch( NumberFormatException nfe) {
			nfe.printStackTrace();
		} catch ( NullPointerException npe ) {
			npe.printStackTrace();
		} catch ( IllegalAccessException ie ) {
			ie.printStackTrace();
		} catch ( InstantiationException ie ) {
			ie.printStackTrace();
		} catch ( JSONException je) {
			je.printStackTrace();
		}
	}
	
	/**
	 * Applies the close-button and orientation settings before the expand, so they are in place
	 * when the view expands; script cannot call this overload.
	 */
	public void expand(String dimensionsStr, String url, String properties,
		boolean useCustomClose, boolean isModal) {

		useCustomClose(useCustomClose);
		setOrientationLockEnabled(isModal);
		
		expand(dimensionsStr, url, properties);
	}
	
	
	/**
	 * This method, like close, hide and show, assumes the view's application context is an
	 * AdApplicationContext.
	 */
	@JavascriptInterface
	public void useCustomClose(boolean useCustomClose) {
		IAdApplicationContext context = mMraidView.getAdApplicationContext();
		CloseableMraidAdRenderer renderer = ((AdApplicationContext) context).mMraidViewRenderer;
		
		// the built-in close button is hidden when the ad draws its own
		renderer.hideCloseButton(useCustomClose);

		WebView wv = renderer.getWebView();
		
		
		if(useCustomClose){
			// no dedicated layer for the view
			ViewUtils.setLayerType(wv, View.LAYER_TYPE_NONE, null);
		}
		else{
			// render the view in a software layer
			ViewUtils.setLayerType(wv, View.LAYER_TYPE_SOFTWARE, null);
		}
		
	}
	
	private void setOrientationLockEnabled(boolean isModal) {
	}

	@JavascriptInterface
	public void close() {
		Log.i(LOG_TAG, "close");
		IAdApplicationContext context = mMraidView.getAdApplicationContext();
		((AdApplicationContext) context).mMraidViewRenderer.close();
	}

	@JavascriptInterface
	public void hide() {
		Log.i(LOG_TAG, "hide");
		IAdApplicationContext context = mMraidView.getAdApplicationContext();
		((AdApplicationContext) context).mMraidViewRenderer.hide(IOpenAdContants.MessageSender.AD);
	}

	@JavascriptInterface
	public void show() {
		Log.i(LOG_TAG, "show");
		IAdApplicationContext context = mMraidView.getAdApplicationContext();
		((AdApplicationContext) context).mMraidViewRenderer.show(IOpenAdContants.MessageSender.AD);
	}

	public boolean isVisible() {
		return mMraidView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns the view's edges divided by density as a JSON string; for example, a left edge of
	 * 300 pixels at density 1.5 is reported as 200.
	 */
	public String dimensions() {
		String dimensions = "{ " + 
				"\"top\" :" + (int)(mMraidView.getTop() / mDensity) + "," +
				"\"left\" :" + (int)(mMraidView.getLeft() / mDensity) + "," +
				"\"bottom\" :" + (int)(mMraidView.getBottom() / mDensity) + "," +
				"\"right\" :" + (int)(mMraidView.getRight() / mDensity) +
				"}";
		
		return dimensions;
	}
	
	/**
	 * Maps the display rotation to degrees and reverses any nonzero value: ROTATION_90 returns
	 * 270, ROTATION_270 returns 90, and 180 and 0 come back unchanged; an unlisted value leaves
	 * -1.
	 */
	@JavascriptInterface
	public int getOrientation() {
		
		int angle = -1;
		
		switch (OSCompatibility.getRotation(mWindowManager.getDefaultDisplay())) {
		case Surface.ROTATION_270:
			angle = 270;
			break;
		case Surface.ROTATION_180:
			angle = 180;
			break;
		case Surface.ROTATION_90:
			angle = 90;
			break;
		case Surface.ROTATION_0:
			angle = 0;
			break;
		}
		
		Log.i(LOG_TAG, "getOrientation: " + angle);
		
		return angle > 0 ? 360 - angle : angle;
	}
	
	/**
	 * The keys are unquoted, which gives a JavaScript object literal that onOrientationChanged
	 * splices into injected script.
	 */
	@JavascriptInterface
	public String getScreenSize() {
		Dimensions dims = getScreenDimension();
		
		String size = 	"{ width: " + dims.width + ", " +
						"height: " + dims.height + "}";
		
		return size;
	}

	/**
	 * Gives the screen size in density-independent units; for example, 1080 by 1920 pixels at
	 * density 3.0 gives 360 by 640, and the int cast truncates.
	 */
	public Dimensions getScreenDimension() {
		Dimensions dims = new Dimensions();
		
		DisplayMetrics metrics = new DisplayMetrics();
		
		mWindowManager.getDefaultDisplay().getMetrics(metrics);
		dims.width = (int) (metrics.widthPixels / metrics.density);
		dims.height = (int) (metrics.heightPixels / metrics.density);
		
		return dims;
		
	}

	@JavascriptInterface
	public String getSize() {
		return mMraidView.getSize();
	}
	
	/**
	 * Once setMaxSize has run, this reports the limits divided by density as floats (for example,
	 * 720 / 2.0 gives 360.0); otherwise it reports the screen size. The view's context must be an
	 * Activity.
	 */
	@JavascriptInterface
	public String getMaxSize() {

		DisplayMetrics metrics = OSUtils.getDefaultDisplayMetrics((Activity) mMraidView.getContext());
		
		String size;
		
		if( bMaxSizeSet ) {
			size = 	"{ width: " + mMaxWidth / metrics.density  + ", " +
					"height: " + mMaxHeight / metrics.density + "}";
		} else {
			
			size = getScreenSize();
		}
		
		return size;

	}
	
	/**
	 * Takes limits in pixels; a value of 0 or less turns off that axis's check in resize, though
	 * getMaxSize still reports it.
	 */
	public void setMaxSize(int width, int height) {
		bMaxSizeSet = true;
		
		mMaxWidth = width;
		mMaxHeight = height;

	}

	
	/**
	 * Sends two separate change events, screen size first and then the angle passed in.
	 */
	public void onOrientationChanged(int angle) {
		String fire = "window.mraidview.fireChangeEvent({ screenSize: " + getScreenSize() + "});";
		mMraidView.injectJavaScript(fire);
		
		fire = "window.mraidview.fireChangeEvent({ orientation: " + angle + "});";
		mMraidView.injectJavaScript(fire);
	}
	
	public void logHTML(String html){
		Log.i(LOG_TAG, html);
	}
	
	/**
	 * Unregisters the receiver and drops it, so the next startConfigurationListener builds a new
	 * one.
	 */
	@Override
	public void stopAllListeners() {
		stopConfigurationListener();
		
		mBroadCastReceiver = null;
	}
	
	/**
	 * unregisterReceiver throws when the receiver is not registered, and the catch lets this
	 * method run in any state.
	 */
	public void stopConfigurationListener(){
		try {
			
			mContext.unregisterReceiver(mBroadCastReceiver);

		} catch (Exception e) {
		}
	}
	
	/**
	 * Creates the receiver once and reuses it, registering it on mContext for
	 * ACTION_CONFIGURATION_CHANGED.
	 */
	public void startConfigurationListener(){
		try {
			
			if( mBroadCastReceiver == null) {
				mBroadCastReceiver = new MraidConfigurationBroadcastReceiver(this);
			}
			
			mContext.registerReceiver(mBroadCastReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));

		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());

		}
	}
}
