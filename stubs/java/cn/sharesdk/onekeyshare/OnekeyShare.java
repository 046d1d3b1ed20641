package cn.sharesdk.onekeyshare;

import android.content.Context;

/**
 * Stand-in for the share SDK's one-step share page (the sharing service is not rebuilt here). It
 * posts nowhere: show() only records the link and text the app asked to share, and tests read them
 * with getSharedUrl/getSharedText.
 */
public class OnekeyShare {

	private static volatile String sSharedUrl;
	private static volatile String sSharedText;

	private String mUrl;
	private String mText;

	/** The link to share. */
	public void setUrl(String url) {
		mUrl = url;
	}

	/** The text to share. */
	public void setText(String text) {
		mText = text;
	}

	/** Records this share as the last one asked for. */
	public void show(Context context) {
		synchronized (OnekeyShare.class) {
			sSharedUrl = mUrl;
			sSharedText = mText;
		}
	}

	/** Test hook: the link of the last share, or null when none was asked for. */
	public static String getSharedUrl() {
		return sSharedUrl;
	}

	/** Test hook: the text of the last share, or null when none was asked for. */
	public static String getSharedText() {
		return sSharedText;
	}

	/** Test hook: forgets the last share. */
	public static synchronized void clearShared() {
		sSharedUrl = null;
		sSharedText = null;
	}
}
