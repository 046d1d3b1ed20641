/*
 * Robolectric tests drive BBActivityProgram against the backend stub sBackend and a shadowed
 * MediaPlayer, with the real VideoService bound to the activity. setUpPlayer resets static state
 * before each test and records each MediaPlayer as it is created, so playing() can read the source
 * URI of the one the service uses. open() takes a channel from the backend's channel list,
 * launches the activity with it and raises surfaceCreated by hand. The tests then wait on views
 * and on the service's playing state. Orientation is driven in two steps: tilt sends a sensor
 * event so the activity requests an orientation, and rotateTo applies that orientation as a
 * configuration change.
 */
package cn.syterix.bobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import java.io.IOException;
import java.time.Duration;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import cn.syterix.bobo.activity.BBActivityMain;
import cn.syterix.bobo.activity.BBActivityProgram;
import cn.syterix.bobo.activity.menu.BBActivityOpenVip;
import cn.syterix.bobo.base.data.TFChannel;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFProgram;
import cn.syterix.bobo.base.data.TFSysinfo;
import cn.syterix.bobo.base.ui.player.VideoService;
import cn.syterix.bobo.base.ui.player.VideoView;

/** Issue 6: the program screen's play checks, live and replay playback, controls and orientation. */
public class ProgramTest extends BBTestBase {

	/**
	 * Expected in the loading view both while the stream first opens and again while it buffers.
	 */
	private static final String PLAY_SOON = "即将播放，请稍候…";

	private Application mApp;
	private VideoService mService;
	private MediaPlayer mPlayer;
	private Sensor mAccelerometer;
	private ActivityController<BBActivityProgram> mController;

