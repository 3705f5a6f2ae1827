/*
 * Extends XYDEventDispatcher so that listeners can be attached, and exposes the
 * EVENT_REQUEST_RESLOVED event name and a public XAdManagerContext field that callers assign
 * directly, alongside a constructor and methods for submitting requests and controlling content
 * video download.
 */
package com.zalmefen;

import android.app.Activity;

import org.ixvatro.events.IXYDEventDispatcher;
import org.ixvatro.events.XYDEventDispatcher;

public class XLiveAdManager extends XYDEventDispatcher implements IXYDEventDispatcher {
	
	public static final String EVENT_REQUEST_RESLOVED = "XAdManager.EVENT_REQUEST_RESLOVED";
	
	public XAdManagerContext mAdManagerContext;

	public XLiveAdManager(Activity activity, Boolean urlFromYouDoCmd, int nativeAdNum, String showContent, String category, String entertainment, String skipTime) {

	}

	public void submitRequest() {
	}

	public void beginContentVideoDownload() {
	}
	
	public void pauseContentVideoDownload() {
	}

	private void doLiveAdsRequest(){
	} 
}
