/*
 * Holds the ads parsed from one JSON ad response for a single slot type and chooses one to
 * deliver. The constructor and merge pass JSON to setDataProvider, which drops error responses,
 * reads the slot type from "P" and folds each valid "VAL" entry into mAds, merging entries that
 * share a creative ID. refreshFiltedAds rebuilds filtedAds from the ads that are completely cached
 * and deliverable. retrieveBestXAd refreshes that list, runs the frequency-capping, cycle and
 * priority filters (each built on this response), then picks at random among the remaining ads
 * that compare equal to the first one. removeZombieAds drops zombie ads and their local files,
 * then refreshes the list.
 */
package com.zalmefen.vo;

import android.util.Log;

import com.zalmefen.XAdManagerContext;
import com.zalmefen.filter.XAdCycFilter;
import com.zalmefen.filter.XAdFrequencyCappingFilter;
import com.zalmefen.filter.XAdPRIFilter;
import com.zalmefen.vo.formatter.XAdResponseBuilder;
import com.zalmefen.vo.interfaces.IXAdAtmJsonFormatable;
import com.zalmefen.vo.parameter.AbstractXAdHttpRequestParameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixvatro.common.error.CommonErrorDescriptor;
import org.ixvatro.common.util.FileUtils;
import org.ixvatro.common.util.MathUtils;
import org.ixvatro.constants.IOpenAdContants.AdSlotType;

public class XNativeAdResponse implements IXAdAtmJsonFormatable {

  public static final String TAG = "XNativeAdResponse";

  private CommonErrorDescriptor mErrorDescriptor = new CommonErrorDescriptor();
  private JSONObject mJsonObject;
  private AdSlotType mSlotType = AdSlotType.UNKNOWN;
  private AbstractXAdHttpRequestParameter mAdHttpRequestParameter;
  private List<XAdInstance> mAds = new ArrayList<XAdInstance>();
  public XAdManagerContext managerContext;
  private boolean mIsNative = false;
  public String source;
  /**
   * Null until refreshFiltedAds first runs, which the constructor does; each refresh replaces the
   * whole list rather than editing it.
   */
  private List<XAdInstance> filtedAds;

  public void refreshFiltedAds() {

    if (getAdSlotType() == AdSlotType.PREROLL) {

      Log.i(TAG, "");
    }

    // Rebuilt from the current mAds, so anything done to the previous filtered list is thrown
    // away.
    this.setFiltedAds(getAllDeliverAndPlayableXAds());
    Log.i(TAG, getFiltedAds().size() + "");
  }

  public List<XAdInstance> getCachedAdCreativeAsset() {

    List<XAdInstance> cachedCreatives = new ArrayList<XAdInstance>();

    List<XAdInstance> instances = this.getAllXAds();

    for (int i = 0; i < instances.size(); i++) {
      // Any cached percent above zero counts, so partly cached creatives are included as well as
      // complete ones.
      if (instances.get(i).getCreativeCachedPercent() > 0) {
        cachedCreatives.add(instances.get(i));

      }
    }

    return cachedCreatives;
  }

  public List<XAdInstance> getFiltedAds() {
    return filtedAds;
  }

  public void setFiltedAds(List<XAdInstance> filtedAds) {
    this.filtedAds = filtedAds;
  }

  public boolean isNative() {
    return mIsNative;
  }

  public XNativeAdResponse(XAdManagerContext managerContext, JSONObject jsonObject, Boolean isAdValid) {
    this.managerContext = managerContext;
    mIsNative = isAdValid;
    source = (isAdValid) ? "native" : "online";
    // Parsing must come before the refresh so filtedAds reflects the parsed ads; a null object
    // parses nothing and leaves both lists empty.
    setDataProvider(jsonObject);
    refreshFiltedAds();
  }

  public void removeZombieAds() {

    Log.i(TAG, "removeZombieAds");
    List<XAdInstance> realZombies = new ArrayList<XAdInstance>();

    // Zombies are collected first and removed in a second loop, because removing inside this index
    // loop would shift later ads down and skip some of them.
    for (int i = 0; i < mAds.size(); i++) {
      if (mAds.get(i).isRealZombieAd()) {
        realZombies.add(mAds.get(i));

      }

    }

    Log.i(TAG, "removeZombieAds, zombies=" + realZombies);

    for (int i = 0; i < realZombies.size(); i++) {
      XAdInstance zombie = realZombies.get(i);

      mAds.remove(zombie);
      Log.i(TAG, i + "----->>" + zombie.creativeLocalURL);
      // The local creative file is deleted as well as the list entry, so a removed ad cannot be
      // played from cache.
      FileUtils.deleteFileRecursive(zombie.creativeLocalURL);

    }

    // Without this refresh, filtedAds would still hold the ads just removed.
    refreshFiltedAds();
  }

