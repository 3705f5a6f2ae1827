/*
 * Keeps cookies in memory, one value string per domain key, with no parsing of expiry or session
 * attributes. Because nothing is tracked per cookie, both the expired and the session removal
 * calls clear the whole map.
 */
package org.ixvatro.common.cookie;

import java.util.HashMap;

public class XYDDummyAndroidCookieStore implements IXYDAndroidCookieStore {
	
	/**
	 * Public mutable sample cookie string; none of this class's methods read it.
	 */
	public static String MOCK_COOKIE_STRING = "_uid=UID_PLACEHOLDER;expires" +
			"=Dec, 21 Aug 2014 06:40:41 GMT;domain=.video.example;path=/;";
	
	/**
	 * setCookie on an existing domain replaces its earlier value rather than appending.
	 */
	private HashMap<String, String> cookieMap = new HashMap<String, String>();
	
	@Override
	public void setCookie(String domain, String value) {
		cookieMap.put(domain, value);
	}
	
	@Override
	public void removeAllCookie() {
		cookieMap.clear();
	}
	
	@Override
	public void removeExpiredCookie() {
		removeAllCookie();
	}
	
	@Override
	public String getCookie(String domain) {
		return cookieMap.get(domain);
	}
	
	@Override
	public boolean hasCookies() {
		return !cookieMap.isEmpty();
	}
	
	@Override
	public void removeSessionCookie() {
		removeAllCookie();
	}
}
