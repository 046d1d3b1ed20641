/*
 * Collects the string keys used for request parameters, response fields, intent extras and stored
 * settings, together with integer codes for handler messages, activity requests, dialogs and the
 * notification. Most handler request codes are chained as the previous code plus one. Some are
 * fixed literals that restart or interleave that sequence, so inserting a constant into a chain
 * shifts every code after it. Several keys share one string value, for example KEY_DESC and
 * KEY_DETAIL, KEY_PICURL and KEY_CHANNEL_ICON, and KEY_FILE_PATH and KEY_UPDATE_URL. Reading a map
 * with either key of such a pair returns the same entry.
 */
package cn.syterix.bobo.base.utils;

/**
 * 定义全局的常量、请求码
 */
public class TFConstant {
    /** 参数name */
    public static final String KEY_NAME 					= "name";
    /** 参数email */
    public static final String KEY_EMAIL 					= "email";
    /** 参数v */
    public static final String KEY_VERSION 				= "v";
    /** 参数m */
    public static final String KEY_CMD 					= "m";
    /** params */
    public final static String KEY_PARAMS 				= "params";
    /** 参数resp */
    public static final String KEY_RESP_CODE 			= "resp";
    /** msg */
    public static final String KEY_RESP_DESC 			= "msg";
    /** 参数mobile */
    public static final String KEY_MOBILE 				= "mobile";
    /** 参数username */
    public static final String KEY_USERNAME 				= "username";
    /** 参数passwd */
    public static final String KEY_PASSWORD 				= "passwd";
    /** 参数checkvlaue */
    public static final String KEY_CHECKVALUE 		= "checkvalue";

    /** 参数mobie */
    public static final String KEY_MOBIE 		    = "mobie";
    /** 参数errorinfo */
    public static final String KEY_ERRORINFO 		    = "errorinfo";


    /** 参数vcode */
    public static final String KEY_VCODE 					= "vcode";
    /** 参数checkcode */
    public static final String KEY_CHECKCODE 					= "checkcode";
    /** 参数result */
    public static final String KEY_RESULT 				= "result";
    /** 参数success */
    public static final String KEY_SUCCESS 				= "success";
    /** common response object json key */
    public final static String KEY_OBJECT 			= "object";
    /** 参数token */
    public static final String KEY_TOKEN 					= "token";
    /** 参数keyword */
    public static final String KEY_KEYWORD 				= "keyword";
    /** 参数userid */
    public static final String KEY_USERID 				= "userid";
    /** 参数usernumber */
    public static final String KEY_USERNUMBER 			= "usernumber";
    /** 参数clientid */
    public static final String KEY_CLIENT_ID 				= "clientid";
    /** 参数type */
    public static final String KEY_TYPE 					= "type";

    /** 参数typeid */
    public static final String KEY_TYPEID 					= "typeid";
    /** 参数sex */
    public static final String KEY_SEX 					= "sex";
    /** 参数nickname */
    public static final String KEY_NICK_NAME 				= "nickname";
    /** 参数qq */
    public static final String KEY_QQ 					= "qq";
    /** 参数webchat */
    public static final String KEY_WEBCHAT 				= "webchat";
    /** 参数webplat */
    public static final String KEY_WEBPLAT 				= "webplat";
    /** statement */
    public static final String KEY_STATEMENT 				= "statement";


    /** 参数extra */
    public static final String KEY_EXTRA 					= "extra";
    /** 参数total_count */
    public static final String KEY_TOTAL_COUNT 			= "iTotalRecords";
    /** 参数total_page */
    public static final String KEY_TOTAL_PAGE 			= "iTotalPage";
    /** 参数page */
    public static final String KEY_PAGE_INDEX 			= "page";
    /** 参数pagesize */
    public static final String KEY_PAGE_SIZE 			= "pagesize";
    /** 参数alipayKey */
    public static final String KEY_ALIPAYKEY 			= "alipaykey ";

