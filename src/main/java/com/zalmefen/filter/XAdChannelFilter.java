/*
 * Keeps only the ads whose targeting accepts the manager context's channel ID; the before and
 * after hooks do nothing.
 */
package com.zalmefen.filter;

import com.zalmefen.XAdManagerContext;
import com.zalmefen.vo.XAdInstance;
import com.zalmefen.vo.XNativeAdResponse;

import java.util.List;

public class XAdChannelFilter extends XAbstractAdFilter implements IXAdFilter {

	public XAdChannelFilter(XNativeAdResponse response) {
		super(response);
	}

	@Override
	protected void doFilter(XNativeAdResponse response,
			XAdManagerContext context, XAdInstance instance,
			List<XAdInstance> filtedAds) {
		// An ad that the targeting rejects is never added to the list, so filter() drops it from
		// the response.
		if (instance.mAdTargeting.canTargeting2Channel(context.channelID)) {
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
