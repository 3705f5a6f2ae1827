/*
 * Builds the host screen in onCreate as two independent setups. First it gives the HTML5 ad
 * context this layout as its container, this activity, JSON ad data, a close icon and one printing
 * listener for three event types, then loads it; any exception there is printed and the native
 * setup still runs. Next it gives the shared XNativeAdManager a content folder and three server
 * addresses derived from AD_SERVER, and starts it. Once the server reports a successful start, the
 * preroll ad is printed and passed to onXAdSlotStart. onStop and onDestroy pass the lifecycle on
 * to the manager and dispose the ad context.
 */
package com.zalmefen.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.zalmefen.AdApplicationContext;
import com.zalmefen.AdManager;
import com.zalmefen.XAdSDKResource;
import com.zalmefen.XNativeAdManager;
import com.zalmefen.vo.XAdInstance;

import org.ixvatro.events.IXYDEvent;
import org.ixvatro.events.IXYDEventListener;
import org.json.JSONObject;

/**
 * A host app's screen: an HTML5 ad in its layout, and the native ad cache with a preroll ad
 * reported as shown. It prints each outcome. AD_SERVER is the ad server's address.
 */
public class HostActivity extends Activity {

	/**
	 * Read in onCreate to build every ad address, so it must be set before the activity is
	 * created, as RunExample does.
	 */
	public static String AD_SERVER;

	public AdApplicationContext adContext;

	private IXYDEventListener printer = new IXYDEventListener() {
		public void run(IXYDEvent event) {
			System.out.println("HTML5 ad: " + event.getType());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout container = new RelativeLayout(this);
		setContentView(container);
		try {
			adContext = (AdApplicationContext) new AdManager().getAdApplicationContext();
			adContext.setWMHtml5AdViewContainer(container);
			adContext.setActivity(this);
			adContext.setAdData(new JSONObject().put("AL", 15).put("BRS", AD_SERVER + "/page.html").put("RS", ""));
			XAdSDKResource resource = new XAdSDKResource();
			resource.ad_close = android.R.drawable.ic_menu_close_clear_cancel;
			adContext.setXAdSDKResource(resource);
			adContext.addEventListener("ad_prepared", printer);
			adContext.addEventListener("ad_stop", printer);
			adContext.addEventListener("ad_error", printer);
			adContext.load();
		} catch (Exception e) {
			System.out.println("HTML5 ad not loaded: " + e.getMessage());
		}

		final XNativeAdManager natives = XNativeAdManager.getInstance();
		// RunExample registers storage figures for this same folder.
		natives.setContentPath(getExternalFilesDir(null) + "/ads");
		natives.setApplicationContext(getApplicationContext());
		natives.setPrerollMockAdServer(AD_SERVER + "/ads/preroll");
		natives.setDisplayMockAdServer(AD_SERVER + "/ads/display");
		natives.setPauserollMockAdServer(AD_SERVER + "/ads/pauseroll");
		natives.addEventListener(XNativeAdManager.NATIVE_AD_SERVER_START_SUCCESS, new IXYDEventListener() {
			public void run(IXYDEvent event) {
				// May be null; that case is printed as none and is still passed to onXAdSlotStart.
				XAdInstance ad = natives.getPrerollAd();
				System.out.println("native ads: started; preroll ad " + (ad == null ? "none" : ad.creativeID
						+ " (priority " + ad.PRI + ", " + ad.creativeLocalURL + ")"));
				natives.onXAdSlotStart(ad);
			}
		});
		natives.startNativeAdServer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		XNativeAdManager.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XNativeAdManager.getInstance().onDestory();
		adContext.dispose();
	}
}
