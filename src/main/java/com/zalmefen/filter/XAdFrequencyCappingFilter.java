/*
 * Keeps an ad only while its delivered count is strictly below its campaign cap: with a cap of 3,
 * an ad delivered twice stays and one delivered three times is dropped, while a cap of 0 or less
 * drops every ad; the before and after steps do nothing.
 */
package com.zalmefen.filter;

import com.zalmefen.XAdManagerContext;
import com.zalmefen.vo.XAdInstance;
import com.zalmefen.vo.XNativeAdResponse;

import java.util.List;

/**
 * Keeps only ads delivered fewer times than their campaign cap.
 */
public class XAdFrequencyCappingFilter extends XAbstractAdFilter implements IXAdFilter {

	public XAdFrequencyCappingFilter(XNativeAdResponse response) {
		super(response);
	}

	@Override
	protected void doFilter(XNativeAdResponse response,
			XAdManagerContext context, XAdInstance instance,
			List<XAdInstance> filtedAds) {
		if (instance.deliveryedTimes < instance.mAdTargeting.frequencyCappingOfCampaign) {
			filtedAds.add(instance);
		}
	}

	@Override
	protected void beforeFilter(XNativeAdResponse response,
			XAdManagerContext context) {

	}

	@Override
	protected void afterFilter(XNativeAdResponse response,
			XAdManagerContext context, List<XAdInstance> filtedAds) {

	}

}
