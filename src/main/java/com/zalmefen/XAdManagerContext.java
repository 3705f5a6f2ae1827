/*
 * Groups public, mutable configuration and device state for an ad manager: the application
 * context, native-ad storage paths, mock-server settings, request parameters, cached-ad counts,
 * and screen size and density. It has no methods, so callers read and write the fields directly.
 */
package com.zalmefen;

import android.content.Context;

import org.ixvatro.gemo.CGSize;

public class XAdManagerContext {
	/**
	 * Although final, this is an instance field, copied from GitVersion.TAG when the object is
	 * built.
	 */
	public final String XADSDK_VERSION = com.GitVersion.TAG;
	public Context mApplicationContext;
	
	public int nativeContentNum = 0;
	public String mOpenUDID;
	
	public String mNativeAdAssetsFolderPath = null;
	public String mNativeASResponsePath = null;
	public String mNativeTrackingPath = null;
	
	//used to config mock
	public String mockFolderName;
	public String prerollMockAdServer;
	public String displayMockAdServer;
	public String pauserollMockAdServer;
	public long mockInterval = Long.MIN_VALUE;
	public int mock_MAX_NATIVE_VIDEO_AD_NUM = 100;
	public int mock_MIN_FREE_SIZE = 200;
	public Boolean mock_FORMAT_NATIVE_RESPONSE = false;
	
	public int ACCEPTABLE_MAX_NATIVE_AD_NUM;
	
	public String userAgent;
	
	public int cachedAdNum;
	
	public String cookie;
	public String rst;
	
	public String	avs;
	public String	site;
	public String px;
	public String pid;
	
	/**
	 * Size and density both start at zero until a caller sets them.
	 */
	public CGSize mScreenSize = new CGSize(0, 0);
	
	public int mScreenDensity = 0;

	public String channelID = null;
	public String videoID = null;
	public int videoDuration = 0;
}
