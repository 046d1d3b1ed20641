package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay client SDK's PayTask (billing is not rebuilt here). pay() answers like
 * the real client: "resultStatus={..};memo={..};result={..}", where 9000 means paid and 6001 means
 * the user cancelled. It never takes money and checks nothing: it answers cancelled unless a test
 * called setTestPaid(true). It keeps the last order string it was given for tests to read.
 */
public class PayTask {

	private static volatile boolean sPaid;
	private static volatile String sLastOrderInfo;

	/**
	 * The real client shows its pay page over this activity; there is no page here.
	 */
	public PayTask(Activity activity) {
	}

	/**
	 * Pays the order. Blocks like the real client, so call it off the UI thread.
	 */
	public String pay(String orderInfo) {
		sLastOrderInfo = orderInfo;
		if (sPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** Test hook: true makes every later pay() answer paid, false cancelled (the default). */
	public static void setTestPaid(boolean paid) {
		sPaid = paid;
	}

	/** Test hook: the order string of the last pay() call, or null. */
	public static String getLastOrderInfo() {
		return sLastOrderInfo;
	}
}
