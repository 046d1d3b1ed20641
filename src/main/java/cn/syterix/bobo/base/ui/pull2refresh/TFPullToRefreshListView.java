package cn.syterix.bobo.base.ui.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.syterix.bobo.R;
import cn.syterix.bobo.base.ui.TFListView;

/**
 * Pull-to-refresh around a TFListView. Besides the pull-down refresh it loads further pages: with
 * scroll loading on, a scroll that comes to rest at the end of the list calls onPullUpToRefresh;
 * with pull loading on, so does a drag at the end. Nothing is loaded while a load or refresh is
 * running or after setHasMoreData(false). The list's footer (layout pull_to_load_footer) shows
 * the loading state.
 */
public class TFPullToRefreshListView extends TFPullToRefreshBase<TFListView> implements AbsListView.OnScrollListener {
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mPullLoadEnabled;// 上拉加载
	private boolean mScrollLoadEnabled;// 滑动到底部自动加载
	private boolean mHasMoreData = true;// 是否还有更多数据
	private boolean mPullLoading;// 加载更多中
	private int mLastScrollState = SCROLL_STATE_IDLE;

	public TFPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TFListView list = getRefreshableView();
		View footer = LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, list, false);
		mFooterContent = footer.findViewById(R.id.pull_to_load_footer_content);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.pull_to_load_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.pull_to_load_footer_hint_textview);
		// Not selectable, so item clicks never report the footer and rows keep their list indexes.
		list.addFooterView(footer, null, false);
		list.setOnScrollListener(this);
		updateFooter();
	}

	@Override
	protected TFListView createRefreshableView(Context context) {
		return new TFListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		TFListView list = getRefreshableView();
		if (list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	// At least one data row, and the footer (the last list item) is on screen.
	private boolean isReadyForPullUp() {
		TFListView list = getRefreshableView();
		return list.getCount() > list.getFooterViewsCount() && list.getLastVisiblePosition() >= list.getCount() - 1;
	}

	public void setPullLoadEnabled(boolean enabled) {
		mPullLoadEnabled = enabled;
		updateFooter();
	}

	public void setScrollLoadEnabled(boolean enabled) {
		mScrollLoadEnabled = enabled;
		updateFooter();
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		updateFooter();
	}

	/** Ends a page load; does nothing when none is running. */
	public void onPullUpRefreshComplete() {
		if (mPullLoading) {
			mPullLoading = false;
			updateFooter();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		boolean dragged = mLastScrollState == SCROLL_STATE_TOUCH_SCROLL;
		mLastScrollState = scrollState;
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			return;
		}
		if ((mScrollLoadEnabled || (mPullLoadEnabled && dragged)) && isReadyForPullUp()) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void startLoading() {
		if (mPullLoading || !mHasMoreData || isPullRefreshing()) {
			return;
		}
		mPullLoading = true;
		updateFooter();
		mRefreshListener.onPullUpToRefresh(this);
	}

	private void updateFooter() {
		if (!mScrollLoadEnabled && !mPullLoadEnabled) {
			mFooterContent.setVisibility(View.GONE);
			return;
		}
		mFooterContent.setVisibility(View.VISIBLE);
		if (mPullLoading) {
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.tip_listview_more_loading);
		} else if (mHasMoreData) {
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.tip_pull_to_refresh_up);
		} else {
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.tip_no_more_msg);
		}
	}
}
