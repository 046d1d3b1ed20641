package cn.syterix.bobo.base.io;

/**
 * 请求ID: the number a caller gives a request, handed back with its result or error.
 */
public class TFRequestID {

	private int mRequestID;

	public TFRequestID(int requestID) {
		mRequestID = requestID;
	}

	public int getRequestID() {
		return mRequestID;
	}
}
