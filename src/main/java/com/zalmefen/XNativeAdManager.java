/*
 * Runs a lazily created singleton that keeps a local cache of native ads: it loads the saved
 * ad-server response from a JSON file, deletes asset files the response no longer references, asks
 * a batch ad-server proxy for fresh ads, and then downloads creatives while serving cached ads on
 * request. Setters fill the shared XAdManagerContext and must run before startNativeAdServer,
 * which is meant to run once. Proxy, downloader and network-controller events come back through
 * listener fields and drive mState, the mAllowNativeAdServing gate and the single
 * mNativeAdResponsePKG. Every change to the package is written back to disk on a background
 * thread, and NATIVE_AD_SERVER_START_SUCCESS is dispatched whenever a start or refresh path ends.
 */
package com.zalmefen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalmefen.ad.cfg.XAdSDKConf;
import com.zalmefen.download.XBatchAdCreativeAssetDownloader;
import com.zalmefen.events.XAdVPAIDAdEvent;
import com.zalmefen.proxy.BatchNativeAPIAdServerProxy;
import com.zalmefen.tracking.ReportManager;
import com.zalmefen.vo.XAdHttpTracking;
import com.zalmefen.vo.XAdInstance;
import com.zalmefen.vo.XNativeAdResponse;
import com.zalmefen.vo.XNativeAdResponsePackage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.ixvatro.common.util.FileSystemUtils;
import org.ixvatro.common.util.FileUtils;
import org.ixvatro.common.util.JsonPrettyPrinter;
import org.ixvatro.common.util.StringUtils;
import org.ixvatro.common.util.URIUtil;
import org.ixvatro.common.util.Utils;
import org.ixvatro.common.util.XFSDescriptor;
import org.ixvatro.constants.IOpenAdContants;
import org.ixvatro.constants.IOpenAdEnum;
import org.ixvatro.controller.BasicNetworkBroadcastReceiver;
import org.ixvatro.controller.BasicNetworkController;
import org.ixvatro.events.IXYDEvent;
import org.ixvatro.events.IXYDEventDispatcher;
import org.ixvatro.events.IXYDEventListener;
import org.ixvatro.events.OpenAdNetworkEvent;
import org.ixvatro.events.XYDEvent;
import org.ixvatro.events.XYDEventDispatcher;
import org.ixvatro.gemo.CGSize;

public class XNativeAdManager extends XYDEventDispatcher implements IXYDEventDispatcher{

	private static final String TAG = "XNativeAdManager";
	/**
	 * Created on the first getInstance call and reused after that; the listeners below also reach
	 * the manager through getInstance.
	 */
	private static XNativeAdManager theInstance = null;
	
	public final static String NATIVE_AD_SERVER_START_SUCCESS = "NATIVE_AD_SERVER_START_SUCCESS";
	public final static String NATIVE_AD_SERVER_START_FAILED = "NATIVE_AD_SERVER_START_FAILED";
	
	public static final int MAX_NATIVE_VIDEO_AD_NUM =  10;
	public static final int MIN_FREE_SIZE = 500;

	/**
	 * readNativeAdResponse builds one XNativeAdResponse per entry, in this order, from the
	 * matching key of the saved JSON.
	 */
	public static final IOpenAdContants.AdSlotType[] SUPPORTED_AD_SLOT_TYPES = {IOpenAdContants.AdSlotType.DISPLAY,
			IOpenAdContants.AdSlotType.PREROLL, IOpenAdContants.AdSlotType.PAUSEROLL};

	/**
	 * Moves only forward from UNKNOWN through startNativeAdServer, and is then set by the proxy,
	 * downloader and network listeners.
	 */
	private XNativeAdManagerState mState = XNativeAdManagerState.UNKNOWN;

	/**
	 * Holds the parsed response JSON keyed by slot; the constructor fills it with a default error
	 * object, and readNativeAdResponse replaces it with the file contents.
	 */
	private JSONObject mNativeASData = new JSONObject();

