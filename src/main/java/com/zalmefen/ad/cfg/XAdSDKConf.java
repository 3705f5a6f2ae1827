/*
 * Works out how many sub-ads a screen of a given pixel size may hold, through one shared instance
 * that is created on first use.
 */
package com.zalmefen.ad.cfg;

public class XAdSDKConf {
	
	private static XAdSDKConf	theInstance = null;

	
	public static XAdSDKConf getInstance(){
		if(theInstance == null){
			theInstance = new XAdSDKConf();
		}
		return theInstance;
	}
	private XAdSDKConf(){
		
	}
	
	public int calculateAcceptableMaxAdNum(int pixels){//TODO 此处需要提供方法来设置每一个屏幕尺寸对应的默认值
		// The checks run in rising order and each later match overwrites the earlier one, so 600
		// pixels ends at 50 and 256 or less gives 0.
		int maxAdNum = 0;
		if(pixels<=256) maxAdNum = 0;//0个子广告
		if(pixels>256) maxAdNum = 10; //10个子广告
		if(pixels>512) maxAdNum = 50; //50个子广告
		if(pixels>1024) maxAdNum = 75;//75个子广告
		if(pixels>1536) maxAdNum = 100;//100个子广告
		if(pixels>2048) maxAdNum = 200;//200个子广告
		return maxAdNum;
	}
	


	
}
