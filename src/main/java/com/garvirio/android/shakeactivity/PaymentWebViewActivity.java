/*
 * Shows a payment page in a web view and watches its navigation for the success and cancel
 * addresses passed in the intent. getData reads those addresses and the caller type, and
 * urlLoading checks each navigation against them, success first. A match opens the next screen and
 * closes this one.
 */
package com.garvirio.android.shakeactivity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.garvirio.android.R;
import com.garvirio.android.activity.LitbWebViewActivity;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.util.AppUtil;

public class PaymentWebViewActivity extends LitbWebViewActivity {
	private static final ILogger logger = LoggerFactory.getLogger("[PayPalWebViewActivity]");

	private String fromType;
	/*
	 * 将要访问的url（付款成功、取消支付跳转的 url）
	 */
	private String return_url;
	private String cancel_url;
	private String mCheckoutsessionkey;

	@Override
	protected void getData(Intent intent) {
		fromType = intent.getStringExtra("fromType");
		// 如果不以http开头，说明是js的方法，则需要再处理
		if (mLoadUrl != null && !mLoadUrl.startsWith("http")) {
			// A load target not starting with "http" is treated as script and prefixed so the web
			// view runs it.
			mLoadUrl = "javascript:" + mLoadUrl;
		}

		return_url = intent.getStringExtra("payment_return_url");
		logger.v(" return url = " + return_url);
		cancel_url = intent.getStringExtra("payment_cancel_url");
		if (null != cancel_url) {
			cancel_url = cancel_url.replaceAll("^(http|https)://", "");
		}

		// The session key is only read for the placeOrder flow and is passed on to the success
		// screen.
		if ("placeOrder".equals(fromType)) {
			mCheckoutsessionkey = intent.getStringExtra("checkoutsessionkey");
		}
	}

	@Override
	protected boolean urlLoading(WebView view, String url) {
		logger.v("================override url = " + url);
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// 对付款成功、取消付款的url做处理
		if (url.startsWith(return_url)) {
			Intent intent = new Intent(this, CheckoutSuccessActivity.class);
			intent.putExtra("checkoutsessionkey", mCheckoutsessionkey);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_from_right_3, R.anim.exit_to_left_3);
			finish();
			// The success broadcast is sent after this activity has started finishing.
			AppUtil.sendCheckOutSuccessIntent();
			return true;
		} else if (cancel_url != null && url.contains(cancel_url)) {
			Intent intent;
			// 取消支付时，回到相应的位置
			if (!"placeOrder".equals(fromType)) {
				intent = new Intent(this, ShoppingCartActivity.class);
			} else {
				intent = new Intent(this, RootActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.enter_from_right_3, R.anim.exit_to_left_3);
			finish();
			return true;
		}
		// Returning false lets the web view load every other address normally.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 添加平移动画
			finish();
			overridePendingTransition(R.anim.zoom_translate_rotate_03, R.anim.zoom_translate_rotate_04);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// 添加平移动画
			finish();
			overridePendingTransition(R.anim.zoom_translate_rotate_03, R.anim.zoom_translate_rotate_04);
			break;
		}
	}

}
