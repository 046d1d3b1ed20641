/*
 * Tests of the start screens (welcome, guide) and the main screen, run against the test backend
 * that BBTestBase starts and resets before each test. Each test sets up stored preferences or
 * backend replies, launches a screen through Robolectric, and then runs the main looper until the
 * expected outcome shows: a started activity or service, a dialog, a toast or list rows.
 * Preferences written through mCtx stay in place for the rest of the same test, so later steps of
 * a test build on the keys that earlier steps stored.
 */
package cn.syterix.bobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.syterix.bobo.activity.BBActivityGuide;
import cn.syterix.bobo.activity.BBActivityMain;
import cn.syterix.bobo.activity.BBActivityProgram;
import cn.syterix.bobo.activity.BBActivitySearch;
import cn.syterix.bobo.activity.BBActivityWelcome;
import cn.syterix.bobo.activity.menu.BBActivityLogin;
import cn.syterix.bobo.activity.menu.BBActivityMyAppointment;
import cn.syterix.bobo.activity.menu.BBActivityMyCollection;
import cn.syterix.bobo.activity.menu.BBActivitySetting;
import cn.syterix.bobo.base.data.TFChannel;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFDownloadAppInfo;
import cn.syterix.bobo.base.data.TFSysinfo;
import cn.syterix.bobo.base.data.TFUserInfo;
import cn.syterix.bobo.base.service.download.TFDownloadService;
import cn.syterix.bobo.base.ui.TFSliderContainer;
import cn.syterix.bobo.base.ui.TFSliderView;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshListView;
import cn.syterix.bobo.base.utils.TFDeviceInfo;
import cn.syterix.bobo.base.utils.TFSharePreferenceKeeper;

/** Issue 2: the start (welcome, guide) and the main screen, against the backend stand-in. */
public class StartTest extends BBTestBase {

	/**
	 * The application context that the launched activities also use, so the preferences written
	 * through it are the ones the activities read.
	 */
	private final Context mCtx = RuntimeEnvironment.getApplication();

	/**
	 * The three parts run in order, and each one clears TFDataEngine so that a user logged in by
	 * an earlier part cannot make the check pass.
	 */
	@Test
	public void welcomeAutoLoginsThenOpensGuide() throws Exception {
		// saved as BBActivityLogin saves them
		keep("login_plat", "self_plat");
		keep("mobile", MOBILE);
		keep("passwd", PASSWORD);
		keep("nickname", "播播测试");
		assertEquals(BBActivityGuide.class.getName(), startWelcome().getComponent().getClassName());
		assertEquals("1", user().getUserId());
		// Welcome also loads the system config during the start, so the data engine already holds
		// it.
		assertEquals("0", TFDataEngine.getInstance(mCtx).getSysInfo().getUsevip());

		// a third platform's account logs in through user/openid
		TFDataEngine.clear();
		keep("login_plat", "third_plat");
		keep("platform", "QQ");
		keep("openid", "qq-42");
		keep("nickname", "小播");
		startWelcome();
		assertEquals("小播", user().getNickName());

		// a refused login goes on, logged out
		TFDataEngine.clear();
		// mobile is still stored from the first part, so only the password differs and the login
		// is refused.
		keep("login_plat", "self_plat");
		keep("passwd", "wrong");
		// No current_version is stored in this test, so welcome still goes on to the guide even
		// though nobody is logged in.
		assertEquals(BBActivityGuide.class.getName(), startWelcome().getComponent().getClassName());
		assertNull(user());
	}

	@Test
	public void welcomeForcedUpdateDownloadsAndCloses() throws Exception {
		// An update flag of "1" forces the update: confirming it starts the download service
		// instead of the next screen, and then welcome finishes.
		sBackend.setUpdate("1", "请更新到新版本");
		BBActivityWelcome welcome = launch(BBActivityWelcome.class);
		waitForAlert("请更新到新版本").findViewById(R.id.btn_ok).performClick();
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
		Intent service = shadowOf(welcome).getNextStartedService();
		assertEquals(TFDownloadService.class.getName(), service.getComponent().getClassName());
		// The download URL is the server URL followed by the update path the backend serves.
		assertEquals(sBackend.getUrl() + "update/bobo-update.apk",
				((TFDownloadAppInfo) service.getSerializableExtra("info")).getDownloadUrl());
	}

