/*
 * Writes a given string to a file path off the main thread. The constructor stores both, and
 * doInBackground reformats the content as pretty-printed JSON when GitVersion.DEBUG is set, then
 * writes it in one call.
 */
package com.zalmefen;

import android.os.AsyncTask;

import com.GitVersion;

import org.ixvatro.common.util.FileUtils;
import org.ixvatro.common.util.JsonPrettyPrinter;

public class NativeAdServerRefreshingAsyncTask extends AsyncTask<Void, Void, Void> {
    
	private String mContent;
	private String mFilePath;
	 
	public NativeAdServerRefreshingAsyncTask(String content, String filePath) {
		mContent = content;
		mFilePath = filePath;
	}
	
    @Override
    protected void onPreExecute() {

    }
 
    @Override
    protected Void doInBackground(Void... params) {
    	if(GitVersion.DEBUG) {
    		// The field itself is replaced, so after the run it holds the reformatted text.
    		mContent = JsonPrettyPrinter.prettyPrintJson(mContent);
    	}
    	FileUtils.writeString2File(mFilePath, mContent, false);
        return null;
    }
  
    @Override
    protected void onPostExecute(Void result) {

    }
 
    @Override
    protected void onProgressUpdate(Void... values) {
    }
}
