/*
 * Shows the program schedule of one channel, passed in the fragment arguments under "channel". On
 * each resume it requests the channel detail, which gives the collection state, and the schedule
 * list. onResult routes the replies by request id to onProgramInfo and onListInfo, and failures
 * show a retry view. Each row's button books or cancels upcoming programs, or starts live or
 * replay playback through the VideoPlayCallback the host activity must implement, highlighting the
 * one playing row. Header buttons handle collect and share. Collecting, booking and replay need
 * the user snapshot read in onStart.
 */
package cn.syterix.bobo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.syterix.bobo.R;
import cn.syterix.bobo.activity.menu.BBActivityLogin;
import cn.syterix.bobo.activity.menu.BBActivityOpenVip;
import cn.syterix.bobo.base.TFFragmentBase;
import cn.syterix.bobo.base.data.TFChannel;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFProgram;
import cn.syterix.bobo.base.data.TFSysinfo;
import cn.syterix.bobo.base.data.TFUserInfo;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.ui.TFListView;
import cn.syterix.bobo.base.ui.adapter.TFCommonAdapter;
import cn.syterix.bobo.base.ui.adapter.TFViewHolder;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFSharePreferenceKeeper;
import cn.syterix.bobo.base.utils.TFShareSdkTool;
import cn.syterix.bobo.base.utils.TFStrings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BBFragmentProgramList extends TFFragmentBase implements View.OnClickListener{

	private View mMainView;
	
	private TFCommonAdapter<TFProgram> mAdapter;
	private List<TFProgram> mDatas = new ArrayList<TFProgram>();
	private TFListView mListView;
	
	private ImageButton mIBCollection;
	
	/**
	 * Read from the arguments in onCreateView; its id goes into every request.
	 */
	private TFChannel mChannel;
	/**
	 * Snapshot taken in onStart; null means not logged in. It is checked before collecting or
	 * booking.
	 */
	private TFUserInfo mUserInfo;
	private String mToken = "";
	/**
	 * Loaded from the channel detail reply and flipped locally on each collect click.
	 */
	private boolean mIsCollection;
	
	private String mShareMsg = "";
	private String mShareUrl = "http://app.example/download.html";
	
	/**
	 * Assigned in onAttach from the host activity.
	 */
	private VideoPlayCallback mVideoPlayCallback;
	
	private boolean isPrepared;
	
	public interface VideoPlayCallback {
		void videoPlayCallback(long startTime, long endTime);
		void videoLivePlayCallback();
	}
	
	/**
	 * Replaces the share text and URL used by the share button; until called, the field defaults
	 * are used.
	 */
	public void setShareInfo(TFChannel channel) {
		mShareMsg = channel.getShareMsg();
		mShareUrl = channel.getShareUrl();
	}
	
	/**
	 * Stores the channel under the "channel" key that onCreateView reads back.
	 */
	public Fragment newInstance(TFChannel channel) {
		BBFragmentProgramList fragment = new BBFragmentProgramList();
		Bundle bundle = new Bundle();
		bundle.putSerializable("channel", channel);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.draw_left:
			getActivity().finish();
			break;
		case R.id.ib_collection:
			if (mUserInfo != null) {
				// The request is built before the flag flips, so it sends "2" when already
				// collected and "1" otherwise. The icon then updates without waiting for the
				// reply: a collected channel sends "2", the flag becomes false and the normal icon
				// shows.
				doCollection();
				mIsCollection = !mIsCollection;
				setCollection();
			} else {
				jump2Login();
			}
			break;
		case R.id.ib_share:
			TFShareSdkTool.showShare(mContext, mShareUrl, mShareMsg);
			break;
		}
	}
	
	@Override
	protected void onReloadContent() {
		// Retry repeats both initial requests.
		requestProgramInfo();
		requestProgramList();
	}
	
	@Override
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		// Only detail and schedule failures replace the content with the failure view; collection
		// and booking failures reach just the base handler.
		super.onError(requestID, errorCode, errorDesc);
		switch (requestID.getRequestID()) {
		case TFConstant.REQUEST_GET_CHANNEL_DETAIL:
		case TFConstant.REQUEST_GET_CHANNEL_SCHEDULE:
				showLoadFailView(mMainView);
			break;
		}
	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		// Channel detail replies are unpacked with getParamsFromResp and all others with
		// getParamsFromResp2. A null result dispatches nothing. A JSON parse failure is reported
		// through onError with code "10003".
		try {
			JSONObject params = null;
			switch (requestID.getRequestID()) {
			case TFConstant.REQUEST_GET_CHANNEL_DETAIL:
				params = getParamsFromResp(requestID, result);
				break;
			default:
				params = getParamsFromResp2(requestID, result);
				break;
			}

			if (params != null) {
				switch (requestID.getRequestID()) {
				case TFConstant.REQUEST_GET_CHANNEL_DETAIL:
					onProgramInfo(params.toString());
					break;
				case TFConstant.REQUEST_GET_CHANNEL_SCHEDULE:
					onListInfo(params.toString());
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onError(requestID, "10003");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void onStart() {
		// Read before super.onStart; since onStart precedes onResume, the requests sent there see
		// the current login.
		mUserInfo = TFDataEngine.getInstance(mContext).getUserInfo();
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires arguments holding a channel, as newInstance provides.
		mChannel = (TFChannel) getArguments().getSerializable("channel");
		
		mMainView = inflater.inflate(R.layout.fragment_program_list, container, false);
		
		initViews();
		
		isPrepared = true;
		lazyLoad();
		
		return mMainView;
	}
	
	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
	}
	
	@Override
	public void onResume() {
		// Sent on every resume, so the list and collection icon refresh after returning from login
		// or the VIP screen.
		requestProgramInfo();
		requestProgramList();
		super.onResume();
	}

	private void initViews() {
		// The loading view stays until onListInfo shows content or empty, or onError shows
		// failure.
		showLoadingView(mMainView);
		mMainView.findViewById(R.id.draw_left).setOnClickListener(this);
		
		mIBCollection = (ImageButton) mMainView.findViewById(R.id.ib_collection);
		mIBCollection.setOnClickListener(this);
		mMainView.findViewById(R.id.ib_share).setOnClickListener(this);
		
		mListView = (TFListView) mMainView.findViewById(R.id.pull_refresh_list);
		mListView.setAdapter(mAdapter = new TFCommonAdapter<TFProgram>(mContext, 
				mDatas, R.layout.cell_program_list_item){
			@Override
			public void convert(final TFViewHolder holder, final TFProgram item) {
				holder.setText(R.id.text_program_time, item.getProgramStartTime());
				holder.setText(R.id.text_program_name, item.getProgramName());
				if (item.isPalying()) {
					holder.setTextColor(R.id.text_program_time, mContext.getResources().getColor(R.color.dblue));
					holder.setTextColor(R.id.text_program_name, mContext.getResources().getColor(R.color.dblue));
				} else {
					holder.setTextColor(R.id.text_program_time, mContext.getResources().getColor(R.color.gray));
					holder.setTextColor(R.id.text_program_name, mContext.getResources().getColor(R.color.gray));
				}
				holder.getView(R.id.btn_appoint).setTag(item.getProgromId());
				if (!"0".equals(item.getProgramClose())) {
					if ("0".equals(item.getProgramApp())) {
						noAppoint(holder);
					} else {
						appointed(holder);
					}
					holder.getView(R.id.btn_appoint).setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							try {
								// Flips the booking. If the item's programApp is "0", the type is
								// "1" and programApp becomes "1"; otherwise the type is "2" and
								// programApp becomes "0". If no id matches, the type stays "1".
								// The button is restyled before the request is sent.
								String programid = v.getTag().toString();
								// "1" books the program, "2" cancels an existing booking
								String type = "1";
								for (TFProgram program : mDatas) {
									if (!programid.equals(program.getProgromId())) {
										continue;
									}
									
									type = "0".equals(program.getProgramApp()) ? "1" : "2";
									program.setProgramApp("1".equals(type) ? "1" : "0");
									break;
								}
								if ("1".equals(type)) {
									appointed(holder);
								} else {
									noAppoint(holder);
								}
								// Sends the booking request, or shows the login prompt when no
								// user is stored.
								doAppoint(programid, type);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					close(holder, item);
				}
			}

			private void appointed(TFViewHolder holder) {
				holder.setButtonBackground(R.id.btn_appoint, R.drawable.bg_button_app_selected);
				holder.setButtonText(R.id.btn_appoint, R.string.lable_appointed);
				holder.setButtonTextColor(R.id.btn_appoint, mContext.getResources().getColor(R.color.ltorange));
			}

			private void noAppoint(TFViewHolder holder) {
				holder.setButtonBackground(R.id.btn_appoint, R.drawable.bg_button_app_normal);
				holder.setButtonText(R.id.btn_appoint, R.string.lable_appointment);
				holder.setButtonTextColor(R.id.btn_appoint, mContext.getResources().getColor(R.color.blue));
			}

			// Live programs start live playback with no membership check. Replays need a logged-in
			// user, plus either the system usevip or the user's isvip equal to "1". Otherwise a
			// toast appears and the VIP page opens. A granted replay passes the program's start
			// and end times to the callback.
			private void close(TFViewHolder holder, final TFProgram item) {
				if (item.isLiving()) {
					holder.getView(R.id.btn_appoint).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mVideoPlayCallback != null) {
								mVideoPlayCallback.videoLivePlayCallback();
								String programid = v.getTag().toString();
								// Marks only the tapped program as playing and redraws, so a
								// single row is highlighted.
								for (TFProgram program : mDatas) {
									if (programid.equals(program.getProgromId())) {
										program.setPalying(true);
									} else {
										program.setPalying(false);
									}
								}
								mAdapter.notifyDataSetChanged();
							}
						}
					});
					if (item.isPalying()) {
						holder.setButtonBackground(R.id.btn_appoint, R.drawable.bg_button_app_selected);
						holder.setButtonText(R.id.btn_appoint, R.string.lable_livingnow);
						holder.setButtonTextColor(R.id.btn_appoint, mContext.getResources().getColor(R.color.ltorange));
					} else {
						holder.setButtonBackground(R.id.btn_appoint, R.drawable.bg_button_app_normal);
						holder.setButtonText(R.id.btn_appoint, R.string.lable_living);
						holder.setButtonTextColor(R.id.btn_appoint, mContext.getResources().getColor(R.color.blue));
					}
				} else {
					holder.getView(R.id.btn_appoint).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mVideoPlayCallback != null) {
								TFUserInfo userInfo = TFDataEngine.getInstance(getActivity()).getUserInfo();
								TFSysinfo sysInfo = TFDataEngine.getInstance(getActivity()).getSysInfo(); 
								if(userInfo == null){
									Intent intent = new Intent();
									intent.setClass(getActivity(), BBActivityLogin.class);
									startMenuActivity(intent);
								}else{
									if ("1".equals(sysInfo.getUsevip()) ||
										"1".equals(userInfo.getIsvip())){
										mVideoPlayCallback.videoPlayCallback(item.getStartTime(), item.getEndTime());
										String programid = v.getTag().toString();
										for (TFProgram program : mDatas) {
											if (programid.equals(program.getProgromId())) {
												program.setPalying(true);
											} else {
												program.setPalying(false);
											}
										}
										mAdapter.notifyDataSetChanged();
									} else {
										showToast(TFStrings.get(mContext, "toast_no_pay_user"));
										Intent intent = new Intent(mContext, BBActivityOpenVip.class);
										startActivity(intent);
									}
								}
							}
						}
					});
					if (item.isPalying()) {
						holder.setButtonBackground(R.id.btn_appoint, R.drawable.bg_button_app_selected);
						holder.setButtonText(R.id.btn_appoint, R.string.lable_backlooking);
						holder.setButtonTextColor(R.id.btn_appoint, mContext.getResources().getColor(R.color.ltorange));
					} else {
						holder.setButtonBackground(R.id.btn_appoint, R.drawable.bg_button_app_normal);
						holder.setButtonText(R.id.btn_appoint, R.string.lable_backlook);
						holder.setButtonTextColor(R.id.btn_appoint, mContext.getResources().getColor(R.color.blue));
					}
				}
			}
		});
		mListView.setVerticalScrollBarEnabled(false);

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement VideoPlayCallback; otherwise attaching fails with
			// ClassCastException.
			mVideoPlayCallback = (VideoPlayCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement OnGridViewSelectedListener");
		}
	}
	
	private void requestProgramInfo() {
		// An empty user id is sent when not logged in.
		String userid = mUserInfo != null?mUserInfo.getUserId():"";
		String reqMsg = TFMessageFactory.getChannelDetailMsg(userid, mChannel.getChannelId(), "");
		postMessage(TFConstant.REQUEST_GET_CHANNEL_DETAIL, 
				TFAppConfig.SERVER_URL + "channel/get?", 
				"GET", "0", reqMsg);
	}
	
	private void requestProgramList() {
		String userid = mUserInfo != null?mUserInfo.getUserId():"";
		String reqMsg = TFMessageFactory.getChannelScheduleListMsg(userid, mChannel.getChannelId(), mToken);
		postMessage(TFConstant.REQUEST_GET_CHANNEL_SCHEDULE, 
				TFAppConfig.SERVER_URL + "channel/schedule?", 
				"GET", "0", reqMsg);
	}
	
	private void doCollection() {
		String reqMsg = TFMessageFactory.doCollectionMsg(mChannel.getChannelId(), 
				mUserInfo.getUserId(), mIsCollection ? "2" : "1", mToken);
		postMessage(TFConstant.REQUEST_DO_COLLECTION, 
				TFAppConfig.SERVER_URL + "channel/history?", 
				"GET", "0", reqMsg);
	}
	
	private void doAppoint(String scheduleid, String type) {
		if (mUserInfo != null) {
			// The push id comes from preferences, defaulting to an empty string.
			String jpushid = TFSharePreferenceKeeper.getStringValue(mContext, "jpushid", "");
			String reqMsg = TFMessageFactory.doAppointMsg(scheduleid, mUserInfo.getUserId(), type, jpushid, mToken);
			postMessage(TFConstant.REQUEST_DO_APPOINTMENT, 
					TFAppConfig.SERVER_URL + "channel/schedule/order?", 
					"GET", "0", reqMsg);
		} else {
			jump2Login();
		}
	}
	
	/**
	 * Only the collection flag is taken from the detail reply.
	 */
	private void onProgramInfo(String resp) throws JSONException {
		TFChannel channel = new TFChannel().initFromChannelDetailJson(resp);
		mIsCollection = channel.getIsCollection();
		setCollection();
	}
	
	/**
	 * Parses the schedule, stores it in TFDataEngine and swaps in its program list. The new list
	 * is handed to the adapter so that rendering and the click handlers iterating mDatas share one
	 * list. An empty list shows the empty view. The list then scrolls to the reply's section
	 * index.
	 */
	private void onListInfo(String resp) throws JSONException {
		TFProgram program = new TFProgram().initFromJsonString(resp);
		TFDataEngine.getInstance(mContext).setProgram(program);
		mDatas.clear();
		mDatas = program.getProgramList();
		mAdapter.setData(mDatas);
		mAdapter.notifyDataSetChanged();
		
		if (mDatas.size() == 0) {
			showEmptyView(mMainView, R.drawable.ic_empty, TFStrings.get(mContext, "label_unable_got_pro"));
		} else {
			showContentView(mMainView);
		}
		mListView.setSelection(program.getSectionIndex());
	}
	
	private void setCollection() {
		mIBCollection.setImageResource(mIsCollection ? 
				R.drawable.icon_prg_collection_selected : 
					R.drawable.icon_prg_collection_normal);
	}
	
	/**
	 * Shows the not-logged-in toast before opening the login screen.
	 */
	private void jump2Login() {
		showToast(TFStrings.get(mContext, "toast_no_login_error"));
		startMenuActivity(new Intent(mContext, BBActivityLogin.class));
	}
	
}
