package cn.syterix.bobo.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.syterix.bobo.activity.BBActivityMain;
import cn.syterix.bobo.activity.BBActivityPushMessage;
import cn.syterix.bobo.activity.BBActivityWelcome;
import cn.syterix.bobo.base.data.TFChannel;
import cn.syterix.bobo.base.utils.TFLog;
import cn.syterix.bobo.base.utils.TFSharePreferenceKeeper;

import org.json.JSONException;

/**
 * 推送消息接收器: handles the push client's broadcasts. It stores the registration id as "jpushid",
 * passes custom messages on to BBActivityMain as MESSAGE_RECEIVED_ACTION, and opens the pushed
 * channel (through the welcome screen) or the push message screen when a notification is tapped.
 * Other actions, including MESSAGE_RECEIVED_ACTION itself, are ignored.
 */
public class JPushMessageReceiver extends BroadcastReceiver {

	private static final String TAG = "JPushMessageReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		TFLog.d(TAG, "onReceive:" + action);

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
			// 保存推送注册ID
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			TFSharePreferenceKeeper.keepStringValue(context, "jpushid", regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			// 自定义消息转发给主界面
			Intent msgIntent = new Intent(BBActivityMain.MESSAGE_RECEIVED_ACTION);
			msgIntent.setPackage(context.getPackageName());
			msgIntent.putExtra(BBActivityMain.KEY_TITLE, bundle.getString(JPushInterface.EXTRA_TITLE));
			msgIntent.putExtra(BBActivityMain.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
			msgIntent.putExtra(BBActivityMain.KEY_EXTRAS, bundle.getString(JPushInterface.EXTRA_EXTRA));
			context.sendBroadcast(msgIntent);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			// 用户点击了通知
			TFChannel channel = null;
			try {
				channel = new TFChannel().initFromJpushJson(bundle.getString(JPushInterface.EXTRA_EXTRA));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent openIntent;
			// Extras that are not a JSON object give no channel, and neither does one without
			// "channelid" (id 0).
			if (channel != null && channel.getChannelId() != 0) {
				// The welcome screen starts the app as usual and then opens the channel.
				openIntent = new Intent(context, BBActivityWelcome.class);
				openIntent.putExtra("welcome_from_flag", 2);
				openIntent.putExtra("channel_info", channel);
			} else {
				openIntent = new Intent(context, BBActivityPushMessage.class);
				openIntent.putExtras(bundle);
			}
			openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(openIntent);
		}
	}
}
