/*
 * Tracking entry holding an id, a URI, a time and an SDK code, which toNativeJSONObject writes
 * back as compact JSON. The TRACKING_TYPE constants name SDK codes, and negative time or SDK
 * values are left out of the JSON.
 */
package com.zalmefen.vo;

import com.zalmefen.vo.interfaces.IXAdAtmJsonFormatable;

import org.json.JSONException;
import org.json.JSONObject;

public class XAdHttpTracking implements IXAdAtmJsonFormatable {
    public static final int TRACKING_TYPE_YOUDO_API = 0;
    public static final int TRACKING_TYPE_MMA_SDK = 1;
    public static final int TRACKING_TYPE_ALIBABA_SDK = 2;
    public static final int TRACKING_TYPE_YOUDO_SDK = 9;
    private String id;
    private String uri;
    private int time;
    private int SDK;

    public XAdHttpTracking(String uri, int time, int SDK) {
        // The URI doubles as the id, so two trackings built from the same URI share an id.
        this(uri, uri, time, SDK);
    }

    public XAdHttpTracking(String id, String uri, int time, int SDK) {
        this.id = id;
        this.uri = uri;
        this.time = time;
        this.SDK = SDK;
    }

    public String getId() {
        return this.id;
    }

    public String getUri() {
        return this.uri;
    }

    public int getTime() {
        return this.time;
    }

    public int getSDK() {
        return this.SDK;
    }

    /**
     * U is always written. T is written only when above 0 and SDK only when 0 or more, so the -1
     * defaults that fetchTrackings uses are dropped: time -1 with SDK 1 yields just U and SDK.
     * Each put has its own catch, so one failure does not skip the others.
     */
    @Override
    public JSONObject toNativeJSONObject() {
        JSONObject json = new JSONObject();

        try {
            json.put("U", this.getUri());
        } catch (JSONException e1) {
            //DO NOTHING.
        }

        try {
            if (this.getTime() > 0) {
                json.put("T", this.getTime());
            }
        } catch (JSONException e) {
            //DO NOTHING.
        }

        try {
            if (this.getSDK() >= 0) {
                json.put("SDK", this.getSDK());
            }
        } catch (JSONException e) {
            //DO NOTHING.
        }

        return json;
    }

}
