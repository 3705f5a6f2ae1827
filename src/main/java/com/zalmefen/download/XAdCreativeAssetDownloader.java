/*
 * Downloads one ad instance's creative from its remote URL to the local path held on the instance,
 * through the shared DownloadManager. resume() creates a download and observes it. Each update
 * copies the progress into the instance and dispatches an InternalEvent, "complete" or "error",
 * that carries the instance. A malformed URL also dispatches "error". Before resume, pause and
 * cancel do nothing and getState reports ERROR.
 */
package com.zalmefen.download;

import android.util.Log;

import com.zalmefen.vo.XAdInstance;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

import org.ixvatro.constants.IOpenAdContants;
import org.ixvatro.download.DownloadManager;
import org.ixvatro.download.Downloader;
import org.ixvatro.events.IXYDEventDispatcher;
import org.ixvatro.events.XYDEvent;
import org.ixvatro.events.XYDEventDispatcher;

/**
 * The XAdCreativeAssetDownloader class to download the creative asset (e.g. image, video...)
 */
public class XAdCreativeAssetDownloader extends XYDEventDispatcher implements Observer, IXYDEventDispatcher
{
	private static final String TAG = "XAdCreativeAssetDownloader";
	
	//state == 0
	public static final int DOWNLOADING = 0;
	//state == 1
	public static final int PAUSED = 1;
	//state == 2
	public static final int COMPLETED = 2;
	//state == 3
	public static final int CANCELLED = 3;
	//state == 4
	public static final int ERROR = 4;
	
	/**
	 * Its type is "complete" or "error", and the instance tells listeners which ad it concerns.
	 */
	public class InternalEvent extends XYDEvent{
    	
    	public XAdInstance instance;
    	
    	public InternalEvent(String type, XAdInstance instance){
            super(type);
            this.instance = instance;
    	}
	}
	
	private XAdInstance mAdInstance;
	private Downloader mDownloader;
	
	public XAdCreativeAssetDownloader(XAdInstance xAdInstance){
		mAdInstance = xAdInstance;
	}
	
	public void resume(){
		// The count is set on the shared DownloadManager singleton, so it applies beyond this
		// download; calculateConnectionNum returns 1.
		DownloadManager.getInstance().setConnectionNumOfPerDownload(this.calculateConnectionNum());
		doDownload(mAdInstance.creativeRemoteURL);
	}
	
    private void doDownload(String url) {
        // Splits at the last '/': "/cache/ads/a.mp4" gives outdir "/cache/ads/" and filename
        // "a.mp4", while a path with no '/' gives an empty outdir and the whole path as filename.
        String filename = mAdInstance.creativeLocalURL.substring(mAdInstance.creativeLocalURL.lastIndexOf('/')+1);
        String outdir = mAdInstance.creativeLocalURL.substring(0, mAdInstance.creativeLocalURL.lastIndexOf('/')+1);
        try {
        
        	//设置下载优先级
        	Boolean isVideo = (mAdInstance.getXAdResponse().getAdSlotType().isLinear() && (mAdInstance.getCreativeType() == IOpenAdContants.CreativeType.VIDEO));
        	
        	mDownloader = DownloadManager.getInstance().createDownload(new URL(url), outdir, filename, isVideo);
            // The observer is added before resume() so that update() sees the transfer from its
            // start.
            mDownloader.addObserver(this);
            mDownloader.resume();
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage());
            this.dispatchEvent(new InternalEvent("error",this.mAdInstance));
        }
        
    }
	
	public void pause(){
		if (getDownloader() != null){
			mDownloader.pause();
		}
	}
	
	public int getState(){
		if (getDownloader() != null){
			return mDownloader.getState();
		}
		// No download exists before resume(), and that case reports ERROR.
		return ERROR;
	}
	
	public void cancel(){
		if (getDownloader() != null){
			mDownloader.cancel();
		}
	}
	
	public Downloader getDownloader(){
		return mDownloader;
	}

	public void update(Observable o, Object arg) {
		Downloader dl = (Downloader) o;
		
		// Progress is copied on every notification, including pauses and failures.
		mAdInstance.setCreativeCachedPercent(dl.getProgress()); //reset cachedPercent 
		
    	// These checks rely on this class's state constants matching the values Downloader
    	// reports.
    	if (dl.getState() == COMPLETED) {
			Log.i(TAG, "COMPLETED, getProgress="+dl.getProgress());
    		this.dispatchEvent(new InternalEvent("complete",this.mAdInstance));
    	}
    	
    	if (dl.getState() == ERROR) {
			Log.i(TAG, "ERROR, getProgress="+dl.getProgress());
    		this.dispatchEvent(new InternalEvent("error",this.mAdInstance));
    	}
	}
	
	public XAdInstance getXAdInstance(){
		return mAdInstance;
	}

	private int calculateConnectionNum() {
		//默认
		return 1;
	}
}