    /** 参数collect */
    public static final String KEY_COLLECT 			    = "collect";
    /** info */
    public static final String KEY_INFO 				= "info";
    /** 参数detail */
    public static final String KEY_DESC 					= "detail";
    /** 参数detail */
    public static final String KEY_DETAIL 				= "detail";
    /** 参数downoad_url */
    public static final String KEY_SHARE_DOWN_URL 		    = "downoad_url";
    /** 参数title */
    public static final String KEY_TITLE 					= "title";
    /** url */
    public static final String KEY_URL 					= "url";
    /** shareurl */
    public static final String KEY_SHARE_URL 				= "shareurl";

    /** sys_info */
    public static final String KEY_SYS_INFO 				= "sys_info";

    /** 参数head_pic */
    public static final String KEY_HEAD_PIC 				= "headpic";
    /** 参数channelid */
    public static final String KEY_ICODE 						= "channelid";
    /** 参数picurl */
    public static final String KEY_PICURL 					= "picurl";
    /** 参数picurl */
    public static final String KEY_CHANNEL_ICON 				= "picurl";
    /** 参数channel */
    public static final String KEY_CHANNEL 						= "channel";
    /** 参数channel */
    public static final String KEY_CHANNELID 					= "channelid";
    /** 参数date */
    public static final String KEY_EXTRA_DATE 				= "date";
    /** 参数subject */
    public static final String KEY_SUBJECT 				= "subject";

    /** 参数body */
    public static final String KEY_BODY 					= "body";
    /** 参数number */
    public static final String KEY_NUMBER                 = "number";
    /** 参数total_fee */
    public static final String KEY_TOTAL_FEE 				= "total_fee";
    /** 参数out_trade_no */
    public static final String KEY_OUT_TRADE_NO 			= "out_trade_no";
    /** 参数notify_url */
    public static final String KEY_NOTIFY_URL 			= "ext_alipay_url";
    /** 参数sign */
    public static final String KEY_SIGN 						= "sign";
    /** 参加签名的签字 */
    public static final String KEY_SIGN_VALUE 							= "123456";
    /** 参数oldpswd */
    public static final String KEY_OLD_PASSWORD 				= "oldpasswd";
    /** 参数newpswd */
    public static final String KEY_NEW_PASSWORD 				= "password";
    /** 参数newpswd */
    public static final String KEY_NEWPASSWORD 				= "newpasswd";

    /** 参数ucode */
    public static final String KEY_UCODE 				= "ucode";

    /** 参数platform */
    public static final String KEY_PLATFORM 				= "platform";
    /** 平台值 */
    public static final String KEY_PLATFORM_VALUE 							= "2";
    /** 参数channel_info */
    public static final String KEY_CHANNEL_INFO 				= "channel_info";
    /** 参数channelname */
    public static final String KEY_CHANNEL_NAME 				= "channelname";
    /** 参数id */
    public static final String KEY_ID 				= "id";
    /** true */
    public static final String KEY_TRUE 				= "true";
    /** 是否为会员 */
    public static final String KEY_IS_VIP 				= "vip";
    /** 参数ismember */
    public static final String KEY_ISVIP 				= "ismember";
    /** 参数os_name */
    public static final String KEY_OS_NAME 				= "os_name";
    /** 参数os_version */
    public static final String KEY_OS_VERSION 				= "osversion";
    /** 参数device_name */
    public static final String KEY_DEVICE_NAME 				= "device_model";
    /** 参数client_version */
    public static final String KEY_VERSION_CODE 				= "androidversion";
    /** 参数client_name */
    public static final String KEY_VERSION_NAME 				= "version";
    /** resolution */
    public static final String KEY_RESOLUTION 				= "terminal_resolution";
    /** 同步时间戳位置 */
    public static final String KEY_TIMESTAMP 				= "last_sync_ts";
    /** 参数parterid */
    public static final String KEY_PARTERID 				= "parterid";
    /** 参数sellerId */
    public static final String KEY_PAY_SELLER 				= "alipayseller";

