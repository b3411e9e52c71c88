/*
 * Turns a PayInfo into the payment SDK's order string and passes it to PayTask.pay on a new
 * background thread. The returned string is posted to the caller's Handler with what =
 * SDK_PAY_FLAG. pay itself returns at once. The result reaches the caller only through that
 * Handler, on whatever thread the Handler belongs to.
 */
package com.garvirio.android.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.CheckOut.PayInfo;
import com.garvirio.billing.PayTask;

/**
 * Pays an order with Alipay. The payment runs off the UI thread; its raw result string comes back
 * to the handler as a Message with what = 1 (read it with PayResult).
 */
public class Alipay {
	private static final ILogger logger = LoggerFactory.getLogger("Alipay");

	/**
	 * The what value the caller's Handler checks to tell a payment result apart from its other
	 * messages.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private Handler mHandler;
	private Activity mActivity;

	public Alipay(Handler handler, Activity activity) {
		mHandler = handler;
		mActivity = activity;
	}

	public void pay(PayInfo payInfo) {
		final String orderInfo = getOrderInfo(payInfo);
		logger.d("pay " + payInfo.out_trade_no);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(mActivity);
				// PayTask.pay returns its result string directly, so this call waits for the
				// payment. Running it on its own thread keeps that wait off the thread that called
				// pay.
				String result = payTask.pay(orderInfo);
				Message msg = Message.obtain();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		new Thread(payRunnable).start();
	}

	/**
	 * The order in the payment SDK's form: partner="..."&seller_id="..."&out_trade_no="..."&...
	 */
	private String getOrderInfo(PayInfo payInfo) {
		StringBuilder orderInfo = new StringBuilder();
		// Each value is wrapped in double quotes and the pairs are joined with '&'. value turns a
		// null field into an empty string, so a missing partner gives partner="" and never the
		// text null.
		orderInfo.append("partner=\"").append(value(payInfo.partner)).append("\"");
		orderInfo.append("&seller_id=\"").append(value(payInfo.seller_id)).append("\"");
		orderInfo.append("&out_trade_no=\"").append(value(payInfo.out_trade_no)).append("\"");
		orderInfo.append("&subject=\"").append(value(payInfo.subject)).append("\"");
		orderInfo.append("&body=\"").append(value(payInfo.subject)).append("\"");
		orderInfo.append("&total_fee=\"").append(value(payInfo.price)).append("\"");
		orderInfo.append("&notify_url=\"").append(value(payInfo.notify_url)).append("\"");
		// The order fields are followed by parameters that are the same for every order: service,
		// payment type, charset and it_b_pay.
		orderInfo.append("&service=\"mobile.securitypay.pay\"");
		orderInfo.append("&payment_type=\"1\"");
		orderInfo.append("&_input_charset=\"utf-8\"");
		orderInfo.append("&it_b_pay=\"30m\"");
		return orderInfo.toString();
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}
}
