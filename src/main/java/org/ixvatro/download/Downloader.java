package org.ixvatro.download;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.ixvatro.common.util.FileUtils;

/**
 * Downloads one URL into mOutputFolder + mFileName. Observers are told of every change of state,
 * size or progress.
 */
public abstract class Downloader extends Observable implements Runnable {

	public static final int DOWNLOADING = 0;
	public static final int PAUSED = 1;
	public static final int COMPLETE = 2;
	public static final int CANCELLED = 3;
	public static final int ERROR = 4;

	protected URL mURL;
	protected String mOutputFolder;
	protected String mFileName;
	protected int mNumConnections;
	protected Boolean mSupportResumeFromBreakPoint;
	protected int mFileSize = -1;
	protected volatile int mState = DOWNLOADING;
	protected int mDownloaded = 0;
	protected List<DownloadThread> mListDownloadThread = new ArrayList<DownloadThread>();

	public Downloader(URL url, String outputFolder, int numConnections, Boolean supportResumeFromBreakPoint) {
		this.mURL = url;
		this.mOutputFolder = outputFolder;
		this.mFileName = FileUtils.getFileNameByUrl(url.toString());
		this.mNumConnections = numConnections;
		this.mSupportResumeFromBreakPoint = supportResumeFromBreakPoint;
	}

	/**
	 * Observers hear of a state only when it changes, so an error seen by several threads is
	 * reported once.
	 */
	protected synchronized void setState(int state) {
		if (this.mState != state) {
			this.mState = state;
			this.stateChanged();
		}
	}

	protected void stateChanged() {
		this.setChanged();
		this.notifyObservers();
	}

	/**
	 * Called by the download threads as bytes arrive.
	 */
	protected synchronized void downloaded(int bytes, float fraction) {
		this.mDownloaded += bytes;
		this.stateChanged();
	}

	public int getState() {
		return this.mState;
	}

	/**
	 * Percent of the file written, 0 while the size is unknown.
	 */
	public float getProgress() {
		return this.mFileSize > 0 ? Math.min(100f, this.mDownloaded * 100f / this.mFileSize) : 0f;
	}

	public void resume() {
		this.setState(DOWNLOADING);
		new Thread(this).start();
	}

	public void pause() {
		this.setState(PAUSED);
	}

	public void cancel() {
		this.setState(CANCELLED);
	}
}
