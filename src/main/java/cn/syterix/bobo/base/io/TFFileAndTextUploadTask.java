package cn.syterix.bobo.base.io;

import android.os.AsyncTask;
import android.os.Bundle;

import cn.syterix.bobo.base.utils.TFLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Uploads text fields and files in one multipart/form-data POST. execute() takes the server URL,
 * the text fields (name to value) and the files (part name to file). Progress goes to the
 * progress callback; the caller's TFTaskCallback gets exactly one onResult (the reply body) or
 * onError ("10008") on the main thread.
 */
public class TFFileAndTextUploadTask extends AsyncTask<Object, Integer, Bundle> {

	/**
	 * Interface for file and text upload
	 */
	public static interface TFUploadFileAndTextProgressCallback {

		/**
		 * Called when progress is updated
		 * @param requestID
		 *            - ID of the request
		 * @param percent
		 *            - Percent of the body sent, 0 to 100
		 */
		public void onUploadProgress(TFRequestID requestID, int percent);
	}

	private static final String TAG = "TFFileAndTextUploadTask";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	private TFRequestID mRequestID;

	private TFTaskCallback mTaskCallback;

	private TFUploadFileAndTextProgressCallback mUploadProgressCallback;

	public TFFileAndTextUploadTask(TFRequestID requestID, TFTaskCallback taskCallback,
		TFUploadFileAndTextProgressCallback progressCallback) {
		mRequestID = requestID;
		mTaskCallback = taskCallback;
		mUploadProgressCallback = progressCallback;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Bundle doInBackground(Object... params) {
		String serverUrl = (String) params[0];
		Map<String, String> paramMap = (Map<String, String>) params[1];
		Map<String, File> fileMap = (Map<String, File>) params[2];

		Bundle result = new Bundle();
		String boundary = "TFBoundary" + System.currentTimeMillis();

		HttpURLConnection httpConn = null;
		try {
			// 文本部分
			StringBuilder text = new StringBuilder();
			if (paramMap != null) {
				for (Map.Entry<String, String> entry : paramMap.entrySet()) {
					text.append(PREFIX).append(boundary).append(LINE_END);
					text.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
					text.append(LINE_END);
					text.append(entry.getValue()).append(LINE_END);
				}
			}
			byte[] textPart = text.toString().getBytes(StandardCharsets.UTF_8);

			// 文件部分: the header of each file, then its bytes, then a line end
			int count = fileMap == null ? 0 : fileMap.size();
			byte[][] fileHeaders = new byte[count][];
			File[] files = new File[count];
			long total = textPart.length;
			if (fileMap != null) {
				int i = 0;
				for (Map.Entry<String, File> entry : fileMap.entrySet()) {
					files[i] = entry.getValue();
					String header = PREFIX + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + files[i].getName() + "\"" + LINE_END
						+ "Content-Type: application/octet-stream" + LINE_END
						+ LINE_END;
					fileHeaders[i] = header.getBytes(StandardCharsets.UTF_8);
					total += fileHeaders[i].length + files[i].length() + LINE_END.length();
					i++;
				}
			}
			byte[] end = (PREFIX + boundary + PREFIX + LINE_END).getBytes(StandardCharsets.UTF_8);
			total += end.length;

			TFLog.d(TAG, "upload:" + serverUrl + " files:" + count + " bytes:" + total);

			httpConn = (HttpURLConnection) new URL(serverUrl).openConnection();
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestMethod("POST");
			httpConn.setConnectTimeout(TFHttpManager.HTTP_TIME_OUT);
			httpConn.setReadTimeout(TFHttpManager.HTTP_TIME_OUT);
			httpConn.setRequestProperty(TFHttpManager.CONTENT_TYPE_KEY, TFHttpManager.CONTENT_TYPE_VALUE2 + boundary);
			// A fixed length streams the body as it is written, so the progress follows the upload.
			httpConn.setFixedLengthStreamingMode(total);

			OutputStream output = httpConn.getOutputStream();
			long sent = 0;
			int lastPercent = -1;
			output.write(textPart);
			sent += textPart.length;
			byte[] buffer = new byte[8192];
			for (int i = 0; i < count; i++) {
				output.write(fileHeaders[i]);
				sent += fileHeaders[i].length;
				InputStream in = new FileInputStream(files[i]);
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						output.write(buffer, 0, n);
						sent += n;
						int percent = (int) (sent * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							publishProgress(percent);
						}
					}
				} finally {
					in.close();
				}
				output.write(LINE_END.getBytes(StandardCharsets.UTF_8));
				sent += LINE_END.length();
			}
			output.write(end);
			output.flush();
			output.close();
			publishProgress(100);

			int responseCode = httpConn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode) {
				// 请求成功
				InputStream is = httpConn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				int n;
				while ((n = is.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				is.close();
				result.putString("resp", "1000");
				result.putString("upload_resp", new String(body.toByteArray(), StandardCharsets.UTF_8));
				TFLog.d(TAG, "response:" + result.getString("upload_resp"));
			} else {
				// 服务器没有正确应答
				result.putString("resp", "10008");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.putString("resp", "10008");
		} finally {
			// Also drops a body cut short (a file that cannot be read), so the server stops waiting for it.
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mUploadProgressCallback.onUploadProgress(mRequestID, values[0]);
	}

	@Override
	protected void onPostExecute(Bundle result) {
		if ("1000".equals(result.getString("resp"))) {
			mTaskCallback.onResult(mRequestID, result.getString("upload_resp"));
		} else {
			mTaskCallback.onError(mRequestID, result.getString("resp"), null);
		}
	}
}
