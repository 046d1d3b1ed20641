package cn.syterix.bobo.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syterix.bobo.R;

/**
 * Tab row for a ViewPager: one tab per page title of the pager's adapter. Tapping a tab shows
 * its page; the tab of the current page is coloured, underlined and scrolled into view, and
 * follows page changes. Tabs share out any spare width.
 */
public class TFPagerSlidingTabStrip extends HorizontalScrollView {
	private LinearLayout mTabsContainer;// 标签容器
	private ViewPager mPager;
	private int mSelectedPosition;// 当前选中标签
	private final Paint mIndicatorPaint = new Paint();
	private int mIndicatorHeight;// 下划线高度
	private int mTabPadding;// 标签左右间距
	private int mSelectedColor;
	private int mNormalColor;

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}
	};

	public TFPagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		float density = getResources().getDisplayMetrics().density;
		mIndicatorHeight = (int) (3 * density);
		mTabPadding = (int) (16 * density);
		mSelectedColor = getResources().getColor(R.color.blue);
		mNormalColor = getResources().getColor(R.color.gray);
		mIndicatorPaint.setColor(mSelectedColor);
	}

	/**
	 * Builds the tabs from the pager's adapter; call after the adapter is set.
	 */
	public void setViewPager(ViewPager pager) {
		if (mPager != null) {
			mPager.removeOnPageChangeListener(mPageListener);
		}
		mPager = pager;
		pager.addOnPageChangeListener(mPageListener);

		mTabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		}
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		mSelectedPosition = position;
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? mSelectedColor : mNormalColor);
		}
		View selected = mTabsContainer.getChildAt(position);
		if (selected != null) {
			// Centre the selected tab as far as the row allows.
			smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View selected = mTabsContainer.getChildAt(mSelectedPosition);
		if (selected != null) {
			int height = getHeight();
			canvas.drawRect(selected.getLeft(), height - mIndicatorHeight, selected.getRight(), height, mIndicatorPaint);
		}
	}
}
