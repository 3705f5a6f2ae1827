/*
 * Hosts one HTML5/MRAID ad inside an app's Activity. Before load() the caller must supply a
 * RelativeLayout container, the Activity, JSON ad data, an XAdSDKResource and listeners for
 * "ad_prepared", "ad_stop" and "ad_error"; load() then builds a CloseableMraidAdRenderer. The
 * renderer reports back through mWMraidAdRendererEventHandler, which re-dispatches each callback
 * as a named XYDEvent to those listeners. The Activity lifecycle calls hide and show the
 * renderer's web view, and after a restart they replay scripts held in the static jsQueue.
 * Playhead, duration, show and hide calls are forwarded only once a renderer exists.
 */
package com.zalmefen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.widget.RelativeLayout;

import com.GitVersion;
import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.ad.interfaces.IAdDataVO;
import com.zalmefen.ad.interfaces.IAdManager;
import com.zalmefen.renderers.mraid.CloseableMraidAdRenderer;
import com.zalmefen.view.MraidView;
import com.zalmefen.vo.AdDataVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.ixvatro.constants.IOpenAdContants;
import org.ixvatro.events.IXYDEventDispatcher;
import org.ixvatro.events.XYDEvent;
import org.ixvatro.events.XYDEventDispatcher;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AdApplicationContext extends XYDEventDispatcher implements IXYDEventDispatcher, IAdApplicationContext {

	private IAdManager mAdManager;
	private Activity hostActivity;
    private RelativeLayout mMraidAdDisplay;
    private Map<String, Object> mAppProfile = new HashMap<String, Object>();
    private int mTimeout = 5;
    protected IAdDataVO dataVO;
    /**
     * Starts empty; each setActivity call with a non-null Activity appends to it, so a package
     * "a.b" at version 3 gives ";a.b/3", and a second call appends again.
     */
    private String userAgent = "";

	public CloseableMraidAdRenderer mMraidViewRenderer = null;
	private XAdSDKResource mXAdSDKResource;
	private IOpenAdContants.VideoState mVideoState = IOpenAdContants.VideoState.IDLE;
	/**
	 * Static, so one queue is shared by every instance; onResume takes it and sets it to null.
	 */
	public static ArrayList<String> jsQueue = null;
	
	public AdApplicationContext(IAdManager adManager) {
		mAdManager = adManager;
	}
	
	@Override
	public void play() {
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void load() throws Exception{
		if (mMraidAdDisplay == null) {
			throw new Exception("please set html5 ad container via setWMHTML5AdViewContainer");
		}
		if (hostActivity == null) {
			throw new Exception("please set the current Activity via setActivity");
		}
		if (dataVO == null) {
			throw new Exception("please set the current ad-data via setAdData");
		}
		// These event names must match the ones dispatched by the handler below, or the listeners
		// that load() demands would never fire.
		if (!this.hasEventListener("ad_prepared")) {
			throw new Exception("please add listener for AD_PREPARED");
		}
		if (!this.hasEventListener("ad_stop")) {
			throw new Exception("please add listener for AD_STOPED");
		}
		if (!this.hasEventListener("ad_error")) {
			throw new Exception("please add listener for AD_ERROR");
		}
		if(mXAdSDKResource == null){
			throw new Exception("please invoke setXAdSDKResource correctly");
		}
		// The renderer gets this context and the handler, so its callbacks reach this object's
		// listeners.
		mMraidViewRenderer = new CloseableMraidAdRenderer(hostActivity, mMraidAdDisplay, dataVO, this, mWMraidAdRendererEventHandler);
		mMraidViewRenderer.load();
	}
	
	CloseableMraidAdRenderer.EventHandler mWMraidAdRendererEventHandler = new CloseableMraidAdRenderer.EventHandler() {
		
		@Override
		public void onShow() {
			// The name is chosen from the stored video state: PAUSED gives "video_pause", and any
			// other state, IDLE included, gives "video_resume".
			XYDEvent event = new XYDEvent((AdApplicationContext.this.getVideoState() == IOpenAdContants.VideoState.PAUSED)?"video_pause":"video_resume");
			AdApplicationContext.this.dispatchEvent(event);
		}
		
		@Override
		public void onHide() {
		}
		
		@Override
		public void onClose() {
			XYDEvent event = new XYDEvent("ad_stop");
			AdApplicationContext.this.dispatchEvent(event);
		}
		
		@Override
		public void onViewModeChange(IOpenAdContants.ViewMode oldMode, IOpenAdContants.ViewMode newMode) {
			XYDEvent event = new XYDEvent("ad_view_mode_change");
			// Each mode is stored as its getValue() form under the keys oldViewMode and
			// newViewMode.
			event.data.put("oldViewMode", oldMode.getValue());
			event.data.put("newViewMode", newMode.getValue());
			AdApplicationContext.this.dispatchEvent(event);
		}

		@Override
		public void onReady() {
			XYDEvent event = new XYDEvent("ad_prepared");
			AdApplicationContext.this.dispatchEvent(event);
		}
		
		@Override
		public void onError() {
			XYDEvent event = new XYDEvent("ad_error");
			AdApplicationContext.this.dispatchEvent(event);
		}
	};
	
	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	public int getTimeout() {
		return mTimeout;
	}

	public void setAppProfile(Map<String, Object> appProfile) {
		mAppProfile = appProfile;
	}

	public Map<String, Object> getAppProfile() {
		return mAppProfile;
	}
	
	public void setVideoAdPlayheadTime(double duration) {
		// Before load() there is no renderer, so the call is dropped.
		if(mMraidViewRenderer != null){
		mMraidViewRenderer.setVideoAdPlayheadTime(duration);
		}
	}

	public void setVideoAdDuration(double duration) {
		if(mMraidViewRenderer != null){
		mMraidViewRenderer.setVideoAdDuration(duration);
		}
	}


	@Override
	public void setAdData(JSONObject data) {
		dataVO = new AdDataVO(data);
	}

	@Override
	public IAdDataVO getAdData() {
		return dataVO;
	}

	@Override
	public void setWMHtml5AdViewContainer(RelativeLayout adDisplay) {
		mMraidAdDisplay = adDisplay;
		// The container's background is made transparent when it is set; passing null fails here
		// with a NullPointerException.
		mMraidAdDisplay.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public RelativeLayout getWMHtml5AdViewContainer() {
		return mMraidAdDisplay;
	}


	@Override
	public Activity getActivity() {
		return hostActivity;
	}

	@Override
	public void setActivity(Activity activity) {
		// A null Activity is ignored, which keeps the previous Activity and userAgent.
		if (activity != null) {
			hostActivity = activity;
			
			String packageName = hostActivity.getPackageName();
			 String versionCode = "unknown";
			
			try
			{
				// If the package lookup throws NameNotFoundException, versionCode stays "unknown".
				versionCode = String.valueOf(hostActivity.getPackageManager().getPackageInfo(packageName, 0).versionCode);
			} catch (PackageManager.NameNotFoundException e)
			{
			}		
			userAgent = this.userAgent + ";" + packageName + "/" + versionCode;
		}
	}

	@Override
	public Location getLocation() {
		return mAdManager.getLocation();
	}

	@Override
	public MraidView getWebView() {
		// Throws NullPointerException if called before load(), because the renderer is still null.
		return this.mMraidViewRenderer.getWebView();
	}

	@Override
	public String getVerion() {
		return GitVersion.BUILD_VERSION;
	}

	@Override
	public IAdManager getAdManager() {
		return this.mAdManager;
	}
	
	@Override
	public void dispose() {
		// The dispatcher's own cleanup runs first; the web view is disposed only if load() created
		// a renderer.
		super.dispose();
		if(mMraidViewRenderer != null){
			this.getWebView().dispose();
		}
	}

	/**
	 * Set by onRestart and cleared at the end of every onResume, so scripts are replayed only on
	 * the first resume after a restart.
	 */
	private Boolean isRestart = false; 
	
	public void onResume(){
		// Shown first, so that the replayed scripts run rather than being queued again.
		if(mMraidViewRenderer != null){
			mMraidViewRenderer.getWebView().show(IOpenAdContants.MessageSender.APP);
		}
		// replay the queued scripts once after a restart
		if(jsQueue != null && this.getWebView() != null && isRestart){
			// The static field is cleared before the loop, so the loop keeps its own reference and
			// a later resume cannot replay the same scripts.
			ArrayList<String> jsQueueTemp = jsQueue;
			jsQueue = null;
			for(int i = 0; i < jsQueueTemp.size(); i++){
				this.getWebView().injectJavaScript(jsQueueTemp.get(i));
			}
			jsQueueTemp.clear();
		}
		// Cleared even when nothing was replayed, so a plain pause and resume never triggers a
		// replay.
		isRestart = false;

	}
	
	public void onStart() {
	}
	
	public void onRestart(){
		isRestart = true;
	}

	public void onPause() {
		if(mMraidViewRenderer != null){
		// Mirrors onResume: the web view is hidden with APP as the sender.
		mMraidViewRenderer.getWebView().hide(IOpenAdContants.MessageSender.APP);
		}
	}

	public void hide() {
		if(mMraidViewRenderer != null){
		mMraidViewRenderer.hide(IOpenAdContants.MessageSender.APP);
		}
	}

	public void show() {
		if(mMraidViewRenderer != null){
		mMraidViewRenderer.show(IOpenAdContants.MessageSender.APP);
		}
	}

	public void setXAdSDKResource(XAdSDKResource xAdSDKResource) {
		this.mXAdSDKResource = xAdSDKResource;
		
	}

	public XAdSDKResource getXAdSDKResource() {
		return this.mXAdSDKResource;
	}

	/**
	 * onShow reads this value to choose between "video_pause" and "video_resume".
	 */
	public void setVideoState(IOpenAdContants.VideoState videoState) {
		mVideoState = videoState;
	}

	public IOpenAdContants.VideoState getVideoState() {
		return this.mVideoState;
	}

	// every ad unit type is reported as supported; the version check result is not used
	public static Boolean support(IOpenAdContants.AdUnitType openAdUnitType){
		Boolean baseSupport = false;
		baseSupport = Build.VERSION.RELEASE.equalsIgnoreCase("4.4") || Build.VERSION.RELEASE.equalsIgnoreCase("4.4.0") ||
				Build.VERSION.RELEASE.equalsIgnoreCase("4.4.2") || Build.VERSION.RELEASE.equalsIgnoreCase("4.4.3") ||
				Build.VERSION.RELEASE.equalsIgnoreCase("4.4.4");
		
		return true;
	}
}
