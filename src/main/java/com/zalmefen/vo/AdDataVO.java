/*
 * Holds ad fields read from a JSON object and exposes some of them through IAdDataVO: RS as the
 * video asset URL, BRS as the HTML5 asset URL and AL as the duration. The constructor fills only
 * AL, wmHtml5AdAssetURL and RS, and the getters return those fields with no further work.
 */
package com.zalmefen.vo;

import android.util.Log;

import com.zalmefen.ad.interfaces.IAdDataVO;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.ixvatro.constants.IOpenAdContants;

public class AdDataVO implements IAdDataVO {
    public static final String TAG = "AdDataVO";

    public int contentVideoDuration;
    public int AT;
    public String RST;
    public String RS; //影片（视）
    public String wmHtml5AdAssetURL; //网页（浮）
    public String wmHtml5AdContent;
    public int AL;
    public ArrayList<String> SU = new ArrayList<String>();
    public ArrayList<HashMap<String, String>> SUS = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> SUE = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> CUM = new ArrayList<HashMap<String, String>>();
    public String CU;
    public int VT;
    public String VC;
    public int W;
    public int H;
    public int CF;
    public int ST;
    public String JS;

    public AdDataVO(JSONObject json) {
        if (json != null) {
            try {
                // Reads run in order, so a missing or mistyped key logs and leaves that field and
                // every later one at its default. For example, without BRS, AL is already set but
                // RS stays null. A null json leaves all three unset.
                this.AL = json.getInt("AL");
                this.wmHtml5AdAssetURL = json.getString("BRS");
                this.RS = json.getString("RS");
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public String getVideoAdAssetURL() {
        return this.RS;
    }

    @Override
    public String getHTML5AdAssetURL() {
        return this.wmHtml5AdAssetURL;
    }

    @Override
    public String getHTML5AdContent() {
        return this.wmHtml5AdContent;
    }

    @Override
    public double getVideoAdDuration() {
        // AL is an int, widened to double here.
        return this.AL;
    }

    @Override
    public IOpenAdContants.ApiFramework getApiFramework() {
        // The same framework is returned whatever the parsed data holds.
        return IOpenAdContants.ApiFramework.FULL_PACKAGE_OF_MOBILE_RICH_AD_INTERFACE;
    }
}
