/*
 * Contract for filters that narrow an ad response's ads and return the response.
 */
package com.zalmefen.filter;

import com.zalmefen.vo.XNativeAdResponse;

public interface IXAdFilter{
	public void filter();
	public XNativeAdResponse getXAdResponse();
}
