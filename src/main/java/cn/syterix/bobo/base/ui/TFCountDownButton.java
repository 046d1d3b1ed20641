package cn.syterix.bobo.base.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import cn.syterix.bobo.base.utils.TFStrings;

/**
 * Countdown for the "send SMS code" button. start() disables the button and shows the seconds left
 * on it; when the time is up the button is enabled again with the text it had at init.
 */
public class TFCountDownButton {
	private static final long COUNT_DOWN_MILLIS = 60 * 1000L;// 倒计时60秒
	private static final long INTERVAL_MILLIS = 1000L;

	private Context mContext;
	private Button mButton;
	private CharSequence mOriginalText;// 按钮原文字
	private CountDownTimer mTimer;

	public void init(Context context, Button button) {
		mContext = context;
		mButton = button;
		mOriginalText = button.getText();
	}

	public void start() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mButton.setEnabled(false);
		mTimer = new CountDownTimer(COUNT_DOWN_MILLIS, INTERVAL_MILLIS) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounded up, so the first tick shows 60 and the last one 1.
				long seconds = (millisUntilFinished + 999) / 1000;
				mButton.setText(String.format(TFStrings.get(mContext, "lable_resend"), seconds));
			}

			@Override
			public void onFinish() {
				mButton.setText(mOriginalText);
				mButton.setEnabled(true);
				mTimer = null;
			}
		};
		mTimer.start();
	}
}
