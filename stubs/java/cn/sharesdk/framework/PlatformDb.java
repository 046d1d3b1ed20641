package cn.sharesdk.framework;

/**
 * Stand-in for the sign-in SDK's per-platform account store, returned by Platform.getDb(). It holds
 * the user a test gave the platform (see ShareSDK.setTestAccount); all values are null when the
 * platform has no account.
 */
public class PlatformDb {

	private final String mUserId;
	private final String mUserName;
	private final String mUserIcon;
	private final String mUserGender;

	PlatformDb(String userId, String userName, String userIcon, String userGender) {
		mUserId = userId;
		mUserName = userName;
		mUserIcon = userIcon;
		mUserGender = userGender;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserIcon() {
		return mUserIcon;
	}

	public String getUserGender() {
		return mUserGender;
	}
}
