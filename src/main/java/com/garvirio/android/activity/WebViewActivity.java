/*
 * Decides how links inside the web view are handled: http and https links load in the same view,
 * and any other scheme goes to the system as a VIEW intent. When the page first loaded is one of
 * three fixed pages, every http or https link reloads that page instead, keeping the view on it.
 */
package com.garvirio.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;

/**
 * 决定webview 加载url action
 * 
 */
public class WebViewActivity extends LitbWebViewActivity implements View.OnClickListener {

	private static final ILogger logger = LoggerFactory.getLogger("[WebViewActivity]");

	@Override
	protected boolean urlLoading(WebView view, String url) {
		// Returns true for any non-empty URL, whether it was loaded here, handed off, or dropped
		// for lack of a handler; a null or empty URL gives false.
		boolean isLoaded = false;
		if (!TextUtils.isEmpty(url)) {
			isLoaded = true;
			if (url.startsWith("http://") || url.startsWith("https://")) {
				if (mLoadUrl.equals("http://api.shop.example/index.php?main_page=return_policy&flag_disable_header=true&flag_disable_footer=true")
						|| mLoadUrl.equals("http://api.shop.example/r/privacy.html?flag_disable_header=true&flag_disable_footer=true")
						|| mLoadUrl.equals("http://api.shop.example/r/term-of-use.html?flag_disable_header=true&flag_disable_footer=true")) {
					view.loadUrl(mLoadUrl);
					logger.v("override url = " + mLoadUrl);
				} else {
					view.loadUrl(url);
				}

			} else {
				/***
				 * 创建action为VIEW的意图
				 */
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app on the device takes this link (mail, phone...): the page stays.
				}
			}

		}
		return isLoaded;
	}
}