	public XAdManagerContext managerContext = new XAdManagerContext();
	
	
	private BasicNetworkController mNetworkController;
	private XBatchAdCreativeAssetDownloader mBatchAdCreativeAssetDownloader;
	/**
	 * Handles the downloader's three event types; every event first sets the state to
	 * ASSET_DOWNLOAD_IN_PROGRESS, and only BATCH_JOB_COMPLETED replaces that with a final state.
	 */
	private IXYDEventListener batchDownloadEventListener = new IXYDEventListener() {
		@Override
		public void run(IXYDEvent anEvent) {
			mState = XNativeAdManagerState.ASSET_DOWNLOAD_IN_PROGRESS;
			XBatchAdCreativeAssetDownloader.InnerEvent ie = (XBatchAdCreativeAssetDownloader.InnerEvent)anEvent;
			String parm = "";
			if(ie.adInstance != null){
				parm = ", isCompleted=" + ie.success + ", ie=" + ie.adInstance.creativeID + ", url=" + ie.adInstance.creativeRemoteURL;
			}
			Log.i(TAG, "type=" + anEvent.getType() + parm);
			if("BATCH_JOB_STARTED".equalsIgnoreCase(ie.getType())){
				Log.i(TAG, "batchDownloadEventListener, " + ie.getType() + ", set mAllowNativeAdServing as false");
				mAllowNativeAdServing.set(false) ;
			}
			if("SINGLE_JOB_COMPLETED".equalsIgnoreCase(ie.getType())){
				// Each finished creative makes its own slot response recompute its filtered ads,
				// so a newly downloaded asset can be served before the whole batch ends.
				ie.adInstance.getXAdResponse().refreshFiltedAds();
			}
			if("BATCH_JOB_COMPLETED".equalsIgnoreCase(ie.getType())){
				Log.i(TAG, "batchDownloadEventListener, " + ie.getType() + ", set mAllowNativeAdServing as false");
				mAllowNativeAdServing.set(false);
				// A failed batch leaves the state PENDING, which networkStatusListener treats as
				// waiting for Wi-Fi and resumes on the next Wi-Fi event.
				mState = ie.success ? XNativeAdManagerState.ASSET_DOWNLOAD_SUCCESS : XNativeAdManagerState.ASSET_DOWNLOAD_PENDING;
				String testJson = mNativeAdResponsePKG.toTestNativeJSONObject().toString();
				Log.i(TAG, JsonPrettyPrinter.prettyPrintJson(testJson));
				Boolean isWIFI = IOpenAdContants.NetworkType.WIFI == Utils.getNetworkTypeEnum(managerContext.mApplicationContext);
				Log.i(TAG, "xcost batchDownloadEventListener isWIFI="+isWIFI);
				// startTime is the base for costTime, which refreshNativeAdServer computes once
				// the final write finishes.
				startTime = System.currentTimeMillis();
				// 下载完成后刷新native ad server
				refreshNativeAdServer(true, true);
			}
		}
	};

	private long startTime = 0;
	/**
	 * Reacts to network changes: Wi-Fi resumes a download that is PENDING or PAUSED, while any
	 * other network type pauses only a PENDING one, so a download already in progress keeps
	 * running.
	 */
	private IXYDEventListener networkStatusListener = new IXYDEventListener() {
		@Override
		public void run(IXYDEvent anEvent) {
			OpenAdNetworkEvent event = (OpenAdNetworkEvent)anEvent;
			IOpenAdContants.NetworkType type = event.getNetworkType();
			XNativeAdManagerState currentState = XNativeAdManager.getInstance().getState();
			if (type == IOpenAdContants.NetworkType.WIFI) {
				// 开始断点续传
				if (currentState == XNativeAdManagerState.ASSET_DOWNLOAD_PENDING ||
					currentState == XNativeAdManagerState.ASSET_DOWNLOAD_PAUSED) {
					XNativeAdManager.getInstance().resumeDownloading();
				}
			} else {
				if (currentState == XNativeAdManagerState.ASSET_DOWNLOAD_PENDING) {
					XNativeAdManager.getInstance().pauseDownloading();
				}
			}
		}
	};
	
