package cn.syterix.bobo.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具: time formatting, MD5, storage folders and network state.
 */
public class TFUtils {

	/**
	 * Formats a millisecond value with a SimpleDateFormat pattern in the default time zone.
	 */
	public static String formatTime(long time, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		return format.format(new Date(time));
	}

	// 当前时间(毫秒)
	public static long getCurrentLongTime() {
		return System.currentTimeMillis();
	}

	// 当前时间, e.g. "MM-dd HH:mm" gives "03-14 09:05"
	public static String getCurrentTime(String pattern) {
		return formatTime(getCurrentLongTime(), pattern);
	}

	/**
	 * MD5 of the UTF-8 bytes of str, as 32 lowercase hex digits.
	 */
	public static String getMD5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder();
			for (byte b : bytes) {
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java and Android runtime has MD5
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Root folder of the app's files, ending in "/". It needs no Context: it lies in
	 * java.io.tmpdir, which Android points at the app's cache folder and a JVM at its temp folder.
	 */
	public static String getWorkFolder() {
		return new File(System.getProperty("java.io.tmpdir"), "bobo").getAbsolutePath() + "/";
	}

	// 图片根目录, ending in "/"
	public static String getImageRootDir() {
		return getWorkFolder() + "images/";
	}

	// 网络是否连接
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * APN of the active mobile connection in lower case (e.g. "ctnet", "ctwap"), or "" when the
	 * active connection is not mobile or has no APN.
	 */
	public static String getApnType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.getExtraInfo() != null) {
			return info.getExtraInfo().toLowerCase(Locale.US);
		}
		return "";
	}

	/**
	 * Never returns null: null and the text "null" (what JSON null parses to) become "".
	 */
	public static String validStringFormat(String str) {
		if (str == null || "null".equals(str)) {
			return "";
		}
		return str;
	}
}
