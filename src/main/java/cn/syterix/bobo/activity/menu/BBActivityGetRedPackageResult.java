/*
 * Shows the outcome of receiving a red package, using the TFRedPackage passed in the launching
 * Intent. onCreate reads that object before building any views, because initViews needs it to fill
 * the provider, receiver-count, detail and flow texts. A single onClick handles every button: back
 * closes the screen, the right title button opens the user's own package list, make opens the
 * creation screen and closes this one, and showing opens a share sheet with the package's share
 * URL.
 */
package cn.syterix.bobo.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.syterix.bobo.R;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFRedPackage;
import cn.syterix.bobo.base.ui.TFNumButton;
import cn.syterix.bobo.base.ui.TFTextView;
import cn.syterix.bobo.base.utils.TFResourceManager;
import cn.syterix.bobo.base.utils.TFShareSdkTool;
import cn.syterix.bobo.base.utils.TFStrings;

public class BBActivityGetRedPackageResult  extends TFActivityBase implements View.OnClickListener{
	
	private TFTextView mProvider,mPeoples,mDetails;
	private TextView mFlow;
	private Context mContext;
	
	private TFRedPackage mRedPackage;
	
	@Override
	protected int getActivityType() {
		return ACTIVITY_TYPE_MENU;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The extra under key "repackage" must be present and be a TFRedPackage; getExtras()
		// returns null when the Intent carries no extras at all.
		mRedPackage = (TFRedPackage) getIntent().getExtras().get("repackage");
		setContentView(R.layout.activity_get_red_package_result);
		initActionBar();
		initViews();
		
	}
	private void initActionBar(){
		// The title-bar views are looked up by resource name at run time through
		// TFResourceManager, not through R constants.
		TFTextView leftTxt = (TFTextView) findViewById(TFResourceManager.getResourceID("draw_left", "id"));
		leftTxt.setText(TFStrings.get(mContext, "btn_back"));
		leftTxt.setOnClickListener(this);
		
		TFTextView textTitle = (TFTextView)findViewById(TFResourceManager.getResourceID("text_title", "id"));
		textTitle.setText(TFStrings.get(mContext, "title_get_red_package"));
		
		TFNumButton btnRight = (TFNumButton)findViewById(TFResourceManager.getResourceID("btn_right", "id"));
		btnRight.setMainTextColor(getResources().getColorStateList(TFResourceManager.getResourceID("title_btn_selector", "color")));
		btnRight.setMainTextSize(getResources().getDimensionPixelSize(TFResourceManager.getResourceID("font_size_14", "dimen")));
		btnRight.setText(TFStrings.get(mContext, "title_my_red_package"));
		btnRight.setMainBackground(TFResourceManager.getResourceID("btn_title_right", "drawable"));
		btnRight.setOnClickListener(this);
	}
	
	private void initViews(){
		mProvider = (TFTextView)findViewById(R.id.text_provider);
		mPeoples = (TFTextView)findViewById(R.id.text_peoples);
		mDetails=(TFTextView)findViewById(R.id.text_detail);
		mFlow = (TextView)findViewById(R.id.text_flow);
		String tip = String.format(TFStrings.get(mContext, "lable_tip4"),mRedPackage.getProvider());
		mProvider.setText(tip);
		// Colours the characters from index 1 up to ten before the end of the formatted tip. For a
		// 15-character tip, that is indices 1 to 4. The tip must be at least 11 characters long
		// for the range to be valid.
		spannBuilder(mProvider,1,tip.length() -10);
		mPeoples.setText(String.format(TFStrings.get(mContext, "lable_tip5"),mRedPackage.getGetpeoples()));
		mDetails.setText(mRedPackage.getXctip());
		mFlow.setText(mRedPackage.getFlow()+"M\n流量");
		findViewById(R.id.btn_make_red_package).setOnClickListener(this);
		findViewById(R.id.btn_showing).setOnClickListener(this);
	}
	
	private void spannBuilder(TextView textView,int start,int end){
		// The builder starts from the plain string, so any spans already on the view are dropped.
		// The end index is exclusive.
		SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText().toString());
		ForegroundColorSpan pinkSpan = new ForegroundColorSpan(getResources().getColor(R.color.ltblue));
		builder.setSpan(pinkSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.draw_left:
			finish();
			backWithAnim();
			break;
		case R.id.btn_right:
			startMenuActivity(new Intent(mContext, BBActivityMyRedPackageList.class));
			break;
		case R.id.btn_make_red_package:
			Intent packageIntent = new Intent();
			packageIntent.setClass(mContext, BBActivityMakeRedPackage.class);
			startActivity(packageIntent);
			// This screen finishes after launching the creation screen, so pressing back there
			// does not return here.
			finish();
			backWithAnim();
			break;
		
		case R.id.btn_showing:
			TFShareSdkTool.showShare(mContext, mRedPackage.getShareUrl()," http://share.example");
			break;
		}
	}
}