    /** 参数flownumber */
    public static final String KEY_FLOWNUMBER 				= "flownumber";
    /** 参数flowid */
    public static final String KEY_FLOWID 				= "flowid";
    /**
     * This is the parameter name itype. It is separate from KEY_TYPE, which is type, and from
     * KEY_TYPEID, which is typeid, so each must match its own field.
     */
    public static final String KEY_ITYPE 				= "itype";
    /**
     * This is the parameter name status. No other key here has the same text.
     */
    public static final String KEY_STATUS 				= "status";
    /** 参数paytype */
    public static final String KEY_PAYTYPE 				= "paytype";

    /** 参数jpush */
    public static final String KEY_JPUSHID 				= "jpushid";

    /** list */
    public static final String KEY_LIST 				= "list";
    /** notes */
    public static final String KEY_NOTES 				= "notes";
    /** discount */
    public static final String KEY_DISCOUNT 				= "discount";
    /** marketprice */
    public static final String KEY_MARKETPRICE 				= "marketprice";
    /** usevip */
    public static final String KEY_USEVIP 				= "usevip";

    /** score cost */
    public static final String KEY_SCORE_COST 				= "sealcount";

    /** order */
    public static final String KEY_ORDER 				= "order";
    /** ordernumber */
    public static final String KEY_ORDERNUM 				= "ordernumber";
    /** price */
    public static final String KEY_PRICE 				= "price";
    /** productid */
    public static final String KEY_PRODUCTID 				= "productid";
    /** clazzid */
    public static final String KEY_CLAZZID 				= "clazzid";
    /** name */
    public static final String KEY_PRODUCTNAME 				= "productname";

    /** times */
    public static final String KEY_TIMES 				= "times";

    /** payordernum */
    public static final String KEY_PAYORDERNUM 				= "payordernum";
    /** breturn */
    public static final String KEY_BRETURN 				= "breturn";
    /** ireturn */
    public static final String KEY_IRETURN 				= "ireturn";
    /** openid */
    public static final String KEY_OPENID 				= "openid";
    /** pay_returnurl */
    public static final String KEY_PAY_RETURNURL 				= "pay_returnurl";

    /** iptv id */
    public static final String KEY_IPTVID 				= "iptvid";
    /** iptv adsl */
    public static final String KEY_IPTVADSL 				= "iptvadsl";
    /** adsl*/
    public static final String KEY_ADSL 				= "adsl";
    /** mobileRegular */
    public static final String KEY_CHINATEL_REX 				= "mobileRegular";


    /** 参数开始时间 */
    public static final String KEY_START_TIME 				= "starttime";
    /** 参数结束时间 */
    public static final String KEY_END_TIME1 				= "endtime";

    /**
     * This shares the ext_ prefix with KEY_NOTIFY_URL, KEY_HEAD_ICON, KEY_CURR_PROGRAM and the
     * other ext_ keys. It is distinct from KEY_END_TIME1, whose text is the plain endtime.
     */
    public static final String KEY_END_TIME2 				= "ext_endtime";

    /**
     * This is the parameter name program. It is separate from KEY_PROGRAM_NAME and from the
     * ext_now_program and ext_next_program keys below.
     */
    public static final String KEY_PROGRAM 				= "program";

    /**
     * Despite its name, this key's text is duration, not endtime. A lookup through KEY_END_TIME
     * therefore reads the duration field, while KEY_END_TIME1 and KEY_END_TIME2 read the two
     * end-time fields.
     */
    public static final String KEY_END_TIME 			= "duration";

    /**
     * This is the parameter name locale.
     */
    public static final String KEY_LOCALE 				= "locale";

