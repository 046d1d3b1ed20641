/*
 * Shows a swipeable series of guide images only when the version saved in preferences differs from
 * the running client version, and otherwise forwards straight to the main screen. onCreate saves
 * the current version before building the pages, so the guide appears once per version. Each page
 * is inflated from one layout; tapping its image moves to the next page, and the done button is
 * visible only on the last page. A row of dots tracks mCurrentGuidePage through onPageSelected.
 * The done button, the back key and the skip path all go through gotoNewActivity, which passes the
 * caller's source and channel extras to the main activity and finishes this one.
 */
package cn.syterix.bobo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.syterix.bobo.R;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFChannel;
import cn.syterix.bobo.base.utils.TFDeviceInfo;
import cn.syterix.bobo.base.utils.TFSharePreferenceKeeper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用引导页界面
 */
public class BBActivityGuide extends TFActivityBase implements ViewPager.OnPageChangeListener {
	
	/**
	 * The order here is the page order, and the length sets both the page count and the dot count:
	 * with three entries, index 2 is the page that gets the done button.
	 */
	private static final int[] PICS = { R.drawable.img_help1, R.drawable.img_help2, R.drawable.img_help3};
	
	// 按钮类型定义 
	/**
	 * 跳转到主界面
	 */
	private static final int TAG_DONE_BTN = 2;
	
	/**
	 * 跳转到下一帧YinDao图
	 */
	private static final int TAG_GUIDE_IMAGE = 1;

	/**
	 * Filled once by initGuideViews and read directly by the adapter, so its size is the pager's
	 * item count.
	 */
	private List<View> mGuideViews;
	private LinearLayout mCircleContainer;
	private ViewPager mViewPaper;
	private ViewPagerAdapter mViewPaperAdapter;
	
	/**
	 * 调用方传入的来源界面, 未传值时为null
	 */
	private String mFrom;
	/**
	 * Read from the extras next to mFrom and forwarded only when mFrom is non-empty.
	 */
	private TFChannel mChannel;
	
	/**
	 * 当前引导页的下标
	 */
	private int mCurrentGuidePage = 0;
	
