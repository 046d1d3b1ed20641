package cn.syterix.bobo.base.ui.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.view.SurfaceHolder;

import cn.syterix.bobo.base.utils.TFLog;

/**
 * Bound service that plays a channel's stream on the platform's MediaPlayer and reports what
 * happens to one PlayerListener. Only the first of the given URIs is played. Callbacks come on
 * the thread that opened the video (the main thread for the screens).
 */
public class VideoService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnVideoSizeChangedListener {

	private static final String TAG = "VideoService";

	/** What the player reports to the screen. */
	public static interface PlayerListener {
		void onHWRenderFailed();

		void onVideoSizeChanged(int width, int height);

		void onOpenStart();

		void onOpenSuccess();

		void onOpenFailed();

		void onBufferStart();

		void onBufferComplete();

		void onDownloadRateChanged(int kbPerSec);

		void onPlaybackComplete();

		void onNetWorkError();

		void onSeekComplete();
	}

	public class LocalBinder extends Binder {
		public VideoService getService() {
			return VideoService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	private PlayerListener mListener;
	private SurfaceHolder mHolder;
	private MediaPlayer mPlayer;
	private String[] mUris;
	private long mStartPos;
	// true from onPrepared until stop/reset/error/release
	private boolean mPrepared = false;
	// stop() was called on a prepared stream; start() prepares it again
	private boolean mStopped = false;
	// where stop() left the stream, or -1 when the next prepare is a new open
	private long mStoppedPos = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		releaseContext();
		super.onDestroy();
	}

	public void setPlayerListener(PlayerListener listener) {
		mListener = listener;
	}

	/** The surface to draw on; kept for players opened later. */
	public void setDisplay(SurfaceHolder holder) {
		mHolder = holder;
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	/**
	 * Takes the stream addresses and the start position (ms); open true opens the first address
	 * right away (both screens pass true and wait for onOpenSuccess).
	 */
	public void initialize(Context context, PlayerListener listener, String[] uris,
			long startPos, boolean open) {
		mListener = listener;
		mUris = uris;
		mStartPos = startPos;
		if (open) {
			openVideo(context);
		}
	}

	/** New stream addresses for the next openVideo (live, or replay with &starttime=&endtime=). */
	public void setData(String[] uris) {
		mUris = uris;
	}

	/**
	 * Prepares the first address asynchronously: onOpenStart now, then onOpenSuccess (at the start
	 * position) or onOpenFailed. The screen calls start() on success.
	 */
	public void openVideo(Context context) {
		mPrepared = false;
		mStopped = false;
		mStoppedPos = -1;
		mListener.onOpenStart();
		if (mUris == null || mUris.length == 0) {
			mListener.onOpenFailed();
			return;
		}
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnInfoListener(this);
			mPlayer.setOnSeekCompleteListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnVideoSizeChangedListener(this);
		} else {
			mPlayer.reset();
		}
		try {
			mPlayer.setDataSource(context, Uri.parse(mUris[0]));
			mPlayer.setDisplay(mHolder);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			TFLog.w(TAG, "open failed: " + mUris[0] + " " + e);
			mPlayer.reset();
			mListener.onOpenFailed();
		}
	}

	/** Plays once prepared; after stop() the stream is prepared again and goes on where it stopped. */
	public void start() {
		if (mPrepared) {
			mPlayer.start();
		} else if (mStopped) {
			mStopped = false;
			mPlayer.prepareAsync();
		}
	}

	public void pause() {
		if (isPlaying()) {
			mPlayer.pause();
		}
	}

	public void stop() {
		if (mPrepared) {
			mStoppedPos = mPlayer.getCurrentPosition();
			mPlayer.stop();
			mPrepared = false;
			mStopped = true;
		}
	}

	public void reset() {
		if (mPlayer != null) {
			mPlayer.reset();
		}
		mPrepared = false;
		mStopped = false;
		mStoppedPos = -1;
	}

	/** ms from the start of the stream. */
	public void seekTo(long ms) {
		if (mPrepared) {
			mPlayer.seekTo((int) ms);
		}
	}

	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	/** ms; 0 while nothing is open. */
	public long getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	/**
	 * Frees the player and forgets the screen (listener, surface). The binding stays;
	 * the next initialize opens a new player.
	 */
	public void releaseContext() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		mStopped = false;
		mStoppedPos = -1;
		mListener = null;
		mHolder = null;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		if (mStoppedPos >= 0) {
			// A restart after stop() is no new open: the stream plays on from where it stopped.
			mp.seekTo((int) mStoppedPos);
			mStoppedPos = -1;
			mp.start();
			return;
		}
		if (mStartPos > 0) {
			mp.seekTo((int) mStartPos);
		}
		mListener.onOpenSuccess();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			mListener.onBufferStart();
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			mListener.onBufferComplete();
		}
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		mListener.onSeekComplete();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mListener.onPlaybackComplete();
	}

	/** Before the stream opened it is an open failure; afterwards the stream was lost. */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		TFLog.w(TAG, "error " + what + "/" + extra);
		boolean opened = mPrepared || mStopped;
		mPrepared = false;
		mStopped = false;
		mStoppedPos = -1;
		if (opened) {
			mListener.onNetWorkError();
		} else {
			mListener.onOpenFailed();
		}
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		mListener.onVideoSizeChanged(width, height);
	}
}
