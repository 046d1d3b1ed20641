package cn.sharesdk.wechat.friends;

/**
 * Stand-in for the sign-in SDK's WeChat platform: only its name, which ShareSDK.getPlatform takes.
 * The name holds "WeiXin", the word the login screen looks for to report the platform "wechat".
 */
public class Wechat {

	public static final String NAME = "WeiXin";
}
