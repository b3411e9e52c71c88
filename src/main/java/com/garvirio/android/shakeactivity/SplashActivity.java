/*
 * Shows the splash layout, then opens RootActivity and closes itself. On every resume it calls
 * RequestUtil.getSessionId and keeps the boolean it returns in mCacheExisted. It then runs init,
 * which resets the cart and order statics, counts launches and loads local favorites. When the
 * result is true, the 3000 ms wait starts at once; otherwise the TYPE_SYS_SID_GET callback starts
 * it. Failed session requests are retried, then the app moves on without waiting.
 */
package com.garvirio.android.shakeactivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.garvirio.android.R;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.RequestUtil;
import com.garvirio.android.shakefragment.ShoppingCartFragment;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.FileUtil;
import com.garvirio.android.util.LocalFavorites;
import com.tendcloud.tenddata.TCAgent;

public class SplashActivity extends Activity implements RequestResultListener {

	private final static ILogger logger = LoggerFactory.getLogger(SplashActivity.class.getSimpleName());

	private boolean mCacheExisted = false;
	/**
	 * Only ever incremented, never reset, so the retry budget of 3 covers the whole life of this
	 * activity, not each resume.
	 */
	private int mTryCount = 0;
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		// Passing this as the listener means a false result leads to onSuccess or onFailure later,
		// and one of those moves the screen on.
		mCacheExisted = RequestUtil.getSessionId(this, this);
		init();
		if (mCacheExisted) {
			startDelay();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {
		logger.d("onSuccess msg:" + requestType);
		switch (requestType) {
		case TYPE_SYS_SID_GET:
			startDelay();
			break;
		default:
			break;

		}
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		logger.w("onFailure msg:" + requestType + ", error:" + result);
		switch (requestType) {
		case TYPE_SYS_SID_GET:
			// retry fetching the session id up to 3 times before continuing
			if (mTryCount < 3) {
				// Trace: the first request fails with count 0, 1 and 2, and each failure sends a
				// new request. The fourth failure sees 3 and opens RootActivity at once, with no
				// 3000 ms wait.
				RequestUtil.getSessionId(this, this);
				mTryCount++;
			} else {
				start();
			}
			break;
		default:
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming every key, Back included, and skipping super keeps the user on the splash
		// until start() runs.
		return true;
	}

	private void init() {
		resetConstants();
		setLaunchTime();
		LocalFavorites.getInstance().load();
	}

	private void start() {
		Intent i = new Intent(this, RootActivity.class);
		Intent intent = getIntent();
		// A URI this activity was launched with is handed on to RootActivity as the
		// "deep_link_data" extra.
		if (intent != null && intent.getData() != null) {
			Uri uri = intent.getData();
			i.putExtra("deep_link_data", uri);
		}
		startActivity(i);
		// Finishing here keeps Back in RootActivity from returning to the splash.
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void startDelay() {
		// Posts to the main looper. start() runs 3000 ms later; a wait still pending (from an
		// earlier resume) is dropped, so RootActivity opens once.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				start();
			}
		}, 3000);
	}

	private void resetConstants() {
		// A saved preorder id of 0, the default, sets from_cart to 1; any other id sets it to 0.
		ShoppingCartFragment.unique_preorder_id = FileUtil.loadInt(this, "preorder_id", 0);
		if (ShoppingCartFragment.unique_preorder_id != 0) {
			ShoppingCartFragment.from_cart = 0;
		} else {
			ShoppingCartFragment.from_cart = 1;
		}

		PlaceOrderActivity.order_id = 0;
	}

	/**
	 * Counts launches per app version, capped at 6. A new version saves 0, then 1. Under the same
	 * version a saved 2 becomes 3, and a saved 6 stays 6.
	 */
	private void setLaunchTime() {
		int count = 0;
		String historyVersion = FileUtil.loadString(SplashActivity.this, "shared_preferences_history_app_version");
		String appVersion = AppUtil.getAppVersion();
		if (appVersion.equals(historyVersion)) {
			count = FileUtil.loadInt(SplashActivity.this, "shared_preferences_app_launch_time");
		} else {
			FileUtil.saveString(SplashActivity.this, "shared_preferences_history_app_version", appVersion);
			FileUtil.saveInt(SplashActivity.this, "shared_preferences_app_launch_time", 0);
		}
		if (count < 6) {
			count = count + 1;
			FileUtil.saveInt(SplashActivity.this, "shared_preferences_app_launch_time", count);
		}
	}
}
