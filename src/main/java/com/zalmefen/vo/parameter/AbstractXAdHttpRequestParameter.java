package com.zalmefen.vo.parameter;

import java.util.Map;

/**
 * The query of an ad server request: where it goes and what it sends.
 */
public abstract class AbstractXAdHttpRequestParameter {

	public String mOpenUDID;
	public String rst;
	public String avs;
	public String site;
	public String pid;

	public abstract String getURL();

	/**
	 * The request's query parameters; values that are not set are left out.
	 */
	public abstract Map<String, String> toObject();
}
