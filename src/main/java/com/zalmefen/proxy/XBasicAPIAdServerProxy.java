/*
 * Holds the state shared by the ad-server proxies on top of an event dispatcher: context, request
 * parameters, server URL, user agent and cookie. The constructor sets all of these except the
 * parameters, which subclasses assign.
 */
package com.zalmefen.proxy;

import com.zalmefen.XAdManagerContext;
import com.zalmefen.vo.parameter.XNativeHttpRequestParameter;

import org.ixvatro.events.XYDEventDispatcher;

/**
 * 原生APIHTTP请求代理
 *
 */
public class XBasicAPIAdServerProxy extends XYDEventDispatcher{

	protected XNativeHttpRequestParameter mHttpRequestParameter;

	protected String mAdServerURL;
	
	protected XAdManagerContext mAdManagerContext;
	
	protected String userAgent;
	
	protected String cookie;
	
	
	public XBasicAPIAdServerProxy(XAdManagerContext context,
			String mAdServerURL, String userAgent,String cookie) {
		this.mAdManagerContext = context;
		this.mAdServerURL = mAdServerURL;
		this.userAgent = userAgent;
		this.cookie = cookie;
	}
}
