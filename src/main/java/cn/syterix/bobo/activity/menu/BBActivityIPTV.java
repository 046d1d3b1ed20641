/*
 * Lists the IPTV boxes bound to the signed-in user and lets the user unbind several at once. A
 * pull-down on the list, or onReloadContent, resets to page 1 and requests the list. onResult
 * passes the reply to onListInfo, which replaces or extends mDatas and refreshes the adapter. The
 * right title button turns on isDeleMode, which the adapter reads to show checkboxes, and item
 * clicks flip each row's checked flag. Tapping finish while in delete mode drops the checked rows
 * locally, then sends one unbind request for each of them.
 */
package cn.syterix.bobo.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import cn.syterix.bobo.R;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFIPTV;
import cn.syterix.bobo.base.data.TFUserInfo;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.ui.TFListView;
import cn.syterix.bobo.base.ui.TFTextView;
import cn.syterix.bobo.base.ui.adapter.TFCommonAdapter;
import cn.syterix.bobo.base.ui.adapter.TFViewHolder;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshBase;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshListView;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFStrings;
import cn.syterix.bobo.base.utils.TFUtils;

import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BBActivityIPTV extends TFActivityBase implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Context mContext;
	private TFUserInfo mUserInfo;
	/**
	 * Passed to setHasMoreData after every load.
	 */
	private boolean hasMoreData = false;
	/**
	 * Stays -1 until a pull-down or reload sets it to 1. onListInfo clears the old rows only when
	 * it is 1; otherwise it appends.
	 */
	private int mPageIndex = -1;
	/**
	 * The adapter is built over this same list, and item clicks write checked flags into it by
	 * position.
	 */
	private List<TFIPTV> mDatas = new ArrayList<TFIPTV>();
	/**
	 * Read by the adapter's convert on every rebind to decide whether checkboxes are visible.
	 */
	private boolean isDeleMode = false;
	private TFPullToRefreshListView mPullListView;
	private TFCommonAdapter<TFIPTV> mAdapter;
	private View mDelModeView;
	private TFTextView mFinish;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_finish:
			// When already in delete mode, the delete bar is hidden and the checked rows are
			// removed. The flag flips in either case.
			if (isDeleMode) {
				mDelModeView.setVisibility(View.INVISIBLE);
				mRightImage.setVisibility(View.VISIBLE);
				removeCheckItem();
			}
			isDeleMode = !isDeleMode;
			break;
		case R.id.ib_add_bind:
			startMenuActivity(new Intent(mContext, CaptureActivity.class));
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The row's TFViewHolder tag gives access to its checkbox. Any exception, such as a
			// view without that tag, is printed and the click is ignored.
			TFViewHolder selView = (TFViewHolder) view.getTag();
			boolean oldStatus = ((CheckBox) selView.getView(R.id.check_delete))
					.isChecked();
			((CheckBox) selView.getView(R.id.check_delete))
					.setChecked(!oldStatus);
			// Keeps the model in step with the checkbox, so a recycled row redraws with the right
			// state.
			mDatas.get(position).setChecked(!oldStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onLeftBtnClicked() {
		finish();
		backWithAnim();
	}

	@Override
	protected void onRightBtnClicked() {
		if (!isDeleMode) {
			// Entering delete mode shows the delete bar and hides the delete icon.
			// notifyDataSetChanged makes the rows rebind with the new isDeleMode.
			mDelModeView.setVisibility(View.VISIBLE);
			mRightImage.setVisibility(View.INVISIBLE);
		}
		isDeleMode = !isDeleMode;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected int getActivityType() {
		return ACTIVITY_TYPE_MENU;
	}

	@Override
	protected void onReloadContent() {
		mPageIndex = 1;
		requestBindIPTVList();
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode,
			String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		// A failed list request or unbind request both show the load-failure view.
		switch (requestID.getRequestID()) {
		case TFConstant.REQUEST_UNBIND_IPTV:
		case TFConstant.REQUEST_GET_BIND_IPTV_LIST:
			showLoadFailView();
			break;
		}
	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		try {
			// A null body ends handling here. A JSONException is reported through the two-argument
			// onError.
			JSONObject body = getParamsFromResp2(requestID, result);
			if (body == null) {
				return;
			}
			switch (requestID.getRequestID()) {
			case TFConstant.REQUEST_GET_BIND_IPTV_LIST:
				onListInfo(body.toString());
				break;
			case TFConstant.REQUEST_UNBIND_IPTV:
				showToast(TFStrings.get(mContext, "lable_unbind_iptv"));
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onError(requestID, "10003");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mUserInfo = TFDataEngine.getInstance(this).getUserInfo();
		setContentView(R.layout.activity_iptv_manage);
		initActionBar();
		initViews();
	}

	private void initActionBar() {
		showLeftDraw(
				getResources().getDrawable(R.drawable.btn_back),
				TFStrings.get(mContext, "title_setting"));
		showRightBtn(getResources().getDrawable(R.drawable.icon_delete));
		// The delete icon stays hidden until onLoadComplete sees a non-empty list.
		mRightImage.setVisibility(View.INVISIBLE);
		setTitleText(TFStrings.get(mContext, "title_iptv_manage"));
	}

	/**
	 * Splits mDatas into checked and unchecked rows. mDatas is then cleared and refilled in place,
	 * so the adapter keeps the same list object. Rows leave the screen before any unbind reply
	 * arrives, and a failed unbind does not put them back.
	 */
	private void removeCheckItem() {
		List<TFIPTV> delList = new ArrayList<TFIPTV>();
		List<TFIPTV> normalList = new ArrayList<TFIPTV>();
		for (TFIPTV iptv : mDatas) {
			if (iptv.isChecked()) {
				delList.add(iptv);
			} else {
				normalList.add(iptv);
			}
		}
		mDatas.clear();
		mDatas.addAll(normalList);
		mAdapter.notifyDataSetChanged();
		for (int i = 0; i < delList.size(); i++) {
			TFIPTV iptv = delList.get(i);
			doUnbindIPTV(iptv.getIptvid());
		}
	}

	private void initViews() {
		showLoadingView();
		findViewById(R.id.ib_add_bind).setOnClickListener(this);
		mDelModeView = findViewById(R.id.view_dele_mode);
		mFinish = (TFTextView) findViewById(R.id.text_finish);
		mFinish.setOnClickListener(this);

		mPullListView = (TFPullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull-up loading is off. Scroll loading is on, but onPullUpToRefresh does nothing.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);

		TFListView listView = mPullListView.getRefreshableView();
		listView.setAdapter(mAdapter = new TFCommonAdapter<TFIPTV>(mContext,
				mDatas, R.layout.cell_iptv_list_item) {
			@Override
			public void convert(final TFViewHolder helper, final TFIPTV item) {
				try {
					helper.setText(R.id.text_iptv_id, item.getIptvid());
					helper.setText(R.id.text_iptv_zh, item.getIptvadsl());
					helper.setText(R.id.text_iptv_time, item.getAddtime());
					helper.getView(R.id.check_delete).setTag(
							Integer.valueOf(helper.getPosition()));
					// The checkbox is set both ways because rows are recycled and may carry an
					// earlier item's state.
					if (isDeleMode) {
						helper.getView(R.id.check_delete).setVisibility(
								View.VISIBLE);
						if (item.isChecked()) {
							((CheckBox) helper.getView(R.id.check_delete))
									.setChecked(true);
						} else {
							((CheckBox) helper.getView(R.id.check_delete))
									.setChecked(false);
						}
					} else {
						helper.getView(R.id.check_delete).setVisibility(
								View.INVISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(this);
		mPullListView.setOnRefreshListener(onRefreshListener);
		setLastUpdateTime();
		// Starts a pull-down refresh from code, with a delay of 1000.
		mPullListView.doPullRefreshing(true, 1000);
	}

	private TFPullToRefreshBase.OnRefreshListener<TFListView> onRefreshListener = new TFPullToRefreshBase.OnRefreshListener<TFListView>() {

		@Override
		public void onPullDownToRefresh(
				TFPullToRefreshBase<TFListView> refreshView) {
			mPageIndex = 1;
			requestBindIPTVList();
		}

		@Override
		public void onPullUpToRefresh(TFPullToRefreshBase<TFListView> refreshView) {
		}
	};

	/**
	 * 查询已绑定的IPTV
	 */
	private void requestBindIPTVList() {
		// The user id and token form the request body, which is sent with GET to the list
		// endpoint.
		String body = TFMessageFactory.getBindIPTVListMsg(
				mUserInfo.getUserId(), mUserInfo.getToken());
		postMessage(TFConstant.REQUEST_GET_BIND_IPTV_LIST,
				TFAppConfig.SERVER_URL + "user/iptv/list?", "GET", "0", body);
	}

	private void bindIPTV(String iptvId) {
		String body = TFMessageFactory.bindIPTVMsg(mUserInfo.getUserId(),
				iptvId, "");
		postMessage(TFConstant.REQUEST_UNBIND_IPTV,
				TFAppConfig.SERVER_URL + "user/unbind/iptv?", "GET", "0", body);
	}

	private void doUnbindIPTV(String iptvId) {
		String body = TFMessageFactory.unbindIPTVMsg(mUserInfo.getUserId(),
				iptvId, "");
		postMessage(TFConstant.REQUEST_UNBIND_IPTV,
				TFAppConfig.SERVER_URL + "user/unbind/iptv?", "GET", "0", body);
	}

	private void onListInfo(String body) throws JSONException {
		// The reply is parsed into a TFIPTV whose getiptvList holds the rows. A JSONException
		// propagates up to onResult.
		TFIPTV iptvItem = new TFIPTV().initFromIPTVJson(body);
		List<TFIPTV> iptvs = iptvItem.getiptvList();
		if (mPageIndex == 1) {
			mDatas.clear();
		}
		mDatas.addAll(iptvs);
		onLoadComplete();
	}

	private void onLoadComplete() {
		// Both pull-complete calls are made so that whichever refresh is running gets ended.
		mAdapter.setData(mDatas);
		mAdapter.notifyDataSetChanged();
		mPullListView.onPullUpRefreshComplete();
		mPullListView.onPullDownRefreshComplete();
		mPullListView.setHasMoreData(hasMoreData);
		setLastUpdateTime();
		// An empty result shows the empty view and hides the delete icon, so delete mode cannot be
		// entered with no rows.
		if (mDatas.size() == 0) {
			// 加载自适应的空页面
			showEmptyView(R.drawable.ic_empty, TFStrings.get(mContext,"tip_no_bind_iptv"));
			mRightImage.setVisibility(View.INVISIBLE);
		} else {
			mRightImage.setVisibility(View.VISIBLE);
			showContentView();
		}
	}

	private void setLastUpdateTime() {
		// Uses the format MM-dd HH:mm, for example 03-15 14:30.
		mPullListView.setLastUpdatedLabel(TFUtils
				.getCurrentTime("MM-dd HH:mm"));
	}

}
