package cn.syterix.bobo.activity.album;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.syterix.bobo.R;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFBimp;
import cn.syterix.bobo.base.ui.adapter.TFCommonAdapter;
import cn.syterix.bobo.base.ui.adapter.TFViewHolder;
import cn.syterix.bobo.base.utils.TFStrings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册: lists the device's pictures (MediaStore) in a grid. A tap puts the picture's path into
 * TFBimp.drr and returns RESULT_OK to BBActivityMyInfo (request 113); back returns RESULT_CANCELED.
 */
public class BBActivityAlbumBucket extends TFActivityBase implements AdapterView.OnItemClickListener {

	/** 缩略图最短边的目标像素 */
	private static final int THUMB_SIZE = 160;

	private Context mContext;
	private List<String> mDatas = new ArrayList<String>();// 图片路径
	private TFCommonAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_album_bucket);
		initActionBar();
		initViews();
		loadPictures();
	}

	private void initActionBar() {
		showLeftDraw(getResources().getDrawable(R.drawable.btn_back),
				TFStrings.get(mContext, "title_my_info"));
		setTitleText(TFStrings.get(mContext, "title_album"));
	}

	private void initViews() {
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(mAdapter = new TFCommonAdapter<String>(mContext, mDatas,
				R.layout.cell_album_item) {
			@Override
			public void convert(TFViewHolder helper, String item) {
				helper.setText(R.id.name, new File(item).getName());
				((ImageView) helper.getView(R.id.image)).setImageBitmap(decodeThumb(item));
			}
		});
		gridView.setOnItemClickListener(this);
	}

	/**
	 * Tapping the empty view reloads the list.
	 */
	@Override
	protected void onReloadContent() {
		loadPictures();
	}

	// 查询设备上的图片
	private void loadPictures() {
		mDatas.clear();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// No media provider gives no cursor.
		if (cursor != null) {
			int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				mDatas.add(cursor.getString(dataColumn));
			}
			cursor.close();
		}
		mAdapter.notifyDataSetChanged();
		if (mDatas.size() == 0) {
			showEmptyView(R.drawable.ic_empty, TFStrings.get(mContext, "tip_no_photos"));
		} else {
			showContentView();
		}
	}

	/**
	 * Decodes the file scaled down by a power of two, keeping the short side at least THUMB_SIZE.
	 * Null when the file cannot be decoded.
	 */
	private Bitmap decodeThumb(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= THUMB_SIZE
				&& options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * BBActivityMyInfo emptied drr before opening the album, and shows drr.get(0) on RESULT_OK.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TFBimp.drr.add(mDatas.get(position));
		setResult(RESULT_OK);
		finish();
	}

}
