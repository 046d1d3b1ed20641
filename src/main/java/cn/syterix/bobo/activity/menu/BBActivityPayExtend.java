/*
 * Binds a mobile number to the logged-in user through an SMS code. The send button checks that the
 * number is not empty, starts a countdown on itself and posts request 8. The bind button checks
 * both fields and posts request 9 with the user id, number, code and token. A successful bind
 * reply copies the number into the cached user and closes with RESULT_OK, which the VIP screen
 * receives as request code 28.
 */
package cn.syterix.bobo.activity.menu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import cn.syterix.bobo.R;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFUserInfo;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.ui.TFCountDownButton;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFStrings;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 绑定手机
 * 
 ***/
public class BBActivityPayExtend extends TFActivityBase implements
		OnClickListener {

	private Button mBtnSmsCode, mBtnRegister;// 发送验证码，注册

	private EditText mEdtUserName, mEdtVerifyCode;// 登录帐号，验证码

	private TFCountDownButton mTimer;// 计时器

	private Context mContext;// 上下文对象

	/**
	 * Captured in onCreate; its id and token identify the user in the bind request.
	 */
	private TFUserInfo mUserInfo = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_verifycode:
			if (doPhoneValid()) {
				// The countdown starts before the request is posted, so it runs even when sending
				// fails.
				mTimer.start();
				requestSmsCode();
			}
			break;
		case R.id.btn_register:
			if (doPhoneValid()) {
				// The code is checked only after the number passes, so at most one toast appears
				// per tap.
				if (doSmsCodeValid())
					requestCheckSms();

			}

			break;
		}
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode,
			String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		hideDialog();
	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		try {
			// Both replies are parsed the same way, and a null result stops handling.
			JSONObject params = getParamsFromResp(requestID, result);
			if (params == null) {
				return;
			}
			switch (requestID.getRequestID()) {
			case 8:// 验证码
				onSmsCode(params.toString());
				break;
			case 9:// 检查验证码
				onCheckSms(params.toString());
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			hideDialog();
			// JSON errors are reported as error code 10003.
			onError(requestID, "10003");
		} finally {
			// The finally block hides the loading dialog on every path, including the early return
			// for null params.
			hideDialog();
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mUserInfo = mDataEngine.getUserInfo();
		setContentView(R.layout.activity_pay_extend);
		initActionBar();
		initViews();

	}

	private void initActionBar() {
		showLeftDraw(getResources().getDrawable(R.drawable.btn_back),
				TFStrings.get(mContext, "btn_back"));
		setTitleText(TFStrings.get(mContext, "title_ct_tel"));
	}

	private void initViews() {
		mEdtUserName = (EditText) findViewById(R.id.edt_username);
		mEdtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
		mBtnSmsCode = (Button) findViewById(R.id.btn_send_verifycode);
		mTimer = new TFCountDownButton();
		mTimer.init(this, mBtnSmsCode);
		mBtnSmsCode.setOnClickListener(this);
		mBtnRegister = (Button) findViewById(R.id.btn_register);
		mBtnRegister.setOnClickListener(this);
	}

	private void requestSmsCode() {
		showLoadingDialog(TFStrings.get(mContext,
				"tip_sendsmscode_processing"));
		String msg = TFMessageFactory.smscodeMsg(mEdtUserName.getText()
				.toString(), "4", "");
		postMessage(8, TFAppConfig.SERVER_URL
				+ "send/sms?", "GET", "0", msg);
	}

	private void requestCheckSms() {
		showLoadingDialog(TFStrings.get(mContext, "tip_processing"));
		String msg = TFMessageFactory.checkSmscodeMsg(mUserInfo.getUserId(),
				mEdtUserName.getText().toString(), mEdtVerifyCode.getText()
						.toString(), mUserInfo.getToken());
		postMessage(9, TFAppConfig.SERVER_URL
				+ "user/bind/mobile?", "GET", "0", msg);
	}

	private void onSmsCode(String result) throws JSONException {

		showToast(TFStrings.get(mContext, "toast_sendsmscode_processed"));
	}

	private void onCheckSms(String resp) throws JSONException {
		// The number stored is the one typed in the field, not a value from the reply; finishing
		// then returns control to the caller's onActivityResult.
		mDataEngine.getUserInfo().setMobile(mEdtUserName.getText().toString());
		setResult(RESULT_OK);
		finish();
	}

	private boolean doPhoneValid() {
		boolean rlt = true;
		// Only emptiness is checked; the number's format is left to the server.
		if (TextUtils.isEmpty(mEdtUserName.getText().toString())) {
			showToast(TFStrings.get(BBActivityPayExtend.this,
					"toast_mobile_empty"));
			mEdtUserName.requestFocus();
			rlt = false;
		}
		return rlt;
	}

	private boolean doSmsCodeValid() {
		boolean rlt = true;
		// An empty code shows a toast and returns false, so no bind request is posted.
		if (TextUtils.isEmpty(mEdtVerifyCode.getText().toString())) {
			showToast(TFStrings.get(BBActivityPayExtend.this,
					"toast_smscode_empty"));
			mEdtVerifyCode.setFocusable(true);
			rlt = false;
		}
		return rlt;
	}
}
