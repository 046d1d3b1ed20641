/*
 * Resets a forgotten password in two steps with the server. The send-code button checks the phone
 * number, starts the countdown on that button and requests an SMS code. The OK button checks the
 * phone, the new password and the code before posting the reset. Both replies reach onResult,
 * which routes them by request ID and hides the loading dialog on every path. A successful reset
 * toasts and closes the screen. The phone field is prefilled from the saved mobile preference.
 */
package cn.syterix.bobo.activity.menu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.syterix.bobo.R;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.ui.TFCountDownButton;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFSharePreferenceKeeper;
import cn.syterix.bobo.base.utils.TFStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class BBActivityForgetPwd extends TFActivityBase implements View.OnClickListener {
	private Button mBtnOK;
	private Button mBtnSmsCode;
	private Context mContext;
	private EditText mEdtUserName;
	private EditText mEdtPassWord;
	private EditText mEdtVerifyCode;

	private TFCountDownButton mTimer;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The && chain stops at the first failing check, so each click shows at most one
			// toast.
			if (doPhoneValid() && doPasswordValid() && doSmsCodeValid()) {
				requestForgetPwd();
			}
			break;
		case R.id.btn_send_verifycode:
			if (doPhoneValid()) {
				// The countdown starts as soon as the phone passes, before any reply arrives.
				mTimer.start();
				requestSmsCode();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		hideDialog();
	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		try {
			JSONObject params = getParamsFromResp(requestID, result);
			// With no params there is nothing to route, but the finally block still hides the
			// dialog.
			if (null == params)
				return;

			switch (requestID.getRequestID()) {
			case TFConstant.REQUEST_VERIFYCODE:
				onSmsCode(params.toString());
				break;
			case TFConstant.REQUEST_FORGET_PWD:
				onForgetPwd(params.toString());
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			hideDialog();
			// Parse failures are passed on to onError with code 10003.
			onError(requestID, "10003");
		} finally {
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
		setContentView(R.layout.activity_forget_pwd);

		initActionBar();
		initViews();
	}

	private void initActionBar() {
		showLeftDraw(getResources().getDrawable(R.drawable.btn_back),
				TFStrings.get(mContext, "btn_back"));
		setTitleText(TFStrings.get(mContext, "title_forget_pwd"));
	}

	private void initViews() {
		mEdtUserName = (EditText) findViewById(R.id.edt_username);
		// Prefills the phone from the saved "mobile" preference, or leaves it empty when none is
		// stored.
		String username = TFSharePreferenceKeeper.getStringValue(this, "mobile", "");
		mEdtUserName.setText(username);
		mEdtPassWord = (EditText) findViewById(R.id.edt_password);
		mEdtPassWord.setFocusable(true);
		mEdtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
		mBtnSmsCode = (Button) findViewById(R.id.btn_send_verifycode);

		// The countdown is bound to mBtnSmsCode here and must be initialised before a click can
		// call start.
		mTimer = new TFCountDownButton();
		mTimer.init(this, mBtnSmsCode);
		mBtnSmsCode.setOnClickListener(this);
		mBtnOK = (Button) findViewById(R.id.btn_ok);
		mBtnOK.setOnClickListener(this);
	}

	private void requestSmsCode() {
		showLoadingDialog(TFStrings.get(mContext, "tip_sendsmscode_processing"));
		// Unlike the reset request, this one sends the phone untrimmed.
		String msg = TFMessageFactory.smscodeMsg(mEdtUserName.getText().toString(),
				"2", "");
		postMessage(TFConstant.REQUEST_VERIFYCODE, TFAppConfig.SERVER_URL
				+ "send/sms?", "GET", "0", msg);
	}

	/**
	 * Sends the trimmed phone, new password and SMS code as a GET tagged REQUEST_FORGET_PWD.
	 */
	private void requestForgetPwd() {
		showLoadingDialog(TFStrings.get(mContext, "tip_processing"));
		String msg = TFMessageFactory.forgetPwdMsg(mEdtUserName.getText().toString().trim(),
				mEdtPassWord.getText().toString().trim(),
				mEdtVerifyCode.getText().toString().trim(), "");
		postMessage(TFConstant.REQUEST_FORGET_PWD, TFAppConfig.SERVER_URL
				+ "user/forget/password?", "GET", "0", msg);
	}

	/**
	 * Only confirms with a toast; the reply content is not used.
	 */
	private void onSmsCode(String result) throws JSONException {
		showToast(TFStrings.get(mContext, "toast_sendsmscode_processed"));
	}

	/**
	 * Reaching this point means the reset succeeded, so the screen closes back to the previous
	 * one.
	 */
	private void onForgetPwd(String result) throws JSONException {
		showToast(TFStrings.get(mContext, "toast_forget_pwd_success"));
		finish();
		backWithAnim();
	}

	/**
	 * Each validator rejects only an empty field and toasts a message for that field. Text is not
	 * trimmed, so spaces count as content.
	 */
	private boolean doPhoneValid() {
		boolean valid = true;
		
		// 判断手机号是否为空
		if (TextUtils.isEmpty(mEdtUserName.getText().toString())) {
			showToast(TFStrings.get(this, "toast_mobile_empty"));
			mEdtUserName.setFocusable(true);
			valid = false;
		}
		
		return valid;
	}

	private boolean doSmsCodeValid() {
		boolean valid = true;
		
		if (TextUtils.isEmpty(mEdtVerifyCode.getText().toString())) {
			showToast(TFStrings.get(this, "toast_smscode_empty"));
			mEdtVerifyCode.setFocusable(true);
			valid = false;
		}
		
		return valid;
	}

	private boolean doPasswordValid() {
		boolean valid = true;
		
		if (TextUtils.isEmpty(mEdtPassWord.getText().toString())) {
			showToast(TFStrings.get(this, "toast_new_password_empty"));
			mEdtPassWord.setFocusable(true);
			valid = false;
		}
		
		return valid;
	}
}
