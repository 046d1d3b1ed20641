package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the sign-in SDK's listener of platform actions. Like the real SDK, the calls come
 * from a worker thread, not the UI thread.
 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
