package cn.syterix.bobo.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写工具. The boolean last argument picks the file: true = the player settings
 * file "bobo_settings" (one-time hints such as "lan_por", "statement"), false = the main file
 * "bobo_prefs", which the three-argument forms also use.
 */
public class TFSharePreferenceKeeper {

	private static final String PREFS_MAIN = "bobo_prefs";
	private static final String PREFS_SETTINGS = "bobo_settings";

	public static void keepStringValue(Context context, String key, String value) {
		keepStringValue(context, key, value, false);
	}

	public static void keepStringValue(Context context, String key, String value, boolean isSetting) {
		getPreferences(context, isSetting).edit().putString(key, value).apply();
	}

	public static String getStringValue(Context context, String key, String defValue) {
		return getStringValue(context, key, defValue, false);
	}

	public static String getStringValue(Context context, String key, String defValue, boolean isSetting) {
		return getPreferences(context, isSetting).getString(key, defValue);
	}

	public static void keepBooleanValue(Context context, String key, boolean value, boolean isSetting) {
		getPreferences(context, isSetting).edit().putBoolean(key, value).apply();
	}

	public static boolean getBooleanValue(Context context, String key, boolean defValue, boolean isSetting) {
		return getPreferences(context, isSetting).getBoolean(key, defValue);
	}

	private static SharedPreferences getPreferences(Context context, boolean isSetting) {
		return context.getSharedPreferences(isSetting ? PREFS_SETTINGS : PREFS_MAIN, Context.MODE_PRIVATE);
	}
}
