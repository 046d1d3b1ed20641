/*
 * Exercises search, settings, the web page screen and the update download service under
 * Robolectric. Search tests open BBActivitySearch and wait for hot keywords laid out as rows of
 * TextViews. They then tap a keyword or type text and count the result rows. Settings tests reach
 * entries from the main menu or by direct launch, checking which screen each tap starts with and
 * without login. TFAppConfig.USER_PROTOCOL_URL is saved before each test and restored after,
 * because the web page test overwrites the static field. The download tests start
 * TFDownloadService with a TFDownloadAppInfo extra and watch the notification, the toasts, the
 * saved file and the installer intent.
 */
package cn.syterix.bobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.syterix.bobo.activity.BBActivityMain;
import cn.syterix.bobo.activity.BBActivityProgram;
import cn.syterix.bobo.activity.BBActivityPullToRefreshWebView;
import cn.syterix.bobo.activity.BBActivitySearch;
import cn.syterix.bobo.activity.menu.BBActivityBuyHistory;
import cn.syterix.bobo.activity.menu.BBActivityFeedBack;
import cn.syterix.bobo.activity.menu.BBActivityLogin;
import cn.syterix.bobo.activity.menu.BBActivityMotifyPwd;
import cn.syterix.bobo.activity.menu.BBActivityMyInfo;
import cn.syterix.bobo.activity.menu.BBActivityRegister;
import cn.syterix.bobo.activity.menu.BBActivitySetting;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFDownloadAppInfo;
import cn.syterix.bobo.base.data.TFUpdateInfo;
import cn.syterix.bobo.base.service.download.TFDownloadService;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshListView;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshWebView;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;

public class SearchSettingsTest extends BBTestBase {

	/**
	 * Protocol URL as it stood before the test, put back by restoreProtocolUrl.
	 */
	private String mProtocolUrl;

	// after the base's @Before, which sets the server URL that TFAppConfig reads once
	@Before
	public void keepProtocolUrl() {
		mProtocolUrl = TFAppConfig.USER_PROTOCOL_URL;
	}

	@After
	public void restoreProtocolUrl() {
		TFAppConfig.USER_PROTOCOL_URL = mProtocolUrl;
	}

	// ---------------------------------------------------------------- search

