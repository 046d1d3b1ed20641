/*
 * Shows one URL in a pull-to-refresh web view under a back button and a title, with the URL and
 * the title key read from the launching intent's extras. Pulling down reloads the same URL, and
 * onPageFinished ends the refresh and stamps the last-updated label. Links followed from the page
 * load inside the same view.
 */
package cn.syterix.bobo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.syterix.bobo.R;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshBase;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshWebView;
import cn.syterix.bobo.base.utils.TFStrings;
import cn.syterix.bobo.base.utils.TFUtils;

public class BBActivityPullToRefreshWebView extends TFActivityBase {
	
	private Context mContext;
	private Resources mResources;
	private String mTitle = "";
	private String mSourceUrl = "";
	
	private WebView mWebView;
	private TFPullToRefreshWebView mPullWebView;
	@Override
	protected void onLeftBtnClicked(){
		finish();
		// The screen finishes first, then the base class's back transition is applied.
		backWithAnim();
	}
	
	@Override
	protected int getActivityType() {
		// Tells the base class to treat this as a menu-type screen.
		return ACTIVITY_TYPE_MENU;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mContext = this;
		mResources = mContext.getResources();
		Bundle bundle = getIntent().getExtras();
		// This extra holds a string resource key; initActionBar resolves it through TFStrings.get
		// rather than showing it directly.
		mTitle = (String) bundle.get("webview_title");
		mSourceUrl = (String) bundle.get("webview_url");
		
		initActionBar();
		initViews();	
	}
	
	/**************** Title相关 ****************/
	
	private void initActionBar() {
		showLeftDraw(getResources().getDrawable(R.drawable.btn_back), TFStrings.get(mContext, "btn_back"));
		setTitleText(TFStrings.get(mContext, mTitle));
	}
	
	@SuppressLint("NewApi")
	private void initViews(){
		mPullWebView = (TFPullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
		mPullWebView.setOnRefreshListener(new TFPullToRefreshBase.OnRefreshListener<WebView>(){
			@Override
			public void onPullDownToRefresh(
					TFPullToRefreshBase<WebView> refreshView) {
				// Reloads the URL passed in the intent, not the page currently shown.
				mWebView.loadUrl(mSourceUrl);
			}

			@Override
			public void onPullUpToRefresh(
					TFPullToRefreshBase<WebView> refreshView) {
				
			}
		});
		
		// Assigned after the refresh listener is created; the listener reads mWebView only when
		// the user pulls.
		mWebView = mPullWebView.getRefreshableView();
		mWebView.setWebViewClient(new WebViewClient(){
			
			// Returning false keeps every navigation inside this WebView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 交由WebView自身加载
				return false;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				mPullWebView.onPullDownRefreshComplete();
				setLastUpdateTime();
			}

		});
		
		mWebView.loadUrl(mSourceUrl);
		// The label is set when loading starts and again each time a page finishes.
		setLastUpdateTime();
	}
	
	private void setLastUpdateTime() {
		// Uses a 24-hour month-day hour:minute format.
		mPullWebView.setLastUpdatedLabel(TFUtils.getCurrentTime("MM-dd HH:mm"));
	}
	
	static class JSInterface{
		public void getClass2() {
	    }  
	}
}