  public List<XAdInstance> getAllDeliverAndPlayableXAds() {
    List<XAdInstance> filtedAds = new ArrayList<XAdInstance>();
    // Only completely cached ads are considered, and of those only the ones reporting themselves
    // deliverable are kept.
    List<XAdInstance> cachedAds = this.getXAdsBy(true);
    for (int i = 0; i < cachedAds.size(); i++) {

      if (cachedAds.get(i).isDeliverableAd()) {

        filtedAds.add(cachedAds.get(i));

      }
    }
    return filtedAds;
  }

  public List<XAdInstance> getAll3RdPartyXAds() {
    List<XAdInstance> tpas = new ArrayList<XAdInstance>();

    return tpas;
  }

  /**
   * true returns every ad, false only the completely cached ones.
   */
  public List<XAdInstance> getAllPlayableXAds(Boolean includedUnCached) {
    // For true the result is a new list copied from mAds, so adding to or removing from it does
    // not change this response.
    return includedUnCached ? new ArrayList<XAdInstance>(this.mAds) : this.getXAdsBy(true);
  }

  public List<XAdInstance> getAllXAds() {
    // Returns the live list, so callers that modify it change this response's ads.
    return mAds;
  }

  public XAdInstance retrieveBestXAd() {

    Log.i(TAG, "retrieveBestXAd");

    XAdInstance bestInstance = null;

    // Refreshing first means the filters start from every deliverable cached ad, not from what a
    // previous call left behind.
    refreshFiltedAds();

    XAdFrequencyCappingFilter FCFilters = new XAdFrequencyCappingFilter(this);
    FCFilters.filter();

    Log.i(TAG, "after FC " + getFiltedAds().size());

    XAdCycFilter CycFilters = new XAdCycFilter(this);
    CycFilters.filter();

    Log.i(TAG, "after cyc " + getFiltedAds().size());

    XAdPRIFilter PRIFilters = new XAdPRIFilter(this);
    PRIFilters.filter();

    Log.i(TAG, "after PRI " + getFiltedAds().size());

    List<XAdInstance> maxInstances = new ArrayList<XAdInstance>();
    // Read only after all three filters have run.
    List<XAdInstance> xadInstances = getFiltedAds();

    if (xadInstances.size() > 0) {
      XAdInstance t = xadInstances.get(0);

      for (int i = 0; i < xadInstances.size(); i++) {

        XAdInstance instance = xadInstances.get(i);
        // Each ad is compared with the first one, including the first itself. For example, with A,
        // B, C where B compares equal to A and C does not, the candidates are A and B.
        int compareResult = instance.compareTo(t);

        if (compareResult == 0) {

          maxInstances.add(xadInstances.get(i));

        }

      }

    }

    if (maxInstances.size() > 0) {
      // The position comes from MathUtils over the range 0 to size minus one; with an empty
      // candidate list this block is skipped and null is returned.
      int pos = MathUtils.generateRandom(0, maxInstances.size() - 1);
      bestInstance = maxInstances.get(pos);

      // The delivery count changes only on the ad actually returned.
      bestInstance.deliveryedTimes += 1;
    }

    return bestInstance;
  }

  public Boolean merge(JSONObject rawRsponse) {

    // Nothing is merged unless "VAL" is a non-empty array; otherwise false is returned and the
    // current state is kept.
    Boolean bIsValid = isValidRawAdResponse(rawRsponse);
    if (bIsValid) {
      setDataProvider(rawRsponse);
    }

    return bIsValid;
  }

