/*
 * Uploads an image from a local file to a server URL as the raw body of an HTTP POST, then reports
 * the result through a TFTaskCallback. The caller runs execute with the server URL first and the
 * file path second. In doInBackground, the file is decoded to a Bitmap, turned into bytes and
 * written to the connection. The reply is collected into a Bundle: "resp" starts as "1000" and
 * becomes "10008" on a non-200 status or any exception. onPostExecute reads that Bundle and calls
 * either onResult or onError.
 */
package cn.syterix.bobo.base.io;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import cn.syterix.bobo.base.utils.TFFileUtils;
import cn.syterix.bobo.base.utils.TFLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TFFileUploadTask extends AsyncTask<String, Integer, Bundle> {

	/**
	 * Interface for file upload
	 */
	public static interface TFUploadFileProgressCallback {

		/**
		 * Called when progress is updated
		 * @param requestID
		 *            - ID of the request
		 * @param progress
		 *            - Value of progress
		 */
		public void onUploadProgress(TFRequestID requestID, int progress);
	}

	private static final String TAG = "TFFileUploadTask";

	// The callback function, will response result of the task
	private TFTaskCallback mTaskCallback;

	/**
	 * Passed back unchanged on every callback so the caller can tell which request finished.
	 */
	private TFRequestID mRequestID;

	// The callback to update upload progress, it is defined in the interface to
	// make software
	// decoupled.
	private TFUploadFileProgressCallback mUploadProgressCallback;

	/**
	 * taskCallback must be non-null, because onPostExecute calls it without a check.
	 */
	public TFFileUploadTask(TFRequestID requestID, TFTaskCallback taskCallback,
		TFUploadFileProgressCallback progressCallback) {
		mRequestID = requestID;
		mTaskCallback = taskCallback;
		mUploadProgressCallback = progressCallback;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle result = new Bundle();
		// Success is the default; only the failure branches below overwrite it.
		result.putString("resp", "1000");
		// Callers must pass the URL at index 0 and the file path at index 1.
		String serverUrl = params[0];
		String filePath = params[1];

		String sTotalString = "";

		TFLog.d("TFClient", "TFFileUploadTask serverUrl:" + serverUrl + " filePath:" + filePath);
		// read image from file path
		Bitmap bitmap = TFFileUtils.readBitMapFormPath(filePath);
		// The body sent comes from the decoded Bitmap via TFFileUtils, not from the file's bytes
		// read directly.
		byte[] buffer = TFFileUtils.Bitmap2Bytes(bitmap);

		// read bytes from image and upload
		int contentLength = buffer.length;

		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(serverUrl);
			httpConn = (HttpURLConnection) url.openConnection();
			// This setter is static, so it applies to every HttpURLConnection created afterwards,
			// not just this one.
			HttpURLConnection.setFollowRedirects(true);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestMethod("POST");
			// Sends the shared "text/xml" content type from TFHttpManager, even though the body
			// holds image bytes.
			httpConn.setRequestProperty(TFHttpManager.CONTENT_TYPE_KEY, TFHttpManager.CONTENT_TYPE_VALUE);

			httpConn.connect();

			OutputStream output = httpConn.getOutputStream();
			output.write(buffer, 0, contentLength);
			output.flush();
			output.close();

			// Blocks until the server answers, after the body has been fully written.
			int responseCode = httpConn.getResponseCode();

			if (HttpURLConnection.HTTP_OK == responseCode) {
				// 请求成功
				InputStream is = httpConn.getInputStream();

				BufferedReader in = new BufferedReader(new InputStreamReader(is));

				String sCurrentLine;
				// Blank lines are skipped, and the rest are trimmed and joined with no separator,
				// so lines " a " and "b" give "ab".
				while ((sCurrentLine = in.readLine()) != null) {
					if (sCurrentLine.length() > 0) {
						sTotalString += sCurrentLine.trim();
					}
				}

				is.close();
				in.close();

				result.putString("upload_resp", sTotalString);

				TFLog.d("TFClient", "TFFileUploadTask response:" + result.toString());
			} else {
				// 服务器没有应答
				result.putString("resp", "10008");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception inside the try is reported the same way as a non-200 reply, and no
			// "upload_resp" is set.
			result.putString("resp", "10008");
		} finally {
			if (httpConn != null) {
				// Runs on both success and failure paths, so the connection is released either
				// way.
				httpConn.disconnect();
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		// Runs on the UI thread with the Bundle from doInBackground, so callbacks can touch views.
		String respCode = result.getString("resp");
		String respMsg = result.getString("upload_resp");

		if ("1000".equals(respCode)) {
			mTaskCallback.onResult(mRequestID, respMsg);
		} else {
			// No message text is passed; callers get only the code "10008".
			mTaskCallback.onError(mRequestID, respCode, null);
		}

	}

}
