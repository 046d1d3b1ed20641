package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for the sign-in SDK's UIHandler: hands a message to a Handler.Callback on the main
 * thread, from whatever thread the caller is on.
 */
public class UIHandler {

	public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
		Message msg = Message.obtain();
		msg.what = what;
		return sendMessage(msg, callback);
	}

	public static boolean sendMessage(Message msg, Handler.Callback callback) {
		// A Handler built with a callback passes each message to it.
		return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}