  private void setDataProvider(JSONObject jsonObject) {

    if (jsonObject == null) {
      return;
    }
    CommonErrorDescriptor errorDescriptor ;

    try {
      // A missing "code" gives an empty string, so parseInt throws and the default descriptor is
      // used instead.
      errorDescriptor = new CommonErrorDescriptor(
          fetchValueByName(jsonObject, "status"), Integer.parseInt(fetchValueByName(jsonObject, "code")),
          fetchValueByName(jsonObject, "desc"));

    } catch (Exception e) {
      errorDescriptor = new CommonErrorDescriptor();
    }

    // An error response returns before any field is touched, so the ads and slot type from earlier
    // data stay in place.
    if (errorDescriptor.hasError()) {
      return;
    }
    mErrorDescriptor = errorDescriptor;
    mJsonObject = jsonObject;

    try {
      String rawPosition = fetchValueByName(mJsonObject, "P");
      // A missing or non-numeric "P" falls back to UNKNOWN.
      mSlotType = AdSlotType.parse(Integer.parseInt(rawPosition));

    } catch (Exception e) {
      mSlotType = AdSlotType.UNKNOWN;

    }

    // merge two JSONObject Node
    try {
      // If "VAL" is absent, the exception is only logged; ads merged before a failure stay in
      // mAds.
      JSONArray jsonArray = mJsonObject.getJSONArray("VAL");
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject rawAd = (JSONObject) jsonArray.get(i);

        if (this.isValidRawAdJSONObject(rawAd)) {
          mergeAdInstance(new XAdInstance(this, rawAd));
        }
      }
    } catch (JSONException e) {
      Log.i(TAG, e.getMessage());
    }
  }

  /**
   * Returns true only for a non-null object whose "VAL" is an array with at least one element;
   * anything else, including a non-array "VAL", yields false.
   */
  private Boolean isValidRawAdResponse(JSONObject raw) {
    Boolean bIsValid = false;

    try {
      if (raw != null) {
        JSONArray jsonArray = (JSONArray) raw.get("VAL");
        int arraySize = jsonArray.length();

        if (arraySize > 0) {
          bIsValid = true;
        }

      }
    } catch (Exception e) {
      bIsValid = false;
    }
    return bIsValid;
  }

  private Boolean isValidRawAdJSONObject(JSONObject raw) {
    // Entries without both "RS" and "SUS" are skipped during parsing.
    return raw != null && raw.has("RS") && raw.has("SUS");
  }

  private void mergeAdInstance(XAdInstance outsideInstance) {
    Boolean inserted = false;
    for (int i = 0; i < mAds.size(); i++) {
      // Matching ignores case and does not stop at the first hit, so every existing ad with that
      // creative ID is merged; the new instance is added only when none match.
      if (outsideInstance.creativeID.equalsIgnoreCase(mAds.get(i).creativeID)) {
        mAds.get(i).merge(outsideInstance);
        inserted = true;
      }
    }

    if (!inserted) {
      mAds.add(outsideInstance);
    }

  }

  public AdSlotType getAdSlotType() {
    return mSlotType;
  }

  public void setXAdHttpRequestParameter(AbstractXAdHttpRequestParameter requestParameter) {
    mAdHttpRequestParameter = requestParameter;
  }

  public AbstractXAdHttpRequestParameter getXAdHttpRequestParameter() {
    return mAdHttpRequestParameter;
  }

  public JSONObject toTestNativeJSONObject() {
    return XAdResponseBuilder.format4test(this.mAds, this.getAdSlotType());
  }

  public JSONObject toNativeJSONObject() {
    // Serialises every ad in mAds, not just the filtered ones.
    return XAdResponseBuilder.format(this.mAds, this.getAdSlotType());
  }

  private String fetchValueByName(JSONObject jo, String name) {
    // A missing key or a non-string value gives an empty string instead of an exception.
    String rawValue = "";
    try {
      rawValue = jo.getString(name);
    } catch (Exception e) {
      rawValue = "";
    }
    return rawValue;
  }

  public List<XAdInstance> getXAdsBy(Boolean isCached) {

    List<XAdInstance> cachedCreatives = new ArrayList<XAdInstance>();

    List<XAdInstance> unCachedCreatives = new ArrayList<XAdInstance>();

    for (int i = 0; i < mAds.size(); i++) {
      if (mAds.get(i).isCreativeAssetCompletelyCached()) {
        cachedCreatives.add(mAds.get(i));
      } else {
        unCachedCreatives.add(mAds.get(i));
      }
    }

    // Both partitions are built on every call and only the requested one is returned.
    return (isCached) ? cachedCreatives : unCachedCreatives;
  }

}
