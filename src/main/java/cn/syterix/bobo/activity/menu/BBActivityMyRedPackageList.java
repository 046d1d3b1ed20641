/*
 * Lists the user's red packages page by page in a pull-to-refresh list, with an empty-state view
 * that offers to make one. Pull-down and onReloadContent reset to page 1, and scrolling to the end
 * asks for the next page while hasMoreData holds. Each reply goes through onResult to onListInfo,
 * which replaces the rows on page 1 and appends them otherwise. onLoadComplete then refreshes the
 * adapter, ends both refresh states and switches between the list and the empty view. mDatas is
 * the one list shared by the adapter, the paging arithmetic and item clicks.
 */
package cn.syterix.bobo.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.syterix.bobo.R;
import cn.syterix.bobo.activity.BBActivityProgram;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFRedPackage;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.ui.TFListView;
import cn.syterix.bobo.base.ui.TFTextView;
import cn.syterix.bobo.base.ui.adapter.TFCommonAdapter;
import cn.syterix.bobo.base.ui.adapter.TFViewHolder;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshBase;
import cn.syterix.bobo.base.ui.pull2refresh.TFPullToRefreshListView;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFResourceManager;
import cn.syterix.bobo.base.utils.TFStrings;
import cn.syterix.bobo.base.utils.TFUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的红包
 */
public class BBActivityMyRedPackageList extends TFActivityBase implements View.OnClickListener {

    private Context mContext;

    private View mEmptyDataView;
    private TFPullToRefreshListView mPullListView;
    private TFCommonAdapter<TFRedPackage> mAdapter;
    /**
     * Set from each reply by comparing the loaded count with the server total; it gates scroll
     * loading.
     */
    private boolean hasMoreData = true;
    /**
     * 1-based page number sent with the next request.
     */
    private int mPageIndex = 1;
    /**
     * Page size: sent as the requested count and used to derive the next page number.
     */
    private int mPrepareLoad = 20;
    /**
     * Stays -1 until the first list reply supplies the server's total.
     */
    private int mTotalCount = -1;
    private List<TFRedPackage> mDatas = new ArrayList<TFRedPackage>();

    private String mToken = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The empty view's invite button opens the make-red-package screen and closes this
            // list.
            case R.id.text_invite_now:
                startMenuActivity(new Intent(mContext, BBActivityMakeRedPackage.class));
                finish();
                break;
            case R.id.draw_left:
                finish();
                backWithAnim();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getActivityType() {
        return ACTIVITY_TYPE_MENU;
    }

    @Override
    protected void onReloadContent() {
        // A reload always starts over from the first page, so onListInfo clears the old rows.
        mPageIndex = 1;
        showLoadingView();
        requestRedPackageList();
    }

