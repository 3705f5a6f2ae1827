/*
 * Sends one ad-server request for a single slot type and turns the loader's result into a complete
 * or error event. The constructor picks the URL, letting mock settings on the context override the
 * one it is given, and then appends the request parameters. request() starts a loader on that URL.
 * A load-complete event is dispatched again as complete, carrying the slot type, and any other
 * event is dispatched as error. cancel() detaches and closes the loader if one was started.
 */
package com.zalmefen.proxy;

import android.util.Log;

import com.zalmefen.XAdManagerContext;
import com.zalmefen.vo.parameter.XNativeHttpRequestParameter;

import java.util.Map;

import org.ixvatro.common.net.XYDURLLoader;
import org.ixvatro.common.net.XYDURLRequest;
import org.ixvatro.common.util.URIUtil;
import org.ixvatro.constants.IOpenAdContants;
import org.ixvatro.events.IXYDEvent;
import org.ixvatro.events.IXYDEventListener;
import org.ixvatro.events.XYDEvent;

/**
 * XAPI Http请求代理
 * 
 */
public class XAPIAdServerProxy extends XBasicAPIAdServerProxy  implements IXHttpRequestProxy{

	public static final String TAG = "APIAdServerProxy";

	private XYDURLLoader loader;

	public XAPIAdServerProxy(XAdManagerContext context,
			String adServerURL, IOpenAdContants.AdSlotType adSlotType, String userAgent,
			String cookie,XNativeHttpRequestParameter requestParameter) {
		super(context, adServerURL, userAgent, cookie);
		mHttpRequestParameter = requestParameter;
		
		String mockString = "";
		// A mock folder name sends the request to a fixed mock server file named after the slot
		// type's value.
		if(mAdManagerContext.mockFolderName != null){
			mockString = mAdManagerContext.mockFolderName+"/";
			mAdServerURL = "http://203.0.113.10:8080/wlantest/mock/"+mockString+mHttpRequestParameter.getAdSlotType().getValue()+".json";
		}
		
		// The per-slot mock servers are checked after the folder rule, so each one overrides it
		// for its own slot type.
		if(adSlotType == IOpenAdContants.AdSlotType.PREROLL && mAdManagerContext.prerollMockAdServer != null ){
			mAdServerURL = mAdManagerContext.prerollMockAdServer;
		}
		
		if(adSlotType == IOpenAdContants.AdSlotType.DISPLAY && mAdManagerContext.displayMockAdServer != null ){
			mAdServerURL = mAdManagerContext.displayMockAdServer;
		}
		
		if(adSlotType == IOpenAdContants.AdSlotType.PAUSEROLL && mAdManagerContext.pauserollMockAdServer != null ){
			mAdServerURL = mAdManagerContext.pauserollMockAdServer;
		}
		
		// The parameters are appended to whichever URL was chosen above, mock URLs included.
		mAdServerURL = URIUtil.addParameters(mAdServerURL,
				this.mHttpRequestParameter.toObject(), true);
		Log.i(TAG, mAdServerURL);
	}

	private IXYDEventListener listener = new IXYDEventListener() {
		public void run(IXYDEvent event) {
			if ("URLLoader.Load.Complete"
					.equalsIgnoreCase(event.getType())) {
				String response = (String) event.getData().get(
						"message");
				Log.i(TAG, response);
				try {
					// The slot type travels with the event so that the batch listener can find the
					// matching response to merge into.
					dispatchEvent(new XAPIAdServerProxyEvent("complete", event.getData(),
							mHttpRequestParameter.getAdSlotType()));

				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					dispatchEvent(new XYDEvent("error", event.getData()));
				}
			} else {
				dispatchEvent(new XYDEvent("error",
						event.getData()));
			}
		}
	};

	@Override
	public void request() {
		XYDURLRequest urlRequest = new XYDURLRequest(mAdServerURL,
				userAgent);
		loader = new XYDURLLoader();
		loader.addEventListener("URLLoader.Load.Complete", listener);
		loader.addEventListener("URLLoader.Load.Error", listener);
		loader.load(urlRequest, 10.0);
	}

	/**
	 * Does nothing if request() has not run, because loader is only set there.
	 */
	public void cancel() {
		if (loader != null) {
			loader.removeAllListeners();
			loader.close();
		}
	}
	
	public class XAPIAdServerProxyEvent extends XYDEvent{
		
		private IOpenAdContants.AdSlotType mAdSlotType;

		public XAPIAdServerProxyEvent(String type,
				Map<String, Object> data,IOpenAdContants.AdSlotType adSlotType) {
			super(type, data);
			this.mAdSlotType = adSlotType;
		}

		public IOpenAdContants.AdSlotType getAdSlotType() {
			return this.mAdSlotType;
		}
		
	}

}
