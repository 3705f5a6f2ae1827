/*
 * Groups several XNativeAdResponse objects and passes calls on to each of them. The aggregate
 * getters join the results of every response into a new list, in list order. The slot lookups
 * return the first response whose slot type matches, or null. The JSON exports key each response's
 * JSON under its slot type value.
 */
package com.zalmefen.vo;

import android.util.Log;

import com.zalmefen.vo.interfaces.IXAdAtmJsonFormatable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ixvatro.constants.IOpenAdContants.AdSlotType;

public class XNativeAdResponsePackage implements IXAdAtmJsonFormatable {

  private static final String TAG = "XNativeAdResponsePackage";


  private List<XNativeAdResponse> mAdResponses = new ArrayList<XNativeAdResponse>();

  public XNativeAdResponsePackage(List<XNativeAdResponse> adResponses) {
    this.updateDataProvider(adResponses);
  }

  public void updateDataProvider(List<XNativeAdResponse> adResponses) {
    // Keeps the caller's list itself, so later changes to that list are seen here.
    mAdResponses = adResponses;
  }

  public void removeZombieAds() {
    Log.i(TAG, "removeZombieAds  size=" + mAdResponses.size());

    for (int i = 0; i < mAdResponses.size(); i++) {
      // Each response deletes its own zombie ads and their files, then rebuilds its filtered list.
      mAdResponses.get(i).removeZombieAds();
    }
  }


  public List<XAdInstance> getAllXAds() {
    List<XAdInstance> ads = new ArrayList<XAdInstance>();

    for (int i = 0; i < mAdResponses.size(); i++) {
      // The list is new, but the XAdInstance objects are shared with the responses.
      ads.addAll(mAdResponses.get(i).getAllXAds());
    }

    return ads;
  }



  public List<XAdInstance> getAllPlayableXAds(Boolean isCached) {
    List<XAdInstance> ads = new ArrayList<XAdInstance>();

    for (int i = 0; i < mAdResponses.size(); i++) {
      // The flag is passed on as includedUnCached, so true returns every ad and false returns only
      // completely cached ones.
      ads.addAll(mAdResponses.get(i).getAllPlayableXAds(isCached));
    }

    return ads;
  }



  public List<XAdInstance> getCachedAdCreativeAsset() {
    List<XAdInstance> ads = new ArrayList<XAdInstance>();

    for (int i = 0; i < mAdResponses.size(); i++) {
      ads.addAll(mAdResponses.get(i).getCachedAdCreativeAsset());
    }

    return ads;
  }

  public List<XAdInstance> getCachedVideoAdCreativeAsset() {
    List<XAdInstance> ads = new ArrayList<XAdInstance>();
    XNativeAdResponse response = this.getPrerollXAdResponse();

    // With no preroll response the result is an empty list, never null.
    if (response == null) {
      return ads;
    }

    return response.getCachedAdCreativeAsset();
  }

  public XNativeAdResponse getDisplayXAdResponse() {
    return getXAdResponseByAdSlotType(AdSlotType.DISPLAY);
  }

  public XNativeAdResponse getPrerollXAdResponse() {
    return getXAdResponseByAdSlotType(AdSlotType.PREROLL);
  }

  public XNativeAdResponse getMidrollXAdResponse() {
    return getXAdResponseByAdSlotType(AdSlotType.MIDROLL);
  }

  public XNativeAdResponse getPostrollXAdResponse() {
    return getXAdResponseByAdSlotType(AdSlotType.POSTROLL);
  }

  public XNativeAdResponse getPauserollXAdResponse() {
    return getXAdResponseByAdSlotType(AdSlotType.PAUSEROLL);
  }

  public XNativeAdResponse getXAdResponseByAdSlotType(AdSlotType adPosition) {

    XNativeAdResponse rtn = null;

    for (int i = 0; i < mAdResponses.size(); i++) {

      // Only the first response with a given slot type can be found; later ones with the same type
      // are never returned.
      if (mAdResponses.get(i).getAdSlotType() == adPosition) {
        rtn = mAdResponses.get(i);
        break;
      }
    }

    return rtn;
  }

  public JSONObject toTestNativeJSONObject() {
    JSONObject nativePackage = new JSONObject();

    for (int i = 0; i < mAdResponses.size(); i++) {
      XNativeAdResponse response = mAdResponses.get(i);

      try {
        // A later response with the same slot type replaces the earlier entry, and a JSONException
        // only skips that one response after logging.
        nativePackage.put(response.getAdSlotType().getValue(), response.toTestNativeJSONObject());
      } catch (JSONException e) {
        Log.e(TAG, e.getMessage());
      }

    }

    return nativePackage;
  }

  public JSONObject toNativeJSONObject() {
    JSONObject nativePackage = new JSONObject();

    for (int i = 0; i < mAdResponses.size(); i++) {
      XNativeAdResponse response = mAdResponses.get(i);
      try {
        // Same keying and overwrite rule as the test export, using the regular format.
        nativePackage.put(response.getAdSlotType().getValue(), response.toNativeJSONObject());
      } catch (JSONException e) {
        Log.e(TAG, e.getMessage());
      }
    }

    return nativePackage;
  }

}
