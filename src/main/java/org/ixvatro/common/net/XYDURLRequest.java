package org.ixvatro.common.net;

/**
 * A GET request: the URL and the user agent to send with it.
 */
public class XYDURLRequest {

	private String mURL;
	private String mUserAgent;

	public XYDURLRequest(String url, String userAgent) {
		this.mURL = url;
		this.mUserAgent = userAgent;
	}

	public String getURL() {
		return this.mURL;
	}

	public String getUserAgent() {
		return this.mUserAgent;
	}
}
