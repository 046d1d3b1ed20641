/*
 * Builds the request strings the client sends for each server operation, and declares a set of
 * native entry points. The CMD_ constants hold the server paths, each ending in '?', the URL
 * separator that comes before a query string. Each builder fills a fresh TFRequestParams with its
 * own fields plus platform "2", a times value and a sign, and returns that object's string form.
 * The sign is the TFUtils.getMD5 digest of a few chosen fields joined by '$', then times, then the
 * fixed literal "123456". Which fields go into the sign differs per builder. The builders keep no
 * fields of their own, so they can be called in any order.
 */
package cn.syterix.bobo.base.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Every member is static: path constants, native declarations and message builders. Callers never
 * need an instance.
 */
public class TFMessageFactory {
	/** 获取初始化数据-初始化全局数据 */
	public static final String CMD_INIT = "check/update?";
	
	/** 获取会话凭证 */
	public static final String CMD_TOKEN = "token?";
	
	/** 登陆 */
	public static final String CMD_LOGIN = "user/login?";
	
	/** 第三方平台登录  */
	public static final String CMD_THIRD_PLAT_LOGIN = "user/openid?";
	
	/** 发送验证码 */
	public static final String CMD_SMSCODE = "send/sms?";
	
	/** 验证验证码 */
	public static final String CMD_CHECK_SMSCODE = "user/bind/mobile?";
	
	/** 注册 */
	public static final String CMD_REGISTER = "user/register?";
	
	/** 忘记密码 */
	public static final String CMD_FORGET_PWD = "user/forget/password?";
	
	/** 修改密码 */
	public static final String CMD_MOTIFY_PWD = "user/modify/password?";
	
	/** 修改用户信息 */
	public static final String CMD_UPDATE_USER = "user/update?";
	
	/** 获取用户信息 */
	public static final String CMD_GET_USER = "user/get?";
	
	/** 上传头像 */
	public static final String CMD_UPLOAD_HEADICON = "user/update/headpic?";
	
	/** 获取栏目列表信息 */
	public static final String CMD_GET_CHANNEL_CLAZZ = "clazz/list?";
	
	/** 获取栏目内的频道信息 */
	public static final String CMD_GET_CHANNEL_LIST = "channel/list?";
	
	/** 获取频道详细信息 */
	public static final String CMD_GET_CHANNEL_DETAIL = "channel/get?";
	
	/** 获取频道预约表 */
	public static final String CMD_GET_CHANNEL_SCHEDULE = "channel/schedule?";
	
	/** 获取频道评论列表信息 */
	public static final String CMD_GET_CHANNEL_COMMENT_LIST = "channel/schedule/replay/list?";
	
	/** 获取已预约的频道预约表信息 */
	public static final String CMD_GET_MY_APPOINTMENT = "user/schedule?";
	
	/** 频道预约 */
	public static final String CMD_DO_CHANNEL_APPOINT = "channel/schedule/order?";
	
	/** 添加频道预约评论 */
	public static final String CMD_DO_COMMENT_ADD = "channel/schedule/replay/save?";
	
	/** 删除频道预约评论 */
	public static final String CMD_DO_COMMENT_DELETE = "channel/schedule/replay/detele?";
	
	/** 添加删除收藏 */
	public static final String CMD_DO_COLLECT = "channel/history?";
	
	/** 获取已收藏的频道信息列表 */
	public static final String CMD_GET_MY_COLLECTION = "channel/history/list?";
	
	/** 绑定IPTV */
	public static final String CMD_BIND_IPTV = "user/bind/iptv?";
	
	/** 解绑IPTV */
	public static final String CMD_UNBIND_IPTV = "user/unbind/iptv?";
	
	/** 获取绑定过的IPTV列表 */
	public static final String CMD_GET_BIND_IPTV_LIST = "user/iptv/list?";
	
	/** 生成分享ID */
	public static final String CMD_MAKE_REDPACKAGE = "user/share?";
	
	/** 领取分享活动红包 */
	public static final String CMD_GET_REDPACKAGE = "user/flow?";
	
	/** 获取分享活动红包列表 */
	public static final String CMD_GET_REDPACKAGE_LIST = "user/flow/list?";
	
	/** 获取商品列表 */
	public static final String CMD_GET_PRODUCT_LIST = "product/list?";
	
	/** 产生订单 */
	public static final String CMD_GET_PRODUCT_ORDER_PAY = "user/order?";
	
