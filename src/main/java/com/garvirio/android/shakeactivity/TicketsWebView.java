/*
 * Web view screen for previewing coupons, built on LitbWebViewActivity by overriding its cookie,
 * URL and page-start hooks. It writes session and locale cookies for the page URL from stored
 * preferences. It sets the title for coupon detail and list pages, and closes with RESULT_OK when
 * the page navigates to an order URL. Cookies are wiped when the screen is destroyed.
 */
package com.garvirio.android.shakeactivity;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.garvirio.android.R;
import com.garvirio.android.activity.LitbWebViewActivity;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.FileUtil;

/**
 * 预览优惠券webview
 * 
 */
public class TicketsWebView extends LitbWebViewActivity {

	private static final ILogger logger = LoggerFactory.getLogger("[TicketsWebView]");

	@Override
	protected void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String sessionKey = AppUtil.handleSessionKey(AppUtil.getAppContext(), 0, null);
		// The session id and email come from stored preferences, so they reflect whatever the last
		// login saved.
		String sid = FileUtil.loadString("pref_sid");
		String email = FileUtil.loadString("pref_email");
		cookieManager.setCookie(url, "ci-currency=CNY");
		cookieManager.setCookie(url, "ci-country=CHN");
		cookieManager.setCookie(url, "sid=" + sid);
		cookieManager.setCookie(url, "ci-client=ouku_android");
		cookieManager.setCookie(url, "case-origin=android_ouku");
		cookieManager.setCookie(url, "app_key=YOUR_APP_KEY");
		cookieManager.setCookie(url, "app_secret=YOUR_APP_SECRET");
		cookieManager.setCookie(url, "sessionKey=" + sessionKey);
		cookieManager.setCookie(url, "ci-email=" + email);
		// Flushes the cookies just set to persistent storage.
		CookieSyncManager.getInstance().sync();
	}

	@Override
	protected void getData(Intent intent) {
	}
	
	@Override
	protected boolean urlLoading(WebView view, String url) {
		logger.v("url = " + url);
		boolean handle = false;
		// Any URL containing "/order/" closes the screen with RESULT_OK and reports the URL as
		// handled. Every other URL returns false.
		if (url.contains("/order/")) {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.slide_still, R.anim.slide_out_bottom);
			handle = true;
		}
		return handle;
	}

	@Override
	protected void startLoadingPage(WebView view, String url) {
		// A detail URL only needs to contain the path, but a list URL must end with it. Any other
		// URL keeps the current title.
		if (url.contains("/ticket/detail/")) {
			mTitle.setText(R.string.coupon_preview);
		} else if (url.endsWith("/ticket/list")) {
			mTitle.setText(R.string.coupon_list);
		}
	}

	@Override
	protected void onDestroy() {
		// 清除cookie
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
		cookieSyncManager.startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieSyncManager.stopSync();
		super.onDestroy();
	}
}