    /**
     * Lookups match this exact text, progranname. Any change to the string changes which field
     * every user of the constant reads or writes.
     */
    public static final String KEY_PROGRAM_NAME 				= "progranname";
    /** ispay */
    public static final String KEY_ISPAY 				= "ispay";
    /** key of encrypt http request */
    public final static String KEY_HTTP_ENCRYPT 			= "decrypt";

    /** 单位 */
    public static final String KEY_$ 					= "$";

    /** 参数entrance */
    public static final String KEY_ENTRANCE 				= "entrance";
    /** 参数scheduleid */
    public static final String KEY_SCHEDULEID 				= "scheduleid";
    /** 参数parentid */
    public static final String KEY_PARENTID 				= "parentid";
    /** 参数notice */
    public static final String KEY_NOTICE 				= "notice";
    /** 参数orderid */
    public static final String KEY_ORDERID 				= "orderid";
    /** shareMsg*/
    public static final String  KEY_SHAREMSG = "shareMsg";
    /** 频道的图片*/
    public static final String  KEY_HEAD_ICON = "ext_headpic";
    /** 当前节目*/
    public static final String  KEY_CURR_PROGRAM = "ext_now_program";
    /**下一个节目*/
    public static final String KEY_NEXT_PROGRAM = "ext_next_program";
    /**关闭*/
    public static final String  KEY_IS_CLOSE = "ext_close";
    /** 参数重新定位*/
    public static final String  KEY_LAN_POR = "lan_por";
    /**hasApp*/
    public static final String  KEY_IS_APP = "ext_collect";
    /** shareUrl*/
    public static final String  KEY_SHAREURL = "shareUrl";

    /** 参数login_plat */
    public static final String KEY_USER_PLAT 				= "login_plat";
    /** 参数login_plat_data */
    public static final String KEY_USER_PLAT_DATA 				= "login_plat_data";

