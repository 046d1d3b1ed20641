/*
 * Shows the user's red-package invitation. On creation it requests the share info for the
 * signed-in user, then fills two labels with the count of people who got packages and with the
 * generated code, and lets the user share it. The reply reaches onResult, which passes the
 * extracted params to onGetInfo; that builds mRedPackage, which both initData and the share button
 * read. A failed request swaps in the load-failure view, and the base class's reload hook sends
 * the same request again.
 */
package cn.syterix.bobo.activity.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.syterix.bobo.R;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFRedPackage;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.ui.TFNumButton;
import cn.syterix.bobo.base.ui.TFTextView;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFConstant;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFResourceManager;
import cn.syterix.bobo.base.utils.TFShareSdkTool;
import cn.syterix.bobo.base.utils.TFStrings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我也要发红包.
 */
public class BBActivityMakeRedPackage extends TFActivityBase implements
        View.OnClickListener {

    /** The m context. */
    private Context mContext;
    
    /** The m btn share now. */
    private Button mBtnShareNow;
    
    private TFTextView mHaveGetPackages;
    private TFTextView mGenPwd;
    
    /**
     * Null until the first successful reply, so the share button depends on the request having
     * completed.
     */
    private TFRedPackage mRedPackage;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_share_now:
            // Shares the package's URL with a message built from the fixed prefix and the package
            // code.
            TFShareSdkTool.showShare(mContext, mRedPackage.getShareUrl(), 
            		"红包密码：" + mRedPackage.getUcode() + " http://app.example");
            break;
            
        case R.id.draw_left:
        	finish();
        	backWithAnim();
        	break;
        	
        case R.id.btn_right:
        	startMenuActivity(new Intent(mContext, BBActivityMyRedPackageList.class));
        	break;
        }
    }
    
    @Override
    protected int getActivityType() {
    	return ACTIVITY_TYPE_MENU;
    }
    
    @Override
    protected void onReloadContent() {
    	// Re-sends the same request after a load failure.
    	requestMakeRedPackage();
    }
    
    @Override
    protected void onError(TFRequestID requestID, String errorCode,
    		String errorDesc) {
    	super.onError(requestID, errorCode, errorDesc);
    	
    	// This screen uses no dialog, so a failure only switches to the load-failure view.
    	showLoadFailView();
    }
    
    @Override
    protected void onResult(TFRequestID requestID, String result) {
    	super.onResult(requestID, result);
    	
    	try {
    		JSONObject params = getParamsFromResp(requestID, result);
    		
    		// With null params nothing further happens here.
    		if (null != params) {
    			switch(requestID.getRequestID()) {
    			case TFConstant.REQUEST_MAKE_REDPACKAGE:
    				showContentView();
    				
    				onGetInfo(params.toString());
    				break;
    			}
    		}
    	} catch(JSONException e) {
			e.printStackTrace();
			hideDialog();
			onError(requestID, "10003");
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.activity_make_red_package);

        initActionBar();
        initViews();
        requestMakeRedPackage();
    }

    /**
     * Inits the action bar.
     */
    private void initActionBar() {
        TFTextView leftDraw = (TFTextView) findViewById(TFResourceManager
                .getResourceID("draw_left", "id"));
        leftDraw.setText(TFStrings.get(mContext, "btn_back"));
        leftDraw.setOnClickListener(this);

        TFTextView title = (TFTextView) findViewById(TFResourceManager
                .getResourceID("text_title", "id"));
        title.setText(TFStrings.get(mContext, "title_make_red_package"));

        TFNumButton rightBtn = (TFNumButton) findViewById(TFResourceManager
                .getResourceID("btn_right", "id"));
        rightBtn.setMainTextColor(getResources().getColorStateList(
                TFResourceManager.getResourceID("title_btn_selector", "color")));
        rightBtn.setMainTextSize(getResources().getDimensionPixelSize(
                TFResourceManager.getResourceID("font_size_14", "dimen")));
        rightBtn.setText(TFStrings.get(mContext, "title_my_red_package"));
        rightBtn.setMainBackground(TFResourceManager.getResourceID("btn_title_right",
                "drawable"));
        rightBtn.setOnClickListener(this);
    }

    /**
     * Inits the views.
     */
    private void initViews() {
    	mHaveGetPackages = (TFTextView) findViewById(R.id.text_have_get_red_packages);
    	mGenPwd = (TFTextView) findViewById(R.id.text_gen_pwd);
    	
        mBtnShareNow = (Button) findViewById(R.id.btn_share_now);
        mBtnShareNow.setOnClickListener(this);
    }

    private void initData() {
    	// The span offsets are positions in the formatted localized text. For a 20-character
    	// result the first label colors characters 8 to 14 (the end index 15 is exclusive),
    	// leaving the last five uncolored. The code label is colored from position 11 to the end.
    	String redpackage = String.format(TFStrings.get(mContext, "lable_have_get_red_packages"), mRedPackage.getGetpeoples());
    	mHaveGetPackages.setText(redpackage);
    	spannBuilder(mHaveGetPackages, 8, redpackage.length() - 5, R.color.ltblue);
    	
		String genpwd = String.format(TFStrings.get(mContext, "lable_gen_pwd"), mRedPackage.getUcode());
    	mGenPwd.setText(genpwd);
    	spannBuilder(mGenPwd, 11, genpwd.length(), R.color.red);
    }
    
    /**
     * Rebuilds the text from its plain string, so any earlier spans on the view are dropped. The
     * color argument is a color resource id resolved through getResources. An end past the text
     * length, or before start, makes setSpan throw.
     */
    private void spannBuilder(TextView textView, int start, int end, int color) {
    	SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText().toString());
        ForegroundColorSpan pinkSpan = new ForegroundColorSpan(getResources()
                .getColor(color));
        builder.setSpan(pinkSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }
    
    private void requestMakeRedPackage() {
    	showLoadingView();
    	// Needs a signed-in user in the data engine, whose id and token go into the GET query.
    	String msg = TFMessageFactory.makeRedPackageMsg(mDataEngine.getUserInfo().getUserId(), mDataEngine.getUserInfo().getToken());
    	postMessage(TFConstant.REQUEST_MAKE_REDPACKAGE, TFAppConfig.SERVER_URL + "user/share?", "GET", "0", msg);
    }
    
	private void onGetInfo(String result) throws JSONException {
		// Replaces any previous package before initData formats the labels from it.
		mRedPackage = new TFRedPackage().initFromMakeRedPackageJson(result);
		initData();
		showContentView();
	}
}