	/** 上传支付结果 */
	public static final String CMD_GET_PRODUCT_ORDER_PAYRESULT = "user/order/pay?";
	
	/** 用户积分兑换 */
	public static final String CMD_GET_SCORE_PAY = "user/order/jifen?";
	
	/** 发送页意见反馈 */
	public static final String CMD_FEED_BACK = "feedback/add?";
	
	/** 验证频道是否播放有效 */
	public static final String CMD_GET_VALID_PLAY = "channel/check/play?";
	
	/** 验证IP是否播放有效 */
	public static final String CMD_GET_VALID_IP = "channel/check/ip?";
	
	/** 用户校验 */
	public static final String CMD_CHECK_USER = "user/check?";
	
	/** 上传图片 */
	public static final String CMD_UPLOAD_PIC = "upload?";
	
	/** 系统配置 */
	public static final String CMD_SYS_CONFIG = "system/config?";
	
	/** 获取订单列表 */
	public static final String CMD_GET_ORDER_LIST = "user/order/list?";
	
	/**
	 * These methods are declared native, so their bodies come from a native library bound through
	 * JNI. Calling any of them before a library that defines it is loaded throws
	 * UnsatisfiedLinkError. Their behaviour cannot be read from the Java side.
	 */
	public static native boolean initJNIEnv(Context ctx);
	
	public static native String makeSessionKey();
	
	/**
	 * encryptMsg and decryptMsg each take one String and return a String. The transformation
	 * happens entirely in native code.
	 */
	public static native String encryptMsg(String msgEntity);
	
	public static native String decryptMsg(String encrypt);
	
	public static native String getLocalFileSign(String fileName);
	
	/**
	 * Takes the file name together with a sign string, as returned by getLocalFileSign, and
	 * answers with a native boolean.
	 */
	public static native boolean verifyLocalFile(String fileName, String sign);
	
	public static native String getServerURL();
	
	public static native String getProtocolURL();
	
	public static native String getAliPayServerURL();
	
	/**
	 * The three boolean flags here, and isDebugMode below, take no arguments. Their values come
	 * only from the native side and have no Java-side default.
	 */
	public static native boolean crashLogToFile();
	
	public static native boolean logToFile();
	
	public static native boolean isDebugMode();
	
	public static native String encryptSessionKey(String sessionKey);
	
	public static native void refreshSessionKey(String sessionKey);
	
	/**
	 * Unlike most builders, this message takes no token and is signed over the device ID instead.
	 * It also carries the client version name, the numeric client version, the OS string and the
	 * device name.
	 */
	public static final String initMsg() {
		TFRequestParams requestParams = new TFRequestParams();
		String deviceID = TFDeviceInfo.getDeviceID();
		requestParams.put("clientid",deviceID);
		requestParams.put("version",TFDeviceInfo.getClientVersionName());
		// getClientVersion's result is turned into text by concatenating it with the empty string.
		// For example, a version 12 is sent as "12".
		requestParams.put("androidversion",TFDeviceInfo.getClientVersion() + "");
		requestParams.put("platform","2");
		// The OS name and release are joined with no separator between them. For example,
		// "Android" and "9" become "Android9".
		requestParams.put("osversion",TFDeviceInfo.getOSName() + TFDeviceInfo.getVersionRelease());
		requestParams.put("mobiletype",TFDeviceInfo.getDeviceName());
		// The time is read once into a local. The exact string put in "times" must be the same one
		// hashed into the sign, and a second read could differ.
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times",times);
		// With deviceID "d" and times "1000", the digest input is "d$1000$123456". The field order
		// in the input must match what the server hashes.
		String sign = TFUtils.getMD5(deviceID + "$" + times + "$" + "123456");
		requestParams.put("sign",sign);
		return requestParams.toString();
	}
	
