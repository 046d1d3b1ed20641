package cn.syterix.bobo.base.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A title button made of a main label and a small count badge at its top right corner. Both
 * TextViews are built in code. A layout may give the label with android:text.
 */
public class TFNumButton extends RelativeLayout {
	private TextView mMainText;// 按钮文字
	private TextView mNumText;// 数字角标
	private Drawable mNumBackground;// 一位数角标背景
	private Drawable mSpecialNumBackground;// 多位数角标背景

	public TFNumButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMainText = new TextView(context);
		mMainText.setGravity(Gravity.CENTER);
		mMainText.setSingleLine(true);
		// The label takes the pressed and enabled states of the whole button.
		mMainText.setDuplicateParentStateEnabled(true);
		RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mMainText, mainParams);

		mNumText = new TextView(context);
		mNumText.setGravity(Gravity.CENTER);
		mNumText.setSingleLine(true);
		mNumText.setVisibility(View.GONE);
		RelativeLayout.LayoutParams numParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		numParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		numParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(mNumText, numParams);

		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		CharSequence text = a.getText(0);
		a.recycle();
		if (text != null) {
			mMainText.setText(text);
		}
	}

	public void setText(CharSequence text) {
		mMainText.setText(text);
	}

	public void setMainBackground(int resid) {
		mMainText.setBackgroundResource(resid);
	}

	public void setMainTextColor(ColorStateList colors) {
		mMainText.setTextColor(colors);
	}

	public void setMainTextSize(int px) {
		mMainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
	}

	public void setMainMinEms(int ems) {
		mMainText.setMinEms(ems);
	}

	public RelativeLayout.LayoutParams getMainTextParams() {
		return (RelativeLayout.LayoutParams) mMainText.getLayoutParams();
	}

	public void setMainTextParams(RelativeLayout.LayoutParams params) {
		mMainText.setLayoutParams(params);
	}

	public void setNumTextSize(int px) {
		mNumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
	}

	public void setNumTextColor(int color) {
		mNumText.setTextColor(color);
	}

	public void setNumBackground(Drawable drawable) {
		mNumBackground = drawable;
	}

	/**
	 * Background of the badge when the count has more than one digit.
	 */
	public void setSpecialNumBackground(Drawable drawable) {
		mSpecialNumBackground = drawable;
	}

	/**
	 * Shows the count in the badge; 0 or less hides the badge.
	 */
	public void setNum(int num) {
		if (num <= 0) {
			mNumText.setVisibility(View.GONE);
			return;
		}
		mNumText.setText(String.valueOf(num));
		mNumText.setBackgroundDrawable(num > 9 && mSpecialNumBackground != null ? mSpecialNumBackground : mNumBackground);
		mNumText.setVisibility(View.VISIBLE);
	}
}
