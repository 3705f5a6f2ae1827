/*
 * Builds one ad from a JSON record, which is either an online record or a native one written
 * earlier by toNativeJSONObject, and serializes it back. The constructor marks the record native
 * when it carries XADSDK_ORIGIN_RS. setDataProvider then reads the scalar fields, three tracking
 * lists, the remote and local creative paths, and an inner XAdTargeting parsed from DR, TM and FR.
 * Delivery checks combine the targeting's XAdNativeLifeCyc window, the cached percentage and the
 * delivered count against the campaign cap. merge copies a matching instance's data into this one,
 * and compareTo orders instances by descending PRI.
 */
package com.zalmefen.vo;

import android.util.Log;

import com.zalmefen.XNativeAdManager;
import com.zalmefen.vo.formatter.XAdResponseBuilder;
import com.zalmefen.vo.interfaces.IXAdAtmJsonFormatable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixvatro.common.interfaces.Mergeable;
import org.ixvatro.common.util.URIUtil;
import org.ixvatro.constants.IOpenAdContants;

public class XAdInstance implements IXAdAtmJsonFormatable, Comparable<XAdInstance>, Mergeable<XAdInstance> {
    private static final String TAG = "XAdInstance";
    public XAdTrackingProfile mTrackingProfile;
    public XAdTargeting mAdTargeting;
    public String campaignID = "";
    public int duration;
    public String creativeLocalURL;
    public List<XAdHttpTracking> impression = new ArrayList<XAdHttpTracking>();
    public List<XAdHttpTracking> complete = new ArrayList<XAdHttpTracking>();
    public List<XAdHttpTracking> cuepoint = new ArrayList<XAdHttpTracking>();
    public String CF;
    public String SDKID;
    public String AT;
    public int PRI = 0;
    public String VID;
    public String creativeSuffix = "";
    public Boolean shouldUpdateCreativeAsset = false;
    public String creativeRemoteURL;
    public IOpenAdContants.CreativeType mCreativeType = IOpenAdContants.CreativeType.UNKNOWN;
    public String source;
    public int deliveryedTimes = 0;
    public String creativeID;
    private XNativeAdResponse mAdResponse;
    private JSONObject mData;
    private float creativeCachedPercent = 0f;
    private boolean mIsNative = false;
    public boolean beMerged = false;

    public XAdInstance(XNativeAdResponse adResponse, JSONObject data) {
        this.mAdResponse = adResponse;
        // toNativeJSONObject writes XADSDK_ORIGIN_RS, which is how a record written by it is
        // recognised as native when read back.
        this.mIsNative = data.has("XADSDK_ORIGIN_RS");
        this.source = this.mIsNative ? "native" : "online";
        // setDataProvider replaces this value with XADSDK_PCT_OF_CACHING, or with 0 when that key
        // is absent, even for native records.
        this.setCreativeCachedPercent(this.isNative() ? 100f : 0f);
        // Must follow the assignment of mAdResponse, because setDataProvider reads the slot type
        // for its log line and for the local path.
        this.setDataProvider(data);
    }

