/*
 * Plays a TV channel's live stream or a time-bounded replay through a bound VideoService, with a
 * tab pager below for the program and comment lists. On start it chains three server requests: the
 * IP check (34), the play-permission check (33) and the channel detail (19). Each success in
 * onResult fires the next, and the detail reply supplies the play path and binds the service.
 * Playback opens only once the service is connected and the video surface exists. From then on,
 * player callbacks are posted as message codes to a main-thread handler that drives the loading
 * view, seek bar and controls, while sensor-driven rotation switches between full-screen landscape
 * and portrait layouts.
 */
package cn.syterix.bobo.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.syterix.bobo.R;
import cn.syterix.bobo.activity.menu.BBActivityOpenVip;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFChannel;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFUserInfo;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.ui.TFPagerSlidingTabStrip;
import cn.syterix.bobo.base.ui.TFSeekBar;
import cn.syterix.bobo.base.ui.TFTextView;
import cn.syterix.bobo.base.ui.player.VideoService;
import cn.syterix.bobo.base.ui.player.VideoView;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFLog;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFSharePreferenceKeeper;
import cn.syterix.bobo.base.utils.TFStrings;
import cn.syterix.bobo.base.utils.TFUtils;
import cn.syterix.bobo.fragment.BBFragmentCommentList;
import cn.syterix.bobo.fragment.BBFragmentProgramList;
import cn.syterix.bobo.utils.sensor.ChangeOrientationHandler;
import cn.syterix.bobo.utils.sensor.OrientationSensorListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BBActivityProgram extends TFActivityBase implements
		VideoView.SurfaceCallback, SeekBar.OnSeekBarChangeListener,
		View.OnClickListener, VideoService.PlayerListener,
		BBFragmentProgramList.VideoPlayCallback {
	/**
	 * Message codes for handler. The player listener callbacks post these instead of touching
	 * views, so all UI work runs on the thread that created handler.
	 */
	private static final int OPEN_FILE = 0;
	private static final int OPEN_START = 1;
	private static final int OPEN_SUCCESS = 2;
	private static final int OPEN_FAILED = 3;
	private static final int HW_FAILED = 4;
	private static final int BUFFER_START = 5;
	private static final int BUFFER_PROGRESS = 6;
	private static final int BUFFER_COMPLETE = 7;
	private static final int SEEK_START = 8;
	private static final int SEEK_COMPLETE = 9;
	private static final int SEEK_PROCESS = 10;

	private ViewPager mViewPager;
	private TFPagerSlidingTabStrip mPagerSlidingTabStrip;
	private SlidTabPagerAdapter mTabAdapter;
	private BBFragmentProgramList mFragmentProgramList;

	/**
	 * Two halves of a handshake. Whichever of onServiceConnected and onSurfaceCreated arrives
	 * second finds the other flag already true and posts OPEN_FILE, so the player is initialized
	 * only when it has both a service and a display.
	 */
	private boolean surfaceCreated = false;
	private boolean serviceConnected = false;
	private VideoService mVideoService;
	
	private boolean Ishwcoder =false;
	
	private String mVideoName;

	private View mMediaBottomView;
	private View mMediaTopView;

	private VideoView mSurfaceView;
	private LinearLayout mLoadingView;
	private TFTextView mLoadingMessage;
	private View mLanPorView;
	private TextView mChannelName;
	private TextView mStartTime;
	private TextView mEndTime;
	/**
	 * Static, so it is shared by every instance. onConfigurationChanged sets it from the current
	 * configuration, the back button clears it, and layout and control toggling read it.
	 */
	public static boolean mIsLand = false;
	private ProgressBar mProgress;
	private TFSeekBar mSeekbar;
	private Handler mHandler;
	private PopupWindows mPopupWindows;
	private MyTimerTask mTimerTask;
	private Timer mTimer;
	private Timer mSeekTimer;
	private OrientationSensorListener mListener;
	/**
	 * Milliseconds before the control bars hide after the last touch, followed by the repeat
	 * period of that task; the task cancels itself on its first run.
	 */
	private int DELAY_TIME = 5000;
	private int PERIOD_TIME = 1000;
	/**
	 * Static flag set when the back button forces portrait. While it is true,
	 * onConfigurationChanged no longer hands orientation back to the sensor.
	 */
	public static boolean mIsHand = false;
	private ImageButton mImagePlayer;
	private ImageButton mImageLanPor;
	private SensorManager mSensorManager;
    private Sensor mSensor;
    private Handler mSensorHandler;
    private TFChannel mChannel;
	private TFUserInfo mUserInfo;
	
	private Context mContext;
	/**
	 * These are keys, not display text: SlidTabPagerAdapter resolves each through TFStrings for
	 * the tab title, and the array length is the tab count.
	 */
	private String[] mTabMenuStr = new String[] { "lable_program_list", "lable_comment_list" };
	/**
	 * Single-element array holding the channel's live play path, filled by onChannelInfo. The
	 * element stays null until then, or if the channel list is empty.
	 */
	private String[] mVideoUri=new String[1];
	/**
	 * Becomes true once a replay has been requested; from then on OPEN_FAILED no longer writes the
	 * path-error message.
	 */
	boolean  isbackreview=false;
	/**
	 * True while buffering or while the user drags the seek bar. The progress timer skips its
	 * updates meanwhile, so it does not move the thumb under the user's finger.
	 */
	boolean isChanging=false;
	private TimerTask mSeekTimerTask;
	
	private int mEntrance;

	private void onPopupDismiss() {
		if (mPopupWindows != null) {
			mPopupWindows.dismiss();
		}
	}

	/**
	 * Constructing one shows it at once: the constructor inflates the statement layout, starts the
	 * fade and slide animations, fills the screen and calls showAtLocation at the bottom of the
	 * given parent.
	 */
	private class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.view_statement, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
	        ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_in));
	        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(null);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
						
			TFTextView hulue = (TFTextView) view.findViewById(R.id.item_hulue);
			TFTextView iknow = (TFTextView) view.findViewById(R.id.item_iknown);
			// 设置按钮监听
			hulue.setOnClickListener(popItemClickListener);
			iknow.setOnClickListener(popItemClickListener);
		}
	}

	/**
	 * Both items only dismiss the popup; the preference was already cleared when the popup was
	 * shown.
	 */
	private View.OnClickListener popItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_iknown:
			case R.id.item_hulue:
				onPopupDismiss();
				break;
			}
		}
	};

	/**
	 * Runs the UI reaction to each player event. OPEN_FILE sets up and initializes the player,
	 * OPEN_SUCCESS starts it, the buffer codes show or hide the loading view, and SEEK_PROCESS,
	 * posted by the replay timer, moves the seek bar. Codes with no case are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case OPEN_FILE:
				/** 是否显示横竖屏提示 */
				boolean lanpor = TFSharePreferenceKeeper.getBooleanValue(
						mContext, "lan_por", true, true);
				// The preference defaults to true and is written false the first time the hint
				// shows, so the rotation hint appears only on the first open.
				if (lanpor) {
					mLanPorView.setVisibility(View.VISIBLE);
					/** 赋值false */
					TFSharePreferenceKeeper.keepBooleanValue(
							mContext, "lan_por", false, true);
				} else {
					mLanPorView.setVisibility(View.GONE);
				}
				
				/** 是否第一次显示免流量 */
				boolean statement = TFSharePreferenceKeeper.getBooleanValue(
						mContext, "statement", true, true);
				// The statement shows only on the first open over an APN reported as "ctnet" or
				// "ctwap". On other networks the preference stays true, so it can still appear on
				// a later open over one of those.
				if (statement&&(TFUtils.getApnType(mContext).equals("ctnet")|| TFUtils.getApnType(mContext).equals("ctwap"))) {
					mPopupWindows = new PopupWindows(mContext, mSurfaceView);
					/** 赋值false */
					TFSharePreferenceKeeper.keepBooleanValue(
							mContext, "statement", false, true);
				}

				// The listener and display are set before initialize so that open callbacks reach
				// this activity and frames reach the surface. The display step is skipped when the
				// surface view is absent.
				mVideoService.setPlayerListener(BBActivityProgram.this);
				if (mSurfaceView != null) {
					mVideoService.setDisplay(mSurfaceView.getHolder());
				}
				mVideoService.initialize(mContext,BBActivityProgram.this,
						mVideoUri,0L,true);
				break;
			case OPEN_START:
				setVideoLoadingViewMessage(getResources().getString(R.string.player_play_soon));
				setVideoLoadingViewVisibility(View.VISIBLE);
				break;
			case OPEN_SUCCESS:
				if(mVideoService!=null) {
					setVideoLayout();
				}
				setVideoLoadingViewVisibility(View.GONE);
				mVideoService.start();
				TFLog.d("BBActivityProgram", "OPEN_SUCCESS");
				// 设置视频播放时联动滚动条事件
				if (viewdur > 0) {
					// Reached only when viewdur, the replay length in whole minutes, is positive,
					// and live mode sets it to 0. A 59-second replay gives (59000/1000)/60 = 0 and
					// so gets no progress timer.
					try {
						// The timer of an earlier open (e.g. before the screen was left) goes first.
						stopSeekLockTimer();
						mSeekTimer = new Timer();
						mSeekTimerTask = new TimerTask() {
							@Override
							public void run() {
								if(!isChanging){
									handler.sendEmptyMessageDelayed(SEEK_PROCESS, 0);
								}
							}
						};
						// Every 10 ms the task posts SEEK_PROCESS back to this handler, because
						// the seek bar and time text must be changed on the main thread, not on
						// the timer thread.
						mSeekTimer.schedule(mSeekTimerTask, 0, 10);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case OPEN_FAILED:
				// After a replay request, a failure leaves the loading text as it was.
				if (!isbackreview) {
					setVideoLoadingViewMessage(getString(R.string.player_path_error));
				}
				break;
			case HW_FAILED://硬解码失败回调
				if(mVideoService!=null){
					// After a hardware render failure, the surface is initialized again with the
					// flag false, whereas initVideoView passed true.
					Ishwcoder=false;
					mSurfaceView.initialize(BBActivityProgram.this,
							BBActivityProgram.this,Ishwcoder);
				}
				break;
			case BUFFER_START:
				isChanging=true;
				setVideoLoadingViewMessage(TFStrings.get(mContext, "player_play_soon"));
				setVideoLoadingViewVisibility(View.VISIBLE);
				break;
			case BUFFER_COMPLETE:
				isChanging=false;
				setVideoLoadingViewVisibility(View.GONE);
				// Drops any queued BUFFER_PROGRESS so that it cannot act after buffering has
				// ended.
				handler.removeMessages(BUFFER_PROGRESS);
				break;
			case SEEK_PROCESS:
				// Progress is the player position, on the same scale as the seek bar maximum that
				// videoPlayCallback sets to endtime minus starttime.
				mSeekbar.setProgress((int) mVideoService.getCurrentPosition());
				// Shows the time remaining. With a span of 1,800,000 and a position of 600,000,
				// the text is formatted from 1,200,000.
				mEndTime.setText(TFUtils.formatTime(endtime - starttime - mVideoService.getCurrentPosition(),
						"mm:ss"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * onServiceConnected pairs with onSurfaceCreated (see surfaceCreated). A disconnect clears
	 * mVideoService, so the null checks elsewhere skip player calls.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			mVideoService = ((VideoService.LocalBinder) service).getService();
			serviceConnected = true;
			if (surfaceCreated) {
				handler.sendEmptyMessage(OPEN_FILE);
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			serviceConnected = false;
			mVideoService = null;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch restarts the countdown that hides the control bars.
		StartLockWindowTimer();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode,
			String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		switch (requestID.getRequestID()) {
			// The IP check failed. The error text replaces the loading message and the spinner
			// gives way to the play button, whose click retries from the channel-detail request.
			case 34: {
				setVideoLoadingViewMessage(errorDesc);
				setVideoLoadingViewVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
				mImagePlayer.setVisibility(View.VISIBLE);
				break;
			}
			// Play permission was refused, so the VIP screen opens for a result; onActivityResult
			// then either re-checks permission or leaves.
			case 33: {
				showToast(TFStrings.get(mContext,"toast_no_pay_user"));
				Intent intent=new Intent(mContext,BBActivityOpenVip.class);
				startActivityForResult(intent, 122);
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		// Each success starts the next request: 34 leads to requestValidPlay, 33 to
		// requestProgramDetail, and 19 to onChannelInfo. A null object from getParamsFromResp ends
		// the chain with no further call.
		JSONObject data = null;
		try {
			data = getParamsFromResp(requestID, result);
			if (data != null) {
				switch (requestID.getRequestID()) {
					case 19: {
						onChannelInfo(data.toString());
						break;
					}
					case 34: {
						this.requestValidPlay();
						break;
					}
					case 33: {
						this.requestProgramDetail();
						break;
					}
					default:
						break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON error, including one thrown inside onChannelInfo, is reported through the
			// two-argument onError with code "10003".
			onError(requestID, "10003");
		}
	}

	/**
	 * mEntrance is read only when extras exist. Without them it keeps the field default 0 and
	 * mChannel is an empty TFChannel, so doBack just finishes.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mUserInfo = TFDataEngine.getInstance(this).getUserInfo();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mChannel = (TFChannel) bundle.get("channel_info");
			mEntrance = getIntent().getIntExtra("entrance", 1);
		} else {
			mChannel = new TFChannel();
		}
		// The sensor service and listener are created here, before any view exists; onPause and
		// onResume later unregister and register the same listener.
		enableSensor();
		setContentView(R.layout.activity_program_detail);
		initViews();
	}

	private void initViews() {
		initVideoView();
		initTabStrip();
		// Starts the request chain that ends in playback.
		requestValidIP();
	}

	private void initVideoView() {
		mLanPorView = findViewById(R.id.layout_lan_por);
		mLanPorView.setOnClickListener(this);
		mChannelName = (TextView) findViewById(R.id.video_name);

		mSeekbar = (TFSeekBar) findViewById(R.id.seekbar);
		mSeekbar.setOnSeekBarChangeListener(this);
		// The seek bar stays disabled in live mode; only videoPlayCallback enables it.
		mSeekbar.setEnabled(false);
		mStartTime = (TextView) findViewById(R.id.time_current);
		mEndTime = (TextView) findViewById(R.id.time_total);
		mProgress = (ProgressBar) findViewById(R.id.id_pbar);
		mImagePlayer = (ImageButton) findViewById(R.id.play_button);
		mImagePlayer.setOnClickListener(this);
		mImageLanPor = (ImageButton) findViewById(R.id.back_button);
		mImageLanPor.setOnClickListener(this);
		mMediaTopView = findViewById(R.id.video_top_controller);
		mMediaBottomView = findViewById(R.id.video_bottom_controller);
		mLoadingView = (LinearLayout) findViewById(R.id.view_video_loading);
		mLoadingMessage = (TFTextView) findViewById(R.id.loading_message);
		
		mSurfaceView= (VideoView) findViewById(R.id.surface_view);
		// The surface starts with the flag true; the HW_FAILED case initializes it again with
		// false.
		mSurfaceView.initialize(this, this,true);
		findViewById(R.id.rl_play_container).setOnClickListener(this);
	}

	private void initTabStrip() {
		mPagerSlidingTabStrip = (TFPagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabAdapter = new SlidTabPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mTabAdapter);
		// Converts 4 dp to pixels for the current screen density.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		mViewPager.setPageMargin(pageMargin);
		mPagerSlidingTabStrip.setViewPager(mViewPager);
	}

	/** 提交验证ip请求 */
	private void requestValidIP() {
		String url = TFAppConfig.SERVER_URL + "channel/check/ip?";
		String param = "";
		this.postMessage(34, url, "GET", "0", param);
	}

	/** 提交验证权限请求 */
	private void requestValidPlay() {
		// User info is fetched again on each call instead of reusing the value from onCreate. When
		// no user exists, an empty id is sent.
		mUserInfo = TFDataEngine.getInstance(this).getUserInfo();
		String param = TFMessageFactory.validPlayMsg(
								mUserInfo != null ? mUserInfo.getUserId() : "",
								mChannel.getChannelId(), "");
		String url = TFAppConfig.SERVER_URL + "channel/check/play?";
		this.postMessage(33, url, "GET", "0", param);
	}
	
	/** 提交频道信息请求 */
	private void requestProgramDetail() {
		String param = TFMessageFactory.getChannelDetailMsg(
				mUserInfo != null ? mUserInfo.getUserId() : "",
				mChannel.getChannelId(), "");
		String url = TFAppConfig.SERVER_URL + "channel/get?";
		this.postMessage(19, url, "GET", "0", param);
	}

	/**
	 * 处理显示频道信息
	 */
	private void onChannelInfo(final String result) throws JSONException {
		/**频道列表，播放地址等*/
		TFChannel channel = new TFChannel().initFromChannelDetailJson(result);
		// mFragmentProgramList is set only when the adapter builds tab 0, and this call uses it
		// with the freshly parsed channel.
		mFragmentProgramList.setShareInfo(channel);
		List<TFChannel> channleList=channel.getChannelList();
		// Only the first entry of the channel list is played. An empty list leaves no play path,
		// which the player reports as an open failure.
		mVideoUri[0]=channleList.isEmpty() ? null : channleList.get(0).getChannelPlayPath();
		// The title shown comes from the channel passed in the intent, not from the parsed reply.
		mVideoName = mChannel.getChannelName();
		mChannelName.setText(mVideoName);
		// When the intent's channel carries exactly this title, the title is also used as a
		// TFStrings key for the loading message.
		if ("当前无直播节目".equals(mChannel.getCurrProgramTitle())) {
			setVideoLoadingViewMessage(TFStrings.get(mContext, mChannel.getCurrProgramTitle()));
		}
		// If the service is already bound, no bind happens here and OPEN_FILE comes from
		// onSurfaceCreated instead.
		startPlayerService();
	}

	private void setVideoLoadingViewVisibility(int visibility) {
		mLoadingView.setVisibility(visibility);
	}

	private void setVideoLoadingViewMessage(String msg) {
		mLoadingMessage.setText(msg);
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		surfaceCreated = true;
		if (serviceConnected) {
			handler.sendEmptyMessage(OPEN_FILE);
		}
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
								 int height) {
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		// Losing the surface stops playback; the next onSurfaceCreated posts OPEN_FILE, which
		// initializes the player again.
		if (mVideoService != null) {
			mVideoService.stop();
		}
	}

	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop stopped and released the player, so a restart rebuilds the views and runs the
		// request chain again from the IP check.
		initViews();
	}

	private void startPlayerService() {
		// The flag prevents a second bind while a connection exists.
		if (!serviceConnected) {
			Intent serviceIntent = new Intent(this, VideoService.class);
			bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
		}
	}
	
	private void stopPlayerService(){
		try{
			// The service is unbound only when connected, and releaseContext runs whenever a
			// service reference remains. Any exception is printed and swallowed, so onDestroy
			// still reaches super.onDestroy.
			if (serviceConnected) {
				unbindService(serviceConnection);
				TFLog.d(">>>>>unbindService","unbindService");
			}
			if(mVideoService!=null){
				mVideoService.releaseContext();
				TFLog.d(">>>>>release","release");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_UI);
		// A new mHandler is made on each resume. MyTimerTask posts what=1 to it, which stops the
		// countdown and hides both control bars.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					// Cancelling the task here makes the repeating schedule fire only once per
					// countdown.
					stopLockTimer();
					mMediaTopView.setVisibility(View.INVISIBLE);
					mMediaBottomView.setVisibility(View.INVISIBLE);
				}
				super.handleMessage(msg);
			}
		};
		// A daemon timer created at the first onResume and kept until onDestroy. StartLockWindowTimer
		// needs it, so it must not run before the first onResume.
		if (mTimer == null) {
			mTimer = new Timer(true);
		}
		this.StartLockWindowTimer();
	}

	public void onPause() {
		super.onPause();
		// The sensor is off while the screen is away; onResume registers it again.
		disableSensor();
		// Only a playing video is paused; onStop then stops it and releases the service context.
		if(mVideoService!=null&&mVideoService.isPlaying()){
			pasusePlayer();
			TFLog.d(">>>>>onPause", "pasusePlayer");
		}
	}

	public void onStop() {
		super.onStop();
		if (mVideoService != null) {
			stopPlayer();
			TFLog.d(">>>>>onStop", "stopPlayer");
			mVideoService.releaseContext();
			TFLog.d(">>>>>release", "release");
		}
	}

	public void onDestroy() {
		this.disableSensor();
		// Shutdown order: sensor off, replay progress timer cancelled, hide timer cancelled, then
		// the service is unbound and released before super.onDestroy.
		stopSeekLockTimer();
		if (mTimer != null) {
			mTimer.cancel();
		}
		stopPlayerService();
		super.onDestroy();
	}

	@Override
	public void onHWRenderFailed() {
		// Called from the player side, so it only posts HW_FAILED; handler reinitializes the
		// surface.
		handler.sendEmptyMessage(HW_FAILED);
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		if (mVideoService!= null) {
			setVideoLayout();
		}
	}

	private void setVideoLayout() {
		
	}

	/**
	 * Like the other player callbacks below, this only posts its code; handler does the view work.
	 */
	@Override
	public void onOpenStart() {
		handler.sendEmptyMessage(OPEN_START);
		TFLog.d(">>>>>onOpenStart", "onOpenStart");
	}

	@Override
	public void onOpenSuccess() {
		handler.sendEmptyMessage(OPEN_SUCCESS);
		TFLog.d(">>>>>onOpenSuccess", "onOpenSuccess");
	}

	@Override
	public void onOpenFailed() {
		handler.sendEmptyMessage(OPEN_FAILED);
	}

	@Override
	public void onBufferStart() {
		TFLog.d(">>>>>onBufferStart", "onBufferStart");
		handler.sendEmptyMessage(BUFFER_START);
		// The player stops while buffering, and onBufferComplete starts it again.
		stopPlayer();
	}

	@Override
	public void onBufferComplete() {
		TFLog.d(">>>>>onBufferComplete", "onBufferComplete");
		handler.sendEmptyMessage(BUFFER_COMPLETE);
		// Restarts only when the service exists and is not already playing.
		if (mVideoService != null && !mVideoService.isPlaying()) {
			startPlayer();
			TFLog.d(">>>>>onBufferComplete", "onBufferComplete player>>");
		}
	}

	private void pasusePlayer() {
		if(mVideoService!=null){
			mVideoService.pause();
		}
	}

	private void stopPlayer() {
		if(mVideoService!=null){
			mVideoService.stop();
		}
	}
	
	private void resetPlayer() {
		if(mVideoService!=null){
			mVideoService.reset();
		}
	}

	private void startPlayer() {
		// With no network the player is not started, and a toast appears instead.
		if (TFUtils.isNetworkConnected(mContext)) {
			mVideoService.start();
		} else {
			showToast(getString(R.string.player_network_eror));
		}
	}

	@Override
	public void onDownloadRateChanged(int kbPerSec) {
		
	}

	@Override
	public void onPlaybackComplete() {
		
	}

	@Override
	public void onNetWorkError() {
		showToast(getString(R.string.player_network_eror));
		// The toast shows either way; playback stops only if it was running.
		if(mVideoService.isPlaying()){
			stopPlayer();
		}
	}

	@Override
	public void onSeekComplete() {
		handler.sendEmptyMessage(SEEK_COMPLETE);
	}

	private void enableSensor() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Accelerometer readings go to OrientationSensorListener, which reports through
        // ChangeOrientationHandler.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorHandler = new ChangeOrientationHandler(this);
		mListener = new OrientationSensorListener(mSensorHandler);
        mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_UI);
	}
	
	public void disableSensor() {
		mSensorManager.unregisterListener(mListener);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any orientation other than landscape or portrait leaves mIsLand unchanged.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsLand = true;
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsLand = false;
		}
		setFullScreen();
		// Unless the user forced portrait with the back button, rotation is handed back to the
		// sensor after each change.
		if (!mIsHand) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		StartLockWindowTimer();
	}

	/**
	 * 设置全屏
	 */
	private void setFullScreen() {
		if (mIsLand) {
			mPagerSlidingTabStrip.setVisibility(View.GONE);
			mViewPager.setVisibility(View.GONE);
			mLanPorView.setVisibility(View.GONE);
			mMediaTopView.setVisibility(View.VISIBLE);
			// In both orientations, the bottom bar holding the seek bar stays hidden for live
			// streams.
			mMediaBottomView.setVisibility(isLive?View.INVISIBLE:View.VISIBLE);
		} else {
			mPagerSlidingTabStrip.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.VISIBLE);
			mMediaTopView.setVisibility(View.INVISIBLE);
			mMediaBottomView.setVisibility(isLive?View.INVISIBLE:View.VISIBLE);
		}
		full(mIsLand);
	}

	private void full(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Landscape sets the full-screen and no-limits window flags; portrait clears both.
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	private void doBack() {
		// Entrance 2 calls finishApp(JUMP_TO_MAIN); every other value, including the default 1, just
		// finishes this activity.
		if (mEntrance == 2) {
			finishApp(JUMP_TO_MAIN);
		} else {
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so the permission check runs again and on success leads to the
		// channel detail. Any other result leaves through doBack.
		if((-1) == resultCode) {
			requestValidPlay();
		} else {
			doBack();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		stopPlayer();
		// When BBActivityMain.isForeground is true, the default back handling runs; otherwise
		// doBack chooses between finish and finishApp.
		if (BBActivityMain.isForeground) {
			super.onBackPressed();
		} else {
			doBack();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_play_container: {
				// Landscape toggles both bars together, keyed on the top bar. Portrait toggles
				// only the bottom bar, keeps it hidden for live streams and always hides the top
				// bar.
				if (mIsLand) {
					if (mMediaTopView.getVisibility() == View.VISIBLE) {
						mMediaTopView.setVisibility(View.INVISIBLE);
						mMediaBottomView.setVisibility(View.INVISIBLE);
					} else {
						mMediaTopView.setVisibility(View.VISIBLE);
						mMediaBottomView.setVisibility(View.VISIBLE);
					}
				} else {
					if (mMediaBottomView.getVisibility() == View.VISIBLE) {
						mMediaBottomView.setVisibility(View.INVISIBLE);
					} else {
						mMediaBottomView.setVisibility(isLive ? View.INVISIBLE : View.VISIBLE);
					}
					mMediaTopView.setVisibility(View.INVISIBLE);
				}
				this.StartLockWindowTimer();
				break;
			}
			case R.id.play_button: {
				// Retries after an IP-check error by going straight to the channel-detail request,
				// skipping the IP and permission checks.
				setVideoLoadingViewMessage(getResources().getString(R.string.player_loading));
				mProgress.setVisibility(View.VISIBLE);
				mImagePlayer.setVisibility(View.GONE);
				this.requestProgramDetail();
				break;
			}
			case R.id.layout_lan_por: {
				mLanPorView.setVisibility(View.GONE);
				break;
			}
			case R.id.back_button: {
				/**
				 * 如果是全屏，则返回竖屏
				 */
				Configuration orientation = getResources().getConfiguration();
				if (orientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// Setting mIsHand keeps the next configuration change from returning
					// orientation to the sensor.
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					mIsLand = false;
					mIsHand = true;
				}
				break;
			}
		}
	}
	
	/**
	 * Builds the two tabs; building tab 0 also stores its fragment in mFragmentProgramList, which
	 * onChannelInfo needs.
	 */
	public class SlidTabPagerAdapter extends FragmentPagerAdapter {

		public SlidTabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TFStrings.get(mContext, mTabMenuStr[position]);
		}

		@Override
		public int getCount() {
			return mTabMenuStr.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			if (position == 0) {
				// newInstance is called on a fresh instance, and its result is cast to
				// BBFragmentProgramList.
				mFragmentProgramList = (BBFragmentProgramList) new BBFragmentProgramList().newInstance(mChannel);
				fragment = mFragmentProgramList;
			} else {
				fragment = BBFragmentCommentList.newInstance(mChannel.getChannelId());
			}
			return fragment;
		}
	}

	/**
	 * 开启定时器，延时后隐藏播放控制栏
	 */
	public void StartLockWindowTimer() {
		stopLockTimer();
		mTimerTask = new MyTimerTask();
		// Any earlier task is cancelled first, so only one countdown is pending; the first run
		// comes after DELAY_TIME (5000 ms).
		mTimer.schedule(mTimerTask, DELAY_TIME, PERIOD_TIME);
	}

	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}

	protected void stopLockTimer() {
		// Only the task is cancelled; mTimer stays usable for the next schedule until onDestroy
		// cancels it.
		if (mTimer != null && mTimerTask != null) {
			mTimerTask.cancel();
		}
	}
	protected void stopSeekLockTimer() {
		if (mSeekTimer != null && mSeekTimerTask != null) {
			// A cancelled Timer takes no new tasks, so OPEN_SUCCESS creates a new Timer for each
			// open.
			mSeekTimerTask.cancel();
			mSeekTimer.cancel();
		}
	}
	/**
	 * Starts true, so the bottom controls stay hidden until a replay is chosen.
	 */
	private boolean isLive=true;
	/**
	 * 直播
	 */
	@Override
	public void videoLivePlayCallback() {
		// The replay's progress task stops too (and a tick it already posted is dropped), else it
		// keeps moving the disabled seek bar.
		stopSeekLockTimer();
		handler.removeMessages(SEEK_PROCESS);
		pasusePlayer();
		stopPlayer();
		resetPlayer();
		// A viewdur of 0 keeps OPEN_SUCCESS from starting the progress timer, and the seek bar
		// returns to a disabled 0-of-100 state.
		isLive=true;
		viewdur=0;
		mSeekbar.setProgress(0);
		mSeekbar.setMax(100);
		mSeekbar.setEnabled(false);
		mStartTime.setText("00:00");
		mEndTime.setText("00:00");
		setVideoLoadingViewVisibility(View.VISIBLE);
		setVideoLoadingViewMessage("正在切换直播模式");
		mProgress.setVisibility(View.VISIBLE);
		mImagePlayer.setVisibility(View.GONE);
		// Before the service is bound there is nothing to switch; once bound, it opens the live
		// address itself (OPEN_FILE).
		if (mVideoUri != null && mVideoService != null) {
			mVideoService.setData(mVideoUri);
			mVideoService.openVideo(mContext);
			startPlayer();
		}
	}
	/**
	 * 回看
	 */
	private long starttime=0;
	private long endtime=0;
	private int viewdur=0;
	/**
	 * Switches to replay: the player is paused, stopped and reset, the seek bar spans endtime
	 * minus starttime, and the live path is reopened with the range appended.
	 */
	@Override
	public void videoPlayCallback(long _starttime,long _endtime) {		
		stopSeekLockTimer();
		pasusePlayer();
		stopPlayer();
		resetPlayer();
		isLive=false;
		starttime=_starttime;
		endtime=_endtime;
		// The span in whole minutes: starttime 3,600,000 and endtime 5,400,000 give
		// (1,800,000/1000)/60 = 30.
		viewdur = (int)(((endtime - starttime)/1000) / 60);
		mSeekbar.setProgress(0);
		mSeekbar.setMax((int)(endtime - starttime));
		mSeekbar.setEnabled(true);
		mEndTime.setText(TFUtils.formatTime(endtime-starttime,"mm:ss"));
		setVideoLoadingViewVisibility(View.VISIBLE);
		setVideoLoadingViewMessage("正在切换回看模式");
		mProgress.setVisibility(View.VISIBLE);
		mImagePlayer.setVisibility(View.GONE);
		if (mVideoUri != null) {
			try {
				// The range is appended in seconds, so the same times give
				// "&starttime=3600&endtime=5400" after the live path. mVideoUri itself is left
				// unchanged, so a later switch to live reuses it.
				String []mVideoUrls={mVideoUri[0]+"&starttime="+starttime/1000+"&endtime="+endtime/1000};
				mVideoService.setData(mVideoUrls);
				mVideoService.openVideo(mContext);
				startPlayer();
			} catch (Exception e) {
				// e.g. the service is not bound yet: the failure shows, and the play button is back.
				e.printStackTrace();
				setVideoLoadingViewMessage(getString(R.string.player_path_error));
				mProgress.setVisibility(View.GONE);
				mImagePlayer.setVisibility(View.VISIBLE);
				mSeekbar.setEnabled(false);
			}
		}
		// Set even when opening failed, so later OPEN_FAILED messages leave the loading text
		// alone.
		isbackreview=true;
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the progress timer's updates while the user drags.
		isChanging=true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks to the thumb's offset on the span scale, then lets the timer resume its updates.
		mVideoService.seekTo(seekBar.getProgress());
		isChanging=false;
	}
}
