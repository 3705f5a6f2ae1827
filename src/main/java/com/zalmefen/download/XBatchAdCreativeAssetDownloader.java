/*
 * Runs one XAdCreativeAssetDownloader per ad in a native response package and combines their
 * outcomes. resume() resets the counters and dispatches BATCH_JOB_STARTED. It then starts each
 * downloader whose asset is flagged for update or not fully cached, and counts any other ad as
 * resolved at once. Each resolved item dispatches SINGLE_JOB_COMPLETED, with success set by
 * whether its asset is fully cached. When every item is resolved, BATCH_JOB_COMPLETED is sent,
 * with success only if none failed. An empty package completes successfully at once.
 */
package com.zalmefen.download;

import android.content.Context;
import android.util.Log;

import com.zalmefen.vo.XAdInstance;
import com.zalmefen.vo.XNativeAdResponsePackage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.ixvatro.events.IXYDEvent;
import org.ixvatro.events.IXYDEventDispatcher;
import org.ixvatro.events.IXYDEventListener;
import org.ixvatro.events.XYDEvent;
import org.ixvatro.events.XYDEventDispatcher;

/**
 * The XBatchAdCreativeAssetDownloader class to download multiple creative asset
 * at the same time when there are more than one ad in Ad Package
 */
public class XBatchAdCreativeAssetDownloader extends XYDEventDispatcher implements IXYDEventDispatcher{
	private static final String TAG = "XBatchAdCreativeAssetDownloader";
	
	/**
	 * Filled once in the constructor and reused on every resume, so its size is the batch total.
	 */
	private List<XAdCreativeAssetDownloader> mCreativeDownloaders = new ArrayList<XAdCreativeAssetDownloader>();
	
	private XNativeAdResponsePackage mNativeAdResponsePKG;
	/**
	 * Number of items resolved either way since the last resume, compared with the list size to
	 * find the end of the batch.
	 */
	private AtomicInteger resolvedDownloadingNum = new AtomicInteger(0);

	/**
	 * One handler serves both "complete" and "error". The cast holds because the child downloaders
	 * dispatch only InternalEvent.
	 */
	IXYDEventListener downloadEventListener = new IXYDEventListener(){
		public void run(IXYDEvent event) {
			XAdCreativeAssetDownloader.InternalEvent myEvent = (XAdCreativeAssetDownloader.InternalEvent)event;

			handleDownloadingResolved(myEvent.getType(),myEvent.instance);
		}};
	
	/** init a XBatchAdAssetDownloader which will do download job action for all ad in content
	 */
	public XBatchAdCreativeAssetDownloader(Context mContext,XNativeAdResponsePackage pkg){
		mNativeAdResponsePKG = pkg;
		
		List<XAdInstance> adList = this.mNativeAdResponsePKG.getAllXAds();
		for(int i=0; i< adList.size(); i++){
			XAdInstance instance = adList.get(i);
			
			XAdCreativeAssetDownloader aDownloader = new XAdCreativeAssetDownloader(instance);
			this.mCreativeDownloaders.add(aDownloader);
		}
		
	}
	
	/**
	 * Number of resolved items whose asset is not completely cached.
	 */
	private AtomicInteger failedJobNum = new AtomicInteger(0);
	