	private BatchNativeAPIAdServerProxy mBatchNativeAPIAdServerProxy;
	/**
	 * Receives the proxy's start and done events; every branch of the done event ends with serving
	 * enabled and a success event, either right away or after the download batch completes.
	 */
	private IXYDEventListener batchAPIProxyASRequestListener = new IXYDEventListener() {
		@Override
		public void run(IXYDEvent anEvent) {
			BatchNativeAPIAdServerProxy.InnerEvent ie = (BatchNativeAPIAdServerProxy.InnerEvent)anEvent;
			BatchNativeAPIAdServerProxy proxy = (BatchNativeAPIAdServerProxy)ie.getTarget();
			if("EVENT_BATCH_REQUEST_START".equals(anEvent.getType())){
				Log.i(TAG, "batchAPIProxyASRequestListener EVENT_BATCH_REQUEST_START set mAllowNativeAdServing as true");
				mAllowNativeAdServing.set(false);
				XNativeAdManager.getInstance().mState = XNativeAdManagerState.AD_SERVER_REQUESTING;
			}
			if("EVENT_BATCH_REQUEST_DONE".equals(anEvent.getType())){
				// A failed request still reports NATIVE_AD_SERVER_START_SUCCESS, because the ads
				// already cached on disk can be served.
				mState = ie.success ? XNativeAdManagerState.AD_SERVER_REQUEST_SUCCESS : XNativeAdManagerState.AD_SERVER_REQUEST_ERROR;
				if(mState == XNativeAdManagerState.AD_SERVER_REQUEST_ERROR){
					Log.i(TAG, "batchAPIProxyASRequestListener REQUEST_ERROR set mAllowNativeAdServing as true");
					mAllowNativeAdServing.set(true);
					XNativeAdManager.this.dispatchEvent(new XYDEvent(NATIVE_AD_SERVER_START_SUCCESS));
				} else {
					// The network controller is built only once per manager life, and only when a
					// request was really sent; stopNetworkListener clears it so a later request
					// can build a new one.
					if (ie.isHttpRequestingFired) {
						if ( mNetworkController == null  ) {
							mNetworkController = new BasicNetworkController(managerContext.mApplicationContext);
							BasicNetworkBroadcastReceiver receiver = new BasicNetworkBroadcastReceiver(mNetworkController);
							mNetworkController.setNetworkBroadcastReceiver(receiver);
							mNetworkController.addEventListener("NetworkChanged" , networkStatusListener);
							mNetworkController.startNetworkListener();
						}
						// The timestamp is saved before downloading starts, so it marks the
						// request time and not the download end.
						mAdUpdateIndicator.refreshCachingTimestamp();
						mState = XNativeAdManagerState.ASSET_DOWNLOAD_START;
						// Writes the new package to disk without turning serving back on; serving
						// stays off until the batch finishes.
						refreshNativeAdServer(false, false);
						/**
						 * 下载文件
						 */
						mBatchAdCreativeAssetDownloader = new XBatchAdCreativeAssetDownloader(managerContext.mApplicationContext, mNativeAdResponsePKG);
						mBatchAdCreativeAssetDownloader.addEventListener("BATCH_JOB_STARTED", batchDownloadEventListener);
						mBatchAdCreativeAssetDownloader.addEventListener("SINGLE_JOB_COMPLETED", batchDownloadEventListener);
						mBatchAdCreativeAssetDownloader.addEventListener("BATCH_JOB_COMPLETED", batchDownloadEventListener);
						// A pause that happened before the downloader existed is kept in
						// forcePauseDownloading. In that case the new downloader is not resumed
						// until Wi-Fi returns.
						if (! forcePauseDownloading.get()) {
							mBatchAdCreativeAssetDownloader.resume();
						}
					} else {
						Log.i(TAG, "batchAPIProxyASRequestListener HttpRequestingFired not fired, set mAllowNativeAdServing as true");
						mAllowNativeAdServing.set(true);
						XNativeAdManager.this.dispatchEvent(new XYDEvent(NATIVE_AD_SERVER_START_SUCCESS));
					}
				}
			}
		};
	};

	/**
	 * Milliseconds between startTime and the end of the last background write; stays -1 until a
	 * write has finished.
	 */
	public long costTime = -1L;

	/**
	 * Creates the instance on the first call; every later call returns the same object.
	 */
	public static XNativeAdManager getInstance() {
		if (theInstance == null) {
			theInstance = new XNativeAdManager();
		}
		return theInstance;
	}
	
	 /**
	  * Serving starts enabled, so ads can be served before startNativeAdServer runs; each slot
	  * type gets a default error object, and a parse failure there is ignored.
	  */
	 private XNativeAdManager() {
		/**
		 * 默认保证可发广告
		 */
		Log.i(TAG, "new XNativeAdManager, set mAllowNativeAdServing as true");
		mAllowNativeAdServing.set(true);

		try {
			for(IOpenAdContants.AdSlotType type : IOpenAdContants.AdSlotType.values()){
				mNativeASData.put(type.getStringCode(), new JSONObject(DEFAULT_RESPONSE_ERR));
			}
		} catch (JSONException e) {
		}
	 }



	/**
	 * 用户的openudid
	 * @param openUDID
	 */
	public void setOpenUDID(String openUDID){
		// A null id is stored as an empty string, so later readers of mOpenUDID never see null.
		managerContext.mOpenUDID = openUDID==null ? "" : openUDID;
	}
	
	public void setScreenSize(int width, int height){
		managerContext.mScreenSize = new CGSize(width, height);
	}
	
	public void setScreenDensity(int mScreenDensity){
		managerContext.mScreenDensity = mScreenDensity;
	}
	
	public void setPrerollMockAdServer(String prerollMockAdServer){
		managerContext.prerollMockAdServer = prerollMockAdServer;
	}
	
	public void setDisplayMockAdServer(String displayMockAdServer){
		managerContext.displayMockAdServer = displayMockAdServer;
	}
	/**
	 * 单测的时候利用的mock数据
	 * @param pauserollMockAdServer
	 */
	public void setPauserollMockAdServer(String pauserollMockAdServer){
		managerContext.pauserollMockAdServer = pauserollMockAdServer;
	}
	/**
	 * @param mockInterval
	 */
	public void setMockAdInterval(long mockInterval){
		managerContext.mockInterval = mockInterval;
	}
	
