/*
 * Lets a user choose one of up to three VIP packages loaded from the server and pay for it either
 * through the Alipay screen or with points charged to a broadband account. Startup posts request
 * 38, and its reply fills the package cards and preselects the first through calPrice, which sets
 * the shared mProductid, mTaocan and mScoreCost. The pay button posts request 39 for mProductid.
 * Its reply either opens the Alipay screen or, when points are chosen, posts request 32 with the
 * account picked in the selector. Results from the Alipay and phone-binding screens come back
 * through onActivityResult.
 */
package cn.syterix.bobo.activity.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syterix.bobo.R;
import cn.syterix.bobo.activity.pay.BBActivityAliPayAction;
import cn.syterix.bobo.base.TFActivityBase;
import cn.syterix.bobo.base.data.TFDataEngine;
import cn.syterix.bobo.base.data.TFIPTV;
import cn.syterix.bobo.base.data.TFOrder;
import cn.syterix.bobo.base.data.TFProduct;
import cn.syterix.bobo.base.data.TFUserInfo;
import cn.syterix.bobo.base.io.TFRequestID;
import cn.syterix.bobo.base.ui.TFSelectorDialog;
import cn.syterix.bobo.base.ui.TFSelectorDialog.SelectorData;
import cn.syterix.bobo.base.ui.TFSquareLayout;
import cn.syterix.bobo.base.utils.TFAppConfig;
import cn.syterix.bobo.base.utils.TFMessageFactory;
import cn.syterix.bobo.base.utils.TFStrings;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 开通VIP
 */
public class BBActivityOpenVip extends TFActivityBase implements OnClickListener {

	/**
	 * Card n shows entry n-1 of mProductList; initData makes a card invisible when that entry does
	 * not exist.
	 */
	private TFSquareLayout mDiscountView1, mDiscountView2, mDiscountView3;// 套餐视图
	private TextView mDiscount1, mDiscount2, mDiscount3;// 优惠描述
	private TextView mDiscountPrice1, mDiscountPrice2, mDiscountPrice3;// 优惠后价格
	private TextView mDiscountOriPrice1, mDiscountOriPrice2, mDiscountOriPrice3;// 原价

	private LinearLayout mPayShowView, mPayShowView2;// 支付展示视图
	private TextView mPayOriPrice, mPayDisPrice, mPayAmount, mPayAccount,
			mPayScore;// 优惠前价格，优惠金额，支付金额，帐号，积分

	private Resources mRecources;// 资源类

	/**
	 * Replaced by the parsed list in onProductList. Its size gates calPrice and the pay button,
	 * and only the first three entries are displayed.
	 */
	private ArrayList<TFProduct> mProductList = new ArrayList<TFProduct>();

	private Button mBtnPay;// 支付

	private Context mContext;// 上下文对象

	/**
	 * Assigned when the order reply arrives and reused by onActivityResult to open the result
	 * screen, so it is null until an order has been created.
	 */
	private TFOrder mOrder;

	/**
	 * Id of the selected package, written by calPrice and sent in the order request; it stays 0
	 * while the list is empty.
	 */
	private int mProductid;

	private View mAlipayView, mChinatelView;

	private TFUserInfo mUserInfo;

	private TFProduct mProduct;

	private TFIPTV mITPV;
	/**
	 * Passed back to the selector dialog so that reopening it preselects the account picked last.
	 */
	private int mIPTVLastIndex = 0;
	private SelectorData[] mIPTVData;
	private TFSelectorDialog mADSLDialog;

	/**
	 * Chosen payment method: true for Alipay, false for points. It picks the branch in
	 * onProductOrder and the pay type (1 or 2) stored on the order.
	 */
	private boolean alipay = true;

