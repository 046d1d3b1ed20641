/*
 * Plays a channel's video streams above a two-tab pager that lists the channel's programs and
 * comments. On creation it asks the server whether the user may play (request 32); success fetches
 * channel detail (request 18), whose child play paths become the playlist, and then the video
 * service is bound. Opening begins only once the service is connected and the surface exists, and
 * player callbacks become handler messages so views change on the main thread. A daemon Timer
 * hides the control bars after idle touches, and accelerometer and configuration changes switch
 * between landscape full screen and portrait.
 */
package cn.syterix.bobo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.syterix.bobo.R;
import cn.syterix.bobo.activity.menu.BBActivityOpenVip;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFChannel;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFUserInfo;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.ui.TFPagerSlidingTabStrip;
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

public class BBActivityProgram1 extends TFActivityBase implements View.OnClickListener,
        VideoView.SurfaceCallback, VideoService.PlayerListener {
    /**
     * Static, so shared by every instance; set from the current configuration in
     * onConfigurationChanged and cleared by the back button, and read by onClick to choose which
     * control bars to toggle.
     */
    public static boolean mIsLand = false; // 控制横竖屏
    /**
     * Set when the back button forces portrait; while it is true, onConfigurationChanged stops
     * handing orientation back to the sensor.
     */
    public static boolean mIsHand = false; // 用户手动点击切换屏幕
    /**
     * Created once in onResume and cancelled in onDestroy; each restart of the hide countdown
     * schedules a fresh task on it.
     */
    private Timer mTimer;
    private MyTimerTask mTimerTask;
    /**
     * Receives the timer ticks so the bars are hidden on the main thread rather than on the
     * Timer's own thread.
     */
    private Handler mHandler;
    // 缓冲相关内容
    private static final int OPEN_FILE = 0;
    /**
     * Codes posted to handler by the player callbacks and the service connection; they must stay
     * distinct, as handleMessage switches on them.
     */
    private static final int OPEN_START = 1;
    private static final int OPEN_SUCCESS = 2;
    private static final int OPEN_FAILED = 3;
    private static final int HW_FAILED = 4;
    private static final int BUFFER_START = 5;
    private static final int BUFFER_PROGRESS = 6;
    private static final int BUFFER_COMPLETE = 7;
    private static final int SEEK_START = 8;
    private static final int SEEK_COMPLETE = 9;
    /**
     * OPEN_FILE needs both the surface and the service, so each event sets its flag and posts
     * OPEN_FILE only if the other flag is already set; whichever arrives second triggers opening.
     */
    private boolean surfaceCreated = false;
    private boolean serviceConnected = false;

    /**
     * Starts false, is set false again on HW_FAILED, and no shown code makes it true.
     */
    private boolean Ishwcoder = false;

    private VideoService mVideoService;
    private VideoView mSurfaceView;
    private Handler mSensorHandler;
    private SensorManager mSensorManager;
    private OrientationSensorListener mListener;
    private Sensor mSensor;
    private LinearLayout mLoadingView;
    private TFTextView mLoadingMessage;
    /**
     * Filled by onChannelInfo with one play path per child channel, in list order, and must exist
     * before OPEN_FILE hands it to the service.
     */
    private String[] mVideoUri;
    private String mVideoName;
    private TextView mChannelName;
    private ImageButton mImagePlayer;// 显示控制条
    private View mLanPorView; // 首次进入视频提示框
    private ImageButton mImageLanPor;
    /**
     * Stays null unless OPEN_FILE decided to show the statement popup, which is why onPopupDismiss
     * checks it.
     */
    private PopupWindows mPopupWindows;
    private Context mContext;
    private TFUserInfo mUserInfo;
    private TFChannel mChannel;
    private long startpos;

    private TFPagerSlidingTabStrip mPagerSlidingTabStrip;

    private SlidTabPagerAdapter mTabAdapter;
    private ViewPager mViewPager;
    private View mMediaTopView;
    private View mMediaBottomView;
    /** 从哪个入口进入该Activity */
    private int mEntrance;

    /**
     * First tick after 5000 ms, then every 1000 ms until the task is cancelled.
     */
    private int DELAY_TIME = 5000;// 定时间隔
    private int PERIOD_TIME = 1000;// 周期时间

    /**
     * String keys looked up through TFStrings for the tab titles; the array length sets the tab
     * count, and index 0 must stay the program list to match getItem.
     */
    private String[] mTabMenuStr = {
            "lable_program_list",
            "lable_comment_list",
    };

    /**
     * Activity.onTouchEvent runs only for touches no view consumed, so any such touch restarts the
     * countdown that hides the control bars.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        StartLockWindowTimer();
        return super.onTouchEvent(event);
    }

    /**
     * Restarts the hide countdown: cancels the pending task and schedules a new one; mTimer must
     * already exist, so this only works after the first onResume.
     */
    public void StartLockWindowTimer() {
        stopLockTimer();
        // A TimerTask cannot be scheduled a second time, so each restart needs a new instance.
        mTimerTask = new MyTimerTask();
        mTimer.schedule(mTimerTask, DELAY_TIME, PERIOD_TIME);// 每隔1000ms发送一个信息提示
    }

    /**
     * Cancels only the task; the Timer stays alive so the next restart can reuse it.
     */
    protected void stopLockTimer() {
        if (mTimer != null && mTimerTask != null) {
            mTimerTask.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps on the play area toggle the controls: in landscape both bars follow the top bar's
        // state, in portrait only the bottom bar toggles and the top bar is kept hidden.
        switch (view.getId()) {
            case R.id.rl_play_container:
                if (true == mIsLand) {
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
                        mMediaBottomView.setVisibility(View.VISIBLE);
                    }
                    mMediaTopView.setVisibility(View.INVISIBLE);
                }
                StartLockWindowTimer();
                break;
            // Tapping the first-time hint overlay dismisses it.
            case R.id.layout_lan_por:
                mLanPorView.setVisibility(View.GONE);
                break;
            case R.id.back_button:
                // In landscape the back button forces portrait and marks the switch as manual, so
                // later configuration changes no longer return control to the sensor; in portrait
                // it does nothing.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mIsLand = false;
                    mIsHand = true;
                }
                break;

            default:
                break;
        }

    }

    private void onPopupDismiss() {
        if (mPopupWindows != null) {
            mPopupWindows.dismiss();
        }
    }

    @Override
    protected void onError(TFRequestID reqID, String code, String desc) {
        super.onError(reqID, code, desc);
        // A failed play check (request 32) sends the user to the VIP screen; its result comes back
        // to onActivityResult, which re-checks on success or leaves the screen otherwise.
        switch (reqID.getRequestID()) {
            case 32:
                showToast(TFStrings.get(mContext, "toast_no_pay_user"));
                Intent intent = new Intent(mContext, BBActivityOpenVip.class);
                // The request code is not checked in onActivityResult, which reacts to any result
                // code.
                startActivityForResult(intent, 122);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResult(TFRequestID reqID, String strJson) {
        super.onResult(reqID, strJson);
        try {
            // A null result from getParamsFromResp means there is nothing to act on, so the
            // response is dropped.
            JSONObject jsonObject = getParamsFromResp(reqID, strJson);
            if (jsonObject == null) {
                return;
            }
            // Responses chain: a passed play check (32) triggers the detail request, and the
            // detail (18) builds the playlist and binds the player.
            switch (reqID.getRequestID()) {
                case 18:
                    onChannelInfo(jsonObject.toString());
                    break;
                case 32:
                    requestProgramDetail();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure is reported through the two-argument onError with a fixed error
            // code.
            onError(reqID, "10003");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mUserInfo = TFDataEngine.getInstance(this).getUserInfo();
        Bundle extra = this.getIntent().getExtras();
        if (extra != null) {
            // The channel comes from the launching intent; entrance defaults to 1 when extras
            // exist but it is missing, and stays 0 when there are no extras, so doBack then only
            // finishes.
            mChannel = (TFChannel) extra.get("channel_info");
            mEntrance = getIntent().getIntExtra("entrance", 1);
        } else {
            // With no extras an empty channel is used, so the requests still run with whatever ids
            // it holds.
            mChannel = new TFChannel();
        }

        // onPause unregisters the listener and onResume registers it again; onDestroy unregisters it
        // for good.
        enableSensor();
        // The layout must be set before initViews, since every view lookup depends on it.
        setContentView(R.layout.activity_program_detail);
        initViews();
    }

    private void initViews() {
        // Views are wired first so the later server responses have their targets; the play check
        // goes out last.
        initVideoView();
        initTabStrip();
        requestValidPlay();
    }

    private void initVideoView() {
        mLanPorView = this.findViewById(R.id.layout_lan_por);
        mLanPorView.setOnClickListener(this);
        mChannelName = (TextView) this.findViewById(R.id.video_name);
        mImageLanPor = (ImageButton) this.findViewById(R.id.back_button);
        mImageLanPor.setOnClickListener(this);
        mMediaTopView = this.findViewById(R.id.video_top_controller);
        mMediaBottomView = this.findViewById(R.id.video_bottom_controller);
        mLoadingView = (LinearLayout) this.findViewById(R.id.view_video_loading);
        mLoadingMessage = (TFTextView) this.findViewById(R.id.loading_message);
        mSurfaceView = (VideoView) this.findViewById(R.id.surface_view);
        // Passes true as the last flag here; the HW_FAILED message re-initializes with false.
        mSurfaceView.initialize(this, this, true);
        this.findViewById(R.id.rl_play_container).setOnClickListener(this);
    }

    /**
     * 初始化 滑动tab
     */
    private void initTabStrip() {
        mPagerSlidingTabStrip = (TFPagerSlidingTabStrip) this.findViewById(R.id.tabs);
        mViewPager = (ViewPager) this.findViewById(R.id.pager);
        mTabAdapter = new SlidTabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mTabAdapter);

        // Converts 4 dp to pixels for the page gap; on a screen with density 2.0 that is 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);
        mPagerSlidingTabStrip.setViewPager(mViewPager);
    }

    /**
     * 判断是不是点播用户
     */
    private void requestValidPlay() {
        // Sends an empty user id when no user info is stored.
        String msg = TFMessageFactory.validPlayMsg(mUserInfo != null ? mUserInfo.getUserId() : "", mChannel.getChannelId(), "");
        postMessage(32, TFAppConfig.SERVER_URL + "channel/check/play?",
                "GET", "0", msg);
    }

    private void requestProgramDetail() {
        String msg = TFMessageFactory.getChannelDetailMsg(mUserInfo != null ? mUserInfo.getUserId() : "",
                mChannel.getChannelId(), "");

        postMessage(18, TFAppConfig.SERVER_URL + "channel/get?",
                "GET", "0", msg);
    }

    private void onChannelInfo(String json) throws JSONException {
        // The detail JSON is parsed into a fresh channel; only its children's play paths are kept,
        // and an empty child list gives a zero-length playlist.
        TFChannel parentChannel = new TFChannel().initFromChannelDetailJson(json);
        List<TFChannel> channleList = parentChannel.getChannelList();
        mVideoUri = new String[channleList.size()];
        for (int i = 0; i < channleList.size(); i++) {
            mVideoUri[i] = channleList.get(i).getChannelPlayPath();
        }
        // The title shown comes from the channel passed in the intent, not from the parsed detail.
        mVideoName = mChannel.getChannelName();
        mChannelName.setText(mVideoName);
        // When the current program title equals the fixed no-program text, that title is used as
        // the lookup key for the loading message.
        if ("当前无直播节目".equals(mChannel.getCurrProgramTitle())) {
            setVideoLoadingViewMessage(TFStrings.get(mContext, mChannel.getCurrProgramTitle()));
        }
        startPlayerService();
    }

    /**
     * 设置提示是否显示
     *
     * @param visibility
     */

    private void setVideoLoadingViewVisibility(int visibility) {
        mLoadingView.setVisibility(visibility);
    }

    /**
     * 设置视频提示标题
     *
     * @param message
     */
    private void setVideoLoadingViewMessage(String message) {
        mLoadingMessage.setText(message);
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        // Arms opening if the service connected first.
        surfaceCreated = true;
        if (serviceConnected) {
            handler.sendEmptyMessage(OPEN_FILE);
        }
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        // Playback stops when the surface goes away, because frames would have nowhere to render.
        if (mVideoService != null) {
            mVideoService.stop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop stopped playback and released the service context, so returning to the screen
        // rewires the views and re-runs the play check.
        this.initViews();
    }

    /**
     * bind VideoService
     */
    private void startPlayerService() {
        // Skips binding when already connected, so repeated detail responses do not bind twice.
        if (!serviceConnected) {
            Intent serviceIntent = new Intent(this, VideoService.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers the accelerometer listener that onPause removed.
        mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_UI);

        // A new Handler is made on every resume; the Timer only on the first, and onDestroy cancels
        // it. The Timer is a daemon, so its thread does not keep the process alive.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message m) {
                // Timer tick: stops the countdown and hides both bars, so later ticks run only if
                // handling falls a full period behind.
                switch (m.what) {
                    case 1:
                        stopLockTimer();
                        mMediaTopView.setVisibility(View.INVISIBLE);
                        mMediaBottomView.setVisibility(View.INVISIBLE);
                        break;
                }
                super.handleMessage(m);
            }
        };
        // Created once as a daemon and reused across resumes; only the task is replaced.
        if (mTimer == null) {
            mTimer = new Timer(true);
        }
        // Starts the countdown so the bars hide 5 s after the screen returns.
        StartLockWindowTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        disableSensor();
        // Pauses only a playing service; anything else is left as is until onStop.
        if (mVideoService != null && mVideoService.isPlaying()) {
            pasusePlayer();
            TFLog.d(">>>>>onPause", "pasusePlayer");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops playback and releases the service context while the screen is hidden; onRestart
        // rebuilds state when it returns.
        if (mVideoService != null) {
            stopPlayer();
            TFLog.d(">>>>>onStop", "stopPlayer");
            mVideoService.releaseContext();
            TFLog.d(">>>>>release", "release");
        }
    }

    @Override
    public void onDestroy() {
        disableSensor();
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Unbinds only if a connection was made, as unbinding an unbound connection throws.
        if (serviceConnected) {
            this.unbindService(serviceConnection);
            TFLog.d(">>>>>unbindService", "unbindService");
        }
        super.onDestroy();
        // Releases the service context again after the framework teardown, in case the service
        // reference is still held.
        if (mVideoService != null) {
            mVideoService.releaseContext();
            TFLog.d(">>>>>release", "release");
        }
    }

    @Override
    public void onHWRenderFailed() {
        // Hands the hardware-render failure to the main thread as HW_FAILED.
        handler.sendEmptyMessage(HW_FAILED);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (mVideoService != null) {
            this.setVideoLayout();
        }
    }

    private void setVideoLayout() {
    }

    /**
     * Player callbacks only post codes to handler; the view changes happen in handleMessage.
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
        // Shows the loading message through BUFFER_START and stops the player while data buffers;
        // onBufferComplete starts it again.
        handler.sendEmptyMessage(BUFFER_START);
        stopPlayer();
    }

    @Override
    public void onBufferComplete() {
        TFLog.d(">>>>>onBufferComplete", "onBufferComplete");
        handler.sendEmptyMessage(BUFFER_COMPLETE);
        // Restarts only if the service exists and is not already playing, so repeated completions
        // start it once.
        if (mVideoService != null && !mVideoService.isPlaying()) {
            startPlayer();
            TFLog.d(">>>>>onBufferComplete", "onBufferComplete player>>");
        }
    }

    private void pasusePlayer() {
        if (mVideoService != null) {
            mVideoService.pause();
        }
    }

    private void stopPlayer() {
        if (mVideoService != null) {
            mVideoService.stop();
        }
    }

    private void startPlayer() {
        // Starts only with a network connection; otherwise a toast is shown and the player stays
        // stopped until the next buffer completion.
        if (TFUtils.isNetworkConnected(mContext)) {
            mVideoService.start();
        } else {
            showToast(this.getString(R.string.player_network_eror));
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
        showToast(this.getString(R.string.player_network_eror));
        // Stops the player only if it was playing; the toast is shown either way.
        if (mVideoService.isPlaying()) {
            stopPlayer();
        }
    }

    @Override
    public void onSeekComplete() {
        handler.sendEmptyMessage(SEEK_COMPLETE);
    }

    /**
     * Bound through startPlayerService; sets serviceConnected, which onDestroy checks before
     * unbinding.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder only works because the service is bound in the same process.
            mVideoService = ((VideoService.LocalBinder) service).getService();
            serviceConnected = true;
            if (surfaceCreated) {
                handler.sendEmptyMessage(OPEN_FILE);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the service reference so the null checks elsewhere skip player calls after a
            // lost connection.
            serviceConnected = false;
            mVideoService = null;
        }
    };


    /**
     * Created as a field while the activity is built on the main thread, so its messages are
     * handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPEN_FILE: {
                    // The hint shows once: the stored flag defaults to true and is written false
                    // the first time it is seen.
                    boolean lanpor = TFSharePreferenceKeeper.getBooleanValue(mContext, "lan_por", true, true);
                    if (lanpor) {
                        mLanPorView.setVisibility(View.VISIBLE);
                        TFSharePreferenceKeeper.keepBooleanValue(mContext, "lan_por", false, true);
                    } else {
                        mLanPorView.setVisibility(View.GONE);
                    }
                    boolean statement = TFSharePreferenceKeeper.getBooleanValue(mContext, "statement", true, true);
                    // The statement popup appears at most once, and only when the network APN type
                    // matches one of the two listed values; the flag is then stored false.
                    if (statement && (TFUtils.getApnType(mContext).equals("ctnet") || TFUtils.getApnType(mContext).equals("ctwap"))) {
                        mPopupWindows = new PopupWindows(mContext, mSurfaceView);
                        TFSharePreferenceKeeper.keepBooleanValue(mContext, "statement", false, true);
                    }
                    // Listener and display must be set before initialize, which opens the playlist
                    // from position 0.
                    mVideoService.setPlayerListener(BBActivityProgram1.this);
                    if (mSurfaceView != null) {
                        mVideoService.setDisplay(mSurfaceView.getHolder());
                    }
                    mVideoService.initialize(mContext, BBActivityProgram1.this, mVideoUri, 0L, true);
                }
                    break;
                case SEEK_COMPLETE:
                    break;
                case BUFFER_START:
                    setVideoLoadingViewMessage(TFStrings.get(mContext, "player_play_soon"));
                    setVideoLoadingViewVisibility(View.VISIBLE);
                    break;
                case BUFFER_PROGRESS:

                    break;
                case BUFFER_COMPLETE:
                    setVideoLoadingViewVisibility(View.GONE);
                    // Drops any pending BUFFER_PROGRESS messages once buffering is done.
                    handler.removeMessages(BUFFER_PROGRESS);
                    break;
                case HW_FAILED:
                    if (mVideoService != null) {
                        // Re-initializes the surface with the flag false after a hardware-render
                        // failure, only while a service exists.
                        Ishwcoder = false;
                        mSurfaceView.initialize(BBActivityProgram1.this, BBActivityProgram1.this, Ishwcoder);
                    }
                    break;
                case OPEN_SUCCESS:
                    if (mVideoService != null) {
                        setVideoLayout();
                    }
                    setVideoLoadingViewVisibility(View.GONE);
                    // Playback starts as soon as the stream opens, after the loading view is
                    // hidden.
                    mVideoService.start();
                    TFLog.d("BBActivityProgram", "OPEN_SUCCESS");
                    break;
                case OPEN_FAILED:
                    // A failed open leaves the loading view showing, with the path-error text.
                    setVideoLoadingViewMessage(getString(R.string.player_path_error));
                    break;
                case OPEN_START:
                    // Shows the loading view until OPEN_SUCCESS hides it.
                    setVideoLoadingViewMessage(getResources().getString(R.string.player_play_soon));
                    setVideoLoadingViewVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both popup buttons simply dismiss the statement popup.
     */
    private View.OnClickListener popItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_hulue:
                case R.id.item_iknown:
                    onPopupDismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each run posts message 1 to mHandler, which does the view work on the main thread.
     */
    class MyTimerTask extends TimerTask { // 计时器
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }

    /* Sensor */
    private void enableSensor() {
        // Builds the accelerometer listener whose handler gets orientation changes; it is
        // registered here and again on each resume.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorHandler = new ChangeOrientationHandler(this);
        mListener = new OrientationSensorListener(mSensorHandler);
        mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * mSensorManager is set only in enableSensor, so this must run after onCreate.
     */
    public void disableSensor() {
        mSensorManager.unregisterListener(mListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the resources after the change; orientations other than
        // landscape or portrait leave mIsLand unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsLand = true;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mIsLand = false;
        }
        setFullScreen();
        // Unless the user picked portrait with the back button, orientation is handed back to the
        // sensor after each change.
        if (!mIsHand) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // Restarts the hide countdown so the bars shown by setFullScreen disappear later.
        StartLockWindowTimer();
    }

    private void setFullScreen() {

        // Landscape hides the tabs, pager and hint and shows both control bars; portrait restores
        // the tabs and pager.
        if (mIsLand) {
            mPagerSlidingTabStrip.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            mLanPorView.setVisibility(View.GONE);
            mMediaTopView.setVisibility(View.VISIBLE);
            mMediaBottomView.setVisibility(View.VISIBLE);
        } else {
            mPagerSlidingTabStrip.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
            // The bottom bar keeps its current visibility in portrait.
            mMediaTopView.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("InflateParams")
    private class PopupWindows extends PopupWindow {
        @SuppressWarnings("deprecation")
        public PopupWindows(Context mContext, View parent) {
            // Builds a full-screen popup and shows it at the bottom of parent in the constructor,
            // so creating the object displays it.
            View view = View.inflate(mContext, R.layout.view_statement, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_in));
            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
            setBackgroundDrawable(null);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // Shown before the buttons are wired, which happens right after in this constructor.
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
     * FragmentPagerAdapter asks getItem only when a page's fragment does not exist yet, so each
     * fragment is built with the current channel at that time.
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
            // Position 0 is the program list; every other position gets the comment list for the
            // channel id.
            if (position == 0) {
                return new BBFragmentProgramList().newInstance(mChannel);
            } else {
                return BBFragmentCommentList.newInstance(mChannel.getChannelId());
            }

        }
    }

    private void doBack() {
        // Entrance 2 calls finishApp(JUMP_TO_MAIN) instead of closing only this screen.
        if (mEntrance == 2) {
            finishApp(JUMP_TO_MAIN);
        } else {
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful return from the VIP screen re-runs the play check; any other result
        // leaves the screen through doBack.
        if (Activity.RESULT_OK == resultCode) {
            requestValidPlay();
        } else {
            doBack();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Playback stops before leaving; when the flag on BBActivityMain is set the default back
        // handling runs, otherwise doBack decides between finishing and jumping to the main
        // screen.
        stopPlayer();
        if (BBActivityMain.isForeground) { // 程序在界面中
            super.onBackPressed();
        } else { // 程序在后台
            doBack();
        }
    }
}
