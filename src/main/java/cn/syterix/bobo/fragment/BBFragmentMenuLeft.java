/*
 * Builds the left side menu: a list with three entries (collection, appointments, settings) and a
 * user header with avatar, nickname and VIP badge. onCreateView inflates the layout and wires the
 * list and header views. onResume reads the current user from TFDataEngine each time, so the
 * header follows login changes. Collection, appointments and the header go through isLoginStatus,
 * which opens the login screen instead when no user is stored; settings opens without login.
 */
package cn.syterix.bobo.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.syterix.bobo.R;
import cn.syterix.bobo.activity.menu.BBActivityLogin;
import cn.syterix.bobo.activity.menu.BBActivityMyAppointment;
import cn.syterix.bobo.activity.menu.BBActivityMyCollection;
import cn.syterix.bobo.activity.menu.BBActivityMyInfo;
import cn.syterix.bobo.activity.menu.BBActivitySetting;
import cn.syterix.bobo.base.TFFragmentBase;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFMenuInfo;
import cn.syterix.bobo.base.data.TFSysinfo;
import cn.syterix.bobo.base.data.TFUserInfo;
import cn.syterix.bobo.base.ui.TFUrlCircleImageView;
import cn.syterix.bobo.base.ui.adapter.TFCommonAdapter;
import cn.syterix.bobo.base.ui.adapter.TFViewHolder;
import cn.syterix.bobo.base.utils.TFStrings;

import java.util.ArrayList;

public class BBFragmentMenuLeft extends TFFragmentBase implements View.OnClickListener {

	/**
	 * Root view inflated in onCreateView; every findViewById in this class goes through it, so
	 * initMenuView and initUserViews must run after inflation.
	 */
	private View mMainMenuView;
	
	private LinearLayout mLayoutUserState;
	private TFUrlCircleImageView mImgUser;
	private Button mIsVip;
	private TextView mTextUser;
	private ListView mMenuListView;
	/**
	 * Rebuilt by initMenuView; a list position is also the index into MENU_ICONS, MENU_TITLES and
	 * the MENU_*_INDEX constants.
	 */
	private ArrayList<TFMenuInfo> mMenuData = new ArrayList<TFMenuInfo>();
	
	/**
	 * These indexes must follow the order of MENU_ICONS and MENU_TITLES, because onMenuItemClick
	 * receives the raw list position.
	 */
	private static final int MENU_MY_COLLECTION_INDEX = 0;
	private static final int MENU_MY_APPOINT_INDEX = 1;
	private static final int MENU_SETTING_INDEX = 2;
	private static final int[] MENU_ICONS = {R.drawable.icon_collection, R.drawable.icon_app, R.drawable.icon_setting};
	/**
	 * Keys resolved through TFStrings.get, not display text.
	 */
	private static final String[] MENU_TITLES = {"lable_my_collection", "lable_my_appoint", "lable_setting"};
	
	private boolean isPrepared;
	