    private void setDataProvider(JSONObject data) {
        this.mData = data;
        try {
            // Each field is read in its own try. A missing key gives the default set in the catch,
            // or leaves the field's initial value where the catch is empty.
            this.PRI = this.mData.getInt("PRI");
        } catch (JSONException e1) {
            this.PRI = 0;
        }
        try {
            this.deliveryedTimes = this.mData.getInt("XADSDK_DEIVRED_TIMES");
        } catch (JSONException e2) {
            this.deliveryedTimes = 0;
        }

        try {
            this.setCreativeCachedPercent(this.mData.getInt("XADSDK_PCT_OF_CACHING"));
        } catch (JSONException e) {
            this.setCreativeCachedPercent(0f);
        }

        try {
            this.creativeSuffix = this.mData.getString("VQT");
        } catch (Exception e) {
        }

        try {
            this.VID = this.mData.getString("VID");
        } catch (Exception e) {
        }

        try {
            this.CF = this.mData.getString("CF");
        } catch (Exception e) {
        }
        try {
            this.SDKID = this.mData.getString("SDKID");
        } catch (Exception e) {
        }
        try {
            this.AT = this.mData.getString("AT");
        } catch (Exception e) {
        }

        try {
            this.mCreativeType = IOpenAdContants.CreativeType.parse(this.mData.getString("RST"));
        } catch (JSONException e) {
            this.mCreativeType = IOpenAdContants.CreativeType.UNKNOWN;
        }

        // A missing array gives an empty list; see fetchTrackings.
        this.impression = this.fetchTrackings("SUS");
        this.complete = this.fetchTrackings("SUE");
        this.cuepoint = this.fetchTrackings("SU");

        try {
            // In a native record RS holds the local path, because toNativeJSONObject writes
            // creativeLocalURL there, so the remote URL is read from XADSDK_ORIGIN_RS instead.
            this.creativeRemoteURL = this.isNative() ? this.mData.getString("XADSDK_ORIGIN_RS") : this.mData.getString("RS");
        } catch (JSONException e) {
            this.creativeRemoteURL = "";
        }

        try {
            this.duration = this.mData.getInt("AL");
        } catch (JSONException e) {
            // Integer.MIN_VALUE marks a missing AL.
            this.duration = Integer.MIN_VALUE;
        }

        try {
            this.creativeID = this.mData.getString("IE");
        } catch (JSONException e) {
            this.creativeID = null;
        }

        // Runs after the impression list is filled, because the profile is built from its first
        // URI.
        this.createTrackingProfile();

        if (this.impression.size() <= 0) {
            Log.i(TAG, "impression.size=" + this.impression.size() + ", slottype=" + this.getXAdResponse().getAdSlotType().getValue() + ", isnative=" + this.isNative() + ", json=" + this.mData);
        }

        // Without IE no local path is built, and creativeLocalURL stays null.
        if (this.creativeID != null) {
            String suffix = "";
            // Only image creatives get the remote file name appended. With slot value v and
            // creative ID 42, the path is the asset folder followed by v_42, and image creatives
            // add an underscore and the file name URIUtil takes from the remote URL.
            if (IOpenAdContants.CreativeType.IMG == this.mCreativeType) {
                suffix = "_" + URIUtil.getFileName(this.creativeRemoteURL);
            }
            this.creativeLocalURL = XNativeAdManager.getInstance().getNativeAdAssetFolderPath()
                                    + this.mAdResponse.getAdSlotType().getValue()
                                    + "_"
                                    + this.creativeID
                                    + suffix;
        }

        this.mAdTargeting = new XAdTargeting(data);
    }

    /**
     * With no impressions the profile is left as it was: null on a new instance, or the earlier
     * profile after a merge.
     */
    private void createTrackingProfile() {
        if (this.impression.size() > 0) {
            this.mTrackingProfile = new XAdTrackingProfile(URIUtil.getAllQueryParameters(this.impression.get(0).getUri()));
        }
    }

    public IOpenAdContants.CreativeType getCreativeType() {
        return this.mCreativeType;
    }

    /**
     * When canMerge2 holds, takes priority, targeting, the tracking lists, CF, SDKID, AT and the
     * suffix from target and marks both instances as merged; otherwise nothing changes. The lists
     * and the XAdTargeting are shared with target by reference, not copied.
     */
    @Override
    public void merge(XAdInstance target) {

        if (this.canMerge2(target)) {

            target.beMerged = true;
            this.beMerged = true;

            this.PRI = target.PRI;
            this.mAdTargeting = target.mAdTargeting;
            this.impression = target.impression;
            this.cuepoint = target.cuepoint;
            this.complete = target.complete;
            this.AT = target.AT;
            this.CF = target.CF;
            this.SDKID = target.SDKID;
            this.creativeSuffix = target.creativeSuffix;

            // Linear slots compare VID and nonlinear slots compare the remote URL, ignoring case,
            // to decide whether the cached creative must be replaced. For example, VID abc against
            // ABC keeps the asset, while abc against abd asks for an update.
            if (this.getXAdResponse().getAdSlotType().isLinear()) {
                this.shouldUpdateCreativeAsset = this.VID != null && !this.VID.equalsIgnoreCase(target.VID);
            }
            if (this.getXAdResponse().getAdSlotType().isNonLinear()) {
                this.shouldUpdateCreativeAsset = this.creativeRemoteURL != null && !this.creativeRemoteURL.equalsIgnoreCase(target.creativeRemoteURL);
                // Nonlinear instances take the target's local path even when the asset is
                // unchanged.
                this.creativeLocalURL = target.creativeLocalURL;
            }
            // Only a changed creative brings over the remote URL and VID; otherwise the existing
            // asset values are kept.
            if (this.shouldUpdateCreativeAsset) {
                this.creativeRemoteURL = target.creativeRemoteURL;
                this.VID = target.VID;
            }

            // Rebuilds the profile from the impression list just taken from target.
            this.createTrackingProfile();
        }
    }