	/** The hot keyword with this text, among the rows search lays out. */
	private static TextView keyword(Activity a, String text) {
		// Scans each row and each child in it, casting every child to TextView; returns null until
		// the words are laid out, which callers wait on.
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.tab_content_linearLayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				TextView t = (TextView) row.getChildAt(j);
				if (text.equals(t.getText().toString())) {
					return t;
				}
			}
		}
		return null;
	}

	/** Data rows shown in the result list (the footer not counted). */
	private static int rows(Activity a) {
		// Delegates to the base's count for the activity's result list.
		return rows(list(a));
	}

	/** Opens search with keyword tapped, and waits for that many results. */
	private static BBActivitySearch searchWord(String word, int count) throws Exception {
		// The keywords arrive asynchronously, so the tap waits for them, and the method returns
		// only once the list shows exactly count rows.
		final BBActivitySearch search = launch(BBActivitySearch.class);
		waitFor(() -> keyword(search, word) != null);
		keyword(search, word).performClick();
		waitFor(() -> visible(search, R.id.pull_refresh_list) && rows(search) == count);
		return search;
	}

	private static void clickRow(Activity a, int position) {
		ListView list = list(a);
		// The row view is built fresh from the adapter, and position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void searchByWordOrTextFromMain() throws Exception {
		BBActivityMain main = launch(BBActivityMain.class);
		// The search icon on main starts search; the test launches search with that same intent.
		main.findViewById(R.id.img_right).performClick();
		Intent intent = waitForStarted(main);
		assertEquals(BBActivitySearch.class.getName(), intent.getComponent().getClassName());
		final BBActivitySearch search = launch(BBActivitySearch.class, intent);

		// the typeid 3 classes, laid out as words
		waitFor(() -> keyword(search, "综合") != null && visible(search, R.id.tab_content_linearLayout));
		assertNotNull(keyword(search, "电影"));
		// Tapping a keyword searches it: 体育 matches two channels.
		keyword(search, "体育").performClick();
		waitFor(() -> visible(search, R.id.pull_refresh_list) && rows(search) == 2);

		// a second search while results show
		EditText edit = (EditText) search.findViewById(R.id.edit_search);
		// Typing searches without a button; 卫视 gives three rows, replacing the earlier results.
		edit.setText("卫视");
		waitFor(() -> visible(search, R.id.pull_refresh_list) && rows(search) == 3);

		// Text that matches nothing shows the empty view.
		edit.setText("没有这个");
		waitFor(() -> visible(search, R.id.view_empty));

		// Clearing the text returns to the keyword rows at once and hides the results.
		edit.setText("");
		assertTrue(visible(search, R.id.tab_content_linearLayout));
		assertFalse(visible(search, R.id.pull_refresh_list));

		// The right button closes search.
		search.findViewById(R.id.btn_right).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void searchLoadsTheNextPageOnScroll() throws Exception {
		// class 综合 gets 12 channels of its own; with the 3 named 综合 that is 15, 10 a page
		sBackend.setClazzChannels(11, 12);
		BBActivitySearch search = searchWord("综合", 10);

		TFPullToRefreshListView pull = (TFPullToRefreshListView) search.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		// Selecting near the end makes the last item, the footer, visible; the idle scroll state
		// then loads page 2, 5 more rows for 15 in all.
		list.setSelection(list.getCount() - 2);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(search) == 15);
		assertTrue(visible(search, R.id.pull_refresh_list));
		// Row 14, the fifteenth and last, is the twelfth channel of the class.
		TextView last = (TextView) list.getAdapter().getView(14, null, list).findViewById(R.id.text_channel_name);
		assertEquals("频道12", last.getText().toString());
	}

	@Test
	public void searchResultOpensByVipRule() throws Exception {
		// rows: 综合一台, 综合体育, 综合电影 (vip)
		BBActivitySearch search = searchWord("综合", 3);

		// Row 2 is the vip channel: logged out, the screen toasts and opens login.
		clickRow(search, 2);
		waitForToast("请先登录后再订购");
		assertEquals(BBActivityLogin.class.getName(), waitForStarted(search).getComponent().getClassName());

		login(MOBILE, PASSWORD);
		// Logged in without vip, a different toast shows and login opens again.
		clickRow(search, 2);
		waitForToast("您还不是VIP会员，无法观看该频道");
		assertEquals(BBActivityLogin.class.getName(), waitForStarted(search).getComponent().getClassName());

		// Row 0 is not vip and opens the program screen with the channel under "channel_info".
		clickRow(search, 0);
		Intent program = waitForStarted(search);
		assertEquals(BBActivityProgram.class.getName(), program.getComponent().getClassName());
		assertNotNull(program.getSerializableExtra("channel_info"));
	}

	@Test
	public void searchFailureShowsTheFailView() throws Exception {
		// The failing clazz/list makes search show its fail view and the server's text as a toast.
		sBackend.setFailure("clazz/list", "服务器忙");
		BBActivitySearch search = launch(BBActivitySearch.class);
		waitFor(() -> visible(search, R.id.view_loading_fail));
		waitForToast("服务器忙");
		// tapping the fail view asks again
		sBackend.setFailure("clazz/list", null);
		search.findViewById(R.id.view_loading_fail).performClick();
		waitFor(() -> keyword(search, "综合") != null && visible(search, R.id.tab_content_linearLayout));
	}

	// ---------------------------------------------------------------- settings

	private static final int[] ENTRIES = { R.id.view_myinfo_container, R.id.view_resetpwd_container,
			R.id.view_buy_container, R.id.view_feedback_container };
	/**
	 * Parallel to ENTRIES: index i is the screen the i-th entry opens once logged in.
	 */
	private static final Class<?>[] SCREENS = { BBActivityMyInfo.class, BBActivityMotifyPwd.class,
			BBActivityBuyHistory.class, BBActivityFeedBack.class };

	/** Settings as the left menu opens it. */
	private static BBActivitySetting openSettings() throws Exception {
		BBActivityMain main = launch(BBActivityMain.class);
		ListView menu = (ListView) main.findViewById(R.id.main_menu);
		// Item 2 of the left menu opens settings; settings is then launched from that same intent.
		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
		Intent intent = waitForStarted(main);
		assertEquals(BBActivitySetting.class.getName(), intent.getComponent().getClassName());
		return launch(BBActivitySetting.class, intent);
	}

	private static void clickDialogOk() {
		// Taps OK on the latest dialog; throws if no dialog has been shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void settingsEntriesNeedLogin() throws Exception {
		BBActivitySetting settings = openSettings();
		assertEquals("当前版本：1.0", ((TextView) settings.findViewById(R.id.text_curr_version)).getText().toString());
		// Logged out, the exit entry is hidden and each of the four entries opens login instead.
		assertFalse(visible(settings, R.id.view_exit_container));
		for (int id : ENTRIES) {
			settings.findViewById(id).performClick();
			assertEquals(BBActivityLogin.class.getName(), waitForStarted(settings).getComponent().getClassName());
		}

		login(MOBILE, PASSWORD);
		// Settings is launched anew after login so it shows exit; each entry then opens its own
		// screen.
		settings = launch(BBActivitySetting.class);
		assertTrue(visible(settings, R.id.view_exit_container));
		for (int i = 0; i < ENTRIES.length; i++) {
			settings.findViewById(ENTRIES[i]).performClick();
			assertEquals(SCREENS[i].getName(), waitForStarted(settings).getComponent().getClassName());
		}
	}

	@Test
	public void versionCheckOffersTheUpdate() throws Exception {
		// no update info at all, then the seed's "2"
		BBActivitySetting settings = launch(BBActivitySetting.class);
		// With no update info stored, the check reports up to date.
		settings.findViewById(R.id.view_version_container).performClick();
		waitForToast("已是最新版本");
		TFDataEngine engine = TFDataEngine.getInstance(settings);
		engine.setUpdateInfo(TFUpdateInfo.initFromJson(new JSONObject(get("check/update")).getString("object")));
		// Clears the first toast so the next wait must see a new one; the seed's info still reads
		// as up to date and opens no dialog.
		ShadowToast.reset();
		settings.findViewById(R.id.view_version_container).performClick();
		waitForToast("已是最新版本");
		assertNull(ShadowDialog.getLatestDialog());

		// "0": as welcome stores it
		sBackend.setUpdate("0", "新版本");
		TFUpdateInfo update = TFUpdateInfo.initFromJson(new JSONObject(get("check/update")).getString("object"));
		engine.setUpdateInfo(update);
		settings.findViewById(R.id.view_version_container).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		clickDialogOk();
		Intent service = shadowOf(settings).getNextStartedService();
		assertEquals(TFDownloadService.class.getName(), service.getComponent().getClassName());
		assertEquals(update.getUpdateUrl(), ((TFDownloadAppInfo) service.getSerializableExtra("info")).getDownloadUrl());
	}

	@Test
	public void logoutAsksThenOpensLogin() throws Exception {
		login(MOBILE, PASSWORD);
		BBActivitySetting settings = launch(BBActivitySetting.class);
		settings.findViewById(R.id.view_exit_container).performClick();
		// Exit only asks at first: the user stays until OK, then is cleared, login opens and
		// settings finishes.
		assertNotNull(TFDataEngine.getInstance(settings).getUserInfo());
		clickDialogOk();
		assertNull(TFDataEngine.getInstance(settings).getUserInfo());
		assertEquals(BBActivityLogin.class.getName(), waitForStarted(settings).getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	// ---------------------------------------------------------------- web page

	@Test
	public void webPageLoadsAndPullReloads() throws Exception {
		// the protocol's host is not on this machine: a page of the backend stand-in instead
		String page = TFAppConfig.SERVER_URL + "pic/channel/1.png";
		// Set before the register screen reads it; the protocol link passes the title key and this
		// URL as extras.
		TFAppConfig.USER_PROTOCOL_URL = page;
		BBActivityRegister register = launch(BBActivityRegister.class);
		register.findViewById(R.id.text_read_pro).performClick();
		Intent protocol = waitForStarted(register);
		assertEquals("title_user_protocol", protocol.getStringExtra("webview_title"));
		assertEquals(page, protocol.getStringExtra("webview_url"));

		BBActivitySetting settings = launch(BBActivitySetting.class);
		// About opens the pull-to-refresh page titled 关于我们, with the start URL loaded.
		settings.findViewById(R.id.view_about_container).performClick();
		Intent intent = waitForStarted(settings);
		assertEquals(BBActivityPullToRefreshWebView.class.getName(), intent.getComponent().getClassName());
		BBActivityPullToRefreshWebView web = launch(BBActivityPullToRefreshWebView.class, intent);
		assertEquals("关于我们", ((TextView) web.findViewById(R.id.text_title)).getText().toString());
		TFPullToRefreshWebView pull = (TFPullToRefreshWebView) web.findViewById(R.id.pull_refresh_webview);
		ShadowWebView webView = shadowOf(pull.getRefreshableView());
		assertEquals(page, webView.getLastLoadedUrl());

		// another page, then a pull at the top goes back to the start URL
		pull.getRefreshableView().loadUrl(TFAppConfig.SERVER_URL + "pic/channel/2.png");
		TextView time = (TextView) web.findViewById(R.id.pull_to_refresh_header_time);
		time.setText("");
		// Runs the WebView client callbacks for a finished page load.
		webView.performSuccessfulPageLoadClientCallbacks();
		// Drags from y 10 to y 600, starting at the top of the page.
		drag(pull, 10, 600);
		assertEquals(page, webView.getLastLoadedUrl());
		waitFor(() -> time.getText().length() > 0);
	}

	private static void drag(View v, float fromY, float toY) {
		// Sends a down, two moves and an up 10 ms apart at x 50; the first move goes 40 px past
		// fromY and the second reaches toY.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, fromY + 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	// ---------------------------------------------------------------- update download

	private static Intent downloadIntent(String url) {
		TFDownloadAppInfo info = new TFDownloadAppInfo();
		info.setName("播播");
		info.setDownloadUrl(url);
		// Type 0; the name 播播 becomes the saved file 播播.apk in the download test.
		info.setType(0);
		return new Intent(RuntimeEnvironment.getApplication(), TFDownloadService.class).putExtra("info", info);
	}

	@Test
	public void updateDownloadSavesAndOpensTheInstaller() throws Exception {
		// filepath is a full server URL; its part after SERVER_URL is fetched again to compare
		// with the saved bytes.
		String url = new JSONObject(get("check/update")).getJSONObject("object").getString("filepath");
		// create then startCommand runs the service start as the system would, with start id 1.
		Robolectric.buildService(TFDownloadService.class, downloadIntent(url)).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification progress = shadowOf(nm).getNotification(TFConstant.NOTIFICATION_ID);
		// The progress notification runs from 0 to 100.
		assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

		Intent[] install = new Intent[1];
		// A one-element array lets the lambda keep the installer intent it finds.
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The file lands in APP_DOWNLOAD_DIR, holds exactly the server's bytes, and the progress
		// notification is gone once done.
		assertEquals(new File(TFAppConfig.APP_DOWNLOAD_DIR, "播播.apk"), apk);
		assertEquals(get(url.substring(TFAppConfig.SERVER_URL.length())), new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		assertNull(shadowOf(nm).getNotification(TFConstant.NOTIFICATION_ID));
	}

	@Test
	public void badUpdateUrlReportsItsError() throws Exception {
		// A malformed URL gets the bad-address toast.
		Robolectric.buildService(TFDownloadService.class, downloadIntent("no url")).create().startCommand(0, 1);
		waitForToast("下载地址错误");
		// An address the server does not serve gets the download-failed toast, and no installer
		// opens.
		Robolectric.buildService(TFDownloadService.class, downloadIntent(TFAppConfig.SERVER_URL + "update/none.apk"))
				.create().startCommand(0, 2);
		waitForToast("文件下载失败");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
