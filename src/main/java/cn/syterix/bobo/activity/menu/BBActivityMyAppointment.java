/*
 * Shows the signed-in user's appointed programs as a paged list and lets the user cancel some of
 * them. initViews starts a pull refresh, and the pull listeners set mPageIndex and call
 * requestAppointmentList. The base class hands the reply to onResult by request id, and onListInfo
 * merges the page into mDatas before onLoadComplete updates the adapter and views. The right
 * action-bar button enters delete mode, where row taps toggle checkboxes; the finish text leaves
 * it, drops checked rows and sends one cancel request per dropped program. isDeleMode is shared
 * with the adapter's convert, which shows checkboxes only in that mode.
 */
package cn.syterix.bobo.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;

import cn.syterix.bobo.R;
import cn.syterix.bobo.activity.BBActivityProgram;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFChannel;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFProgram;
import cn.syterix.bobo.base.data.TFUserInfo;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.ui.TFListView;
import cn.syterix.bobo.base.ui.TFTextView;
import cn.syterix.bobo.base.ui.adapter.TFCommonAdapter;
import cn.syterix.bobo.base.ui.adapter.TFViewHolder;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshBase;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshBase.OnRefreshListener;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshListView;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFSharePreferenceKeeper;
import cn.syterix.bobo.base.utils.TFStrings;
import cn.syterix.bobo.base.utils.TFUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BBActivityMyAppointment extends TFActivityBase implements OnClickListener, OnItemClickListener {

	private Context mContext;
	private TFPullToRefreshListView mPullListView;
	private TFListView mListView;
	private TFCommonAdapter<TFProgram> mAdapter;
	/**
	 * Cleared once loaded rows equal the server total; while it is false, pull-up requests are
	 * skipped.
	 */
	private boolean hasMoreData = true;
	private int mPageIndex = 1; // 当前页
	private int mPrepareLoad = 20; // 每次预加载的数量
	/**
	 * Total reported by the server, compared with mDatas.size() to end paging.
	 */
	private int mTotalCount = 0;
	private View mDelModeView;
	private TFTextView mFinish;
	/**
	 * Backing list shared with mAdapter; each item's checked flag holds its delete-mode selection.
	 */
	private List<TFProgram> mDatas = new ArrayList<TFProgram>();
	private TFUserInfo mUserInfo;
	/**
	 * Both lists are rebuilt on each removeCheckItem call; checkedList holds the programs whose
	 * appointments get cancelled.
	 */
	List<TFProgram> unCheckedList = new ArrayList<TFProgram>();// 没有被选中的
	List<TFProgram> checkedList = new ArrayList<TFProgram>();// 被选中的
	/**
	 * Read by convert to decide checkbox visibility, and flipped by onRightBtnClicked and onClick.
	 */
	private boolean isDeleMode = false;

	/**
	 * Normal tap handler: opens the program screen with a channel that carries only the row's
	 * channel id. Integer.valueOf throws NumberFormatException if that id string is not numeric.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(mContext, BBActivityProgram.class);
			TFChannel channel = new TFChannel();
			channel.setChannelId(Integer.valueOf(mDatas.get(position).getChannelid()));
			intent.putExtra("channel_info", channel);
			startActivity(intent);
		}
	};

	private OnRefreshListener<TFListView> onRefreshListener = new OnRefreshListener<TFListView>() {

		@Override
		public void onPullDownToRefresh(TFPullToRefreshBase<TFListView> refreshView) {
			// A pull-down restarts from page 1, so onListInfo replaces the list rather than
			// appending.
			mPageIndex = 1;
			requestAppointmentList();
		}

		@Override
		public void onPullUpToRefresh(TFPullToRefreshBase<TFListView> refreshView) {
			if (hasMoreData) {
				// The next page comes from the rows loaded so far: 40 rows with pages of 20 gives
				// 40 / 20 + 1 = 3.
				mPageIndex = mDatas.size() / mPrepareLoad + 1;
				requestAppointmentList();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_finish:
			// Leaving delete mode restores normal navigation, shows the delete icon again and
			// removes checked rows; the flag flips afterwards.
			if (isDeleMode) {
				this.mListView.setOnItemClickListener(onItemClickListener);
				mDelModeView.setVisibility(View.INVISIBLE);
				mRightImage.setVisibility(View.VISIBLE);
				removeCheckItem();
			}
			isDeleMode = !isDeleMode;

			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Expects each row view's tag to be its TFViewHolder; any failure, such as a missing
			// tag, is printed and the tap is ignored.
			TFViewHolder holder = (TFViewHolder) view.getTag();
			// 删除模式
			boolean checked = ((CheckBox) holder.getView(R.id.check_delete)).isChecked();
			((CheckBox) holder.getView(R.id.check_delete)).setChecked(!checked);
			// The model flag is flipped too, because convert redraws the checkbox from
			// item.isChecked() when rows are recycled.
			mDatas.get(position).setChecked(!checked);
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
		// Entering delete mode shows the delete panel, hides the icon and routes row taps to this
		// activity's onItemClick instead of opening a program.
		if (!isDeleMode) {
			mDelModeView.setVisibility(View.VISIBLE);
			mRightImage.setVisibility(View.INVISIBLE);
			this.mListView.setOnItemClickListener(this);
		}
		isDeleMode = !isDeleMode;
		// Redraws the rows so convert shows or hides checkboxes for the new mode.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected int getActivityType() {
		return ACTIVITY_TYPE_MENU;
	}

	@Override
	protected void onReloadContent() {
		mPageIndex = 1;
		requestAppointmentList();
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		// Only a failed list request shows the retry view; failed cancel requests fall to default.
		switch (requestID.getRequestID()) {
		case TFConstant.REQUEST_GET_MY_APPOINTMENT:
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
			// A null params skips handling, and replies to cancel requests have no case here.
			if (params != null) {
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_GET_MY_APPOINTMENT:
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
		// Must be set before initViews, since every list request reads the user's id and token
		// from it.
		mUserInfo = TFDataEngine.getInstance(this).getUserInfo();
		setContentView(R.layout.activity_my_appoint);
		initActionBar();
		initViews();
	}

	private void initActionBar() {
		showLeftDraw(getResources().getDrawable(R.drawable.btn_back), TFStrings.get(mContext, "btn_back"));
		showRightBtn(getResources().getDrawable(R.drawable.icon_delete));
		// The delete icon stays hidden until onLoadComplete finds a non-empty list.
		mRightImage.setVisibility(View.INVISIBLE);
		setTitleText(TFStrings.get(mContext, "title_my_appoint"));
	}

	private void removeCheckItem() {
		unCheckedList.clear();
		checkedList.clear();
		// Partitions rows by the checked flag set in onItemClick.
		for (TFProgram p : mDatas) {
			if (p.isChecked()) {
				checkedList.add(p);
			} else {
				unCheckedList.add(p);
			}
		}
		mDatas.clear();
		mDatas.addAll(unCheckedList);
		// Rows leave the list at once, before any cancel reply arrives.
		mAdapter.notifyDataSetChanged();
		// 取消被选中节目的预约
		for (int j = 0; j < checkedList.size(); j++) {
			// One request per program, all with type "2".
			doAppoint(checkedList.get(j).getProgromId(), "2");
		}
	}

	private void initViews() {
		showLoadingView();
		mDelModeView = findViewById(R.id.view_dele_mode);
		mFinish = (TFTextView) findViewById(R.id.text_finish);
		mFinish.setOnClickListener(this);

		mPullListView = (TFPullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// More rows load on scrolling to the end rather than on pulling up.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListView = mPullListView.getRefreshableView();
		mListView.setAdapter(mAdapter = new TFCommonAdapter<TFProgram>(mContext, mDatas,
				R.layout.cell_appointment_list_item) {

			@Override
			public void convert(TFViewHolder holder, TFProgram item) {
				try {

					holder.setText(R.id.text_program_time, item.getProgramStartTime());
					holder.setText(R.id.text_program_name, item.getProgramName());
					holder.getView(R.id.check_delete).setTag(holder.getPosition());

					// Checkbox state is reset from the item on every bind, since a recycled view
					// keeps the state of the row it last showed. INVISIBLE keeps the row layout
					// the same in both modes.
					if (isDeleMode) {
						holder.getView(R.id.check_delete).setVisibility(View.VISIBLE);
						if (item.isChecked()) {
							((CheckBox) holder.getView(R.id.check_delete)).setChecked(true);
						} else {
							((CheckBox) holder.getView(R.id.check_delete)).setChecked(false);
						}
					} else {
						holder.getView(R.id.check_delete).setVisibility(View.INVISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setOnItemClickListener(onItemClickListener);
		mPullListView.setOnRefreshListener(onRefreshListener);
		setLastUpdateTime();
		// Starts an initial refresh so the first page loads without a user pull.
		mPullListView.doPullRefreshing(true, 1000);
	}

	private void requestAppointmentList() {
		// Sends user id, token, current page index and page size; the reply reaches onResult under
		// REQUEST_GET_MY_APPOINTMENT.
		String msg = TFMessageFactory.getMyAppointmentListMsg(mUserInfo.getUserId(), mUserInfo.getToken(), mPageIndex,
				mPrepareLoad);
		postMessage(TFConstant.REQUEST_GET_MY_APPOINTMENT, TFAppConfig.SERVER_URL + "user/schedule?", "GET",
				"0", msg);
	}

	private void doAppoint(String scheduleid, String type) {
		// Stored push id, or empty if none was saved.
		String jpushid = TFSharePreferenceKeeper.getStringValue(this, "jpushid", "");
		String msg = TFMessageFactory.doAppointMsg(scheduleid, mUserInfo.getUserId(), type, jpushid, "");
		postMessage(TFConstant.REQUEST_DO_APPOINTMENT, TFAppConfig.SERVER_URL + "channel/schedule/order?", "GET",
				"0", msg);
	}

	private void onListInfo(String result) throws JSONException {
		TFProgram programList = new TFProgram().initFromAppointmentJsonString(result);
		mTotalCount = programList.getTotalCount();
		List<TFProgram> list = programList.getProgramList();
		// Page 1 replaces the list; later pages append.
		if (mPageIndex == 1) {
			mDatas.clear();
		}
		mDatas.addAll(list);
		// Paging ends when loaded rows equal the total: with a total of 25, pages of 20 and 5
		// reach 25 and set hasMoreData to false.
		if (mDatas.size() == mTotalCount) {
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
		// An empty list shows the empty view and hides the delete icon, so delete mode cannot be
		// entered with no rows.
		if (mDatas.size() == 0) {
			showEmptyView(R.drawable.ic_empty, TFStrings.get(mContext, "label_no_result"));
			mRightImage.setVisibility(View.INVISIBLE);
		} else {
			mRightImage.setVisibility(View.VISIBLE);
			showContentView();
		}
	}

	private void setLastUpdateTime() {
		mPullListView.setLastUpdatedLabel(TFUtils.getCurrentTime("MM-dd HH:mm"));
	}
}