    /**
     * Both IDs must match, ignoring case. An ad without a creative ID matches none.
     */
    public boolean canMerge2(XAdInstance target) {
        boolean equalCmpID = this.campaignID.equalsIgnoreCase(target.campaignID);
        boolean equalCreativeID = this.creativeID != null && this.creativeID.equalsIgnoreCase(target.creativeID);
        return (equalCmpID && equalCreativeID);
    }

    public boolean isNative() {
        return this.mIsNative;
    }

    public XNativeAdResponse getXAdResponse() {
        return this.mAdResponse;
    }

    /**
     * True when the targeting's overall window, from the first range's start to the last range's
     * end, does not contain now. This includes the case where TM gave no ranges.
     */
    public Boolean isRealZombieAd() {
        return !this.mAdTargeting.isUnDeliverableButNotOutOfTime(new Date());
    }

    /**
     * The cap has been reached while still inside the window: a cap of 3 with 3 deliveries inside
     * the window gives true.
     */
    public Boolean isFakeZombieAd() {
        return (this.deliveryedTimes >= this.mAdTargeting.frequencyCappingOfCampaign && !this.isRealZombieAd());
    }

    /**
     * Needs the window, a fully cached creative and a delivery count below the cap. Without FR the
     * cap stays -1, so no count qualifies. A cap of 0 or less in FR becomes Integer.MAX_VALUE, so
     * the count does not limit delivery.
     */
    public Boolean isDeliverableAd() {
        return (!this.isRealZombieAd() && this.isCreativeAssetCompletelyCached() && this.deliveryedTimes < this.mAdTargeting.frequencyCappingOfCampaign);
    }

    public Boolean isCreativeAssetCompletelyCached() {
        return (this.creativeCachedPercent >= 100);
    }

    /**
     * The value is not clamped; anything at 100 or above counts as fully cached.
     */
    public void setCreativeCachedPercent(float percent) {
        this.creativeCachedPercent = percent;
    }

    public float getCreativeCachedPercent() {
        return this.creativeCachedPercent;
    }

    /**
     * Formatting is delegated to XAdResponseBuilder with this ad's slot type.
     */
    public JSONObject toLiveJSONObject() {
        return XAdResponseBuilder.format(this, this.getXAdResponse().getAdSlotType());
    }

    @Override
    public JSONObject toNativeJSONObject() {
        // Writes the form the constructor reads back as native: XADSDK_ORIGIN_RS holds the remote
        // URL and RS the local path. FR is the normalized copy from XAdTargeting, so its N holds
        // only the campaign cap. A JSONException from any put skips every later key.
        JSONObject json = new JSONObject();

        try {
            json.put("XADSDK_DEIVRED_TIMES", this.deliveryedTimes);
            json.put("XADSDK_ORIGIN_RS", this.creativeRemoteURL);
            json.put("XADSDK_PCT_OF_CACHING", this.creativeCachedPercent);
            json.put("RS", this.creativeLocalURL);
            json.put("SUS", this.tracking2JSONArray(this.impression));
            json.put("SU", this.tracking2JSONArray(this.cuepoint));
            json.put("SUE", this.tracking2JSONArray(this.complete));
            json.put("TM", this.mAdTargeting.originalTM);
            json.put("FR", this.mAdTargeting.originalFR);
            json.put("PRI", this.PRI);
            json.put("DR", this.mAdTargeting.originalDR);
            json.put("AL", this.duration);
            json.put("VQT", this.creativeSuffix);
            json.put("RST", this.mCreativeType.getValue());
            json.put("VID", this.VID);
            json.put("IE", this.creativeID);

            // These three keys are written only when set.
            if (this.CF != null) {
                json.put("CF", this.CF);
            }
            if (this.SDKID != null) {
                json.put("SDKID", this.SDKID);
            }
            if (this.AT != null) {
                json.put("AT", this.AT);
            }

        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }

        return json;
    }

