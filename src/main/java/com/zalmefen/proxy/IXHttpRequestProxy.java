/*
 * Minimal contract for a proxy that can start and cancel an HTTP request.
 */
package com.zalmefen.proxy;

/**
 * Http请求代理
 *
 */
public interface IXHttpRequestProxy {
	public void request();
	public void cancel();
}
