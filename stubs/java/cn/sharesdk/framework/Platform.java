package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the sign-in SDK's Platform (a third-party account such as Weibo or WeChat; the
 * sign-in service is not rebuilt here). A platform can sign in only when a test gave it an
 * account with ShareSDK.setTestAccount. showUser then answers onComplete with that user and the
 * platform stays authorised (isValid); otherwise it answers onCancel, as when the user closes the
 * sign-in page. The answer comes from a worker thread.
 */
public class Platform {

	/** The action code of showUser. */
	public static final int ACTION_USER_INFOR = 8;

	private final String mName;
	private PlatformActionListener mListener;

	Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/** True when the platform has an account and a sign-in with it has completed before. */
	public boolean isValid() {
		return ShareSDK.getAccount(mName) != null && ShareSDK.isAuthorised(mName);
	}

	/** The platform's account; its values are null when there is none. */
	public PlatformDb getDb() {
		PlatformDb db = ShareSDK.getAccount(mName);
		return db != null ? db : new PlatformDb(null, null, null, null);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/**
	 * true: sign in through the web page instead of the platform's own app. There is neither
	 * here, so both ways end alike.
	 */
	public void SSOSetting(boolean disable) {
	}

	/**
	 * Asks for the user's info (account null: the signed-in user). The listener gets onComplete
	 * with the user's fields when the platform has an account, onCancel otherwise.
	 */
	public void showUser(String account) {
		final PlatformActionListener listener = mListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				PlatformDb db = ShareSDK.getAccount(mName);
				if (db == null) {
					listener.onCancel(Platform.this, ACTION_USER_INFOR);
					return;
				}
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", db.getUserId());
				res.put("nickname", db.getUserName());
				res.put("icon", db.getUserIcon());
				res.put("gender", db.getUserGender());
				ShareSDK.setAuthorised(mName);
				listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		}, "platform-" + mName).start();
	}
}
