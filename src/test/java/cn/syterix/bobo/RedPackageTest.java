/*
 * Drives the red-packet screens end to end under Robolectric and checks what the backend replies
 * with and records. Before each test, the system config goes into TFDataEngine's sysinfo, which
 * the claim screen's mobile check reads. User 1's share code is also fetched then and kept in
 * mCode, so every test works on the same fresh code. Tests log in as a seeded user, launch a
 * screen and click its buttons. They then compare texts, colour spans, toasts, dialogs, started
 * intents and the last query the backend saw. Several tests first claim mCode for user 2 with a
 * direct user/flow call, so the backend already holds one claim before any screen opens.
 */
package cn.syterix.bobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.syterix.bobo.activity.menu.BBActivityGetRedPackage;
import cn.syterix.bobo.activity.menu.BBActivityGetRedPackageResult;
import cn.syterix.bobo.activity.menu.BBActivityMakeRedPackage;
import cn.syterix.bobo.activity.menu.BBActivityMyRedPackageList;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFRedPackage;
import cn.syterix.bobo.base.data.TFSysinfo;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshListView;

/** Issue 11: red packets: claim, result, make and share, my list. */
public class RedPackageTest extends BBTestBase {

	/** Seeded user "2", who claims user "1"'s code. */
	private static final String MOBILE2 = "13900139000";

	/**
	 * User 1's share code, fetched anew before each test; the claim, make and list tests feed it
	 * to user/flow or compare it with the text a screen shows.
	 */
	private String mCode;

	/**
	 * Only the "object" member of the config reply becomes sysinfo, and the claim screen tests a
	 * mobile number against it; the ucode is read from user/share for user 1.
	 */
	@Before
	public void sysConfigAndShareCode() throws Exception {
		// what welcome keeps from system/config (the mobile pattern)
		String config = new JSONObject(get("system/config")).getJSONObject("object").toString();
		// The shared engine is set here, so every screen launched later in the test reads this
		// sysinfo.
		TFDataEngine.getInstance(null).setSysinfo(new TFSysinfo().initFromSysConfigJson(config));
		mCode = object(get("user/share?userid=1")).getString("ucode");
	}

