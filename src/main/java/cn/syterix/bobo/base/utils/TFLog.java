package cn.syterix.bobo.base.utils;

import android.util.Log;

/**
 * 日志工具: thin wrapper over android.util.Log. Messages may be null; they are logged as "null".
 * The one-argument forms use the tag "TFLog".
 */
public class TFLog {

	private static final String TAG = "TFLog";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		// Log.w throws on a null message, and callers pass values that may be null
		Log.w(tag, String.valueOf(msg));
	}
}
