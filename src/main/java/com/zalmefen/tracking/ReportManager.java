package com.zalmefen.tracking;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.ixvatro.common.util.FileUtils;

/**
 * Sends tracking URLs. Those that fail are kept in the tracking file, one after another with a
 * space between them, until rsyncLocalFile sends them again.
 */
public class ReportManager {

	private static final String TAG = "ReportManager";
	private static final String SEPARATOR = " ";

	private static ReportManager theInstance = null;

	private String mTrackingFilePath;
	private int mConnectTimeout;
	private int mReadTimeout;
	private int mRetries;

	public static synchronized ReportManager getInstance() {
		if (theInstance == null) {
			theInstance = new ReportManager();
		}
		return theInstance;
	}

	private ReportManager() {
	}

	/**
	 * @param connectTimeout in ms
	 * @param readTimeout in ms
	 * @param retries further tries of a URL after its first fails
	 */
	public void init(Context context, String trackingFilePath, int connectTimeout, int readTimeout, int retries) {
		this.mTrackingFilePath = trackingFilePath;
		this.mConnectTimeout = connectTimeout;
		this.mReadTimeout = readTimeout;
		this.mRetries = retries;
	}

	/**
	 * Sends each URL on the calling thread and keeps the ones that fail.
	 */
	public void sendXAdHttpTracking(List<String> urls) {
		StringBuilder failed = new StringBuilder();
		for (int i = 0; i < urls.size(); i++) {
			if (!this.send(urls.get(i))) {
				failed.append(urls.get(i)).append(SEPARATOR);
			}
		}
		if (failed.length() > 0) {
			synchronized (this) {
				FileUtils.writeString2File(this.mTrackingFilePath, failed.toString(), Boolean.TRUE);
			}
		}
	}

	/**
	 * Sends the kept URLs again off the UI thread; those that still fail are kept.
	 */
	public void rsyncLocalFile() {
		new Thread(new Runnable() {
			public void run() {
				List<String> urls = new ArrayList<String>();
				synchronized (ReportManager.this) {
					String kept = FileUtils.readFile2String(mTrackingFilePath, Boolean.TRUE);
					for (String url : kept.trim().split(SEPARATOR)) {
						if (url.length() > 0) {
							urls.add(url);
						}
					}
					FileUtils.writeString2File(mTrackingFilePath, "", Boolean.FALSE);
				}
				sendXAdHttpTracking(urls);
			}
		}).start();
	}

	private boolean send(String url) {
		for (int i = 0; i <= this.mRetries; i++) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(this.mConnectTimeout);
				connection.setReadTimeout(this.mReadTimeout);
				if (connection.getResponseCode() / 100 == 2) {
					return true;
				}
			} catch (Exception e) {
				Log.e(TAG, url + " " + e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return false;
	}
}
