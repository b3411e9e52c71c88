/*
 * Provides shared behavior for the app's screens: a window without a title, media volume keys, an
 * inflater and resources, image loading options, a progress dialog made on first use, and a
 * request listener whose failure path shows a toast. onCreate registers a local broadcast receiver
 * that turns login, logout, checkout and currency actions into overridable hooks. onDestroy
 * unregisters it, dismisses the progress dialog and cancels this activity's network requests. Each
 * resume and pause is reported to the application object and to TCAgent.
 */
package com.garvirio.android.activity;

import com.garvirio.android.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.util.ToastUtil;
import com.tendcloud.tenddata.TCAgent;

public abstract class BaseActivity extends FragmentActivity implements RequestResultListener {

	// Dispatches app-wide broadcasts to the matching callbacks; unknown actions finish the activity
	private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.change.currency")) {
				BaseActivity.this.onCurrencyChange();
			} else if (action.equals("action.user.login")) {
				BaseActivity.this.onLogin();
			} else if (action.equals("action.user.logout")) {
				BaseActivity.this.onLogout();
			} else if (action.equals("action.checkout.success")) {
				BaseActivity.this.onCheckOutSuccess();
			} else {
				// The exit action registered in onCreate is the one listed action that lands in
				// this branch.
				BaseActivity.this.finish();
			}
		}
	};

	private Handler mHandler;

	protected LayoutInflater mInflater = null;

	protected Resources mResources = null;

	protected ProcessDialog mProgress;

	protected final int MAX_RETRY = 3;

	protected int mRetryCount = 0;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Missing and failed images both fall back to the same default drawable; RGB_565 stores no
	 * alpha and uses half the memory per pixel of ARGB_8888; disk caching follows the application
	 * flag.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_image).showImageOnFail(R.drawable.default_image).cacheInMemory(true).cacheOnDisk(BoxApplication.isDiskCacheAvailable).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Empty hooks called from the receiver; subclasses override only the ones they need.
	 */
	protected void onCurrencyChange() {
	}

	protected void onLogin() {
	}

	protected void onLogout() {
		
	}
	
	protected void onCheckOutSuccess() {
	}

	/**
	 * Keeps one dialog per activity: the first call creates it, and later calls show the same
	 * instance again.
	 */
	protected void showProgressBar() {
		if (mProgress == null) {
			mProgress = new ProcessDialog(this);
			mProgress.show();
		} else {
			mProgress.show();
		}
	}

	protected void hideProgressBar() {
		if (mProgress != null) {
			if (mProgress.isShowing()) {
				mProgress.dismiss();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, so subclasses need to call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The hardware volume keys then adjust the media stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mInflater = LayoutInflater.from(this);
		mResources = getResources();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lightinthebox.exit_app");
		filter.addCategory("android.intent.category.DEFAULT");
		filter.addAction("action.user.login"); // 监听登陆广播
		filter.addAction("action.user.logout"); // 监听登出广播
		filter.addAction("action.checkout.success"); // 监听checkout成功广播
		filter.addAction("action.change.currency");
		// Registered on the app-wide local manager, so only broadcasts sent through that manager
		// arrive; onDestroy removes it again.
		getLoacalBroadcastManager().registerReceiver(mExitReceiver, filter);
	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {
	}

	/**
	 * Expects result to be a String. Three known network error texts, compared ignoring case, are
	 * replaced by the localized network error message; any other text is shown as it is.
	 */
	@Override
	public void onFailure(RequestType requestType, Object result) {
		String text = (String) result;
		if (("can't resolve host".equalsIgnoreCase(text)) || ("socket time out".equalsIgnoreCase(text)) || ("error, please try again".equalsIgnoreCase(text))) {
			text = mResources.getString(R.string.msg_net_error);
		}
		Toast.makeText(BaseActivity.this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Both back listeners finish the activity and differ only in the exit animation pair they
	 * apply.
	 */
	protected View.OnClickListener mBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			BaseActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};

	protected View.OnClickListener mBackListener1 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			BaseActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BoxApplication.getInstance().activityResumed();
		 TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		 BoxApplication.getInstance().activityPaused();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected LocalBroadcastManager getLoacalBroadcastManager() {
		return BoxApplication.getLocalBroadcastManager();
	}

	/**
	 * 每个activity都需要关闭mProgress等资源
	 */
	@Override
	protected void onDestroy() {
		// Dismisses the progress dialog and drops the reference, then unregisters the receiver
		// added in onCreate and cancels the requests tied to this activity.
		super.onDestroy();
		ToastUtil.cancelToast();
		hideProgressBar();
		mProgress = null;
		getLoacalBroadcastManager().unregisterReceiver(mExitReceiver);
		// 停止所有网络请求
		HttpManager.getInstance().cancelAll(this);
	}

	/**
	 * Finishes the activity 2 * 1000 = 2000 milliseconds later on the calling thread's looper;
	 * each call creates a new Handler and posts its own runnable.
	 */
	protected void delayedFinish() {
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 2 * 1000);
	}

}
