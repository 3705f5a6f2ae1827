/*
 * Loads a URL on a new thread per call. Each thread opens the connection, waits for the status,
 * and reads the body only for 2xx codes. It then posts one event to the main looper through the
 * Handler, where it is dispatched unless close has run by then. mConnection and mClosed are read
 * and written by the loader thread, the main thread and close, which is why both are volatile.
 */
package org.ixvatro.common.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import org.ixvatro.common.util.StringUtils;
import org.ixvatro.events.URLLoaderEvent;
import org.ixvatro.events.XYDEventDispatcher;

/**
 * Loads a URL off the UI thread and dispatches the outcome on the main thread:
 * "URLLoader.Load.Complete" with the body under "message", or "URLLoader.Load.Error".
 */
public class XYDURLLoader extends XYDEventDispatcher {

	private static final String TAG = "XYDURLLoader";

	public static final String LOAD_COMPLETE = "URLLoader.Load.Complete";
	public static final String LOAD_ERROR = "URLLoader.Load.Error";

	private volatile boolean mClosed = false;
	private volatile HttpURLConnection mConnection;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public void load(final XYDURLRequest request, final double timeoutSeconds) {
		new Thread(new Runnable() {
			public void run() {
				String type = LOAD_ERROR;
				String message;
				try {
					mConnection = (HttpURLConnection) new URL(request.getURL()).openConnection();
					// Seconds become milliseconds, truncated to int: 2.5 gives 2500; anything
					// under 0.001 gives 0, which HttpURLConnection takes as no timeout.
					mConnection.setConnectTimeout((int) (timeoutSeconds * 1000));
					mConnection.setReadTimeout((int) (timeoutSeconds * 1000));
					if (request.getUserAgent() != null) {
						mConnection.setRequestProperty("User-Agent", request.getUserAgent());
					}
					int code = mConnection.getResponseCode();
					// Integer division keeps only the hundreds digit: 204 / 100 = 2 counts as
					// success, while 304 / 100 = 3 becomes the message "HTTP 304".
					if (code / 100 == 2) {
						message = StringUtils.fromStream(mConnection.getInputStream());
						type = LOAD_COMPLETE;
					} else {
						message = "HTTP " + code;
					}
				} catch (Exception e) {
					// Any failure, including a malformed URL or a timeout, leaves type at
					// LOAD_ERROR and sends the exception text as the message.
					message = e.toString();
				} finally {
					if (mConnection != null) {
						mConnection.disconnect();
					}
				}
				Log.i(TAG, type + " " + request.getURL());
				dispatchOnMainThread(new URLLoaderEvent(type, message, request.getURL(), null));
			}
		}).start();
	}

	private void dispatchOnMainThread(final URLLoaderEvent event) {
		mHandler.post(new Runnable() {
			public void run() {
				// The flag is checked when the posted runnable runs, so an event queued just
				// before close is still dropped.
				if (!mClosed) {
					dispatchEvent(event);
				}
			}
		});
	}

	/**
	 * Drops the connection; nothing is dispatched afterwards.
	 */
	public void close() {
		mClosed = true;
		HttpURLConnection connection = mConnection;
		if (connection != null) {
			connection.disconnect();
		}
	}
}
