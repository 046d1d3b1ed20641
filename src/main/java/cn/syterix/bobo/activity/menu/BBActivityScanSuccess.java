/*
 * Binds an IPTV code to the logged-in user and shows whether it worked. onCreate reads the
 * "ipvcode" extra, and requestSanResult shows a loading view and posts the bind request with the
 * user id, the code and the token from mDataEngine. A non-null params object in the reply shows
 * the success text. Errors, and replies that the base parser sends to onError, show the scan error
 * text instead. Both the back bar button and the acknowledge button finish with the back
 * animation.
 */
package cn.syterix.bobo.activity.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.syterix.bobo.R;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.ui.TFTextView;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFStrings;

import org.json.JSONException;

/**
 * <p/>
 * 绑定结果
 */
public class BBActivityScanSuccess extends TFActivityBase {

    private Context mContext;

    private TFTextView mBindResult;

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
     * 接收解析错误抛出
     *
     * @param requestID 请求基类
     * @param errCode   请求错误码
     * @param errInfo   请求错误描述
     */
    @Override
    protected void onError(TFRequestID requestID, String errCode, String errInfo) {
        // super.onError is not called, so this override alone decides the error display: it
        // replaces the loading view with the error text.
        showContentView();
        mBindResult.setText(TFStrings.get(mContext, "lable_scan_error"));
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
        // Only the bind reply is handled; any other request id is ignored here.
        switch (requestID.getRequestID()) {
            case TFConstant.REQUEST_BIND_IPTV: // 绑定结果
                try {
                    // A reply with an error code goes to onError, which shows the scan error.
                    if (getParamsFromResp(requestID, jsonResp) != null) {
                        showContentView();
                        mBindResult.setText(TFStrings.get(mContext, "lable_scan_success"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure shows the same scan error text through onError with code
                    // "10003".
                    onError(requestID, "10003");
                }
                break;

        }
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
        setContentView(R.layout.activity_scan_success);
        initViews();
        // The extras must be non-null; a missing "ipvcode" gives a null code, which is still sent.
        String ipcode = (String)getIntent().getExtras().get("ipvcode");
        requestSanResult(ipcode);
    }

    /**
     * 初始化扫描页面内容
     */
    private void initViews() {
        mBindResult = (TFTextView) findViewById(R.id.text_scan_text);
        findViewById(R.id.btn_iknown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
                backWithAnim();
            }
        });
    }

    private void requestSanResult(String ipcode){
        showLoadingView(TFStrings.get(BBActivityScanSuccess.this, "tip_bind_progress"));
        // The stored user info must be non-null here, because this activity runs no login check
        // before reading the user id and token.
        String msg = TFMessageFactory.bindIPTVMsg(mDataEngine.getUserInfo().getUserId(),ipcode, mDataEngine.getUserInfo().getToken());
        postMessage(TFConstant.REQUEST_BIND_IPTV, TFAppConfig.SERVER_URL + "user/bind/iptv?", "GET", "0", msg);
    }

}
