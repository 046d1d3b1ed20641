package cn.syterix.bobo.base.utils;

import android.content.Context;

/**
 * 本地错误码: maps the app's local error codes to their messages.
 * "1" reply without success marker, "10001" request could not start, "10002" network/IO failure
 * or non-200 reply, "10003" reply could not be parsed, "10008" upload failed. Any other code
 * gets the general server error.
 */
public class TFErrors {

	public static String getLocalErrorMsg(Context context, String errorCode) {
		String name;
		if ("10001".equals(errorCode) || "10002".equals(errorCode)) {
			name = "error_network";
		} else if ("10003".equals(errorCode)) {
			name = "error_unrecognized";
		} else if ("10008".equals(errorCode)) {
			name = "error_upload_file";
		} else {
			// "1" and codes the server sent without a text
			name = "error_server";
		}
		return TFStrings.get(context, name);
	}
}
