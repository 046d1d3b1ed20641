package cn.syterix.bobo.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The player's progress bar. Layouts use it by class name; it behaves as a plain SeekBar.
 */
public class TFSeekBar extends SeekBar {

	public TFSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