	/**
	 * Signed over the token alone. A null token is concatenated as the text "null", so the digest
	 * input becomes "null$<times>$123456".
	 */
	public static final String sysConfigMsg(String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("platform","2");
		requestParams.put("version",TFDeviceInfo.getClientVersionName());
		requestParams.put("token",token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times",times);
		String sign = TFUtils.getMD5(token + "$" + times + "$" + "123456");
		requestParams.put("sign",sign);
		return requestParams.toString();
	}
	
	/**
	 * Signed over the device ID, not the user ID. Adding or leaving out userid therefore does not
	 * change the sign.
	 */
	public static final String getTokenMsg(String userid) {
		TFRequestParams requestParams = new TFRequestParams();
		String deviceID = TFDeviceInfo.getDeviceID();
		requestParams.put("clientid",deviceID);
		requestParams.put("platform","2");
		// TextUtils.isEmpty is true for both null and "". In either case the "userid" key is left
		// out of the request entirely rather than sent blank.
		if(!TextUtils.isEmpty(userid)) {
			requestParams.put("userid",userid);
		}
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times",times);
		String sign = TFUtils.getMD5(deviceID + "$" + times + "$" + "123456");
		requestParams.put("sign",sign);
		
		return requestParams.toString();
	}
	
	/**
	 * The password goes out under "passwd" but is not part of the sign. Only mobile and token are
	 * hashed, in that order, before times and the literal.
	 */
	public static final String loginMsg(String mobile,String passwd,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("mobile",mobile);
		requestParams.put("passwd",passwd);
		requestParams.put("token",token);
		requestParams.put("platform","2");
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times",times);
		// With mobile "m", token "t" and times "1000", the digest input is "m$t$1000$123456".
		String sign = TFUtils.getMD5(mobile + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign",sign);
		return requestParams.toString();
	}
	
	/**
	 * Sends the third-party profile fields as given. Only openid and token are covered by the
	 * sign.
	 */
	public static final String thirdPlatLoginMsg(String openid,String webplat,String nickname,String picurl,String sex,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("openid",openid);
		requestParams.put("webplat",webplat);
		requestParams.put("nickname",nickname);
		requestParams.put("picurl",picurl);
		requestParams.put("sex",sex);
		requestParams.put("token",token);
		requestParams.put("platform","2");
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times",times);
		String sign = TFUtils.getMD5(openid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign",sign);
		return requestParams.toString();
	}
	
	/**
	 * type is sent but not signed. The sign covers mobile, then token.
	 */
	public static final String smscodeMsg(String mobile, String type,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("mobile",mobile);
		requestParams.put("type",type);
		requestParams.put("token",token);
		requestParams.put("platform","2");
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times",times);
		String sign = TFUtils.getMD5(mobile + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign",sign);
		return requestParams.toString();
	}
	
	/**
	 * The code argument is sent under the key "vcode". The sign covers userid and token, not the
	 * mobile or the code.
	 */
	public static final String checkSmscodeMsg(String userid,String mobile,String smscode,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("userid", userid);
		requestParams.put("mobile", mobile);
		requestParams.put("vcode", smscode);
		requestParams.put("token", token);
		requestParams.put("platform", "2");
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(userid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * The icode argument is sent under the key "channelid", and the SMS code under "vcode". The
	 * sign covers mobile and token only.
	 */
	public static final String registerMsg(String mobile, String pwd, String smscode, String icode, String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("mobile", mobile);
		requestParams.put("passwd", pwd);
		requestParams.put("vcode", smscode);
		requestParams.put("channelid", icode);
		requestParams.put("token", token);
		requestParams.put("platform", "2");
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(mobile + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * The new password goes out under "newpasswd", unlike "passwd" in loginMsg and registerMsg.
	 * The sign covers mobile and token.
	 */
	public static final String forgetPwdMsg(String mobile, String newpwd, String smscode, String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("mobile", mobile);
		requestParams.put("newpasswd", newpwd);
		requestParams.put("vcode", smscode);
		requestParams.put("token", token);
		requestParams.put("platform", "2");
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(mobile + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * The sign covers type, not checkvalue. Two requests that differ only in checkvalue therefore
	 * hash the same fields apart from times.
	 */
	public static final String checkUserMsg(String type, String checkvalue, String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("type", type);
		requestParams.put("checkvalue", checkvalue);
		requestParams.put("token", token);
		requestParams.put("platform", "2");
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(type + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * Old and new passwords are sent under "oldpasswd" and "password". Neither is part of the
	 * userid-and-token sign.
	 */
	public static final String updatePwdMsg(String userid, String oldpwd, String newpwd,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("userid", userid);
		requestParams.put("oldpasswd", oldpwd);
		requestParams.put("password", newpwd);
		requestParams.put("token", token);
		requestParams.put("platform", "2");
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(userid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * A minimal user-scoped message: just userid and token plus the common fields, signed as
	 * "userid$token$times$123456".
	 */
	public static final String getUserInfoMsg(String userid, String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("userid", userid);
		requestParams.put("token", token);
		requestParams.put("platform", "2");
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(userid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * Every profile field is sent as passed, including nulls, in whatever form TFRequestParams
	 * gives them. Only userid and token are signed.
	 */
	public static final String updateUserInfoMsg(String userid, String nickname, String qq,
			String email, String notes, String webchat,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("userid", userid);
		requestParams.put("nickname", nickname);
		requestParams.put("qq", qq);
		requestParams.put("email", email);
		requestParams.put("notes", notes);
		requestParams.put("webchat", webchat);
		requestParams.put("token", token);
		requestParams.put("platform", "2");
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(userid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * Sends the file path as a plain parameter. This builder does not read or upload the file
	 * itself.
	 */
	public static final String uploadHeadIconMsg(String userid, String filepath, String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("userid", userid);
		requestParams.put("filepath", filepath);
		requestParams.put("token", token);
		requestParams.put("platform", "2");
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(userid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * Page index and size are sent as decimal strings; for example, page 1 and size 20 become "1"
	 * and "20". The sign covers typeid, not parentid.
	 */
	public static final String getChannelClazzMsg(String parentid, String typeid,String token,int pageIndex,int pageSize) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("parentid", parentid);
		requestParams.put("typeid", typeid);
		requestParams.put("page", String.valueOf(pageIndex));
		requestParams.put("pagesize", String.valueOf(pageSize));
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(typeid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * keyword, type and the paging values are sent unsigned. The sign begins with clazzid.
	 */
	public static final String getChannelListMsg(String clazzid, String type,String token,String keyword,int pageIndex,int pageSize) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("clazzid", clazzid);
		requestParams.put("type", type);
		requestParams.put("keyword", keyword);
		requestParams.put("page", String.valueOf(pageIndex));
		requestParams.put("pagesize", String.valueOf(pageSize));
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(clazzid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * Adds the device ID as "clientid" alongside userid. The int channelid is concatenated
	 * straight into the sign as decimal text.
	 */
	public static final String getChannelDetailMsg(String userid, int channelid,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		String deviceID = TFDeviceInfo.getDeviceID();
		requestParams.put("clientid",deviceID);
		requestParams.put("userid", userid);
		requestParams.put("channelid", String.valueOf(channelid));
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		// With channelid 42, token "t" and times "1000", the digest input is "42$t$1000$123456".
		// The int turns into text as soon as it is joined with "$".
		String sign = TFUtils.getMD5(channelid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * Sends "date" as an empty string and signs over channelid and token. The user ID goes into
	 * the request but not into the sign.
	 */
	public static final String getChannelScheduleListMsg(String userid, int channelid,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("userid", userid);
		requestParams.put("channelid", String.valueOf(channelid));
		requestParams.put("date", "");
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		// Unlike the other builders, times comes from TFUtils.getCurrentTime with the pattern
		// "yyyyMMddHHmmss". The same string is still both sent and hashed.
		String times = String.valueOf(TFUtils.getCurrentTime("yyyyMMddHHmmss"));
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(channelid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * Here channelid is a String, while the other channel builders take an int. The sign text is
	 * the same as long as the caller passes the decimal form.
	 */
	public static final String getCommentListMsg(String channelid, String userid,String token,int pageIndex,int pageSize) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("channelid", channelid);
		requestParams.put("userid", userid);
		requestParams.put("page", String.valueOf(pageIndex));
		requestParams.put("pagesize", String.valueOf(pageSize));
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(channelid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * A paged list keyed by user. The sign does not cover the page values, so changing page or
	 * size changes only times in the digest input.
	 */
	public static final String getMyAppointmentListMsg(String userid,String token, int pageIndex, int pageSize) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("userid", userid);
		requestParams.put("page", String.valueOf(pageIndex));
		requestParams.put("pagesize", String.valueOf(pageSize));
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(userid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * The only builder besides getProductOrderMsg and getOrderPayResultMsg that signs two leading
	 * fields. The digest input is "scheduleid$userid$token$times$123456"; type and jpushid are
	 * sent unsigned.
	 */
	public static final String doAppointMsg(String scheduleid, String userid,String type,String jpushid,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("scheduleid", scheduleid);
		requestParams.put("userid", userid);
		requestParams.put("type", type);
		requestParams.put("jpushid", jpushid);
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(scheduleid + "$" + userid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * The comment text goes out as "detail". Only channelid and token are signed, so the text does
	 * not affect the sign.
	 */
	public static final String doCommentMsg(String channelid, String userid,String detail,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("channelid", channelid);
		requestParams.put("userid", userid);
		requestParams.put("detail", detail);
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(channelid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * The type string selects the operation sent to the server. The sign depends only on the int
	 * channelid and token.
	 */
	public static final String doCollectionMsg(int channelid, String userid, String type,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("channelid", String.valueOf(channelid));
		requestParams.put("userid", userid);
		requestParams.put("type", type);
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(channelid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * Same field layout and sign as getMyAppointmentListMsg; only the path it is sent to differs.
	 */
	public static final String getMyCollectionListMsg(String userid,String token, int pageIndex, int pageSize) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("userid", userid);
		requestParams.put("page", String.valueOf(pageIndex));
		requestParams.put("pagesize", String.valueOf(pageSize));
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(userid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * The code is sent as "vcode" and is not signed. The sign covers userid and token.
	 */
	public static final String bindIPTVMsg(String userid,String vcode,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("userid", userid);
		requestParams.put("vcode", vcode);
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(userid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * iptvid is sent but not signed, so the sign does not depend on which device is being unbound.
	 */
	public static final String unbindIPTVMsg(String userid,String iptvid,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("userid", userid);
		requestParams.put("iptvid", iptvid);
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(userid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * Carries only userid, token and the common fields. The sign is "userid$token$times$123456".
	 */
	public static final String getBindIPTVListMsg(String userid,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("userid", userid);
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(userid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * Identical in fields and sign to getBindIPTVListMsg. The two differ only in the path they are
	 * sent to.
	 */
	public static final String makeRedPackageMsg(String userid,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("userid", userid);
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(userid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * mobile and ucode are sent but not signed. The sign covers userid and token.
	 */
	public static final String getRedPackageMsg(String userid,String mobile,String token,String ucode) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("userid", userid);
		requestParams.put("ucode", ucode);
		requestParams.put("mobile", mobile);
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(userid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * Paged by user, with the same layout as the other user list builders.
	 */
	public static final String getRedPackageListMsg(String userid,String token, int pageIndex, int pageSize) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("userid", userid);
		requestParams.put("page", String.valueOf(pageIndex));
		requestParams.put("pagesize", String.valueOf(pageSize));
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(userid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * Needs no user, only a token. Like sysConfigMsg, it signs "token$times$123456".
	 */
	public static final String getProductListMsg(String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * The sign puts userid before the int productid. With userid "u", productid 7, token "t" and
	 * times "1000", the input is "u$7$t$1000$123456".
	 */
	public static final String getProductOrderMsg(int productid, String userid,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("userid", userid);
		requestParams.put("productid", String.valueOf(productid));
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(userid + "$" + productid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * Only id and result are signed, as decimal text; paytype and payordernum are sent unsigned.
	 * With id 5, result 1, token "t" and times "1000", the input is "5$1$t$1000$123456".
	 */
	public static final String getOrderPayResultMsg(int id, int result, String payordernum,int paytype, String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("id", String.valueOf(id));
		requestParams.put("result", String.valueOf(result));
		requestParams.put("paytype", String.valueOf(paytype));
		requestParams.put("payordernum", payordernum);
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(id + "$" + result + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * The feedback text goes out as "detail" and the contact as "mobile". The sign covers userid
	 * and token only.
	 */
	public static final String feedbackMsg(String userid, String feedback, String contact,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("userid", userid);
		requestParams.put("detail", feedback);
		requestParams.put("mobile", contact);
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(userid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * The sign covers orderid and token. adsl is sent unsigned.
	 */
	public static final String scorePayMsg(String orderid, String adsl,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("orderid", orderid);
		requestParams.put("adsl", adsl);
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(orderid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * Takes the channel as an int and signs it as decimal text before token. userid is sent but
	 * not signed.
	 */
	public static final String validPlayMsg(String userid,int channelid,String token) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("userid", userid);
		requestParams.put("channelid", String.valueOf(channelid));
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(channelid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}
	
	/**
	 * Paged order history, with the same layout and sign as the other user-keyed list builders.
	 */
	public static final String getOrderListMsg(String userid,String token, int pageIndex, int pageSize) {
		TFRequestParams requestParams = new TFRequestParams();
		requestParams.put("userid", userid);
		requestParams.put("page", String.valueOf(pageIndex));
		requestParams.put("pagesize", String.valueOf(pageSize));
		requestParams.put("platform", "2");
		requestParams.put("token", token);
		String times = TFUtils.getCurrentLongTime() + "";
		requestParams.put("times", times);
		String sign = TFUtils.getMD5(userid + "$" + token + "$" + times + "$" + "123456");
		requestParams.put("sign", sign);
		return requestParams.toString();
	}

}
