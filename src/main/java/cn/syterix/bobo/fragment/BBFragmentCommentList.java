/*
 * Shows the comments of one channel in a pull-to-refresh list and lets the user post a new one.
 * Every load goes through requestCommentList, which posts a paged request. onResult passes list
 * replies to onListInfo, which fills mDatas, and both that path and the reply-without-params path
 * end in onLoadComplete, which redraws the list and sets the paging flag. A runnable on mHandler
 * reloads page one while the fragment is started; it is removed when the view is destroyed or a
 * list load fails. Posting needs a user from the data engine, and on success the box is cleared
 * and page one reloaded.
 */
package cn.syterix.bobo.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.syterix.bobo.R;
import cn.syterix.bobo.activity.menu.BBActivityLogin;
import cn.syterix.bobo.base.TFFragmentBase;
import cn.syterix.bobo.base.data.TFComment;
import cn.syterix.bobo.base.data.TFDataEngine;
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
import cn.syterix.bobo.base.utils.TFStrings;
import cn.syterix.bobo.base.utils.TFUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BBFragmentCommentList extends TFFragmentBase implements OnClickListener {

	private View mMainView;
	private TFPullToRefreshListView mPullListView;
	private TFCommonAdapter<TFComment> mAdapter;
	private EditText mEdtContent;
	private TFTextView mTotalComment;
	private Button mBtnSubmit;
	
	private Resources mResources;
	
	private boolean isPrepared;
	private boolean hasMoreData = true;
	/**
	 * Page last requested; it is -1 until the first request, then set on each call of
	 * requestCommentList.
	 */
	private int mPageIndex = -1;
	/**
	 * Page size sent with every list request, and the divisor used to work out the next page
	 * number.
	 */
	private int mPrepareLoad = 30;
	/**
	 * Total comment count reported by the server; hasMoreData turns false once mDatas holds
	 * exactly this many.
	 */
	private int mTotalCount = 0;
	
	private String mChannelid;
	private List<TFComment> mDatas = new ArrayList<TFComment>();
	/**
	 * Sent as the user id; it stays empty until mUserInfo is known, so list requests go out even
	 * without a login.
	 */
	private String mUserid = "";
	private String mScheduleid = "";
	private TFDataEngine mDataEngine;
	private TFUserInfo mUserInfo;
	
	/**
	 * Stores the channel id as a string under "channelid", which onCreateView reads back before
	 * building the view.
	 */
	public static final Fragment newInstance(int channelid){
		Fragment f = new BBFragmentCommentList();
		Bundle args = new Bundle();
		args.putString("channelid", String.valueOf(channelid));
		f.setArguments(args);
		return f;
	}
	
	private OnRefreshListener<TFListView> onRefreshListener = new OnRefreshListener<TFListView>() {

		@Override
		public void onPullDownToRefresh(TFPullToRefreshBase<TFListView> refreshView) {
			requestCommentList(true);
		}

		@Override
		public void onPullUpToRefresh(TFPullToRefreshBase<TFListView> refreshView) {
			// Once the last page is in, no request is sent, so pulling up does nothing.
			if(hasMoreData){
				requestCommentList(false);
			}
		}
		
	};
	
	private Handler mHandler = new Handler();
	// Reloads the first page of comments once a minute
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			requestCommentList(true);
			// Reposts itself, so it keeps running until removeCallbacks is called in onStart,
			// onDestroyView or onError.
			mHandler.postDelayed(this, 60000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResources = mContext.getResources();
		mDataEngine = TFDataEngine.getInstance(mContext);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mChannelid = this.getArguments().getString("channelid");
		mMainView = inflater.inflate(R.layout.fragment_program_comment_list, container, false);
		initViews();
		// Set only after initViews, so lazyLoad never requests anything before the views exist;
		// the call below loads at once if the fragment is already visible.
		isPrepared = true;
		lazyLoad();
		return mMainView;
	}
	
	@Override
	protected void lazyLoad() {
		if(isPrepared && isVisible){
			requestCommentList(true);
		}
	}

	private void initViews() {
		showLoadingView(mMainView);
		mEdtContent = (EditText) mMainView.findViewById(R.id.edit_comment);
		mBtnSubmit = (Button) mMainView.findViewById(R.id.btn_ok);
		mBtnSubmit.setOnClickListener(this);
		mTotalComment = (TFTextView) mMainView.findViewById(R.id.text_total_comment);
		mPullListView = (TFPullToRefreshListView) mMainView.findViewById(R.id.pull_refresh_list);
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(true);

		TFListView listView = mPullListView.getRefreshableView();
		listView.setAdapter(mAdapter = new TFCommonAdapter<TFComment>(mContext, mDatas, R.layout.cell_comment_list_item){

			@Override
			public void convert(TFViewHolder holder, TFComment item){
				holder.setText(R.id.text_comment_title, item.getUsername());
				holder.setText(R.id.text_comment_time, item.getCommentTime());
				holder.setText(R.id.text_comment_content, item.getCommentContent());
				holder.setImageByUrl(R.id.img_user_head, item.getUserHead());
			}
		});
		
		listView.setVerticalScrollBarEnabled(false);
		mPullListView.setOnRefreshListener(onRefreshListener);
		setLastUpdateTime();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reread on every start, so mUserInfo follows what the data engine holds, for example
		// after coming back from the login screen that onClick opens.
		mUserInfo = mDataEngine.getUserInfo();
		// Removing first keeps a single pending reload even when onStart runs more than once.
		mHandler.removeCallbacks(runnable);
		mHandler.postDelayed(runnable, 60000);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the minute timer so no reload runs against a destroyed view.
		mHandler.removeCallbacks(runnable);
	}

	@Override
	protected void onReloadContent() {
		showLoadingView(mMainView);
		requestCommentList(true);
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode) {
		switch (requestID.getRequestID()) {
		case 22:
		case 23:
			showLoadFailView(mMainView);
			// A failed list load also stops the minute timer; the next onStart starts it again.
			mHandler.removeCallbacks(runnable);
			break;
		case TFConstant.REQUEST_DO_COMMENT_ADD:
			hideDialog();
			break;
		}
	}
	
	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		try {
			JSONObject params = getParamsFromResp(requestID, result);
			if(params != null){
				switch (requestID.getRequestID()) {
				case 22:
				case 23:
					onListInfo(params.toString(), requestID.getRequestID() == 22);
					break;
				case TFConstant.REQUEST_DO_COMMENT_ADD:
					hideDialog();
					// Clears the box and reloads page one, so the new comment shows among the
					// first results.
					mEdtContent.setText("");
					requestCommentList(true);
					break;
				}
			}else{
				// A reply without params still ends the load: the label is redrawn with the last
				// total, hasMoreData is recomputed from it, and the refresh indicators are closed.
				mTotalComment.setText(String.format(TFStrings.get(mContext, "lable_total_comment"), mTotalCount));
				if(mDatas.size() == mTotalCount){
					hasMoreData = false;
				}else{
					hasMoreData = true;
				}
				onLoadComplete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that cannot be parsed is handled as an error of the same request.
			onError(requestID, "10003");
		}
	}
	
	private void requestCommentList(boolean isfirst){
		if (mUserInfo != null) {
			mUserid = mUserInfo.getUserId();
		}
		if(isfirst){
			mPageIndex = 1;
		}else{
			// The next page follows from what is loaded: with 60 comments held and a page size of
			// 30, this asks for page 60 / 30 + 1 = 3.
			mPageIndex = mDatas.size() / mPrepareLoad + 1;
		}
		String msg = TFMessageFactory.getCommentListMsg(mChannelid, mUserid, "", mPageIndex, mPrepareLoad);
		// Page one goes as request 22 and a next page as 23, so each reply knows which it answers
		// even when the other kind of load was started meanwhile.
		postMessage(isfirst ? 22 : 23, TFAppConfig.SERVER_URL + "channel/schedule/replay/list?", "GET", "0", msg);
	}
	
	private void requestDoComment(String content){
		String msg = TFMessageFactory.doCommentMsg(mChannelid, mUserid, content, "");
		postMessage(TFConstant.REQUEST_DO_COMMENT_ADD, TFAppConfig.SERVER_URL + "channel/schedule/replay/save?", "GET", "0", msg);
	}
	
	private void onListInfo(String result, boolean isfirst) throws JSONException{
		TFComment comment = new TFComment().initFromJsonString(result);
		mTotalCount = comment.getTotalCount();
		mTotalComment.setText(String.format(TFStrings.get(mContext, "lable_total_comment"), mTotalCount));
		List<TFComment> list = comment.getCommentList();
		
		if(isfirst){
			// Page one replaces the list, while later pages are appended.
			mDatas.clear();
		}
		mDatas.addAll(list);
		// Example: with a total of 70, pages of 30 give sizes 30, 60 and 70, and only the last
		// sets hasMoreData to false.
		if(mDatas.size() == mTotalCount){
			hasMoreData = false;
		}else{
			hasMoreData = true;
		}
		onLoadComplete();
	}
	
	private void onLoadComplete(){
		mAdapter.setData(mDatas);
		mAdapter.notifyDataSetChanged();
		// Both refresh indicators are closed whichever kind of load finished.
		mPullListView.onPullUpRefreshComplete();
		mPullListView.onPullDownRefreshComplete();
		mPullListView.setHasMoreData(hasMoreData);
		setLastUpdateTime();
		// With no comments at all, the empty view replaces the list.
		if(mDatas.size() == 0){
			showEmptyView(mMainView, R.drawable.ic_empty, TFStrings.get(mContext, "label_no_result"));
		}else{
			showContentView(mMainView);
		}
	}
	
	private void setLastUpdateTime() {
		// The label shows when the list was last redrawn, in month-day hour:minute form.
		mPullListView.setLastUpdatedLabel(TFUtils.getCurrentTime("MM-dd HH:mm"));
	}

	@Override
	public void onClick(View v) {
		// Input made only of whitespace counts as empty.
		String content = mEdtContent.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			showToast(TFStrings.get(mContext, "toast_empty_comment"));
			mEdtContent.setFocusable(true);
		}else{
			if(mUserInfo != null){
				// The id is taken again here so the comment is posted under the current user.
				mUserid = mUserInfo.getUserId();
				showLoadingDialog(TFStrings.get(mContext, "tip_processing"));
				requestDoComment(content);
			}else{
				showToast(TFStrings.get(mContext, "toast_no_login_error"));
				// Without a user, the login screen opens instead and nothing is sent.
				startMenuActivity(new Intent(mContext, BBActivityLogin.class));
			}
		}
	}

}
