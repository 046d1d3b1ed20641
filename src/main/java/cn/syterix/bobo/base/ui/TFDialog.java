package cn.syterix.bobo.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syterix.bobo.R;

/**
 * The app's dialogs: a loading dialog (spinner and message, layout view_dialog_loading) and an
 * alert (layout view_dialog) with optional title, icon, message title and message detail, a
 * confirm button and an optional cancel button. Empty parts are hidden. An empty cancel text
 * gives a single confirm button; such an alert can only be closed by that button, while an alert
 * with a cancel button treats the back key as cancel.
 */
public class TFDialog extends Dialog {

	public static interface DialogListener {
		void onConfirm();

		void onCancel();
	}

	private DialogListener mListener;

	/**
	 * Loading dialog showing a spinner and message.
	 */
	public TFDialog(Context context, CharSequence message) {
		super(context, R.style.TFDialog);
		setContentView(R.layout.view_dialog_loading);
		((TextView) findViewById(R.id.loading_message)).setText(message);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Alert dialog. title, icon, messageTitle and message may each be null or empty and are then
	 * hidden. style, when not 0, is the TFButton style of the confirm button.
	 */
	public TFDialog(Context context, CharSequence title, Drawable icon, CharSequence messageTitle, CharSequence message,
			CharSequence confirm, CharSequence cancel, DialogListener listener, int style) {
		super(context, R.style.TFDialog);
		mListener = listener;
		setContentView(R.layout.view_dialog);

		if (TextUtils.isEmpty(title)) {
			findViewById(R.id.dialog_title_container).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.dialog_title)).setText(title);
		}

		ImageView iconView = (ImageView) findViewById(R.id.dialog_msg_icon);
		if (icon == null) {
			iconView.setVisibility(View.GONE);
		} else {
			iconView.setImageDrawable(icon);
		}
		TextView msgTitleView = (TextView) findViewById(R.id.dialog_msg_title);
		if (TextUtils.isEmpty(messageTitle)) {
			msgTitleView.setVisibility(View.GONE);
		} else {
			msgTitleView.setText(messageTitle);
		}
		TextView msgDetailView = (TextView) findViewById(R.id.dialog_msg_detail);
		if (TextUtils.isEmpty(message)) {
			msgDetailView.setVisibility(View.GONE);
		} else {
			msgDetailView.setText(message);
		}
		// With neither message part nor icon, the whole message area goes.
		if (icon == null && TextUtils.isEmpty(messageTitle) && TextUtils.isEmpty(message)) {
			findViewById(R.id.dlg_all_ll).setVisibility(View.GONE);
		}

		TFButton okBtn = (TFButton) findViewById(R.id.btn_ok);
		TFButton cancelBtn = (TFButton) findViewById(R.id.btn_cancel);
		okBtn.setText(confirm);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onConfirm();
			}
		});
		boolean hasCancel = !TextUtils.isEmpty(cancel);
		if (hasCancel) {
			cancelBtn.setText(cancel);
			cancelBtn.setVisibility(View.VISIBLE);
			findViewById(R.id.view_btn_divider).setVisibility(View.VISIBLE);
			cancelBtn.setStyle(context, TFButton.STYLE_DIALOG_LEFT);
			okBtn.setStyle(context, TFButton.STYLE_DIALOG_RIGHT);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onCancel();
				}
			});
			// Back key counts as the cancel button.
			setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mListener.onCancel();
				}
			});
		} else {
			cancelBtn.setVisibility(View.GONE);
			findViewById(R.id.view_btn_divider).setVisibility(View.GONE);
			okBtn.setStyle(context, TFButton.STYLE_DIALOG_SINGLE);
		}
		if (style != 0) {
			okBtn.setStyle(context, style);
		}
		setCancelable(hasCancel);
		setCanceledOnTouchOutside(false);
	}
}
