/*
 * Settings menu. onClick sends the my-info, password, purchase history and feedback rows through
 * isLoginStatus, which opens the login screen instead when no user info is stored. The about row
 * opens a web view, the version row offers an update, and the exit row asks to confirm logout.
 * Both dialogs come back through onAlertConfirmed: an update starts the download service with the
 * URL held in mClientUpdateInfo, and logout clears the user info, opens login and finishes.
 */
package cn.syterix.bobo.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.syterix.bobo.R;
import cn.syterix.bobo.activity.BBActivityPullToRefreshWebView;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFDownloadAppInfo;
import cn.syterix.bobo.base.data.TFUpdateInfo;
import cn.syterix.bobo.base.service.download.TFDownloadService;
import cn.syterix.bobo.base.ui.TFTextView;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFDeviceInfo;
import cn.syterix.bobo.base.utils.TFStrings;

/**
 * <p/>
 * 设置主页面
 */
public class BBActivitySetting extends TFActivityBase implements View.OnClickListener {

    /**
     * Marks the update dialog in onAlertConfirmed; its value must differ from
     * TFConstant.DIALOG_ACTION_LOGOUT, because both are case labels in one switch.
     */
    private static final int DIALOG_ACTION_FORCE_UPDATE = 1;

    private Context mContext;
    /**
     * Set only by the version row click; onAlertConfirmed reads it, so that click must come before
     * the update confirmation.
     */
    private TFUpdateInfo mClientUpdateInfo;
    private View mExitView;

    /**
     * 对本Activity的View中的所有的Click时间接管
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // One Intent serves every row; only the branch that runs gives it a target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.view_myinfo_container:
                if (isLoginStatus()) {
                    intent.setClass(mContext, BBActivityMyInfo.class);
                    startMenuActivity(intent);
                }
                break;
            case R.id.view_resetpwd_container:
                if (isLoginStatus()) {
                    intent.setClass(mContext, BBActivityMotifyPwd.class);
                    startMenuActivity(intent);
                }
                break;
            case R.id.view_buy_container:
                if (isLoginStatus()) {
                    intent.setClass(mContext, BBActivityBuyHistory.class);
                    startMenuActivity(intent);
                }
                break;
            case R.id.view_feedback_container:
                if (isLoginStatus()) {
                    intent.setClass(mContext, BBActivityFeedBack.class);
                    startMenuActivity(intent);
                }
                break;
            case R.id.view_about_container:
                intent.setClass(mContext, BBActivityPullToRefreshWebView.class);
                String title = "title_about";
                String URL = TFAppConfig.USER_PROTOCOL_URL;
                intent.putExtra("webview_title", title);
                intent.putExtra("webview_url", URL);
                startMenuActivity(intent);
                break;
            case R.id.view_version_container: // 版本检测
                mClientUpdateInfo = mDataEngine.getUpdateInfo();
                // An update is offered only when update info exists and its code is exactly "0".
                // Example: a null info or code "1" both show the no-update toast.
                if (mClientUpdateInfo == null || !"0".equals(mClientUpdateInfo.getUpdateCode())) {
                    showToast(TFStrings.get(mContext, "toast_no_update_viersion"));
                } else {
                    // No title; the update description is the message body.
                    showAlertDialog(DIALOG_ACTION_FORCE_UPDATE, null, mClientUpdateInfo.getUpdateDesc(),
                            TFStrings.get(BBActivitySetting.this, "btn_ok"),
                            TFStrings.get(BBActivitySetting.this, "btn_cancel"));
                }
                break;
            case R.id.view_exit_container:
                showAlertDialog(TFConstant.DIALOG_ACTION_LOGOUT, TFStrings.get(mContext, "btn_login_out"), null,
                        TFStrings.get(mContext, "btn_ok"), TFStrings.get(mContext, "btn_cancel"));
                break;
        }
    }

    /**
     * Dialog框确认后判定相应的事件
     *
     * @param action int
     */
    @Override
    protected void onAlertConfirmed(int action) {
        super.onAlertConfirmed(action);
        switch (action) {
            case DIALOG_ACTION_FORCE_UPDATE:
                // The download service gets the app name, the update URL and type 0 through the
                // "info" extra.
                Intent dlintent = new Intent(getApplicationContext(), TFDownloadService.class);
                TFDownloadAppInfo info = new TFDownloadAppInfo();
                info.setName(TFStrings.get(this, "app_name"));
                info.setDownloadUrl(mClientUpdateInfo.getUpdateUrl());
                info.setType(0);
                dlintent.putExtra("info", info);
                startService(dlintent);
                break;
            case TFConstant.DIALOG_ACTION_LOGOUT: // 退出登录
                // User info is cleared before login opens, so isLoginStatus and the login screen
                // both see a logged-out state.
                mDataEngine.setUserInfo(null);
                Intent intent = new Intent();
                intent.setClass(this, BBActivityLogin.class);
                startMenuActivity(intent);
                // Finishing removes this screen, whose exit row was set up for the logged-in user.
                finish();
                break;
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
        setContentView(R.layout.activity_setting);
        initActionBar();
        initViews();
    }

    /**
     * 初始化返回ActionBar的显示和行为
     */
    private void initActionBar() {
        showLeftDraw(getResources().getDrawable(R.drawable.btn_back), TFStrings.get(mContext, "btn_back"));
        setTitleText(TFStrings.get(mContext, "title_setting"));
    }

    /**
     * 初始化页面View
     */
    private void initViews() {
        findViewById(R.id.view_myinfo_container).setOnClickListener(this);
        findViewById(R.id.view_resetpwd_container).setOnClickListener(this);
        findViewById(R.id.view_buy_container).setOnClickListener(this);
        findViewById(R.id.view_feedback_container).setOnClickListener(this);
        findViewById(R.id.view_about_container).setOnClickListener(this);
        findViewById(R.id.view_version_container).setOnClickListener(this);
        mExitView = findViewById(R.id.view_exit_container);
        // The exit row only responds when logged in; otherwise Logout hides it together with
        // title_line. This is decided only here, at creation.
        if (TFDataEngine.getInstance(mContext).getUserInfo() != null) {
            mExitView.setOnClickListener(this);
        } else {
            Logout();
        }
        TFTextView currVersion = (TFTextView) findViewById(R.id.text_curr_version);
        // Inserts the client version name into the localized "lable_curr_version" template.
        currVersion.setText(String.format(TFStrings.get(mContext, "lable_curr_version"), TFDeviceInfo.getClientVersionName()));
    }

    /**
     * Only hides views; it does not touch the stored user info.
     */
    private void Logout() {
        findViewById(R.id.title_line).setVisibility(View.GONE);
        mExitView.setVisibility(View.GONE);
    }

    /**
     * 未登录时跳转到登录页
     *
     * @return 是否已登录
     */
    private boolean isLoginStatus() {
        if (TFDataEngine.getInstance(mContext).getUserInfo() == null) {
            jumpToLogin();
            return false;
        }
        return true;
    }

    /**
     * Settings stays open underneath, so returning from login comes back here without re-running
     * initViews.
     */
    private void jumpToLogin() {
        Intent intent = new Intent();
        intent.setClass(this, BBActivityLogin.class);
        startMenuActivity(intent);
    }
}
