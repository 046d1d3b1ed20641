package cn.syterix.bobo.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syterix.bobo.activity.menu.BBActivityLogin;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.io.TFHttpTask;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.io.TFTaskCallback;
import cn.syterix.bobo.base.io.TFTaskDelegate;
import cn.syterix.bobo.base.utils.TFErrors;
import cn.syterix.bobo.base.utils.TFResourceManager;
import cn.syterix.bobo.base.utils.TFStrings;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment基类: the fragment twin of TFActivityBase. It sends requests and routes their results
 * to onResult/onError, switches the loading state views found inside the fragment's root view,
 * and shows toasts and dialogs through the host, which must be a TFActivityBase. isVisible
 * follows the user-visible hint (a ViewPager page is visible while it is the current page; a
 * fragment not in a pager always is), and lazyLoad runs each time the fragment becomes visible.
 */
public abstract class TFFragmentBase extends Fragment {

	protected Context mContext;

	/** 是否对用户可见 */
	protected boolean isVisible;

	/***************************** Task *****************************/
	private TFTaskCallback mTaskCallback = new TFTaskCallback() {
		@Override
		public void onResult(TFRequestID requestID, String result) {
			// Results that arrive after the fragment left its host, or while the host is
			// finishing, are dropped, so subclass hooks never run without a host.
			if (isHostAlive()) {
				TFFragmentBase.this.onResult(requestID, result);
			}
		}

		@Override
		public void onError(TFRequestID requestID, String errorCode, String errorDesc) {
			if (isHostAlive()) {
				// An empty description goes through the two-argument onError, which looks up a
				// local message for the code.
				if (TextUtils.isEmpty(errorDesc)) {
					TFFragmentBase.this.onError(requestID, errorCode);
				} else {
					TFFragmentBase.this.onError(requestID, errorCode, errorDesc);
				}
			}
		}
	};

	/**
	 * Runs when the fragment becomes visible; subclasses also call it once their views exist.
	 */
	protected abstract void lazyLoad();

	/**
	 * Called after a tap on the failure or empty view, which has already switched to loading.
	 */
	protected void onReloadContent() {

	}

	protected void onResult(TFRequestID requestID, String result) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment that no pager ever hid keeps the default hint, true.
		isVisible = getUserVisibleHint();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	private boolean isHostAlive() {
		return isAdded() && !getActivity().isFinishing();
	}

	private TFActivityBase getHostActivity() {
		return (TFActivityBase) getActivity();
	}

	/***************************** Request *****************************/
	public void postMessage(int requestID, String server, String method, String encryption, String json) {
		TFRequestID id = new TFRequestID(requestID);
		TFHttpTask task = new TFHttpTask(id, mTaskCallback);
		try {
			// A failure to start is reported at once as local code "10001".
			TFTaskDelegate.execute(task, server, method, encryption, json);
		} catch (IOException e) {
			onError(id, "10001");
		}
	}

	protected void onError(TFRequestID requestID, String errorCode) {
		String errorDesc = TFErrors.getLocalErrorMsg(mContext, errorCode);
		onError(requestID, errorCode, errorDesc);
	}