    /**
     * Writes only the delivery count, the cached percentage and the creative ID.
     */
    public JSONObject toTestNativeJSONObject() {
        JSONObject json = new JSONObject();

        try {
            json.put("XADSDK_DEIVRED_TIMES", this.deliveryedTimes);
            json.put("XADSDK_PCT_OF_CACHING", this.creativeCachedPercent);
            json.put("IE", this.creativeID);
        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }

        return json;
    }

    /**
     * An exception stops the loop, and the entries added so far are returned.
     */
    private JSONArray tracking2JSONArray(List<XAdHttpTracking> trackings) {
        JSONArray array = new JSONArray();

        try {
            for (int i = 0; i < trackings.size(); i++) {
                array.put(trackings.get(i).toNativeJSONObject());
            }
        } catch (Exception e1) {
            //DO NOTHING.
        }

        return array;
    }

    /**
     * A missing T or SDK becomes -1, which XAdHttpTracking then leaves out of its JSON. A missing
     * array, or an entry without U, is logged and the entries read before it are returned.
     */
    private List<XAdHttpTracking> fetchTrackings(String key) {
        List<XAdHttpTracking> trackings = new ArrayList<XAdHttpTracking>();

        try {
            JSONArray temp = this.mData.getJSONArray(key);

            for (int i = 0; i < temp.length(); i++) {
                JSONObject obj = (JSONObject) temp.get(i);
                int t = -1;
                int sdk = -1;
                if (obj.has("T")) {
                    t = obj.getInt("T");
                }
                if (obj.has("SDK")) {
                    sdk = obj.getInt("SDK");
                }
                trackings.add(new XAdHttpTracking(obj.getString("U"), t, sdk));
            }

        } catch (JSONException e) {
            Log.i(TAG, e.getMessage());
        }

        return trackings;
    }

    @Override
    public int compareTo(XAdInstance another) {
        // Higher PRI sorts first: with PRI 5 and 2, the instance with 5 compares as smaller.
        return another.PRI - this.PRI;
    }

    /**
     * Delivery rules parsed from DR (channels and video groups), TM (time ranges) and FR (campaign
     * ID and cap). Each block has its own try, so a bad block leaves only its own fields at their
     * defaults.
     */
    public class XAdTargeting {

        private static final String TAG = "XAdInstance.XAdTargeting";
        public String campaignId;
        public JSONArray originalTM;
        public JSONObject originalFR;
        public JSONObject originalDR;
        public List<String> channels = new ArrayList<String>();
        public Boolean isWhiteChannels;
        public List<String> whiteVideoGroups = new ArrayList<String>();
        public XAdNativeLifeCyc mNativeLifeCycOfCampaign;
        public List<FrequencyCapping> mFrequencyCapping4LifeCyc = new ArrayList<FrequencyCapping>();
        public int frequencyCappingOfCampaign = -1;

        private JSONObject mObject;

