/*
 * Static helpers for Android UI and package work: PackageManager lookups, screen metrics, the
 * content root view, reusable launch intents, hiding the soft keyboard and a fade transition.
 */
package org.ixvatro.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public class ActivityUtils {
	
	private static final String CLASSTAG = "ActivityUtils";
	
	/**
	 * Maps NameNotFoundException to false, so any package the PackageManager cannot resolve counts
	 * as not installed.
	 */
	public static boolean isPackageInstalled(Context context, String packagename) {
		try {
			return getPackageInfo(context, packagename) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * GET_ACTIVITIES fills the activities array of the result, and the call throws instead of
	 * returning null when the package is absent.
	 */
	public static PackageInfo getPackageInfo(Context context, String packagename)
			throws PackageManager.NameNotFoundException {
		return context.getPackageManager()
				.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	}
	
	/**
	 * GET_META_DATA makes the metaData bundle of the result populated.
	 */
	public static ApplicationInfo getApplicationInfo(Context context, String packagename)
			throws PackageManager.NameNotFoundException {
		return context.getPackageManager()
				.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
	}
	
	public static DisplayMetrics getScreenResolution(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	
	/**
	 * android.R.id.content is the frame that holds what setContentView installed, so child 0 is
	 * that layout's root, or null if no content was set.
	 */
	public static View getRootView(Activity context) {
		return ((ViewGroup) context.findViewById(
				android.R.id.content)).getChildAt(0);
	}
	
	/**
	 * CLEAR_TOP with SINGLE_TOP finishes activities above an existing instance of the target and
	 * delivers the intent to that instance through onNewIntent rather than recreating it.
	 */
	public static Intent newIntent() {
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return i;
	}
	
	public static Intent newIntent(Context context, Class<? extends Activity> cls) {
		return newIntent().setComponent(new ComponentName(context, cls));
	}
	
	public static void hideSoftKeyboard(Activity activity) {
		// getCurrentFocus returns null when no view has focus; the resulting exception is caught
		// and logged instead of propagating.
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			Log.e(CLASSTAG, e.getMessage());
		}
	}
	
	@SuppressLint("NewApi")
	public static void transitionFade(Activity activity) {
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
