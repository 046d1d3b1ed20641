/*
 * Base activity that subclasses extend to get a shared title bar, a switchable
 * loading/empty/fail/content panel, loading and alert dialogs, toasts, and network tasks. Requests
 * go out through postMessage, uploadFile, uploadFileAndText or downloadFile, which hand a new task
 * and the shared callback objects to TFTaskDelegate. Results and progress come back through those
 * callbacks, which drop them once the activity is finishing and otherwise forward them to
 * overridable hook methods. Title and loading views are looked up by resource name on first use,
 * so the subclass must set its content layout before calling those methods. Closing via finish or
 * back plays an exit animation chosen by getActivityType.
 */
package cn.syterix.bobo.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.syterix.bobo.R;
import cn.syterix.bobo.activity.menu.BBActivityLogin;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.io.TFFileAndTextUploadTask;
import cn.syterix.bobo.base.io.TFFileDownloadTask;
import cn.syterix.bobo.base.io.TFFileUploadTask;
import cn.syterix.bobo.base.io.TFHttpTask;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.io.TFTaskCallback;
import cn.syterix.bobo.base.io.TFTaskDelegate;
import cn.syterix.bobo.base.ui.TFButton;
import cn.syterix.bobo.base.ui.TFDialog;
import cn.syterix.bobo.base.ui.TFNumButton;
import cn.syterix.bobo.base.ui.TFTextView;
import cn.syterix.bobo.base.ui.TFUrlCircleImageView;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFErrors;
import cn.syterix.bobo.base.utils.TFLog;
import cn.syterix.bobo.base.utils.TFResourceManager;
import cn.syterix.bobo.base.utils.TFSharePreferenceKeeper;
import cn.syterix.bobo.base.utils.TFStrings;
import cn.syterix.bobo.base.utils.TFToastFactory;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity基类
 * 
 */
public abstract class TFActivityBase extends FragmentActivity {
	/**
	 * Passed to the right title button as its minimum text width in ems, so short labels keep a
	 * stable button width.
	 */
	private static final int RIGHT_BTN_MIN_EMS = 4;// 右标题按钮最少字数

	/**
	 * Values returned by getActivityType; backWithAnim picks the exit animation from them, and
	 * NORMAL gets no custom transition.
	 */
	protected static final int ACTIVITY_TYPE_NORMAL = 0;// 普通Activity
	protected static final int ACTIVITY_TYPE_SEARCH = 1;// SearchActivity
	protected static final int ACTIVITY_TYPE_MENU = 2;// MenuActivity

	protected static final int ENTER_FROM_MAIN = 1;// 从主页面进入
	protected static final int ENTER_FROM_PROGRAM = 2;// 从播放页面进入

	/**
	 * finishApp compares its argument against these; any other value simply finishes the activity.
	 */
	protected static final int JUMP_TO_MAIN = 1;// 跳转到主页面
	protected static final int JUMP_TO_PROGRAM = 2;// 跳转到播放页面

	/**
	 * Assigned in onCreate from TFDataEngine.getInstance; instance-state save and restore and the
	 * "99" error branch all depend on onCreate having run first.
	 */
	protected TFDataEngine mDataEngine;// 数据引擎

	protected static final int NOTIFICATION_ID = 1001;// 通知ID

	/***************************** Input *****************************/
	private InputMethodManager mManager;// 输入法管理器

	/***************************** Title *****************************/
	private TFTextView mLeftDraw;// 左标题图标
	private TFButton mLeftBtn;// 左标题按钮
	protected TFUrlCircleImageView mLeftImage;// 左标题图标
	private TFNumButton mRightBtn;// 右标题按钮
	/**
	 * Title views stay null until initTitleView runs; most title methods use mTitle being null as
	 * the signal to run it.
	 */
	private TFTextView mTitle;// 标题
	private EditText mSearchView;// SearchView
	protected ImageView mRightImage;// 右标题
	private ImageView mTitleImage;// 标题Image

