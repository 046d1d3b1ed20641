/*
 * Registers a new account and then logs in with the same credentials. The register button checks
 * phone, password, SMS code and the agreement box in that order and then starts a chain of
 * requests: user check, register, login. Each step is triggered from onResult when the previous
 * reply parses to a non-null params object. The SMS button runs a countdown and requests a code
 * separately. A login reply with code "1000" stores the mobile number and password in shared
 * preferences, sets the user info on mDataEngine, and finishes with RESULT_OK.
 */
package cn.syterix.bobo.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.syterix.bobo.R;
import cn.syterix.bobo.activity.BBActivityPullToRefreshWebView;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFUserInfo;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.ui.TFCheckBox;
import cn.syterix.bobo.base.ui.TFCountDownButton;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFSharePreferenceKeeper;
import cn.syterix.bobo.base.utils.TFStrings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 注册
 */
public class BBActivityRegister extends TFActivityBase implements View.OnClickListener {

    private Context mContext;
    private EditText mEdtUserName;
    private EditText mEdtPassWord;
    private EditText mEdtVerifyCode;
    private EditText mEdtICode;
    private TFCheckBox mTextAgreePro;
    private Button mBtnSmsCode;
    private TFCountDownButton mTimer;
    private Button mBtnRegister;

    // 用户协议勾选状态监听器
    private TFCheckBox.TFOnCheckChangedListener mOnCheckedChangeListener = new TFCheckBox.TFOnCheckChangedListener() {
        @Override
        public void onCheckChanged(TFCheckBox ck, boolean isChecked) {
            mTextAgreePro.setChecked(isChecked);
        }
    };

    /**
     * 对本Activity的View中的所有的Click时间接管
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_verifycode:
                // The countdown starts before the request is sent, so it keeps running even if the
                // request fails.
                if (doPhoneValid()) {
                    mTimer.start();
                    requestSmsCode();
                }
                break;
            case R.id.btn_register:
                // The && chain stops at the first failed check, so only that check's toast
                // appears. Example: an empty phone field shows the mobile-empty toast and skips
                // the password check.
                if (doPhoneValid() && doPasswordValid() && doSmsCodeValid()
                        && doUserProtocolValid()) {
                    requestCheckUser();
                }
                break;
            case R.id.text_read_pro:
                Intent intent = new Intent();
                intent.setClass(mContext, BBActivityPullToRefreshWebView.class);
                // The title is passed as the string key name, not as resolved text.
                String title = "title_user_protocol";
                String URL = TFAppConfig.USER_PROTOCOL_URL;
                intent.putExtra("webview_title", title);
                intent.putExtra("webview_url", URL);
                startMenuActivity(intent);
                break;
        }
    }

    /**
     * 接收解析错误抛出
     *
     * @param requestID 请求基类
     * @param errCode   请求错误码
     * @param errInfo   请求错误描述
     */
    @Override
    protected void onError(TFRequestID requestID, String errCode, String errInfo) {
        super.onError(requestID, errCode, errInfo);
        // Closes any loading dialog opened by requestSmsCode or requestCheckUser.
        hideDialog();
    }