	@Before
	public void setUpPlayer() {
		// These are static fields, so they keep their values between tests in the same process
		// unless they are reset here.
		BBActivityProgram.mIsLand = false;
		BBActivityProgram.mIsHand = false;
		BBActivityMain.isForeground = false;
		// the host's media: every stream is an hour long and opens 300 ms after prepareAsync
		ShadowMediaPlayer.resetStaticState();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(3600000, 300));
		// Keeps only the most recently created player, so playing() and the invokeInfoListener
		// calls act on the player made after the latest open.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayer = player);
		mApp = RuntimeEnvironment.getApplication();
		// Registering this service's binder for the intent makes the activity's bindService reach
		// mService, so the test's isPlaying and getCurrentPosition checks read the service the
		// activity drives.
		mService = Robolectric.setupService(VideoService.class);
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(mApp, VideoService.class),
				new ComponentName(mApp, VideoService.class), mService.onBind(null));
		// Adding the accelerometer lets the activity's orientation listener register, and it gives
		// tilt a sensor to send events from.
		mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE)).addSensor(mAccelerometer);
	}

	/** Opens the screen as main/search/collections do (entrance 2: welcome's push path). */
	private BBActivityProgram open(int channelId, int entrance) throws Exception {
		TFChannel list = new TFChannel().initFromJsonString(
				new JSONObject(get("channel/list?page=1&pagesize=20")).getJSONObject("object").toString());
		TFChannel channel = null;
		// The last channel with a matching id wins; if none matches, channel stays null and the
		// intent carries a null channel_info.
		for (TFChannel c : list.getChannelList()) {
			channel = c.getChannelId() == channelId ? c : channel;
		}
		Intent intent = new Intent(mApp, BBActivityProgram.class).putExtra("channel_info", channel);
		// Any other entrance leaves the extra out, so the activity falls back to its own default.
		if (entrance == 2) {
			intent.putExtra("entrance", 2);
		}
		mController = Robolectric.buildActivity(BBActivityProgram.class, intent).setup();
		// the host's surface comes up (Robolectric's SurfaceView never reports it)
		VideoView surface = (VideoView) mController.get().findViewById(R.id.surface_view);
		surface.surfaceCreated(surface.getHolder());
		return mController.get();
	}

	private String path(int channelId) {
		return sBackend.getUrl() + "stream/" + channelId + "?line=1";
	}

	private String playing() {
		// Returns null whenever the service is not playing, so assertNull(playing()) checks that
		// nothing plays rather than which source is set.
		return mService.isPlaying() ? shadowOf(mPlayer).getSourceUri().toString() : null;
	}

	/** User 1 buys a month with points on the backend, as the VIP screen can, and logs in. */
	private void becomeMember() throws Exception {
		login(MOBILE, PASSWORD);
		payWithPoints(1);
		// The second login comes after the purchase, so the user fetched at that point already has
		// the membership.
		login(MOBILE, PASSWORD);
	}

	/** The device is turned: right side up (270° → landscape) or upright (portrait). */
	private void tilt(boolean landscape) {
		// Gravity along x reads as the device held sideways, and along y as upright.
		float[] gravity = landscape ? new float[] { 9.8f, 0, 0 } : new float[] { 0, 9.8f, 0 };
		shadowOf((SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(mAccelerometer).setValues(gravity).setTimestamp(1).build());
		// Runs the work that the sensor listener posted, so getRequestedOrientation reflects the
		// event before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host applies the orientation the activity asked for. */
	private void rotateTo(String qualifier) {
		RuntimeEnvironment.setQualifiers(qualifier);
		// Delivers the new qualifiers to the activity; until then, the orientation the activity
		// requested is not applied.
		mController.configurationChange();
	}

	@Test
	public void opensAndPlaysLive() throws Exception {
		BBActivityProgram a = open(1, 1);
		// check/ip, check/play, channel/get, then the player opens the first play path
		waitFor(() -> PLAY_SOON.equals(text(a, R.id.loading_message)) && visible(a, R.id.view_video_loading));
		waitFor(() -> path(1).equals(playing()));
		assertFalse(visible(a, R.id.view_video_loading));
		assertEquals("综合一台", text(a, R.id.video_name));
		// no free-traffic statement off ctnet/ctwap
		assertNull(shadowOf(mApp).getLatestPopupWindow());

		// A buffering start shows the loading view again with the same message, and buffering end
		// hides it while the same path keeps playing.
		shadowOf(mPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		waitFor(() -> visible(a, R.id.view_video_loading));
		assertEquals(PLAY_SOON, text(a, R.id.loading_message));
		shadowOf(mPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		waitFor(() -> path(1).equals(playing()) && !visible(a, R.id.view_video_loading));
	}

	@Test
	public void failedIpCheckOffersThePlayButton() throws Exception {
		// With the IP check failing, the activity shows the backend's message with the play button
		// and no progress bar.
		sBackend.setFailure("channel/check/ip", "当前网络不在服务范围内");
		// The shadow throws this when the data source is set, so the manual play later ends in the
		// invalid-address message.
		ShadowMediaPlayer.addException(DataSource.toDataSource(path(1)), new IOException("no stream"));
		BBActivityProgram a = open(1, 1);
		waitFor(() -> visible(a, R.id.play_button));
		assertEquals("当前网络不在服务范围内", text(a, R.id.loading_message));
		assertFalse(visible(a, R.id.id_pbar));

		// the tap skips both checks: channel/get, then the play path (which fails to open here)
		a.findViewById(R.id.play_button).performClick();
		// The button hides as soon as it is tapped, before any request answers.
		assertFalse(visible(a, R.id.play_button));
		waitFor(() -> "播放地址无效".equals(text(a, R.id.loading_message)));
		assertNull(playing());
	}

	@Test
	public void vipChannelWithoutPermission() throws Exception {
		// entrance 2: turning the VIP screen down goes to main
		login(MOBILE, PASSWORD);
		BBActivityProgram pushed = open(3, 2);
		waitForToast("开通VIP会员后才能观看");
		// Without permission the activity shows the toast and starts the VIP screen.
		assertEquals(BBActivityOpenVip.class.getName(), waitForStarted(pushed).getComponent().getClassName());
		// A cancelled result from the VIP screen, for a pushed entrance, starts main and finishes
		// this activity.
		shadowOf(pushed).receiveResult(new Intent(pushed, BBActivityOpenVip.class), Activity.RESULT_CANCELED, null);
		assertEquals(BBActivityMain.class.getName(), waitForStarted(pushed).getComponent().getClassName());
		assertTrue(pushed.isFinishing());

		// opened logged out, checked again as the member who logged in meanwhile
		TFDataEngine.getInstance(null).setUserInfo(null);
		BBActivityProgram a = open(3, 1);
		Intent vip = waitForStarted(a);
		assertEquals(BBActivityOpenVip.class.getName(), vip.getComponent().getClassName());
		becomeMember();
		// RESULT_OK makes the activity check again; the member now passes, so channel 3 plays and
		// the activity stays open.
		shadowOf(a).receiveResult(vip, Activity.RESULT_OK, null);
		waitFor(() -> path(3).equals(playing()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void replayAndBackToLive() throws Exception {
		becomeMember();
		String config = new JSONObject(get("system/config")).getJSONObject("object").toString();
		// Loads the backend's system config into the engine before the screen opens.
		TFDataEngine.getInstance(null).setSysinfo(new TFSysinfo().initFromSysConfigJson(config));
		BBActivityProgram a = open(1, 1);
		waitFor(() -> path(1).equals(playing()));
		ListView list = (ListView) a.findViewById(R.id.pull_refresh_list);
		waitFor(() -> list.getCount() > 0);
		int past = 0;
		int live = 0;
		// Scanning from the end keeps the lowest index that meets each test: if items 5 and 2 are
		// both closed, unplayed past programmes, past ends at 2. Either value stays 0 when nothing
		// matches.
		for (int i = list.getCount() - 1; i >= 0; i--) {
			TFProgram p = (TFProgram) list.getItemAtPosition(i);
			past = "0".equals(p.getProgramClose()) && !p.isLiving() ? i : past;
			live = p.isLiving() ? i : live;
		}
		TFProgram program = (TFProgram) list.getItemAtPosition(past);
		long start = program.getStartTime();
		long end = program.getEndTime();

		// 回看: the live path with the programme's span in seconds; the seek bar covers it in ms
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		list.getAdapter().getView(past, null, list).findViewById(R.id.btn_appoint).performClick();
		SeekBar seekBar = (SeekBar) a.findViewById(R.id.seekbar);
		assertTrue(seekBar.isEnabled());
		assertEquals(end - start, seekBar.getMax());
		// The total label shows the span of the chosen programme, here 1,800,000 ms, in mm:ss.
		assertEquals("30:00", text(a, R.id.time_total));
		// start and end are in ms, so dividing by 1000 gives the seconds the URI carries.
		waitFor(() -> (path(1) + "&starttime=" + start / 1000 + "&endtime=" + end / 1000).equals(playing()));
		// the progress ticks' timer thread, which live ends
		Thread ticks = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
		// in portrait a tap shows the bottom controller in replay
		a.findViewById(R.id.rl_play_container).performClick();
		assertTrue(visible(a, R.id.video_bottom_controller));

		// Setting the progress and then calling both tracking callbacks mimics a drag that ends at
		// 600,000 ms, which makes the activity seek there.
		seekBar.setProgress(600000);
		a.onStartTrackingTouch(seekBar);
		a.onStopTrackingTouch(seekBar);
		waitFor(() -> mService.getCurrentPosition() >= 600000 && seekBar.getProgress() >= 600000);
		// the label beside the seek bar shows the time left of the span
		waitFor(() -> {
			// Example: a span of 1,800,000 ms with progress at 600,000 leaves 1,200 s, which shows
			// as "20:00".
			long left = (end - start - seekBar.getProgress()) / 1000;
			return String.format("%02d:%02d", left / 60, left % 60).equals(text(a, R.id.time_total));
		});
		// a stall stops the stream, which then plays on from where it stopped
		shadowOf(mPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		shadowOf(mPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		waitFor(() -> mService.isPlaying() && mService.getCurrentPosition() >= 600000);

		// 直播: the plain path, the seek bar off and left alone while live plays
		list.getAdapter().getView(live, null, list).findViewById(R.id.btn_appoint).performClick();
		waitFor(() -> path(1).equals(playing()));
		// Advancing the looper two seconds, sleeping briefly and idling again gives any leftover
		// progress tick a chance to post and run, so the following asserts show the bar really
		// stayed untouched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(seekBar.isEnabled());
		assertEquals(0, seekBar.getProgress());
		assertEquals("00:00", text(a, R.id.time_total));
		// The replay timer's thread ends once live plays.
		waitFor(() -> !ticks.isAlive());
	}

	@Test
	public void channelWithoutPlayPathSaysSo() throws Exception {
		// Configures the stub so that opening channel 1 yields no playable path; the activity
		// shows the invalid-address message and starts no stream.
		sBackend.setLines(1);
		BBActivityProgram a = open(1, 1);
		waitFor(() -> "播放地址无效".equals(text(a, R.id.loading_message)));
		assertNull(playing());
	}

	@Test
	public void controlsAndOrientation() throws Exception {
		BBActivityProgram a = open(1, 1);
		waitFor(() -> mService.isPlaying());
		View top = a.findViewById(R.id.video_top_controller);
		View bottom = a.findViewById(R.id.video_bottom_controller);
		// portrait live: a tap shows neither controller
		a.findViewById(R.id.rl_play_container).performClick();
		assertFalse(top.isShown() || bottom.isShown());

		// The sensor only makes the activity request landscape; the layout changes once rotateTo
		// applies it.
		tilt(true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		rotateTo("+land");
		// Landscape hides the tabs and the pager and sets the fullscreen window flag.
		assertFalse(visible(a, R.id.tabs) || visible(a, R.id.pager));
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(top.isShown());
		// Taps toggle both controllers: the first hides the top one shown on entry, and the second
		// shows both.
		a.findViewById(R.id.rl_play_container).performClick();
		assertFalse(top.isShown() || bottom.isShown());
		a.findViewById(R.id.rl_play_container).performClick();
		assertTrue(top.isShown() && bottom.isShown());
		long shown = System.currentTimeMillis();
		waitFor(() -> !top.isShown() && !bottom.isShown());
		// The controllers hide by themselves after at least 4.5 s, measured here with the wall
		// clock.
		assertTrue(System.currentTimeMillis() - shown >= 4500);

		// back in landscape: portrait, and it stays while the device is still held sideways
		a.findViewById(R.id.back_button).performClick();
		// In landscape, the back button requests portrait rather than leaving the screen.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		rotateTo("+port");
		assertTrue(visible(a, R.id.tabs));
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		tilt(true);
		// A sideways tilt right after back does not switch to landscape again.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		// held upright again, the sensor decides again
		tilt(false);
		tilt(true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
	}

	@Test
	public void hintAndStatementShowOnce() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network whose extra info is ctnet is the case that shows the
		// statement popup and the layout_lan_por hint.
		NetworkInfo ctnet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(ctnet).setExtraInfo("ctnet");
		shadowOf(cm).setActiveNetworkInfo(ctnet);

		BBActivityProgram a = open(1, 1);
		waitFor(() -> mService.isPlaying());
		assertTrue(visible(a, R.id.layout_lan_por));
		PopupWindow statement = shadowOf(mApp).getLatestPopupWindow();
		assertTrue(statement.isShowing());
		// The item_iknown view in the popup dismisses the statement.
		statement.getContentView().findViewById(R.id.item_iknown).performClick();
		assertFalse(statement.isShowing());
		a.findViewById(R.id.layout_lan_por).performClick();
		assertFalse(visible(a, R.id.layout_lan_por));
		// The first activity is torn down before a second instance opens.
		mController.pause().stop().destroy();

		BBActivityProgram again = open(1, 1);
		waitFor(() -> mService.isPlaying());
		assertFalse(visible(again, R.id.layout_lan_por));
		// The latest popup is still the first statement, so no new one was shown the second time.
		assertSame(statement, shadowOf(mApp).getLatestPopupWindow());
	}

	@Test
	public void backStopsAndPushGoesToMain() throws Exception {
		BBActivityProgram a = open(1, 2);
		waitFor(() -> mService.isPlaying());
		a.onBackPressed();
		// Back stops playback, and the player is left in STOPPED, not only paused.
		assertFalse(mService.isPlaying());
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(mPlayer).getState());
		Intent main = waitForStarted(a);
		assertEquals(BBActivityMain.class.getName(), main.getComponent().getClassName());
		// For a pushed entrance, back starts main with CLEAR_TOP and finishes this screen.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(a.isFinishing());
	}
}
