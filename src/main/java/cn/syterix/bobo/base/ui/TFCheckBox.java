package cn.syterix.bobo.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.syterix.bobo.R;

/**
 * A check box drawn as a box image left of an optional text. A tap toggles it and notifies the
 * listener; setChecked only changes the state and does not notify.
 */
public class TFCheckBox extends TextView {

	public static interface TFOnCheckChangedListener {
		void onCheckChanged(TFCheckBox ck, boolean isChecked);
	}

	private boolean mChecked;
	private TFOnCheckChangedListener mOnCheckChangedListener;

	public TFCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setCompoundDrawablePadding((int) (6 * context.getResources().getDisplayMetrics().density));
		updateBox();
	}

	@Override
	public boolean performClick() {
		setChecked(!mChecked);
		if (mOnCheckChangedListener != null) {
			mOnCheckChangedListener.onCheckChanged(this, mChecked);
		}
		super.performClick();
		return true;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		updateBox();
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setOnCheckChangedListener(TFOnCheckChangedListener listener) {
		mOnCheckChangedListener = listener;
	}

	private void updateBox() {
		setCompoundDrawablesWithIntrinsicBounds(mChecked ? R.drawable.btn_checkbox_checked : R.drawable.btn_checkbox_normal, 0, 0, 0);
	}
}
