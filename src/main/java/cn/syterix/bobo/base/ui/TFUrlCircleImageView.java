package cn.syterix.bobo.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.syterix.bobo.base.io.TFHttpManager;
import cn.syterix.bobo.base.utils.TFHttpResourceCache;
import cn.syterix.bobo.base.utils.TFLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Image view that loads its picture from a URL and draws it clipped to a circle. The picture is
 * fetched off the UI thread through TFHttpManager in Bitmap mode (cached by TFHttpResourceCache)
 * and posted back. The default drawable shows while loading and when loading fails. If the
 * view's Context implements UPUrlImageViewCallback, it is told when loading starts, fails or
 * succeeds.
 */
public class TFUrlCircleImageView extends ImageView {

	public static interface UPUrlImageViewCallback {
		void onLoadStart();

		void onLoadFail();

		void onLoadSuccess();
	}

	/** Cache type 1: a copy in TFHttpResourceCache is shown without asking the server again. */
	private static final int CACHE_TYPE_LOCAL_FIRST = 1;

	// Shared loader threads; daemon threads so they never keep the process alive.
	private static final ExecutorService sLoader = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "TFUrlImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private int mCacheType;// 缓存类型
	private int mImageWidth;// 图片宽度, 0 保持原图
	private int mImageHeight;// 图片高度, 0 保持原图
	private Drawable mDefaultDrawable;// 默认图片
	private String mUrl;// 当前加载的URL
	private final Path mClipPath = new Path();

	public TFUrlCircleImageView(Context context) {
		super(context);
	}

	public TFUrlCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout's android:src serves as the default until setDefaultDrawable is called.
		mDefaultDrawable = getDrawable();
	}

	public void setCacheType(int cacheType) {
		mCacheType = cacheType;
	}

	public void setImageWidth(int width) {
		mImageWidth = width;
	}

	public void setImageHeight(int height) {
		mImageHeight = height;
	}

	public void setDefaultDrawable(Drawable drawable) {
		mDefaultDrawable = drawable;
	}

	/**
	 * Shows the default drawable and starts loading url. An empty or null url keeps the default
	 * and counts as a failed load. A result that arrives after another url was set is dropped,
	 * so recycled list rows never show a previous row's picture.
	 */
	public void setImageFromUrl(final String url) {
		mUrl = url;
		setImageDrawable(mDefaultDrawable);
		if (TextUtils.isEmpty(url)) {
			notifyLoadFail();
			return;
		}
		if (getContext() instanceof UPUrlImageViewCallback) {
			((UPUrlImageViewCallback) getContext()).onLoadStart();
		}
		final int cacheType = mCacheType;
		final int width = mImageWidth;
		final int height = mImageHeight;
		sLoader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url, cacheType, width, height);
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(mUrl)) {
							return;
						}
						if (bitmap != null) {
							setImageBitmap(bitmap);
							if (getContext() instanceof UPUrlImageViewCallback) {
								((UPUrlImageViewCallback) getContext()).onLoadSuccess();
							}
						} else {
							setImageDrawable(mDefaultDrawable);
							notifyLoadFail();
						}
					}
				});
			}
		});
	}

	// Runs on a loader thread.
	private static Bitmap loadBitmap(String url, int cacheType, int width, int height) {
		Bitmap bitmap = null;
		try {
			if (cacheType == CACHE_TYPE_LOCAL_FIRST) {
				bitmap = TFHttpResourceCache.getBitmap(url);
			}
			if (bitmap == null) {
				Object result = TFHttpManager.sendMessage(url, "", TFHttpManager.GET, null, true, false, true);
				if (result instanceof Bitmap) {
					bitmap = (Bitmap) result;
				}
			}
		} catch (Exception e) {
			TFLog.e("url image load failed:" + url + ", " + e);
			return null;
		}
		if (bitmap != null && width > 0 && height > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}

	private void notifyLoadFail() {
		if (getContext() instanceof UPUrlImageViewCallback) {
			((UPUrlImageViewCallback) getContext()).onLoadFail();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Clip to the largest circle that fits inside the padding.
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		mClipPath.reset();
		mClipPath.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
