/*
 * Shows the About screen in the menu: onCreate sets the layout and fills the action bar with a
 * back drawable labelled with the settings title and the about title, and the left button finishes
 * the activity with a back animation.
 */
package cn.syterix.bobo.activity.menu;

import android.content.Context;
import android.os.Bundle;

import cn.syterix.bobo.R;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.utils.TFStrings;

public class BBActivityAbout extends TFActivityBase {

	private Context mContext;

	@Override
	protected void onLeftBtnClicked() {
		finish();
		backWithAnim();
	}
	
	@Override
	protected int getActivityType() {
		return ACTIVITY_TYPE_MENU;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_about);
		initActionBar();
		initViews();
	}

	private void initActionBar() {
		showLeftDraw(getResources().getDrawable(R.drawable.btn_back),
				TFStrings.get(mContext, "title_setting"));
		setTitleText(TFStrings.get(mContext, "title_about"));
	}

	private void initViews() {

	}

}