	/** public method to resume download startup
	 */
	public void resume(){
		resolvedDownloadingNum.set(0);
		failedJobNum.set(0);
		this.dispatchEvent(new InnerEvent(InnerEvent.BATCH_JOB_STARTED));
		
		if(this.mCreativeDownloaders.size()>0){
			for(int i=0; i<this.mCreativeDownloaders.size(); i++){
				XAdCreativeAssetDownloader aCreativeAssetDownloader = this.mCreativeDownloaders.get(i);
				XAdInstance instance = aCreativeAssetDownloader.getXAdInstance();
				
				// True when the asset is flagged for update or is not yet fully cached.
				Boolean bAssetNotDownloadedOrNotCompleteYet = (instance.shouldUpdateCreativeAsset || (! instance.isCreativeAssetCompletelyCached()));
				
				Log.i(TAG,"shouldUpdateCreative="+bAssetNotDownloadedOrNotCompleteYet+", ie="+instance.creativeID+", rs="+instance.creativeRemoteURL);
				
				if(bAssetNotDownloadedOrNotCompleteYet){
					// Clearing listeners first keeps a repeated resume from registering the
					// handler twice, which would count one download twice.
					aCreativeAssetDownloader.removeAllListeners();
					aCreativeAssetDownloader.addEventListener("complete", downloadEventListener);
					aCreativeAssetDownloader.addEventListener("error", downloadEventListener);
					aCreativeAssetDownloader.resume();
				}else{
					// Cached items resolve synchronously, so with every asset cached
					// BATCH_JOB_COMPLETED is dispatched from inside this loop.
					handleDownloadingResolved("complete", instance);
				}
			}
		}else{
			// Without this, an empty batch would never finish, because no item would ever call
			// handleDownloadingResolved.
			this.dispatchEvent(new InnerEvent(InnerEvent.BATCH_JOB_COMPLETED, null, true));//empty job is considered as completed success
		}
	}
	
	public void pause(){
		for(int i=0; i<this.mCreativeDownloaders.size(); i++){
			XAdCreativeAssetDownloader aCreativeAssetDownloader = this.mCreativeDownloaders.get(i);
			aCreativeAssetDownloader.pause();
		}
	}
	
	public void cancel(){
		for(int i=0; i<this.mCreativeDownloaders.size(); i++){
			XAdCreativeAssetDownloader aCreativeAssetDownloader = this.mCreativeDownloaders.get(i);
			aCreativeAssetDownloader.cancel();
		}
	}

	/**
	 * Synchronized so that counting and the completion check act as one step when several children
	 * report at once.
	 */
	private synchronized void handleDownloadingResolved(String eventType, XAdInstance instance) {
		resolvedDownloadingNum.incrementAndGet();
		
		// Failure is judged from the cache state, not from eventType, so a "complete" event with
		// an incomplete cache still counts as failed.
		if(! instance.isCreativeAssetCompletelyCached()){
			failedJobNum.incrementAndGet();
		}
		this.dispatchEvent(new InnerEvent(InnerEvent.SINGLE_JOB_COMPLETED, instance, instance.isCreativeAssetCompletelyCached()));
		
		Log.i(TAG,"downloaded/total="+resolvedDownloadingNum.get()+"/"+this.mCreativeDownloaders.size()+", ie="+instance.creativeID);

		// With three ads, the third resolution brings the count to 3, which reaches the size of 3
		// and sends the batch event.
		if (resolvedDownloadingNum.get() >= this.mCreativeDownloaders.size()) {
			this.dispatchEvent(new InnerEvent(InnerEvent.BATCH_JOB_COMPLETED, null, (failedJobNum.get()>0)?false:true));//job is considered as completed success only if none failed
		}
	}
	
    public class InnerEvent extends XYDEvent {
		
    	public static final String BATCH_JOB_STARTED = "BATCH_JOB_STARTED";
    	
    	public static final String BATCH_JOB_COMPLETED = "BATCH_JOB_COMPLETED";
    	
    	public static final String SINGLE_JOB_COMPLETED = "SINGLE_JOB_COMPLETED";
    	
    	public XAdInstance adInstance;
    	
    	/**
    	 * Defaults to true for events built without a success value, such as BATCH_JOB_STARTED.
    	 */
    	public Boolean success = true;
    	
    	public InnerEvent(String type){
            super(type);
    	}
    	
    	public InnerEvent(String type, XAdInstance adInstance){
            super(type);
            this.adInstance = adInstance;
    	}
    	
    	public InnerEvent(String type, XAdInstance adInstance, Boolean success){
            super(type);
            this.adInstance = adInstance;
            this.success = success;
    	}
	    	
    }

}
