package cn.syterix.bobo.base.io;

/**
 * Receives the outcome of a request. TFFileUploadTask calls exactly one of these methods per
 * request.
 */
public interface TFTaskCallback {

	/**
	 * Interface will be used for all TFBaseTasks to respond the result
	 * 
	 * @param requestID
	 *            - The ID of the request
	 * @param resultData
	 *            - The data to be returned
	 */
	public void onResult(TFRequestID requestID, String resultData);

	/**
	 * Called when an error occured during the task
	 * 
	 * @param requestID
	 *            - The ID of the request
	 * @param errorCode
	 *            - The error code
	 * @param errorMessage
	 *            - The error message information, may be <c>null</c>
	 */
	public void onError(TFRequestID requestID, String errorCode, String errorMessage);
}