    //////////////////handler 消息/////////////////////
    /***开始*/
    public final static int REQUEST_START = 0;
    /**
     * Codes from here on step by one. INIT is 1, then SYS_CONFIG through CHECK_VERIFYCODE run from
     * 2 to 9, which leaves 10 for the literal REQUEST_GET_USERINFO. Adding one more entry to this
     * chain makes CHECK_VERIFYCODE equal 10, which is the same as GET_USERINFO. A switch that
     * lists both as cases would then fail to compile, because Java rejects duplicate case labels.
     */
    public final static int REQUEST_INIT = REQUEST_START + 1;
    /** 同步系统配置*/
    public final static int REQUEST_SYS_CONFIG = REQUEST_INIT + 1;
    /** 同步TOKEN*/
    public final static int REQUEST_TOKEN = REQUEST_SYS_CONFIG + 1;
    /** 登陆 */
    public final static int REQUEST_LOGIN = REQUEST_TOKEN + 1;
    /** 登陆第三方 */
    public final static int REQUEST_THIRD_PLAT_LOGIN = REQUEST_LOGIN + 1;
    /** 验证用户 */
    public final static int REQUEST_CHECK_USER = REQUEST_THIRD_PLAT_LOGIN + 1;
    /** 注册 */
    public final static int REQUEST_REGISTER = REQUEST_CHECK_USER + 1;
    /** 获取验证码 */
    public final static int REQUEST_VERIFYCODE = REQUEST_REGISTER + 1;
    /** 检查验证码是否正确 */
    public final static int REQUEST_CHECK_VERIFYCODE = REQUEST_VERIFYCODE + 1;
    /** 获取用户资料 */
    public final static int REQUEST_GET_USERINFO = 10;
    /** 更改用户资料- 包括用户头像|| 头像图片上传成功后获取错误信息返回到User Activity*/
    public final static int REQUEST_UPDATE_USERINFO = REQUEST_GET_USERINFO + 1;
    /** 更改密码 */
    public final static int REQUEST_UPDATE_PWD = REQUEST_UPDATE_USERINFO + 1;
    /** 忘记密码接口*/
    public final static int REQUEST_FORGET_PWD = REQUEST_UPDATE_PWD + 1;
    /** 上传图片*/
    public final static int REQUEST_UPLOAD_PIC = REQUEST_FORGET_PWD + 1;
    /** 上传头像图片*/
    public final static int REQUEST_HEAD_ICON = REQUEST_UPLOAD_PIC + 1;
    /** 获取频道分类*/
    public final static int REQUEST_GET_CHANNEL_CLAZZ = 17;
    /** 频道的分类*/
    public final static int REQUEST_GET_CHANNEL_LIST = REQUEST_GET_CHANNEL_CLAZZ + 1;
    /** 获取频道的详情*/
    public final static int REQUEST_GET_CHANNEL_DETAIL = REQUEST_GET_CHANNEL_LIST + 1;
    /** 获取频道的节目单*/
    public final static int REQUEST_GET_CHANNEL_SCHEDULE = REQUEST_GET_CHANNEL_DETAIL + 1;
    /** 获取我的预约*/
    public final static int REQUEST_GET_MY_APPOINTMENT = REQUEST_GET_CHANNEL_SCHEDULE + 1;
    /** 预约(取消订阅调用APPOINTMENT)*/
    public final static int REQUEST_DO_APPOINTMENT = 24;
    /** 获取我的收藏 */
    public final static int REQUEST_GET_MY_COLLECTION = 23;
    /** 收藏*/
    public final static int REQUEST_DO_COLLECTION = 25;
    /** 获取节目的评论*/
    public final static int REQUEST_GET_COMMENT_LIST = 22;
    /** 添加评论*/
    public final static int REQUEST_DO_COMMENT_ADD = 26;
    /** 删除的评论*/
    public final static int REQUEST_DO_COMMENT_DELETE = REQUEST_DO_COMMENT_ADD + 1;
    /** 绑定IPTV*/
    public final static int REQUEST_BIND_IPTV = REQUEST_DO_COMMENT_DELETE + 1;
    /** 取消绑定IPTV*/
    public final static int REQUEST_UNBIND_IPTV = REQUEST_BIND_IPTV + 1;
    /** 获取绑定IPTV列表*/
    public final static int REQUEST_GET_BIND_IPTV_LIST = REQUEST_UNBIND_IPTV + 1;
    /** 获取消费记录 */
    public final static int REQUEST_GET_BUY_RECORD = REQUEST_GET_BIND_IPTV_LIST + 1;
    /** 获取积分充值列表 */
    public final static int REQUEST_GET_SCORE_PAY = REQUEST_GET_BUY_RECORD + 1;
    /** 验证播放 */
    public final static int REQUEST_GET_VALID_PLAY = REQUEST_GET_SCORE_PAY + 1;
    /** 验证IP */
    public final static int REQUEST_GET_VALID_IP = REQUEST_GET_VALID_PLAY + 1;
    /** 领取红包*/
    public final static int REQUEST_MAKE_REDPACKAGE = REQUEST_GET_VALID_IP + 1;
    /** 获取红包*/
    public final static int REQUEST_GET_REDPACKAGE = REQUEST_MAKE_REDPACKAGE + 1;
    /** 获取红包使用情况*/
    public final static int REQUEST_GET_REDPACKAGE_LIST = REQUEST_GET_REDPACKAGE + 1;
    /** 获取频道信息和自己的红包*/
    public final static int REQUEST_GET_PRODUCT_LIST = REQUEST_GET_REDPACKAGE_LIST + 1;
    /** 支付产品*/
    public final static int REQUEST_GET_PRODUCT_ORDER = REQUEST_GET_PRODUCT_LIST + 1;
    /** 支付结果*/
    public final static int REQUEST_GET_PAY_RESULT = REQUEST_GET_PRODUCT_ORDER + 1;
    /** 获取产品订单列表*/
    public final static int REQUEST_GET_PRODUCT_ORDER_LIST = REQUEST_GET_PAY_RESULT + 1;
    /** 获取版本信息*/
    public final static int REQUEST_GET_APP_INFO = REQUEST_GET_PRODUCT_ORDER_LIST + 1;
    /** 意见反馈*/
    public final static int REQUEST_FEEDBACK = REQUEST_GET_APP_INFO + 1;
    /** 检查更新*/
    public final static int REQUEST_CHECK_VERSION= REQUEST_FEEDBACK + 1;

