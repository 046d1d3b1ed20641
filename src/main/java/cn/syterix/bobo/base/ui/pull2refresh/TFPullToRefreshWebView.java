package cn.syterix.bobo.base.ui.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Pull-down-to-refresh around a WebView: a pull at the top of the page asks for a reload.
 */
public class TFPullToRefreshWebView extends TFPullToRefreshBase<WebView> {

	public TFPullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context) {
		return new WebView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}
}
