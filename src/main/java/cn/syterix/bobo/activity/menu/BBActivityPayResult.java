/*
 * Shows the result of an order payment. onCreate builds the views, then reads a TFOrder from the
 * intent extra "order_result" and calls requestPayResult, which shows a loading view and posts a
 * GET with request id 40 to the order pay endpoint. The reply comes back through onResult. For a
 * non-null params object it goes to onOrderInfo, which replaces the user info held by mDataEngine
 * and shows the success text. Errors only restore the content view, and both the back bar button
 * and the acknowledge button finish with the back animation.
 */
package cn.syterix.bobo.activity.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.syterix.bobo.R;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFOrder;
import cn.syterix.bobo.base.data.TFUserInfo;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.ui.TFTextView;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFStrings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 支付结果
 */
public class BBActivityPayResult extends TFActivityBase {

    private Context mContext;
    private TFOrder mOrder;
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
        // Base error handling runs first; showContentView then replaces the loading view, which
        // would otherwise stay on screen.
        super.onError(requestID, errCode, errInfo);
        showContentView();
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
            // When the base parser yields no params object, nothing is shown here and the loading
            // view stays up.
            if (resp == null) {
                return;
            }
            switch (requestID.getRequestID()) {
                // 40 is the same literal id that requestPayResult posts, so only that reply is
                // handled.
                case 40: // 支付结果
                    onOrderInfo(resp.toString());
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure is reported through the base class with code "10003", which ends in
            // the onError override above.
            onError(requestID, "10003");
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
        // initViews must run before the request so that mBindResult is set when the reply arrives.
        initViews();
        // getExtras() must be non-null and the extra must hold a TFOrder, otherwise this line
        // throws; requestPayResult dereferences mOrder right after.
        mOrder = (TFOrder) getIntent().getExtras().get("order_result");
        requestPayResult();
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

    private void requestPayResult() {
        showLoadingView(TFStrings.get(BBActivityPayResult.this, "lable_order_status"));
        // The message carries the order's id, result, out trade number and pay type, with an empty
        // string as the last argument.
        String msg = TFMessageFactory.getOrderPayResultMsg(mOrder.getId(), mOrder.getResult(), mOrder.getOutTradeNo(), mOrder.getPaytype(), "");
        postMessage(40, TFAppConfig.SERVER_URL + "user/order/pay?", "GET", "0", msg);
    }

    private void onOrderInfo(String jsonResp) throws JSONException {
        // The parsed params object, passed back in as a string, becomes the new user info; a
        // JSONException here goes to onResult's catch.
        mDataEngine.setUserInfo(new TFUserInfo().initFromLoginJson(jsonResp.toString()));
        showContentView();
        mBindResult.setText(TFStrings.get(mContext, "tip_order_pay_success"));
    }

}
