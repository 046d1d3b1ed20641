package cn.syterix.bobo.base.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工厂: keeps one shared Toast, so a new toast replaces the one on screen and
 * cancelToast() can take it away. Call on the UI thread.
 */
public class TFToastFactory {

	private static Toast sToast;

	// 短时间Toast
	public static Toast getToast(Context context, String msg) {
		return makeToast(context, msg, Toast.LENGTH_SHORT);
	}

	// 长时间Toast
	public static Toast getLongToast(Context context, String msg) {
		return makeToast(context, msg, Toast.LENGTH_LONG);
	}

	// 取消当前Toast
	public static void cancelToast() {
		if (sToast != null) {
			sToast.cancel();
			sToast = null;
		}
	}

	private static Toast makeToast(Context context, String msg, int duration) {
		cancelToast();
		// The application context keeps the shared toast from holding on to an activity.
		sToast = Toast.makeText(context.getApplicationContext(), msg, duration);
		return sToast;
	}
}
