/*
 * Checks the list screens reached from the main screen's left menu (collection, appointments) and
 * from settings (buy history, feedback). Each screen is opened by tapping its entry, waiting for
 * the started intent and relaunching it. Data is seeded through backend GETs for user 1, before or
 * while a screen is open, and results are read back from the list rows and from the backend. Every
 * test starts logged in, with the system config stored the way welcome stores it.
 */
package cn.syterix.bobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import cn.syterix.bobo.activity.BBActivityMain;
import cn.syterix.bobo.activity.BBActivityProgram;
import cn.syterix.bobo.activity.menu.BBActivityBuyHistory;
import cn.syterix.bobo.activity.menu.BBActivityFeedBack;
import cn.syterix.bobo.activity.menu.BBActivityMyAppointment;
import cn.syterix.bobo.activity.menu.BBActivityMyCollection;
import cn.syterix.bobo.activity.menu.BBActivitySetting;
import cn.syterix.bobo.base.data.TFChannel;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFSysinfo;

/** Issue 8: my collection and appointments (left menu), buy history and feedback (settings). */
public class MyListsTest extends BBTestBase {

	@Before
	public void loginWithConfig() throws Exception {
		login(MOBILE, PASSWORD);
		// what welcome keeps from system/config; the left menu reads it
		String config = new JSONObject(get("system/config")).getJSONObject("object").toString();
		TFDataEngine.getInstance(null).setSysinfo(new TFSysinfo().initFromSysConfigJson(config));
	}

	@Test
	public void myCollection() throws Exception {
		BBActivityMyCollection screen = fromMenu(0, BBActivityMyCollection.class);
		// Nothing is collected yet, so the screen settles on its empty view before any data
		// exists.
		waitFor(() -> visible(screen, R.id.view_empty));

		// Collects channels 3, 5 and 1 in that order; the list is expected newest first, [1, 5,
		// 3].
		for (int id : new int[] { 3, 5, 1 }) {
			get("channel/history?userid=1&type=1&channelid=" + id);
		}
		// tapping the empty view loads again
		screen.findViewById(R.id.view_empty).performClick();
		ListView list = list(screen);
		waitFor(() -> rows(list) == 3 && visible(screen, R.id.view_content_container));
		assertEquals("[1, 5, 3]", channelIds(list));

		// Row 1 is channel 5, so the program screen must receive that channel in its channel_info
		// extra.
		tap(list, 1);
		Intent program = waitForStarted(screen);
		assertEquals(BBActivityProgram.class.getName(), program.getComponent().getClassName());
		assertEquals(5, ((TFChannel) program.getSerializableExtra("channel_info")).getChannelId());
	}

	@Test
	public void myAppointments() throws Exception {
		// future programs of three channels, as their schedules name them (index 4 is playing)
		String[] ids = { futureProgram(2, 6), futureProgram(4, 7), futureProgram(6, 8) };
		// Books each program for user 1 on the backend before the screen opens.
		for (String id : ids) {
			get("channel/schedule/order?userid=1&type=1&scheduleid=" + id);
		}
		BBActivityMyAppointment screen = fromMenu(1, BBActivityMyAppointment.class);
		ListView list = list(screen);
		// Ticks rows 0 and 2 and confirms, so only the booking of channel 4's program should
		// remain.
		deleteFirstAndThird(screen, list);

		// Polls both the list and the backend, since the deletions reach the server
		// asynchronously.
		waitFor(() -> rows(list) == 1 && booked().length() == 1);
		assertEquals(ids[1], booked().getJSONObject(0).getString("id"));
		// Once the deletion is done, delete mode is closed.
		assertFalse(visible(screen, R.id.view_dele_mode));

		// out of delete mode a tap opens the program's channel
		tap(list, 0);
		Intent program = waitForStarted(screen);
		assertEquals(4, ((TFChannel) program.getSerializableExtra("channel_info")).getChannelId());
	}

