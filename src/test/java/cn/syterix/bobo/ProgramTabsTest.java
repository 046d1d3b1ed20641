/*
 * Tests the program screen's schedule and comment tabs and its collect, share, booking, live and
 * replay controls. Each test opens the screen with a channel parsed from the backend's
 * channel/list, the way the channel lists pass it. Before each test, the screen's static
 * orientation flags are cleared, the media player shadow reports a 60000 ms stream, and binding
 * VideoService is routed to a service built in the test so the screen can bind its player. Helpers
 * scroll rows into view, read button labels and colours, resolve drawable resource ids, and drag
 * the pull-to-refresh list to trigger paging and refresh. Results are mostly polled on the
 * backend, because requests finish asynchronously.
 */
package cn.syterix.bobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.syterix.bobo.activity.BBActivityProgram;
import cn.syterix.bobo.activity.menu.BBActivityLogin;
import cn.syterix.bobo.activity.menu.BBActivityOpenVip;
import cn.syterix.bobo.base.data.TFChannel;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFProgram;
import cn.syterix.bobo.base.data.TFSysinfo;
import cn.syterix.bobo.base.ui.player.VideoService;
import cn.syterix.bobo.base.ui.player.VideoView;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshListView;
import cn.syterix.bobo.base.utils.TFSharePreferenceKeeper;
import cn.syterix.bobo.fragment.BBFragmentCommentList;
import cn.syterix.bobo.fragment.BBFragmentProgramList;

/**
 * Issue 7: the schedule and comment tabs of the program screen, through the real BBActivityProgram
 * against the backend stand-in. Channel 1's schedule lists the 4 programs before the live one
 * (index 4) and the 5 after it.
 */
public class ProgramTabsTest extends BBTestBase {

	private Application mApp;

