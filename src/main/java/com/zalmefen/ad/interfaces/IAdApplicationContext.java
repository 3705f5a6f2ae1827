/*
 * Declares the per-ad context that ties an ad to its manager, host Activity, SDK resources and web
 * view, and that sends the string events named below to listeners through the inherited
 * event-dispatcher methods. Callers give it request settings (an app profile map and a timeout),
 * then the ad response as a JSONObject, which is read back as an IAdDataVO. Video progress comes
 * in through the playhead, duration and video-state setters, while load, play, hide and show act
 * on the ad itself. The onPause, onResume, onStart and onRestart methods carry the host Activity
 * lifecycle to the ad.
 */
package com.zalmefen.ad.interfaces;

import android.app.Activity;
import android.location.Location;
import android.widget.RelativeLayout;

import com.zalmefen.XAdSDKResource;
import com.zalmefen.view.MraidView;

import java.util.Map;

import org.json.JSONObject;
import org.ixvatro.constants.IOpenAdContants;
import org.ixvatro.events.IXYDEventDispatcher;

/**
 * AdApplicationContext相关操作接口，通常在AdManager中可以获取到其对象，如：
 * <pre>
 * 	if(video){
 * 		IAdApplicationContext videoAdApplicationContext = mAdManager.getAdApplicationContext();
 * 	}
 * 	if(banner)
 * 		IAdApplicationContext bannerAdApplicationContext = mAdManager.getAdApplicationContext();
 * </pre>
 */
public interface IAdApplicationContext extends IXYDEventDispatcher{

	/**
	 * These are the event type strings for XYDEvent objects sent through dispatchEvent; for
	 * example, the MRAID controller dispatches VIDEO_PAUSE right after it sets the state to
	 * PAUSED.
	 */
	String AD_ERROR = "ad_error";
	String AD_PREPARED = "ad_prepared";
	String AD_STOPED = "ad_stop";
	String AD_CLOSE = "ad_close";
	String AD_VIEW_MODE_CHANGE  = "ad_view_mode_change";
	String VIDEO_PAUSE = "video_pause";
	String VIDEO_RESUME = "video_resume";
	
	IAdManager getAdManager();
	
	/**
	 * 得到一个当前视图控制器的管理sdk广告资源的对象
	 * <p/>
	 * 管理sdk资源一个对象
	 * @return XAdSDKResource
	 */
	XAdSDKResource getXAdSDKResource();
	/**
	 * 拿到当前上下文的Activity
	 * @return Activity
	 */
	public Activity getActivity();
	
	public void setActivity(Activity activity);
	
	/**
	 * 获取搜索条件，宽度高度
	 * @param appProfile
	 */
	public void setAppProfile(Map<String,Object> appProfile);
	/**
	 * 
	 * @return appProfile
	 */
	public Map<String, Object> getAppProfile();
	
	public void setTimeout(int timeout);
	public int getTimeout();
	
	/**
	 * 获取广告返回的数据
	 * @param adData
	 */
	public void setAdData(JSONObject  adData);
	/**
	 * 得到广告数据
	 * 
	 * <p/>
	 * return AdDataVO
	 */
	public IAdDataVO getAdData();
	public void setWMHtml5AdViewContainer(RelativeLayout mWMHtml5AdViewContainer);
	public void setVideoAdPlayheadTime(double playheadTime);
	public void setVideoAdDuration(double videoAdDuration);
	
	public void setXAdSDKResource(XAdSDKResource xAdSDKSource);
	public RelativeLayout getWMHtml5AdViewContainer();
	public Location getLocation();
	/**
	 * Declared to throw any Exception, so a caller must catch or pass on whatever failure loading
	 * raises.
	 */
	public void load() throws Exception;
	public void play();
	public MraidView getWebView();
	public String getVerion();
	/**
	 * 设置视频播放状态
	 * 
	 * <p/>
	 * videoState参照IOpenAdContants.VideoState
	 * @param videoState
	 */
	public void setVideoState(IOpenAdContants.VideoState videoState);
	public IOpenAdContants.VideoState getVideoState();
	public void hide();
	public void show();
	
	public void onPause();
	public void onResume();
	public void onStart();
	public void onRestart();
}
