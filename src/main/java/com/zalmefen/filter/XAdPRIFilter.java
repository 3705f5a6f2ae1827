package com.zalmefen.filter;

import com.zalmefen.XAdManagerContext;
import com.zalmefen.vo.XAdInstance;
import com.zalmefen.vo.XNativeAdResponse;

import java.util.Collections;
import java.util.List;

/**
 * Keeps every ad and puts the highest PRI first, so the first ad is one of the best.
 */
public class XAdPRIFilter extends XAbstractAdFilter implements IXAdFilter {

	public XAdPRIFilter(XNativeAdResponse response) {
		super(response);
	}

	@Override
	protected void doFilter(XNativeAdResponse response,
			XAdManagerContext context, XAdInstance instance,
			List<XAdInstance> filtedAds) {
		filtedAds.add(instance);
	}

	@Override
	protected void beforeFilter(XNativeAdResponse response,
			XAdManagerContext context) {

	}

	@Override
	protected void afterFilter(XNativeAdResponse response,
			XAdManagerContext context, List<XAdInstance> filtedAds) {
		// XAdInstance.compareTo orders by descending PRI.
		Collections.sort(filtedAds);
	}

}
