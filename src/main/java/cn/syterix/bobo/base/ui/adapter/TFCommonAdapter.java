package cn.syterix.bobo.base.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of items, one row per item inflated from a single layout. Subclasses
 * fill a row in convert, which runs on every bind, recycled rows included.
 */
public abstract class TFCommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;// 数据列表, 与调用者共用
	private final int mLayoutId;

	public TFCommonAdapter(Context context, List<T> datas, int layoutId) {
		mContext = context;
		mDatas = datas;
		mLayoutId = layoutId;
	}

	/**
	 * Takes the given list itself as the data (no copy). Call notifyDataSetChanged afterwards.
	 */
	public void setData(List<T> datas) {
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TFViewHolder holder = TFViewHolder.get(mContext, convertView, parent, mLayoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(TFViewHolder holder, T item);
}
