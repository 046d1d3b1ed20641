/*
 * Drives the account screens by setting text and clicking views by id, then checks the toasts they
 * show, the activities they start, the user held by TFDataEngine and the values left in the main
 * preferences file. Each test talks to the test server sBackend through the app, and accepts()
 * asks that server directly to see which password now works. The user and the preferences written
 * by one step are read by the next, so the order of steps inside a test matters: autoLogin(), for
 * example, only passes after a login has saved its prefs.
 */
package cn.syterix.bobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.syterix.bobo.activity.BBActivityPullToRefreshWebView;
import cn.syterix.bobo.activity.BBActivityWelcome;
import cn.syterix.bobo.activity.menu.BBActivityForgetPwd;
import cn.syterix.bobo.activity.menu.BBActivityLogin;
import cn.syterix.bobo.activity.menu.BBActivityMotifyPwd;
import cn.syterix.bobo.activity.menu.BBActivityRegister;
import cn.syterix.bobo.activity.menu.BBActivitySetting;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFUserInfo;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshWebView;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFSharePreferenceKeeper;

/** Issue 4: login, third-party login, register, forgotten and changed password, login expiry. */
public class AccountsTest extends BBTestBase {

	/**
	 * A mobile the server treats as not registered, unlike MOBILE, which gets "该手机号已注册".
	 */
	private static final String NEW_MOBILE = "13700137000";

	/**
	 * Null means nobody is logged in; the assertNull checks after failed attempts rely on this.
	 */
	private static TFUserInfo user() {
		return TFDataEngine.getInstance(null).getUserInfo();
	}

