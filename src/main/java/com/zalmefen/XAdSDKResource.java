/*
 * Holds Android drawable resource ids for ad and browser controls; only video_close has a default,
 * the platform delete icon.
 */
package com.zalmefen;

public class XAdSDKResource{
	public  int ad_close;
	public int video_close = android.R.drawable.ic_delete;
	public  int ad_mini;
	public  int browser_leftarrow;
	public  int browser_unleftarrow;
	public  int browser_rightarrow;
	public  int browser_unrightarrow;
	public  int browser_bkgrnd;
	public  int browser_close;
	public  int browser_refresh;	
}
