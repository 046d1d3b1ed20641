package cn.syterix.bobo.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose height always equals its measured width, so it shows as a square.
 */
public class TFSquareLayout extends LinearLayout {

	public TFSquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure once for the width, then again with both sides fixed to it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int spec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		super.onMeasure(spec, spec);
	}
}
