package cn.syterix.bobo.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFOrder;
import cn.syterix.bobo.base.data.TFSysinfo;
import cn.syterix.bobo.base.utils.TFStrings;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付
 * Pays the TFOrder passed under "order_result" with the Alipay client. Paid: the order's result,
 * and that of the order cached in the data engine, becomes PAY_RESULT_SUCCESS and the screen
 * returns RESULT_OK with the order under "order_result". Anything else: a toast, then
 * RESULT_CANCELED.
 */
public class BBActivityAliPayAction extends TFActivityBase {

	// resultStatus 9000 is the Alipay client's "paid"
	private static final String PAY_STATUS_SUCCESS = "9000";
	private static final Pattern PAY_STATUS = Pattern.compile("resultStatus=\\{(\\d*)\\}");

	private TFOrder mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOrder = (TFOrder) getIntent().getSerializableExtra("order_result");
		showLoadingDialog(TFStrings.get(this, "tip_order_progress"));
		String orderInfo = getOrderInfo();
		pay(orderInfo + "&sign=\"" + encode(sign(orderInfo, mDataEngine.getSysInfo().getAlipayprivateKey()))
				+ "\"&sign_type=\"RSA\"");
	}

	/**
	 * The Alipay order string, e.g. partner="2088.."&seller_id=".."&out_trade_no=".."&subject="播播.."
	 * &body=".."&total_fee="20"&notify_url="http%3A%2F%2F.."&service="mobile.securitypay.pay"...
	 * The partner, seller and notify URL are the system settings.
	 */
	private String getOrderInfo() {
		TFSysinfo sysinfo = mDataEngine.getSysInfo();
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(sysinfo.getParterid()).append("\"");
		sb.append("&seller_id=\"").append(sysinfo.getAlipaySeller()).append("\"");
		sb.append("&out_trade_no=\"").append(mOrder.getOutTradeNo()).append("\"");
		sb.append("&subject=\"").append(mOrder.getSubject()).append("\"");
		sb.append("&body=\"").append(mOrder.getBody()).append("\"");
		sb.append("&total_fee=\"").append(mOrder.getTotalFee()).append("\"");
		sb.append("&notify_url=\"").append(encode(sysinfo.getPayReturnUrl())).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		return sb.toString();
	}

	/**
	 * RSA (SHA1) signature of the order with the partner's private key from the system settings
	 * (PKCS#8, Base64), Base64 encoded; "" when the key can't be used.
	 */
	private static String sign(String content, String privateKey) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	// The client blocks until the user is done, so it runs off the UI thread.
	private void pay(final String orderInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(BBActivityAliPayAction.this);
				final String result = payTask.pay(orderInfo);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onPayResult(result);
					}
				});
			}
		}).start();
	}

	private void onPayResult(String result) {
		hideDialog();
		Matcher matcher = PAY_STATUS.matcher(result == null ? "" : result);
		if (matcher.find() && PAY_STATUS_SUCCESS.equals(matcher.group(1))) {
			mOrder.setResult(TFOrder.PAY_RESULT_SUCCESS);
			// OpenVip reports the order it cached in the data engine, so the result is set there too.
			mDataEngine.getOrder().setResult(TFOrder.PAY_RESULT_SUCCESS);
			Intent data = new Intent();
			data.putExtra("order_result", mOrder);
			setResult(RESULT_OK, data);
		} else {
			showToast(TFStrings.get(this, "tip_order_pay_error"));
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
