package com.zalmefen.controller;

import android.content.Context;

import com.zalmefen.view.MraidView;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JavaScript bridge object of an MraidView.
 */
public abstract class MraidController {

	protected MraidView mMraidView;
	protected Context mContext;

	public MraidController(MraidView adView, Context context) {
		this.mMraidView = adView;
		this.mContext = context;
	}

	public abstract void stopAllListeners();

	/**
	 * A new object of the class whose public fields take the JSON values of the same names;
	 * fields the JSON lacks keep their defaults.
	 */
	protected Object getFromJSON(JSONObject json, Class<?> c)
			throws IllegalAccessException, InstantiationException, JSONException {
		Object obj = c.newInstance();
		for (Field field : c.getFields()) {
			String name = field.getName();
			if (!json.has(name)) {
				continue;
			}
			Class<?> type = field.getType();
			if (type == int.class) {
				field.setInt(obj, json.getInt(name));
			} else if (type == boolean.class) {
				field.setBoolean(obj, json.getBoolean(name));
			} else if (type == float.class) {
				field.setFloat(obj, (float) json.getDouble(name));
			} else {
				field.set(obj, json.getString(name));
			}
		}
		return obj;
	}

	/**
	 * A place on the screen: page units from the page, pixels once converted.
	 */
	public static class Dimensions {
		public int x;
		public int y;
		public int width;
		public int height;
	}

	/**
	 * How the page wants its expanded view.
	 */
	public static class ExpandProperties {
		public boolean useCustomClose;
	}
}
