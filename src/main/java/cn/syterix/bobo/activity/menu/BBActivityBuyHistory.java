/*
 * Lists the user's purchase records in a pull-to-refresh list, loaded page by page from the
 * order-list endpoint. Pull-down, reload and the refresh that initViews starts all reset
 * mPageIndex to 1 and call requestBuyRecord. Pull-up works out the next page from how many rows
 * are already held. Replies arrive in onResult, and onListInfo merges them into mDatas, the list
 * the adapter reads. onLoadComplete then redraws the list and picks the empty or content view,
 * while a failed list request shows the load-failure view.
 */
package cn.syterix.bobo.activity.menu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import cn.syterix.bobo.R;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFBuyRecord;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.ui.TFListView;
import cn.syterix.bobo.base.ui.adapter.TFCommonAdapter;
import cn.syterix.bobo.base.ui.adapter.TFViewHolder;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshBase;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshListView;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFStrings;
import cn.syterix.bobo.base.utils.TFUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BBActivityBuyHistory extends TFActivityBase {

	private Resources mResources;

	private TFPullToRefreshListView mPullListView;

	/**
	 * Set to false once the held rows equal the server's total count; while it is false, pull-up
	 * sends no request.
	 */
	private boolean hasMoreData = true;
	/**
	 * One-based page to request next. A value of 1 makes onListInfo replace mDatas instead of
	 * appending to it.
	 */
	private int mPageIndex = 1;
	/**
	 * Page size sent with every request, and also the divisor used to derive the next page from
	 * the row count.
	 */
	private int mPrepareLoad = 20;
	private int mTotalCount = 0;

	private TFCommonAdapter<TFBuyRecord> mAdapter;
	private Context mContext;
	private List<TFBuyRecord> mDatas = new ArrayList<TFBuyRecord>();

	private TFPullToRefreshBase.OnRefreshListener<TFListView> onRefreshListener = new TFPullToRefreshBase.OnRefreshListener<TFListView>() {
		@Override
		public void onPullDownToRefresh(
				TFPullToRefreshBase<TFListView> refreshView) {
			mPageIndex = 1;
			requestBuyRecord();
		}

		@Override
		public void onPullUpToRefresh(
				TFPullToRefreshBase<TFListView> refreshView) {
			if (hasMoreData) {
				// Derives the next page from the rows held: with 40 rows and 20 per page, 40 / 20
				// + 1 = 3. Integer division rounds down, so 45 rows also gives 3.
				mPageIndex = (mDatas.size() / mPrepareLoad + 1);
				requestBuyRecord();
			}
		}

	};

	@Override
	protected void onLeftBtnClicked() {
		finish();
		backWithAnim();
	}
	
	@Override
	protected int getActivityType() {
		return ACTIVITY_TYPE_MENU;
	}

	@Override
	protected void onReloadContent() {
		mPageIndex = 1;
		requestBuyRecord();
	}

	/**
	 * Only a failed list request swaps the screen for the load-failure view; other request IDs get
	 * just the base handling.
	 */
	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		switch (requestID.getRequestID()) {
		case TFConstant.REQUEST_GET_PRODUCT_ORDER_LIST:
			showLoadFailView();
			break;
		default:
			break;
		}
	}

	/**
	 * When getParamsFromResp yields null, nothing is updated. A JSON parse failure is passed on to
	 * onError with code 10003.
	 */
	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		try {
			JSONObject params = getParamsFromResp(requestID, result);
			if (null != params) {
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_GET_PRODUCT_ORDER_LIST:
					onListInfo(params.toString());
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onError(requestID, "10003");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_record_list);
		mContext = this;
		mResources = mContext.getResources();
		initActionBar();
		initViews();
	}

	private void initActionBar() {
		showLeftDraw(getResources().getDrawable(R.drawable.btn_back),
				TFStrings.get(mContext, "title_setting"));
		setTitleText(TFStrings.get(mContext, "title_buy_history"));
	}

	private void initViews() {
		// The loading view stays up until onLoadComplete shows the empty or content view, or
		// onError shows the failure view.
		showLoadingView();

		mPullListView = (TFPullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		TFListView listView = mPullListView.getRefreshableView();
		mAdapter = new TFCommonAdapter<TFBuyRecord>(mContext, mDatas,
				R.layout.cell_buy_recore_list_item) {
			@Override
			public void convert(TFViewHolder holder, TFBuyRecord item) {
				holder.setText(R.id.text_name, item.getName());
				holder.setText(R.id.text_start_time, item.getStartTime());
				holder.setText(R.id.text_end_time, item.getEndTime());
				holder.setText(R.id.text_price, item.getPrice());
			}
		};

		listView.setAdapter(mAdapter);
		listView.setVerticalScrollBarEnabled(false);
		mPullListView.setOnRefreshListener(onRefreshListener);
		setLastUpdateTime();
		
		mPullListView.doPullRefreshing(true, 1000L);
	}

	/**
	 * Builds the order-list query from the logged-in user's ID, mPageIndex and mPrepareLoad, and
	 * posts it as a GET tagged REQUEST_GET_PRODUCT_ORDER_LIST so that onResult and onError can
	 * route the reply.
	 */
	private void requestBuyRecord() {
		String msg = TFMessageFactory.getOrderListMsg(mDataEngine.getUserInfo().getUserId(), "",
				mPageIndex, mPrepareLoad);
		postMessage(TFConstant.REQUEST_GET_PRODUCT_ORDER_LIST, TFAppConfig.SERVER_URL
				+ "user/order/list?", "GET", "0", msg);
	}

	/**
	 * Parses one page; the total count and the page's records come from the same response.
	 */
	private void onListInfo(String result) throws JSONException {
		TFBuyRecord info = new TFBuyRecord()
				.initFromBuyHistoryListJson(result);

		mTotalCount = info.getTotalCount();
		List<TFBuyRecord> list = info.getBuyHistoryList();

		// Page 1 comes from a pull-down or reload, so earlier rows are dropped before the new ones
		// are added.
		if (mPageIndex == 1) {
			mDatas.clear();
		}
		mDatas.addAll(list);
		// More data counts as available until the accumulated rows exactly match the total: 20
		// held of 45 keeps it true, and 45 of 45 sets it false.
		if (mDatas.size() == mTotalCount) {
			hasMoreData = false;
		} else {
			hasMoreData = true;
		}

		onLoadComplete();
	}

	/**
	 * Completes both pull directions, since either one may have started the request, and passes
	 * hasMoreData on to the list view.
	 */
	private void onLoadComplete() {
		mAdapter.notifyDataSetChanged();
		mPullListView.onPullUpRefreshComplete();
		mPullListView.onPullDownRefreshComplete();
		mPullListView.setHasMoreData(hasMoreData);
		setLastUpdateTime();

		// Zero rows after a load shows the empty-result view instead of the list.
		if (mDatas.size() == 0) {
			showEmptyView(R.drawable.ic_empty,
					TFStrings.get(this, "label_no_result"));
		} else {
			showContentView();
		}
	}

	private void setLastUpdateTime() {
		mPullListView.setLastUpdatedLabel(TFUtils.getCurrentTime("MM-dd HH:mm"));
	}

}