	/**
	 * mADSL is filled by the account selector; mTaocan and mScoreCost are filled by calPrice and
	 * feed the dialog title and the points line.
	 */
	private String mADSL = "";
	private String mTaocan = "";
	private String mScoreCost = "";

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Each package card turns its own background blue and the other two gray, then recomputes
		// the summary for index 0, 1 or 2.
		switch (v.getId()) {
		case R.id.layout_discount1:
			mDiscountView1.setBackgroundDrawable(mRecources
					.getDrawable(R.drawable.bg_edittext_blue));
			mDiscountView2.setBackgroundDrawable(mRecources
					.getDrawable(R.drawable.bg_edittext_gray));
			mDiscountView3.setBackgroundDrawable(mRecources
					.getDrawable(R.drawable.bg_edittext_gray));
			calPrice(0);
			break;
		case R.id.layout_discount2:
			mDiscountView1.setBackgroundDrawable(mRecources
					.getDrawable(R.drawable.bg_edittext_gray));
			mDiscountView2.setBackgroundDrawable(mRecources
					.getDrawable(R.drawable.bg_edittext_blue));
			mDiscountView3.setBackgroundDrawable(mRecources
					.getDrawable(R.drawable.bg_edittext_gray));
			calPrice(1);
			break;
		case R.id.layout_discount3:
			mDiscountView1.setBackgroundDrawable(mRecources
					.getDrawable(R.drawable.bg_edittext_gray));
			mDiscountView2.setBackgroundDrawable(mRecources
					.getDrawable(R.drawable.bg_edittext_gray));
			mDiscountView3.setBackgroundDrawable(mRecources
					.getDrawable(R.drawable.bg_edittext_blue));
			calPrice(2);
			break;
		case R.id.layout_aplipay:
			alipay = true;
			mAlipayView.setBackgroundDrawable(mRecources
					.getDrawable(R.drawable.bg_edittext_blue));
			mChinatelView.setBackgroundDrawable(mRecources
					.getDrawable(R.drawable.bg_edittext_gray));
			mPayShowView.setVisibility(View.VISIBLE);
			mPayShowView2.setVisibility(View.GONE);
			break;
		// Choosing points hides the Alipay summary and opens the account selector; any exception
		// while building it, such as a JSON parse error, is only printed.
		case R.id.layout_chinatel:
			alipay = false;
			mAlipayView.setBackgroundDrawable(mRecources
					.getDrawable(R.drawable.bg_edittext_gray));
			mChinatelView.setBackgroundDrawable(mRecources
					.getDrawable(R.drawable.bg_edittext_blue));
			mPayShowView.setVisibility(View.GONE);
			try {
				openScorePayDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_pay_conform:
			// Reads the cached user again because a login may have happened after onCreate; with
			// no user the login screen opens and no order is requested.
			TFUserInfo user = TFDataEngine.getInstance(this).getUserInfo();
			if (user == null) {
				showToast(TFStrings.get(mContext, "lable_order_login"));
				Intent intent = new Intent();
				intent.setClass(this, BBActivityLogin.class);
				startMenuActivity(intent);

				return;
			}
			// No order is requested while the product list is empty.
			if (mProductList.size() > 0) {
				showLoadingDialog(TFStrings.get(mContext,
						"tip_order_progress"));
				requestGetProductOrder();
			}
			break;
		default:
			break;
		}
	}

	protected void onAlertConfirmed(int action) {
		super.onAlertConfirmed(action);
		switch (action) {
		// Action 5 is the alert raised when the user has no bound accounts. Confirming opens the
		// binding screen with request code 28, which onActivityResult handles.
		case 5:
			Intent intent = new Intent();
			intent.setClass(this, BBActivityPayExtend.class);
			startMenuActivityForResult(intent, 28);
			break;
		}
	}

	protected void onAlertCanceled(int action) {
		super.onAlertCanceled(action);
		switch (action) {
		// Cancelling the same alert opens the dialer with 10000 instead of the binding screen.
		case 5:
			Intent intentNO = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:10000"));
			startActivity(intentNO);
			break;
		}
	}

	@Override
	protected void onLeftBtnClicked() {
		setResult(RESULT_CANCELED);
		finish();
		backWithAnim();
	}

	@Override
	protected int getActivityType() {
		return ACTIVITY_TYPE_MENU;
	}

	@Override
	protected void onReloadContent() {
		requestGetProductList();
	}

	@Override
	protected void onError(TFRequestID requestID, String errorCode,
			String errorDesc) {
		super.onError(requestID, errorCode, errorDesc);
		hideDialog();
	}

