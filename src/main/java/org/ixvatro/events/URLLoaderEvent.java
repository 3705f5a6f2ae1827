/*
 * Adds the requested URL and its Apache HttpResponse to a typed XYDEvent, built from either a
 * caller's data map or a single message stored under "message".
 */
package org.ixvatro.events;

import java.util.Map;

import org.apache.http.HttpResponse;

public class URLLoaderEvent extends XYDEvent {

	private String mURL = null;
	private HttpResponse mHttpResponse = null;

	public URLLoaderEvent(String type, Map<String, Object> data, String URL, HttpResponse response) {
		super(type, data);
		this.mURL = URL;
		this.mHttpResponse = response;
	}

	public URLLoaderEvent(String type, String message, String URL, HttpResponse response) {
		super(type, message);
		this.mURL = URL;
		this.mHttpResponse = response;
	}

	public HttpResponse getHttpResponse() {
		return this.mHttpResponse;
	}

	public String getURL() {
		return this.mURL;
	}
}