	/**
	 * 为解决存储空间有限的时候对于广告下载和缓存的控制
	 * @param mock_MAX_NATIVE_VIDEO_AD_NUM
	 */
	public void setMock_MAX_NATIVE_VIDEO_AD_NUM(int mock_MAX_NATIVE_VIDEO_AD_NUM){
		managerContext.mock_MAX_NATIVE_VIDEO_AD_NUM = mock_MAX_NATIVE_VIDEO_AD_NUM;
	}
	
	/**
	 * @param mock_MIN_FREE_SIZE
	 */
	public void setMock_MIN_FREE_SIZE(int mock_MIN_FREE_SIZE){
		managerContext.mock_MIN_FREE_SIZE = mock_MIN_FREE_SIZE;
	}
	
	public void setMock_FORMAT_NATIVE_RESPONSE(Boolean mock_FORMAT_NATIVE_RESPONSE){
		managerContext.mock_FORMAT_NATIVE_RESPONSE = mock_FORMAT_NATIVE_RESPONSE;
	}
	
	public long getNativeASResponseRefresingCostTime(){
		return costTime;
	}
	
	/**
	 * Appends a slash unless StringUtils.n2last(localPath, 1) gives "/", then builds both file
	 * paths by concatenation; for example "/data/ads" becomes "/data/ads/", and the response file
	 * becomes "/data/ads/native_adserver.json".
	 */
	public void setContentPath(String localPath){
		
		localPath = "/".equalsIgnoreCase(StringUtils.n2last(localPath, 1)) ? localPath : localPath + "/";
		
		managerContext.mNativeAdAssetsFolderPath = localPath;
		managerContext.mNativeASResponsePath = localPath + "native_adserver.json";
		managerContext.mNativeTrackingPath = localPath + "native_report.txt";
	}
	
	public void mockATMPath(String mockFolderName){
		managerContext.mockFolderName = mockFolderName;
	}
	
	public String getNativeAdAssetFolderPath(){
		return managerContext.mNativeAdAssetsFolderPath;
	}

	AdUpdateIndicator mAdUpdateIndicator;
	/**
	 * ReportManager is initialised with mNativeTrackingPath, so setContentPath must come before
	 * this call for the tracking file path to be set; the update indicator is created only on the
	 * first call.
	 */
	public void setApplicationContext(Context applicationContext) {

		if (mAdUpdateIndicator == null) {
			mAdUpdateIndicator = new AdUpdateIndicator(applicationContext);
		}
		managerContext.mApplicationContext = applicationContext;
		ReportManager.getInstance()
				.init(applicationContext, managerContext.mNativeTrackingPath,2000,2000, 1);
	}
	 
	public void setVideoDuration(int videoDuration) {
		managerContext.videoDuration = videoDuration;
	}

	public void setUserAgent(String userAgent) {
		managerContext.userAgent = userAgent;
	}
	
	public void setCookie(String cookie) {
		managerContext.cookie = cookie;
	}
	
	public void setRST(String rst){
		// m3u8格式不透传rst
		managerContext.rst = "m3u8".equalsIgnoreCase(rst) ? null : rst;
	}
	
	public void setSite(String site){
		managerContext.site = site;
	}
	
	public void setPID(String pid){
		managerContext.pid = pid;
	}
	
	public void setAppVersion(String avs){
		managerContext.avs = avs;
	}		
	
	/**
	 * Each call writes the serialized package on its own new thread. One writer at a time
	 * serializes and writes, so the last write holds the latest package. The flag changes and
	 * event dispatch happen after the write, whether or not it succeeded.
	 */
	private void refreshNativeAdServer(final Boolean forceAllowNativeServing, final Boolean forceDispatchAdServingSuccess){
		// Does nothing until readNativeAdResponse has built a package, so calls made before
		// startNativeAdServer's worker reaches that point are not saved.
		if(null != mNativeAdResponsePKG){
			new Thread(new Runnable() {
				public void run() {
					// Locking on the manager keeps two writers from interleaving in the same file;
					// the flag changes below run outside the lock.
					synchronized (XNativeAdManager.this) {
						String json = mNativeAdResponsePKG.toNativeJSONObject().toString();
						if(managerContext.mock_FORMAT_NATIVE_RESPONSE){
							json = JsonPrettyPrinter.prettyPrintJson(json);
						}

						FileUtils.writeString2File(managerContext.mNativeASResponsePath, json, Boolean.FALSE);
					}
					if(forceAllowNativeServing){
						Log.i(TAG, "refreshNativeAdServer set mAllowNativeAdServing as true");
						mAllowNativeAdServing.set(forceAllowNativeServing);
					}
					if(forceDispatchAdServingSuccess){
						Log.i(TAG, "refreshNativeAdServer forceDispatchAdServingSuccess, set mAllowNativeAdServing as true");
						mAllowNativeAdServing.set(true);
						XNativeAdManager.this.dispatchEvent(new XYDEvent(NATIVE_AD_SERVER_START_SUCCESS));
					}
					Log.i(TAG, "xcost time="+(System.currentTimeMillis() - startTime)+"ms, "+(System.currentTimeMillis() - startTime)/1000+"s");
					costTime = System.currentTimeMillis() - startTime;
				}
			}).start();
		}
	}
	
