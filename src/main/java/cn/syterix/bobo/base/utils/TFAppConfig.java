/*
 * Holds app-wide settings that are resolved once, when the class is first loaded. Server addresses
 * and logging flags come from TFMessageFactory, and folder paths are built on TFUtils folders.
 */
package cn.syterix.bobo.base.utils;

public class TFAppConfig {

    public static final boolean DEBUG = false;

    /**
     * This is read once during static initialization. VERIFY_CODE_URL copies the value it has at
     * that moment, so assigning SERVER_URL later leaves VERIFY_CODE_URL unchanged.
     */
    public static String SERVER_URL = TFMessageFactory.getServerURL();

    /**
     * This is a mutable static, like SERVER_URL, so any code can reassign it at runtime.
     */
    public static String ALIPAY_SERVER_URL = TFMessageFactory.getAliPayServerURL();

    /**
     * 用户协议
     */
    public static String USER_PROTOCOL_URL = "http://app.example/xieyi.html";

    /**
     * VERIFY_CODE_URL
     */
    public static String VERIFY_CODE_URL = SERVER_URL;

    /** 存储根目录 */
    public static final String WORK_FOLDER= TFUtils.getWorkFolder();
    // 图片头像存放目录
    public static final String PHOTO_PICKER_IMG_FOLDER = TFUtils.getImageRootDir()+"photopicker/";
    //app的log根目录
    public static final String APP_LOG_DIR = TFUtils.getWorkFolder()+"log/";
    //app下载目录
    public static final String APP_DOWNLOAD_DIR = TFUtils.getWorkFolder()+"download/";
    //crash log
    public static final String APP_CRASH_LOG_DIR = APP_LOG_DIR+"crash/";
    //crash日志是否写入文件
    public static final boolean CRASH_LOG_TO_FILE = TFMessageFactory.crashLogToFile();

    //写入log到文件
    public static final boolean LOG_TO_FILE = TFMessageFactory.logToFile();
}
