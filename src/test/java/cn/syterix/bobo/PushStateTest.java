/*
 * Robolectric tests send JPush broadcasts to the app's own package and then check what follows:
 * the stored registration id, the message rebroadcast toward main, and the activity started when a
 * notification is opened. The opened intent is then launched to follow the chain one step further.
 * The last test saves an activity's state, clears the data engine and restores activities from
 * that state, to check that only the first restore refills the engine.
 */
package cn.syterix.bobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;
import cn.syterix.bobo.activity.BBActivityMain;
import cn.syterix.bobo.activity.BBActivityProgram;
import cn.syterix.bobo.activity.BBActivityPushMessage;
import cn.syterix.bobo.activity.BBActivityWelcome;
import cn.syterix.bobo.base.data.TFChannel;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.utils.TFSharePreferenceKeeper;

/** Issue 12: push messages and the saved state of a process that died. */
public class PushStateTest extends BBTestBase {

	private final Application mApp = RuntimeEnvironment.getApplication();

	private Intent push(String action) {
		Intent intent = new Intent(action);
		// Setting the package limits delivery to receivers in this app.
		intent.setPackage(mApp.getPackageName());
		return intent;
	}

	@Test
	public void registrationIdIsStoredAndCustomMessagesGoOnToMain() throws Exception {
		mApp.sendBroadcast(push(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-42"));
		// The id is stored under the jpushid preference, which reads as "" until then.
		waitFor(() -> "reg-42".equals(TFSharePreferenceKeeper.getStringValue(mApp, "jpushid", "")));

		mApp.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_TITLE, "标题")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "内容").putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
		// A one-element array, because the lambda can only capture effectively final locals. The
		// loop keeps the last matching broadcast.
		final Intent[] passedOn = new Intent[1];
		waitFor(() -> {
			List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
			for (Intent i : sent) {
				if (BBActivityMain.MESSAGE_RECEIVED_ACTION.equals(i.getAction())) {
					passedOn[0] = i;
				}
			}
			return passedOn[0] != null;
		});
		assertEquals("标题", passedOn[0].getStringExtra(BBActivityMain.KEY_TITLE));
		assertEquals("内容", passedOn[0].getStringExtra(BBActivityMain.KEY_MESSAGE));
		assertEquals("{}", passedOn[0].getStringExtra(BBActivityMain.KEY_EXTRAS));
	}

	@Test
	public void openedNotificationWithAChannelOpensItsProgramThroughWelcome() throws Exception {
		// A channelid in the extras routes the opened notification through the welcome screen.
		mApp.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "{\"channelid\":4}"));
		final Intent[] opened = new Intent[1];
		waitFor(() -> (opened[0] = shadowOf(mApp).getNextStartedActivity()) != null);
		assertEquals(BBActivityWelcome.class.getName(), opened[0].getComponent().getClassName());
		// The default of 1 makes a missing flag fail the check instead of passing.
		assertEquals(2, opened[0].getIntExtra("welcome_from_flag", 1));

		// Launching welcome with that intent starts the program screen as a pushed entrance,
		// carrying channel 4.
		Intent program = waitForStarted(launch(BBActivityWelcome.class, opened[0]));
		assertEquals(BBActivityProgram.class.getName(), program.getComponent().getClassName());
		assertEquals(2, program.getIntExtra("entrance", 1));
		assertEquals(4, ((TFChannel) program.getSerializableExtra("channel_info")).getChannelId());
	}

	@Test
	public void otherOpenedNotificationShowsThePushMessage() throws Exception {
		mApp.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "通知")
				.putExtra(JPushInterface.EXTRA_ALERT, "今晚八点直播").putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
		final Intent[] opened = new Intent[1];
		waitFor(() -> (opened[0] = shadowOf(mApp).getNextStartedActivity()) != null);
		assertEquals(BBActivityPushMessage.class.getName(), opened[0].getComponent().getClassName());

		BBActivityPushMessage message = launch(BBActivityPushMessage.class, opened[0]);
		assertEquals("今晚八点直播", ((TextView) message.findViewById(R.id.text_content)).getText().toString());
		// The title comes from the app's string resource, not from the notification title sent.
		assertEquals(message.getString(R.string.title_jpush), ((TextView) message.findViewById(R.id.text_title)).getText().toString());
	}

	@Test
	public void aRestoredActivityReloadsTheEngineOnce() throws Exception {
		login(MOBILE, PASSWORD);
		Intent intent = new Intent().putExtra(JPushInterface.EXTRA_ALERT, "");
		ActivityController<BBActivityPushMessage> first = Robolectric.buildActivity(BBActivityPushMessage.class, intent).setup();
		Bundle saved = new Bundle();
		// Saved once, and then passed to each later setup so those activities are created as
		// restored.
		first.saveInstanceState(saved);

		// The process dies: a new engine holds nothing and asks to be restored.
		TFDataEngine engine = TFDataEngine.getInstance(mApp);
		TFDataEngine.clear();
		engine.setNeedRestore(true);
		Robolectric.buildActivity(BBActivityPushMessage.class, intent).setup(saved);
		// The restored activity refilled the engine with the user who logged in, whose id is 1.
		assertEquals("1", engine.getUserInfo().getUserId());

		// Only the first restored activity reloads the engine.
		engine.setUserInfo(null);
		Robolectric.buildActivity(BBActivityPushMessage.class, intent).setup(saved);
		assertNull(engine.getUserInfo());
	}
}
