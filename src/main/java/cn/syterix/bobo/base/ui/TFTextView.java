package cn.syterix.bobo.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view. Layouts use it by class name; it behaves as a plain TextView.
 */
public class TFTextView extends TextView {

	public TFTextView(Context context) {
		super(context);
	}

	public TFTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
