package org.ixvatro.download;

import java.net.URL;

/**
 * Creates the downloads of the creative assets.
 */
public class DownloadManager {

	private static DownloadManager theInstance = null;

	private int mConnectionNumOfPerDownload = 1;

	public static synchronized DownloadManager getInstance() {
		if (theInstance == null) {
			theInstance = new DownloadManager();
		}
		return theInstance;
	}

	private DownloadManager() {
	}

	public void setConnectionNumOfPerDownload(int connectionNum) {
		this.mConnectionNumOfPerDownload = connectionNum;
	}

	/**
	 * A video download asks for byte ranges, so it can resume from its break point.
	 */
	public Downloader createDownload(URL url, String outputFolder, String fileName, Boolean isVideo) {
		return new HttpDownloader(url, outputFolder, fileName, this.mConnectionNumOfPerDownload, isVideo);
	}
}
