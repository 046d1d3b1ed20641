/*
 * Lets a signed-in user change the password. doValid checks the three fields, then
 * requestUpdatePwd sends the user id, the token and the trimmed old and new passwords as a GET
 * request. onResult hands a usable reply to onParseJSON, which shows a success toast and closes
 * the screen.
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
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class BBActivityMotifyPwd extends TFActivityBase implements
		View.OnClickListener {

	private Context mContext;
	private EditText mEdtOldPwd;
	private EditText mEdtNewPwd;
	private EditText mEdtCofirmPwd;
	private Button mBtnOK;

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_ok:
			if(doValid()) {
				requestUpdatePwd();
			}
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
		
		// Hides the processing dialog opened by requestUpdatePwd.
		hideDialog();
	}
	
	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		
		try {
			JSONObject params = getParamsFromResp(requestID, result);
			
			// Returning here still runs the finally block, so the dialog is hidden on this path
			// too.
			if (null == params) {
				return;
			}
			
			switch(requestID.getRequestID()) {
			case TFConstant.REQUEST_UPDATE_PWD:
				onParseJSON(params.toString())	;
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			hideDialog();
			onError(requestID, "10003");
		} finally {
			// Runs on every path out of the try, success included.
			hideDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = BBActivityMotifyPwd.this;
		setContentView(R.layout.activity_motify_pwd);
		
		initActionBar();
		initViews();
	}
	
	@SuppressWarnings("deprecation")
	private void initActionBar() {
		showLeftDraw(getResources().getDrawable(R.drawable.btn_back),
						  TFStrings.get(mContext, "title_setting"));
		setTitleText(TFStrings.get(mContext, "title_password"));
	}
	
	private void initViews() {
		mEdtOldPwd = (EditText) findViewById(R.id.edit_old_pwd);
		mEdtNewPwd = (EditText) findViewById(R.id.edit_new_pwd);
		mEdtCofirmPwd = (EditText) findViewById(R.id.edit_confirm_pwd);
		
		mBtnOK = (Button) findViewById(R.id.btn_ok);
		mBtnOK.setOnClickListener(this);
	}
	
	private void requestUpdatePwd() {
		showLoadingDialog(TFStrings.get(mContext, "tip_processing"));
		// Both the user id and the token come from the data engine's current user, which must be
		// set.
		String msg = TFMessageFactory.updatePwdMsg(TFDataEngine.getInstance(mContext).getUserInfo().getUserId(), 
				mEdtOldPwd.getText().toString().trim(), 
				mEdtNewPwd.getText().toString().trim(), 
				TFDataEngine.getInstance(mContext).getUserInfo().getToken());
		
		postMessage(TFConstant.REQUEST_UPDATE_PWD, TFAppConfig.SERVER_URL + "user/modify/password?", "GET", "0", msg);
	}
	
	/**
	 * The result text is not read; reaching this method already means getParamsFromResp returned
	 * params.
	 */
	private void onParseJSON(String result) throws JSONException {
		showToast(TFStrings.get(mContext, "toast_motify_pwd_success"));
		finish();
		backWithAnim();
	}
	
	/**
	 * Checks stop at the first failure, in field order. Emptiness and the match are tested on
	 * untrimmed text while the request sends trimmed values, so a new and confirm value of "abc "
	 * both pass and "abc" is sent.
	 */
	private boolean doValid() {
		if (TextUtils.isEmpty(mEdtOldPwd.getText().toString())) {
			showToast(TFStrings.get(this, "toast_password_empty"));
			mEdtOldPwd.setFocusable(true);
		} else if (TextUtils.isEmpty(mEdtNewPwd.getText().toString())) {
			showToast(TFStrings.get(this, "toast_password_empty"));
			mEdtNewPwd.setFocusable(true);
		} else if (TextUtils.isEmpty(mEdtCofirmPwd.getText().toString())) {
			showToast(TFStrings.get(this, "toast_password_empty"));
			mEdtCofirmPwd.setFocusable(true);
		} else if (!mEdtNewPwd.getText().toString().equals(mEdtCofirmPwd.getText().toString())) {
			// A mismatch shows the confirm-field hint text as the toast and leaves focus settings
			// unchanged.
			showToast(TFStrings.get(this, "hint_confirm_pwd"));
		} else {
			return true;
		}
		return false;
	}
}