    /**
     * 接收服务发送过来的正确的Json数据。
     *
     * @param requestID 请求基类
     * @param jsonResp  服务器端返回的Json数据。
     */
    @Override
    protected void onResult(TFRequestID requestID, String jsonResp) {
        super.onResult(requestID, jsonResp);
        try {
            JSONObject resp = getParamsFromResp(requestID, jsonResp);
            // Returning here still runs the finally block, so the dialog is closed.
            if (resp == null) {
                return;
            }
            switch (requestID.getRequestID()) {
                case TFConstant.REQUEST_CHECK_USER: // 检查用户
                    onCheckUser(resp.toString());
                    break;
                case TFConstant.REQUEST_VERIFYCODE: // 短信验证码
                    onSmsCode(resp.toString());
                    break;
                case TFConstant.REQUEST_REGISTER: // 注册
                    onRegister(resp.toString());
                    break;
                case TFConstant.REQUEST_LOGIN: // 登录
                    // Login gets the raw response rather than the params object, because onLogin
                    // reads the ireturn, errorinfo and object fields itself.
                    onLogin(jsonResp);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideDialog();
            // A JSONException from any step, including the one that onLogin rethrows, is reported
            // as code "10003".
            onError(requestID, "10003");
        } finally {
            // Runs after every reply, so the dialog opened by requestCheckUser closes after the
            // check reply even though the register and login requests follow without a dialog.
            hideDialog();
        }
    }


    /**
     * 返回Bar左边收拾
     */
    @Override
    protected void onLeftBtnClicked() {
        finish();
        backWithAnim();
    }

    /**
     * 报告本Activity的类型
     *
     * @return Activity
     */
    @Override
    protected int getActivityType() {
        return ACTIVITY_TYPE_MENU;
    }

    /**
     * 本Activity对于Activity的Create生命周期接管
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_register);
        initActionBar();
        initViews();
    }

    /**
     * 初始化返回ActionBar的显示和行为
     */
    private void initActionBar() {
        showLeftDraw(getResources().getDrawable(R.drawable.btn_back), TFStrings.get(mContext, "btn_back"));
        setTitleText(TFStrings.get(mContext, "title_register"));
    }

    private void initViews() {
        mEdtUserName = (EditText) findViewById(R.id.edt_username);
        mEdtPassWord = (EditText) findViewById(R.id.edt_password);
        mEdtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
        mEdtICode = (EditText) findViewById(R.id.edt_icode);
        mTextAgreePro = (TFCheckBox) findViewById(R.id.ck_agree_pro);
        // The agreement box starts ticked, so the protocol check passes unless the user unticks
        // it.
        mTextAgreePro.setChecked(true);
        mTextAgreePro.setOnCheckChangedListener(mOnCheckedChangeListener);
        findViewById(R.id.text_read_pro).setOnClickListener(this);
        mBtnSmsCode = (Button) findViewById(R.id.btn_send_verifycode);
        mTimer = new TFCountDownButton();
        // Binds the countdown to the SMS button; mTimer.start() in onClick depends on this init.
        mTimer.init(this, mBtnSmsCode);
        mBtnSmsCode.setOnClickListener(this);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        mBtnRegister.setOnClickListener(this);
    }

    private void requestSmsCode() {
        showLoadingDialog(TFStrings.get(mContext, "tip_sendsmscode_processing"));
        // The phone number is taken from the username field.
        String msg = TFMessageFactory.smscodeMsg(mEdtUserName.getText().toString(), "1", "");
        postMessage(TFConstant.REQUEST_VERIFYCODE, TFAppConfig.SERVER_URL + "send/sms?", "GET", "0", msg);
    }

    private void requestCheckUser() {
        showLoadingDialog(TFStrings.get(mContext, "tip_register_processing"));
        String msg = TFMessageFactory.checkUserMsg("1", mEdtUserName.getText().toString(), "");
        postMessage(TFConstant.REQUEST_CHECK_USER, TFAppConfig.SERVER_URL + "user/check?", "GET", "0", msg);
    }

    private void requestRegister() {
        // Sends the username, password, SMS code and the icode field text exactly as typed; only
        // the first three were checked for emptiness.
        String msg = TFMessageFactory.registerMsg(mEdtUserName.getText().toString(), mEdtPassWord.getText().toString(), mEdtVerifyCode.getText().toString(), mEdtICode.getText().toString(), "");
        postMessage(TFConstant.REQUEST_REGISTER, TFAppConfig.SERVER_URL + "user/register?", "GET", "0", msg);
    }

    private void doLogin() {
        String userName = mEdtUserName.getText().toString();
        String pwd = mEdtPassWord.getText().toString();
        String msg = TFMessageFactory.loginMsg(userName, pwd, "");
        // Reuses the field values just registered, so editing the fields while requests are in
        // flight changes what is sent.
        postMessage(TFConstant.REQUEST_LOGIN, TFAppConfig.SERVER_URL + "user/login?", "GET", "0", msg);
    }

    /**
     * The reply content is ignored; any non-null params object moves on to registration.
     */
    private void onCheckUser(String jsonResp) throws JSONException {
        requestRegister();
    }

    private void onSmsCode(String jsonResp) throws JSONException {
        showToast(TFStrings.get(mContext, "toast_sendsmscode_processed"));
    }

    /**
     * A successful register reply moves straight on to login.
     */
    private void onRegister(String jsonResp) throws JSONException {
        doLogin();
    }

    private void onLogin(String jsonResp) throws JSONException {
        try {
            //代表注册成功，直接登录
            JSONObject json = new JSONObject(jsonResp);
            // getString throws when the field is missing; the catch below turns that into a
            // JSONException for onResult.
            String re_code = json.getString("ireturn");
            // "1000" is the only code treated as success; any other code shows the server's
            // errorinfo text as a toast.
            if ("1000".equals(re_code)) {
                onLoginSuccess(json);
            } else {
                String errorInfo = json.getString("errorinfo");
                showToast(errorInfo);
                hideDialog();
            }
        } catch (Exception e) {
            hideDialog();
            e.printStackTrace();
            // Every failure, including one thrown in onLoginSuccess, is rethrown as a
            // JSONException so that onResult reports it with code "10003".
            throw new JSONException(e.toString());
        }
    }

    private void onLoginSuccess(JSONObject json) throws JSONException {
        // optJSONObject returns null when "object" is absent; obj.toString() then throws, and
        // onLogin's catch turns that into a JSONException.
        JSONObject obj = json.optJSONObject("object");
        TFSharePreferenceKeeper.keepStringValue(this, "mobile", mEdtUserName.getText().toString());
        // The password is kept as typed, under the key "passwd".
        TFSharePreferenceKeeper.keepStringValue(this, "passwd", mEdtPassWord.getText().toString());
        TFUserInfo user = new TFUserInfo().initFromLoginJson(obj.toString());
        mDataEngine.setUserInfo(user);
        // Lets the calling activity see a completed registration through its result code.
        setResult(RESULT_OK);
        finish();
    }

    private boolean doPhoneValid() {
        // TextUtils.isEmpty only rejects an empty field, so spaces alone pass this check.
        if (TextUtils.isEmpty(mEdtUserName.getText().toString())) {
            showToast(TFStrings.get(this, "toast_mobile_empty"));
            mEdtUserName.setFocusable(true);
            return false;
        }
        return true;
    }

    private boolean doSmsCodeValid() {
        if (TextUtils.isEmpty(mEdtVerifyCode.getText().toString())) {
            showToast(TFStrings.get(this, "toast_smscode_empty"));
            mEdtVerifyCode.setFocusable(true);
            return false;
        }
        return true;
    }

    private boolean doPasswordValid() {
        if (TextUtils.isEmpty(mEdtPassWord.getText().toString())) {
            showToast(TFStrings.get(this, "toast_password_empty"));
            mEdtPassWord.setFocusable(true);
            return false;
        }
        return true;
    }

    private boolean doUserProtocolValid() {
        // Fails only when the agreement box has been unticked; there is no text field to focus.
        if (!mTextAgreePro.isChecked()) {
            showToast(TFStrings.get(this, "toast_sel_uprotocol"));
            return false;
        }
        return true;
    }
}