	@Test
	public void buyHistoryPagesByTwenty() throws Exception {
		// 21 purchases are one more than a page, so the first load shows 20 rows and page 2 holds
		// the last one.
		payWithPoints(21);
		BBActivityBuyHistory screen = fromSettings(R.id.view_buy_container, BBActivityBuyHistory.class);
		ListView list = list(screen);
		waitFor(() -> rows(list) == 20 && visible(screen, R.id.view_content_container));
		View row = list.getChildAt(0);
		// Each row is a month package bought by payWithPoints; the start and end dates are checked
		// only for their yyyy-MM-dd shape.
		assertEquals("播播月度会员", text(row, R.id.text_name));
		assertEquals("25", text(row, R.id.text_price));
		assertTrue(text(row, R.id.text_start_time).matches("\\d{4}-\\d{2}-\\d{2}"));
		assertTrue(text(row, R.id.text_end_time).matches("\\d{4}-\\d{2}-\\d{2}"));

		// scrolling to the end loads page 2
		list.smoothScrollToPosition(list.getCount() - 1);
		// The footer is excluded by rows(), so 21 means both pages are loaded.
		waitFor(() -> rows(list) == 21);
	}

	@Test
	public void listFailureShowsFailViewAndReloadsOnTap() throws Exception {
		BBActivityBuyHistory screen = fromSettings(R.id.view_buy_container, BBActivityBuyHistory.class);
		// the first load starts a second after the screen opens
		stopServer();
		try {
			waitFor(() -> visible(screen, R.id.view_loading_fail));
		} finally {
			startServerAgain();
		}
		// The restarted backend is back at its seed, so one purchase is made before a tap on the
		// fail view reloads the list.
		payWithPoints(1);
		screen.findViewById(R.id.view_loading_fail).performClick();
		waitFor(() -> rows(list(screen)) == 1 && visible(screen, R.id.view_content_container));
	}

	@Test
	public void feedback() throws Exception {
		BBActivityFeedBack screen = fromSettings(R.id.view_feedback_container, BBActivityFeedBack.class);
		View ok = screen.findViewById(R.id.btn_ok);
		// Three taps walk the validation: an empty text asks for feedback, text without contact
		// asks for contact, and the backend receives nothing until both are filled.
		ok.performClick();
		waitForToast(screen.getString(R.string.toast_feedback));
		((EditText) screen.findViewById(R.id.edt_feedback)).setText("画面卡顿");
		ok.performClick();
		waitForToast(screen.getString(R.string.toast_contact));
		assertEquals(0, sBackend.getFeedbackCount());

		((EditText) screen.findViewById(R.id.edt_contact)).setText("13800138000");
		// Only now is feedback sent: a success toast, the screen finishing and one stored feedback
		// on the backend.
		ok.performClick();
		waitForToast(screen.getString(R.string.toast_feedback_success));
		assertTrue(screen.isFinishing());
		assertEquals(1, sBackend.getFeedbackCount());
	}

	private static String futureProgram(int channelid, int index) throws Exception {
		// Returns the id of the program at this index of the channel's schedule, in the order the
		// backend lists it.
		return new JSONObject(get("channel/schedule?channelid=" + channelid)).getJSONArray("object").getJSONObject(index).getString("id");
	}

	private static JSONArray booked() throws Exception {
		// User 1's bookings as the backend holds them, the list inside the reply's object.
		return new JSONObject(get("user/schedule?userid=1")).getJSONObject("object").getJSONArray("list");
	}

	/** Taps the left menu's entry on the main screen and starts the screen it opens. */
	private static <T extends Activity> T fromMenu(int position, Class<T> cls) throws Exception {
		BBActivityMain main = launch(BBActivityMain.class);
		ListView menu = (ListView) main.findViewById(R.id.main_menu);
		// Menu rows are tapped by position; these tests use 0 for collection and 1 for
		// appointments.
		menu.performItemClick(menu.getChildAt(position), position, position);
		return follow(main, cls);
	}

	private static <T extends Activity> T fromSettings(int entry, Class<T> cls) throws Exception {
		BBActivitySetting setting = launch(BBActivitySetting.class);
		setting.findViewById(entry).performClick();
		return follow(setting, cls);
	}

	/**
	 * Waits for from to start another screen, asserts that it targets cls and launches it with
	 * that intent, so extras pass through as the app built them.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
		Intent next = waitForStarted(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return launch(cls, next);
	}

	/**
	 * Joins the data rows' channel ids as "[a, b, c]" so the order compares as one string; footer
	 * rows fall outside rows().
	 */
	private static String channelIds(ListView list) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < rows(list); i++) {
			ids.append(i == 0 ? "" : ", ").append(((TFChannel) list.getItemAtPosition(i)).getChannelId());
		}
		return "[" + ids + "]";
	}
}
