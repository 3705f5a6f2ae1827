/*
 * Template for ad filters. filter() runs beforeFilter, then passes each ad currently on the
 * response through doFilter into a fresh list, then runs afterFilter on that list, and finally
 * replaces the response's ads with it. Subclasses decide which ads stay by adding them to the
 * list, and any ad that is not added is dropped.
 */
package com.zalmefen.filter;

import com.zalmefen.XAdManagerContext;
import com.zalmefen.vo.XAdInstance;
import com.zalmefen.vo.XNativeAdResponse;

import java.util.ArrayList;
import java.util.List;

public abstract class  XAbstractAdFilter{
	
	protected XNativeAdResponse mAdResponse;
	protected XAdManagerContext managerContext;
	
	public XAbstractAdFilter(XNativeAdResponse response) {
		mAdResponse=response;
		managerContext=response.managerContext;
	}
	public void filter(){
		beforeFilter(mAdResponse, managerContext);
		List<XAdInstance> ads=mAdResponse.getFiltedAds();
		List<XAdInstance> filtedAds=new ArrayList<XAdInstance>();
		for(int i=0;i<ads.size();i++){
			doFilter(mAdResponse, managerContext, ads.get(i), filtedAds);
		}
		afterFilter(mAdResponse, managerContext,filtedAds);
		// The replacement comes last, so afterFilter can still read the unfiltered ads from the
		// response.
		mAdResponse.setFiltedAds(filtedAds);
	}
	protected abstract void doFilter(XNativeAdResponse response,
			XAdManagerContext context, XAdInstance instance,
			List<XAdInstance> filtedAds);
	
	protected abstract void beforeFilter(XNativeAdResponse response,
			XAdManagerContext context);
	protected abstract void afterFilter(XNativeAdResponse response,
			XAdManagerContext context, List<XAdInstance> filtedAds);
	public XNativeAdResponse getXAdResponse() {
		return mAdResponse;
	}
}