	/**
	 * 按钮点击监听函数
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The tag is set as an Integer and read back through toString and parseInt, so both
			// tags come back as 1 or 2.
			int tag = Integer.parseInt(v.getTag().toString());
			if(tag == TAG_GUIDE_IMAGE){			// 直接跳转到下一帧YinDao图
				// On the last page the image tap does nothing, so only the done button or the back
				// key leaves the guide.
				if(mCurrentGuidePage < mGuideViews.size() - 1){
					setCurView(mCurrentGuidePage + 1);
				}
			}else if(tag == TAG_DONE_BTN){		// 跳转到主界面
				gotoNewActivity();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 如果不是第一次显示YinDao页面, 直接跳转到主界面
		if(!getFirstStartState()){
			// The extras are still read on the skip path so the source info reaches the main
			// screen either way.
			initBundleData();
			gotoNewActivity();
		}else{
			setContentView(R.layout.activity_guide);
			// Saved before any page is shown, so leaving halfway through still skips the guide on
			// the next launch of the same version.
			saveFirstStartState();
			
			// 获取圆圈容器
			mCircleContainer = (LinearLayout) findViewById(R.id.view_circle_container);
			// 获取ViewPaper
			mViewPaper = (ViewPager) findViewById(R.id.viewpager);
			// 不显示OverScroll效果
			ViewCompat.setOverScrollMode(mViewPaper, ViewCompat.OVER_SCROLL_NEVER);
			// 初始化ViewPaperAdapter
			mViewPaperAdapter = new ViewPagerAdapter();
			// Must exist before initGuideViews and initCircleViews, which both fill or read it;
			// until then the adapter's getCount returns 0.
			mGuideViews = new ArrayList<View>();
			
			// 初始化相关数据
			initBundleData();
			
			// 初始化引导页视图列表
			initGuideViews();
			
			// 初始化底部小点
			initCircleViews();
			
			// Attached only after the dots exist, because onPageSelected indexes into
			// mCircleContainer's children.
			mViewPaper.setAdapter(mViewPaperAdapter);
			mViewPaper.setOnPageChangeListener(this);
		}
	}
	
	/**
	 * 初始化相关数据
	 */
	private void initBundleData(){
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				mFrom = bundle.getString("which_activity");
				mChannel = (TFChannel) intent.getExtras().get("channel_info");
			}
		}
	}

	/**
	 * 初始化引导页视图列表
	 */
	private void initGuideViews() {
		LayoutInflater mLi = LayoutInflater.from(this);
		View view;
		ImageView imgV;
		Button btn;
		int len = PICS.length;
		
		for(int i=0; i<len; i++){
			int resourceId = PICS[i];
			// Inflated without a parent; the pager attaches it later in instantiateItem.
			view = mLi.inflate(R.layout.view_guide, null);
			imgV = (ImageView) view.findViewById(R.id.img_guide);
			btn = (Button) view.findViewById(R.id.btn_done);
			
			// 引导页ImageView点击监听 
			if(imgV != null){
				// YinDao页ImageView点击，进入下一帧
				imgV.setTag(Integer.valueOf(TAG_GUIDE_IMAGE));
				imgV.setImageResource(resourceId);
				imgV.setScaleType(ImageView.ScaleType.FIT_XY);
				imgV.setOnClickListener(mOnClickListener);
			}
			
			// 设置最后一帧的按钮及其监听事件
			if(i == (len - 1)){
				// 最后一帧YinDao点击，进入主Activity
				if(btn != null){
					btn.setTag(TAG_DONE_BTN);
					btn.setVisibility(View.VISIBLE);
					btn.setOnClickListener(mOnClickListener);
				}
			}else{
				// 前几帧的按钮暂时隐藏掉
				if(btn != null){
					btn.setVisibility(View.GONE);
				}
			}
			mGuideViews.add(view);
		}
	}
	
	/**
     * 初始化底部圈圈
     */
	private void initCircleViews(){
		ImageView circle;
		int count = mGuideViews.size();
		// Each side gets half the dimension, so two neighbouring dots end up one full dimension
		// apart.
		int margin = getResources().getDimensionPixelSize(R.dimen.padding_30)/2;
		
    	for(int i=0; i<count; i++ ){
    		circle = new ImageView(this);
    		// mCurrentGuidePage is still 0 here, so the first dot starts selected.
    		if (mCurrentGuidePage == i) {
    			circle.setImageResource(R.drawable.icon_dot_select);
    		}else {
    			circle.setImageResource(R.drawable.icon_dot_unselect);
    		}
    		
			circle.setPadding(margin, 0, margin, 0);
			mCircleContainer.addView(circle);
    	}
    	
    	// 如果只有一张图片,隐藏点点
    	if (1 >= count) {
    		// INVISIBLE keeps the row's space in the layout while hiding a lone dot.
    		mCircleContainer.setVisibility(View.INVISIBLE);
		}else{
			mCircleContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back never steps to an earlier guide page; it always leaves for the main screen.
			isConsumed = true;
			gotoNewActivity();
		}else {
			isConsumed = super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}
	
	/**
	 * 切换当前显示的屏幕
	 */
	private void setCurView(int position) {
		// Rejects out-of-range targets; with three pages, position 3 is ignored.
		if (position < 0 || position >= mGuideViews.size()) {
			return;
		}
		mViewPaper.setCurrentItem(position);
	}
	
	/**
	 * 下面是ViewPager滑动时的回调函数
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// The old dot is reset before the new one is set, so exactly one dot shows as selected.
		if (mCurrentGuidePage >= 0 && mCurrentGuidePage < mViewPaperAdapter.getCount()) {
			((ImageView) mCircleContainer.getChildAt(mCurrentGuidePage)).setImageResource(R.drawable.icon_dot_unselect);
		}
		((ImageView) mCircleContainer.getChildAt(position)).setImageResource(R.drawable.icon_dot_select);
		// Updated last, because the reset above must use the previous page index.
		mCurrentGuidePage = position;
		mCircleContainer.invalidate();
	}

	/**
	 * Save FirstStart State in sharedPreferences
	 */
	private void saveFirstStartState() {
		// The stored value is the version string itself, so any new version makes
		// getFirstStartState return true again.
		TFSharePreferenceKeeper.keepStringValue(this, "current_version", TFDeviceInfo.getClientVersion(), false);
	}

	/**
	 * First Start app read value from sharedPreferences
	 * 
	 * @return 保存的版本与当前版本不同时返回true
	 */
	private boolean getFirstStartState() {
		String version = TFSharePreferenceKeeper.getStringValue(this, "current_version", "", false);
		// The comparison ignores case, and any mismatch with the stored string, such as after an
		// upgrade, shows the guide.
		if (!TFDeviceInfo.getClientVersion().equalsIgnoreCase(version)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 跳转到主界面
	 */
	private void gotoNewActivity() {
		Intent intent = new Intent(this, BBActivityMain.class);
		
		// 有来源界面时, 把来源信息转交给主界面
		if (!TextUtils.isEmpty(mFrom)) {
			intent.putExtra("which_activity", mFrom);
			intent.putExtra("channel_info", mChannel);
		}
		
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// Finishing removes the guide from the back stack, so back from the main screen does not
		// return here.
		finish();
	}
	
	/**
	 * 引导页ViewPager的适配器
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		public ViewPagerAdapter() {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mGuideViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			if (mGuideViews != null) {
				return mGuideViews.size();
			}
			return 0;
		}

		/**
		 * Adds the prebuilt view at child index 0 and returns that same view as the key, which
		 * isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mGuideViews.get(position), 0);
			return mGuideViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved; the views are rebuilt from PICS in onCreate.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
