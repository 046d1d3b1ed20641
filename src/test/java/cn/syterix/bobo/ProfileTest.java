/*
 * Exercises the my-info screen: loading and saving the profile, the fallback head icon, and a new
 * head picture from the camera or the album, followed by its upload to the backend. Pictures are
 * real JPEG files written by writeImage. The camera is played by writing the file named in the
 * capture intent and handing the screen an OK result. The album reads from a media provider the
 * test registers. TFBimp's static pick state is shared with the app's album code, so it is emptied
 * before each test.
 */
package cn.syterix.bobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.syterix.bobo.activity.album.BBActivityAlbumBucket;
import cn.syterix.bobo.activity.menu.BBActivityMyInfo;
import cn.syterix.bobo.activity.menu.BBActivitySetting;
import cn.syterix.bobo.base.data.TFBimp;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.utils.TFAppConfig;

/** Issue 5: my info, a new head picture from the camera or the album, and its upload. */
public class ProfileTest extends BBTestBase {

	@Before
	public void clearPicks() {
		// These are statics, so values left by a previous test would remain; drr is later compared
		// with the picked path.
		TFBimp.max = 0;
		TFBimp.drr.clear();
		TFBimp.bmp.clear();
	}

	/** Opens my info from settings, as a logged-in user, and waits for the profile. */
	private BBActivityMyInfo openMyInfo() throws Exception {
		// Logs in so the screen has a user to load, and follows the settings entry so the screen
		// gets the intent settings builds.
		login(MOBILE, PASSWORD);
		BBActivitySetting setting = launch(BBActivitySetting.class);
		setting.findViewById(R.id.view_myinfo_container).performClick();
		Intent intent = waitForStarted(setting);
		final BBActivityMyInfo info = launch(BBActivityMyInfo.class, intent);
		waitFor(() -> visible(info, R.id.view_content_container));
		return info;
	}

	/** Taps the head picture and returns the popup it opens. */
	private static View openPopup(BBActivityMyInfo info) {
		info.findViewById(R.id.img_head_icon).performClick();
		// The popup lives in its own window rather than the activity's view tree, so the newest
		// window view in the global list is taken.
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		View popup = windows.get(windows.size() - 1);
		assertTrue(popup.findViewById(R.id.item_popupwindows_camera).isShown());
		return popup;
	}