	@Override
	protected void onResult(TFRequestID requestID, String result) {
		super.onResult(requestID, result);
		try {
			JSONObject params = null;
			// Request 30 is parsed with getParamsFromResp2 and every other id with
			// getParamsFromResp; a null result ends handling without further action.
			if (requestID.getRequestID() == 30) {
				params = getParamsFromResp2(requestID, result);
			} else {
				params = getParamsFromResp(requestID, result);
			}
			if (params == null) {
				return;
			}
			switch (requestID.getRequestID()) {
			case 38:// 产品列表服务
				onProductList(params.toString());
				break;
			case 39:// 产品订单信息
				onProductOrder(params.toString());
				break;
			case 32: // 积分支付
				onScorePay(params.toString());
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON error in any of the handlers is reported as error code 10003.
			onError(requestID, "10003");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mRecources = getResources();

		mUserInfo = TFDataEngine.getInstance(mContext).getUserInfo();
		setContentView(R.layout.activity_openvip);
		initActionBar();
		initViews();

		// The screen stays on the loading view until the list reply reaches onProductList and
		// calls showContentView.
		requestGetProductList();
	}

	private void initActionBar() {
		showLeftDraw(getResources().getDrawable(R.drawable.btn_back),
				TFStrings.get(mContext, "btn_back"));
		setTitleText(TFStrings.get(mContext, "title_open_vip"));
	}

	/**
	 * 
	 * 初始化视图
	 * 
	 */
	private void initViews() {
		mDiscountView1 = (TFSquareLayout) findViewById(R.id.layout_discount1);
		mDiscountView1.setOnClickListener(this);
		mDiscountView2 = (TFSquareLayout) findViewById(R.id.layout_discount2);
		mDiscountView2.setOnClickListener(this);
		mDiscountView3 = (TFSquareLayout) findViewById(R.id.layout_discount3);
		mDiscountView3.setOnClickListener(this);

		mDiscount1 = (TextView) findViewById(R.id.text_discount1);
		mDiscount2 = (TextView) findViewById(R.id.text_discount2);
		mDiscount3 = (TextView) findViewById(R.id.text_discount3);

		mDiscountPrice1 = (TextView) findViewById(R.id.text_dis_price1);
		mDiscountPrice2 = (TextView) findViewById(R.id.text_dis_price2);
		mDiscountPrice3 = (TextView) findViewById(R.id.text_dis_price3);

		mDiscountOriPrice1 = (TextView) findViewById(R.id.text_ori_price1);
		mDiscountOriPrice2 = (TextView) findViewById(R.id.text_ori_price2);
		mDiscountOriPrice3 = (TextView) findViewById(R.id.text_ori_price3);
		mPayShowView = (LinearLayout) findViewById(R.id.layout_pay_show);

		mPayShowView2 = (LinearLayout) findViewById(R.id.layout_pay_show2);

		mPayOriPrice = (TextView) findViewById(R.id.text_pay_oriprice);
		mPayDisPrice = (TextView) findViewById(R.id.text_pay_disprice);
		mPayAmount = (TextView) findViewById(R.id.text_pay_amount);
		mPayAccount = (TextView) findViewById(R.id.text_pay_account);
		mPayScore = (TextView) findViewById(R.id.text_pay_score);

		mAlipayView = findViewById(R.id.layout_aplipay);
		mAlipayView.setOnClickListener(this);

		mChinatelView = findViewById(R.id.layout_chinatel);
		mChinatelView.setOnClickListener(this);

		mBtnPay = (Button) findViewById(R.id.btn_pay_conform);
		mBtnPay.setOnClickListener(this);

	}

	/***
	 * 设置选项内容
	 ***/
	private void initData() {
		try {

			// The three blocks differ only by index. Each fills card n from product n-1 when it
			// exists; otherwise it makes the card invisible, so it cannot be tapped and calPrice
			// is not reached with a missing index.
			if (mProductList.size() > 0) {
				mDiscountView1.setTag(mProductList.get(0).getScoreCost());
				mDiscount1.setText(mProductList.get(0).getDiscount());
				// For example, a price of 25 and a name X give the line "25元/X".
				mDiscountPrice1.setText(mProductList.get(0).getPrice() + "元/"
						+ mProductList.get(0).getName());
				mDiscountOriPrice1.setText("原价"
						+ mProductList.get(0).getMarketprice() + "元");
				// setFlags replaces the paint's flags, so anti-aliasing is set again together with
				// the strike-through on the original price.
				mDiscountOriPrice1.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG
								| Paint.ANTI_ALIAS_FLAG);
			} else {
				mDiscountView1.setVisibility(View.INVISIBLE);
			}
			if (mProductList.size() > 1) {
				mDiscountView2.setTag(mProductList.get(1).getScoreCost());
				mDiscount2.setText(mProductList.get(1).getDiscount());
				mDiscountPrice2.setText(mProductList.get(1).getPrice() + "元/"
						+ mProductList.get(1).getName());
				mDiscountOriPrice2.setText("原价"
						+ mProductList.get(1).getMarketprice() + "元");
				mDiscountOriPrice2.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG
								| Paint.ANTI_ALIAS_FLAG);
			} else {
				mDiscountView2.setVisibility(View.INVISIBLE);
			}
			if (mProductList.size() > 2) {
				mDiscountView3.setTag(mProductList.get(2).getScoreCost());
				mDiscount3.setText(mProductList.get(2).getDiscount());
				mDiscountPrice3.setText(mProductList.get(2).getPrice() + "元/"
						+ mProductList.get(2).getName());
				mDiscountOriPrice3.setText("原价"
						+ mProductList.get(2).getMarketprice() + "元");
				mDiscountOriPrice3.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG
								| Paint.ANTI_ALIAS_FLAG);
			} else {
				mDiscountView3.setVisibility(View.INVISIBLE);
			}
			// The first package is selected by default, so the summary and mProductid are filled
			// before any tap.
			calPrice(0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 
	 * 计算价格
	 * 
	 * @param i
	 *            : 选择下标
	 ***/
	private void calPrice(int i) {
		// When the list is non-empty, i must be below its size. For example, a market price of 30,
		// a discount of 5 and a price of 25 show "30元", "-5元" and "25". An empty list shows zero
		// placeholders and sets mTaocan to "--", while mProductid and mScoreCost keep their
		// earlier values.
		if (mProductList.size() > 0) {
			mPayOriPrice.setText("" + mProductList.get(i).getMarketprice()
					+ "元");
			mPayDisPrice.setText("-" + mProductList.get(i).getDisPrice()
					+ "元");
			mPayAmount.setText("" + mProductList.get(i).getPrice());
			mProductid = mProductList.get(i).getId();
			mTaocan = mProductList.get(i).getName();
			mScoreCost = mProductList.get(i).getScoreCost();
			mPayScore.setText("-" + mScoreCost);
		} else {
			mPayOriPrice.setText("0.00元");
			mPayDisPrice.setText("-0.00元");
			mPayAmount.setText("0.00");
			mTaocan = "--";
			mPayScore.setText("-0");
		}
	}

	private void requestGetProductList() {
		showLoadingView();
		String msg = TFMessageFactory.getProductListMsg("");
		postMessage(38,
				TFAppConfig.SERVER_URL + "product/list?", "GET", "0", msg);
	}

	private void requestGetProductOrder() {
		// Re-read so that a user who logged in after onCreate supplies the id and token.
		mUserInfo = TFDataEngine.getInstance(mContext).getUserInfo();
		String msg = TFMessageFactory.getProductOrderMsg(mProductid,
				mUserInfo.getUserId(), mUserInfo.getToken());
		postMessage(39,
				TFAppConfig.SERVER_URL + "user/order?", "GET", "0", msg);
	}

	/***
	 * 请求积分消费
	 * 
	 * @param orderno
	 *            :订单编号 ，adsl：账号
	 ***/
	private void requestScorePay(String orderno, String adsl) {
		// Uses the token from mUserInfo, which requestGetProductOrder refreshed before the order
		// was created.
		String msg = TFMessageFactory.scorePayMsg(orderno, adsl,
				mUserInfo.getToken());
		postMessage(32, TFAppConfig.SERVER_URL
				+ "user/order/jifen?", "GET", "0", msg);
	}

	private void onProductList(String result) throws JSONException {
		mProduct = new TFProduct().initFromProductJson(result);
		mProductList = mProduct.getProductList();
		initData();
		showContentView();
	}

	private void onProductOrder(String result) throws JSONException {
		hideDialog();
		mOrder = new TFOrder().initFromOrderJsonString(result);
		// The parsed order is also kept in the shared data engine.
		TFDataEngine.getInstance(mContext).setOrder(mOrder);
		// With Alipay the order goes to the payment screen under request code 121. With points,
		// the order id is paid against mADSL, which is still an empty string if no account was
		// picked.
		if (alipay) {
			Intent orderIntent = new Intent();

			orderIntent.setClass(mContext, BBActivityAliPayAction.class);
			orderIntent.putExtra("order_result", mOrder);
			startActivityForResult(orderIntent, 121);
		} else {
			requestScorePay("" + mOrder.getId(), mADSL);
		}
	}

	/***
	 * 处理积分支付返回
	 ***/
	private void onScorePay(String result) throws JSONException {
		// Any non-null parse result counts as success. Only its VIP flag is copied onto the cached
		// user, and the screen then closes with RESULT_OK.
		TFUserInfo user = new TFUserInfo().initFromUserInfoJson(result);
		if (user != null) {
			mDataEngine.getUserInfo().setIsvip(user.getIsvip());
			showToast(TFStrings.get(mContext, "tip_order_pay_success"));
			setResult(RESULT_OK);
			finish();
			backWithAnim();
		}
	}

	/***
	 * 打开选择器
	 ***/
	private void openScorePayDialog() throws JSONException {
		mUserInfo = TFDataEngine.getInstance(this).getUserInfo();
		// The account list is parsed from the cached user's mobile field. When it is empty, alert
		// 5 offers to bind a phone or to dial, and no selector opens.
		mITPV = new TFIPTV().initFromTelJson(mUserInfo.getMobile());
		TFIPTV[] selectorInfo = mITPV.getIPTVS();
		if (selectorInfo.length == 0) {
			showAlertDialog(
					5,
					TFStrings.get(mContext, "lable_nobind_tel"),
					TFStrings.get(mContext, "lable_ihave"),
					TFStrings.get(mContext, "lable_goto_get"));
			return;
		} else {
			mIPTVData = new SelectorData[selectorInfo.length];
			// Each row both displays and carries the account string, so the chosen value is read
			// straight from mIPTVData.
			for (int i = 0; i < mIPTVData.length; i++) {
				SelectorData data = new SelectorData();
				TFIPTV iptv = selectorInfo[i];
				data.left = iptv.getIptvadsl();
				data.value = iptv.getIptvadsl();
				mIPTVData[i] = data;
			}
		}
		// For example, mTaocan "A" and mScoreCost "100" give the title "A产品，消费100积分".
		mADSLDialog = new TFSelectorDialog(mContext, mTaocan + "产品，消费"
				+ mScoreCost + "积分", TFStrings.get(mContext,
				"lable_select_adsl"), mIPTVData, mIPTVLastIndex,
				mSelectorOnClickListener);
		mADSLDialog.show();
	}

	/***
	 * 选择宽带账号
	 ***/
	private final OnClickListener mSelectorOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked row's tag holds its Integer position. The position is saved for the next
			// opening, and the chosen account and points cost are shown in the second summary.
			int position = (Integer) v.getTag();
			mADSLDialog.dismiss();
			mIPTVLastIndex = position;
			mADSL = mIPTVData[mIPTVLastIndex].value;
			mPayShowView2.setVisibility(View.VISIBLE);
			mPayAccount.setText(mADSL);
			mPayScore.setText("-" + mScoreCost);
		}
	};

	/**
	 * 绑定手机及支付返回
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is RESULT_OK; any other result code is ignored. Code 28 means a phone was just bound,
		// so the order is requested again and, with points selected, paid through onProductOrder.
		// Any other request code, such as 121 from the Alipay screen, marks the order 1 for Alipay
		// or 2 for points, opens the result screen and closes with RESULT_OK.
		if (-1 == resultCode) {
			if (requestCode == 28) {
				try {
					showLoadingDialog(TFStrings.get(mContext,
							"tip_order_progress"));
					requestGetProductOrder();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mOrder.setPaytype(alipay ? 1 : 2);
				Intent orderIntent = new Intent();

				orderIntent.setClass(mContext, BBActivityPayResult.class);
				orderIntent.putExtra("order_result", mOrder);
				startActivity(orderIntent);
				setResult(RESULT_OK);
				finish();
				backWithAnim();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes with RESULT_CANCELED like the left button, and the event still
		// reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			backWithAnim();
		}
		return super.onKeyDown(keyCode, event);
	}
}