	/***************************** Loading *****************************/
	private View mLoadingView;// Loading布局
	private View mNullView;// 数据为空布局
	private View mLoadFailView;// 加载失败布局
	private View mContentView;// 内容布局
	/**
	 * Container of the loading, fail, empty and null views; each show method makes exactly one of
	 * those views visible and hides the others, with mLoadingView being null as the signal to look
	 * them all up.
	 */
	private View mLoadingContainer;// Loading容器布局
	private View mEmptyView;// 空白页面
	private TFTextView mEmptyTip;// 空白页面文本提示
	private ImageView mEmptyImage;// 空白页面图片
	private TFTextView mLoadingTip;// Loading文本提示
	private TFTextView mLoadingFailTip;// Loading失败文本提示

	/***************************** Dialog *****************************/
	private int mDialogAction;
	/**
	 * Holds the latest dialog from either show method; a new one replaces it after hideDialog
	 * dismisses the old. mDialogAction is the caller's action code, handed back to
	 * onAlertConfirmed or onAlertCanceled so one listener can serve many alerts.
	 */
	private Dialog mDialog;

	/**
	 * One listener is shared by all five title views and routes by view id, resolved by name on
	 * each click: the three left views go to onLeftBtnClicked, the two right views to
	 * onRightBtnClicked, anything else is ignored.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == TFResourceManager.getResourceID("draw_left", "id") || id == TFResourceManager.getResourceID("btn_left", "id") || id == TFResourceManager.getResourceID("img_left", "id")) {
				onLeftBtnClicked();
			} else if (id == TFResourceManager.getResourceID("btn_right", "id") || id == TFResourceManager.getResourceID("img_right", "id")) {
				onRightBtnClicked();
			}
		}
	};

	private TFDialog.DialogListener mDialogListener = new TFDialog.DialogListener() {
		@Override
		public void onConfirm() {
			// The dialog is dismissed before the hook runs, so a hook can open a new dialog right
			// away without it being closed afterwards.
			mDialog.dismiss();
			onAlertConfirmed(mDialogAction);
		}

		@Override
		public void onCancel() {
			mDialog.dismiss();
			onAlertCanceled(mDialogAction);
		}
	};

	/***************************** Task *****************************/
	protected TFTaskCallback mTaskCallback = new TFTaskCallback() {
		@Override
		public void onResult(TFRequestID requestID, String result) {
			// Results that arrive after finish() are dropped, so hooks do not run against a
			// closing screen.
			if (!isFinishing()) {
				TFActivityBase.this.onResult(requestID, result);
			}
		}

		@Override
		public void onError(TFRequestID requestID, String errorCode, String errorDesc) {
			if (!isFinishing()) {
				// An empty description goes to the two-argument onError, which supplies a locally
				// looked-up message for the code; otherwise the server's text is used as given.
				if (TextUtils.isEmpty(errorDesc)) {
					TFActivityBase.this.onError(requestID, errorCode);
				} else {
					TFActivityBase.this.onError(requestID, errorCode, errorDesc);
				}
			}
		}
	};

	/***************************** Progressor *****************************/
	protected TFFileUploadTask.TFUploadFileProgressCallback mUploadFileProgressCallback = new TFFileUploadTask.TFUploadFileProgressCallback() {
		@Override
		public void onUploadProgress(TFRequestID requestID, int percent) {
			// Both upload kinds report through the same onUploadProgress hook, with the same
			// finishing guard as results.
			if (!isFinishing()) {
				TFActivityBase.this.onUploadProgress(requestID, percent);
			}
		}

	};

	/***************************** Progressor *****************************/
	protected TFFileAndTextUploadTask.TFUploadFileAndTextProgressCallback mUploadFileAndTextProgressCallback = new TFFileAndTextUploadTask.TFUploadFileAndTextProgressCallback() {
		@Override
		public void onUploadProgress(TFRequestID requestID, int percent) {
			if (!isFinishing()) {
				TFActivityBase.this.onUploadProgress(requestID, percent);
			}
		}

	};

	protected TFFileDownloadTask.TFDownloadProgressCallback mDownloadProgressCallback = new TFFileDownloadTask.TFDownloadProgressCallback() {
		@Override
		public void onDownloadProgress(TFRequestID requestID, int percent) {
			if (!isFinishing()) {
				TFActivityBase.this.onDownloadProgress(requestID, percent);
			}
		}
	};

	/**
	 * Called when the user taps the fail or empty view; the loading view is already showing by
	 * then, so an override only needs to start the reload.
	 */
	protected void onReloadContent() {

	}

