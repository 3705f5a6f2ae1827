/*
 * Pass-through filter that copies every ad into the result in its original order. The before and
 * after hooks do nothing, so filtering leaves the response's ads unchanged except that they now
 * sit in a new list.
 */
package com.zalmefen.filter;

import com.zalmefen.XAdManagerContext;
import com.zalmefen.vo.XAdInstance;
import com.zalmefen.vo.XNativeAdResponse;

import java.util.List;

public class XAdVideoGroupFilter extends XAbstractAdFilter implements IXAdFilter {

	public XAdVideoGroupFilter(XNativeAdResponse response) {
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
		
	}

}
