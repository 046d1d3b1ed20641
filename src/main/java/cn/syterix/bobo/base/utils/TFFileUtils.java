package cn.syterix.bobo.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件工具: reading, encoding and saving images.
 */
public class TFFileUtils {

	// 从文件读取图片; null when the file is missing or not an image
	public static Bitmap readBitMapFormPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	// 图片转为JPEG字节
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Saves the bitmap as a JPEG file at path, creating the missing folders first.
	 */
	public static void saveBitmap(String path, Bitmap bitmap) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
