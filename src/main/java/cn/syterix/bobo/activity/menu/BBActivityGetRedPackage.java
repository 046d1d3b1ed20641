/*
 * Redeems a red-package code typed by the user. The claim button checks that the code field is not
 * empty. requestGetRedPackage then matches the account's mobile against a phone pattern taken from
 * the system info. A mismatch opens a one-button dialog, and a match posts the claim with the user
 * ID, mobile, token and code. A successful reply is parsed into a TFRedPackage and handed to the
 * result activity, and this screen finishes. The action bar is wired by hand, and its back and
 * right buttons go through the same onClick as the page buttons.
 */
package cn.syterix.bobo.activity.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.syterix.bobo.R;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFRedPackage;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.ui.TFButton;
import cn.syterix.bobo.base.ui.TFNumButton;
import cn.syterix.bobo.base.ui.TFTextView;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFResourceManager;
import cn.syterix.bobo.base.utils.TFStrings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取红包。
 * 
 */
public class BBActivityGetRedPackage extends TFActivityBase implements View.OnClickListener {

	private Context mContext;
	private EditText mEdtCode;
	/**
	 * Read from the user info each time a claim is attempted, not cached from onCreate.
	 */
	private String mMobile;
	/**
	 * Set from the latest successful claim reply and passed on to the result screen.
	 */
	private TFRedPackage mRedPackage;

	@Override
	public void onClick(View v) {
		// One listener serves the back text, the right title button and both page buttons, told
		// apart by view ID.
		switch (v.getId()) {
		case R.id.btn_get_red_package:
			if (TextUtils.isEmpty(mEdtCode.getText().toString())) {
				showToast(TFStrings.get(mContext, "toast_ucode_empty"));
			} else {
				requestGetRedPackage();
			}
			break;
		case R.id.btn_i_invitation:
			// The invitation screen replaces this one, because finish removes this activity from
			// the back stack.
			startMenuActivity(new Intent(mContext, BBActivityMakeRedPackage.class));
			finish();
			break;
		case R.id.draw_left:
			finish();
			backWithAnim();
			break;
		case R.id.btn_right:
			// Opens the list without finishing, so pressing back returns here.
			startMenuActivity(new Intent(mContext, BBActivityMyRedPackageList.class));
			break;
		default:
			break;
		}

	}

	@Override
	protected int getActivityType() {
		return ACTIVITY_TYPE_MENU;
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		hideDialog();
	}

	/**
	 * Only REQUEST_GET_REDPACKAGE is handled: its dialog is hidden before onGetInfo starts the
	 * next screen. A parse failure becomes onError with code 10003.
	 */
	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		try {
			JSONObject params = getParamsFromResp(requestID, result);
			if (null != params) {
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_GET_REDPACKAGE:
					hideDialog();
					onGetInfo(params.toString());
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			hideDialog();
			onError(requestID, "10003");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_get_red_package);
		initActionBar();
		initViews();
	}

	private void initActionBar() {
		// Action-bar views are looked up by name through TFResourceManager, while the rest of the
		// class uses R IDs.
		TFTextView leftDraw = (TFTextView) findViewById(TFResourceManager.getResourceID("draw_left", "id"));
		leftDraw.setText(TFStrings.get(mContext, "btn_back"));
		leftDraw.setOnClickListener(this);
		
		TFTextView title = (TFTextView) findViewById(TFResourceManager.getResourceID("text_title", "id"));
		title.setText(TFStrings.get(mContext, "title_get_red_package"));
		
		TFNumButton rightBtn = (TFNumButton) findViewById(TFResourceManager.getResourceID(
				"btn_right", "id"));
		rightBtn.setMainTextColor(getResources().getColorStateList(TFResourceManager.getResourceID(
				"title_btn_selector", "color")));
		rightBtn.setMainTextSize(getResources().getDimensionPixelSize(TFResourceManager.getResourceID(
				"font_size_14", "dimen")));
		rightBtn.setText(TFStrings.get(mContext, "title_my_red_package"));
		rightBtn.setMainBackground(TFResourceManager.getResourceID("btn_title_right",
				"drawable"));
		rightBtn.setOnClickListener(this);
	}

	private void initViews() {
		mEdtCode = (EditText) findViewById(R.id.edit_red_package);
		// Limits the code field to 6 characters.
		mEdtCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		findViewById(R.id.btn_get_red_package).setOnClickListener(this);
		findViewById(R.id.btn_i_invitation).setOnClickListener(this);
	}

	private void requestGetRedPackage() {
		mMobile = mDataEngine.getUserInfo().getMobile();
		// The pattern comes from the system info held by mDataEngine, and matches() requires the
		// whole mobile string to fit it.
		String rex = mDataEngine.getSysInfo().getChinaTelRex();
		Pattern pattern = Pattern.compile(rex);

		Matcher matcher = pattern.matcher(mMobile);
		if (!matcher.matches()) {// 手机号不合法
			// Builds a dialog from view_dialog, hides dlg_all_ll and restyles OK, which only
			// dismisses the dialog. No request is sent in this branch.
			View view = LayoutInflater.from(mContext).inflate(R.layout.view_dialog, null);
			TFTextView textView = (TFTextView) view.findViewById(R.id.dialog_title);
			textView.setText(R.string.toast_tel_empty);

			final Dialog dialog = new Dialog(mContext, R.style.TFDialog);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.setContentView(view, layoutParams);
			view.findViewById(R.id.dlg_all_ll).setVisibility(View.GONE);
			TFButton btnSave = (TFButton) dialog.findViewById(R.id.btn_ok);
			btnSave.setStyle(mContext, 7);
			btnSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {

			// Sends the trimmed code with the user ID, mobile and token as a GET tagged
			// REQUEST_GET_REDPACKAGE.
			showLoadingDialog(TFStrings.get(mContext, "tip_processing"));
			String msg = TFMessageFactory.getRedPackageMsg(mDataEngine.getUserInfo().getUserId(),
					mMobile, mDataEngine.getUserInfo().getToken(), mEdtCode.getText().toString()
							.trim());
			postMessage(TFConstant.REQUEST_GET_REDPACKAGE, TFAppConfig.SERVER_URL
					+ "user/flow?", "GET", "0", msg);
		}

	}

	private void onGetInfo(String result) throws JSONException {
		// The parsed package travels as an intent extra under the key "repackage", so the
		// receiving side must use that exact key.
		mRedPackage = new TFRedPackage().initFromGetRedPackageJson(result);
		Intent orderIntent = new Intent();
		orderIntent.setClass(mContext, BBActivityGetRedPackageResult.class);
		orderIntent.putExtra("repackage", mRedPackage);
		startActivity(orderIntent);
		// Because this form finishes here, pressing back on the result screen does not return to
		// it.
		finish();
	}
}
