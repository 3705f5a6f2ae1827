package com.zalmefen.vo.interfaces;

import org.json.JSONObject;

/**
 * Objects saved in the native ad server's JSON form.
 */
public interface IXAdAtmJsonFormatable {
	JSONObject toNativeJSONObject();
}
