/*
 * Shows a paged list of channels for one class id and opens BBActivityProgram for a tapped
 * channel. requestChannelList posts the request for the page in mPageIndex, and onResult passes
 * each reply to onListInfo. onListInfo replaces or extends mDatas and decides from the reported
 * page count whether more can load, then onLoadComplete redraws the list and picks the content or
 * empty view. Page one is requested on each resume, on pull-down and on reload after a failure,
 * and pulling up asks for the next page while hasMoreData holds.
 */
package cn.syterix.bobo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.syterix.bobo.R;
import cn.syterix.bobo.activity.BBActivityProgram;
import cn.syterix.bobo.base.TFFragmentBase;
import cn.syterix.bobo.base.data.TFChannel;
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

public class BBFragmentMainContent extends TFFragmentBase{

	private View mMainView;
	private TFPullToRefreshListView mPullListView;
	private TFCommonAdapter<TFChannel> mAdapter;
	
	private boolean isPrepared;
	private boolean hasMoreData = true;
	/**
	 * Page count reported by the last reply, compared with mPageIndex to end paging.
	 */
	private int mTotalPage = 0;
	private int mTotalCount = 0;
	/**
	 * Page to request; every caller sets it before requestChannelList, and onListInfo checks it to
	 * decide between replacing and appending.
	 */
	private int mPageIndex = 1;
	/**
	 * Page size of 20, sent with each request and used to compute the next page number.
	 */
	private int mPrepareLoad = 20;
	
	private List<TFChannel> mDatas = new ArrayList<TFChannel>();
	
	/**
	 * Class id taken from the arguments and sent with each request to choose which channels are
	 * listed.
	 */
	private String mClazzid = "";
	private String mToken = "";
	
	/**
	 * The id travels as a string under "clazzid" and is read back in onCreateView.
	 */
	public static final Fragment newInstance(int clazzid){
		Fragment f = new BBFragmentMainContent();
		Bundle args = new Bundle();
		args.putString("clazzid", String.valueOf(clazzid));
		f.setArguments(args);
		return f;
	}
	
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			// The position indexes mDatas directly, the same list the adapter was built on.
			TFChannel channel = mDatas.get(position);
			Intent intent = new Intent(mContext, BBActivityProgram.class);
			intent.putExtra("channel_info", channel);
			startActivity(intent);
		}
		
	};
	
	private OnRefreshListener<TFListView> onRefreshListener = new OnRefreshListener<TFListView>() {

		@Override
		public void onPullDownToRefresh(TFPullToRefreshBase<TFListView> refreshView) {
			// Pull-down always restarts at page one, which onListInfo treats as a replace.
			mPageIndex = 1;
			requestChannelList();
		}

		@Override
		public void onPullUpToRefresh(TFPullToRefreshBase<TFListView> refreshView) {
			if(hasMoreData){
				// Example: 40 channels shown gives 40 / 20 + 1 = page 3.
				mPageIndex = mAdapter.getCount() / mPrepareLoad + 1;
				requestChannelList();
			}
		}
		
	};

	@Override
	protected void onReloadContent() {
		mPageIndex = 1;
		requestChannelList();
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		switch (requestID.getRequestID()) {
		case TFConstant.REQUEST_GET_CHANNEL_LIST:
			// Only a failed channel list request switches to the fail view.
			showLoadFailView(mMainView);
			break;
		}
	}
	
	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		try {
			JSONObject params = getParamsFromResp(requestID, result);
			// A reply without params brings no list update here, and onLoadComplete is not called.
			if(params != null){
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_GET_CHANNEL_LIST:
					onListInfo(params.toString());
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure is passed on as an error of the same request.
			onError(requestID, "10003");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mClazzid = this.getArguments().getString("clazzid");
		mMainView = inflater.inflate(R.layout.fragment_main_content, container, false);
		initViews();
		
		// Set once the views exist; lazyLoad here starts no load, since the list is requested from
		// onResume.
		isPrepared = true;
		lazyLoad();
		return mMainView;
	}
	
	@Override
	protected void lazyLoad() {
		if(isPrepared && !isVisible) {}
	}

	@Override
	public void onResume() {
		// Every resume loads page 1 again, which replaces the list, so pages already shown are
		// not appended a second time.
		mPageIndex = 1;
		requestChannelList();
		super.onResume();
	}
	
	private void initViews() {
		showLoadingView(mMainView);
		mPullListView = (TFPullToRefreshListView) mMainView.findViewById(R.id.pull_refresh_list);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);

		TFListView listView = mPullListView.getRefreshableView();
		listView.setAdapter(mAdapter = new TFCommonAdapter<TFChannel>(mContext, mDatas, R.layout.cell_channel_list_item){

			@Override
			public void convert(TFViewHolder holder, TFChannel item){
				holder.setText(R.id.text_channel_name, item.getChannelName());
				holder.setText(R.id.text_curr_program_title, item.getCurrProgramTitle());
				holder.setText(R.id.text_next_program_title, item.getNextProgramTitle());
				holder.setImageByUrl(R.id.img_channel, item.getChannelImage());
			}
		});
		
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(onItemClickListener);
		mPullListView.setOnRefreshListener(onRefreshListener);
		setLastUpdateTime();
	}
	
	private void requestChannelList(){
		String msg = TFMessageFactory.getChannelListMsg(mClazzid, "0", mToken, "", mPageIndex, mPrepareLoad);
		postMessage(TFConstant.REQUEST_GET_CHANNEL_LIST, TFAppConfig.SERVER_URL + "channel/list?", "GET", "0", msg);
	}
	
	private void onListInfo(String result) throws JSONException{
		TFChannel channel = new TFChannel().initFromJsonString(result);
		mTotalCount = channel.getTotalCount();
		// The value from getTotalPage is kept as the total page count and compared with mPageIndex
		// to end paging.
		mTotalPage = channel.getTotalPage();
		List<TFChannel> list = channel.getChannelList();
		
		if(mPageIndex == 1){
			mDatas.clear();
		}
		// Items are added only while the adapter shows fewer than the reported total; on page one
		// the list was just cleared above.
		if(mAdapter.getCount() < mTotalCount){
			mDatas.addAll(list);
		}
		// Paging ends when the requested page reaches the reported page count.
		if(mTotalPage <= mPageIndex){
			// Example: with 3 pages reported, a reply to page 3 sets hasMoreData to false, while
			// page 2 leaves it true.
			hasMoreData = false;
		}else{
			hasMoreData = true;
		}
		
		onLoadComplete();
	}
	
	private void onLoadComplete(){
		// The adapter is given mDatas again and told to redraw, and both pull indicators are
		// closed whichever load ended.
		mAdapter.setData(mDatas);
		mAdapter.notifyDataSetChanged();
		mPullListView.onPullUpRefreshComplete();
		mPullListView.onPullDownRefreshComplete();
		mPullListView.setHasMoreData(hasMoreData);
		setLastUpdateTime();
		// An empty result shows the empty view in place of the list.
		if(mDatas.size() == 0){
			showEmptyView(mMainView, R.drawable.ic_empty, TFStrings.get(mContext, "label_no_result"));
		}else{
			showContentView(mMainView);
		}
	}
	
	private void setLastUpdateTime() {
		// The label is the current time in MM-dd HH:mm form, set at setup and after each load.
		mPullListView.setLastUpdatedLabel(TFUtils.getCurrentTime("MM-dd HH:mm"));
	}

}
