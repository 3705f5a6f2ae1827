/*
 * Collects static device and platform helpers: a time-based debounce over two shared timestamp
 * fields, density-based dip to pixel conversion, checks for shared libraries, map classes and
 * packages, a device identifier chosen from Android and telephony ids, and SDK version tests
 * against named version codes.
 */
package org.ixvatro.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

public class OSUtils {

  private static final String CLASSTAG = "OSUtils";

  /**
   * Shared by every caller of isValidAction, so all actions using it share one debounce window;
   * lastTime starts at 0, so the first call passes.
   */
  public static long lastTime = 0, currentTime = 0;

  /**
   * according the time interval, determine whether current action should be responded
   * 
   * @return
   */
  public static boolean isValidAction_1000ms() {
    return isValidAction(1000L);
  }

  /**
   * according the time interval, determine whether current action should be responded
   * 
   * @return
   */
  public static boolean isValidAction(long interval) {
    currentTime = System.currentTimeMillis();
    if ((currentTime - lastTime) > interval) {
      lastTime = currentTime;
      return true;
    }
    // The timestamp moves even on a rejected call, so the gap is measured from the latest call,
    // not the latest accepted one: with 1000 ms, a call accepted at 5000 is followed by rejections
    // at 5600 and again at 6400.
    lastTime = currentTime;
    return false;
  }

  public static DisplayMetrics getDefaultDisplayMetrics(Activity context) {
    DisplayMetrics metrics = new DisplayMetrics();
    context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return metrics;
  }

  public static int dip2Pix(Activity context, int dipValue) {
    float scale = getDefaultDisplayMetrics(context).density;
    float value = (dipValue * scale);
    // Rounds half away from zero: at density 1.5, 3 dip becomes 4.5 and then 5, and -3 dip becomes
    // -5.
    return (int) (float) (value < 0 ? (value - 0.5) : (value + 0.5));
  }

  public static boolean hasSystemSharedLibraryInstalled(Context context, String libraryName) {
    if (!TextUtils.isEmpty(libraryName)) {
      String[] systemSharedLibraryNames = context.getPackageManager().getSystemSharedLibraryNames();
      if (systemSharedLibraryNames != null) {
        for (String name : systemSharedLibraryNames) {
          // Names must match exactly, case included; an empty name or a null list gives false.
          if (libraryName.equals(name)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public static boolean isGoogleMapActivityInstalled() {
    boolean installed;
    try {
      // Detection rests on whether the class can be loaded; a ClassNotFoundException lands in the
      // catch.
      installed = Class.forName("com.google.android.maps.MapActivity") != null;
    } catch (Exception e) {
      installed = false;
    }
    return installed;
  }

  public static boolean isGoogleMapsInstalled(Context context) {
    boolean installed = false;
    try {
      // Only the lookup matters; an unknown package throws NameNotFoundException and yields false.
      context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
      installed = true;
    } catch (PackageManager.NameNotFoundException e) {
      installed = false;
    }
    return installed;
  }

  public static String getDeviceId(Context context) {
    String deviceId = getUniqueID(context);

    if (deviceId == null) {
      deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    return deviceId;
  }

  // prefers the Android id and falls back to the telephony device id
  private static String getUniqueID(Context context) {
    final String TELEPHONYID = "NoTelephonyId";
    final String ANDROIDID = "NoAndroidId";
    String telephonyId = TELEPHONYID;
    String androidId = ANDROIDID;

    try {
      if (context != null) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyId = telephonyManager.getDeviceId();

        if (telephonyId == null) {
          telephonyId = TELEPHONYID;
        }
      }
    } catch (Exception e) {
      Log.e(CLASSTAG, e.getMessage());
    }
    try {
      androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

      if (androidId == null) {
        androidId = ANDROIDID;
      }
    } catch (Exception e) {
      Log.e(CLASSTAG, e.getMessage());
    }

    // Neither id is null here, since a missing one becomes its sentinel, so the result is
    // NoTelephonyId when both lookups fail.
    return (androidId.equals(ANDROIDID)) ? telephonyId : androidId; 

  }

  /**
   * Each hasV check is true on the named release or any later one, comparing SDK_INT with its
   * version code.
   */
  public static boolean hasV08() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
  }

  public static boolean hasV09() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
  }

  public static boolean hasV11() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  }

  public static boolean hasV12() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
  }

  public static boolean isJavascriptInterfaceWorkable() {
    boolean workable = true;
    try {
      // Only the exact release string 2.3 counts as unworkable; 2.3.3 or 2.3.4 pass.
      workable = !("2.3".equals(android.os.Build.VERSION.RELEASE));
    } catch (Exception e) {
      workable = true;
    }
    return workable;
  }

  public static boolean isVideoPreloadEnabled() {
    return hasV13();
  }

  public static boolean hasV13() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
  }

  public static boolean hasV14() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  }

  public static boolean hasV16() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }

  public static boolean hasV17() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
  }
}
