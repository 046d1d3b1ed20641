/*
 * Hosts the main screen: a drawer layout around a tabbed pager whose tabs come from a channel
 * category request. onCreate reads the user's token, may offer a forced update when the user
 * arrives from the welcome screen, registers a push message receiver, shows a loading view, sets
 * up the drawers and requests the categories. onResult parses the reply into mClazzList, and only
 * then does onChannelClazz build the tab adapter and show the content. The menu key toggles the
 * left drawer. Back first closes an open drawer, and otherwise needs a second press within one
 * second to exit.
 */
package cn.syterix.bobo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import cn.syterix.bobo.R;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFChannelClazz;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFDownloadAppInfo;
import cn.syterix.bobo.base.data.TFUpdateInfo;
import cn.syterix.bobo.base.data.TFUserInfo;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.receiver.JPushMessageReceiver;
import cn.syterix.bobo.base.service.download.TFDownloadService;
import cn.syterix.bobo.base.ui.TFPagerSlidingTabStrip;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFStrings;
import cn.syterix.bobo.fragment.BBFragmentMainContent;

import com.nineoldandroids.view.ViewHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用的主界面
 */
public class BBActivityMain extends TFActivityBase {
	
	/**
	 * The time in milliseconds that a first back press stays armed before mCancelRunable disarms
	 * it.
	 */
	private static final int DOUBLE_CLICK_DURATION = 1000;
	
	/**
	 * 升级应用的弹窗
	 */
	private static final int DIALOG_ACTION_FORCE_UPDATE = 1;
	
	
	private Context mContext;
	
	/**侧滑控件*/
	private DrawerLayout mDrawerLayout;
	
	/**
	 * 标签导航
	 */
	private TFPagerSlidingTabStrip mPagerSlidingTabStrip;
	
	private ViewPager mViewPager;
	private SlidTabPagerAdapter mTabAdapter;
	
	/** 侧滑菜单是否打开*/
	protected boolean isChanged = false;
	/** 是否双击*/
	private boolean isDoubleClick = false;
	private final Handler mHandler = new Handler();
	
	/** 频道的分类*/
	private List<TFChannelClazz> mClazzList;
	
	/** 根据token，判断当前是否是以登录状态*/
	private String mToken = "";
	
	/**
	 * Set in onCreate only when the intent has extras, and read when the update dialog is
	 * confirmed.
	 */
	private TFUpdateInfo mClientUpdateInfo;
	
	/**
	 * Posted on each armed back press; after DOUBLE_CLICK_DURATION it disarms the exit and hides
	 * the toast.
	 */
	private final Runnable mCancelRunable = new Runnable() {
		@Override
		public void run() {
			isDoubleClick = false;
			cancelToast();
		}
	};
	
	@Override
	protected void onAlertConfirmed(int action) {
		super.onAlertConfirmed(action);
		
		switch(action){
		// 更新应用
		case DIALOG_ACTION_FORCE_UPDATE:
	        // Hands the download to the service, using the URL from the stored update info; this
	        // screen stays open.
	        Intent intent = new Intent(getApplicationContext(), TFDownloadService.class);
		    TFDownloadAppInfo info = new TFDownloadAppInfo();
		    info.setName(TFStrings.get(this, "app_name"));
		    info.setDownloadUrl(mClientUpdateInfo.getUpdateUrl());
		    info.setType(0);
		    intent.putExtra("info", info);
		    startService(intent);
			break;
		}
	}
	
