package cn.syterix.bobo.base.utils;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 分享工具
 * Opens the share SDK's one-step share page with a link and a text.
 */
public class TFShareSdkTool {

	/**
	 * @param url  the link to share
	 * @param text the text shared with it
	 */
	public static void showShare(Context context, String url, String text) {
		OnekeyShare oks = new OnekeyShare();
		oks.setUrl(url);
		oks.setText(text);
		oks.show(context);
	}
}