	public void startNativeAdServer() {
		Log.i(TAG, mState.getValue());
		// Any state other than UNKNOWN means a start already ran, so repeated calls return at
		// once.
		if (mState != XNativeAdManagerState.UNKNOWN) {
			return;
		}
		mState = XNativeAdManagerState.AD_SERVER_START;
		// Serving is disabled before the worker starts, so the worker's own enable comes last.
		Log.i(TAG, "startNativeAdServer set mAllowNativeAdServing as false");
		mAllowNativeAdServing.set(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				/**
				 * 创建本地文件存储
				 */
				FileUtils.createDirectory(managerContext.mNativeAdAssetsFolderPath);
				/**
				 * 读取native_adserver的返回包
				 */
				readNativeAdResponse();
				/**
				 * 删除不在广告响应中的广告原生素材(图片/视频的物理存储)
				 */
				clearNativeAds();
				// Free space is read after the clean-up, so files deleted there count as free.
				int freeSize = FileSystemUtils.getSDCardFSDesByPath(managerContext.mNativeAdAssetsFolderPath).freeSize;
				FileUtils.calculateSubFiles(managerContext.mNativeAdAssetsFolderPath);
				Log.i(TAG, "startNativeAdServer, before fire NATIVE_AD_SERVER_START_SUCCESS, set mAllowNativeAdServing as true");
				mAllowNativeAdServing.set(true);
				mState = XNativeAdManagerState.AD_SERVER_STARTED;
				// Both limits come from managerContext; for example, with a limit of 10 videos and
				// a minimum of 500, three cached videos and a free size of 800 start a network
				// request, while eleven cached videos skip it and report success at once.
				if(mNativeAdResponsePKG.getCachedVideoAdCreativeAsset().size() <= managerContext.mock_MAX_NATIVE_VIDEO_AD_NUM && freeSize > managerContext.mock_MIN_FREE_SIZE){
					startDownloadingRequest();
				}else{
					Log.i(TAG, "startNativeAdServer, no enough free space or out of max_native_video_ad_num, set mAllowNativeAdServing as true");
					mAllowNativeAdServing.set(true);
					XNativeAdManager.this.dispatchEvent(new XYDEvent(NATIVE_AD_SERVER_START_SUCCESS));
				}
			}
		}).start();
	}


	
	@SuppressLint("SimpleDateFormat")
	private List<String> generateURLs4NativeTracking(List<XAdHttpTracking> trackings){
		String tm = "" + System.currentTimeMillis();
		List<String> uris = new ArrayList<String>();
		for (int i = 0; i < trackings.size(); i++) {
			XAdHttpTracking tr = trackings.get(i);
			// 只处理SDK类型为9的tracking,并附加时间戳
			if (tr.getSDK() == XAdHttpTracking.TRACKING_TYPE_YOUDO_SDK) {
				// Passes the literal value "tm" and Boolean.TRUE to URIUtil.addParameter together
				// with each tracking URI.
				uris.add(URIUtil.addParameter(tr.getUri(),
						"tm", tm, Boolean.TRUE));
			}
		}
		return uris;
	}
	
	/**
	 * 用于imptracking的上报通知
	 */
	public void onXAdSlotStart(XAdInstance adInstance){
		// The URL list is built on the calling thread, but sending runs on its own thread, so the
		// AdImpression event is dispatched without waiting for the reports.
		if(null==adInstance){return;}
		final List<String> list = generateURLs4NativeTracking(adInstance.impression);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ReportManager.getInstance().sendXAdHttpTracking(list);
			}
		}).start();

		XNativeAdManager.this.dispatchEvent(new XAdVPAIDAdEvent("AdImpression", adInstance));
	}

	public void onXAdSlotPlayingAtCuepoint(XAdInstance adInstance, final int cuepoint) {
		if(adInstance==null){return;}
		List<XAdHttpTracking> trackings = new ArrayList<XAdHttpTracking>();
		// Matches cue times by exact equality; for example, a cuepoint of 15 selects only
		// trackings whose getTime() is 15, and with no match an empty list still goes to
		// sendXAdHttpTracking while AdCuepoint is still dispatched.
		for(int i=0;i<adInstance.cuepoint.size();i++){
			if(cuepoint==adInstance.cuepoint.get(i).getTime()){
				trackings.add(adInstance.cuepoint.get(i));
			}
		}
		final List<String> list = generateURLs4NativeTracking(trackings);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ReportManager.getInstance().sendXAdHttpTracking(list);
			}
		}).start();
		XNativeAdManager.this.dispatchEvent(new XAdVPAIDAdEvent("AdCuepoint", adInstance));
	};

	/**
	 * Works like onXAdSlotStart, but sends the completion trackings and dispatches
	 * AdVideoComplete.
	 */
	public void onXAdSlotEnd(XAdInstance adInstance){
		if(null==adInstance){return;}
		final List<String> list = generateURLs4NativeTracking(adInstance.complete);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ReportManager.getInstance().sendXAdHttpTracking(list);
			}
		}).start();

		XNativeAdManager.this.dispatchEvent(new XAdVPAIDAdEvent("AdVideoComplete", adInstance));
	}

	
	private void readNativeAdResponse() {
		String localNativeAdsnapshot = FileUtils.readFile2String(managerContext.mNativeASResponsePath, Boolean.TRUE);
		// Any file content whose trimmed length is not longer than the default OK string is
		// replaced by that default; a missing or empty file, read as length 0, therefore starts
		// with three empty slot lists.
		if(localNativeAdsnapshot.trim().length() <= DEFAULT_NATIVE_AS_RESPONSE_OK.length()){
			localNativeAdsnapshot = DEFAULT_NATIVE_AS_RESPONSE_OK;
		}
		try {
			mNativeASData = new JSONObject(localNativeAdsnapshot);
		} catch (JSONException e) {
			Log.i(TAG, e.getMessage());
		}
		List<XNativeAdResponse> responsePackage = new ArrayList<XNativeAdResponse>();
		// One try covers the whole loop, so a slot whose key is missing stops the loop and leaves
		// the package with only the slots read before it.
		try {
			for (int i = 0; i < SUPPORTED_AD_SLOT_TYPES.length; i++) {
				IOpenAdContants.AdSlotType xAdType = SUPPORTED_AD_SLOT_TYPES[i];
				JSONObject pos = (JSONObject)mNativeASData.get(xAdType.getValue());
				responsePackage.add(new XNativeAdResponse(managerContext, pos, Boolean.TRUE));
			}
		} catch (JSONException e) {
			Log.i(TAG, e.getMessage());
		}
		// The package is always replaced, even when parsing failed, so later steps never see a
		// package left over from before.
		mNativeAdResponsePKG = new XNativeAdResponsePackage(responsePackage);
		Log.i(TAG, "mNativeAdResponsePKG="+mNativeAdResponsePKG);
	}
	
	
	/**
	 * 主要任务:刷新数据文件并删除空闲文件
	 */
	private void clearNativeAds() {
		Log.i(TAG, "clearNativeAds");
		// The keep list holds the local file of every cached creative plus the response and
		// tracking files; every other file under the assets folder is passed to deleteAll for
		// removal.
		List<XAdInstance> xnativeAssets = mNativeAdResponsePKG.getCachedAdCreativeAsset();
		List<File> remainingFileList = new ArrayList<File>();
		for (int i = 0; i < xnativeAssets.size(); i++) {
			remainingFileList.add(new File(xnativeAssets.get(i).creativeLocalURL));
		}
		remainingFileList.add(new File(managerContext.mNativeASResponsePath));
		remainingFileList.add(new File(managerContext.mNativeTrackingPath));
		// 清理被废弃的文件
		FileUtils.deleteAll(new File(managerContext.mNativeAdAssetsFolderPath), remainingFileList);
		// After the files are pruned, the package drops entries that no longer have local assets,
		// and the result is saved without changing the serving flag.
		mNativeAdResponsePKG.removeZombieAds();
		// 同步内存中的native广告服务器返回数据对象至磁盘
		refreshNativeAdServer(false, Boolean.FALSE);
	}
	
	/**
	 * Makes the batch request run at most once per manager instance.
	 */
	private Boolean isStartDownloadingRequestFired = false;
	private void startDownloadingRequest(){
		if(isStartDownloadingRequestFired){return;}
		isStartDownloadingRequestFired = true;
		// cachedAdNum and ACCEPTABLE_MAX_NATIVE_AD_NUM are stored in the context before the proxy
		// is created, so the proxy receives them through managerContext.
		managerContext.cachedAdNum = FileUtils.calculateSubFiles(managerContext.mNativeAdAssetsFolderPath);
		XFSDescriptor desc = FileSystemUtils.getSDCardFSDesByPath(managerContext.mNativeAdAssetsFolderPath);
		managerContext.ACCEPTABLE_MAX_NATIVE_AD_NUM = XAdSDKConf.getInstance().calculateAcceptableMaxAdNum(desc.freeSize);
		// Without an update indicator, meaning setApplicationContext never ran, no request is sent
		// and serving is simply left enabled.
		if(this.mAdUpdateIndicator!=null&&mAdUpdateIndicator.allowRefreshCaching()){
			mBatchNativeAPIAdServerProxy = new BatchNativeAPIAdServerProxy(mNativeAdResponsePKG, managerContext, managerContext.userAgent, managerContext.cookie);
			mBatchNativeAPIAdServerProxy.addEventListener("EVENT_BATCH_REQUEST_START", batchAPIProxyASRequestListener);
			mBatchNativeAPIAdServerProxy.addEventListener("EVENT_BATCH_REQUEST_DONE", batchAPIProxyASRequestListener);
			mBatchNativeAPIAdServerProxy.request();
		}else{
			Log.i(TAG, "startDownloadingRequest set mAllowNativeAdServing as true");
			mAllowNativeAdServing.set(true);
		}
	}
	
	/**
	 * Sets the force-pause flag before touching the downloader, so a downloader created later by
	 * the proxy listener is not started; returns whether a downloader existed to pause.
	 */
	private Boolean pauseDownloading(){
		forcePauseDownloading.set(true);
		mState = XNativeAdManagerState.ASSET_DOWNLOAD_PAUSED;
		if (mBatchAdCreativeAssetDownloader != null) {
			mBatchAdCreativeAssetDownloader.pause();
		}
		refreshNativeAdServer(false, Boolean.FALSE);
		return mBatchAdCreativeAssetDownloader != null;
	}
	private AtomicBoolean forcePauseDownloading = new AtomicBoolean();
	/**
	 * Clearing the flag lets a later downloader start; returns whether a current downloader was
	 * resumed.
	 */
	private Boolean resumeDownloading(){
		forcePauseDownloading.set(false);
		mState = XNativeAdManagerState.ASSET_DOWNLOAD_IN_PROGRESS;
		if (mBatchAdCreativeAssetDownloader != null) {
			mBatchAdCreativeAssetDownloader.resume();
		}
		return mBatchAdCreativeAssetDownloader != null;
	}
	
	/**
	 * Returns null while the package is missing or serving is off, for example during a batch
	 * request or download; otherwise the package is written back after each retrieval.
	 */
	public XAdInstance getPrerollAd(){
		Log.i(TAG, "getPrerollAd");
		XAdInstance ad = null;
		Log.i(TAG, "getPrerollAd can retrieve ad==" + mNativeAdResponsePKG + ", mAllowNativeAdServing="+mAllowNativeAdServing.get());
		if(mNativeAdResponsePKG!=null&&mAllowNativeAdServing.get()){
			ad = mNativeAdResponsePKG.getPrerollXAdResponse().retrieveBestXAd();
			refreshNativeAdServer(false, Boolean.FALSE);
		}
		return ad;
	}

	/**
	 * Same gate and write-back as getPrerollAd, for the pause-roll slot.
	 */
	public XAdInstance getPauserollAd(){
		XAdInstance ad = null;
		if(mNativeAdResponsePKG!=null&&mAllowNativeAdServing.get()){
			ad = mNativeAdResponsePKG.getPauserollXAdResponse().retrieveBestXAd();
			refreshNativeAdServer(false, Boolean.FALSE);
		}
		return ad;
	}
	
	/**
	 * Same gate and write-back as getPrerollAd, for the display slot.
	 */
	public XAdInstance getDisplayAd(){
		XAdInstance ad = null;
		if(mNativeAdResponsePKG!=null&&mAllowNativeAdServing.get()){
			ad = mNativeAdResponsePKG.getDisplayXAdResponse().retrieveBestXAd();
			refreshNativeAdServer(false, Boolean.FALSE);
		}
		return ad;
	}
	 
	public XNativeAdManagerState getState(){
		return mState;
	}
	
	public void onCreate() {
	}

	public void onStart(){
	}

	public void onRestart(){
	}

	public void onResume(){
	}

	public void onPause(){
	}

	public void onStop(){
		// Hands off to ReportManager.rsyncLocalFile when the host stops.
		ReportManager.getInstance().rsyncLocalFile();
	}

	public void onDestory(){
		// Only the network listener is released here; downloads and pending writes are left as
		// they are.
		stopNetworkListener();
	}
	
	public static final String DEFAULT_RESPONSE_ERR = "{'status':'failed','code':400,'desc':'default native response'}";
	/**
	 * Fallback for a missing or too-short response file, with one entry for each slot key and an
	 * empty VAL list in each.
	 */
	public static final String DEFAULT_NATIVE_AS_RESPONSE_OK = "{'preroll': {'P': '7','VAL': []},'pauseroll': {'P': '10','VAL': []},'display': {'P': '12','VAL': []} }";

	
	private XNativeAdResponsePackage mNativeAdResponsePKG;
	/**
	 * The string values differ from the constant names; for example AD_SERVER_REQUEST_SUCCESS maps
	 * to "request_complete", and parse works only on these values.
	 */
	public enum XNativeAdManagerState implements IOpenAdEnum {
		UNKNOWN("unknown"),
		AD_SERVER_START("ad_server_start"), // 从文件系统加载广告响应状态
		AD_SERVER_STARTED("ad_server_started"),
		AD_SERVER_REQUESTING("ad_server_requesting"),
		AD_SERVER_REQUEST_ERROR("request_error"),
		AD_SERVER_REQUEST_SUCCESS("request_complete"),
		
		ASSET_DOWNLOAD_START("asset_download_start"),
		ASSET_DOWNLOAD_IN_PROGRESS("asset_download_in_progress"), // 下载中
		ASSET_DOWNLOAD_PAUSED("asset_download_paused"),
		ASSET_DOWNLOAD_PENDING("asset_download_pending"), // 正在等待连上wifi网络
		ASSET_DOWNLOAD_SUCCESS("asset_download_success"),
		NATIVE_DB_REFRESH_SUCCESS("native_db_refresh_success");

		private final String value;

		private XNativeAdManagerState(String value) {
			this.value = value;
		}

		@Override
		public String getValue() {
			return value;
		}
		
		/**
		 * True only for AD_SERVER_STARTED and ASSET_DOWNLOAD_SUCCESS.
		 */
		public Boolean allowRequestAdServer(){
			return this == XNativeAdManagerState.AD_SERVER_STARTED || this == XNativeAdManagerState.ASSET_DOWNLOAD_SUCCESS;
		}

		/**
		 * Matches values ignoring case and returns null when no value matches; for example
		 * "REQUEST_ERROR" gives AD_SERVER_REQUEST_ERROR.
		 */
		public static XNativeAdManagerState parse(String value) {
			XNativeAdManagerState[] states = XNativeAdManagerState.values();
			XNativeAdManagerState state = null;
			for (int i = 0; i < states.length; i++) {
				if (states[i].value.equalsIgnoreCase(value)) {
					state = states[i];
					break;
				}
			}
			return state;
		}
	}
	
	
	/**
	 * Removes the listeners and stops the controller before dropping it, so a later successful
	 * request builds and registers a fresh one.
	 */
	private void stopNetworkListener(){
		if (mNetworkController != null) {
			mNetworkController.removeAllListeners();
			mNetworkController.stopNetworkListener();
			mNetworkController = null;
		}
	}
	
	/**
	 * The gate checked by the three get...Ad methods: it is turned off at the start of a request
	 * and during downloads, and turned back on by each success or fallback path.
	 */
	private AtomicBoolean mAllowNativeAdServing = new AtomicBoolean(Boolean.TRUE);
	
	/**
	 * Keeps the last ad-cache refresh time in private SharedPreferences under one key, read at
	 * construction and written by refreshCachingTimestamp.
	 */
	class AdUpdateIndicator{
		
		private static final String TAG = "AdUpdateIndicator";
		
		private static final String KEY_AD_UPDATE_TIME = "__ad_update_time__master";
		private long adUpdateTime;
		private final String SHARED_PREFERENCES_NAME = "ad_caching_flag";
		
		private SharedPreferences mSharedPreferences;
		/**
		 * Only logs the stored timestamp when any key in this preferences file changes.
		 */
		private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		    	long nl = mSharedPreferences.getLong(KEY_AD_UPDATE_TIME, Long.MIN_VALUE);
		    	Log.i(TAG, key+"--xx--"+nl);
		    }
		  };
		public AdUpdateIndicator(Context context){
			this.mSharedPreferences = context.getSharedPreferences(this.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			this.mSharedPreferences.registerOnSharedPreferenceChangeListener(this.listener);
			// Long.MIN_VALUE marks that no timestamp was ever stored. The value is read only here,
			// so later refreshCachingTimestamp calls are not seen by this instance.
			this.adUpdateTime = this.mSharedPreferences.getLong(KEY_AD_UPDATE_TIME, Long.MIN_VALUE);
			Log.i(TAG, "adUpdateTime="+this.adUpdateTime);
		}
		
		public Boolean allowRefreshCaching(){
			Boolean a = false;
			// Elapsed seconds since the stored time; when nothing was stored, adUpdateTime is
			// Long.MIN_VALUE.
			Long dis = (System.currentTimeMillis()-this.adUpdateTime)/1000;
			if(managerContext.mockInterval>0){
				a = dis>managerContext.mockInterval;
			}else{
				a = dis>=24*3600;
				a = dis>=120;
			}
			// 目前总是允许刷新缓存
			return true;
			
		}
		
		/**
		 * commit writes to storage synchronously, so the new time is saved before the download is
		 * set up.
		 */
		public void refreshCachingTimestamp(){
			SharedPreferences.Editor e =this.mSharedPreferences.edit();
			e.putLong(KEY_AD_UPDATE_TIME, System.currentTimeMillis());
			e.commit();
		}
	}
}
