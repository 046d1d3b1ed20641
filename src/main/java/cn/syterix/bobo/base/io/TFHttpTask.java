package cn.syterix.bobo.base.io;

import android.os.AsyncTask;
import android.os.Bundle;

/**
 * Sends one request through TFHttpManager off the UI thread. execute() takes the server URL, the
 * method, the encryption and the message. Only encryption "0" (the message sent as it is) is used.
 * The caller's TFTaskCallback gets exactly one onResult (the reply body) or onError on the main
 * thread; a network or IO failure, or a reply other than 200, is local code "10002".
 */
public class TFHttpTask extends AsyncTask<String, Void, Bundle> {

	private TFRequestID mRequestID;

	private TFTaskCallback mTaskCallback;

	public TFHttpTask(TFRequestID requestID, TFTaskCallback taskCallback) {
		mRequestID = requestID;
		mTaskCallback = taskCallback;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		String server = params[0];
		String method = params[1];
		String json = params[3];

		Bundle result = new Bundle();
		try {
			Object resp = TFHttpManager.sendMessage(server, json, method, null);
			result.putString("resp", "1000");
			result.putString("result", (String) resp);
		} catch (Exception e) {
			// IOException from the transfer, and also a URL the client cannot use
			e.printStackTrace();
			result.putString("resp", "10002");
		}
		return result;
	}

	@Override
	protected void onPostExecute(Bundle result) {
		String respCode = result.getString("resp");
		if ("1000".equals(respCode)) {
			mTaskCallback.onResult(mRequestID, result.getString("result"));
		} else {
			mTaskCallback.onError(mRequestID, respCode, null);
		}
	}
}
