package cn.syterix.bobo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BBBackend;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFUserInfo;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshListView;
import cn.syterix.bobo.base.utils.TFAppConfig;
import com.alipay.sdk.app.PayTask;

/**
 * Runs each test against the backend stand-in on loopback, from its seed, with an empty data
 * engine and the stand-ins' test hooks cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BBTestBase {

	/** Seeded user "1" (not a member). */
	protected static final String MOBILE = "13800138000";
	protected static final String PASSWORD = "123456";

	protected static BBBackend sBackend;

	@Before
	public void setUpBackend() throws Exception {
		if (sBackend == null) {
			sBackend = BBBackend.start(0);
			// The app reads its server URL from this setting (through the native library) when
			// TFAppConfig is first used.
			System.setProperty("bobo.server.url", sBackend.getUrl());
		}
		sBackend.reset();
		TFDataEngine.clear();
		PayTask.setTestPaid(false);
		ShareSDK.clearTestAccounts();
		OnekeyShare.clearShared();
	}

	/** Requests still running would deliver their replies into the next test. */
	@After
	public void awaitRequests() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 5000;
		while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	/** Runs the main looper, advancing its clock, until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent waitForStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Starts the activity of the intent (resumed and visible). */
	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent());
	}

	/** Waits for a toast with this text. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	protected static boolean visible(Activity activity, int id) {
		View v = activity.findViewById(id);
		return v != null && v.isShown();
	}

	/** Logs the seeded user in as welcome's auto-login would: user/login, parsed by TFUserInfo. */
	protected static TFUserInfo login(String mobile, String password) throws Exception {
		String reply = get("user/login?mobile=" + mobile + "&passwd=" + password);
		org.json.JSONObject obj = new org.json.JSONObject(reply).getJSONObject("object");
		TFUserInfo user = new TFUserInfo().initFromLoginJson(obj.toString());
		assertNotNull(user);
		TFDataEngine.getInstance(null).setUserInfo(user);
		return user;
	}

	/** A GET on the backend stand-in, for checking its state as the app left it. */
	protected static String get(String pathAndQuery) throws Exception {
		try (InputStream in = new URL(TFAppConfig.SERVER_URL + pathAndQuery).openStream();
				Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The list inside the screen's pull-to-refresh list. */
	protected static ListView list(Activity screen) {
		return ((TFPullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Data rows (without the footer). */
	protected static int rows(ListView list) {
		return list.getCount() - list.getFooterViewsCount();
	}

	protected static void tap(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Three rows: the title's right button opens delete mode, rows 0 and 2 are ticked, finish deletes. */
	protected static void deleteFirstAndThird(Activity screen, ListView list) throws Exception {
		waitFor(() -> rows(list) == 3 && visible(screen, R.id.img_right));
		screen.findViewById(R.id.img_right).performClick();
		assertTrue(visible(screen, R.id.view_dele_mode));
		tap(list, 0);
		tap(list, 2);
		waitFor(() -> list.getChildAt(0).findViewById(R.id.check_delete).isShown());
		assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.check_delete)).isChecked());
		screen.findViewById(R.id.text_finish).performClick();
	}

	/** User 1 buys the month package n times with points, through user/order and user/order/jifen. */
	protected static void payWithPoints(int n) throws Exception {
		sBackend.creditPoints(MOBILE, n * 2500);
		for (int i = 0; i < n; i++) {
			String order = new org.json.JSONObject(get("user/order?userid=1&productid=1")).getJSONObject("object").getString("id");
			get("user/order/jifen?orderid=" + order);
		}
	}

	/** Stops the backend stand-in: requests fail as with the server down, until startServerAgain(). */
	protected static void stopServer() {
		sBackend.stop();
	}

	/** Starts the backend stand-in again, from its seed, on the port the app's server URL names. */
	protected static void startServerAgain() throws Exception {
		sBackend = BBBackend.start(new URL(sBackend.getUrl()).getPort());
	}
}
