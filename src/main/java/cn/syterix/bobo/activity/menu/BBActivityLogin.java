/*
 * Signs the user in, either with the account and password typed into the form or through a Sina
 * Weibo or WeChat account authorized with ShareSDK. Both paths end in a GET request posted through
 * the base activity, and onResult sends either reply to onLogin. onLogin checks the "ireturn" code
 * and, on success, stores a TFUserInfo in the data engine and in preferences, then closes the
 * screen. The third-party path fills mOpenid, mWebPlat and mHeadIcon before its request, and
 * onLoginSuccess reads them back, so those fields carry state between the two halves.
 * Authorization outcomes also post message codes to UIHandler, which calls back handleMessage to
 * show toasts.
 */
package cn.syterix.bobo.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.syterix.bobo.R;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFUserInfo;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFSharePreferenceKeeper;
import cn.syterix.bobo.base.utils.TFStrings;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 * 
 */
public class BBActivityLogin extends TFActivityBase implements
		View.OnClickListener, Handler.Callback, PlatformActionListener {
	/**
	 * Message codes sent through UIHandler back to handleMessage; MSG_LOGIN has no case there, so
	 * it shows no toast.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	
	private Context mContext;
	private EditText mEdtUserName;
	private EditText mEdtPassWord;
	private TextView mTextForgetPwd;
	private Button mBtnLogin;
	private Button mBtnRegister;
	/**
	 * Set only by onThirdPartLogin; a password login leaves them as they were, and onLoginSuccess
	 * saves them to preferences either way.
	 */
	private String mOpenid = "";
	private String mWebPlat = "";
	private String mHeadIcon = "";

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.text_forget_pwd:
			Intent intent = new Intent(mContext, BBActivityForgetPwd.class);
			startMenuActivity(intent);
			break;
		case R.id.btn_login:
			doLogin();
			break;
		case R.id.btn_register:
			Intent registerIntent = new Intent(mContext, BBActivityRegister.class);
			startMenuActivityForResult(registerIntent, TFConstant.ACTIVITY_REQUEST_REGISTER);
			break;
		case R.id.btn_sina_lgn:
			Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(plat);
			break;
		case R.id.btn_weixin_lgn:
			Platform platform = ShareSDK.getPlatform(Wechat.NAME);
			authorize(platform);
			break;
		}
	}

	@Override
	protected void onLeftBtnClicked() {
		finish();
		backWithAnim();
	}
	
	@Override
	protected int getActivityType() {
		return ACTIVITY_TYPE_MENU;
	}
	
	@Override
	protected void onError(TFRequestID requestID, String errorCode,
			String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		hideDialog();
		// Clearing the user info after any failed request means a half-finished login leaves no
		// signed-in user behind.
		TFDataEngine.getInstance(this).setUserInfo(null);
	}
	
	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		
		try {
			switch(requestID.getRequestID()) {
			case TFConstant.REQUEST_LOGIN:
			case TFConstant.REQUEST_THIRD_PLAT_LOGIN:
				// Both request kinds share the handling below, and only the preferences written
				// first differ. The mobile and password saved here are the raw field text, not the
				// trimmed values doLogin sent; initLoginData reads them back into the form next
				// time.
				if (TFConstant.REQUEST_LOGIN == requestID.getRequestID()) {
					TFSharePreferenceKeeper.keepStringValue(BBActivityLogin.this, "login_plat", "self_plat");
					TFSharePreferenceKeeper.keepStringValue(BBActivityLogin.this, "mobile", mEdtUserName.getText().toString());
					TFSharePreferenceKeeper.keepStringValue(BBActivityLogin.this, "passwd", mEdtPassWord.getText().toString());
				} else {
					TFSharePreferenceKeeper.keepStringValue(BBActivityLogin.this, "login_plat", "third_plat");
				}
				
				onLogin(result);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any parse failure, including those onLogin rewraps, is reported through the base
			// two-argument onError with this code.
			onError(requestID, "10003");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = BBActivityLogin.this;
		setContentView(R.layout.activity_login);
		
		initActionBar();
		initViews();
	}
	
	@SuppressWarnings("deprecation")
	private void initActionBar() {
		showLeftDraw(getResources().getDrawable(R.drawable.btn_back),
				TFStrings.get(mContext, "btn_giveup"));
		setTitleText(TFStrings.get(mContext, "title_login"));
	}
	
	private void initViews() {
		mEdtUserName = (EditText) findViewById(R.id.edt_username);
		mEdtPassWord = (EditText) findViewById(R.id.edt_password);
		initLoginData();
		
		mTextForgetPwd = (TextView) findViewById(R.id.text_forget_pwd);
		mTextForgetPwd.setOnClickListener(this);
		
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnLogin.setOnClickListener(this);
		
		mBtnRegister = (Button) findViewById(R.id.btn_register);
		mBtnRegister.setOnClickListener(this);
		
		findViewById(R.id.btn_sina_lgn).setOnClickListener(this);
        findViewById(R.id.btn_weixin_lgn).setOnClickListener(this);
	}
	
	/**
	 * Prefills the form from the values onResult saved after the last successful password login,
	 * and moves the cursor to the end of a non-empty username.
	 */
	private void initLoginData() {
		String username = TFSharePreferenceKeeper.getStringValue(BBActivityLogin.this, "mobile", "");
		String password = TFSharePreferenceKeeper.getStringValue(BBActivityLogin.this, "passwd", "");
		
		mEdtUserName.setText(username);
		if (!TextUtils.isEmpty(username)) {
			mEdtUserName.setSelection(username.length());	
		}
		
		mEdtPassWord.setText(password);
	}
	
	private void doLogin() {
		String account = mEdtUserName.getText().toString().trim();
		String password = mEdtPassWord.getText().toString().trim();
		if(initValid(account, password)) {
			showLoadingDialog(TFStrings.get(this, "tip_login_processing"));
			// The reply arrives later in onResult under REQUEST_LOGIN; the loading dialog stays up
			// until onLogin or onError hides it.
			String msg = TFMessageFactory.loginMsg(account,	password, "");
			postMessage(TFConstant.REQUEST_LOGIN, TFAppConfig.SERVER_URL + "user/login?", "GET", "0", msg);
		}
	}
	
	private void doThirdPlatLogin(String openid, String webplat, String nickname, String picurl, String sex) {
		showLoadingDialog(TFStrings.get(this, "tip_login_processing"));
		String msg = TFMessageFactory.thirdPlatLoginMsg(openid, webplat, nickname, picurl, sex, "");
		postMessage(TFConstant.REQUEST_THIRD_PLAT_LOGIN, TFAppConfig.SERVER_URL + "user/openid?", "GET", "0", msg);
	}
	
	/**
	 * Returns true only when both trimmed fields are non-empty. The account is checked first, so
	 * with both empty only the mobile toast appears.
	 */
	private boolean initValid(String account, String password) {
		if(TextUtils.isEmpty(account)) {
			showToast(TFStrings.get(this, "toast_mobile_empty"));
			mEdtUserName.setFocusable(true);
			
		} else if(TextUtils.isEmpty(password)) {
			showToast(TFStrings.get(this, "toast_password_empty"));
			mEdtPassWord.setFocusable(true);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * A "1000" value in "ireturn" counts as success, and any other value shows the server's
	 * "errorinfo" text. Every exception here, a missing key included, hides the dialog and is
	 * rethrown as JSONException so that onResult's catch reports it.
	 */
	private void onLogin(String result) throws JSONException {
		try {
			JSONObject json = new JSONObject(result);
			String respCode = json.getString("ireturn");
			if("1000".equals(respCode)) {
				onLoginSuccess(json);
			} else {
				String respDesc = json.getString("errorinfo");
				showToast(respDesc);
				hideDialog();
			}
		} catch(Exception e) {
			hideDialog();
			e.printStackTrace();
			throw new JSONException(e.toString());
		}
	}
	
	private void onLoginSuccess(JSONObject json) throws JSONException {
		JSONObject params = json.optJSONObject("object");
		TFUserInfo user = new TFUserInfo().initFromLoginJson(params.toString());
		// A non-empty mHeadIcon, set by the third-party path, replaces the head picture parsed
		// from the server reply.
		if (!TextUtils.isEmpty(mHeadIcon)) {
			user.setHeadPic(mHeadIcon);
		}
		mDataEngine.setUserInfo(user);
		TFSharePreferenceKeeper.keepStringValue(this, "nickname", user.getNickName());
		TFSharePreferenceKeeper.keepStringValue(this, "openid", mOpenid);
        TFSharePreferenceKeeper.keepStringValue(this, "platform", mWebPlat);
        TFSharePreferenceKeeper.keepStringValue(this, "ext_headpic", user.getHeadPic());
        TFSharePreferenceKeeper.keepStringValue(this, "sex", user.getSex());
		onProcessFinished();
	}
	
	private void onProcessFinished() {
		hideDialog();
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When registration returns RESULT_OK, the login screen closes too, so the user does not
		// land back on it.
		if(RESULT_OK == resultCode) {
			switch(requestCode) {
			case TFConstant.ACTIVITY_REQUEST_REGISTER:
				finish();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// Stops ShareSDK along with this screen's lifetime.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	// 执行授权
	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}
		
		// 判断指定平台是否已经完成授权
		if(plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (userId != null) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				onThirdPartLogin(plat, userId, null);
				return;
			}
		}
		plat.setPlatformActionListener(this);
		// true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(true);
		// Fetches the current user's profile. The outcome comes back through onComplete, onCancel
		// or onError with ACTION_USER_INFOR; those callbacks ignore other actions.
		plat.showUser(null);
	}
	
	// 取消授权
	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	// 完成授权
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			// onThirdPartLogin reads the user id again from the platform database and sends that
			// value.
			onThirdPartLogin(platform, platform.getDb().getUserId(), res);
		}
	}
	
	// 处理handler消息
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND:
			showToast(TFStrings.get(mContext, "userid_found"));
			break;
		case MSG_AUTH_CANCEL:
			showToast(TFStrings.get(mContext, "auth_cancel"));
			break;
		case MSG_AUTH_ERROR:
			showToast(TFStrings.get(mContext, "auth_error"));
			break;
		case MSG_AUTH_COMPLETE:
			showToast(TFStrings.get(mContext, "auth_complete"));
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Posts MSG_LOGIN with the user-info map, then starts the server request through
	 * runOnUiThread, so the dialog and request begin on the UI thread whichever thread the
	 * ShareSDK callback came from. The fields set inside are read later by onLoginSuccess.
	 */
	private void onThirdPartLogin(final Platform plat, String userId, HashMap<String, Object> userInfo) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = userInfo;
		UIHandler.sendMessage(msg, this);
		// 用第三方平台的账号信息登录
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebPlat = getPlatform(plat.getName());
				mOpenid = plat.getDb().getUserId();
				mHeadIcon = plat.getDb().getUserIcon();
				doThirdPlatLogin(mOpenid, mWebPlat, plat.getDb().getUserName(), 
						mHeadIcon, plat
						.getDb().getUserGender());
			}
		});
	}
	
	// 获取第三方平台的名称
	private String getPlatform(String plat) {
		// Maps the ShareSDK platform name to the server's webplat value by substring, checked in
		// order: a name containing "SinaWeibo" gives "weibo" and one containing "QQ" gives "qq".
		// An empty name gives null, and a name matching none of the four gives "weibo".
		if (TextUtils.isEmpty(plat)) {
			return null;
		}
		if(plat.contains("SinaWeibo")) {
			return "weibo";
		}
		if(plat.contains("QQ")) {
			return "qq";
		}
		if(plat.contains("WeiXin")) {
			return "wechat";
		}
		if(plat.contains("TencentWeibo")) {
			return "tencentweibo";
		}
		return "weibo";
	}
	
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		// The stack trace is printed for every action, though only ACTION_USER_INFOR failures post
		// a toast.
		t.printStackTrace();
	}
}
