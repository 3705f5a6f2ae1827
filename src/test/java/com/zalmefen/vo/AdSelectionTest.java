/*
 * Builds XNativeAdResponse objects from JSON and checks how they pick the best ad, merge a server
 * reply and filter by channel. ad() writes one ad in the saved-package form with its PRI,
 * delivered count, caching percentage, cap N, TM windows and DR channel list; response() wraps ads
 * in a P/VAL object. ids() joins the creative IDs of a list, so order and membership compare as
 * one string.
 */
package com.zalmefen.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalmefen.XAdManagerContext;
import com.zalmefen.filter.XAdChannelFilter;
import com.zalmefen.filter.XAdVideoGroupFilter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules a slot's response chooses and merges its ads by.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSelectionTest {

	/**
	 * A single TM window that is open while the tests run.
	 */
	static final String ALWAYS = "['201501010000_209912312359']";

	/**
	 * Shared by every response a test builds; the channel filter reads channelID from it.
	 */
	XAdManagerContext context = new XAdManagerContext();

	/**
	 * A cached ad in the form the package is saved in.
	 */
	static String ad(String ie, int pri, int delivered, String cap, String tm, int cached, String channels) {
		return "{IE: '" + ie + "', XADSDK_ORIGIN_RS: 'http://127.0.0.1/" + ie + ".mp4', RS: '/ads/" + ie + "', RST: 'video', VID: 'v', "
				+ "PRI: " + pri + ", XADSDK_DEIVRED_TIMES: " + delivered + ", XADSDK_PCT_OF_CACHING: " + cached + ", "
				+ "FR: {ID: 'c', N: '" + cap + "'}, TM: " + tm + ", DR: {CHNL: " + channels + ", VG: []}, SUS: []}";
	}

	XNativeAdResponse response(String... ads) throws Exception {
		return new XNativeAdResponse(context, new JSONObject("{P: '7', VAL: [" + String.join(",", ads) + "]}"), true);
	}

	/**
	 * A null creativeID appends "null", which the missing-ID case relies on.
	 */
	String ids(java.util.List<XAdInstance> ads) {
		StringBuilder ids = new StringBuilder();
		for (XAdInstance ad : ads) {
			ids.append(ad.creativeID);
		}
		return ids.toString();
	}

	@Test
	public void theBestAdIsTheHighestPriThatIsCachedInTimeAndUnderItsCap() throws Exception {
		// a is at its cap (2 of 2), both of b's windows are closed, and c is only 50 percent
		// cached, which leaves d (PRI 1) and e (PRI 6); e wins even with cap "0", and taking it
		// counts one delivery.
		XNativeAdResponse response = response(
				ad("a", 9, 2, "2", ALWAYS, 100, "[]"),
				ad("b", 8, 0, "5", "['201501010000_201601010000', '209901010000_209912312359']", 100, "[]"),
				ad("c", 7, 0, "5", ALWAYS, 50, "[]"),
				ad("d", 1, 0, "5", ALWAYS, 100, "[]"),
				ad("e", 6, 0, "0", ALWAYS, 100, "[]"));
		XAdInstance best = response.retrieveBestXAd();
		assertEquals("e", best.creativeID);
		assertEquals(1, best.deliveryedTimes);
		// After the choice the filtered list holds e then d, highest PRI first.
		assertEquals("ed", ids(response.getFiltedAds()));

		// The only ad is at its cap, so there is nothing to give.
		assertNull(response(ad("a", 9, 2, "2", ALWAYS, 100, "[]")).retrieveBestXAd());
	}

	@Test
	public void adsMissingAnIdATimeOrAnEndDateStillBuildAndAreListedByCaching() throws Exception {
		// The first ad has no IE, the second has no TM, and the third has one good window and one
		// whose end can't be read; all three are still built, in order.
		XNativeAdResponse response = response(
				"{RS: 'http://127.0.0.1/none.mp4', SUS: []}",
				"{IE: 'f', RS: 'http://127.0.0.1/f.mp4', FR: {ID: 'c', N: '2'}, SUS: []}",
				ad("t", 1, 0, "2", "['201501010000_209912312359', '201601010000_bad']", 100, "[]"));
		java.util.List<XAdInstance> ads = response.getAllXAds();
		assertEquals("nullft", ids(ads));
		assertFalse(ads.get(0).canMerge2(ads.get(1)));
		assertFalse(ads.get(1).isDeliverableAd());
		// The unreadable window doesn't stop t, since its good window is open.
		assertEquals("t", response.retrieveBestXAd().creativeID);
		// With true all three ads are listed; with false only t, the one ad carrying a caching
		// percentage of 100.
		assertEquals("nullft", ids(response.getAllPlayableXAds(true)));
		assertEquals("t", ids(response.getAllPlayableXAds(false)));
	}

	@Test
	public void aReplyMergesIntoTheAdsItNamesAndAddsTheOthers() throws Exception {
		// The existing a has been delivered once under a cap of 5.
		XNativeAdResponse response = response(ad("a", 1, 1, "5", ALWAYS, 100, "[]"));
		String reply = "{P: '7', VAL: [{IE: 'a', RS: 'http://127.0.0.1/a2.mp4', VID: 'v2', PRI: 7, FR: {ID: 'c', N: '9'}, TM: " + ALWAYS + ", SUS: []},"
				+ "{IE: 'b', RS: 'http://127.0.0.1/b.mp4', VID: 'v', SUS: []}, {IE: 'no-sus', RS: 'x'}]}";
		// The reply's a takes the new PRI, cap and remote URL and is marked for a creative update,
		// but keeps its delivery count; b is added, and the entry without SUS is dropped.
		assertTrue(response.merge(new JSONObject(reply)));
		assertEquals("ab", ids(response.getAllXAds()));
		XAdInstance a = response.getAllXAds().get(0);
		assertEquals(7, a.PRI);
		assertEquals(1, a.deliveryedTimes);
		assertEquals(9, a.mAdTargeting.frequencyCappingOfCampaign);
		assertTrue(a.shouldUpdateCreativeAsset);
		assertEquals("http://127.0.0.1/a2.mp4", a.creativeRemoteURL);

		// An empty VAL changes nothing and returns false; a reply marked failed still returns true
		// but adds none of its ads.
		assertFalse(response.merge(new JSONObject("{P: '7', VAL: []}")));
		assertTrue(response.merge(new JSONObject("{status: 'failed', code: 500, P: '7', VAL: [{IE: 'c', RS: 'x', SUS: []}]}")));
		assertEquals("ab", ids(response.getAllXAds()));
	}

	@Test
	public void theChannelFilterKeepsTheAdsItsListsAllow() throws Exception {
		// The first CHNL entry decides: with '1' the ad shows only on the listed channels, with
		// '0' everywhere except them, and an empty list allows every channel.
		XNativeAdResponse response = response(
				ad("w", 1, 0, "5", ALWAYS, 100, "['1', 'news']"),
				ad("b", 1, 0, "5", ALWAYS, 100, "['0', 'news']"),
				ad("n", 1, 0, "5", ALWAYS, 100, "[]"));
		context.channelID = "news";
		new XAdChannelFilter(response).filter();
		assertEquals("wn", ids(response.getFiltedAds()));

		// Resets the filtered list to all ads so the second round doesn't start from the first
		// round's result; an empty VG list removes nothing.
		response.refreshFiltedAds();
		context.channelID = "sports";
		new XAdChannelFilter(response).filter();
		new XAdVideoGroupFilter(response).filter();
		assertEquals("bn", ids(response.getFiltedAds()));
	}
}
