package cn.syterix.bobo.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import cn.syterix.bobo.R;

/**
 * The app's button. setStyle gives it one of the dialog button looks.
 */
public class TFButton extends Button {
	// Style numbers follow the order of the button styles: blue 1, gray 2, pink 3, title_left 4,
	// title_right 5, dialog_left 6, dialog_right 7, dialog_right_important 8,
	// dialog_right_very_important 9, dialog_single 10. Only the dialog looks in use are drawn here.
	static final int STYLE_DIALOG_LEFT = 6;// 对话框左按钮(取消)
	static final int STYLE_DIALOG_RIGHT = 7;// 对话框右按钮(确定)
	static final int STYLE_DIALOG_SINGLE = 10;// 对话框单按钮

	public TFButton(Context context) {
		super(context);
	}

	public TFButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets background and text colour for the given style number. Other numbers leave the button
	 * as it is.
	 */
	public void setStyle(Context context, int style) {
		switch (style) {
		case STYLE_DIALOG_LEFT:
			setBackgroundResource(R.drawable.btn_dialog_left_gray);
			setTextColor(context.getResources().getColor(R.color.gray));
			break;
		case STYLE_DIALOG_RIGHT:
			setBackgroundResource(R.drawable.btn_dialog_right_gray);
			setTextColor(context.getResources().getColor(R.color.blue));
			break;
		case STYLE_DIALOG_SINGLE:
			setBackgroundResource(R.drawable.btn_dialog_single_gray);
			setTextColor(context.getResources().getColor(R.color.blue));
			break;
		default:
			break;
		}
	}
}