	@Before
	public void setUpProgramScreen() {
		// mIsLand and mIsHand are static, so a value left by another test would change how the
		// screen starts.
		BBActivityProgram.mIsLand = false;
		BBActivityProgram.mIsHand = false;
		ShadowMediaPlayer.resetStaticState();
		// Any data source gets a 60000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		mApp = RuntimeEnvironment.getApplication();
		VideoService svc = Robolectric.setupService(VideoService.class);
		// Routes bindService for VideoService to the binder of the service set up here; without it
		// the screen's player is never bound.
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(mApp, VideoService.class),
				new ComponentName(mApp, VideoService.class), svc.onBind(null));
	}

	// ------------------------------------------------------------ schedule

	@Test
	public void scheduleShowsTheDayScrolledToThePlayingProgram() throws Exception {
		// The backend's own schedule supplies the expected values for row 4.
		JSONObject live = new JSONObject(get("channel/schedule?channelid=1")).getJSONArray("object").getJSONObject(4);
		ListView list = schedule(open(1));
		// Ten programs in all, with the list opened so the live program is the first visible row;
		// that row is dblue and earlier rows are gray.
		assertEquals(10, list.getCount());
		assertEquals(4, list.getFirstVisiblePosition());
		View row = row(list, 4);
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date(live.getLong("starttime"))), text(row, R.id.text_program_time));
		assertEquals(live.getString("progranname"), text(row, R.id.text_program_name));
		assertEquals(color(R.color.dblue), ((TextView) row.findViewById(R.id.text_program_name)).getCurrentTextColor());
		assertEquals(color(R.color.gray), ((TextView) row(list, 3).findViewById(R.id.text_program_name)).getCurrentTextColor());
	}

	@Test
	public void emptyScheduleShowsEmptyViewAndFailureReloadsOnTap() throws Exception {
		// The empty schedule shows the empty view and its text. A tap reloads and now hits the
		// failure, and once the failure is cleared a tap on the fail view loads all 10 programs.
		sBackend.setScheduleEmpty(true);
		BBActivityProgram a = open(1);
		View root = fragment(a, BBFragmentProgramList.class).getView();
		View empty = root.findViewById(R.id.view_empty);
		waitFor(() -> empty.isShown());
		assertEquals("暂时无法获取节目单", text(root, R.id.text_empty));

		sBackend.setScheduleEmpty(false);
		sBackend.setFailure("channel/schedule", "节目单暂时不可用");
		empty.performClick();
		View fail = root.findViewById(R.id.view_loading_fail);
		waitFor(() -> fail.isShown());

		sBackend.setFailure("channel/schedule", null);
		fail.performClick();
		ListView list = (ListView) root.findViewById(R.id.pull_refresh_list);
		waitFor(() -> list.isShown() && list.getCount() == 10);
	}

	// ------------------------------------------------------------ collect, share

	@Test
	public void starTogglesTheCollectionFromTheServersState() throws Exception {
		login(MOBILE, PASSWORD);
		get("channel/history?channelid=1&userid=1&type=1");
		// Channel 1 is already in user 1's history, so the star opens selected; each tap flips the
		// icon at once while the backend count follows.
		BBActivityProgram a = open(1);
		ImageButton star = (ImageButton) a.findViewById(R.id.ib_collection);
		waitFor(() -> icon(star) == R.drawable.icon_prg_collection_selected);

		star.performClick();
		assertEquals(R.drawable.icon_prg_collection_normal, icon(star));
		waitFor(() -> collections() == 0);
		star.performClick();
		assertEquals(R.drawable.icon_prg_collection_selected, icon(star));
		waitFor(() -> collections() == 1);

		// with a second program screen open, the star tapped is the star that turns
		schedule(open(2));
		// A second program screen is open, yet the tap on the first screen's star must still turn
		// that star and clear the collection.
		star.performClick();
		assertEquals(R.drawable.icon_prg_collection_normal, icon(star));
		waitFor(() -> collections() == 0);
	}

	@Test
	public void shareSendsTheChannelsShareUrlAndMessage() throws Exception {
		BBActivityProgram a = open(1);
		// Share is tapped only once the player is bound, by which point channel/get has been
		// handled; the shared url and text come from that detail.
		waitForPlayerBound(a);
		a.findViewById(R.id.ib_share).performClick();
		JSONObject detail = new JSONObject(get("channel/get?channelid=1")).getJSONObject("object");
		assertEquals(detail.getString("shareUrl"), OnekeyShare.getSharedUrl());
		assertTrue(OnekeyShare.getSharedText().startsWith("我正在用播播看《综合一台》"));
	}

	// ------------------------------------------------------------ book, live, replay

	@Test
	public void futureProgramIsBookedThenCancelledWithThePushId() throws Exception {
		login(MOBILE, PASSWORD);
		// Stores the push registration id that the booking request must carry.
		TFSharePreferenceKeeper.keepStringValue(mApp, "jpushid", "reg-7");
		ListView list = schedule(open(1));
		// Row 5 is the first program after the live one, so it can be booked; the label and colour
		// change at once, while the backend is polled for the push id and then for the booking's
		// removal.
		String id = ((TFProgram) list.getItemAtPosition(5)).getProgromId();
		Button book = (Button) row(list, 5).findViewById(R.id.btn_appoint);
		assertButton(book, "预约", R.color.blue);

		book.performClick();
		assertButton(book, "已预约", R.color.ltorange);
		waitFor(() -> "reg-7".equals(sBackend.getBookingPushId(MOBILE, id)));
		book.performClick();
		assertButton(book, "预约", R.color.blue);
		waitFor(() -> sBackend.getBookingPushId(MOBILE, id) == null);
	}

	@Test
	public void liveAndReplayButtonsSwitchThePlayerAndTheMark() throws Exception {
		login(MOBILE, PASSWORD);
		// With usevip "1", replay works here for a user who is not a member, unlike the "0" case
		// in the replay test.
		sysinfo("1");
		BBActivityProgram a = open(1);
		ListView list = schedule(a);
		waitForPlayerBound(a);
		SeekBar seek = (SeekBar) a.findViewById(R.id.seekbar);
		assertButton(button(list, 4), "直播中", R.color.ltorange);

		// Replaying row 3 enables the seek bar with a 30*60*1000 = 1800000 ms max and swaps the
		// marks: row 3 reads 回看中 and row 4 offers 直播; tapping row 4 reverses both.
		button(list, 3).performClick();
		assertTrue(seek.isEnabled());
		assertEquals(30 * 60 * 1000, seek.getMax());
		assertButton(button(list, 3), "回看中", R.color.ltorange);
		assertButton(button(list, 4), "直播", R.color.blue);

		button(list, 4).performClick();
		assertFalse(seek.isEnabled());
		assertButton(button(list, 4), "直播中", R.color.ltorange);
		assertButton(button(list, 3), "回看", R.color.blue);
	}

	@Test
	public void liveTapBeforeThePlayerIsBound() throws Exception {
		// the IP check refused, so the player is not bound
		sBackend.setFailure("channel/check/ip", "当前网络不在服务范围内");
		BBActivityProgram a = open(1);
		ListView list = schedule(a);
		// The play button shows in place of a bound player; a live tap at this point must leave
		// the screen open.
		waitFor(() -> visible(a, R.id.play_button));
		button(list, 4).performClick();
		assertFalse(a.isFinishing());
	}

	@Test
	public void replayNeedsLoginAndSystemOrUserVip() throws Exception {
		sysinfo("0");
		BBActivityProgram a = open(1);
		ListView list = schedule(a);
		waitForPlayerBound(a);
		SeekBar seek = (SeekBar) a.findViewById(R.id.seekbar);
		// Logged out, replay opens login; logged in without membership, it shows a toast and opens
		// the VIP screen, and the seek bar stays off.
		button(list, 2).performClick();
		assertEquals(BBActivityLogin.class.getName(), waitForStarted(a).getComponent().getClassName());

		login(MOBILE, PASSWORD);
		button(list, 2).performClick();
		waitForToast("开通VIP会员后才能观看");
		assertEquals(BBActivityOpenVip.class.getName(), waitForStarted(a).getComponent().getClassName());
		assertFalse(seek.isEnabled());

		// A member bought with points (the user's isvip "1")
		payWithPoints(1);
		// Logs in again so the stored user info comes from a login reply made after the purchase.
		login(MOBILE, PASSWORD);
		button(list, 2).performClick();
		assertTrue(seek.isEnabled());
		assertButton(button(list, 2), "回看中", R.color.ltorange);
	}

	@Test
	public void loggedOutStarBookingAndPostingGoToLogin() throws Exception {
		BBActivityProgram a = open(1);
		ListView list = schedule(a);
		// Logged out, the star shows a toast and opens login, and booking row 5 opens login as
		// well.
		a.findViewById(R.id.ib_collection).performClick();
		waitForToast("请先登录");
		assertEquals(BBActivityLogin.class.getName(), waitForStarted(a).getComponent().getClassName());
		button(list, 5).performClick();
		assertEquals(BBActivityLogin.class.getName(), waitForStarted(a).getComponent().getClassName());

		View comments = commentsTab(a);
		EditText box = (EditText) comments.findViewById(R.id.edit_comment);
		// A blank comment is refused with a toast and starts no screen; a real text then leads to
		// login.
		box.setText("   ");
		comments.findViewById(R.id.btn_ok).performClick();
		waitForToast("评论内容不能为空");
		assertNull(shadowOf(a).getNextStartedActivity());
		box.setText("好看");
		comments.findViewById(R.id.btn_ok).performClick();
		assertEquals(BBActivityLogin.class.getName(), waitForStarted(a).getComponent().getClassName());
	}

	// ------------------------------------------------------------ comments

	@Test
	public void commentsArePagedRefreshedAndReloadedEveryMinute() throws Exception {
		// 30 comments by user 2 plus the 2 channel 1 already has make 32 in total, of which the
		// first page holds 30.
		for (int i = 0; i < 30; i++) {
			get("channel/schedule/replay/save?channelid=1&userid=2&detail=c" + i);
		}
		View root = commentsTab(open(1));
		TextView total = (TextView) root.findViewById(R.id.text_total_comment);
		TFPullToRefreshListView pull = (TFPullToRefreshListView) root.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		waitFor(() -> "共32条评论".equals(total.getText().toString()));
		assertEquals(30, rows(list));

		// Scrolling to row 29 puts the list at its end, so the upward drag from 0.9 to 0.1 of the
		// height loads page 2 and brings 32 rows.
		row(list, 29);
		drag(pull, 0.9f, 0.1f);
		waitFor(() -> rows(list) == 32);

		get("channel/schedule/replay/save?channelid=1&userid=2&detail=new");
		// Back at the top, a downward drag past the view's height refreshes: the total reads 33
		// and the list restarts at one page of 30.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, 0.1f, 2f);
		waitFor(() -> "共33条评论".equals(total.getText().toString()));
		assertEquals(30, rows(list));

		get("channel/schedule/replay/save?channelid=1&userid=2&detail=later");
		// Sixty seconds of looper time trigger the periodic reload, which picks up the comment
		// saved just before.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitFor(() -> "共34条评论".equals(total.getText().toString()));
	}

	@Test
	public void postingTrimsSavesClearsAndReloads() throws Exception {
		login(MOBILE, PASSWORD);
		View root = commentsTab(open(1));
		TextView total = (TextView) root.findViewById(R.id.text_total_comment);
		waitFor(() -> "共2条评论".equals(total.getText().toString()));
		EditText box = (EditText) root.findViewById(R.id.edit_comment);
		// The surrounding spaces are trimmed before saving; after the post the box is cleared, and
		// both the backend's list and the reloaded rows show the new comment first.
		box.setText("  真好看  ");
		root.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "共3条评论".equals(total.getText().toString()));
		assertEquals("", box.getText().toString());
		JSONArray saved = new JSONObject(get("channel/schedule/replay/list?channelid=1&page=1&pagesize=30"))
				.getJSONObject("object").getJSONArray("list");
		assertEquals("真好看", saved.getJSONObject(0).getString("detail"));
		ListView list = ((TFPullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		assertEquals("真好看", text(row(list, 0), R.id.text_comment_content));
	}

	// ------------------------------------------------------------ helpers

	/** Opens the program screen for a channel of channel/list, as the channel lists do. */
	private BBActivityProgram open(int channelId) throws Exception {
		// Reads page 1 of 20 channels with clazzid 0 and an empty keyword; a channel not on that
		// page fails with an AssertionError.
		String reply = get("channel/list?clazzid=0&keyword=&page=1&pagesize=20");
		TFChannel channels = new TFChannel().initFromJsonString(new JSONObject(reply).getJSONObject("object").toString());
		for (TFChannel c : channels.getChannelList()) {
			if (c.getChannelId() == channelId) {
				return launch(BBActivityProgram.class, new Intent(mApp, BBActivityProgram.class).putExtra("channel_info", c));
			}
		}
		throw new AssertionError("no channel " + channelId);
	}

	/** The schedule list once it is loaded. */
	private static ListView schedule(BBActivityProgram a) throws Exception {
		ListView list = (ListView) fragment(a, BBFragmentProgramList.class).getView().findViewById(R.id.pull_refresh_list);
		// Returns only once the list is shown and has rows, so an empty schedule times out here.
		waitFor(() -> list.isShown() && list.getCount() > 0);
		return list;
	}

	/** Taps the comments tab and returns the comment page. */
	private static View commentsTab(BBActivityProgram a) throws Exception {
		// The tab strip's first child holds the tab views, and its child 1 is comments; idling
		// lets the fragment switch settle before its view is read.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment(a, BBFragmentCommentList.class).getView();
	}

	private static Fragment fragment(BBActivityProgram a, Class<? extends Fragment> cls) {
		// Returns the first fragment of the type among the support manager's fragments; if none
		// matches, the test fails.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/**
	 * The program screen handled channel/get and bound the player, and its surface exists (as it
	 * does once a device shows the screen), so the player is set up.
	 */
	private void waitForPlayerBound(BBActivityProgram a) throws Exception {
		VideoView surface = (VideoView) a.findViewById(R.id.surface_view);
		surface.surfaceCreated(surface.getHolder());
		waitFor(() -> !shadowOf(mApp).getBoundServiceConnections().isEmpty());
		// Idling after the bind runs the player setup the screen posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The system config as welcome stores it, with this usevip. */
	private static void sysinfo(String usevip) throws Exception {
		// Takes the backend's config, overrides usevip, and stores the result as the sysinfo the
		// screen reads.
		JSONObject config = new JSONObject(get("system/config")).getJSONObject("object").put("usevip", usevip);
		TFDataEngine.getInstance(null).setSysinfo(new TFSysinfo().initFromSysConfigJson(config.toString()));
	}

	private static int collections() throws Exception {
		// Counts user 1's collections by the backend's total record count rather than the page
		// length.
		return new JSONObject(get("channel/history/list?userid=1&page=1&pagesize=20")).getJSONObject("object").getInt("iTotalRecords");
	}

	/** The row view at a list position, scrolled into view. */
	private static View row(ListView list, int position) {
		// setSelection plus an idle lays out rows around the position; the child index is then
		// relative to the first visible row, so position 5 with row 4 first visible is child 1.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static Button button(ListView list, int position) {
		return (Button) row(list, position).findViewById(R.id.btn_appoint);
	}

	private static void assertButton(Button b, String label, int colorId) {
		assertEquals(label, b.getText().toString());
		// Checks the label and also the text colour, resolved from the colour resource.
		assertEquals(color(colorId), b.getCurrentTextColor());
	}

	private static int color(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	private static int icon(ImageButton b) {
		// The resource id the button's drawable was created from, as Robolectric's shadow records
		// it.
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	/** A slow finger drag over the view, from one height fraction to another. */
	private static void drag(View v, float from, float to) {
		// All events share the down time t. Twenty moves 100 ms apart each cover a twentieth of
		// the distance (0.04 of the height for 0.9 to 0.1), and the up comes at t+2500 ms; idling
		// afterwards runs what the gesture posted.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() * from, 0));
		for (int i = 1; i <= 20; i++) {
			float y = v.getHeight() * (from + (to - from) * i / 20);
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, x, v.getHeight() * to, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
