package cn.syterix.bobo.base.ui.player;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface the player draws on (layout id surface_view). It passes the holder's surface
 * callbacks on to the screen, which hands getHolder() to VideoService.setDisplay.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

	/** Surface life cycle as the screen sees it. */
	public static interface SurfaceCallback {
		void onSurfaceCreated(SurfaceHolder holder);

		void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

		void onSurfaceDestroyed(SurfaceHolder holder);
	}

	private SurfaceCallback mCallback;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets who gets the surface callbacks. Called again after a hardware render failure with
	 * hwDecode false; the callback is registered once however often this runs. hwDecode only picks
	 * the holder type (push buffers for the decoder's output, else a normal surface).
	 */
	@SuppressWarnings("deprecation")
	public void initialize(Activity activity, SurfaceCallback callback, boolean hwDecode) {
		mCallback = callback;
		SurfaceHolder holder = getHolder();
		holder.removeCallback(this);
		holder.setType(hwDecode ? SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS
				: SurfaceHolder.SURFACE_TYPE_NORMAL);
		holder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mCallback.onSurfaceCreated(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mCallback.onSurfaceChanged(holder, format, width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mCallback.onSurfaceDestroyed(holder);
	}
}
