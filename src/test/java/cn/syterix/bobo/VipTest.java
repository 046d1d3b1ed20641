package cn.syterix.bobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.syterix.bobo.activity.menu.BBActivityLogin;
import cn.syterix.bobo.activity.menu.BBActivityOpenVip;
import cn.syterix.bobo.activity.menu.BBActivityPayExtend;
import cn.syterix.bobo.activity.menu.BBActivityPayResult;
import cn.syterix.bobo.activity.pay.BBActivityAliPayAction;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFSysinfo;
import cn.syterix.bobo.base.data.TFUserInfo;
import com.alipay.sdk.app.PayTask;

/** Issue 9: VIP products, Alipay and score payment, phone binding, the VIP gate. */
public class VipTest extends BBTestBase {

	@Before
	public void sysConfig() throws Exception {
		// what welcome keeps from system/config (the Alipay settings)
		String config = new JSONObject(get("system/config")).getJSONObject("object").toString();
		TFDataEngine.getInstance(null).setSysinfo(new TFSysinfo().initFromSysConfigJson(config));
	}

	@Test
	public void productsFillTheSlotsAndAPickRepricesTheOrder() throws Exception {
		BBActivityOpenVip vip = openVip();
		assertEquals("8.3折", text(vip, R.id.text_discount1));
		assertEquals("68元/季度会员", text(vip, R.id.text_dis_price2));
		TextView original = vip.findViewById(R.id.text_ori_price3);
		assertEquals("原价360元", original.getText().toString());
		assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("25", text(vip, R.id.text_pay_amount));

		vip.findViewById(R.id.layout_discount2).performClick();
		assertEquals("90元", text(vip, R.id.text_pay_oriprice));
		assertEquals("-22.0元", text(vip, R.id.text_pay_disprice));
		assertEquals("68", text(vip, R.id.text_pay_amount));
		assertEquals("-6800.0", text(vip, R.id.text_pay_score));

		sBackend.removeProduct(3);
		BBActivityOpenVip two = openVip();
		assertEquals(View.VISIBLE, two.findViewById(R.id.layout_discount2).getVisibility());
		assertEquals(View.INVISIBLE, two.findViewById(R.id.layout_discount3).getVisibility());
	}

