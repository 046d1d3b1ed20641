package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in/share SDK's ShareSDK entry (the sign-in service is not rebuilt here). It
 * hands out the two platforms the app signs in with. No platform has an account until a test gives
 * it one with setTestAccount; until then every sign-in ends in onCancel.
 */
public class ShareSDK {

	// Accounts given by tests, by platform name. Read from the platforms' worker threads.
	private static final Map<String, PlatformDb> sAccounts = new ConcurrentHashMap<String, PlatformDb>();
	// Platforms whose sign-in has completed once (the SDK keeps the authorisation afterwards).
	private static final Set<String> sAuthorised = ConcurrentHashMap.newKeySet();

	/**
	 * The platform of that name (SinaWeibo.NAME or Wechat.NAME), or null for a platform this
	 * stand-in does not know.
	 */
	public static Platform getPlatform(String name) {
		if (SinaWeibo.NAME.equals(name) || Wechat.NAME.equals(name)) {
			return new Platform(name);
		}
		return null;
	}

	/**
	 * Nothing to release: the platforms hold no connection.
	 */
	public static void stopSDK(Context context) {
	}

	/** The account of a platform, or null when it has none. */
	static PlatformDb getAccount(String platformName) {
		return sAccounts.get(platformName);
	}

	/** True once a sign-in on that platform has completed. */
	static boolean isAuthorised(String platformName) {
		return sAuthorised.contains(platformName);
	}

	static void setAuthorised(String platformName) {
		sAuthorised.add(platformName);
	}

	/**
	 * Test hook: gives a platform an account to sign in with. Afterwards getDb() returns these
	 * values and showUser answers onComplete; isValid() is true once that sign-in has completed.
	 */
	public static void setTestAccount(String platformName, String userId, String userName,
			String userIcon, String userGender) {
		sAccounts.put(platformName, new PlatformDb(userId, userName, userIcon, userGender));
	}

	/**
	 * Test hook: removes every account given by setTestAccount, and their authorisations.
	 */
	public static void clearTestAccounts() {
		sAccounts.clear();
		sAuthorised.clear();
	}
}
