/*
 * Puts an HTML5 ad into the host's container and moves it between a collapsed place and an
 * expanded place. load builds the frame: the MraidView fills it, a close button sits at its top
 * right, the frame fills the container, and the ad's page loads. load must run before any other
 * method, because they all use the views it creates. The other methods post their work to the UI
 * thread, and show, hide, expand and close also report to the EventHandler. expand saves the
 * collapsed layout and moves the frame into the window's content; close either restores that
 * layout or, when the ad is not expanded, removes the frame and reports onClose.
 */
package com.zalmefen.renderers.mraid;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.ad.interfaces.IAdDataVO;
import com.zalmefen.controller.MraidController.Dimensions;
import com.zalmefen.controller.MraidController.ExpandProperties;
import com.zalmefen.view.MraidView;

import org.ixvatro.common.util.ViewUtils;
import org.ixvatro.constants.IOpenAdContants;

/**
 * Shows an HTML5 ad in the host's container: the MraidView with a close button over its top right
 * corner, both in one frame that an expand moves over the window's content and a close brings back.
 * Methods the page calls run on the UI thread.
 */
public class CloseableMraidAdRenderer {

	private Activity mActivity;
	private RelativeLayout mContainer;
	private IAdDataVO mAdData;
	private IAdApplicationContext mAdApplicationContext;
	private EventHandler mEventHandler;

	private RelativeLayout mFrame;
	private MraidView mMraidView;
	private ImageButton mCloseButton;
	/**
	 * The frame's place in the container, kept while the ad is expanded.
	 */
	private ViewGroup.LayoutParams mCollapsedLayoutParams = null;
	/**
	 * True only after an expand has loaded a valid url, so close knows to load the ad's own page
	 * again.
	 */
	private boolean mExpandedUrlLoaded = false;

	public CloseableMraidAdRenderer(Activity activity, RelativeLayout container, IAdDataVO adData,
			IAdApplicationContext adApplicationContext, EventHandler eventHandler) {
		mActivity = activity;
		mContainer = container;
		mAdData = adData;
		mAdApplicationContext = adApplicationContext;
		mEventHandler = eventHandler;
	}

	public void load() {
		mFrame = new RelativeLayout(mActivity);
		mMraidView = new MraidView(mActivity, mAdApplicationContext);
		mMraidView.setWebViewClient(new WebViewClient() {
			// only the ad's first page reports ready or error
			private boolean mSettled = false;

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!mSettled) {
					mSettled = true;
					mEventHandler.onReady();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Whichever of finish or error comes first settles the client; the other one, and
				// every later page such as an expanded url, reports nothing.
				if (!mSettled) {
					mSettled = true;
					mEventHandler.onError();
				}
			}
		});
		// Added before the close button, so RelativeLayout draws the button above the page.
		mFrame.addView(mMraidView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mCloseButton = new ImageButton(mActivity);
		// Reads the icon from the context's XAdSDKResource, so that resource must be set before
		// load.
		mCloseButton.setImageResource(mAdApplicationContext.getXAdSDKResource().ad_close);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mFrame.addView(mCloseButton, lp);
		mContainer.addView(mFrame, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mMraidView.loadUrl(mAdData.getHTML5AdAssetURL());
	}

	public MraidView getWebView() {
		return mMraidView;
	}

	public void show(final IOpenAdContants.MessageSender sender) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mMraidView.show(sender);
				mEventHandler.onShow();
			}
		});
	}

	public void hide(final IOpenAdContants.MessageSender sender) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mMraidView.hide(sender);
				mEventHandler.onHide();
			}
		});
	}

	/**
	 * Sizes in pixels.
	 */
	public void resize(final int width, final int height) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Edits the frame's current params in place; while the ad is expanded these are
				// the expanded params, so a later close still restores the size saved at expand.
				ViewGroup.LayoutParams lp = mFrame.getLayoutParams();
				lp.width = width;
				lp.height = height;
				mFrame.setLayoutParams(lp);
			}
		});
	}

	public void hideCloseButton(final boolean hide) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mCloseButton.setVisibility(hide ? View.GONE : View.VISIBLE);
			}
		});
	}

	/**
	 * The dimensions are pixels in the window's content. A valid url is loaded in the expanded view.
	 */
	public void expand(final Dimensions dimensions, final String url, final ExpandProperties properties) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Only the first expand saves, so expanding twice still keeps the container's
				// params rather than the first expanded ones.
				if (mCollapsedLayoutParams == null) {
					mCollapsedLayoutParams = mFrame.getLayoutParams();
				}
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dimensions.width, dimensions.height,
						Gravity.TOP | Gravity.LEFT);
				lp.leftMargin = dimensions.x;
				lp.topMargin = dimensions.y;
				// A view can have only one parent, so the frame leaves the container before
				// joining the window's content.
				ViewUtils.removeFromParent(mFrame);
				((ViewGroup) mActivity.findViewById(Window.ID_ANDROID_CONTENT)).addView(mFrame, lp);
				// Called inside a UI runnable, this posts another runnable, so the button changes
				// just after this one ends; useCustomClose true hides the button.
				hideCloseButton(properties.useCustomClose);
				// A null, empty or malformed url keeps the current page loaded.
				if (URLUtil.isValidUrl(url)) {
					mExpandedUrlLoaded = true;
					mMraidView.loadUrl(url);
				}
				mEventHandler.onViewModeChange(IOpenAdContants.ViewMode.COLLAPSE, IOpenAdContants.ViewMode.EXPAND);
			}
		});
	}

	/**
	 * An expanded ad goes back to its place; otherwise the ad leaves the container.
	 */
	public void close() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				ViewUtils.removeFromParent(mFrame);
				if (mCollapsedLayoutParams != null) {
					// Restores the saved place and clears it, so the next close, with nothing
					// saved, removes the ad and reports onClose.
					mContainer.addView(mFrame, mCollapsedLayoutParams);
					mCollapsedLayoutParams = null;
					if (mExpandedUrlLoaded) {
						mExpandedUrlLoaded = false;
						// The client is already settled, so this reload reports neither ready nor
						// error.
						mMraidView.loadUrl(mAdData.getHTML5AdAssetURL());
					}
					mEventHandler.onViewModeChange(IOpenAdContants.ViewMode.EXPAND, IOpenAdContants.ViewMode.COLLAPSE);
				} else {
					mEventHandler.onClose();
				}
			}
		});
	}

	public void setVideoAdPlayheadTime(double playheadTime) {
		// Goes through injectJavaScript, so while the app has hidden the ad the event waits in the
		// queue; a time of 12.5 becomes playheadTime: 12.5.
		mMraidView.injectJavaScript("window.mraidview.fireChangeEvent({ playheadTime: " + playheadTime + "});");
	}

	public void setVideoAdDuration(double duration) {
		mMraidView.injectJavaScript("window.mraidview.fireChangeEvent({ duration: " + duration + "});");
	}

	public interface EventHandler {
		void onShow();

		void onHide();

		void onClose();

		void onViewModeChange(IOpenAdContants.ViewMode oldMode, IOpenAdContants.ViewMode newMode);

		void onReady();

		void onError();
	}
}