	private static File writeImage(File file, int width, int height) throws Exception {
		// Writes a solid blue JPEG of the given size, creating the parent folder first; the width
		// is how later checks tell pictures apart.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Waits until the head picture shows a picked bitmap of this width. */
	private static void waitForHead(BBActivityMyInfo info, int width) throws Exception {
		final ImageView head = (ImageView) info.findViewById(R.id.img_head_icon);
		// Keeps polling while the drawable is a placeholder, another drawable type or a bitmap of
		// another width.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == width);
	}

	private static JSONObject backendUser() throws Exception {
		// User 1's record as the backend holds it, for checking what the screen saved.
		return new JSONObject(get("user/get?userid=1")).getJSONObject("object");
	}

	/** The host's media provider, holding these pictures. */
	private static class Pictures extends ContentProvider {
		/**
		 * File paths the provider reports, in the order given.
		 */
		private final String[] mPaths;

		Pictures(String... paths) {
			mPaths = paths;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns one DATA row per path, whatever its uri, projection, selection
			// or order.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : mPaths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Only query carries data; the other provider methods return empty answers.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void myInfoLoadsTheProfileAndSavesIt() throws Exception {
		// Points the head picture at an image the backend serves, so the screen has a picture that
		// loads.
		String pic = TFAppConfig.SERVER_URL + "pic/channel/1.png";
		get("user/update/headpic?userid=1&filepath=" + URLEncoder.encode(pic, "UTF-8"));
		BBActivityMyInfo info = openMyInfo();
		EditText nick = (EditText) info.findViewById(R.id.edit_nick_name);
		// The nickname user 1 is seeded with.
		assertEquals("播播测试", nick.getText().toString());
		final ImageView head = (ImageView) info.findViewById(R.id.img_head_icon);
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable);

		nick.setText("新昵称");
		((EditText) info.findViewById(R.id.edit_qq)).setText("12345");
		// A save shows the success toast, finishes the screen and updates both the user kept in
		// TFDataEngine and the backend record.
		info.findViewById(R.id.btn_ok).performClick();
		waitForToast("保存成功");
		assertTrue(info.isFinishing());
		assertEquals("新昵称", TFDataEngine.getInstance(null).getUserInfo().getNickName());
		assertEquals("12345", backendUser().getString("qq"));
	}

	@Test
	public void headPictureThatFailsToLoadShowsIcHead() throws Exception {
		// A path the backend does not serve, so the head image fails to load.
		String missing = TFAppConfig.SERVER_URL + "upload/missing.jpg";
		get("user/update/headpic?userid=1&filepath=" + URLEncoder.encode(missing, "UTF-8"));
		BBActivityMyInfo info = openMyInfo();
		final ImageView head = (ImageView) info.findViewById(R.id.img_head_icon);
		// Only the screen's onLoadFail sets the picture from the resource id.
		waitFor(() -> (int) ReflectionHelpers.getField(head, "mResource") == R.drawable.ic_head);
		// Besides the resource field, the drawable itself must have been created from ic_head.
		assertEquals(R.drawable.ic_head, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void cameraPictureIsScaledUploadedAndBecomesTheHead() throws Exception {
		BBActivityMyInfo info = openMyInfo();
		openPopup(info).findViewById(R.id.item_popupwindows_camera).performClick();
		Intent capture = waitForStarted(info);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The shot must go into the photo picker folder; the test then writes that file as the
		// camera would.
		assertTrue(output.getPath().startsWith(TFAppConfig.PHOTO_PICKER_IMG_FOLDER));
		// The host's camera writes the shot to the requested file.
		File shot = writeImage(new File(output.getPath()), 1600, 1200);
		shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
		// A 1600x1200 shot ends up 800 wide both on screen and in the shot file, so the file is
		// rewritten scaled before any upload.
		waitForHead(info, 800);
		assertEquals(800, BitmapFactory.decodeFile(shot.getPath()).getWidth());

		((EditText) info.findViewById(R.id.edit_nick_name)).setText("新昵称");
		info.findViewById(R.id.btn_ok).performClick();
		waitForToast("保存成功");
		// The new head URL lies under the server's upload folder and matches the backend record,
		// and downloading it yields the 800-wide image.
		String headpic = TFDataEngine.getInstance(null).getUserInfo().getHeadPic();
		assertTrue(headpic, headpic.startsWith(TFAppConfig.SERVER_URL + "upload/"));
		assertEquals(headpic, backendUser().getString("headpic"));
		assertEquals("新昵称", backendUser().getString("nickname"));
		try (InputStream in = new URL(headpic).openStream()) {
			assertEquals(800, BitmapFactory.decodeStream(in).getWidth());
		}
		assertTrue(info.isFinishing());
	}

	@Test
	public void albumReturnsThePickedPictureAndBackCancels() throws Exception {
		// No pictures on the device: the empty tip; back returns nothing.
		BBActivityAlbumBucket empty = launch(BBActivityAlbumBucket.class);
		// With no media provider registered, the album shows its empty tip and back leaves
		// RESULT_CANCELED.
		assertTrue(visible(empty, R.id.view_empty));
		empty.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());

		File dir = new File(TFAppConfig.WORK_FOLDER, "camera");
		File a = writeImage(new File(dir, "a.jpg"), 40, 30);
		File b = writeImage(new File(dir, "b.jpg"), 60, 30);
		// Registers a provider for MediaStore's authority, so the album's query returns a.jpg and
		// b.jpg.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Pictures(a.getPath(), b.getPath()));
		BBActivityMyInfo info = openMyInfo();
		openPopup(info).findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent open = waitForStarted(info);
		BBActivityAlbumBucket album = launch(BBActivityAlbumBucket.class, open);
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		assertEquals(2, grid.getCount());
		// Tapping cell 1 (b.jpg, 60 wide) sets RESULT_OK and leaves exactly that path in
		// TFBimp.drr; handing the result back to my info makes the 60-wide picture the head.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		assertEquals(Arrays.asList(b.getPath()), TFBimp.drr);
		shadowOf(info).receiveResult(open, Activity.RESULT_OK, null);
		waitForHead(info, 60);
	}

	@Test
	public void failedRequestsHideTheDialogAndShowTheError() throws Exception {
		BBActivityMyInfo info = openMyInfo();
		// The server refuses an empty nickname.
		((EditText) info.findViewById(R.id.edit_nick_name)).setText(" ");
		info.findViewById(R.id.btn_ok).performClick();
		waitForToast("昵称不能为空");
		// The waiting dialog is closed after the refused save, and the screen stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(info.isFinishing());

		// A camera that answers OK without a picture: the upload fails.
		openPopup(info).findViewById(R.id.item_popupwindows_camera).performClick();
		Intent capture = waitForStarted(info);
		// Removes the output file whether or not anything was written, so the OK result arrives
		// with no picture behind it.
		new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
		shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
		((EditText) info.findViewById(R.id.edit_nick_name)).setText("新昵称");
		info.findViewById(R.id.btn_ok).performClick();
		// With a valid nickname the save reaches the upload, which fails with the upload error
		// toast; the backend headpic stays empty and the screen stays open.
		waitForToast(info.getString(R.string.error_upload_file));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", backendUser().getString("headpic"));
		assertFalse(info.isFinishing());
	}
}