	@Override
	protected void onError(TFRequestID requestID, String errorCode,
			String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		hideDialog();
	}
	
	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		try {
			JSONObject params = getParamsFromResp(requestID, result);
			// Only replies that yield params reach the switch, and request IDs other than the
			// category request are ignored.
			if (null != params) {
				switch(requestID.getRequestID()){
				
				// 获取频道分类信息
				case TFConstant.REQUEST_GET_CHANNEL_CLAZZ:
					onChannelClazz(params.toString());
					break;
				
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			hideDialog();
			// A parse failure is reported through the two-argument onError with code 10003.
			onError(requestID, "10003");
		}
	}
	
	/**************** 头部点击响应函数，进入具体实现********************/
	@Override
	protected void onLeftBtnClicked(){
		openLeftMenu();
	}
	
	@Override
	protected void onRightBtnClicked(){
		startMenuActivity(new Intent(this, BBActivitySearch.class));
	}
	
	/** 打开滑动菜单*/
	public void openLeftMenu() {
		mDrawerLayout.openDrawer(Gravity.LEFT);
		// The right drawer is unlocked while the left one is in use; onDrawerClosed locks it
		// closed again.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
		// Only openLeftMenu and closeLeftMenu change this flag; opening or closing a drawer by
		// swiping leaves it as it is.
		isChanged = true;
	}
	
	/** 关闭侧滑菜单*/
	public void closeLeftMenu() {
		mDrawerLayout.closeDrawer(Gravity.LEFT);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
		isChanged = false;
	}
	
	@Override
	protected void onReloadContent() {
		super.onReloadContent();
		// Reloading repeats the same loading-then-request path that onCreate uses.
		showLoadingView();
		requestChannelClazz();
	}
	
	/**
	 * 推送消息接收器
	 */
	private JPushMessageReceiver mMessageReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		if (null != mDataEngine.getUserInfo()) {
			// Without a user the token stays empty and is sent that way by requestChannelClazz.
			mToken = mDataEngine.getUserInfo().getToken();
		}
		
		/*************** Start Check Client Version ***************/
		// 检测应用的版本, 弹出升级对话框
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			String from = bundle.getString("which_activity");
			
			mClientUpdateInfo = mDataEngine.getUpdateInfo();
			// The prompt needs three things at once: arrival from the welcome screen, stored
			// update info, and the update code "0".
			if (BBActivityWelcome.class.getName().equals(from) 
				&& (null != mClientUpdateInfo)
				&& "0".equals(mClientUpdateInfo.getUpdateCode())) {
				showAlertDialog(DIALOG_ACTION_FORCE_UPDATE, null, mClientUpdateInfo.getUpdateDesc(), TFStrings.get(this, "btn_ok"), TFStrings.get(this, "btn_cancel"));
			}
		}
		
