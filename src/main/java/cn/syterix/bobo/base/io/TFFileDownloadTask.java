package cn.syterix.bobo.base.io;

import android.os.AsyncTask;
import android.os.Bundle;

import cn.syterix.bobo.base.utils.TFLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads a URL into a file. execute() takes the URL first and the target path second; missing
 * folders are created. Progress goes to the progress callback. The caller's TFTaskCallback gets
 * exactly one result on the main thread: onResult with the target path, or with the file's text
 * when the task was made with isUTF8 true; onError "10002" for a network/IO failure or a reply
 * other than 200.
 */
public class TFFileDownloadTask extends AsyncTask<String, Integer, Bundle> {

	/**
	 * Interface for file download
	 */
	public static interface TFDownloadProgressCallback {

		/**
		 * Called when progress is updated
		 * @param requestID
		 *            - ID of the request
		 * @param percent
		 *            - Percent downloaded, 0 to 100
		 */
		public void onDownloadProgress(TFRequestID requestID, int percent);
	}

	private static final String TAG = "TFFileDownloadTask";

	private TFRequestID mRequestID;

	// true: the file is UTF-8 text and its content is the result
	private boolean mIsUTF8;

	private TFTaskCallback mTaskCallback;

	private TFDownloadProgressCallback mDownloadProgressCallback;

	public TFFileDownloadTask(TFRequestID requestID, boolean isUTF8, TFTaskCallback taskCallback,
		TFDownloadProgressCallback progressCallback) {
		mRequestID = requestID;
		mIsUTF8 = isUTF8;
		mTaskCallback = taskCallback;
		mDownloadProgressCallback = progressCallback;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		String url = params[0];
		String target = params[1];

		Bundle result = new Bundle();
		TFLog.d(TAG, "download:" + url + " to " + target);
		HttpURLConnection httpConn = null;
		try {
			httpConn = (HttpURLConnection) new URL(url).openConnection();
			httpConn.setConnectTimeout(TFHttpManager.HTTP_TIME_OUT);
			httpConn.setReadTimeout(TFHttpManager.HTTP_TIME_OUT);

			if (HttpURLConnection.HTTP_OK == httpConn.getResponseCode()) {
				File file = new File(target);
				File parent = file.getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}

				// -1 when the server sends no length; then only the end is reported
				long total = httpConn.getContentLength();
				long received = 0;
				int lastPercent = -1;
				byte[] buffer = new byte[8192];
				InputStream in = httpConn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						received += n;
						if (total > 0) {
							int percent = (int) (received * 100 / total);
							if (percent != lastPercent) {
								lastPercent = percent;
								publishProgress(percent);
							}
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (lastPercent != 100) {
					publishProgress(100);
				}

				result.putString("resp", "1000");
				result.putString("result", mIsUTF8 ? readText(file) : target);
			} else {
				result.putString("resp", "10002");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.putString("resp", "10002");
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return result;
	}

	private String readText(File file) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				text.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return new String(text.toByteArray(), StandardCharsets.UTF_8);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mDownloadProgressCallback.onDownloadProgress(mRequestID, values[0]);
	}

	@Override
	protected void onPostExecute(Bundle result) {
		if ("1000".equals(result.getString("resp"))) {
			mTaskCallback.onResult(mRequestID, result.getString("result"));
		} else {
			mTaskCallback.onError(mRequestID, result.getString("resp"), null);
		}
	}
}
