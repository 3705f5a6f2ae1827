/*
 * Requests native ads for every supported ad slot type at once and merges the replies into a
 * shared response package. Off Wi-Fi, request() only reports a finished batch with no HTTP request
 * fired. On Wi-Fi it reports a start, then launches one XAPIAdServerProxy per slot type, and all
 * of them share one listener. The listener merges each reply into its slot's response and counts
 * failures; once every slot has answered, it reports the batch as done, successful if any merge
 * succeeded. cancel() detaches and stops every child proxy.
 */
package com.zalmefen.proxy;

import android.util.Log;

import com.zalmefen.XAdManagerContext;
import com.zalmefen.XNativeAdManager;
import com.zalmefen.vo.XNativeAdResponsePackage;
import com.zalmefen.vo.parameter.XNativeHttpRequestParameter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixvatro.common.util.Utils;
import org.ixvatro.constants.IOpenAdContants;
import org.ixvatro.events.IXYDEvent;
import org.ixvatro.events.IXYDEventListener;
import org.ixvatro.events.XYDEvent;

/**
 * 
 * 批量原生API接口exchange
 *
 */
public class BatchNativeAPIAdServerProxy extends XBasicAPIAdServerProxy implements
		IXHttpRequestProxy {
	
	private static final String TAG = "BatchNativeAPIAdServerProxy";
	
	//用于合并的广告池。
	private XNativeAdResponsePackage mNativeAdResponsePKG;
	
	private List<XAPIAdServerProxy> proxies;
	
	/**
	 * Counts the slots that answered with an error, malformed JSON or a rejected merge.
	 */
	private int failedRequestNum = 0;
	
	/**
	 * Counts every answered slot; the done event fires when this equals the number of supported
	 * slot types.
	 */
	private int resolvedRequestNum = 0;
	
	public BatchNativeAPIAdServerProxy(XNativeAdResponsePackage nativeAdResponsePackage,XAdManagerContext context, String userAgent, String cookie){
		super(context, null, userAgent, cookie);
		proxies = new ArrayList<XAPIAdServerProxy>();
		mNativeAdResponsePKG = nativeAdResponsePackage;
	}
	
	@Override
	public void request() {
		
		if(Utils.getMraidNetworkType(mAdManagerContext.mApplicationContext)!=IOpenAdContants.MraidNetworkType.MRAID_WIFI){
			// Here success is true but isHttpRequestingFired is false, so listeners can tell that
			// no request was made.
			dispatchEvent(new InnerEvent(InnerEvent.EVENT_BATCH_REQUEST_DONE,"",true,false));
			return;
		}
		
		dispatchEvent(new InnerEvent(InnerEvent.EVENT_BATCH_REQUEST_START,"",true));

		for (int i = 0; i < XNativeAdManager.SUPPORTED_AD_SLOT_TYPES.length; i++) {
			IOpenAdContants.AdSlotType adSlotType = XNativeAdManager.SUPPORTED_AD_SLOT_TYPES[i];
			XNativeHttpRequestParameter requestParameter = new XNativeHttpRequestParameter(
					mAdManagerContext, mAdManagerContext.mApplicationContext, adSlotType);
			requestParameter.mOpenUDID = mAdManagerContext.mOpenUDID;
			// Context values replace the parameter defaults only when they are non-null; avs falls
			// back to an empty string instead.
			requestParameter.rst = mAdManagerContext.rst != null ? mAdManagerContext.rst : requestParameter.rst;
			requestParameter.avs = mAdManagerContext.avs != null ? mAdManagerContext.avs : "";
			requestParameter.site = mAdManagerContext.site != null ? mAdManagerContext.site : requestParameter.site;
			requestParameter.pid = mAdManagerContext.pid != null ? mAdManagerContext.pid : requestParameter.pid;
			XAPIAdServerProxy proxy = new XAPIAdServerProxy(
					mAdManagerContext, requestParameter.getURL(), requestParameter.getAdSlotType(), userAgent, cookie,requestParameter);
			proxy.addEventListener("complete", apiASProxyEVTListener);
			proxy.addEventListener("error", apiASProxyEVTListener);
			proxy.request();
			proxies.add(proxy);
		}
	}

	@Override
	public void cancel() {
		for (int i = 0; i < proxies.size(); i++) {
			// The listeners come off first, so a late event cannot reach the batch counters after
			// cancel().
			proxies.get(i).removeAllListeners();
			proxies.get(i).cancel();
		}
	}
	
	private IXYDEventListener apiASProxyEVTListener = new IXYDEventListener(){
		public void run(IXYDEvent event) {
			if("complete".equalsIgnoreCase(event.getType())){
				Header[] respHeaders = {};
				try{
					XAPIAdServerProxy.XAPIAdServerProxyEvent eventData = (XAPIAdServerProxy.XAPIAdServerProxyEvent)event;
					String respMessageString = (String) eventData.getData()
							.get("message");
					respHeaders = (Header[]) eventData.getData().get("cookies");
					
					// The slot type carried by the event picks which response to merge into. A
					// merge that returns false counts as a failure, as a JSONException does.
					if(!mNativeAdResponsePKG.getXAdResponseByAdSlotType(eventData.getAdSlotType()).merge(new JSONObject(respMessageString))){
						failedRequestNum++;
					}
				}catch(JSONException e){
					Log.e(TAG, e.getMessage());
					failedRequestNum++;
				}
			}else{
				failedRequestNum++;
			}
			
			resolvedRequestNum++;
			
			if(resolvedRequestNum == XNativeAdManager.SUPPORTED_AD_SLOT_TYPES.length){
				// With three slot types and one failure, 1 < 3 gives true; the result is false
				// only if all three failed.
				Boolean anySucceeded = failedRequestNum<resolvedRequestNum;
				dispatchEvent(new InnerEvent(InnerEvent.EVENT_BATCH_REQUEST_DONE, cookie, anySucceeded));
			}
		}
	};

	/**
	 * The three-argument constructor leaves isHttpRequestingFired as true.
	 */
	public class InnerEvent extends XYDEvent {

		public static final String EVENT_BATCH_REQUEST_START = "EVENT_BATCH_REQUEST_START";
		
		public static final String EVENT_BATCH_REQUEST_DONE = "EVENT_BATCH_REQUEST_DONE";
		
		public Boolean success;

		public String cookie;
		
		public Boolean isHttpRequestingFired = true;

		public InnerEvent(String type, String cookie, Boolean success,
				Boolean isHttpRequestingFired) {
			this(type, cookie, success);
			this.isHttpRequestingFired = isHttpRequestingFired;
		}

		public InnerEvent(String type, String cookie, Boolean success) {
			super(type);
			this.cookie = cookie;
			this.success = success;
		}

	}

}
