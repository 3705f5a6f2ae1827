/*
 * Static helpers for an ad SDK: MD5 and SHA-1 hashing, a process-wide rolling ID counter, screen
 * measurements, URL encoding, device identifiers, carrier name and network classification. The
 * IMEI and the GUID are cached in one private SharedPreferences file. getGUID therefore builds its
 * hash from the MAC address and the IMEI once and then returns the stored value. The active
 * network from ConnectivityManager is turned into the detailed NetworkType enum, its integer code,
 * or the coarser MraidNetworkType. No other state is kept.
 */
package org.ixvatro.common.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicLong;

import org.ixvatro.constants.IOpenAdContants.MraidNetworkType;
import org.ixvatro.constants.IOpenAdContants.NetworkType;
import org.ixvatro.gemo.CGSize;

public class Utils {

    /**
     * Next value handed out by generateUniqueId; it starts at 1 and is only changed through
     * compare-and-set.
     */
    private static final AtomicLong sNextGeneratedId = new AtomicLong(1);

    /**
     * Name of the private SharedPreferences file that caches the "imei" and "guid" entries.
     */
    private static final String OPEN_ADSDK_AGENT_HEADER = "open_adsdk_agent_header_";

    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
     * digits, or "" if the MD5 algorithm is unavailable; a null input throws NullPointerException.
     */
    public static String md5(String pszSrcString) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(pszSrcString.getBytes());
            byte[] abyteMD5 = messageDigest.digest();
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < abyteMD5.length; i++) {
                // Masking with 0xff turns a signed byte into 0..255, so byte -1 becomes 255 ("ff")
                // instead of a negative hex string.
                int val = ((int) abyteMD5[i]) & 0xff;
                String strVal = Integer.toHexString(val);
                // Pads one-digit values, so 10 becomes "0a"; without this the digest could come
                // out shorter than 32 characters.
                while (strVal.length() < 2) {
                    strVal = "0" + strVal;
                }
                hexValue.append(strVal);
            }
            return hexValue.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * sha1加密
     */
    public static String sha1(String value) {

        // SHA-1 of the UTF-8 bytes as 40 lowercase hex digits; any exception, including one from a
        // null input, yields "".
        StringBuilder out = new StringBuilder();
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] input = value.getBytes("UTF-8");
            sha1.update(input, 0, input.length);
            byte[] output = sha1.digest();

            for (byte b : output) {
                // %02X formats a byte unsigned and zero-padded (-1 gives "FF"); the whole string
                // is lowercased afterwards.
                out.append(String.format("%02X", b));
            }
            return out.toString().toLowerCase();

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Generate a unique, increasing ID value, thread-safe.
     *
     * @return a generated ID value
     */
    public static long generateUniqueId() {
        // Retries until its compare-and-set wins, so concurrent callers each get a distinct value.
        // It returns the stored value and advances it by one. When the stored value is
        // 0x7FFFFFFFFFFFFFFE, that value is returned and the counter wraps to 1, so 0 and negative
        // values never appear.
        for (;;) {
            final long result = sNextGeneratedId.get();
            long newValue = result + 1;
            if (newValue > 0x7FFFFFFFFFFFFFFEL) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }


    public static boolean bitMaskContainsFlag(int bitMask, int flag) {
        // True when the two masks share any bit, not only when every bit of flag is set: mask
        // 0b0110 with flag 0b0011 gives true.
        return (bitMask & flag) != 0;
    }

    /*
    * 屏幕宽度
    */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getScreenWidth(Activity context) {
        // On API 17 and later, real metrics cover the full display including system bars; older
        // releases fall back to getMetrics, the app's display area.
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Returns the shorter side in either orientation, so a 1920x1080 landscape display gives
        // 1080.
        if (width > height) {
            return height;
        }
        return dm.widthPixels;
    }

    /*
    * 屏幕高度
    */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getScreenHeight(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Returns the longer side, the counterpart of getScreenWidth: 1080x1920 in either
        // orientation gives 1920.
        if(width > height){
            return width;
        }
        return height;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static CGSize getScreenSize(Activity context){
        // Unlike the two methods above, this keeps the current orientation's width and height. If
        // getRealSize is missing at runtime, the NoSuchMethodError is swallowed and the size stays
        // 0x0.
        int widthInit = 0;
        int heightInit = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Point realSize = new Point();
                context.getWindowManager().getDefaultDisplay().getRealSize(realSize);

                widthInit = realSize.x;
                heightInit = realSize.y;
            } catch (NoSuchMethodError e) {
            }

        } else {
            // Before API 17 the resource display metrics are used instead of the real display
            // size.
            widthInit = context.getResources().getDisplayMetrics().widthPixels;
            heightInit = context.getResources().getDisplayMetrics().heightPixels;
        }

        return new CGSize(widthInit,heightInit);
    }

    /*
     * 屏幕密度
     */
    public static int getScreenDensity(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        // Density always comes from getMetrics; only the dpi value is returned, e.g. 480 for an
        // xxhdpi screen.
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.densityDpi;
    }

    public static boolean isTablet(Context context) {
        // Keeps only the size bits of screenLayout; LARGE and XLARGE count as tablets, SMALL and
        // NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * 把字符串按utf-8进行URL编码
     */
    public static String getTextEncoder(String adid) {
        // Null or empty input returns "". Other input is URL-encoded as UTF-8, so "a b&c" becomes
        // "a+b%26c". If encoding throws, the unencoded input is returned.
        String utf8_adid = "";
        if (adid != null && !"".equals(adid)) {
            utf8_adid = adid;
            try {
                utf8_adid = URLEncoder.encode(adid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return utf8_adid;
    }

    /**
     * 获取手机imei号
     */
    public static String getIMEI(Context context) {
        String imeiStr = "";
        // The cached value wins. The device is only queried while no non-empty IMEI is stored, so
        // a failed lookup is tried again on the next call.
        SharedPreferences preferences = context.getSharedPreferences(OPEN_ADSDK_AGENT_HEADER, Context.MODE_PRIVATE);
        imeiStr = preferences.getString("imei", "");
        if (!TextUtils.isEmpty(imeiStr)) {
            return imeiStr;
        }
        try {
            // getDeviceId can throw, for example a SecurityException without phone-state
            // permission; any exception is printed and "" is returned.
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            // returns null if it cannot be determined
            if (imei != null && imei.length() > 0) {
                // commit writes synchronously, so the IMEI is persisted before the method returns.
                preferences.edit().putString("imei", imei).commit();
                imeiStr = imei;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imeiStr;
    }

    public static String getGUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(OPEN_ADSDK_AGENT_HEADER, Context.MODE_PRIVATE);
        String guid = "";
        guid = preferences.getString("guid", "");
        // Once a GUID is stored it is returned as is, even if the MAC or IMEI later becomes
        // available or changes.
        if (guid != null && guid.length() > 0) {
            return guid;
        } else {
            // Builds "<mac>&<imei>&&" and hashes it; an empty IMEI gives "<mac>&&&", and a null
            // MAC is appended as the text "null".
            StringBuilder sb = new StringBuilder();
            sb.append(getMacAddress(context));
            sb.append("&");
            sb.append(getIMEI(context)); // 手机IMEI
            sb.append("&");
            sb.append("&");
            guid = md5(sb.toString());
            // md5 returns "" only when MD5 is unavailable; then nothing is cached and the hash is
            // built again on the next call.
            if (guid != null && guid.length() > 0) {
                preferences.edit().putString("guid", guid).commit();
            }
        }
        return guid;
    }

    /**
     * 获取运营商+卡运营商
     */
    public static String getNetworkOperatorName(Context context) {
        try {
            StringBuilder sb = new StringBuilder();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Prefers the SIM's operator name, falls back to the registered network's operator
            // name, and returns "" if both are empty.
            String simOpName = tm.getSimOperatorName();
            if (!TextUtils.isEmpty(simOpName)) {
                sb.append(simOpName);
            } else {
                simOpName = tm.getNetworkOperatorName();
                if (!TextUtils.isEmpty(simOpName)) {
                    sb.append(simOpName);
                } else {
                    return "";
                }
            }
            // The result has the form name_code, where code is the SIM operator's numeric MCC+MNC
            // and may be absent; "Op A" with "00101" gives "Op+A_00101" after URL encoding.
            sb.append("_");
            String operator = tm.getSimOperator();
            if (!TextUtils.isEmpty(operator)) {
                sb.append(operator);
            }
            if (sb.length() > 1) {
                return getTextEncoder(sb.toString());
            } else {
                return "";
            }
        } catch (Exception e) {
            // Any failure, such as a missing telephony service, is logged and yields "".
            android.util.Log.e("Get operator failed", "");
        }
        return "";
    }

    /**
     * 获取mac地址
     */
    public static String getMacAddress(Context context) {
        String macAddress = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Without ACCESS_WIFI_STATE this logs and returns ""; with it, the WifiInfo value is
            // returned directly.
            if (checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiInfo info = wifiManager.getConnectionInfo();
                return info.getMacAddress();
            } else {
                android.util.Log.e("", "Could not get mac address." + "[no permission android.permission.ACCESS_WIFI_STATE");
            }
        } catch (Exception e) {
            android.util.Log.e("", "Could not get mac address." + e.toString());
        }
        return macAddress;
    }

    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;

        // checkCallingOrSelfPermission also reports a grant while serving an IPC call whose caller
        // holds the permission, not only when this app holds it.
        if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            result = true;
        }
        return result;
    }

    public static NetworkType getNetworkTypeEnum(Context context) {
        NetworkType netWork = NetworkType.UNKNOWN;
        // A null context gives UNKNOWN; the application context is used for the service lookup.
        if (context != null) {
            Context appContext = context.getApplicationContext();
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            netWork = getNetworkTypeEnum(cm);
        }
        return netWork;
    }

    public static int getNetworkTypeCode(ConnectivityManager cm) {
        return getNetworkTypeEnum(cm).getIntValue();
    }

    public static int getNetworkTypeCode(Context context) {
        // Requires a non-null context.
        Context appContext = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        return getNetworkTypeCode(cm);
    }

    @SuppressWarnings({"deprecation", "UnusedDeclaration"})
    public static NetworkType getNetworkTypeEnum(ConnectivityManager cm) {
        NetworkType retNetType = NetworkType.UNKNOWN;
        // No active network, or an active network that is neither Wi-Fi nor mobile (Ethernet, for
        // example), maps to UNKNOWN.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if(netInfo != null){
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                retNetType = NetworkType.WIFI;
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile networks are classified by radio subtype; subtypes without a case here,
                // including any newer than LTE, fall to UNKNOWN.
                int subType = netInfo.getSubtype();
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        retNetType = NetworkType.LxRTT;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        retNetType = NetworkType.EDGE;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        retNetType = NetworkType.EVDO_0;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        retNetType = NetworkType.EVDO_A;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        retNetType = NetworkType.GPRS;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        retNetType = NetworkType.HSDPA;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        retNetType = NetworkType.HSPA;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        retNetType = NetworkType.HSUPA;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        retNetType = NetworkType.UMTS;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        retNetType = NetworkType.CDMA;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        retNetType = NetworkType.EVDO_B;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        retNetType = NetworkType.EHRPD;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        retNetType = NetworkType.HSPAPlus;
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        retNetType = NetworkType.IDEN;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        retNetType = NetworkType.LTE;
                        break;
                    default:
                        retNetType = NetworkType.UNKNOWN;
                        break;
                }
            } else {
                retNetType = NetworkType.UNKNOWN;
            }
        }else{
            retNetType = NetworkType.UNKNOWN;
        }

        return retNetType;
    }

    public static MraidNetworkType getMraidNetworkType(Context context) {

        // A null context gives MRAID_UNKNOWN, while a context with no active network gives
        // MRAID_OFFLINE.
        if (context == null) {
            return MraidNetworkType.MRAID_UNKNOWN;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        MraidNetworkType result = MraidNetworkType.MRAID_UNKNOWN;
        if (networkInfo == null) {
            result = MraidNetworkType.MRAID_OFFLINE;
            return result;
        }
        else {
            NetworkInfo.State state = networkInfo.getState();

            // State UNKNOWN stays MRAID_UNKNOWN and DISCONNECTED is offline. Every other state,
            // including CONNECTING and SUSPENDED, is classified by transport: mobile is CELL,
            // Wi-Fi is WIFI, and anything else stays MRAID_UNKNOWN.
            switch (state) {
                case UNKNOWN:
                    result = MraidNetworkType.MRAID_UNKNOWN;
                    break;
                case DISCONNECTED:
                    result = MraidNetworkType.MRAID_OFFLINE;
                    break;
                default:
                    int type = networkInfo.getType();
                    if (type == ConnectivityManager.TYPE_MOBILE) {
                        result = MraidNetworkType.MRAID_CELL;
                    }
                    else if (type == ConnectivityManager.TYPE_WIFI) {
                        result = MraidNetworkType.MRAID_WIFI;
                    }
                    break;
            }
            return result;
        }
    }


}
