package com.zalmefen.filter;

import com.zalmefen.XAdManagerContext;
import com.zalmefen.vo.XAdInstance;
import com.zalmefen.vo.XNativeAdResponse;

import java.util.Date;
import java.util.List;

/**
 * Keeps only ads with a TM range that holds now; an ad in a gap between its ranges is dropped.
 */
public class XAdCycFilter extends XAbstractAdFilter implements IXAdFilter {

	private Date mNow;

	public XAdCycFilter(XNativeAdResponse response) {
		super(response);
	}

	@Override
	protected void doFilter(XNativeAdResponse response,
			XAdManagerContext context, XAdInstance instance,
			List<XAdInstance> filtedAds) {
		if (instance.mAdTargeting.canTargeting2Time(mNow)) {
			filtedAds.add(instance);
		}
	}

	@Override
	protected void beforeFilter(XNativeAdResponse response,
			XAdManagerContext context) {
		// One moment for the whole list.
		mNow = new Date();
	}

	@Override
	protected void afterFilter(XNativeAdResponse response,
			XAdManagerContext context, List<XAdInstance> filtedAds) {

	}

}