	@Test
	public void welcomeConfigFailureAlertsAndCloses() throws Exception {
		// A failing system/config request makes welcome show the server's message and then close
		// when it is confirmed, without opening another screen.
		sBackend.setFailure("system/config", "系统维护中");
		BBActivityWelcome welcome = launch(BBActivityWelcome.class);
		waitForAlert("系统维护中").findViewById(R.id.btn_ok).performClick();
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void guideShowsOncePerVersion() throws Exception {
		BBActivityGuide guide = launch(BBActivityGuide.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.view_circle_container);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertTrue(dotSelected(dots, 0));
		// Each tap on the guide image moves to the next page and stops at the last one. The third
		// tap proves this: the pages go 1, 2 and then stay on 2, which is why expected is
		// min(page, 2).
		for (int page = 1; page <= 3; page++) {
			pager.findViewById(R.id.img_guide).performClick();
			int expected = Math.min(page, 2);
			assertEquals(expected, pager.getCurrentItem());
			assertTrue(dotSelected(dots, expected));
			assertFalse(dotSelected(dots, expected - 1));
		}
		// ViewPager keeps the neighbouring pages attached, so several pages may hold a btn_done;
		// the loop keeps the one that is visible, which belongs to the last page.
		View done = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.btn_done);
			done = b.getVisibility() == View.VISIBLE ? b : done;
		}
		done.performClick();
		assertEquals(BBActivityMain.class.getName(), waitForStarted(guide).getComponent().getClassName());

		// the version is stored: the next start goes to main
		assertEquals(BBActivityMain.class.getName(), startWelcome().getComponent().getClassName());
		// a guide started again then hands its source on to main
		Intent from = new Intent().putExtra("which_activity", BBActivityWelcome.class.getName());
		// The guide copies the which_activity extra it was given onto the intent it uses to start
		// main.
		assertEquals(BBActivityWelcome.class.getName(), waitForStarted(launch(BBActivityGuide.class, from)).getStringExtra("which_activity"));