	/**
	 * Positions 0 and 1 open only when isLoginStatus passes; when it fails it has already launched
	 * the login screen, so nothing more is done here. Position 2 needs no login, and any other
	 * position is ignored.
	 */
	private void onMenuItemClick(int index) {
		Intent intent = new Intent();
		
		switch (index) {
		case MENU_MY_COLLECTION_INDEX:
			if (isLoginStatus()) {
				intent.setClass(getActivity(), BBActivityMyCollection.class);
				startMenuActivity(intent);
			}
			break;
			
		case MENU_MY_APPOINT_INDEX:
			if (isLoginStatus()) {
				intent.setClass(getActivity(), BBActivityMyAppointment.class);
				startMenuActivity(intent);
			}
			break;
			
		case MENU_SETTING_INDEX:
			intent.setClass(getActivity(), BBActivitySetting.class);
			startMenuActivity(intent);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainMenuView = inflater.inflate(R.layout.fragment_main_menu, container, false);
		
		initMenuView();
		initUserViews();
		
		// Set before lazyLoad so its guard passes once the view exists.
		isPrepared = true;
		lazyLoad();
		return mMainMenuView;
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from login or the profile screen refreshes the
		// header.
		initUserData();
	}

	private void initUserViews() {
		mLayoutUserState = (LinearLayout) mMainMenuView.findViewById(R.id.layout_user_state);
		mLayoutUserState.setOnClickListener(this);
		
		mImgUser = (TFUrlCircleImageView) mMainMenuView.findViewById(R.id.img_menu_user);
		mImgUser.setCacheType(1);
		// Width and height come from the same dimension, giving a square avatar.
		mImgUser.setImageWidth(mContext.getResources().getDimensionPixelSize(R.dimen.size_user_arrow));
		mImgUser.setImageHeight(mContext.getResources().getDimensionPixelSize(R.dimen.size_user_arrow));
		
		mIsVip = (Button) mMainMenuView.findViewById(R.id.btn_isvip);
		mTextUser = (TextView) mMainMenuView.findViewById(R.id.text_lgn_user);
	}
	
	/**
	 * Without a user: the default head bitmap, the "not logged in" text and a hidden badge. With a
	 * user: the avatar loads from its URL with ic_head as fallback. The badge shows when the
	 * system usevip is "1". Otherwise it is hidden only when the user's isvip is exactly "0"; any
	 * other value, null included, shows it.
	 */
	private void initUserData() {
		TFUserInfo userInfo = TFDataEngine.getInstance(getActivity()).getUserInfo();
		TFSysinfo sysInfo = TFDataEngine.getInstance(getActivity()).getSysInfo();
		if(userInfo == null){
			Drawable d = getActivity().getResources().getDrawable(R.drawable.ic_head);
			// The cast assumes ic_head resolves to a BitmapDrawable; another drawable type would
			// throw ClassCastException.
			mImgUser.setImageBitmap(((BitmapDrawable)d).getBitmap());
			mTextUser.setText(TFStrings.get(mContext, "lable_no_login"));
			mIsVip.setBackgroundColor(mContext.getResources().getColor(R.color.ltgray));
			// INVISIBLE keeps the badge's layout space, so the header does not shift between
			// states.
			mIsVip.setVisibility(View.INVISIBLE);
		}else{
			mImgUser.setDefaultDrawable(getActivity().getResources().getDrawable(R.drawable.ic_head));
			mImgUser.setImageFromUrl(userInfo.getHeadPic());
			mTextUser.setText(userInfo.getNickName());
			if("1".equals(sysInfo.getUsevip())){
				vipFlag();
			}else {
				if("0".equals(userInfo.getIsvip())){
					novipFlag();
				}else{
					vipFlag();
				}
			}
		}
	}
	

	private void vipFlag(){
		mIsVip.setBackgroundColor(mContext.getResources().getColor(R.color.dblue));
		mIsVip.setVisibility(View.VISIBLE);
	}
	
	private void novipFlag(){
		mIsVip.setBackgroundColor(mContext.getResources().getColor(R.color.ltgray));
		mIsVip.setVisibility(View.INVISIBLE);
	}
	
	private void initMenuView() {
		TFMenuInfo menuInfo = null;
		// Clearing first keeps repeated calls from duplicating entries.
		mMenuData.clear();
		for (int i = 0; i < MENU_ICONS.length; i++) {
			menuInfo = new TFMenuInfo();
			menuInfo.setIcon(MENU_ICONS[i]);
			menuInfo.setTitle(TFStrings.get(mContext, MENU_TITLES[i]));
			mMenuData.add(menuInfo);
		}
		
		mMenuListView = (ListView) mMainMenuView.findViewById(R.id.main_menu);
		mMenuListView.setAdapter(new TFCommonAdapter<TFMenuInfo>(mContext, mMenuData,
				R.layout.cell_menu_item) {
			@Override
			public void convert(TFViewHolder holder, TFMenuInfo item) {
				holder.setText(R.id.text_menu_title, item.getTitle());
				holder.setImageResource(R.id.img_menu_icon, item.getIcon());
			}
		});
		mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onMenuItemClick(position);
			}
		});
	}

	/**
	 * Only the user-state layout registers this listener, so the view is not inspected.
	 */
	public void onClick(View v) {
		if(isLoginStatus()){
			Intent intent = new Intent();
			intent.setClass(mContext, BBActivityMyInfo.class);
			startMenuActivity(intent);
		}
	} 
	
	/**
	 * Returns false and also starts the login screen when no user is stored; callers simply skip
	 * their action.
	 */
	private boolean isLoginStatus() {
		TFUserInfo userInfo = TFDataEngine.getInstance(mContext).getUserInfo();
		if(userInfo == null){
			jumpToLogin();
			return false;
		}
		return true;
	}
	
	private void jumpToLogin() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), BBActivityLogin.class);
		startMenuActivity(intent);
	}
	
}
