/*
 * A read-only view of a parsed ad response: the video duration and asset URL, the HTML5 asset URL
 * or content, and the API framework.
 */
package com.zalmefen.ad.interfaces;

import org.ixvatro.constants.IOpenAdContants;

public interface IAdDataVO {
	public double getVideoAdDuration();
	public String getVideoAdAssetURL();
	public String getHTML5AdAssetURL();
	public String getHTML5AdContent();
	public IOpenAdContants.ApiFramework getApiFramework();
}