	@Test
	public void claimChecksCodeAndMobileThenShowsTheResult() throws Exception {
		// Each of the four screens must resolve through the package manager, that is, be declared
		// for the app, or launching it would fail.
		Context app = RuntimeEnvironment.getApplication();
		for (Class<?> screen : new Class<?>[] { BBActivityGetRedPackage.class, BBActivityGetRedPackageResult.class,
				BBActivityMakeRedPackage.class, BBActivityMyRedPackageList.class }) {
			assertNotNull(screen.getName(), app.getPackageManager().resolveActivity(new Intent(app, screen), 0));
		}
		// User 2 claims user 1's code; claiming your own code is never tried.
		login(MOBILE2, "654321");
		BBActivityGetRedPackage claim = launch(BBActivityGetRedPackage.class);
		// With the code field empty the click only raises the enter-code toast.
		claim.findViewById(R.id.btn_get_red_package).performClick();
		waitForToast("请输入红包密码");

		((EditText) claim.findViewById(R.id.edit_red_package)).setText(mCode);
		// A mobile that fails the config pattern makes the screen show a dialog instead of calling
		// the server; the null user/flow query proves no claim was sent.
		TFDataEngine.getInstance(null).getUserInfo().setMobile("01234567890");
		claim.findViewById(R.id.btn_get_red_package).performClick();
		assertEquals("您的手机号码不是电信号码，无法领取红包",
				text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)));
		assertNull(sBackend.getLastQuery("user/flow"));

		// With the seeded mobile restored the claim goes through: the screen starts the result
		// screen and finishes itself.
		TFDataEngine.getInstance(null).getUserInfo().setMobile(MOBILE2);
		claim.findViewById(R.id.btn_get_red_package).performClick();
		Intent next = waitForStarted(claim);
		assertEquals(BBActivityGetRedPackageResult.class.getName(), next.getComponent().getClassName());
		assertTrue(claim.isFinishing());
		// The result screen gets the very intent the claim screen built, so its texts come from
		// the real reply: one friend so far and 50M of flow.
		BBActivityGetRedPackageResult result = launch(BBActivityGetRedPackageResult.class, next);
		assertEquals("由播播流量红包活动送出的流量红包已到账", text(result.findViewById(R.id.text_provider)));
		assertEquals("已有1位好友领取了这个红包", text(result.findViewById(R.id.text_peoples)));
		assertEquals("流量将在24小时内充入您的手机账户", text(result.findViewById(R.id.text_detail)));
		assertEquals("50M\n流量", text(result.findViewById(R.id.text_flow)));

		// A second claim of the same code by the same user is refused with the already-claimed
		// toast.
		BBActivityGetRedPackage again = launch(BBActivityGetRedPackage.class);
		((EditText) again.findViewById(R.id.edit_red_package)).setText(mCode);
		again.findViewById(R.id.btn_get_red_package).performClick();
		waitForToast("您已领取过该红包");
	}

	@Test
	public void resultScreenMakesSharesAndListsRedPackets() throws Exception {
		// The packet is built straight from a user/flow reply, bypassing the claim screen, and
		// passed under the extra key "repackage".
		TFRedPackage claimed = new TFRedPackage().initFromGetRedPackageJson(
				object(get("user/flow?userid=2&ucode=" + mCode)).toString());
		BBActivityGetRedPackageResult result = launch(BBActivityGetRedPackageResult.class,
				new Intent().putExtra("repackage", claimed));

		// Show-off shares a text made of a space and the share URL.
		result.findViewById(R.id.btn_showing).performClick();
		assertEquals(" http://share.example", OnekeyShare.getSharedText());
		// The right button opens the list and make opens the make screen; only make finishes the
		// result screen.
		result.findViewById(R.id.btn_right).performClick();
		assertStarted(result, BBActivityMyRedPackageList.class);
		result.findViewById(R.id.btn_make_red_package).performClick();
		assertStarted(result, BBActivityMakeRedPackage.class);
		assertTrue(result.isFinishing());
	}

	@Test
	public void makeShowsCodeAndClaimsSharesAndRetriesAfterAFailure() throws Exception {
		get("user/flow?userid=2&ucode=" + mCode);
		// User 2 has already claimed user 1's code, so user 1 (MOBILE) sees a claim count of one
		// on the make screen.
		login(MOBILE, PASSWORD);
		// The first user/share fails, so the screen shows its fail view; once the failure is
		// cleared, tapping that view must load again.
		sBackend.setFailure("user/share", "服务繁忙");
		BBActivityMakeRedPackage make = launch(BBActivityMakeRedPackage.class);
		waitFor(() -> visible(make, R.id.view_loading_fail));
		sBackend.setFailure("user/share", null);
		make.findViewById(R.id.view_loading_fail).performClick();
		waitFor(() -> visible(make, R.id.btn_share_now));

		TextView code = make.findViewById(R.id.text_gen_pwd);
		assertEquals("您本次生成的红包密码：" + mCode, text(code));
		// The red span starts at 11, the length of the fixed prefix before the code, and runs to
		// the end of the text.
		assertColoured(code, 11, code.length(), R.color.red);
		TextView claims = make.findViewById(R.id.text_have_get_red_packages);
		assertEquals("您发出的红包已被1位好友领取", text(claims));
		// The blue span covers index 8 to 9, the single digit 1 after the eight-character prefix.
		assertColoured(claims, 8, 9, R.color.ltblue);

		make.findViewById(R.id.btn_share_now).performClick();
		// Share now sends the "红包密码：" prefix, the code and the app URL as text, and the download
		// page with the code as ucode as the URL.
		assertEquals("红包密码：" + mCode + " http://app.example", OnekeyShare.getSharedText());
		assertEquals("http://app.example/download.html?ucode=" + mCode, OnekeyShare.getSharedUrl());
	}

	@Test
	public void myListShowsClaimsOrInvitesToMakeOne() throws Exception {
		get("user/flow?userid=2&ucode=" + mCode);
		// The claim's addtime comes from the server's list, so the row's time can be formatted in
		// the local zone and compared.
		long addtime = object(get("user/flow/list?userid=2")).getJSONArray("list").getJSONObject(0).getLong("addtime");
		login(MOBILE2, "654321");
		BBActivityMyRedPackageList mine = launch(BBActivityMyRedPackageList.class);
		ListView list = ((TFPullToRefreshListView) mine.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The adapter count includes footer views, so they are subtracted; one data row is the
		// single claim.
		waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1 && list.isShown());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("本地流量50M", text(row.findViewById(R.id.text_package_name)));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(addtime)),
				text(row.findViewById(R.id.text_get_time)));
		// The list asks for pages of 20.
		assertEquals("20", sBackend.getLastQuery("user/flow/list").get("pagesize"));

		// User 1 has claimed nothing, so the list shows its empty view, whose invite link opens
		// make and finishes the list.
		login(MOBILE, PASSWORD);
		BBActivityMyRedPackageList none = launch(BBActivityMyRedPackageList.class);
		waitFor(() -> visible(none, R.id.view_no_rpk));
		none.findViewById(R.id.text_invite_now).performClick();
		assertStarted(none, BBActivityMakeRedPackage.class);
		assertTrue(none.isFinishing());
	}

	@Test
	public void myListStopsLoadingWhenPacketsGoMeanwhile() throws Exception {
		// 21 packets: user 2 claims the codes of 21 new users
		for (int i = 0; i < 21; i++) {
			// Each QQ openid login creates a new user whose code user 2 then claims: 21 claims,
			// one more than a page of 20.
			String id = object(get("user/openid?webplat=QQ&openid=qq-" + i)).getString("id");
			get("user/flow?userid=2&ucode=" + object(get("user/share?userid=" + id)).getString("ucode"));
		}
		login(MOBILE2, "654321");
		BBActivityMyRedPackageList mine = launch(BBActivityMyRedPackageList.class);
		TFPullToRefreshListView pull = (TFPullToRefreshListView) mine.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		// Only the first page, 20 rows, shows at first.
		waitFor(() -> rows(list) == 20);

		// the server has none left (back at its seed) when the end of the list asks for page 2
		sBackend.reset();
		// Scrolls by half the list height, at most 20 times, until the last item (the footer) is
		// visible; the idle state reported after that makes the list ask for page 2.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TextView hint = (TextView) mine.findViewById(R.id.pull_to_load_footer_hint_textview);
		// Page 2 comes back empty after the reset, so the footer shows the no-more text and the
		// row count stays 20.
		waitFor(() -> mine.getString(R.string.tip_no_more_msg).equals(hint.getText().toString()));
		assertEquals("2", sBackend.getLastQuery("user/flow/list").get("page"));
		assertEquals(20, rows(list));
	}

	/**
	 * Returns a reply's "object" member; throws JSONException if it is absent or not an object.
	 */
	private static JSONObject object(String reply) throws Exception {
		return new JSONObject(reply).getJSONObject("object");
	}

	/**
	 * Fails unless the next intent the activity started names cls.
	 */
	private static void assertStarted(Activity activity, Class<?> cls) throws Exception {
		assertEquals(cls.getName(), waitForStarted(activity).getComponent().getClassName());
	}

	/**
	 * Passes only if the text is Spanned and carries exactly one foreground span, from start to
	 * end, in colour resource colorId.
	 */
	private static void assertColoured(TextView view, int start, int end, int colorId) {
		Spanned text = (Spanned) view.getText();
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(start, text.getSpanStart(spans[0]));
		assertEquals(end, text.getSpanEnd(spans[0]));
		assertEquals(view.getResources().getColor(colorId), spans[0].getForegroundColor());
	}

	/**
	 * Throws ClassCastException if the view is not a TextView.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