	/**
	 * Default hooks do nothing; subclasses override the ones they need. onResult receives the raw
	 * response text.
	 */
	protected void onResult(TFRequestID requestID, String result) {

	}

	protected void onUploadProgress(TFRequestID requestID, int percent) {

	}

	protected void onDownloadProgress(TFRequestID requestID, int percent) {

	}

	protected void onAlertConfirmed(int action) {

	}

	protected void onAlertCanceled(int action) {

	}

	protected void onRightBtnClicked(){};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set here because saveData, loadData and onError dereference it.
		mDataEngine = TFDataEngine.getInstance(this);
		mManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Writes true under "is_foreground" on each creation; nothing in this class writes it back
		// to false.
		TFSharePreferenceKeeper.keepBooleanValue(this, "is_foreground", true,false);
	}

	/***************************** 隐藏软键盘 *****************************/
	protected void hideSoftInput(IBinder token) {
		// A null window token is ignored instead of being passed to the input method manager.
		if (token != null) {
			mManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/***************************** 加载Dialog *****************************/
	protected void showLoadingDialog(CharSequence message) {
		showLoadingDialog(null, message);
	}

	/**
	 * Any current dialog is closed first so this class shows one dialog at a time, and none is
	 * created while the activity is finishing.
	 */
	protected void showLoadingDialog(CharSequence title, CharSequence message) {
		hideDialog();
		if (!isFinishing()) {
			mDialog = new TFDialog(this, message);
			mDialog.show();
		}
	}

	/*****************************
	 * Alert Dialog
	 *****************************/
	protected void showAlertDialog(int action, CharSequence message) {
		// Each shorter overload fills defaults and delegates down to the eight-argument form:
		// buttons from the "btn_ok" and "btn_cancel" strings, no title, icon or message title, and
		// style 0.
		showAlertDialog(action, message, TFStrings.get(this, "btn_ok"), TFStrings.get(this, "btn_cancel"));
	}

	protected void showAlertDialog(int action, CharSequence message, CharSequence confirm, CharSequence cancel) {
		showAlertDialog(action, null, message, confirm, cancel);
	}

	protected void showAlertDialog(int action, CharSequence title, CharSequence message, CharSequence confirm, CharSequence cancel) {
		showAlertDialog(action, title, message, confirm, cancel, 0);
	}

	protected void showAlertDialog(int action, CharSequence title, CharSequence message, CharSequence confirm, CharSequence cancel, int style) {
		showAlertDialog(action, title, null, message, null, confirm, cancel, style);
	}

	protected void showAlertDialog(int action, CharSequence title, Drawable icon, CharSequence messageTitle, CharSequence message, CharSequence confirm, CharSequence cancel, int style) {
		hideDialog();
		if (!isFinishing()) {
			// The action is stored before the dialog is shown so the shared listener reports the
			// action of the alert on screen.
			mDialogAction = action;
			mDialog = new TFDialog(this, title, icon, messageTitle, message, confirm, cancel, mDialogListener, style);
			mDialog.show();
		}
	}

	/***************************** 隐藏Dialog *****************************/
	protected void hideDialog() {
		// Only a showing dialog is dismissed; the reference is kept, so calling this repeatedly is
		// harmless.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/***************************** 显示Toast *****************************/
	public void showToastSpecial(final String msg) {
		// Posted to the UI thread so worker threads may call it; the finishing check happens when
		// the runnable runs, not when it is posted.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					TFToastFactory.getLongToast(TFActivityBase.this, msg).show();
				}
			}
		});
	}
	
	
	// 显示Toast
	public void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					// Failures while building or showing the short toast are printed and swallowed
					// so a toast problem cannot crash the caller.
					try {
						TFToastFactory.getToast(TFActivityBase.this,msg).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/***************************** Toast控制 *****************************/
	public void cancelToast() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No finishing check here, so onDestroy can still cancel a pending toast.
				TFToastFactory.cancelToast();
			}
		});
	}

	/***************************** Title控制 *****************************/
	@Override
	@Deprecated
	public void setTitle(CharSequence title) {

	};

	/**
	 * These framework title setters, like the CharSequence one above, do nothing; the custom title
	 * bar is driven through setTitleText and setTitleImage instead.
	 */
	@Override
	@Deprecated
	public void setTitle(int titleId) {

	}

	@Override
	@Deprecated
	public void setTitleColor(int textColor) {

	}

	/**
	 * Text and image share the title slot, so showing one hides the other.
	 */
	public void setTitleText(CharSequence title) {
		if (mTitle == null)
			initTitleView();
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
		mTitleImage.setVisibility(View.GONE);
	}

	public void setTitleImage(Drawable drawable) {
		if (mTitle == null)
			initTitleView();
		mTitle.setVisibility(View.GONE);
		mTitleImage.setVisibility(View.VISIBLE);
		mTitleImage.setImageDrawable(drawable);
	}

	/**
	 * The search field takes over the centre and hides the left image; the hint is replaced only
	 * when non-empty, otherwise the layout's hint stays.
	 */
	public void setSearchView(CharSequence hintText) {
		if (mSearchView == null)
			initTitleView();
		mLeftImage.setVisibility(View.GONE);
		mTitle.setVisibility(View.GONE);
		mTitleImage.setVisibility(View.GONE);
		mSearchView.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(hintText))
			mSearchView.setHint(hintText);
	}

	/**
	 * Shows text with the drawable on its left and hides the left image and left button, so only
	 * one left control is visible.
	 */
	public void showLeftDraw(Drawable drawable, CharSequence text) {
		if (mTitle == null)
			initTitleView();
		if (mLeftDraw != null) {
			mLeftDraw.setText(text);
			mLeftDraw.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			mLeftDraw.setVisibility(View.VISIBLE);
			if (mLeftImage != null)
				mLeftImage.setVisibility(View.GONE);
			if (mLeftBtn != null)
				mLeftBtn.setVisibility(View.GONE);
		}
	}
	//显示左标题按钮
	public void showLeftBtn(CharSequence text) {
		if (mTitle == null)
			initTitleView();
		if (mLeftBtn != null) {
			mLeftBtn.setText("  " + text);
			mLeftBtn.setVisibility(View.VISIBLE);
			if (mLeftImage != null)
				mLeftImage.setVisibility(View.GONE);
		}
	}

	public void showLeftBtnFromUri(String uri){

		if (mTitle == null)
			initTitleView();
		if (mLeftImage != null) {
			mLeftImage.setCacheType(1);
			// Width and height both come from size_user_arrow, giving a square image. With a URI,
			// icon_user_normal is set as the default drawable before the URL load; with null, the
			// image is cleared and that icon's bitmap is set directly.
			mLeftImage.setImageWidth(getResources().getDimensionPixelSize(R.dimen.size_user_arrow));
			mLeftImage.setImageHeight(getResources().getDimensionPixelSize(R.dimen.size_user_arrow));
			if(uri!=null){
				mLeftImage.setDefaultDrawable(getResources().getDrawable(R.drawable.icon_user_normal));
				mLeftImage.setImageFromUrl(uri);
			}else {
				mLeftImage.setImageDrawable(null);
				mLeftImage.refreshDrawableState();
				Drawable d = getResources().getDrawable(R.drawable.icon_user_normal);
				mLeftImage.setImageBitmap(((BitmapDrawable) d).getBitmap());
			}

			mLeftImage.setVisibility(View.VISIBLE);
			if (mLeftBtn != null)
				mLeftBtn.setVisibility(View.GONE);
		}
	}


	/**
	 * Image variant of the left button: shows the drawable in the left image view and hides the
	 * text button.
	 */
	public void showLeftBtn(Drawable drawable) {
		if (mTitle == null)
			initTitleView();
		if (mLeftImage != null) {
			mLeftImage.setImageDrawable(drawable);
			mLeftImage.setVisibility(View.VISIBLE);
			if (mLeftBtn != null)
				mLeftBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * The right side shows either the text button or the image; each right method hides the other
	 * control.
	 */
	public void showRightBtn(CharSequence text) {
		if (mTitle == null)
			initTitleView();
		if (mRightBtn != null) {
			mRightBtn.setText(text);
			mRightBtn.setVisibility(View.VISIBLE);
			if (mRightImage != null)
				mRightImage.setVisibility(View.GONE);
		}
	}
	public void setRightBtnMainBackground(){
		mRightBtn.setMainBackground(TFResourceManager.getResourceID("btn_title_right","drawable"));
	}
	public void showRightBtn(Drawable drawable) {
		if (mTitle == null)
			initTitleView();
		if (mRightImage != null) {
			mRightImage.setImageDrawable(drawable);
			mRightImage.setVisibility(View.VISIBLE);
			if (mRightBtn != null)
				mRightBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the count on the right button, looking up the title views first if needed.
	 */
	public void setRightBtnNum(int num) {
		if (mTitle == null)
			initTitleView();
		if (mRightBtn != null) {
			mRightBtn.setNum(num);
		}
	}

	/**
	 * Unlike the show methods this does not look up title views, so before any title call both
	 * references are null and nothing changes.
	 */
	public void setRightBtnEnable(boolean enabled) {
		if (mRightImage != null) {
			mRightImage.setEnabled(enabled);
		}
		if (mRightBtn != null) {
			mRightBtn.setEnabled(enabled);
		}
	}

	public void setLeftBtnEnable(boolean enabled) {
		if (mLeftImage != null) {
			mLeftImage.setEnabled(enabled);
		}
		if (mLeftBtn != null) {
			mLeftBtn.setEnabled(enabled);
		}
	}

	/**
	 * Looks up every title view in the current content layout. mLeftBtn and mRightBtn are
	 * configured before the null checks below, so the layout needs btn_left and btn_right.
	 */
	private void initTitleView() {
		mTitle = (TFTextView) findViewById(TFResourceManager.getResourceID("text_title", "id"));
		mTitleImage = (ImageView) findViewById(TFResourceManager.getResourceID("img_title", "id"));
		mSearchView = (EditText) findViewById(TFResourceManager.getResourceID("edit_search", "id"));
		mLeftDraw = (TFTextView) findViewById(TFResourceManager.getResourceID("draw_left", "id"));
		mLeftBtn = (TFButton) findViewById(TFResourceManager.getResourceID("btn_left", "id"));
		mLeftBtn.setGravity(Gravity.CENTER);
		mLeftImage = (TFUrlCircleImageView) findViewById(TFResourceManager.getResourceID("img_left", "id"));

		mRightBtn = (TFNumButton) findViewById(TFResourceManager.getResourceID("btn_right", "id"));
		// Right button styling: text colors from title_btn_selector, 14 and 10 font-size dimens
		// for text and badge, white badge text, and two badge backgrounds whose choice is left to
		// TFNumButton.
		mRightBtn.setMainTextColor(getResources().getColorStateList(TFResourceManager.getResourceID("title_btn_selector", "color")));
		mRightBtn.setMainTextSize(getResources().getDimensionPixelSize(TFResourceManager.getResourceID("font_size_14", "dimen")));
		mRightBtn.setNumTextSize(getResources().getDimensionPixelSize(TFResourceManager.getResourceID("font_size_10", "dimen")));
		mRightBtn.setMainMinEms(RIGHT_BTN_MIN_EMS);
		mRightBtn.setNumTextColor(getResources().getColor(TFResourceManager.getResourceID("white", "color")));
		mRightBtn.setNumBackground(getResources().getDrawable(TFResourceManager.getResourceID("bg_msg_count", "drawable")));
		mRightBtn.setSpecialNumBackground(getResources().getDrawable(TFResourceManager.getResourceID("bg_msg_count1", "drawable")));
		// Main text height is set to wrap content so the label sizes to its text.
		RelativeLayout.LayoutParams params = mRightBtn.getMainTextParams();
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		mRightBtn.setMainTextParams(params);
		mRightImage = (ImageView) findViewById(TFResourceManager.getResourceID("img_right", "id"));

		if (mLeftDraw != null) {
			mLeftDraw.setOnClickListener(mOnClickListener);
		}
		if (mLeftBtn != null) {
			mLeftBtn.setOnClickListener(mOnClickListener);
		}
		if (mLeftImage != null) {
			mLeftImage.setOnClickListener(mOnClickListener);
		}
		if (mRightBtn != null) {
			mRightBtn.setOnClickListener(mOnClickListener);
		}
		if (mRightImage != null) {
			mRightImage.setOnClickListener(mOnClickListener);
		}
	}

	/**
	 * Default left action closes the screen; finish() in turn plays the exit animation.
	 */
	protected void onLeftBtnClicked() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Toast and dialog are cleared before super.onDestroy so they do not outlive the
		// activity's window.
		cancelToast();
		hideDialog();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The data engine's temporary data is stored under "info" next to the framework's own
		// state; loadData reads the same key.
		saveData(outState);
	}

	private void saveData(Bundle outState) {
		TFLog.d("saveData:" + this);
		Bundle data = mDataEngine.saveTempData();
		outState.putBundle("info", data);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		loadData(savedInstanceState);
	}

	private void loadData(Bundle savedInstanceState) {
		TFLog.e("loadData:" + this);
		// Restore happens only when the engine asks for it, and the flag is cleared afterwards so
		// later calls skip it until the engine sets it again. A missing "info" bundle still clears
		// the flag.
		if (mDataEngine.needRestore()) {
			TFLog.e("needRestore:" + this);
			Bundle data = savedInstanceState.getBundle("info");
			if (data != null) {
				mDataEngine.loadTempData(data);
			}
			mDataEngine.setNeedRestore(false);
		}

	}

	protected void showLoadingView() {
		if (mLoadingView == null)
			initLoadingView();
		mLoadingContainer.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadFailView.setVisibility(View.GONE);
		mContentView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mNullView.setVisibility(View.GONE);
	}

	protected void showLoadingView(String loadingTip) {
		if (mLoadingView == null)
			initLoadingView();
		mLoadingTip.setText(loadingTip);
		mLoadingContainer.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadFailView.setVisibility(View.GONE);
		mContentView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mNullView.setVisibility(View.GONE);
	}

	protected void showLoadFailView() {
		showLoadFailView(TFStrings.get(this, "tip_reload"));
	}

	protected void showLoadFailView(CharSequence failTip) {
		if (mLoadingView == null)
			initLoadingView();
		mLoadingFailTip.setText(failTip);
		// Adds 3 pixels plus a 1.5 multiplier of line spacing to the fail tip text.
		mLoadingFailTip.setLineSpacing(3.0f, 1.5f);
		mLoadingContainer.setVisibility(View.VISIBLE);
		mLoadFailView.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
		mContentView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mNullView.setVisibility(View.GONE);
	}

	protected void showContentView() {
		if (mLoadingView == null)
			initLoadingView();
		// The container goes INVISIBLE rather than GONE for content, so it keeps its layout space
		// while the content shows; every other state makes it VISIBLE.
		mLoadingContainer.setVisibility(View.INVISIBLE);
		mContentView.setVisibility(View.VISIBLE);
		mLoadFailView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mNullView.setVisibility(View.GONE);
	}
	protected void showEmptyView(String tip) {
		if (mLoadingView == null)
			initLoadingView();
		mLoadingContainer.setVisibility(View.VISIBLE);
		mLoadFailView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mContentView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
		mNullView.setVisibility(View.GONE);
		mEmptyTip.setText(tip);
	}

	/**
	 * Resolves the drawable resource and delegates to the Drawable variant.
	 */
	protected void showEmptyView(int imgID, String tip) {
		showEmptyView(getResources().getDrawable(imgID), tip);
	}

	protected void showEmptyView(Drawable drawable, String tip) {
		if (mLoadingView == null)
			initLoadingView();
		mLoadingContainer.setVisibility(View.VISIBLE);
		mLoadFailView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mContentView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
		mNullView.setVisibility(View.GONE);
		mEmptyTip.setText(tip);
		mEmptyImage.setImageDrawable(drawable);
	}

	protected void showLoadingNullView() {
		if (mLoadingView == null)
			initLoadingView();
		mLoadingContainer.setVisibility(View.VISIBLE);
		mLoadFailView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mContentView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mNullView.setVisibility(View.VISIBLE);
	}

	private void initLoadingView() {
		mLoadingContainer = findViewById(TFResourceManager.getResourceID("view_loading_container", "id"));
		mLoadingView = findViewById(TFResourceManager.getResourceID("view_loading", "id"));
		mNullView = findViewById(TFResourceManager.getResourceID("view_loading_null", "id"));
		mLoadFailView = findViewById(TFResourceManager.getResourceID("view_loading_fail", "id"));
		mContentView = findViewById(TFResourceManager.getResourceID("view_content_container", "id"));
		// Both the fail view and the empty view act as tap-to-retry: show the loading view, then
		// call onReloadContent.
		mLoadFailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoadingView();
				onReloadContent();
			}

		});
		mEmptyView = findViewById(TFResourceManager.getResourceID("view_empty", "id"));
		mEmptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoadingView();
				onReloadContent();
			}

		});
		mEmptyTip = (TFTextView) findViewById(TFResourceManager.getResourceID("text_empty", "id"));
		mEmptyImage = (ImageView) findViewById(TFResourceManager.getResourceID("img_empty", "id"));
		mLoadingTip = (TFTextView) findViewById(TFResourceManager.getResourceID("tv_loading_tip", "id"));
		mLoadingFailTip = (TFTextView) findViewById(TFResourceManager.getResourceID("tv_loadingfail_tip", "id"));
	}

	public void postMessage(int requestID, String json) {
		// Defaults: SERVER_URL, method "POST" and encryption "0", passed through unchanged to the
		// task delegate.
		postMessage(requestID, TFAppConfig.SERVER_URL, "POST", "0", json);
	}

	public void postMessage(int requestID, String encryption, String json) {
		postMessage(requestID, TFAppConfig.SERVER_URL, "POST", encryption, json);
	}

	public void postMessage(int requestID, String method, String encryption, String json) {
		postMessage(requestID, TFAppConfig.SERVER_URL, method, encryption, json);
	}

	public void postAliPayMessage(int requestID, String method, String encryption, String json) {
		// Same path as postMessage but sent to ALIPAY_SERVER_URL.
		postMessage(requestID, TFAppConfig.ALIPAY_SERVER_URL, method, encryption, json);
	}

	public void postMessage(int requestID, String server, String method, String encryption, String json) {
		postMessage(new TFRequestID(requestID), server, method, encryption, json);
	}

	public void postMessage(TFRequestID requestID, String server, String method, String encryption, String json) {

		// A new task is made per request and reports back through mTaskCallback. If execute throws
		// IOException the error is raised at once with local code "10001", without the finishing
		// check that callback errors get.
		TFHttpTask task = new TFHttpTask(requestID, mTaskCallback);
		try {
			TFTaskDelegate.execute(task, server, method, encryption, json);
		} catch (IOException e) {
			onError(requestID, "10001");
		}
	}

	public void uploadFile(int requestID, String url, String filePath) {
		uploadFile(new TFRequestID(requestID), url, filePath);
	}

	public void uploadFile(TFRequestID requestID, String url, String filePath) {
		// Same pattern as postMessage, with file progress routed through
		// mUploadFileProgressCallback.
		TFFileUploadTask task = new TFFileUploadTask(requestID, mTaskCallback, mUploadFileProgressCallback);
		try {
			TFTaskDelegate.execute(task, url, filePath);
		} catch (IOException e) {
			onError(requestID, "10001");
		}
	}

	public void uploadFileAndText(int requestID, String url, Map<String, String> paramMap, Map<String, File> fileMap) {
		uploadFileAndText(new TFRequestID(requestID), url, paramMap, fileMap);
	}

	public void uploadFileAndText(TFRequestID requestID, String url, Map<String, String> paramMap, Map<String, File> fileMap) {
		// Text fields from paramMap and files from fileMap are handed to one task; progress goes
		// through the text-and-file callback.
		TFFileAndTextUploadTask task = new TFFileAndTextUploadTask(requestID, mTaskCallback, mUploadFileAndTextProgressCallback);
		try {
			TFTaskDelegate.execute(task, url, paramMap, fileMap);
		} catch (IOException e) {
			onError(requestID, "10001");
		}
	}

	public void downloadFile(int requestID, boolean isUTF8, String url, String target) {
		downloadFile(new TFRequestID(requestID), isUTF8, url, target);
	}

	public void downloadFile(TFRequestID requestID, boolean isUTF8, String url, String target) {
		// isUTF8 is handed to the download task; progress reaches onDownloadProgress through
		// mDownloadProgressCallback.
		TFFileDownloadTask task = new TFFileDownloadTask(requestID, isUTF8, mTaskCallback, mDownloadProgressCallback);
		try {
			TFTaskDelegate.execute(task, url, target);
		} catch (IOException e) {
			onError(requestID, "10001");
		}
	}

	protected void onError(TFRequestID requestID, String errorCode) {
		// Turns a bare code into text via TFErrors, then takes the common path below.
		String errorDesc = TFErrors.getLocalErrorMsg(this, errorCode);
		onError(requestID, errorCode, errorDesc);
	}

	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
		// Every error is toasted; code "99" also clears the stored user info and opens the login
		// screen, leaving this activity in place.
		showToast(errorDesc);
		// "99": login expired, go back to the login page
		if ("99".equals(errorCode)) {
			mDataEngine.setUserInfo(null);
			Intent intent = new Intent();
			intent.setClass(this, BBActivityLogin.class);
			startActivity(intent);
		}
	}

	/**
	 * Parses a reply whose "ireturn" must be "1000" for success. On success it returns the
	 * "object" member, or an empty object when that member is absent. On any other code it hides
	 * the dialog, then passes "errorinfo" to onError (so an alert that onError shows stays up) and
	 * returns null, so callers must null-check. A missing "ireturn", or a missing "errorinfo" on
	 * failure, throws JSONException. For example {"ireturn":"1000"} gives {}, and
	 * {"ireturn":"5","errorinfo":"x"} reports code "5" with text "x" and gives null.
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

	protected JSONObject getParamsFromResp2(TFRequestID requestID, String result) throws JSONException {
		// Success when "success" is "true" or "ireturn" is "1000", and the whole reply is
		// returned, not its "object" member. {"success":"true"} has an empty code, which becomes
		// "1000", so the reply is returned; {"success":"true","ireturn":"5","errorinfo":"x"}
		// reports "5" with "x" and gives null; {"ireturn":"2"} reports local code "1" and gives
		// null.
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
				// Here hideDialog runs after onError, so a dialog opened by an onError override is
				// closed again, the reverse of getParamsFromResp.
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

	/**
	 * Subclasses override this to pick their exit animation; the default is the menu style.
	 */
	protected int getActivityType() {
		return ACTIVITY_TYPE_MENU;
	}

	/**
	 * The two known targets are started by class name with CLEAR_TOP and SINGLE_TOP, which clears
	 * activities above an existing instance and reuses it; this activity then finishes for every
	 * value.
	 */
	protected void finishApp(int entrance) {
		switch (entrance) {
		case JUMP_TO_MAIN:
			Intent mainIntent = new Intent();
			mainIntent.setClassName(this, "cn.syterix.bobo.activity.BBActivityMain");
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mainIntent);
			break;
		case JUMP_TO_PROGRAM:
			Intent programIntent = new Intent();
			programIntent.setClassName(this, "cn.syterix.bobo.activity.BBActivityProgram");
			programIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			programIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(programIntent);
			break;
		default:
			break;
		}
		finish();
	}

	protected void backWithAnim() {
		// SEARCH slides in from the left while this screen slides out right; MENU keeps the
		// revealed screen still while this one slides out right; other types keep the default
		// transition.
		switch (getActivityType()) {
		case ACTIVITY_TYPE_SEARCH:
			overridePendingTransition(TFResourceManager.getResourceID("slide_left_in", "anim"), TFResourceManager.getResourceID("slide_right_out", "anim"));
			break;
		case ACTIVITY_TYPE_MENU:
			overridePendingTransition(TFResourceManager.getResourceID("anim_still", "anim"), TFResourceManager.getResourceID("slide_right_out", "anim"));
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The transition is set after super.onBackPressed because it must follow the finishing
		// call to take effect.
		super.onBackPressed();
		backWithAnim();
	}

	@Override
	public void finish() {
		super.finish();
		backWithAnim();
	}

	protected void startMenuActivity(Intent intent) {
		// Menu screens enter sliding from the right over a still background, the reverse of the
		// MENU exit in backWithAnim.
		startActivity(intent);
		overridePendingTransition(TFResourceManager.getResourceID("slide_right_in", "anim"), TFResourceManager.getResourceID("anim_still", "anim"));
	}

	protected void startMenuActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(TFResourceManager.getResourceID("slide_right_in", "anim"), TFResourceManager.getResourceID("anim_still", "anim"));
	}

}