	@Test
	public void alipayMakesAVipOnlyWhenTheStandInPays() throws Exception {
		BBActivityOpenVip vip = openVip();
		vip.findViewById(R.id.btn_pay_conform).performClick();
		waitForToast("请先登录后再订购");
		assertEquals(BBActivityLogin.class.getName(), waitForStarted(vip).getComponent().getClassName());

		login(MOBILE, PASSWORD);
		vip.findViewById(R.id.btn_pay_conform).performClick();
		Intent order = waitForStarted(vip);
		assertEquals(BBActivityAliPayAction.class.getName(), order.getComponent().getClassName());
		Activity alipay = pay(order);
		waitForToast("支付未完成，请重新支付");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(alipay).getResultCode());
		String info = PayTask.getLastOrderInfo();
		assertTrue(info.contains("partner=\"2088000000000000\""));
		// signed with the partner's private key from system/config: its public key verifies it
		int at = info.indexOf("&sign=\"");
		Signature rsa = Signature.getInstance("SHA1WithRSA");
		rsa.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
				Base64.getDecoder().decode(TFDataEngine.getInstance(null).getSysInfo().getAlipaypublishkey()))));
		rsa.update(info.substring(0, at).getBytes("UTF-8"));
		assertTrue(rsa.verify(Base64.getDecoder().decode(URLDecoder.decode(info.substring(at + 7, info.indexOf('"', at + 7)), "UTF-8"))));
		shadowOf(vip).receiveResult(order, Activity.RESULT_CANCELED, null);
		assertFalse(vip.isFinishing());
		assertEquals("0", TFDataEngine.getInstance(null).getUserInfo().getIsvip());
		assertFalse(sBackend.isMember(MOBILE));
		assertTrue(get("channel/check/play?userid=1&channelid=3").contains("1013"));

		PayTask.setTestPaid(true);
		vip.findViewById(R.id.btn_pay_conform).performClick();
		order = waitForStarted(vip);
		alipay = pay(order);
		assertEquals(Activity.RESULT_OK, shadowOf(alipay).getResultCode());
		shadowOf(vip).receiveResult(order, Activity.RESULT_OK, shadowOf(alipay).getResultIntent());
		Intent result = waitForStarted(vip);
		assertEquals(BBActivityPayResult.class.getName(), result.getComponent().getClassName());
		assertTrue(vip.isFinishing());

		BBActivityPayResult done = launch(BBActivityPayResult.class, parceled(result));
		waitFor(() -> "支付成功，VIP已开通".equals(text(done, R.id.text_scan_text)));
		Map<String, String> report = sBackend.getLastQuery("user/order/pay");
		assertEquals("2", report.get("id"));
		assertEquals("1", report.get("paytype"));
		assertEquals("1", TFDataEngine.getInstance(null).getUserInfo().getIsvip());
		assertTrue(sBackend.isMember(MOBILE));
		assertTrue(get("channel/check/play?userid=1&channelid=3").contains("\"1000\""));
	}

	@Test
	public void scorePayPaysFromCreditedPointsOfThePickedAccount() throws Exception {
		login(MOBILE, PASSWORD);
		BBActivityOpenVip vip = openVip();
		vip.findViewById(R.id.layout_chinatel).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_selector);
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(MOBILE, ((TextView) row.findViewById(R.id.text_left)).getText().toString());
		row.performClick();
		assertTrue(visible(vip, R.id.layout_pay_show2));
		assertEquals(MOBILE, text(vip, R.id.text_pay_account));
		assertEquals("-2500.0", text(vip, R.id.text_pay_score));

		// no points yet: the server refuses and nothing changes
		vip.findViewById(R.id.btn_pay_conform).performClick();
		waitForToast("积分不足，需要2500积分，当前可用0积分");
		assertFalse(vip.isFinishing());

		sBackend.creditPoints(MOBILE, 2500);
		vip.findViewById(R.id.btn_pay_conform).performClick();
		waitFor(vip::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
		waitForToast("支付成功，VIP已开通");
		Map<String, String> jifen = sBackend.getLastQuery("user/order/jifen");
		assertEquals("2", jifen.get("orderid"));
		assertEquals(MOBILE, jifen.get("adsl"));
		assertEquals("1", TFDataEngine.getInstance(null).getUserInfo().getIsvip());
		assertTrue(sBackend.isMember(MOBILE));
	}

	@Test
	public void scorePayWithoutAccountOffersBindingOrDialling() throws Exception {
		TFUserInfo user = login(MOBILE, PASSWORD);
		user.setMobile("");
		BBActivityOpenVip vip = openVip();
		vip.findViewById(R.id.layout_chinatel).performClick();
		assertEquals(View.GONE, vip.findViewById(R.id.layout_pay_show2).getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent bind = waitForStarted(vip);
		assertEquals(BBActivityPayExtend.class.getName(), bind.getComponent().getClassName());

		// bound: the order is placed again and paid with points (none here)
		shadowOf(vip).receiveResult(bind, Activity.RESULT_OK, null);
		waitForToast("积分不足，需要2500积分，当前可用0积分");
		assertEquals("1", sBackend.getLastQuery("user/order/jifen").get("orderid"));

		vip.findViewById(R.id.layout_chinatel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		Intent dial = waitForStarted(vip);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10000", dial.getDataString());
	}

	@Test
	public void bindPhoneChecksFieldsAndStoresTheMobile() throws Exception {
		login(MOBILE, PASSWORD);
		BBActivityPayExtend bind = launch(BBActivityPayExtend.class);
		EditText mobile = bind.findViewById(R.id.edt_username);
		EditText code = bind.findViewById(R.id.edt_verify_code);
		TextView send = bind.findViewById(R.id.btn_send_verifycode);
		bind.findViewById(R.id.btn_register).performClick();
		waitForToast("请输入手机号码");
		mobile.setText("13312345678");
		bind.findViewById(R.id.btn_register).performClick();
		waitForToast("请输入验证码");

		send.performClick();
		waitForToast("验证码已发送，请注意查收");
		assertFalse(send.isEnabled());
		assertTrue(send.getText().toString().endsWith("秒后重新获取"));

		code.setText("0" + sBackend.getLastSmsCode());
		bind.findViewById(R.id.btn_register).performClick();
		waitForToast("验证码错误或已失效");
		assertFalse(bind.isFinishing());

		code.setText(sBackend.getLastSmsCode());
		bind.findViewById(R.id.btn_register).performClick();
		waitFor(bind::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		assertEquals("13312345678", TFDataEngine.getInstance(null).getUserInfo().getMobile());
		assertTrue(get("user/get?userid=1").contains("\"username\":\"13312345678\""));
	}

	private BBActivityOpenVip openVip() throws Exception {
		BBActivityOpenVip vip = launch(BBActivityOpenVip.class);
		waitFor(() -> visible(vip, R.id.btn_pay_conform));
		return vip;
	}

	/** Runs the Alipay screen on the order intent (copied as between processes) until it closes. */
	private static Activity pay(Intent order) throws Exception {
		Activity alipay = launch(BBActivityAliPayAction.class, parceled(order));
		waitFor(alipay::isFinishing);
		return alipay;
	}

	private static Intent parceled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}
}
