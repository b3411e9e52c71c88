package com.garvirio.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;

/**
 * Shows the web page given by the extra "url" under a title bar with the extra "title" and a
 * back button. Subclasses adapt it through the hooks: getData reads more extras (and may rewrite
 * mLoadUrl) before anything loads, synCookies sets cookies for the first URL, urlLoading decides
 * each navigation and startLoadingPage follows every page start.
 */
public class LitbWebViewActivity extends BaseActivity implements View.OnClickListener {

	private static final ILogger logger = LoggerFactory.getLogger("[LitbWebViewActivity]");

	/**
	 * The page to open; null or empty leaves the page blank.
	 */
	protected String mLoadUrl;

	protected TextView mTitle;

	/**
	 * Its WebViewClient is the one below; navigations go through urlLoading.
	 */
	protected WebView mWebView;

	private ProgressBar mProgressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_litb_webview);

		findViewById(R.id.btn_back).setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.webview_title);
		mProgressBar = (ProgressBar) findViewById(R.id.webview_progress);
		mWebView = (WebView) findViewById(R.id.webview);

		Intent intent = getIntent();
		mLoadUrl = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		if (title != null) {
			mTitle.setText(title);
		}
		// mLoadUrl is already set here, so a subclass may read or rewrite it.
		getData(intent);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		mWebView.setWebViewClient(new LitbWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
			}
		});

		logger.v("load url = " + mLoadUrl);
		if (!TextUtils.isEmpty(mLoadUrl)) {
			synCookies(this, mLoadUrl);
			mWebView.loadUrl(mLoadUrl);
		}
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// Detached first, so the destroyed view is never drawn again.
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			if (parent != null) {
				parent.removeView(mWebView);
			}
			mWebView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Reads extras beyond "url" and "title". Called once, before the cookies are set and the page
	 * is loaded.
	 */
	protected void getData(Intent intent) {
	}

	/**
	 * Sets the cookies the first page needs. Called only for a non-empty URL.
	 */
	protected void synCookies(Context context, String url) {
	}

	/**
	 * Decides a navigation inside the page. Returning true means it was handled here; false lets
	 * the WebView load the URL itself.
	 */
	protected boolean urlLoading(WebView view, String url) {
		return false;
	}

	/**
	 * Called each time a page starts loading.
	 */
	protected void startLoadingPage(WebView view, String url) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			break;
		}
	}

	/**
	 * Back steps back through the pages first and leaves the screen from the first one.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class LitbWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return urlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mProgressBar.setProgress(0);
			mProgressBar.setVisibility(View.VISIBLE);
			startLoadingPage(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
