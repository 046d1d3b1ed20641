package cn.syterix.bobo.base.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The app's list view. It can end with a divider line under the last row, and can be capped at a
 * maximum height beyond which it scrolls.
 */
public class TFListView extends ListView {
	private int mMaxHeight;// 最大高度, 0 不限制

	public TFListView(Context context) {
		super(context);
	}

	public TFListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds the list's own divider as a line after the last row. Call before setAdapter.
	 */
	public void showBottomDivider() {
		Drawable divider = getDivider();
		if (divider == null) {
			return;
		}
		Drawable.ConstantState state = divider.getConstantState();
		View line = new View(getContext());
		line.setBackgroundDrawable(state != null ? state.newDrawable() : divider);
		line.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.max(1, getDividerHeight())));
		// The line is the footer itself, so no second divider is drawn above it.
		setFooterDividersEnabled(false);
		addFooterView(line, null, false);
	}

	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMaxHeight > 0) {
			int mode = MeasureSpec.getMode(heightMeasureSpec);
			int size = MeasureSpec.getSize(heightMeasureSpec);
			if (mode == MeasureSpec.UNSPECIFIED || size > mMaxHeight) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
