package cn.syterix.bobo.base.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选中的图片: static holder of the picked image paths (drr) and their decoded bitmaps (bmp).
 */
public class TFBimp {

	// 最长边上限(像素)
	private static final int MAX_SIZE = 1000;

	public static int max = 0;

	public static List<String> drr = new ArrayList<String>();

	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	/**
	 * Decodes the image file scaled down by a power of two until both sides are at most 1000 px.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}

		int scale = 1;
		while ((options.outWidth / scale) > MAX_SIZE || (options.outHeight / scale) > MAX_SIZE) {
			scale *= 2;
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
