/*
 * Carries one payment order parsed from JSON, plus client-side state for the chosen payment type
 * and the payment result. initFromOrderJsonString fills the server fields and returns this, or
 * null on any caught exception; setPaytype and setResult record what the client chose and how
 * payment ended, using the PAY_TYPE_ and PAY_RESULT_ constants.
 */
package cn.syterix.bobo.base.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单数据实体
 */
public class TFOrder implements Serializable {
    private static final long serialVersionUID = 8125844900299937256L;

    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_ACCOUNT = 2;

    public static final int PAY_RESULT_SUCCESS = 1;
    public static final int PAY_RESULT_FAIL = 2;

    private int id;
    private int productid;
    private String outTradeNo;
    private String subject;
    private String totalFee;
    private int ispay;
    private int result = PAY_RESULT_FAIL;
    /**
     * -1 matches neither PAY_TYPE_ constant, so an order starts with no valid payment type until
     * setPaytype is called.
     */
    private int paytype = -1;


    public int getId() {
        return id;
    }

    public int getProductid() {
        return productid;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getSubject() {
        return "播播" + subject;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public String getBody() {
        return "支付宝线上付款~";
    }

    public int getIspay() {
        return ispay;
    }

    public int getResult() {
        return result;
    }

    public int getPaytype() {
        return paytype;
    }
    public void setResult(int result) {
        this.result = result;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }


    public TFOrder initFromOrderJsonString(String jsonString) throws JSONException {
        try {

            JSONObject jsonObject = new JSONObject(jsonString);

            id = jsonObject.optInt("id");
            outTradeNo = jsonObject.optString("ordernumber");
            productid = jsonObject.optInt("productid");
            subject = jsonObject.optString("productname");
            totalFee = jsonObject.optString("price");
            ispay = jsonObject.optInt("ispay");
            // optInt yields 0 when result is absent, replacing the PAY_RESULT_FAIL default with a
            // value that matches neither result constant.
            result = jsonObject.optInt("result");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return this;
    }
}
