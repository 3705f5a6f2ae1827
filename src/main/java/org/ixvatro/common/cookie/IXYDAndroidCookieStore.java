/*
 * Defines per-domain cookie storage: set, read, presence check, and clearing all, expired or
 * session cookies.
 */
package org.ixvatro.common.cookie;

public interface IXYDAndroidCookieStore {
	
	void setCookie(String domain, String value);
    
	void removeAllCookie();
    
	void removeExpiredCookie();
    
	String getCookie(String domain);
    
	boolean hasCookies();
    
	void removeSessionCookie();
}
