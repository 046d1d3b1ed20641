/*
 * Drives the IPTV screens with user 1 logged in before each test. Boxes are bound directly on the
 * backend through user/bind/iptv, then the list screen, its delete mode, the QR capture screen and
 * the scan result screen are launched, and the outcome is checked against the backend's iptv list.
 * Scanning is simulated by firing the preview surface callbacks by hand and feeding the camera the
 * screen opened a synthetic NV21 frame that holds a QR code. Failures come from
 * sBackend.setFailure and from stopping the server, which a finally block restarts so later tests
 * find it running.
 */
package cn.syterix.bobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.syterix.bobo.activity.menu.BBActivityIPTV;
import cn.syterix.bobo.activity.menu.BBActivityScanSuccess;
import com.google.zxing.client.android.CaptureActivity;

/** Issue 10: the IPTV boxes list, unbinding, scanning a box's QR code and binding it. */
public class IptvTest extends BBTestBase {

	/**
	 * Preview frame size used by frame(); the NV21 buffer it sizes is W*H luminance bytes plus
	 * half as many chroma bytes, 640*480*3/2 = 460800.
	 */
	private static final int W = 640, H = 480;

	@Before
	public void loginUser() throws Exception {
		// Every test acts as seeded user 1, the user id that the bind and list paths below name.
		login(MOBILE, PASSWORD);
	}

	@Test
	public void listShowsBoxesOrEmpty() throws Exception {
		bind("BOX-A");
		bind("BOX-B");
		BBActivityIPTV screen = launch(BBActivityIPTV.class);
		ListView list = list(screen);
		// Waits for both rows and for the title's right button, which the user without boxes below
		// does not get.
		waitFor(() -> rows(list) == 2 && visible(screen, R.id.img_right));
		View row = list.getChildAt(1);
		// Row 1 holds the second box bound, so the list keeps bind order; its date column is today
		// because the box was bound moments ago.
		assertEquals("BOX-B", text(row, R.id.text_iptv_id));
		assertEquals(MOBILE, text(row, R.id.text_iptv_zh));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.text_iptv_time));

		// a user without boxes
		login("13900139000", "654321");
		// A second seeded account with no boxes gets the empty view with the no-box tip and no
		// delete button.
		BBActivityIPTV none = launch(BBActivityIPTV.class);
		waitFor(() -> visible(none, R.id.view_empty));
		assertEquals(none.getString(R.string.tip_no_bind_iptv), ((TextView) none.findViewById(R.id.text_empty)).getText().toString());
		assertFalse(visible(none, R.id.img_right));
	}

	@Test
	public void unbindTickedBoxes() throws Exception {
		bind("BOX-A");
		bind("BOX-B");
		bind("BOX-C");
		BBActivityIPTV screen = launch(BBActivityIPTV.class);
		ListView list = list(screen);
		deleteFirstAndThird(screen, list);
		// The row count drops locally at once, while the server side is polled afterwards: two
		// toasts, BOX-C gone, and the latest toast carrying the unbind label.
		assertEquals(1, rows(list));
		waitFor(() -> ShadowToast.shownToastCount() == 2 && !get(listPath()).contains("BOX-C"));
		assertEquals(screen.getString(R.string.lable_unbind_iptv), ShadowToast.getTextOfLatestToast());
		assertTrue(get(listPath()).contains("BOX-B"));
		assertFalse(get(listPath()).contains("BOX-A"));
	}

	@Test
	public void scanAndBind() throws Exception {
		BBActivityIPTV manage = launch(BBActivityIPTV.class);
		waitFor(() -> visible(manage, R.id.view_empty));
		manage.findViewById(R.id.ib_add_bind).performClick();
		Intent scan = waitForStarted(manage);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The capture screen is launched from the exact intent the list screen started.
		CaptureActivity capture = launch(CaptureActivity.class, scan);

		// the shadow surface never reports itself: tell the screen, then hand the camera a frame
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		// the camera the screen opened (the shadow keeps no handle to it)
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		// Once the frame decodes to IPTV-7788, capture starts the scan result screen with that
		// code as the ipvcode extra and finishes itself.
		shadowOf(camera).invokePreviewCallback(frame("IPTV-7788"));
		Intent result = waitForStarted(capture);
		assertEquals(BBActivityScanSuccess.class.getName(), result.getComponent().getClassName());
		assertEquals("IPTV-7788", result.getStringExtra("ipvcode"));
		assertTrue(capture.isFinishing());

		// The result screen binds the code, shows the success label and closes on confirm; a fresh
		// list screen then shows the new box as its only row.
		BBActivityScanSuccess success = launch(BBActivityScanSuccess.class, result);
		TextView text = (TextView) success.findViewById(R.id.text_scan_text);
		waitFor(() -> success.getString(R.string.lable_scan_success).equals(text.getText().toString()));
		success.findViewById(R.id.btn_iknown).performClick();
		assertTrue(success.isFinishing());

		BBActivityIPTV again = launch(BBActivityIPTV.class);
		waitFor(() -> rows(list(again)) == 1);
		assertEquals("IPTV-7788", text(list(again).getChildAt(0), R.id.text_iptv_id));
	}

	@Test
	public void bindFailureShowsScanError() throws Exception {
		// the server refuses the scanned code, then it is down while the code is bound
		sBackend.setFailure("user/bind/iptv", "IPTV识别码无效");
		// First case: the backend answers the bind path with an error message.
		assertScanError();
		// Second case: no server at all; startServerAgain reuses the same port, so the server URL
		// the app already read stays valid.
		stopServer();
		try {
			assertScanError();
		} finally {
			startServerAgain();
		}
	}

	/**
	 * Launches the result screen with a scanned code, as capture would, and waits for the error
	 * label while the confirm button stays shown.
	 */
	private static void assertScanError() throws Exception {
		BBActivityScanSuccess screen = launch(BBActivityScanSuccess.class, new Intent().putExtra("ipvcode", "IPTV-7788"));
		TextView text = (TextView) screen.findViewById(R.id.text_scan_text);
		waitFor(() -> screen.getString(R.string.lable_scan_error).equals(text.getText().toString()));
		assertTrue(visible(screen, R.id.btn_iknown));
	}

	/**
	 * Binds on the backend as user 1 without going through the app's screens.
	 */
	private static void bind(String code) throws Exception {
		get("user/bind/iptv?userid=1&vcode=" + code);
	}

	private static String listPath() {
		return "user/iptv/list?userid=1";
	}

	/** An NV21 frame: light grey, with the QR code's dark modules in the luminance plane. */
	private static byte[] frame(String text) throws Exception {
		// The 300x300 code is painted into the luminance plane shifted 170 columns and 90 rows,
		// which centres it: (640-300)/2 = 170 and (480-300)/2 = 90.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		byte[] frame = new byte[W * H * 3 / 2];
		// Both planes start at 0xEB; only luminance bytes under dark QR pixels are overwritten.
		Arrays.fill(frame, (byte) 0xEB);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				if (qr.get(x, y)) {
					frame[(y + 90) * W + x + 170] = 16;
				}
			}
		}
		return frame;
	}
}
