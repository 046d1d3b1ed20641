package cn.syterix.bobo.utils.sensor;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

import cn.syterix.bobo.activity.BBActivityProgram;

/**
 * Turns the player screen with the device: takes OrientationSensorListener's angle messages and
 * requests landscape or portrait. While BBActivityProgram.mIsHand holds (the user went back to
 * portrait by hand) landscape is not requested; once the device is held upright again the manual
 * choice is over and the sensor decides again.
 */
public class ChangeOrientationHandler extends Handler {

	private Activity mActivity;

	public ChangeOrientationHandler(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != OrientationSensorListener.ORIENTATION_CHANGED) {
			return;
		}
		int angle = msg.arg1;
		int orientation;
		if (angle > 60 && angle < 120) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		} else if (angle > 240 && angle < 300) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if (angle > 330 || angle < 30) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			BBActivityProgram.mIsHand = false;
		} else {
			// between the ranges: keep what is there
			return;
		}
		if (BBActivityProgram.mIsHand) {
			return;
		}
		if (mActivity.getRequestedOrientation() != orientation) {
			mActivity.setRequestedOrientation(orientation);
		}
	}
}
