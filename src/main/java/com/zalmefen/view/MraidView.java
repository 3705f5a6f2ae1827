/*
 * Wraps one HTML5 ad page in a WebView with JavaScript on, and binds two controllers as bridges
 * before anything loads. Messages to the page go through injectJavaScript, which runs the script
 * on the UI thread or, while the app has hidden the ad, adds it to the static
 * AdApplicationContext.jsQueue instead; show and hide set that state and send the page the new
 * view state. expand is handed to the renderer kept by the AdApplicationContext. open, playAudio
 * and playVideo build overlays on the UI thread and add them to the window's content frame above
 * the ad. dispose stops both controllers and destroys the view.
 */
package com.zalmefen.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zalmefen.AdApplicationContext;
import com.zalmefen.XAdSDKResource;
import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.controller.MraidController.Dimensions;
import com.zalmefen.controller.MraidController.ExpandProperties;
import com.zalmefen.controller.MraidDisplayController;
import com.zalmefen.controller.MraidLocationController;
import com.zalmefen.controller.util.MraidPlayerListener;

import java.util.ArrayList;

import org.json.JSONObject;
import org.ixvatro.common.util.ViewUtils;
import org.ixvatro.constants.IOpenAdContants;

/**
 * The WebView of one HTML5 ad. The page calls the SDK through the JavaScript interfaces
 * DISPLAY_BRIDGE and LOCATION_BRIDGE, and hears from it through window.mraidview.
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public class MraidView extends WebView {

	public static final String DISPLAY_BRIDGE = "MraidDisplayControllerBridge";
	public static final String LOCATION_BRIDGE = "MraidLocationControllerBridge";

	private Activity mActivity;
	private IAdApplicationContext mAdApplicationContext;
	private MraidDisplayController mDisplayController;
	private MraidLocationController mLocationController;
	// Volatile because injectJavaScript can be called from any thread, while show and hide change
	// the flag.
	private volatile boolean mHiddenByApp = false;
	// Written only through setEmebeddedBrowserOpen; the embedded browser's close button sets it
	// false.
	private boolean mEmbeddedBrowserOpen = false;

	public MraidView(Activity activity, IAdApplicationContext adApplicationContext) {
		super(activity);
		mActivity = activity;
		mAdApplicationContext = adApplicationContext;
		getSettings().setJavaScriptEnabled(true);
		mDisplayController = new MraidDisplayController(this, activity);
		mLocationController = new MraidLocationController(this, activity);
		// Bound in the constructor, before any page loads, because a WebView exposes added
		// interfaces only to pages loaded afterwards.
		addJavascriptInterface(mDisplayController, DISPLAY_BRIDGE);
		addJavascriptInterface(mLocationController, LOCATION_BRIDGE);
		// orientation changes reach the page
		mDisplayController.startConfigurationListener();
	}

	public IAdApplicationContext getAdApplicationContext() {
		return mAdApplicationContext;
	}

	/**
	 * Runs the script in the page. While the app has hidden the ad, the script is kept in
	 * AdApplicationContext.jsQueue instead.
	 */
	public void injectJavaScript(final String js) {
		if (mHiddenByApp) {
			// Created on first need; the list is static, so scripts from every MraidView share it.
			if (AdApplicationContext.jsQueue == null) {
				AdApplicationContext.jsQueue = new ArrayList<String>();
			}
			AdApplicationContext.jsQueue.add(js);
			return;
		}
		// WebView calls belong on the UI thread, so the script is posted there from whatever
		// thread called.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				evaluateJavascript(js, null);
			}
		});
	}

	public void raiseError(String message, String action) {
		// JSONObject.quote escapes and wraps each string, so the openMap failure sends
		// window.mraidview.fireErrorEvent("No map application", "openMap");
		injectJavaScript("window.mraidview.fireErrorEvent(" + JSONObject.quote(message) + ", "
				+ JSONObject.quote(action) + ");");
	}

	public void show(IOpenAdContants.MessageSender sender) {
		// Only the app clears the hidden flag; a show from any other sender leaves it set, so its
		// state event is queued.
		if (sender == IOpenAdContants.MessageSender.APP) {
			mHiddenByApp = false;
		}
		setVisibility(View.VISIBLE);
		// Fired after the flag is cleared, so the DEFAULT event runs now instead of being queued.
		fireStateChange(IOpenAdContants.ViewState.DEFAULT);
	}

	public void hide(IOpenAdContants.MessageSender sender) {
		setVisibility(View.INVISIBLE);
		// Fired before the flag is set, so the page still hears HIDDEN before later scripts start
		// queuing.
		fireStateChange(IOpenAdContants.ViewState.HIDDEN);
		if (sender == IOpenAdContants.MessageSender.APP) {
			mHiddenByApp = true;
		}
	}

	private void fireStateChange(IOpenAdContants.ViewState state) {
		injectJavaScript("window.mraidview.fireChangeEvent({ state: '" + state.getValue() + "'});");
	}

	/**
	 * The view's size in page units.
	 */
	public String getSize() {
		// Pixels are divided by density and truncated: a view of 720 by 1000 px at density 2.0
		// gives width 360 and height 500.
		float density = getResources().getDisplayMetrics().density;
		return "{ width: " + (int) (getWidth() / density) + ", " +
				"height: " + (int) (getHeight() / density) + "}";
	}

	// Needs the context to be an AdApplicationContext whose renderer is set; the renderer does the
	// work on the UI thread.
	public void expand(Dimensions dimensions, String url, ExpandProperties properties) {
		((AdApplicationContext) mAdApplicationContext).mMraidViewRenderer.expand(dimensions, url, properties);
	}

	public void setEmebeddedBrowserOpen(boolean open) {
		mEmbeddedBrowserOpen = open;
	}

	/**
	 * An embedded browser over the ad: a toolbar with the buttons asked for, and the page.
	 */
	public void open(final String url, final boolean back, final boolean forward, final boolean refresh) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				final XAdSDKResource res = mAdApplicationContext.getXAdSDKResource();
				final LinearLayout browser = new LinearLayout(mActivity);
				browser.setOrientation(LinearLayout.VERTICAL);
				LinearLayout toolbar = new LinearLayout(mActivity);
				toolbar.setBackgroundResource(res.browser_bkgrnd);
				final WebView web = new WebView(mActivity);
				// Back and forward start with their disabled icons; the client swaps them after
				// each page finishes.
				final ImageButton backButton = addButton(toolbar, res.browser_unleftarrow, back, new OnClickListener() {
					public void onClick(View v) {
						web.goBack();
					}
				});
				final ImageButton forwardButton = addButton(toolbar, res.browser_unrightarrow, forward, new OnClickListener() {
					public void onClick(View v) {
						web.goForward();
					}
				});
				addButton(toolbar, res.browser_refresh, refresh, new OnClickListener() {
					public void onClick(View v) {
						web.reload();
					}
				});
				// Close is always shown; it removes the browser and destroys its WebView.
				addButton(toolbar, res.browser_close, true, new OnClickListener() {
					public void onClick(View v) {
						ViewUtils.removeFromParent(browser);
						web.destroy();
						setEmebeddedBrowserOpen(false);
					}
				});
				web.getSettings().setJavaScriptEnabled(true);
				web.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String pageUrl) {
						backButton.setImageResource(view.canGoBack() ? res.browser_leftarrow : res.browser_unleftarrow);
						forwardButton.setImageResource(view.canGoForward() ? res.browser_rightarrow : res.browser_unrightarrow);
					}
				});
				browser.addView(toolbar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				// Height 0 with weight 1 gives the page all the space below the toolbar.
				browser.addView(web, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
				// Added last to the content frame, so it covers the ad.
				getContentFrame().addView(browser, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				web.loadUrl(url);
			}
		});
	}

	private ImageButton addButton(ViewGroup bar, int image, boolean shown, OnClickListener listener) {
		ImageButton button = new ImageButton(mActivity);
		button.setImageResource(image);
		button.setVisibility(shown ? View.VISIBLE : View.GONE);
		button.setOnClickListener(listener);
		bar.addView(button);
		return button;
	}

	private ViewGroup getContentFrame() {
		return (ViewGroup) mActivity.findViewById(Window.ID_ANDROID_CONTENT);
	}

	public void openMap(String address, boolean fullscreen) {
		try {
			// Uri.encode escapes spaces and punctuation, so the whole address stays one query
			// value.
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
		} catch (ActivityNotFoundException e) {
			// When no app can show geo: links, the page gets an error event instead of a crash.
			raiseError("No map application", "openMap");
		}
	}

	/**
	 * Out of full screen, the audio player takes the ad's place.
	 */
	public void playAudio(String url, boolean autoPlay, boolean controls, boolean loop, boolean fullscreen,
			String startStyle, String stopStyle) {
		Dimensions dimensions = null;
		if (!fullscreen) {
			int[] pos = new int[2];
			getLocationInWindow(pos);
			dimensions = new Dimensions();
			dimensions.x = pos[0];
			// The window position less the content frame's top gives a margin inside that frame:
			// window y 300 with a top of 75 gives topMargin 225.
			dimensions.y = pos[1] - getContentFrame().getTop();
			dimensions.width = getWidth();
			dimensions.height = getHeight();
		}
		// Audio never starts muted; autoPlay false starts it paused, and null dimensions mean full
		// screen.
		play(url, controls, loop, false, !autoPlay, dimensions, "playAudio");
	}

	public void playVideo(String url, boolean showControls, boolean loop, boolean startMuted, boolean startPaused,
			Dimensions dimensions, String startStyle, String stopStyle) {
		play(url, showControls, loop, startMuted, startPaused, dimensions, "playVideo");
	}

	/**
	 * A player over the ad, at the dimensions in pixels or full screen when they are null, with a
	 * close button.
	 */
	private void play(final String url, final boolean controls, final boolean loop, final boolean muted,
			final boolean paused, final Dimensions dimensions, final String action) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				final FrameLayout player = new FrameLayout(mActivity);
				final VideoView video = new VideoView(mActivity);
				final MraidPlayerListener listener = new MraidPlayerListener() {
					public void onPrepared() {
						injectJavaScript("window.mraidview.fireChangeEvent({ player: 'prepared'});");
					}

					public void onComplete() {
						injectJavaScript("window.mraidview.fireChangeEvent({ player: 'complete'});");
					}

					public void onError() {
						ViewUtils.removeFromParent(player);
						raiseError("Player error", action);
					}
				};
				video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						// Looping, volume and start need the prepared MediaPlayer, so they are
						// applied here.
						mp.setLooping(loop);
						if (muted) {
							mp.setVolume(0f, 0f);
						}
						if (!paused) {
							video.start();
						}
						listener.onPrepared();
					}
				});
				video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						listener.onComplete();
					}
				});
				video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what, int extra) {
						listener.onError();
						// Returning true marks the error handled, so the completion listener does
						// not fire as well.
						return true;
					}
				});
				if (controls) {
					MediaController mediaController = new MediaController(mActivity);
					mediaController.setAnchorView(video);
					video.setMediaController(mediaController);
				}
				player.addView(video, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				ImageButton close = new ImageButton(mActivity);
				close.setImageResource(mAdApplicationContext.getXAdSDKResource().video_close);
				close.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Playback stops before the player leaves the screen.
						video.stopPlayback();
						ViewUtils.removeFromParent(player);
					}
				});
				player.addView(close, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						Gravity.TOP | Gravity.RIGHT));
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				if (dimensions != null) {
					// Same placement as expand: size in pixels, margins from the content frame's
					// top left.
					lp = new FrameLayout.LayoutParams(dimensions.width, dimensions.height, Gravity.TOP | Gravity.LEFT);
					lp.leftMargin = dimensions.x;
					lp.topMargin = dimensions.y;
				}
				getContentFrame().addView(player, lp);
				// The URI is set last, once the player is attached; preparing then leads to the
				// prepared listener.
				video.setVideoURI(Uri.parse(url));
			}
		});
	}

	/**
	 * Stops the controllers' listeners and frees the view.
	 */
	public void dispose() {
		// Stops the controllers' listeners, such as the location listeners, so none of them call
		// into the destroyed view.
		mDisplayController.stopAllListeners();
		mLocationController.stopAllListeners();
		// The bridges are removed before destroy, so the page can no longer reach the controllers.
		removeJavascriptInterface(DISPLAY_BRIDGE);
		removeJavascriptInterface(LOCATION_BRIDGE);
		ViewUtils.removeFromParent(this);
		destroy();
	}
}
