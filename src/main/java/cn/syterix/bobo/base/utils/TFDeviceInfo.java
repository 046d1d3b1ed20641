/*
 * Keeps the Context given to init and answers device, OS, version and screen queries from it and
 * from android.os.Build. Methods that read sContext (device ID, versions, screen size, IMEI)
 * dereference it, so init must run before them. Device ID and version strings are fetched on the
 * first call and cached in static fields, and the accessors return an empty string while the
 * cached value is still null. Screen size is read again on every call. The action bar height is
 * only stored here and is set by callers.
 */
package cn.syterix.bobo.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 获取设备、客户端版本及屏幕尺寸等信息
 */

public class TFDeviceInfo {

    private static Context sContext;

    private static String sDeviceID;

    private static String sVersion;

    private static String sVersionName;

    private static int sActionBarHeight;

    public static void init(Context context) {
        sContext = context;
        // This is called only for its logging side effect, and the returned string is discarded.
        getResolution();
    }

    public static String getOSName() {
        return "android";
    }

    public static int getOSCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceName() {
        // For example, a manufacturer X and a product Y give X_Y.
        return Build.MANUFACTURER + "_" + Build.PRODUCT;
    }

    public static String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionCodename() {
        return Build.VERSION.CODENAME;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceID() {
        // If getDeviceId returns null, sDeviceID stays null, so the lookup repeats on each later
        // call.
        if (sDeviceID == null) {
            TelephonyManager tm = (TelephonyManager)sContext.getSystemService(Context.TELEPHONY_SERVICE);
            sDeviceID = tm.getDeviceId();
        }
        return sDeviceID == null ? "" : sDeviceID;
    }

    public static String getClientVersion() {
        if (sVersion == null) {
            try {
                // The integer versionCode becomes text, for example 12 becomes "12".
                sVersion = String.valueOf(sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                // On failure sVersion stays null, so this call returns an empty string and the
                // next call tries again.
                e.printStackTrace();
            }
        }
        return sVersion == null ? "" : sVersion;
    }

    public static String getClientVersionName() {
        if (sVersionName == null) {
            try {
                // If versionName is null, String.valueOf turns it into the text "null", which is
                // cached and returned.
                sVersionName = String.valueOf(sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return sVersionName == null ? "" : sVersionName;
    }


    public static String getResolution() {
        DisplayMetrics dm = sContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        TFLog.d("getResolution",width + "*" + height);
        // The format is width*height, for example 1080*1920.
        return width + "*" + height;
    }

    public static int getDeviceHeight() {
        DisplayMetrics dm = sContext.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getDeviceWidth() {
        DisplayMetrics dm = sContext.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static void setActionBarHeight(int actionBarHeight) {
        sActionBarHeight = actionBarHeight;
    }

    public static int getActionBarHeight() {
        return sActionBarHeight;
    }

    /**
     *  获取IMEI编号
     * */
    public static String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager)sContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Unlike getDeviceID, this is not cached and can return null.
        return  telephonyManager.getDeviceId();
    }

    /**
     * 设备UA
     */
    public static String getUserAgent(Context context){
        String ua = null;
        try{
            WebView webview = new WebView(context);
            // The layout has zero size because the WebView is needed only for its settings.
            webview.layout(0, 0, 0, 0);
            WebSettings settings = webview.getSettings();
            ua = settings.getUserAgentString();
            // The view is destroyed right after the agent string is read.
            webview.destroy();
        }catch (Exception e){
            e.printStackTrace();
        }

        // This returns null if creating the WebView or reading its settings threw.
        return ua;
    }
}