		/*************** End Check Client Version ***************/
		// 注册推送消息接收器
		registerMessageReceiver();
		// The receiver is registered before the layout is set and unregistered in onDestroy.
		setContentView(R.layout.activity_main);
		showLoadingView();
		initViews();
		initEvents();
		// The tabs are not built here; initTabStrip runs only after the category reply arrives.
		requestChannelClazz();
	}
	
	private void initViews(){
		initActionBar();
		initSliderView();
	}
	
	/**
	 * 针对title变动的头部栏
	 */
	protected void initActionBar() {
		showRightBtn(getResources().getDrawable(R.drawable.icon_search));
	}
	
	/**设置当前用户的头部信息*/
	private void setUserIcon(){
		TFUserInfo user = mDataEngine.getUserInfo();
		if (null != user) {
			showLeftBtnFromUri(user.getHeadPic());
		}else{
			showLeftBtnFromUri(null);
		}
	}
	
	/** 侧滑界面的View的初始化*/
	private void initSliderView() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.view_slider_container);
		// 右侧菜单关闭时不可拖动
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		
		// A transparent scrim leaves the content undarkened, so the scaling in onDrawerSlide is
		// the only visual cue.
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);
	}
	
	/** 初始化事件*/
	private void initEvents() { 
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
				
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// The content is taken as child 0 of the drawer layout. For example, at
				// slideOffset 0.5: scale is 0.5 and rightScale 0.9; a left menu scales to 0.85
				// with alpha 0.8, and the content shifts right by half the menu width.
				View mContent = mDrawerLayout.getChildAt(0);
				View mMenu = drawerView;
				float scale = 1 - slideOffset;
				float rightScale = 0.8f + scale * 0.2f;

				// The two drawers are told apart by their tag, so the left one must carry "LEFT";
				// any other tag takes the right-drawer branch.
				if (drawerView.getTag().equals("LEFT")) {
					float leftScale = 1 - 0.3f * scale;

					ViewHelper.setScaleX(mMenu, leftScale);
					ViewHelper.setScaleY(mMenu, leftScale);
					ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
					ViewHelper.setTranslationX(mContent,
							mMenu.getMeasuredWidth() * (1 - scale));
					// Pivoting at the left edge makes the content shrink toward the left while it
					// moves right; the right branch pivots at the right edge instead.
					ViewHelper.setPivotX(mContent, 0);
					ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
					ViewHelper.setScaleX(mContent, rightScale);
					ViewHelper.setScaleY(mContent, rightScale);
					// mLeftImage fades from fully visible to fully transparent as the left drawer
					// opens.
					ViewHelper.setAlpha(mLeftImage, 1 - slideOffset);
				} else {
					// The right drawer pushes the content left by the opened fraction of the menu
					// width.
					ViewHelper.setTranslationX(mContent,
							-mMenu.getMeasuredWidth() * slideOffset);
					ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
					ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
					ViewHelper.setScaleX(mContent, rightScale);
					ViewHelper.setScaleY(mContent, rightScale);
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// The right drawer is locked again whenever any drawer finishes closing.
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
			}
		});
	}
	
	/**
	 * 初始化导航条
	 */
	private void initTabStrip(){
		mPagerSlidingTabStrip = (TFPagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabAdapter = new SlidTabPagerAdapter(getSupportFragmentManager());
		// The adapter reads mClazzList directly, so the list must be set before this runs, as
		// onChannelClazz does.
		mViewPager.setAdapter(mTabAdapter);
		
		/** 设置间距*/
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		mViewPager.setPageMargin(pageMargin);
		
		// Bind the tabs to the ViewPager
		mPagerSlidingTabStrip.setViewPager(mViewPager);
	}
	
	/******************* 网络请求、接收相关 ***************/
	/** 请求频道分类*/
	private void requestChannelClazz() {
		String msg = TFMessageFactory.getChannelClazzMsg("0",
				"1", mToken, 0, 30);
		
		// The reply comes back through onResult under REQUEST_GET_CHANNEL_CLAZZ.
		postMessage(TFConstant.REQUEST_GET_CHANNEL_CLAZZ,
				TFAppConfig.SERVER_URL + "clazz/list?", // 请求的接口地址
				"GET",
				"0",
				msg);
	}
	
	/** 解析频道分类的结果*/
	private void onChannelClazz(String result) throws JSONException {
		// A JSONException thrown here propagates to onResult, which reports it as an error.
		TFChannelClazz channel = new TFChannelClazz().initFromJsonString(result);
		
		mClazzList = channel.getClazzList();
		// Runs on every successful reply, so a reload builds a new adapter over the new list.
		initTabStrip();
		showContentView();
	}
	
	protected void clearBeforeExit() {
		// Clears the shared data engine before the second back press is passed to super.onKeyDown.
		TFDataEngine.clear();
	}
	
	protected void changeSliderStatus(){
		// isChanged starts false, so the first menu press calls openLeftMenu.
		if(isChanged){
			closeLeftMenu();
		}else{
			openLeftMenu();
		}
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		if (KeyEvent.KEYCODE_MENU == keyCode) {
			// 显示隐藏侧滑
			changeSliderStatus();
			isConsumed = true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open drawer takes the back press first, and the exit logic below is skipped.
			if (mDrawerLayout.onKeyDown(keyCode, event)) {
				isConsumed = true;
				return isConsumed;
			}
			// The first press arms the exit and consumes the key. A second press inside the window
			// clears the data and leaves isConsumed false, so the superclass handles the key.
			if (!isDoubleClick) {
				isDoubleClick = true;
				showToast(TFStrings.get(mContext, "toast_exit"));
				mHandler.postDelayed(mCancelRunable, DOUBLE_CLICK_DURATION);
				isConsumed = true;
			}else{
				// 清除相关数据
				clearBeforeExit();
			}
		}
		
		if (!isConsumed) {
			isConsumed = super.onKeyDown(keyCode, event);
		}
		
		return isConsumed;
	}
	
	@Override
	protected void onStart() {
		// 设置头像
		setUserIcon();
		
		super.onStart();
	}
	
	@Override
	public void onResume() {
		// A static flag, so other components can check whether the main screen is visible.
		isForeground = true;
		super.onResume();
	}
	
	@Override
	public void onPause() {
		isForeground = false;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if(mMessageReceiver != null){
			unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}
	
	/*************** JPush **************/
	public static boolean isForeground = false;
	/**
	 * The receiver's filter matches only this exact action string.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "cn.syterix.bobo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public void registerMessageReceiver() {
		mMessageReceiver = new JPushMessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority applies to ordered broadcasts, putting this receiver near the front of the
		// delivery order.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	
    /**
     * 频道分类标签的适配器, 每个分类对应一个Fragment
     */
	public class SlidTabPagerAdapter extends FragmentPagerAdapter {
		
		public SlidTabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles and fragments are both indexed into mClazzList, giving one fragment per
			// category id.
			return mClazzList.get(position).getClazzName();
		}
		
		@Override
		public int getCount() {
			return mClazzList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return BBFragmentMainContent.newInstance(mClazzList.get(position).getClazzId());
		}

	}
}