	/**
	 * Reads the main file (isSetting false); a key never stored gives "", so the assertEquals
	 * shows a plain mismatch.
	 */
	private static String pref(String key) {
		return TFSharePreferenceKeeper.getStringValue(RuntimeEnvironment.getApplication(), key, "");
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * performClick runs the click listener at once on this thread; work it starts in the
	 * background must be waited for.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks and waits for a new toast with this text (an earlier one with it does not count). */
	private static void clickForToast(Activity a, int id, String toast) throws Exception {
		// The count is read before the click, so a toast with the same text from an earlier click,
		// such as the two "该手机号已注册" in the register test, is not taken for the new one.
		int before = ShadowToast.shownToastCount();
		click(a, id);
		waitFor(() -> ShadowToast.shownToastCount() > before && toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Whether the server logs the mobile in with this password. */
	private static boolean accepts(String mobile, String password) throws Exception {
		// Both values go into the query as they are, so callers pass only digits and letters; an
		// ireturn of "1000" counts as accepted.
		return get("user/login?mobile=" + mobile + "&passwd=" + password).contains("\"ireturn\":\"1000\"");
	}

	/** Welcome's auto-login at the next start, from the prefs the last login left. */
	private static TFUserInfo autoLogin() throws Exception {
		// Clearing the engine first means the waitFor below can only be met by the user that
		// welcome logs in itself.
		TFDataEngine.clear();
		launch(BBActivityWelcome.class);
		waitFor(() -> user() != null);
		return user();
	}

	@Test
	public void loginFillsSavedAccountStoresUserAndWelcomeLogsInAgain() throws Exception {
		// saved: seeded user "2"; the login is made as user "1", so welcome must read what it saved
		Context app = RuntimeEnvironment.getApplication();
		TFSharePreferenceKeeper.keepStringValue(app, "mobile", "13900139000");
		TFSharePreferenceKeeper.keepStringValue(app, "passwd", "654321");
		BBActivityLogin login = launch(BBActivityLogin.class);
		// The login screen fills both fields from the saved "mobile" and "passwd" before anything
		// is typed.
		assertEquals("13900139000", text(login, R.id.edt_username));
		assertEquals("654321", text(login, R.id.edt_password));

		type(login, R.id.edt_username, MOBILE);
		type(login, R.id.edt_password, PASSWORD);
		click(login, R.id.btn_login);
		waitFor(login::isFinishing);
		assertEquals("1", user().getUserId());
		assertEquals("播播测试", pref("nickname"));
		assertEquals("self_plat", pref("login_plat"));
		// Welcome must log in as "1", so it read the prefs this login wrote over the seeded "2".
		assertEquals("1", autoLogin().getUserId());
	}

	@Test
	public void loginChecksFieldsAndShowsServerError() throws Exception {
		BBActivityLogin login = launch(BBActivityLogin.class);
		// Checks run in order: empty mobile, then empty password, and only then the server, whose
		// refusal is shown as a toast.
		clickForToast(login, R.id.btn_login, "请输入手机号码");
		type(login, R.id.edt_username, MOBILE);
		clickForToast(login, R.id.btn_login, "请输入密码");
		type(login, R.id.edt_password, "wrong");
		clickForToast(login, R.id.btn_login, "用户名或密码错误");
		assertFalse(login.isFinishing());
		// The dialog the screen showed last must be gone again once the server has refused.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(user());
	}

	@Test
	public void loginOpensForgetPwdAndRegisterAndClosesAfterRegistration() throws Exception {
		BBActivityLogin login = launch(BBActivityLogin.class);
		ShadowActivity shadow = shadowOf(login);
		click(login, R.id.text_forget_pwd);
		// getNextStartedActivity takes the intent off the list, so the register check below sees
		// only its own start.
		assertEquals(BBActivityForgetPwd.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		click(login, R.id.btn_register);
		// Register is started for a result; the test launches it with that same intent and feeds
		// the result back below.
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(BBActivityRegister.class.getName(), started.intent.getComponent().getClassName());
		BBActivityRegister register = launch(BBActivityRegister.class, started.intent);
		type(register, R.id.edt_username, NEW_MOBILE);
		clickForToast(register, R.id.btn_send_verifycode, "验证码已发送，请注意查收");
		// The code from the last SMS the server sent, so registration passes the code check.
		type(register, R.id.edt_verify_code, sBackend.getLastSmsCode());
		type(register, R.id.edt_password, "abc123");
		click(register, R.id.btn_register);
		waitFor(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertEquals(NEW_MOBILE, user().getMobile());

		// Login finishes when register returns RESULT_OK, which is what closes it after a
		// registration.
		shadow.receiveResult(started.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerChecksCountsDownAndShowsServerErrors() throws Exception {
		BBActivityRegister register = launch(BBActivityRegister.class);
		Button send = (Button) register.findViewById(R.id.btn_send_verifycode);
		String sendText = send.getText().toString();
		clickForToast(register, R.id.btn_send_verifycode, "请输入手机号码");
		assertTrue(send.isEnabled());

		// a registered mobile: the countdown runs, the server refuses the code
		type(register, R.id.edt_username, MOBILE);
		clickForToast(register, R.id.btn_send_verifycode, "该手机号已注册");
		// The countdown starts on the click even though the server refuses the code.
		assertFalse(send.isEnabled());
		assertTrue(send.getText().toString().matches("\\d+秒后重新获取"));
		// 61 seconds on the main looper let the countdown run out; the button is enabled and shows
		// its first text again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(send.isEnabled());
		assertEquals(sendText, send.getText().toString());

		clickForToast(register, R.id.btn_register, "请输入密码");
		type(register, R.id.edt_password, "abc123");
		clickForToast(register, R.id.btn_register, "请输入验证码");
		type(register, R.id.edt_verify_code, "000000");
		// The agreement box starts checked: one click gives the agreement toast, the second click
		// checks it again.
		click(register, R.id.ck_agree_pro);
		clickForToast(register, R.id.btn_register, "请先阅读并同意用户协议");
		click(register, R.id.ck_agree_pro);
		// With every field filled the request reaches the server, which refuses MOBILE as
		// registered, then "000000" for the new mobile.
		clickForToast(register, R.id.btn_register, "该手机号已注册");
		type(register, R.id.edt_username, NEW_MOBILE);
		clickForToast(register, R.id.btn_register, "验证码错误或已失效");
		assertFalse(register.isFinishing());
		assertNull(user());
	}

	@Test
	public void registerProtocolLinkOpensTheWebPage() throws Exception {
		BBActivityRegister register = launch(BBActivityRegister.class);
		click(register, R.id.text_read_pro);
		Intent started = shadowOf(register).getNextStartedActivity();
		BBActivityPullToRefreshWebView web = launch(BBActivityPullToRefreshWebView.class, started);
		assertEquals("用户协议", text(web, R.id.text_title));
		WebView view = ((TFPullToRefreshWebView) web.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
		assertEquals(TFAppConfig.USER_PROTOCOL_URL, shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void thirdPartyLoginIsCancelledWithoutAnAccount() throws Exception {
		BBActivityLogin login = launch(BBActivityLogin.class);
		// With no account set, the Sina sign-in is reported cancelled.
		clickForToast(login, R.id.btn_sina_lgn, "授权已取消");
		// the SDK reports a failed sign-in from its worker thread
		Thread t = new Thread(() -> login.onError(ShareSDK.getPlatform(SinaWeibo.NAME), Platform.ACTION_USER_INFOR,
				new Exception("sign-in failed")));
		t.start();
		t.join();
		waitForToast("授权失败");
		assertFalse(login.isFinishing());
		assertNull(user());
	}

	@Test
	public void thirdPartyLoginWithAnAccountLogsInThroughOpenid() throws Exception {
		// Gives the SDK an authorised Wechat account; its nickname and head picture must end up in
		// the user.
		ShareSDK.setTestAccount(Wechat.NAME, "wx-42", "微信用户", "http://img.example/wx.png", "1");
		BBActivityLogin login = launch(BBActivityLogin.class);
		clickForToast(login, R.id.btn_weixin_lgn, "授权成功");
		waitFor(login::isFinishing);
		String id = user().getUserId();
		assertEquals("微信用户", user().getNickName());
		assertEquals("http://img.example/wx.png", user().getHeadPic());
		assertEquals("third_plat", pref("login_plat"));
		assertEquals("wechat", pref("platform"));
		assertEquals(id, autoLogin().getUserId());

		// authorised now: the next sign-in goes straight to user/openid
		BBActivityLogin again = launch(BBActivityLogin.class);
		// Now authorised, the second sign-in skips the authorisation toast and logs in as the same
		// user.
		clickForToast(again, R.id.btn_weixin_lgn, "已获取账号信息，正在登录");
		waitFor(again::isFinishing);
		assertEquals(id, user().getUserId());
	}

	@Test
	public void forgetPwdSetsANewPasswordTheServerAccepts() throws Exception {
		TFSharePreferenceKeeper.keepStringValue(RuntimeEnvironment.getApplication(), "mobile", MOBILE);
		BBActivityForgetPwd forget = launch(BBActivityForgetPwd.class);
		// The forgot screen fills the mobile from the saved "mobile" pref.
		assertEquals(MOBILE, text(forget, R.id.edt_username));
		clickForToast(forget, R.id.btn_ok, "请输入新密码");
		type(forget, R.id.edt_password, "newpass");
		clickForToast(forget, R.id.btn_ok, "请输入验证码");

		// Sending a code disables the send button, as on the register screen.
		clickForToast(forget, R.id.btn_send_verifycode, "验证码已发送，请注意查收");
		assertFalse(forget.findViewById(R.id.btn_send_verifycode).isEnabled());
		type(forget, R.id.edt_verify_code, sBackend.getLastSmsCode());
		clickForToast(forget, R.id.btn_ok, "密码已重置，请用新密码登录");
		assertTrue(forget.isFinishing());
		assertTrue(accepts(MOBILE, "newpass"));
		// The reset replaces the old password on the server, not only in the app.
		assertFalse(accepts(MOBILE, PASSWORD));
	}

	@Test
	public void motifyPwdFromSettingsChecksOldPassword() throws Exception {
		login(MOBILE, PASSWORD);
		BBActivitySetting setting = launch(BBActivitySetting.class);
		click(setting, R.id.view_resetpwd_container);
		BBActivityMotifyPwd motify = launch(BBActivityMotifyPwd.class, waitForStarted(setting));
		type(motify, R.id.edit_old_pwd, "wrong");
		type(motify, R.id.edit_new_pwd, "newpass");
		// Locally the confirm field is checked first: empty gives "请输入密码", a mismatch "请再次输入新密码";
		// the wrong old password is caught only by the server.
		clickForToast(motify, R.id.btn_ok, "请输入密码");
		type(motify, R.id.edit_confirm_pwd, "newpas");
		clickForToast(motify, R.id.btn_ok, "请再次输入新密码");
		type(motify, R.id.edit_confirm_pwd, "newpass");
		clickForToast(motify, R.id.btn_ok, "原密码错误");
		assertFalse(motify.isFinishing());

		type(motify, R.id.edit_old_pwd, PASSWORD);
		clickForToast(motify, R.id.btn_ok, "密码修改成功");
		assertTrue(motify.isFinishing());
		// After the change the server accepts the new password for MOBILE.
		assertTrue(accepts(MOBILE, "newpass"));
	}

	@Test
	public void expiredLoginClearsUserAndOpensLogin() throws Exception {
		// a user the server does not know answers "99"
		TFDataEngine.getInstance(null).setUserInfo(new TFUserInfo().initFromLoginJson("{\"id\":\"999\"}"));
		BBActivityMotifyPwd motify = launch(BBActivityMotifyPwd.class);
		type(motify, R.id.edit_old_pwd, PASSWORD);
		type(motify, R.id.edit_new_pwd, "newpass");
		type(motify, R.id.edit_confirm_pwd, "newpass");
		click(motify, R.id.btn_ok);
		// The server's answer for user "999" makes the screen drop the user, open login and show
		// the expiry toast.
		Intent next = waitForStarted(motify);
		assertEquals(BBActivityLogin.class.getName(), next.getComponent().getClassName());
		assertNull(user());
		waitForToast("登录已失效，请重新登录");
	}
}
