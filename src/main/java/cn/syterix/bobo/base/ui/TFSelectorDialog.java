/*
 * Shows a centred, full-width, cancelable dialog that lists SelectorData rows, each with a radio
 * marker, under a title and an optional subtitle. The constructor loads the style, the layout and
 * the view ids through TFResourceManager. It then attaches an inner adapter that reads the shared
 * mData, mLastSelectedIndex and isRadioVisible fields each time a row is bound. A tap on a row and
 * a checked change on its radio both go to the one listener passed to the constructor. Row views
 * and radios carry their row position as their plain tag, so that listener can tell which row was
 * chosen.
 */
package cn.syterix.bobo.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.syterix.bobo.base.utils.TFResourceManager;

public class TFSelectorDialog extends Dialog {
  private SelectorData[] mData;
  private TFListView mList;
  private Context mContext;
  /**
   * Index of the row drawn with the checked radio drawable; this class only reads it, so a value
   * outside 0..length-1 leaves every row unchecked.
   */
  private int mLastSelectedIndex;
  private View.OnClickListener mItemOnClickListener;
  private boolean isRadioVisible = true;

  /**
   * Forwards any checked change of a row's radio to the row click listener, passing the radio
   * itself, whose tag holds the row position.
   */
  private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      mItemOnClickListener.onClick(buttonView);
    }
  };

  /**
   * One row of the list: left is always shown, and right is shown only when it is non-empty.
   */
  public static class SelectorData {
    public String value;
    public String left;
    public String right;
    public String shownText;
  }

  public TFSelectorDialog(Context context, String dialogTtile, String subTitle, SelectorData[] data, int lastSelectedIndex, View.OnClickListener listener) {
    super(context, TFResourceManager.getResourceID("TFDialog", "style"));
    setContentView(TFResourceManager.getResourceID("view_dialog_selector", "layout"));
    // Stretches the dialog window to the full width and centres it; the attributes must be written
    // back with setAttributes for the change to apply.
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.gravity = Gravity.CENTER;
    getWindow().setAttributes(lp);
    mContext = context;
    mData = data;
    mLastSelectedIndex = lastSelectedIndex;
    mItemOnClickListener = listener;
    TFTextView title = (TFTextView) findViewById(TFResourceManager.getResourceID("dialog_title", "id"));
    title.setText(dialogTtile);
    // A null subtitle also enters this branch, since only the exact empty string keeps the second
    // title hidden.
    if (!"".equals(subTitle)) {
      TFTextView title2 = (TFTextView) findViewById(TFResourceManager.getResourceID("dialog_title2", "id"));
      title2.setVisibility(View.VISIBLE);
      title2.setText(subTitle);
    }
    mList = (TFListView) findViewById(TFResourceManager.getResourceID("list_selector", "id"));
    mList.showBottomDivider();
    mList.setAdapter(new SelectorListApdater());
    mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    mList.setMaxHeight(context.getResources().getDimensionPixelSize(TFResourceManager.getResourceID("height_450", "dimen")));
    ViewCompat.setOverScrollMode(mList, ViewCompat.OVER_SCROLL_NEVER);
    this.setCancelable(true);
    this.setCanceledOnTouchOutside(true);
  }

  public void setRadioVisible(boolean visible) {
    isRadioVisible = visible;
  }

  private class SelectorListApdater extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int id;

    public SelectorListApdater() {
      inflater = LayoutInflater.from(mContext);
      id = TFResourceManager.getResourceID("cell_selector_dialog", "layout");
    }

    @Override
    public int getCount() {
      // Reads mData directly, so an empty array gives an empty list.
      return mData.length;
    }

    @Override
    public Object getItem(int position) {
      return mData[position];
    }

    @Override
    public long getItemId(int position) {
      // Every row reports id 0; the listener tells rows apart by their position tags instead.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      SelectorCell selectorCell;
      // Inflates and wires a row only once, keeping its holder under the layout resource id as the
      // tag key, so the plain tag stays free for the position.
      if (null == convertView) {
        convertView = inflater.inflate(id, null);
        selectorCell = new SelectorCell();
        selectorCell.leftText = (TFTextView) convertView.findViewById(TFResourceManager.getResourceID("text_left", "id"));
        selectorCell.rightText = (TFTextView) convertView.findViewById(TFResourceManager.getResourceID("text_right", "id"));
        selectorCell.radio = (RadioButton) convertView.findViewById(TFResourceManager.getResourceID("radio", "id"));
        selectorCell.radio.setOnCheckedChangeListener(mOnCheckedChangeListener);
        convertView.setTag(id, selectorCell);
        // The whole row forwards taps to the same listener as its radio.
        convertView.setOnClickListener(mItemOnClickListener);
      } else {
        selectorCell = (SelectorCell) convertView.getTag(id);
      }
      // Position tags are rewritten on every bind because recycled views move between rows.
      convertView.setTag(position);
      selectorCell.radio.setTag(position);
      // The drawable, not the checked state, marks the selection; with lastSelectedIndex 2, only
      // the third row gets btn_radio_checked.
      if (position == mLastSelectedIndex) {
        selectorCell.radio.setButtonDrawable(TFResourceManager.getResourceID("btn_radio_checked", "drawable"));
      } else {
        selectorCell.radio.setButtonDrawable(TFResourceManager.getResourceID("btn_radio_normal", "drawable"));
      }
      SelectorData selectorData = mData[position];
      selectorCell.leftText.setText(selectorData.left);
      if (TextUtils.isEmpty(selectorData.right)) {
        selectorCell.rightText.setVisibility(View.GONE);
      } else {
        selectorCell.rightText.setVisibility(View.VISIBLE);
        selectorCell.rightText.setText(selectorData.right);
      }
      // The flag is read at bind time, so setRadioVisible affects the rows bound after the call.
      if (!isRadioVisible)
        selectorCell.radio.setVisibility(View.INVISIBLE);
      return convertView;
    }
  }

  class SelectorCell {
    TFTextView leftText;
    TFTextView rightText;
    RadioButton radio;
  }
}
