/*
 * Wraps a list of ads, or a single ad, in one slot's JSON response. Each ad is turned into its
 * JSON object, in list order, and put in an array; build then puts the slot's string code under
 * "P" and the array under "VAL". An empty list gives "VAL" as an empty array.
 */
package com.zalmefen.vo.formatter;

import android.util.Log;

import com.zalmefen.vo.XAdInstance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixvatro.constants.IOpenAdContants.AdSlotType;

/**
 * Builds a slot's response in the form the ad server sends and readNativeAdResponse reads back:
 * {"P": slot code, "VAL": [ads]}.
 */
public class XAdResponseBuilder {

	private static final String TAG = "XAdResponseBuilder";

	public static JSONObject format(List<XAdInstance> ads, AdSlotType slotType) {
		JSONArray val = new JSONArray();
		for (int i = 0; i < ads.size(); i++) {
			val.put(ads.get(i).toNativeJSONObject());
		}
		return build(val, slotType);
	}

	/**
	 * Same shape as format, but each ad contributes its test JSON form instead of its native one.
	 */
	public static JSONObject format4test(List<XAdInstance> ads, AdSlotType slotType) {
		JSONArray val = new JSONArray();
		for (int i = 0; i < ads.size(); i++) {
			val.put(ads.get(i).toTestNativeJSONObject());
		}
		return build(val, slotType);
	}

	public static JSONObject format(XAdInstance ad, AdSlotType slotType) {
		List<XAdInstance> ads = new ArrayList<XAdInstance>();
		ads.add(ad);
		return format(ads, slotType);
	}

	private static JSONObject build(JSONArray val, AdSlotType slotType) {
		JSONObject json = new JSONObject();
		try {
			json.put("P", slotType.getStringCode());
			json.put("VAL", val);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return json;
	}
}
