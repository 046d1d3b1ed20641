/*
 * Runs the startup splash: an update check, then the system configuration request, then an
 * optional automatic login, then a delayed jump to the next screen. Each response arrives through
 * onResult and each failure through onError, and each handler starts the next step, so the steps
 * run in this order. A forced update stops the chain with a dialog; confirming it starts the
 * download service and closes the splash. Saved preferences decide whether to log in with stored
 * credentials or a third-party identity, and whether the next screen is the guide, the main screen
 * or a program named by the launching intent.
 */
package cn.syterix.bobo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.syterix.bobo.R;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFChannel;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFDownloadAppInfo;
import cn.syterix.bobo.base.data.TFSysinfo;
import cn.syterix.bobo.base.data.TFUpdateInfo;
import cn.syterix.bobo.base.data.TFUserInfo;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.service.download.TFDownloadService;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFDeviceInfo;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFSharePreferenceKeeper;
import cn.syterix.bobo.base.utils.TFStrings;
import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class BBActivityWelcome extends TFActivityBase {

	/**
	 * These action codes are passed to showAlertDialog and come back to onAlertConfirmed and
	 * onAlertCanceled to tell the two dialogs apart.
	 */
	private final static int DIALOG_ACTION_FAIL = 1;
	private final static int DIALOG_ACTION_FORCE_UPDATE = 2;
	private TFUpdateInfo mClientUpdateInfo; //应用程序下载更新对象
	/**
	 * Credentials read from preferences for automatic login, kept so the login response can write
	 * them back.
	 */
	private String mMobile = "";
	private String mUserName = "";
	private String mPassword = "";
	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);

		int reqID = requestID.getRequestID();
		// Only request IDs strictly between REQUEST_START and REQUEST_END are handled.
		if (reqID > TFConstant.REQUEST_START && reqID < TFConstant.REQUEST_END) {

			try {
				JSONObject json = getParamsFromResp(requestID, result);
				if (json != null) {
					switch (reqID) {
					case TFConstant.REQUEST_INIT: // 系统初始化
						onInit(json);
						break;
					case TFConstant.REQUEST_SYS_CONFIG: // 系统配置
						onSysConfig(json);
						break;
					case TFConstant.REQUEST_LOGIN: // 自动登录
						// The credentials are saved again before the return code is checked,
						// whenever the response parsed to a non-null object.
						TFSharePreferenceKeeper.keepStringValue(BBActivityWelcome.this, "mobile", mMobile);
						TFSharePreferenceKeeper.keepStringValue(BBActivityWelcome.this, "passwd", mPassword);
						onLogin(result);
						break;
					case TFConstant.REQUEST_THIRD_PLAT_LOGIN:
						onLogin(result);
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure is reported as "10003" and the splash closes.
				onError(requestID, "10003");
				finish();
			}
		}

	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode,
			String errorDesc) {
		int reqID = requestID.getRequestID();
		if (reqID > TFConstant.REQUEST_START && reqID < TFConstant.REQUEST_END) {
			try {
				// A failed update check does not stop startup: it continues with the configuration
				// request.
				switch (reqID) {
				case TFConstant.REQUEST_INIT:
					sysConfig();
					return;
				case TFConstant.REQUEST_SYS_CONFIG:
					// A configuration failure shows an OK-only dialog, and confirming it finishes
					// the activity.
					showAlertDialog(DIALOG_ACTION_FAIL, errorDesc, TFStrings.get(this, "btn_ok"), "");
					return;
				case TFConstant.REQUEST_LOGIN:
				case TFConstant.REQUEST_THIRD_PLAT_LOGIN:
					// A failed login clears any user info and continues without a user to the next
					// screen.
					TFDataEngine.getInstance(this).setUserInfo(null);
					jumpActivity();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				onError(requestID, "10003");
				finish();
			}
		}
	}

	@Override
	protected void onAlertConfirmed(int action) {
		super.onAlertConfirmed(action);
		switch (action) {
		case DIALOG_ACTION_FAIL:
			finish();
			break;
		case DIALOG_ACTION_FORCE_UPDATE:
			// 强制更新，退出程序
			Intent intent = new Intent(getApplicationContext(),
					TFDownloadService.class);
			// The update URL is handed to the download service as a type 0 download, and the
			// splash then finishes without going further.
			TFDownloadAppInfo down = new TFDownloadAppInfo();
			down.setName(TFStrings.get(this, "app_name"));
			down.setDownloadUrl(mClientUpdateInfo.getUpdateUrl());
			down.setType(0);
			intent.putExtra("info", down);
			startService(intent);
			finish();
			break;
		}

	}

	@Override
	protected void onAlertCanceled(int action) {
		super.onAlertCanceled(action);
		switch (action) {
		case DIALOG_ACTION_FAIL:
			break;
		case DIALOG_ACTION_FORCE_UPDATE:
			// Declining a forced update also ends startup.
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		sysInit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed during startup. Every other key returns false without reaching the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return false;
	}

	/**
	 * @Description 系统初始化
	 */
	private void sysInit() {
		// Its response goes to onInit, and its failure skips ahead to sysConfig.
		String msg = TFMessageFactory.initMsg();
		postMessage(TFConstant.REQUEST_INIT, TFAppConfig.SERVER_URL
				+ "check/update?", "GET", "0", msg);
	}
	
	/**
	 * @Description 系统配置
	 */
	private void sysConfig(){
		String msg = TFMessageFactory.sysConfigMsg("");
		postMessage(TFConstant.REQUEST_SYS_CONFIG, TFAppConfig.SERVER_URL
				+ "system/config?", "GET", "0", msg);
	}
	
	/**
	 * @Description 是否需要自动登录
	 */
	private boolean isNeedAutoLogin(){
		// A saved nickname is the only sign of an earlier login; it is also stored into mUserName.
		mUserName = TFSharePreferenceKeeper.getStringValue(BBActivityWelcome.this, "nickname", "");
		return !TextUtils.isEmpty(mUserName);
	}
	
	/**
	 * @Description 请求自动登录
	 */
	private void doAutoLogin(){
		mMobile = TFSharePreferenceKeeper.getStringValue(BBActivityWelcome.this, "mobile", "");
		mPassword = TFSharePreferenceKeeper.getStringValue(BBActivityWelcome.this, "passwd", "");
		// The response arrives as REQUEST_LOGIN, whose handler saves these credentials again.
		String msg = TFMessageFactory.loginMsg(mMobile, mPassword, "");
		postMessage(TFConstant.REQUEST_LOGIN,
				TFAppConfig.SERVER_URL + "user/login?", "GET", "0", msg);
	}
	
	/**
	 * @Description 请求第三方登录
	 */
	private void doThirdPlatLogin(){
		try {
			String openid = TFSharePreferenceKeeper.getStringValue(BBActivityWelcome.this, "openid", "");
			String plat = TFSharePreferenceKeeper.getStringValue(BBActivityWelcome.this, "platform", "");
			String nickname = TFSharePreferenceKeeper.getStringValue(BBActivityWelcome.this, "nickname", "");
			String headicon = TFSharePreferenceKeeper.getStringValue(BBActivityWelcome.this, "ext_headpic", "");
			String sex = TFSharePreferenceKeeper.getStringValue(BBActivityWelcome.this, "sex", "");
			// Every field comes from preferences and is an empty string when absent. Any exception
			// is only printed.
			String msg = TFMessageFactory.thirdPlatLoginMsg(openid, plat, nickname, headicon, sex, "");
			postMessage(TFConstant.REQUEST_THIRD_PLAT_LOGIN,
					TFAppConfig.SERVER_URL + "user/openid?", "GET", "0", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * @Description 处理系统初始化协议返回数据
	 */
	private void onInit(JSONObject json) throws JSONException {
		mClientUpdateInfo = TFUpdateInfo.initFromJson(json.toString());
		mDataEngine.setUpdateInfo(mClientUpdateInfo);
		// Update code "1" is a forced update, and its dialog replaces the rest of startup. Any
		// other code continues to configuration.
		if ("1".equals(mClientUpdateInfo.getUpdateCode())) {
			showAlertDialog(DIALOG_ACTION_FORCE_UPDATE, null, mClientUpdateInfo.getUpdateDesc(),
					TFStrings.get(this, "btn_ok"), TFStrings.get(this, "btn_cancel"));
		} else {
			sysConfig();
		}
	}
	
	/**
	 * @Description 处理系统配置协议返回数据
	 */
	private void onSysConfig(JSONObject json) throws JSONException{
		TFSysinfo sysinfo = new TFSysinfo()
		.initFromSysConfigJson(json.toString());
		mDataEngine.setSysinfo(sysinfo);
		if(isNeedAutoLogin()){
			// The app's own account is the login route when no platform was stored.
			String uplat = TFSharePreferenceKeeper.getStringValue(
					BBActivityWelcome.this, "login_plat", "self_plat");
			if ("self_plat".equals(uplat))
				doAutoLogin();
			else
				doThirdPlatLogin();
		}else {
			jumpActivity();
		}
	}
	
	/**
	 * @Description 登录
	 */
	private void onLogin(String result) throws JSONException {
		try {
			JSONObject json = new JSONObject(result);
			String respCode = json.getString("ireturn");
			// Only return code "1000" counts as success; otherwise the server's errorinfo text is
			// shown as a toast.
			if ("1000".equals(respCode)) {
				onLoginSuccess(json);
			} else {
				String respDesc = json.getString("errorinfo");
				showToast(respDesc);
				hideDialog();
			}
		} catch (Exception e) {
			hideDialog();
			e.printStackTrace();
			// Any failure, such as a missing field, is rethrown as JSONException, so onResult
			// reports "10003" and finishes.
			throw new JSONException(e.toString());
		}
	}
	
	/**
	 * @Description 登录成功
	 */
	private void onLoginSuccess(JSONObject json) throws JSONException{
		// User info is built from the nested "object" member of the response.
		JSONObject obj = json.optJSONObject("object");
		mDataEngine.setUserInfo(new TFUserInfo()
				.initFromLoginJson(obj.toString()));
		jumpActivity();
	}

	/**
	 * @Description 判断是否是第一次启动程序
	 */
	private boolean getFirstStartState() {
		String version = TFSharePreferenceKeeper.getStringValue(BBActivityWelcome.this,
				"current_version", "", false);
		// A stored version that differs from the running client version counts as a first start
		// and leads to the guide.
		return !TFDeviceInfo.getClientVersion().equalsIgnoreCase(version);
	}

	/**
	 * @Description 界面跳转
	 */
	private void jumpActivity(){
		Intent mIntent = getIntent();
		// Without a flag on the launching intent, the main screen is chosen.
		int mFlag = mIntent.getIntExtra("welcome_from_flag", JUMP_TO_MAIN);
		//入口标志为2时直接跳转至节目播放界面,否则进入主界面
		switch (mFlag) {
		case JUMP_TO_PROGRAM:
			// The program path needs a "channel_info" extra on the launching intent.
			TFChannel channel = (TFChannel)mIntent.getExtras().get("channel_info");
			jumpToProgram(channel);
			break;
		default:
			jumpToMain();
			break;
		}
	}
	/**
	 * @Description 跳转至节目播放界面
	 */
	protected void jumpToProgram(final TFChannel channel) {
		Handler handler = new Handler();
		// After a 500 ms delay, opens the program screen with entrance 2 and closes the splash
		// with a fade.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(BBActivityWelcome.this,
						BBActivityProgram.class);
				intent.putExtra("entrance", 2);
				intent.putExtra("channel_info", channel);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			}
		}, 500);
	}

	/**
	 * @Description 跳转至主界面
	 */
	protected void jumpToMain() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent;
				// The target screen learns it came from the splash through the "which_activity"
				// extra.
				if (getFirstStartState())
					intent = new Intent(BBActivityWelcome.this, BBActivityGuide.class);
				else
					intent = new Intent(BBActivityWelcome.this, BBActivityMain.class);
				intent.putExtra("which_activity",
						BBActivityWelcome.class.getName());
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			}
		}, 500);
	}

	@Override
	/**
	 * @Description 捕获Pause生命周期，用于极光推送统计
	 */
    protected void onPause() {
         JPushInterface.onPause(this);
        super.onPause();
    }

	@Override
	/**
	 * @Description 捕获Resume生命周期，用于极光推送统计
	 */
    protected void onResume() {
         JPushInterface.onResume(this);
        super.onResume();
    }
}
