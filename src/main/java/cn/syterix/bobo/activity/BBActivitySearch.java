/*
 * Lets the user find channels either by tapping a hot keyword or by typing, and shows paged
 * results that open a program screen. Startup requests the channel class list and lays out the
 * class names as wrapping rows of keyword tags. A tag click, or any non-empty edit of the search
 * box, resets to page 1 and requests the channel list for mKeyWord. Responses arrive through
 * onResult, which routes them to onChannelClazz or onListInfo. The keyword panel and the pull list
 * are meant to be visible one at a time, and each handler that shows one hides the other.
 */
package cn.syterix.bobo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syterix.bobo.R;
import cn.syterix.bobo.activity.menu.BBActivityLogin;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFChannel;
import cn.syterix.bobo.base.data.TFChannelClazz;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFUserInfo;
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

public class BBActivitySearch extends TFActivityBase implements
		View.OnClickListener, TextWatcher {

	/**
	 * False once the collected items reach the server's total; pull-up loading is ignored while it
	 * is false.
	 */
	private boolean hasMoreData = true;
	private Context mContext;
	private InputMethodManager mImm;
	private EditText mEdtSearch;
	private LinearLayout mKeywordsLayout;
	private TFPullToRefreshListView mPullListView;

	/**
	 * mPageIndex is 1-based. mPrepareLoad is the page size sent with every channel request and is
	 * also used to work out the next page number. mTotalCount comes from each list response.
	 */
	private int mPageIndex = 1, mPrepareLoad = 10, mTotalCount = 0;
	/**
	 * These margins and paddings are applied as raw pixels, and they are also added into each
	 * tag's measured width when keyword rows are wrapped.
	 */
	private static final int MARGIN_LEFT_RIGHT = 15;
	private static final int MARGIN_TOP_BOTTOM = 20;
	private static final int PADING_LEFT_RIGHT = 20;
	private static final int PADING_TOP_BOTTOM = 15;
	private TFCommonAdapter<TFChannel> mAdapter;
	/**
	 * Results of all pages loaded for the current keyword; item clicks index into it by position.
	 */
	private List<TFChannel> mDatas = new ArrayList<TFChannel>();
	private List<TFChannelClazz> mClazzList = new ArrayList<TFChannelClazz>();
	/**
	 * Sent with every channel list request; set either from a tapped tag or from the search box
	 * text.
	 */
	private String mKeyWord = "";

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			TFChannel channel = mDatas.get(position);
			TFUserInfo userInfo = TFDataEngine.getInstance(mContext).getUserInfo();
			// VIP channels ("1") need a logged-in user whose own VIP flag is not "0". Either
			// failure shows a toast and opens the login screen instead of the program.
			if("1".equals(channel.getIsVip())){
				if(null == userInfo){
					showToast(TFStrings.get(mContext, "lable_order_login"));
					Intent intent = new Intent();
					intent.setClass(mContext, BBActivityLogin.class);
					startMenuActivity(intent);
					return;
				}
				if("0".equals(userInfo.getIsvip())){
					showToast(TFStrings.get(mContext, "lable_vip_error"));
					Intent intent = new Intent();
					intent.setClass(mContext, BBActivityLogin.class);
					startMenuActivity(intent);
					return;
				}
			}
			// Non-VIP channels, or VIP channels for a qualifying user, open the program screen
			// with the channel passed under "channel_info".
			Intent intent = new Intent(mContext, BBActivityProgram.class);
			intent.putExtra("channel_info", channel);
			startActivity(intent);
		}
	};

	private TFPullToRefreshBase.OnRefreshListener<TFListView> onRefreshListener = new TFPullToRefreshBase.OnRefreshListener<TFListView>() {
		@Override
		public void onPullDownToRefresh(
				TFPullToRefreshBase<TFListView> refreshView) {
			// Restarting at page 1 makes onListInfo clear the old results before adding the new
			// ones.
			mPageIndex = 1;
			requestChannelList();
		}

		@Override
		public void onPullUpToRefresh(
				TFPullToRefreshBase<TFListView> refreshView) {
			if (hasMoreData) {
				// The next page is derived from how many items are held: with 20 items and a page
				// size of 10, this requests page 3.
				mPageIndex = (mDatas.size() / mPrepareLoad) + 1;
				requestChannelList();
			}
		}
	};

	public void hideSoftInput() {
		mImm.hideSoftInputFromWindow(mEdtSearch.getWindowToken(),
				InputMethodManager.RESULT_SHOWN);
	}

	@Override
	public void onClick(View v) {
		// Each keyword tag carries its keyword as its view tag, set in initSearchKeywordsView.
		mKeyWord = v.getTag().toString();
		// Hiding the panel before the request makes onLoadComplete show the results when they
		// arrive.
		mKeywordsLayout.setVisibility(View.GONE);
		mPageIndex = 1;
		showLoadingView();
		requestChannelList();
	}

	@Override
	protected void onRightBtnClicked() {
		finish();
		backWithAnim();
	}

	@Override
	protected int getActivityType() {
		return ACTIVITY_TYPE_MENU;
	}

	@Override
	protected void onReloadContent() {
		// A reload starts over from the keyword list rather than the last search, with the results
		// list hidden.
		mPageIndex = 1;
		mPullListView.setVisibility(View.GONE);
		showLoadingView();
		requestHotKeywords();
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode,
			String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		switch (requestID.getRequestID()) {
		case TFConstant.REQUEST_GET_CHANNEL_CLAZZ:
		case TFConstant.REQUEST_GET_CHANNEL_LIST:
			// A failure of either request replaces the screen with the load-failure view.
			showLoadFailView();
			break;
		}
	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		try {
			// When getParamsFromResp returns null, nothing is dispatched. A parse error is
			// reported as code "10003" through onError.
			JSONObject json = getParamsFromResp(requestID, result);
			if (json != null) {
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_GET_CHANNEL_CLAZZ:
					onChannelClazz(json.toString());
					break;
				case TFConstant.REQUEST_GET_CHANNEL_LIST:
					onListInfo(json.toString());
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
		// Set first, because initActionBar, initViews and the adapter all read mContext.
		mContext = this;
		mImm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.activity_search);
		initActionBar();
		// The loading view stays until the keyword response or an error replaces it.
		showLoadingView();
		initViews();
		requestHotKeywords();
	}

	private void initActionBar() {
		showRightBtn(TFStrings.get(mContext, "btn_cancel"));
		setSearchView(TFStrings.get(mContext, "hint_search"));
	}

	private void initViews() {
		mEdtSearch = (EditText) findViewById(R.id.edit_search);
		mEdtSearch.addTextChangedListener(this);
		mKeywordsLayout = (LinearLayout)findViewById(R.id.tab_content_linearLayout);
		mPullListView = (TFPullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// More pages load by scrolling to the bottom, not by a pull-up gesture. The list stays
		// hidden until a keyword search returns.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		TFListView listView = mPullListView.getRefreshableView();
		listView.setAdapter(mAdapter = new TFCommonAdapter<TFChannel>(mContext,
				mDatas, R.layout.cell_channel_list_item) {
			@Override
			public void convert(TFViewHolder holder, TFChannel item) {
				holder.setText(R.id.text_channel_name, item.getChannelName());
				holder.setText(R.id.text_curr_program_title,
						item.getCurrProgramTitle());
				holder.setText(R.id.text_next_program_title,
						item.getNextProgramTitle());
				holder.setImageByUrl(R.id.img_channel, item.getChannelImage());
			}
		});
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(onItemClickListener);
		mPullListView.setOnRefreshListener(onRefreshListener);
		mPullListView.setVisibility(View.GONE);

		setLastUpdateTime();
	}

	private void requestHotKeywords() {
		// The class names in this response become the hot keywords.
		String msg = TFMessageFactory.getChannelClazzMsg("0", "3", "", 0, 30);
		postMessage(TFConstant.REQUEST_GET_CHANNEL_CLAZZ, TFAppConfig.SERVER_URL
				+ "clazz/list?", "GET", "0", msg);
	}

	private void requestChannelList() {
		// onListInfo relies on mPageIndex still matching this request when the response is
		// handled.
		String msg = TFMessageFactory.getChannelListMsg("0", "0", "",
				mKeyWord, mPageIndex, mPrepareLoad);
		postMessage(TFConstant.REQUEST_GET_CHANNEL_LIST, TFAppConfig.SERVER_URL
				+ "channel/list?", "GET", "0", msg);
	}

	private void onChannelClazz(String result) throws JSONException {

		TFChannelClazz channel = new TFChannelClazz()
				.initFromJsonString(result);
		mClazzList = channel.getClazzList();
		initSearchKeywordsView();
		showContentView();
	}

	private void onListInfo(String result) throws JSONException {
		TFChannel channel = new TFChannel().initFromJsonString(result);
		mTotalCount = channel.getTotalCount();
		List<TFChannel> list = channel.getChannelList();
		// Page 1 replaces the held results; later pages append to them.
		if (mPageIndex == 1) {
			mDatas.clear();
		}
		mDatas.addAll(list);
		// Example: with a total of 25 and pages of 10, 20 items after the second page keep
		// hasMoreData true, and the third page brings 25 and turns it off.
		if (mDatas.size() >= mTotalCount) {
			hasMoreData = false;
		} else {
			hasMoreData = true;
		}

		onLoadComplete();
	}

	private void onLoadComplete() {
		// A hidden keyword panel means a search is showing, so the results are displayed. If the
		// panel is visible, the user cleared the box while the request was out, so the late
		// response stays hidden.
		if (mKeywordsLayout.getVisibility() == View.GONE) {
			mPullListView.setVisibility(View.VISIBLE);
			mAdapter.setData(mDatas);
			mAdapter.notifyDataSetChanged();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.onPullDownRefreshComplete();
			mPullListView.setHasMoreData(hasMoreData);
			setLastUpdateTime();

			// An empty result shows the empty view. Otherwise the keyboard is hidden so it does
			// not cover the list.
			if (mDatas.size() == 0) {
				showEmptyView(R.drawable.ic_empty,
						TFStrings.get(mContext, "label_no_result"));
			} else {
				hideSoftInput();
				showContentView();
			}
		}
		else {
			mPullListView.setVisibility(View.GONE);
			mKeywordsLayout.setVisibility(View.VISIBLE);
		}

	}

	private void setLastUpdateTime() {
		mPullListView.setLastUpdatedLabel(TFUtils
				.getCurrentTime("MM-dd HH:mm"));
	}

	private void initSearchKeywordsView() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Tags are wrapped into horizontal rows, like a flow layout, against the display width in
		// pixels.
		int _displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		float _curWidth = 0;
		LinearLayout _curLinearLayout = null;
		mKeywordsLayout.removeAllViews();
		for (int i = 0, size = mClazzList.size(); i < size; ++i) {
			String _curKeyWord = mClazzList.get(i).getClazzName();
			TextView _tab = createTextView(_curKeyWord);
			_tab.setTag(_curKeyWord);
			_tab.setOnClickListener(this);

			// A tag's width is its text width plus both margins and both paddings, that is text +
			// 70 px.
			float _itemLenght = _tab.getPaint().measureText(_curKeyWord)
					+ MARGIN_LEFT_RIGHT * 2 + PADING_LEFT_RIGHT * 2;
			_curWidth += _itemLenght;
			// A new row starts for the first tag, or when the running width exceeds the screen,
			// and the running width then restarts at that tag. Example: on a 720 px display with
			// 270 px tags, two fit (540) and the third (810) starts a new row.
			if (_curLinearLayout == null || _curWidth > _displayWidth) {
				_curWidth = _itemLenght;
				_curLinearLayout = getHorizontalLinearLayout(lp);
				mKeywordsLayout.addView(_curLinearLayout);
			}
			_curLinearLayout.addView(_tab);
		}
		
		// The panel stays hidden if results are already on screen, since this response can arrive
		// after a search has begun.
		if (mPullListView.getVisibility() == View.GONE) {
			showContentView();
			mKeywordsLayout.setVisibility(View.VISIBLE);
		}
		else {
			mKeywordsLayout.setVisibility(View.GONE);
		}
	}

	private LinearLayout getHorizontalLinearLayout(
			ViewGroup.LayoutParams lp) {
		LinearLayout rll = new LinearLayout(getApplicationContext());
		rll.setLayoutParams(lp);
		rll.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		return rll;
	}

	private TextView createTextView(String text) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = MARGIN_LEFT_RIGHT;
		lp.rightMargin = MARGIN_LEFT_RIGHT;
		lp.topMargin = MARGIN_TOP_BOTTOM;
		lp.bottomMargin = MARGIN_TOP_BOTTOM;
		TextView rll = new TextView(getApplicationContext());
		rll.setText(text);
		int color = mContext.getResources().getColor(R.color.black);
		rll.setTextColor(color);
		rll.setLayoutParams(lp);
		rll.setBackgroundColor(mContext.getResources().getColor(
				R.color.bg_tab_gray));
		rll.setGravity(Gravity.CENTER_VERTICAL);
		rll.setPadding(PADING_LEFT_RIGHT, PADING_TOP_BOTTOM, PADING_LEFT_RIGHT,
				PADING_TOP_BOTTOM);
		rll.setFocusableInTouchMode(false);
		rll.setGravity(Gravity.CENTER);
		return rll;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mKeyWord = mEdtSearch.getText().toString();
		// Clearing the box returns to the keyword panel and hides the result list.
		if (TextUtils.isEmpty(mKeyWord)) {
			if(mKeywordsLayout.getVisibility()==View.GONE){
				showContentView();
				mKeywordsLayout.setVisibility(View.VISIBLE);
			}
			if(mPullListView.getVisibility()==View.VISIBLE){
				mPullListView.setVisibility(View.GONE);
			}
		} else {
			if(mKeywordsLayout.getVisibility()==View.VISIBLE){
				mKeywordsLayout.setVisibility(View.GONE);
			}
			// Every text change, not only a submission, restarts at page 1 and sends a new request
			// for the whole box text.
			mPageIndex = 1;
			showLoadingView();
			requestChannelList();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
