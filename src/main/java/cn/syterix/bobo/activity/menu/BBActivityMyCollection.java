/*
 * Shows a paged list of the user's channels, each row with its name, current and next program
 * titles and image, and opens the program screen for a tapped channel. initViews starts a pull
 * refresh, and the pull listeners set mPageIndex and call requestChannelList. The base class
 * passes the reply to onResult by request id, and onListInfo merges the page into mDatas.
 * onLoadComplete then updates the adapter and picks the empty or content view.
 */
package cn.syterix.bobo.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.syterix.bobo.R;
import cn.syterix.bobo.activity.BBActivityProgram;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFChannel;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.ui.TFListView;
import cn.syterix.bobo.base.ui.adapter.TFCommonAdapter;
import cn.syterix.bobo.base.ui.adapter.TFViewHolder;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshBase;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshBase.OnRefreshListener;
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

public class BBActivityMyCollection extends TFActivityBase {

	private Context mContext;
	private TFPullToRefreshListView mPullListView;
	private TFCommonAdapter<TFChannel> mAdapter;
	private boolean hasMoreData = true;
	private int mPageIndex = 1; // 当前页
	private int mPrepareLoad = 20; // 每次预加载的数量
	/**
	 * Overwritten by the total in the first reply.
	 */
	private int mTotalCount = -1;
	/**
	 * Backing list shared with mAdapter; page 1 replaces it and later pages append.
	 */
	private List<TFChannel> mDatas = new ArrayList<TFChannel>();
	private String mToken = "";

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(mContext, BBActivityProgram.class);
			// The whole TFChannel from the row is passed, so it must be storable as an Intent
			// extra.
			intent.putExtra("channel_info", mDatas.get(position));
			startActivity(intent);
		}
	};

	private OnRefreshListener<TFListView> onRefreshListener = new OnRefreshListener<TFListView>() {

		@Override
		public void onPullDownToRefresh(TFPullToRefreshBase<TFListView> refreshView) {
			// A pull-down restarts from page 1, so onListInfo replaces the list.
			mPageIndex = 1;
			requestChannelList();
		}

		@Override
		public void onPullUpToRefresh(TFPullToRefreshBase<TFListView> refreshView) {
			if (hasMoreData) {
				// The page number comes from rows already loaded: 20 rows with pages of 20 gives
				// 20 / 20 + 1 = 2.
				mPageIndex = mDatas.size() / mPrepareLoad + 1;
				requestChannelList();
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
		requestChannelList();
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		// Only a failed list request shows the retry view; other request ids fall to default.
		switch (requestID.getRequestID()) {
		case TFConstant.REQUEST_GET_MY_COLLECTION:
			showLoadFailView();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		try {
			JSONObject params = getParamsFromResp(requestID, result);
			// A null params skips handling.
			if (params != null) {
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_GET_MY_COLLECTION:
					onListInfo(params.toString());
					break;

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that fails JSON parsing is reported through onError with a fixed code.
			onError(requestID, "10003");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_my_collection);
		initActionBar();
		initViews();
	}

	private void initActionBar() {
		showLeftDraw(getResources().getDrawable(R.drawable.btn_back), TFStrings.get(mContext, "btn_back"));
		setTitleText(TFStrings.get(mContext, "title_my_collection"));
	}

	private void initViews() {
		showLoadingView();
		mPullListView = (TFPullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// More rows load on scrolling to the end rather than on pulling up.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);

		TFListView listView = mPullListView.getRefreshableView();
		listView.setAdapter(mAdapter = new TFCommonAdapter<TFChannel>(mContext, mDatas,
				R.layout.cell_channel_list_item) {

			@Override
			public void convert(TFViewHolder holder, TFChannel item) {
				holder.setText(R.id.text_channel_name, item.getChannelName());
				holder.setText(R.id.text_curr_program_title, item.getCurrProgramTitle());
				holder.setText(R.id.text_next_program_title, item.getNextProgramTitle());
				// The view holder loads the channel image from its URL.
				holder.setImageByUrl(R.id.img_channel, item.getChannelImage());
			}
		});
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(onItemClickListener);
		mPullListView.setOnRefreshListener(onRefreshListener);
		setLastUpdateTime();
		// Starts an initial refresh so the first page loads without a user pull.
		mPullListView.doPullRefreshing(true, 1000);
	}

	private void requestChannelList() {
		// The user id is read from TFDataEngine on every request; the message also carries mToken,
		// the page index and the page size.
		String userId = TFDataEngine.getInstance(this).getUserInfo().getUserId();
		String msg = TFMessageFactory.getMyCollectionListMsg(userId, mToken, mPageIndex, mPrepareLoad);
		postMessage(TFConstant.REQUEST_GET_MY_COLLECTION, TFAppConfig.SERVER_URL + "channel/history/list?", "GET",
				"0", msg);
	}

	private void onListInfo(String result) throws JSONException {
		TFChannel channelList = new TFChannel().initFromJsonString(result);
		mTotalCount = channelList.getTotalCount();
		List<TFChannel> list = channelList.getChannelList();
		// Page 1 replaces the list; later pages append.
		if (mPageIndex == 1) {
			mDatas.clear();
		}
		mDatas.addAll(list);
		// Reaching the server total ends paging. With a total of 30, pages of 20 and 10 reach 30
		// and stop further loads; so does a total that fell below the loaded count.
		if (mDatas.size() >= mTotalCount) {
			hasMoreData = false;
		} else {
			hasMoreData = true;
		}
		onLoadComplete();
	}

	private void onLoadComplete() {
		mAdapter.setData(mDatas);
		mAdapter.notifyDataSetChanged();
		// Both pull states are completed, since either may have started the request.
		mPullListView.onPullUpRefreshComplete();
		mPullListView.onPullDownRefreshComplete();
		mPullListView.setHasMoreData(hasMoreData);
		setLastUpdateTime();
		// With no rows, the empty view is shown instead of the list.
		if (mDatas.size() == 0) {
			showEmptyView(R.drawable.ic_empty, TFStrings.get(mContext, "label_no_result"));
		} else {
			showContentView();
		}
	}

	private void setLastUpdateTime() {
		mPullListView.setLastUpdatedLabel(TFUtils.getCurrentTime("MM-dd HH:mm"));
	}

}
