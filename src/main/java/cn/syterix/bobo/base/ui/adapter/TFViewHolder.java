package cn.syterix.bobo.base.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syterix.bobo.base.ui.TFUrlCircleImageView;

/**
 * Holder of one list row for TFCommonAdapter. The row view's tag is the holder; the holder keeps
 * the row's child views by id and the position it is bound to now.
 */
public class TFViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private int mPosition;

	private TFViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * The holder of convertView, or a new row inflated from layoutId when there is none to reuse.
	 */
	static TFViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		TFViewHolder holder = convertView == null ? new TFViewHolder(context, parent, layoutId) : (TFViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	View getConvertView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
	}

	public void setTextColor(int viewId, int color) {
		((TextView) getView(viewId)).setTextColor(color);
	}

	public void setImageResource(int viewId, int drawableId) {
		((ImageView) getView(viewId)).setImageResource(drawableId);
	}

	/**
	 * Loads the picture at url into the row's TFUrlCircleImageView.
	 */
	public void setImageByUrl(int viewId, String url) {
		((TFUrlCircleImageView) getView(viewId)).setImageFromUrl(url);
	}

	public void setButtonBackground(int viewId, int drawableId) {
		((Button) getView(viewId)).setBackgroundResource(drawableId);
	}

	public void setButtonText(int viewId, int stringId) {
		((Button) getView(viewId)).setText(stringId);
	}

	public void setButtonTextColor(int viewId, int color) {
		((Button) getView(viewId)).setTextColor(color);
	}
}