    /**
     * This marks the top of the handler request range. Tracing the values gives this layout.
     * GET_USERINFO 10 through HEAD_ICON 15 follow one chain. CHANNEL_CLAZZ 17 through
     * MY_APPOINTMENT 21 follow another, and 16 is skipped. The literals COMMENT_LIST 22,
     * MY_COLLECTION 23, DO_APPOINTMENT 24, DO_COLLECTION 25 and COMMENT_ADD 26 follow, and the
     * order in which they are declared does not affect their values. Steps of one then run from
     * COMMENT_DELETE 27 to CHECK_VERSION 44, well below 999.
     */
    public final static int REQUEST_END = 999;

    /**
     * 起始地址
     */
    public final static int REQUEST_WEB_HTTP_START = 1000;

    /**
     * Download codes start at 10000, above REQUEST_END and REQUEST_WEB_HTTP_START (1000). They
     * therefore do not overlap the handler request codes, which top out at 44.
     */
    public final static int REQUEST_DOWNLOAD_START = 10000;

    /**
     * This evaluates to 10001. Any further download code chained from it would take 10002 and
     * onward.
     */
    public final static int REQUEST_DOWNLOAD_APP = REQUEST_DOWNLOAD_START+1;

    //////////////进入activity的请求码////////////////
    /** 未登陆返回 */
    public final static int REQUEST_NO_LOGIN = -1;
    /** 登陆页 */
    public final static int ACTIVITY_REQUEST_LOGIN = 110;
    /** 添加照片*/
    public final static int ACTIVITY_REQUEST_TAKE_PICTURE = 111;
    //图片选择相关的定义
    public final static int REQUEST_CODE = 16;
    /** 选择图片 */
    public final static int ACTIVITY_REQUEST_SEL_PICTURE = 113;
    /** 选择图片，裁剪*/
    public static final int ACTIVITY_REQUEST_SEL_PICTURE2 = 119;
    /** 第三方登录注册*/
    public static final int ACTIVITY_REQUEST_REGISTER = 120;
    /** 支付宝*/
    public static final int ACTIVITY_REQUEST_ALIPAY = 121;
    /** 获取支付结果*/
    public static final int ACTIVITY_REQUEST_PAYFEE = 122;

    /// 系统通知///
    public static final int NOTIFICATION_ID = 10002;


    /////////////////////////////// Dialog Action ///////////////////////////////
    /** client update */
    public static final int DIALOG_ACTION_CLIENT_UPDATE = 1;
    /** exit */
    public static final int DIALOG_EXIT = 2;
    /** logout */
    public static final int DIALOG_ACTION_LOGOUT = 3;
    /** jpush  dialog*/
    public static final int DIALOG_ACTION_JPUSH = 4;
    /** bind IPTV dialog*/
    public static final int DIALOG_ACTION_BIND_IPTV = 5;
    /** go vip dialog*/
    public static final int DIALOG_ACTION_VIP = 6;

    /** extra image list */
    public static final String KEY_EXTRA_IMAGE_LIST = "image_list";
    /** extra order id */
    public static final String KEY_EXTRA_ORDER_ID = "order_id";
    /** alipay pay result*/
    public static final String KEY_EXTRA_ORDER_RESULT = "order_result";
    /** extra image index */
    public static final String KEY_EXTRA_IMAGE_INDEX = "image_index";
    /** extra red package result */
    public static final String KEY_EXTRA_REDPACKAGE_RESULT = "repackage";
    /** extra vcode */
    public static final String KEY_EXTRA_VCODE = "ipvcode";