        public XAdTargeting(JSONObject obj) {
            this.mObject = obj;

            try {
                this.originalDR = this.mObject.getJSONObject("DR");
                // The first CHNL element is a flag: the string 1 means the remaining names are
                // allowed, and any other value means they are blocked. For example, [1, a, b]
                // allows only a and b. A missing CHNL also skips VG, because both share this try.
                JSONArray channels = this.originalDR.getJSONArray("CHNL");
                if (channels.length() > 0) {
                    this.isWhiteChannels = (Integer.parseInt((String) channels.get(0)) == 1);
                    for (int i = 1; i < channels.length(); i++) {
                        this.channels.add(channels.getString(i));
                    }
                }

                JSONArray videoGroups = this.originalDR.getJSONArray("VG");
                for (int i = 0; i < videoGroups.length(); i++) {
                    this.whiteVideoGroups.add(videoGroups.getString(i));
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }

            try {
                // This must precede the FR block, which uses the lifecycle to count days, or 0
                // days without one.
                this.originalTM = this.mObject.getJSONArray("TM");
                this.mNativeLifeCycOfCampaign = new XAdNativeLifeCyc(this.originalTM);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }

            try {
                this.originalFR = this.mObject.getJSONObject("FR");
                this.campaignId = this.originalFR.getString("ID");
                // Only the part before the first underscore is used. N of 3_7 gives a cap of 3,
                // and a value of 0 or less gives Integer.MAX_VALUE.
                String[] frs = this.originalFR.getString("N").split("_");

                this.frequencyCappingOfCampaign = Integer.parseInt(frs[0]) <= 0 ? Integer.MAX_VALUE : Integer.parseInt(frs[0]);
                this.mFrequencyCapping4LifeCyc.add(
                        new FrequencyCapping(this.mNativeLifeCycOfCampaign == null ? 0 : this.mNativeLifeCycOfCampaign.calculateTotalDays(), this.frequencyCappingOfCampaign));

                // Writes FR back with the normalized cap, so 3_7 is stored as 3 and 0 as
                // 2147483647; toNativeJSONObject later serializes this copy.
                this.originalFR.put("ID", this.campaignId);
                this.originalFR.put("N", this.frequencyCappingOfCampaign + "");
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        /**
         * Takes the caps and the raw DR, FR and TM JSON, but not the parsed channels, video
         * groups, lifecycle or campaignId, which keep their old values.
         */
        public void merge(XAdTargeting target) {
            this.frequencyCappingOfCampaign = target.frequencyCappingOfCampaign;
            this.mFrequencyCapping4LifeCyc = target.mFrequencyCapping4LifeCyc;

            this.originalDR = target.originalDR;
            this.originalFR = target.originalFR;
            this.originalTM = target.originalTM;
        }

        /**
         * Tests each TM range separately, unlike isUnDeliverableButNotOutOfTime, which tests the
         * span from the first start to the last end, so a time in a gap between ranges passes only
         * that one. Both return false without a lifecycle.
         */
        public Boolean canTargeting2Time(Date now) {
            return (this.mNativeLifeCycOfCampaign != null) && this.mNativeLifeCycOfCampaign.isDeliverableTime(now);
        }

        public Boolean isUnDeliverableButNotOutOfTime(Date now) {
            return (this.mNativeLifeCycOfCampaign != null) && this.mNativeLifeCycOfCampaign.isInTime(now);
        }

        public Boolean canTargeting2Channel(String channel) {
            Boolean b = false;

            // With no channel list, or no channel given, every channel passes. A non-empty list
            // means CHNL had a flag, so isWhiteChannels is set on this path.
            if (this.channels.size() > 0 && channel != null && !"".equalsIgnoreCase(channel)) {
                if (this.isWhiteChannels) {
                    b = this.channels.contains(channel);
                } else {
                    b = !this.channels.contains(channel);
                }
            } else {
                b = true;
            }

            return b;
        }

        /**
         * Counts delivered days and times against their limits; each counter stops at its limit.
         */
        class FrequencyCapping { //frequency capping for life-cyc.
            public int allowDays;
            public int allowTimes;

            private int costDays;
            private int costTimes;

            public FrequencyCapping(int allowDays, int allowTimes) {
                this.allowDays = allowDays;
                this.allowTimes = allowTimes;
                this.costDays = 0;
                this.costTimes = 0;
            }

            public FrequencyCapping(String allowDays, String allowTimes) {
                this(Integer.parseInt(allowDays), Integer.parseInt(allowTimes));
            }

            public void increaseTimes() {
                if (this.costTimes < this.allowTimes) {
                    this.costTimes++;
                }
            }

            public void increaseDays() {
                if (this.costDays < this.allowDays) {
                    this.costDays++;
                }
            }

            public Boolean canDeliver() {
                // Since increaseDays never passes allowDays, the day test holds and only the times
                // decide. For example, with allowTimes 2 the result turns false after two
                // increaseTimes calls.
                return this.costDays <= this.allowDays && this.costTimes < this.allowTimes;
            }
        }
    }
}
