package org.ixvatro.download;

import java.net.URL;

/**
 * Downloads the bytes mStartByte to mEndByte of a URL into an output file, on its own thread,
 * which starts when it is built.
 */
public abstract class DownloadThread implements Runnable {

	protected URL mURL;
	protected String mOutputFile;
	protected int mStartByte;
	protected int mEndByte;
	protected volatile boolean mIsFinished = false;
	private Thread mThread;

	public DownloadThread(int idx, URL url, String outputFile, int startByte, int endByte) {
		this.mURL = url;
		this.mOutputFile = outputFile;
		this.mStartByte = startByte;
		this.mEndByte = endByte;
		this.download();
	}

	/**
	 * Starts a new thread from mStartByte, which moves forward as bytes are written.
	 */
	public void download() {
		this.mThread = new Thread(this);
		this.mThread.start();
	}

	public void waitFinish() throws InterruptedException {
		this.mThread.join();
	}

	public boolean isFinished() {
		return this.mIsFinished;
	}
}
