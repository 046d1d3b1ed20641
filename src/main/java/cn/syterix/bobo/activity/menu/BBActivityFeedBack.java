/*
 * Collects a feedback text and a contact entry and posts them to the feedback endpoint. Clicking
 * OK runs doValid and then doFeedback, which shows a processing dialog and sends the request.
 * onResult hides the dialog, toasts success and closes the screen. onError only hides the dialog,
 * so the user can try again.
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
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFStrings;

public class BBActivityFeedBack extends TFActivityBase {

	private Button mBtnOK;
	private Context mContext;

	private EditText mEdtFeedback;
	private EditText mEdtContact;

	@Override
	protected void onLeftBtnClicked() {
		finish();
		backWithAnim();
	}
	
	@Override
	protected int getActivityType() {
		return ACTIVITY_TYPE_MENU;
	}

	/**
	 * Any request failure only dismisses the processing dialog; the typed text stays in place for
	 * another attempt.
	 */
	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		hideDialog();
	}

	/**
	 * The reply body is not read here; a REQUEST_FEEDBACK result is treated as success.
	 */
	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		switch (requestID.getRequestID()) {
		case TFConstant.REQUEST_FEEDBACK:
			hideDialog();
			showToast(TFStrings.get(mContext, "toast_feedback_success"));
			finish();
			backWithAnim();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_feedback);
		initActionBar();
		initViews();
	}

	private void initActionBar() {
		showLeftDraw(getResources().getDrawable(R.drawable.btn_back),
				TFStrings.get(mContext, "title_setting"));
		setTitleText(TFStrings.get(mContext, "title_feedback"));
	}

	private void initViews() {
		mEdtFeedback = (EditText) findViewById(R.id.edt_feedback);
		mEdtContact = (EditText) findViewById(R.id.edt_contact);
		mBtnOK = (Button) findViewById(R.id.btn_ok);
		mBtnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (doValid()) {
					doFeedback();
				}
			}
		});
	}

	/**
	 * Checks feedback first, then contact, and toasts only for the first empty field. The check
	 * uses untrimmed text, so input made only of spaces passes.
	 */
	private boolean doValid() {
		boolean ret = false;
		if (TextUtils.isEmpty(mEdtFeedback.getText().toString())) {
			showToast(TFStrings.get(mContext, "toast_feedback"));
		} else if (TextUtils.isEmpty(mEdtContact.getText().toString())) {
			showToast(TFStrings.get(mContext, "toast_contact"));
		} else {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Sends the trimmed values with the logged-in user's ID as a GET tagged REQUEST_FEEDBACK.
	 */
	private void doFeedback() {
		String feedback = mEdtFeedback.getText().toString().trim();
		String contact = mEdtContact.getText().toString().trim();
		
		showLoadingDialog(TFStrings.get(this, "tip_processing"));
		
		String msg = TFMessageFactory.feedbackMsg(mDataEngine.getUserInfo().getUserId(), feedback, contact, "");
		postMessage(TFConstant.REQUEST_FEEDBACK, TFAppConfig.SERVER_URL
				+ "feedback/add?", "GET", "0", msg);
	}
}