		// a new version shows the guide again; back leaves it for main
		TFSharePreferenceKeeper.keepStringValue(mCtx, "current_version", "0", false);
		// The stored version "0" differs from the client version, so the guide counts as unseen
		// and shows its pager again.
		guide = launch(BBActivityGuide.class);
		assertTrue(visible(guide, R.id.viewpager));
		pressBack(guide);
		assertEquals(BBActivityMain.class.getName(), waitForStarted(guide).getComponent().getClassName());
	}

	@Test
	public void mainShowsTabsChannelsAndOptionalUpdate() throws Exception {
		// An update flag of "0" is an optional update: storing the current version makes welcome
		// skip the guide, and after the download starts main stays open.
		sBackend.setUpdate("0", "发现新版本");
		TFSharePreferenceKeeper.keepStringValue(mCtx, "current_version", TFDeviceInfo.getClientVersion(), false);
		Intent next = startWelcome();
		assertEquals(BBActivityMain.class.getName(), next.getComponent().getClassName());
		BBActivityMain main = launch(BBActivityMain.class, next);

		waitForAlert("发现新版本").findViewById(R.id.btn_ok).performClick();
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(TFDownloadService.class.getName(), service.getComponent().getClassName());
		assertEquals(sBackend.getUrl() + "update/bobo-update.apk",
				((TFDownloadAppInfo) service.getSerializableExtra("info")).getDownloadUrl());
		assertFalse(main.isFinishing());

		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null);
		// The tab pages and their titles come from the classes seeded in the backend.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("综合", pager.getAdapter().getPageTitle(0));
		assertEquals("电影", pager.getAdapter().getPageTitle(3));
		ListView list = pull(main, 0).getRefreshableView();
		waitFor(() -> rows(list) == 3);

		// Row 1 is a data row. The channel passed to the program screen under channel_info has to
		// be the row's own item.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent program = shadowOf(main).getNextStartedActivity();
		assertEquals(BBActivityProgram.class.getName(), program.getComponent().getClassName());
		TFChannel channel = (TFChannel) program.getSerializableExtra("channel_info");
		assertEquals(((TFChannel) list.getItemAtPosition(1)).getChannelName(), channel.getChannelName());
	}

	@Test
	public void channelListPagesRefreshesAndReloads() throws Exception {
		// Class 1 gets 45 channels and class 2 gets none. With pages of 20 rows, the list holds 20
		// rows first, then 40 after loading page 2.
		sBackend.setClazzChannels(1, 45);
		sBackend.setClazzChannels(2, 0);
		ActivityController<BBActivityMain> controller = Robolectric.buildActivity(BBActivityMain.class).setup();
		BBActivityMain main = controller.get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null);
		TFPullToRefreshListView pull = pull(main, 0);
		ListView list = pull.getRefreshableView();
		waitFor(() -> rows(list) == 20);

		// resting at the end loads page 2
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(list) == 40);

		// leaving and coming back loads page 1 again, in place of the pages shown
		controller.pause().resume();
		waitFor(() -> rows(list) == 20);

		// pull-down asks for page 1 again
		sBackend.setClazzChannels(1, 3);
		pull.doPullRefreshing(false, 0);
		waitFor(() -> rows(list) == 3);

		// a class without channels shows the empty view
		View page2 = fragmentView(main, 1);
		waitFor(() -> page2.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
		assertEquals(mCtx.getString(R.string.label_no_result),
				((TextView) page2.findViewById(R.id.text_empty)).getText().toString());

		// a failed load shows the fail view; tapping it loads again
		sBackend.setFailure("channel/list", "服务器忙");
		pull.doPullRefreshing(false, 0);
		View fail = fragmentView(main, 0).findViewById(R.id.view_loading_fail);
		waitFor(() -> fail.getVisibility() == View.VISIBLE);
		waitForToast("服务器忙");
		sBackend.setFailure("channel/list", null);
		sBackend.setClazzChannels(1, 2);
		fail.performClick();
		waitFor(() -> rows(list) == 2 && fragmentView(main, 0).findViewById(R.id.view_content_container).isShown());
	}

	@Test
	public void drawerShowsUserAndOpensEntries() throws Exception {
		ActivityController<BBActivityMain> controller = Robolectric.buildActivity(BBActivityMain.class).setup();
		BBActivityMain main = controller.get();
		TextView name = (TextView) main.findViewById(R.id.text_lgn_user);
		View vip = main.findViewById(R.id.btn_isvip);
		ListView menu = (ListView) main.findViewById(R.id.main_menu);
		// Logged out, the drawer shows the no-login label and keeps the VIP badge invisible while
		// still taking up its space.
		assertEquals(mCtx.getString(R.string.lable_no_login), name.getText().toString());
		assertEquals(View.INVISIBLE, vip.getVisibility());
		// logged out, the two lists ask for a login first
		assertEquals(BBActivityLogin.class.getName(), clickEntry(main, menu, 0));
		assertEquals(BBActivityLogin.class.getName(), clickEntry(main, menu, 1));
		assertEquals(BBActivitySetting.class.getName(), clickEntry(main, menu, 2));

		// The login goes straight into the data engine, and the user object is then changed in
		// place. Pausing and resuming makes the drawer read the user and the system info again.
		TFUserInfo user = login(MOBILE, PASSWORD);
		user.setIsvip("1");
		user.setHeadPic(sBackend.getUrl() + "pic/channel/3.png");
		String config = new JSONObject(get("system/config?")).getJSONObject("object").toString();
		TFDataEngine.getInstance(mCtx).setSysinfo(new TFSysinfo().initFromSysConfigJson(config));
		controller.pause().resume();
		assertEquals("播播测试", name.getText().toString());
		assertEquals(View.VISIBLE, vip.getVisibility());
		// the avatar comes from its URL, scaled to the header's size
		ImageView avatar = (ImageView) main.findViewById(R.id.img_menu_user);
		// The avatar bitmap is checked against the width of the size_user_arrow dimension.
		int size = mCtx.getResources().getDimensionPixelSize(R.dimen.size_user_arrow);
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == size);
		assertEquals(BBActivityMyCollection.class.getName(), clickEntry(main, menu, 0));
		assertEquals(BBActivityMyAppointment.class.getName(), clickEntry(main, menu, 1));
	}

	@Test
	public void searchButtonAndBackTwiceToExit() throws Exception {
		BBActivityMain main = launch(BBActivityMain.class);
		main.findViewById(R.id.img_right).performClick();
		assertEquals(BBActivitySearch.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The first back only warns with the exit toast. Only a second back within the time window
		// finishes main.
		String exit = mCtx.getString(R.string.toast_exit);
		pressBack(main);
		waitForToast(exit);
		assertFalse(main.isFinishing());
		// after a second the next back only warns again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		ShadowToast.reset();
		pressBack(main);
		waitForToast(exit);
		assertFalse(main.isFinishing());
		pressBack(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void sliderOpensAndClosesWithoutAnimation() throws Exception {
		// no screen starts the earlier slide-out menu, so it is built as its layout would be
		StringBuilder events = new StringBuilder();
		// The initializer block adds a front layout and a TFSliderView, then calls onFinishInflate
		// as inflation would, and finally records the open and close callbacks.
		TFSliderContainer slider = new TFSliderContainer(mCtx, null) {
			{
				setBackgroundColor(Color.BLACK);
				addView(new RelativeLayout(mCtx));
				addView(new TFSliderView(mCtx));
				onFinishInflate();
				setDragListener(new SliderDragListener() {
					public void onDrag(float percent) {
					}

					public void onOpen() {
						events.append("open ");
					}

					public void onClose() {
						events.append("close");
					}
				});
			}
		};
		View front = slider.getSliderFontView();
		layOut(slider);
		// Passing false opens without animation, so one layout pass is enough. With a width of
		// 1000, the front view moves to 1000 * 0.65 = 650 and keeps its full width.
		slider.open(false);
		layOut(slider);
		assertEquals(TFSliderContainer.Status.Open, slider.getStatus());
		assertEquals((int) (1000 * 0.65f), front.getLeft());
		assertEquals(1000, front.getWidth());
		slider.close(false);
		layOut(slider);
		assertEquals(TFSliderContainer.Status.Close, slider.getStatus());
		assertEquals(0, front.getLeft());
		assertEquals("open close", events.toString());
	}

	/**
	 * This uses the three-argument form, so the value goes to the main preferences file that the
	 * login screens use.
	 */
	private void keep(String key, String value) {
		TFSharePreferenceKeeper.keepStringValue(mCtx, key, value);
	}

	private TFUserInfo user() {
		return TFDataEngine.getInstance(mCtx).getUserInfo();
	}

	/** Starts the launcher screen and returns where it goes. */
	private static Intent startWelcome() throws Exception {
		// waitForStarted runs the looper until welcome starts the next screen. By then welcome has
		// to be finishing as well.
		BBActivityWelcome welcome = launch(BBActivityWelcome.class);
		Intent next = waitForStarted(welcome);
		assertTrue(welcome.isFinishing());
		return next;
	}

	private static Dialog waitForAlert(String message) throws Exception {
		// A dialog only matches while it is showing and its dialog_msg_title text equals the
		// message, so a dialog left over from an earlier step does not count.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing()
					&& message.equals(((TextView) d.findViewById(R.id.dialog_msg_title)).getText().toString());
		});
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Each getDrawable call makes a new Drawable, but drawables from the same resource share one
	 * constant state, so comparing the states shows whether the dot uses the selected icon.
	 */
	private boolean dotSelected(ViewGroup dots, int i) {
		return ((ImageView) dots.getChildAt(i)).getDrawable().getConstantState()
				== mCtx.getDrawable(R.drawable.icon_dot_select).getConstantState();
	}

	private static void layOut(View view) {
		// An exact 1000 by 800 measure and layout give the slider fixed sizes, which the position
		// checks in the slider test rely on.
		view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1000, 800);
	}

	/**
	 * The activity's default key handling only acts on back when it sees the down event and then
	 * the matching up event.
	 */
	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The view of the tab's page (FragmentPagerAdapter tags its fragments by pager id and position). */
	private static View fragmentView(BBActivityMain main, int position) {
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	private static TFPullToRefreshListView pull(BBActivityMain main, int position) throws Exception {
		// The pager creates its fragments only during layout, so this waits for the tagged
		// fragment to exist before reading its view.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position) != null);
		return (TFPullToRefreshListView) fragmentView(main, position).findViewById(R.id.pull_refresh_list);
	}

	private static String clickEntry(Activity activity, ListView menu, int position) {
		// Clicks the drawer row and returns the class of the activity that the click started.
		menu.performItemClick(menu.getChildAt(position), position, position);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
}
