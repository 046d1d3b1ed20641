package com.google.zxing.client.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.syterix.bobo.R;
import cn.syterix.bobo.activity.menu.BBActivityScanSuccess;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFStrings;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

/**
 * 扫一扫: the app's own QR scan screen (zxing core only decodes). Shows the camera preview and
 * decodes one preview frame at a time off the UI thread. The first decoded text is the IPTV code:
 * it goes to BBActivityScanSuccess under "ipvcode", and this screen closes.
 */
public class CaptureActivity extends TFActivityBase implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Context mContext;
	private SurfaceView mPreviewView;// 预览
	private Camera mCamera;
	private boolean mHasSurface = false;// 预览surface已创建
	private int mFrameWidth;// 预览帧宽
	private int mFrameHeight;// 预览帧高

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_scan);
		initActionBar();
		mPreviewView = (SurfaceView) findViewById(R.id.preview_view);
		// The preview can start only once the surface exists.
		mPreviewView.getHolder().addCallback(this);
	}

	private void initActionBar() {
		showLeftDraw(getResources().getDrawable(R.drawable.btn_back),
				TFStrings.get(mContext, "title_setting"));
		setTitleText(TFStrings.get(mContext, "title_scan"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// No back camera, or it is busy or not permitted.
		if (mCamera == null) {
			showToast(TFStrings.get(mContext, "msg_camera_framework_bug"));
			finish();
			return;
		}
		if (mHasSurface) {
			startPreview(mPreviewView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		// 释放相机
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mCamera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Camera frames are landscape; turn the picture for a portrait screen.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mCamera.setDisplayOrientation(90);
		}
		Camera.Parameters params = mCamera.getParameters();
		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			mCamera.setParameters(params);
		}
		Camera.Size size = params.getPreviewSize();
		mFrameWidth = size.width;
		mFrameHeight = size.height;
		mCamera.startPreview();
		mCamera.setOneShotPreviewCallback(this);
	}

	/**
	 * One frame at a time: the next frame is asked for only after this one failed to decode.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		new DecodeTask(mFrameWidth, mFrameHeight).execute(data);
	}

	private void onDecoded(String text) {
		Intent intent = new Intent(mContext, BBActivityScanSuccess.class);
		intent.putExtra(TFConstant.KEY_EXTRA_VCODE, text);
		startMenuActivity(intent);
		finish();
	}

	/**
	 * Decodes an NV21 preview frame; its first width*height bytes are the luminance plane.
	 * Gives null when the frame holds no readable QR code.
	 */
	private class DecodeTask extends AsyncTask<byte[], Void, String> {
		private int mWidth;
		private int mHeight;

		DecodeTask(int width, int height) {
			mWidth = width;
			mHeight = height;
		}

		@Override
		protected String doInBackground(byte[]... frames) {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frames[0], mWidth,
					mHeight, 0, 0, mWidth, mHeight, false);
			try {
				return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)))
						.getText();
			} catch (ReaderException e) {
				return null;// 本帧没有二维码
			}
		}

		@Override
		protected void onPostExecute(String text) {
			if (isFinishing()) {
				return;
			}
			if (text != null) {
				onDecoded(text);
			} else if (mCamera != null) {
				// 取下一帧
				mCamera.setOneShotPreviewCallback(CaptureActivity.this);
			}
		}
	}

}