	/**
	 * Shows the description as a toast. For "99" (login expired) the user info is cleared and the
	 * login screen is opened.
	 */
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		showToast(errorDesc);
		if ("99".equals(errorCode)) {
			TFDataEngine.getInstance(mContext).setUserInfo(null);
			Intent intent = new Intent();
			intent.setClass(mContext, BBActivityLogin.class);
			startActivity(intent);
		}
	}

	/**
	 * Same as TFActivityBase.getParamsFromResp: "ireturn" "1000" gives the "object" member (or {}),
	 * any other code hides the dialog, goes to onError with "errorinfo" and gives null.
	 */
	protected JSONObject getParamsFromResp(TFRequestID requestID, String result) throws JSONException {
		JSONObject json = new JSONObject(result);
		String respCode = json.getString("ireturn");
		JSONObject object;
		if ("1000".equals(respCode)) {
			object = json.optJSONObject("object");
			if (object == null) {
				object = new JSONObject();
			}
		} else {
			String respDesc = json.getString("errorinfo");
			hideDialog();
			onError(requestID, respCode, respDesc);
			object = null;
		}
		return object;
	}

	/**
	 * Same as TFActivityBase.getParamsFromResp2: success is "success" "true" or "ireturn" "1000",
	 * and the whole reply is returned. A failure code with "success" "true" goes to onError with
	 * "errorinfo"; a reply with neither marker reports local code "1". Both give null.
	 */
	protected JSONObject getParamsFromResp2(TFRequestID requestID, String result) throws JSONException {
		JSONObject json = new JSONObject(result);
		String success = json.optString("success");
		String respCode = json.optString("ireturn");
		if ("true".equals(success) || "1000".equals(respCode)) {
			if (TextUtils.isEmpty(respCode)) {
				respCode = "1000";
			}
			if (!"1000".equals(respCode)) {
				String respDesc = json.getString("errorinfo");
				onError(requestID, respCode, respDesc);
				hideDialog();
				json = null;
			}
		} else {
			onError(requestID, "1");
			hideDialog();
			json = null;
		}
		return json;
	}

	/***************************** Host *****************************/
	// 显示Toast
	public void showToast(String msg) {
		if (getActivity() != null) {
			getHostActivity().showToast(msg);
		}
	}

	protected void showLoadingDialog(CharSequence message) {
		getHostActivity().showLoadingDialog(message);
	}

	protected void hideDialog() {
		if (getActivity() != null) {
			getHostActivity().hideDialog();
		}
	}

	protected void startMenuActivity(Intent intent) {
		getHostActivity().startMenuActivity(intent);
	}

	/***************************** Loading *****************************/
	private static final String[] STATE_VIEWS = { "view_loading", "view_loading_fail", "view_content_container",
			"view_empty", "view_loading_null" };

	/**
	 * The show*View methods switch the state views of the loading container inside root, the
	 * fragment's view. The views are looked up each time, because the pager may rebuild the view.
	 */
	protected void showLoadingView(View root) {
		showState(root, "view_loading");
	}

	protected void showLoadFailView(View root) {
		TextView failTip = (TextView) findView(root, "tv_loadingfail_tip");
		failTip.setText(TFStrings.get(mContext, "tip_reload"));
		failTip.setLineSpacing(3.0f, 1.5f);
		showState(root, "view_loading_fail");
	}

	protected void showEmptyView(View root, int imgID, String tip) {
		((TextView) findView(root, "text_empty")).setText(tip);
		((ImageView) findView(root, "img_empty")).setImageDrawable(mContext.getResources().getDrawable(imgID));
		showState(root, "view_empty");
	}

	protected void showContentView(View root) {
		showState(root, "view_content_container");
	}

	/**
	 * Shows the one named view of the state views and hides the others. The loading container is
	 * visible, except with the content, where it is INVISIBLE (it keeps its layout space).
	 */
	private void showState(View root, String shown) {
		initLoadingView(root);
		findView(root, "view_loading_container").setVisibility("view_content_container".equals(shown) ? View.INVISIBLE : View.VISIBLE);
		for (String name : STATE_VIEWS) {
			findView(root, name).setVisibility(name.equals(shown) ? View.VISIBLE : View.GONE);
		}
	}

	private View findView(View root, String name) {
		return root.findViewById(TFResourceManager.getResourceID(name, "id"));
	}

	private void initLoadingView(final View root) {
		// Tapping the failure or empty view switches back to loading and asks the subclass to
		// reload.
		View.OnClickListener reloadListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingView(root);
				onReloadContent();
			}
		};
		findView(root, "view_loading_fail").setOnClickListener(reloadListener);
		findView(root, "view_empty").setOnClickListener(reloadListener);
	}
}