    @Override
    protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
        super.onError(requestID, errorCode, errorDesc);
        switch (requestID.getRequestID()) {
            case TFConstant.REQUEST_GET_REDPACKAGE_LIST:
                // Only a failed list request switches to the load-fail view.
                showLoadFailView();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResult(TFRequestID requestID, String resp) {
        super.onResult(requestID, resp);
        try {
            JSONObject result = getParamsFromResp(requestID, resp);
            if (result == null) {
                return;
            }

            switch (requestID.getRequestID()) {
                case TFConstant.REQUEST_GET_REDPACKAGE_LIST:
                    onListInfo(result.toString());
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that cannot be parsed is reported with code 10003 through the two-argument
            // onError.
            onError(requestID, "10003");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_red_package_list);
        mContext = this;
        initActionBar();
        initViews();
    }

    private void initActionBar() {
        TFTextView mLeftDraw = (TFTextView) findViewById(TFResourceManager.getResourceID("draw_left", "id"));
        mLeftDraw.setText(TFStrings.get(mContext, "btn_back"));
        mLeftDraw.setOnClickListener(this);
        TFTextView mTxtTitle = (TFTextView) findViewById(TFResourceManager.getResourceID("text_title", "id"));
        mTxtTitle.setText(TFStrings.get(mContext, "title_my_red_package"));
    }

    private void initViews() {
        // The loading view stays until onLoadComplete calls showContentView.
        showLoadingView();

        mEmptyDataView = findViewById(R.id.view_no_rpk);
        mEmptyDataView.findViewById(R.id.text_invite_now).setOnClickListener(this);

        mPullListView = (TFPullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Further pages load by scrolling to the end rather than by an explicit pull-up.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        TFListView mList = mPullListView.getRefreshableView();

        mAdapter = new TFCommonAdapter<TFRedPackage>(mContext, mDatas, R.layout.cell_redpackage_list_item) {
            @Override
            public void convert(TFViewHolder holder, TFRedPackage data) {

                holder.setText(R.id.text_get_time, data.getTime());
                // Each row shows the time and the flow amount, formatted into the lable_local_flow
                // string.
                holder.setText(R.id.text_package_name, String.format(TFStrings.get(mContext, "lable_local_flow"), data.getFlow()));
            }
        };
        mList.setAdapter(mAdapter);
        mList.setVerticalScrollBarEnabled(false);
        mList.setOnItemClickListener(onItemClickListener);

        mPullListView.setOnRefreshListener(onRefreshListener);
        setLastUpdateTime();
        // The first page is requested through the refresh listener; onCreate never calls
        // requestRedPackageList directly.
        mPullListView.doPullRefreshing(true, 1000);
    }

    private void requestRedPackageList() {
        TFDataEngine engine = TFDataEngine.getInstance(this);
        // The user id is read from the shared data engine on each request.
        String userId = engine.getUserInfo().getUserId();

        String msg = TFMessageFactory.getRedPackageListMsg(userId, this.mToken, this.mPageIndex, this.mPrepareLoad);

        postMessage(TFConstant.REQUEST_GET_REDPACKAGE_LIST, TFAppConfig.SERVER_URL + "user/flow/list?", "GET", "0", msg);
    }

    private void onListInfo(String result) throws JSONException {
        TFRedPackage info = new TFRedPackage().initFromRedPackageListJson(result);
        this.mTotalCount = info.getTotalCount();
        List<TFRedPackage> list = info.getPackageList();
        // Page 1 replaces the rows, so a refresh drops stale entries; later pages append.
        if (mPageIndex == 1) {
            mDatas.clear();
        }
        this.mDatas.addAll(list);

        // More data is assumed until the loaded count reaches the total. For a total of 45, pages
        // of 20, 20 and 5 reach 45 and loading stops; so does a total that fell below the count.
        if (this.mDatas.size() >= this.mTotalCount) {
            hasMoreData = false;
        } else {
            hasMoreData = true;
        }
        onLoadComplete();
    }

    private void onLoadComplete() {
        mAdapter.setData(mDatas);
        mAdapter.notifyDataSetChanged();
        // Both refresh indicators are ended because the reply may answer either a pull-down or a
        // scroll load.
        mPullListView.onPullUpRefreshComplete();
        mPullListView.onPullDownRefreshComplete();
        mPullListView.setHasMoreData(hasMoreData);
        setLastUpdateTime();
        showContentView();
        // An empty result hides the list and shows the invite view instead.
        if (mDatas.size() == 0) {
            mEmptyDataView.setVisibility(View.VISIBLE);
            mPullListView.setVisibility(View.GONE);
        } else {
            mEmptyDataView.setVisibility(View.GONE);
            mPullListView.setVisibility(View.VISIBLE);
        }
    }

    private void setLastUpdateTime() {
        String text = TFUtils.getCurrentTime("MM-dd HH:mm");
        mPullListView.setLastUpdatedLabel(text);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(mContext, BBActivityProgram.class);
            // The clicked TFRedPackage itself is passed to BBActivityProgram under the
            // channel_info key.
            intent.putExtra("channel_info", mDatas.get(position));
            startActivity(intent);
        }
    };

    private TFPullToRefreshBase.OnRefreshListener<TFListView> onRefreshListener = new TFPullToRefreshBase.OnRefreshListener<TFListView>() {
        @Override
        public void onPullDownToRefresh(TFPullToRefreshBase<TFListView> refreshView) {
            mPageIndex = 1;
            requestRedPackageList();
        }

        @Override
        public void onPullUpToRefresh(TFPullToRefreshBase<TFListView> refreshView) {
            if (hasMoreData) {
                // The next page follows from the rows loaded: 40 rows with pages of 20 gives 40 /
                // 20 + 1 = 3.
                mPageIndex = mDatas.size() / mPrepareLoad + 1;
                requestRedPackageList();
            }
        }
    };
}
