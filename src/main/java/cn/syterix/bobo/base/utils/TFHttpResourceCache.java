package cn.syterix.bobo.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * HTTP资源缓存 for TFHttpManager: reply bodies, images and their Last-Modified values, stored as
 * files under TFAppConfig.WORK_FOLDER + "cache/", named by the MD5 of the request URL.
 */
public class TFHttpResourceCache {

	private static final String CACHE_DIR = "cache/";

	/**
	 * Last-Modified stored for url, or "" when none is stored.
	 */
	public static String getFormatLastModified(String url) {
		try {
			return readText(getFile(url, ".lm"));
		} catch (IOException e) {
			return "";
		}
	}

	public static void setFormatLastModified(String url, String lastModified) {
		try {
			writeText(getFile(url, ".lm"), lastModified);
		} catch (IOException e) {
			TFLog.e("cache last modified failed:" + url);
		}
	}

	public static boolean saveResourceUTF8(String url, String body) {
		try {
			writeText(getFile(url, ".txt"), body);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The stored body for url. Throws IOException when nothing is stored.
	 */
	public static String getResourceUTF8(String url) throws IOException {
		return readText(getFile(url, ".txt"));
	}

	public static boolean cacheBitmap(String url, Bitmap bitmap) {
		File file = getFile(url, ".png");
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The stored image for url, or null when none is stored.
	 */
	public static Bitmap getBitmap(String url) {
		File file = getFile(url, ".png");
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	private static File getFile(String url, String suffix) {
		File dir = new File(TFAppConfig.WORK_FOLDER + CACHE_DIR);
		dir.mkdirs();
		return new File(dir, TFUtils.getMD5(url) + suffix);
	}

	private static String readText(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	private static void writeText(File file, String text) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}
}
