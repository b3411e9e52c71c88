package com.garvirio.billing;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the payment SDK (the Alipay client's PayTask), which can't be had here: only the
 * members the app calls. It pays nothing and answers as if the user had cancelled
 * ({@code resultStatus={6001}}). Only a test may make it answer otherwise, through
 * {@link #setPayer(Payer)}.
 */
public class PayTask {

	private static final String TAG = "PayTask";

	/** The answer when nobody pays: cancelled by the user. */
	private static final String UNPAID = "resultStatus={6001};memo={cancelled};result={}";

	/** Answers a payment in place of the payment SDK. */
	public interface Payer {
		String pay(String orderInfo);
	}

	private static volatile Payer sPayer = null;

	private final Activity mActivity;

	/** For tests only: who answers payments from now on; null (the default) = unpaid. */
	public static void setPayer(Payer p) {
		sPayer = p;
	}

	public PayTask(Activity activity) {
		mActivity = activity;
	}

	/** Blocks like the SDK does, so callers run it off the UI thread. */
	public String pay(String orderInfo) {
		Log.d(TAG, "pay from " + (mActivity == null ? null : mActivity.getClass().getSimpleName()) + ": " + orderInfo);
		Payer payer = sPayer;
		if (payer == null) {
			return UNPAID;
		}
		return payer.pay(orderInfo);
	}
}
