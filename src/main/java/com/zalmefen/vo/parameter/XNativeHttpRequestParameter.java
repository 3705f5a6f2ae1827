/*
 * Assembles the query of one slot's native ad request. It combines the slot code, the inherited
 * id, version, site and pid fields, the shared manager context's cache count, size limit, screen
 * size, density, channel, video and SDK version, and the network type read through the Android
 * context. getURL returns the same fixed address for every slot. toObject builds a new map on each
 * call, so every request carries the values current at that moment.
 */
package com.zalmefen.vo.parameter;

import android.content.Context;

import com.zalmefen.XAdManagerContext;

import java.util.HashMap;
import java.util.Map;

import org.ixvatro.common.util.Utils;
import org.ixvatro.constants.IOpenAdContants;

/**
 * The native ad server request of one slot.
 */
public class XNativeHttpRequestParameter extends AbstractXAdHttpRequestParameter {

	/**
	 * The ad server's address. Runs point each slot elsewhere through the per-slot mock server
	 * settings of XNativeAdManager.
	 */
	public static final String NATIVE_AD_SERVER_URL = "http://127.0.0.1/native";

	private XAdManagerContext mAdManagerContext;
	private Context mContext;
	private IOpenAdContants.AdSlotType mAdSlotType;

	public XNativeHttpRequestParameter(XAdManagerContext adManagerContext, Context context,
			IOpenAdContants.AdSlotType adSlotType) {
		this.mAdManagerContext = adManagerContext;
		this.mContext = context;
		this.mAdSlotType = adSlotType;
	}

	public IOpenAdContants.AdSlotType getAdSlotType() {
		return this.mAdSlotType;
	}

	@Override
	public String getURL() {
		return NATIVE_AD_SERVER_URL;
	}

	@Override
	public Map<String, String> toObject() {
		// A new HashMap per call means later changes to the fields or the manager context never
		// alter a map already handed out.
		Map<String, String> params = new HashMap<String, String>();
		put(params, "p", this.mAdSlotType.getStringCode());
		put(params, "openudid", this.mOpenUDID);
		put(params, "rst", this.rst);
		put(params, "avs", this.avs);
		put(params, "site", this.site);
		put(params, "pid", this.pid);
		// String.valueOf never yields null, so these numeric entries always pass put's null check
		// and are always sent.
		put(params, "cached", String.valueOf(this.mAdManagerContext.cachedAdNum));
		put(params, "maxnum", String.valueOf(this.mAdManagerContext.ACCEPTABLE_MAX_NATIVE_AD_NUM));
		put(params, "sw", String.valueOf(this.mAdManagerContext.mScreenSize.getWidth()));
		put(params, "sh", String.valueOf(this.mAdManagerContext.mScreenSize.getHeight()));
		put(params, "density", String.valueOf(this.mAdManagerContext.mScreenDensity));
		put(params, "ch", this.mAdManagerContext.channelID);
		put(params, "vid", this.mAdManagerContext.videoID);
		put(params, "sdkv", this.mAdManagerContext.XADSDK_VERSION);
		// The network type is looked up when the query is built, not when the parameter object is
		// made, so it follows connectivity changes between requests.
		put(params, "net", String.valueOf(Utils.getNetworkTypeEnum(this.mContext).getIntValue()));
		return params;
	}

	/**
	 * An empty string is not null, so it is still sent as an empty value.
	 */
	private static void put(Map<String, String> params, String name, String value) {
		if (value != null) {
			params.put(name, value);
		}
	}
}
