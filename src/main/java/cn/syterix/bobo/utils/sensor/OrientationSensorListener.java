package cn.syterix.bobo.utils.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Turns accelerometer readings into the device's rotation angle and sends it to a handler.
 * Message contract: what = ORIENTATION_CHANGED, arg1 = angle in degrees 0..359 (0 upright,
 * 90 left side up, 180 upside down, 270 right side up); nothing is sent while the device lies flat.
 */
public class OrientationSensorListener implements SensorEventListener {

	public static final int ORIENTATION_CHANGED = 888;

	private Handler mHandler;

	public OrientationSensorListener(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = -event.values[0];
		float y = -event.values[1];
		float z = -event.values[2];
		// Flat (gravity mostly on z): the angle means nothing.
		if ((x * x + y * y) * 4 < z * z) {
			return;
		}
		int angle = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
		while (angle >= 360) {
			angle -= 360;
		}
		while (angle < 0) {
			angle += 360;
		}
		mHandler.obtainMessage(ORIENTATION_CHANGED, angle, 0).sendToTarget();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
