/*
 * Downloads a URL over HTTP into the file at mOutputFolder + mFileName, either as one stream or
 * split into byte ranges handled by HttpDownloadThread workers that each write at their own offset
 * in the same file. run() opens a probe connection to read the status and content length, records
 * mFileSize the first time, then builds the worker list on a first run or restarts the unfinished
 * workers on later runs. It waits for every worker and sets COMPLETE only if the state is still
 * DOWNLOADING. Workers share the outer state: they report bytes through downloaded() and switch
 * the whole download to ERROR through error().
 */
package org.ixvatro.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader extends Downloader {

	private static final String TAG = "HttpDownloader";

	/**
	 * A filename is applied only when it is non-blank; otherwise mFileName keeps whatever the
	 * superclass constructor gave it.
	 */
	public HttpDownloader(URL url, String outputFolder, String filename, int numConnections,
			Boolean supportResumeFromBreakPoint) {

		super(url, outputFolder, numConnections, supportResumeFromBreakPoint);

		if (filename != null && filename.trim().length() > 0) {
			this.mFileName = filename;
		}
	}

	private void error() {
		setState(ERROR);
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) mURL.openConnection();
			// The probe connection waits at most 10 seconds to connect and is used only for the
			// status code and length, never for the body.
			connection.setConnectTimeout(10000);
			connection.connect();

			if ((connection.getResponseCode() / 100 != 2)) {
				error();
			}

			// getContentLength() returns -1 when the server sends no length, so the check below
			// also covers an unknown size.
			int size = connection.getContentLength();

			if (size < 1) {
				error();
			}

			// -1 means the size is not yet known, so only the first probe sets it and later runs
			// keep that size.
			if (mFileSize == -1) {
				mFileSize = size;
				stateChanged();
			}

			if (mState == DOWNLOADING) {
				// An empty list means the first run, so workers are created; otherwise the
				// existing workers are resumed.
				if (mListDownloadThread.size() == 0) {
					// Files above 1600KB are split across mNumConnections ranges, when the server is
					// asked for ranges.
					if (mFileSize > 1638400 && mSupportResumeFromBreakPoint) {
						// 1600KB
						int every = Math.round((float) mFileSize / mNumConnections / 4096.0F)
								* 4096;
						// every is the per-connection share rounded to a multiple of 4096; e.g.
						// 2,000,000 bytes over 3 connections gives round(162.76) = 163, so every =
						// 667648 and the ranges are 0-667647, 667648-1335295 and 1335296-2002943,
						// the last reaching past the file end.
						int from = 0;
						int to = every - 1;
						int idx = 1;
						HttpDownloadThread downloadThread = new HttpDownloadThread(idx, mURL, mOutputFolder + mFileName, from, to);
						mListDownloadThread.add(downloadThread);
						// download from every part..
						idx++;
						// Stops once a range end reaches or passes the last byte.
						while (to < mFileSize - 1) {
							from = to + 1;
							to += every;
							downloadThread = new HttpDownloadThread(idx, mURL, mOutputFolder + mFileName, from, to);
							mListDownloadThread.add(downloadThread);
							idx++;
						}
					} else {
						// One worker covers the whole file when it is small or ranges are not
						// requested.
						HttpDownloadThread downloadThread = new HttpDownloadThread(1, mURL, mOutputFolder + mFileName, 0,
								mFileSize);
						mListDownloadThread.add(downloadThread);
					}
				} else {
					// Each unfinished worker resumes from its advanced start byte, so bytes
					// already written are not fetched again.
					for (int i = 0; i < mListDownloadThread.size(); ++i) {
						if (!mListDownloadThread.get(i).isFinished()) {
							mListDownloadThread.get(i).download();
						}
					}
				}
				// Blocks until each worker returns, so COMPLETE cannot be set while a range is
				// still downloading.
				for (int i = 0; i < mListDownloadThread.size(); ++i) {
					mListDownloadThread.get(i).waitFinish();
				}

				// Checked again because a worker may have set ERROR, or the state may have
				// changed, during the wait.
				if (mState == DOWNLOADING) {
					setState(COMPLETE);
				}

			}
		} catch (Exception e) {
			error();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Fetches one byte range and writes it into the shared output file starting at mStartByte.
	 */
	private class HttpDownloadThread extends DownloadThread {

		private static final String TAG = "HttpDownloadThread";

		public HttpDownloadThread(int idx, URL URL, String outputFile, int start, int end) {
			super(idx, URL, outputFile, start, end);
		}

		@Override
		public void run() {
			BufferedInputStream bis = null;
			RandomAccessFile raf = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
				// The Range header is inclusive at both ends and is sent only when range requests
				// are enabled.
				if (HttpDownloader.this.mSupportResumeFromBreakPoint) {
					String sProperty = mStartByte + "-" + mEndByte;
					conn.setRequestProperty("Range", "bytes=" + sProperty);
				}
				conn.connect();
				if ((conn.getResponseCode() / 100 != 2))
					HttpDownloader.this.error();

				bis = new BufferedInputStream(conn.getInputStream());
				raf = new RandomAccessFile(mOutputFile, "rw");
				// Seeking to the range start lets workers write separate regions of the same file.
				raf.seek(mStartByte);

				int downloadBytes = 0;
				byte[] mBuffer = new byte[4096];
				// The state is read before each read, so a state change stops the worker within
				// one 4096-byte chunk.
				while (HttpDownloader.this.mState == DOWNLOADING
						&& (downloadBytes = bis.read(mBuffer, 0, 4096)) != -1) {
					raf.write(mBuffer, 0, downloadBytes);
					mStartByte += downloadBytes;
					// Progress is the absolute file offset over the total size; e.g. the worker
					// starting at 667648 reports 671744 / 2000000 ≈ 0.336 after its first full
					// chunk.
					HttpDownloader.this.downloaded(downloadBytes, (float) mStartByte / (float) HttpDownloader.this.mFileSize);
				}
				// The worker is marked finished only when the stream ended while the download was
				// still active.
				if (HttpDownloader.this.mState == DOWNLOADING) {
					mIsFinished = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
				HttpDownloader.this.error();
			} finally {
				// Each close has its own try, so a failure closing the file still lets the stream
				// be closed.
				if (raf != null)
					try {
						raf.close();
					} catch (IOException e) {
						Log.e(TAG, e.getMessage());
					}
				if (bis != null)
					try {
						bis.close();
					} catch (IOException e) {
						Log.e(TAG, e.getMessage());
					}
			}
		}
	}

}
