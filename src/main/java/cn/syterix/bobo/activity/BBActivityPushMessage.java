/*
 * Displays a received push notification's alert text under a fixed header title. The notification
 * title and the alert are read from the launching intent's extras, using the push library's key
 * constants.
 */
package cn.syterix.bobo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import cn.syterix.bobo.R;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.utils.TFStrings;
import cn.jpush.android.api.JPushInterface;

public class BBActivityPushMessage extends TFActivityBase {
	private Context mContext;
	private Resources mResources;
	private String mTitle = "";
	private String mContent = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_message);
		mContext = this;
		mResources = mContext.getResources();
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bundle = getIntent().getExtras();
			// The keys are the push library's extra names for the notification title and the alert
			// text.
			mTitle = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			mContent = bundle.getString(JPushInterface.EXTRA_ALERT);
		}
		
		initActionBar();
		initViews();	
	}
	
	/**************** Title相关 ****************/
	
	private void initActionBar() {
		showLeftDraw(getResources().getDrawable(R.drawable.btn_back), TFStrings.get(mContext, "btn_back"));
		// The header uses a fixed string key, not the notification's own title.
		setTitleText(TFStrings.get(mContext, "title_jpush"));
	}
	
	@SuppressLint("NewApi")
	private void initViews(){
		TextView textContent = (TextView) findViewById(R.id.text_content);
		// If the alert extra was missing, mContent is null and the text view shows nothing.
		textContent.setText(mContent);
	}
}
