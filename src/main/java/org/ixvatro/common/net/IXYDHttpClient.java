package org.ixvatro.common.net;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.protocol.RequestAddCookies;

/**
 * 可扩展的 Http client 接口。
 */
public interface IXYDHttpClient extends HttpClient {

	/**
	 * 加入一个拦截器
	 * 
	 * @param interceptor 要加入的拦截器
	 */
	void addRequestInterceptor(HttpRequestInterceptor interceptor);

	/**
	 * 删除指定类型的拦截器
	 * 
	 * @param clazz 要删除拦截器的类型
	 */
	void removeRequestInterceptorByClass(
			Class<RequestAddCookies> clazz);

	/**
	 * 关闭释放资源
	 */
	void close();
}
