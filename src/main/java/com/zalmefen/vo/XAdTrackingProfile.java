package com.zalmefen.vo;

import java.util.Map;

/**
 * The query parameters of an ad's first impression URL.
 */
public class XAdTrackingProfile {

	public Map<String, String> parameters;

	public XAdTrackingProfile(Map<String, String> parameters) {
		this.parameters = parameters;
	}
}