    /** current version */
    public static final String KEY_EXTRA_CURRENT_VERSION = "current_version";

    /** need update*/
    public static final String KEY_NEED_UPDATE = "forceflag";
    /** download path*/
    public static final String KEY_UPDATE_URL = "filepath";
    /** download path*/
    public static final String KEY_DOWNLOAD_URL = "dfj_downloadUrl";
    /** upload path*/
    public static final String KEY_UPLOAD_URL = "dfj_uploadUrl";
    /** upload response */
    public static final String KEY_UPLOAD_RSP = "upload_resp";

    /**
     * This has the same text, filepath, as KEY_UPDATE_URL. Both constants address one entry, so
     * writing through one overwrites a value stored through the other.
     */
    public static final String KEY_FILE_PATH = "filepath";

    /** user information*/
    public static final String KEY_USER_INFO = "user_info";
    /**
     * Despite its name, the stored text is update_info. It names the key under which client update
     * data is carried, and its text differs from KEY_USER_INFO.
     */
    public static final String KEY_CLIENT_INFO = "update_info";

    /**
     * This is paired with KEY_WEB_VIEW_TITLE below. Both are keys for passing a page address and
     * its title as extras, so sender and receiver must use the same constants.
     */
    public static final String KEY_WEB_VIEW_URL = "webview_url";

    /**
     * This holds the title that goes with KEY_WEB_VIEW_URL. The two key texts differ only in their
     * suffix.
     */
    public static final String KEY_WEB_VIEW_TITLE = "webview_title";

    /** 登录页面标识*/
    public static final String KEY_FROM_WHICH_ACTIVITY = "which_activity";

    /** 自动登录标识*/
    public static final String KEY_WELCOME_FROM_FLAG = "welcome_from_flag";

    /** PUSH_REMIND_STATE*/
    public static final String KEY_PUSH_REMIND_STATE = "push_remind_state";

    /** jpush设置*/
    public static final String KEY_JPUSH_SETTING = "jpush_setting";


    /**
     * This is a key named remem_account. Matching is on that exact spelling.
     */
    public static final String KEY_REMEM_ACCOUNT = "remem_account";

    /**
     * This is the field name addtime. It stays distinct from KEY_PAY_TIME and KEY_BIND_TIME, so
     * each timestamp is read under its own key.
     */
    public static final String KEY_ADDTIME = "addtime";

    /**
     * This is the field name mobiletype. It is separate from KEY_MOBILE (mobile) and from
     * KEY_MOBIE (mobie).
     */
    public static final String KEY_MOBILE_TYPE = "mobiletype";

    /**
     * This is the field name paytime.
     */
    public static final String KEY_PAY_TIME = "paytime";

    /**
     * This is the field name bindtime.
     */
    public static final String KEY_BIND_TIME = "bindtime";

    /**
     * This is the field name partner. It is separate from KEY_PARTERID, whose text is parterid.
     */
    public static final String KEY_PARTNER = "partner";

    /**
     * Key lookups are case-sensitive, so this must match alipayprivateKey exactly, with its
     * capital K. The public key name below is all lower case.
     */
    public static final String KEY_PRIVATEKEY = "alipayprivateKey";

    /**
     * This must match alipaypublishkey exactly, with lower case throughout, unlike KEY_PRIVATEKEY
     * above.
     */
    public static final String KEY_PUBLICKEY = "alipaypublishkey";

    /**
     * This has the same text, date, as KEY_EXTRA_DATE, so both constants read and write one entry.
     */
    public static final String KEY_DATE = "date";

    /**
     * This is the field name content.
     */
    public static final String KEY_CONTENT = "content";

    /**
     * This is a key named is_foreground, matched on that exact text.
     */
    public static final String KEY_IS_FOREGROUND = "is_foreground";

}
