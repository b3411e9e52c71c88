/*
 * Base for fragments that issue network requests and react to app-wide local broadcasts. onCreate
 * registers a receiver for currency, login and logout actions, which dispatches to empty hooks
 * that subclasses override; onDestroy unregisters it. Request callbacks arrive through the
 * RequestResultListener methods. They are forwarded to onResultSuccess or onResultFailure only
 * while the activity exists, is not finishing and the view is alive, so late responses are
 * dropped. onDestroyView dismisses the progress dialog, marks the view destroyed and passes this
 * fragment to HttpManager.cancelAll.
 */
package com.garvirio.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvirio.android.R;
import com.garvirio.android.activity.ProcessDialog;
import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.model.ProductListData;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.util.ToastUtil;

public class BaseFragment extends Fragment implements RequestResultListener {

	protected ProcessDialog mProgress;

	protected Context mContext;
	protected Resources mResources;

	protected boolean b_isViewDestroyed;

	public interface IShowProductListListener {
		void onProductListClick(ProductListData entity);
	}

	protected final int MAX_RETRY = 2;
	protected int mRetryCount = 0;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built when the fragment is constructed, so cacheOnDisk takes whatever value
	 * BoxApplication.isDiskCacheAvailable holds at that moment; the application's onCreate has
	 * already set it.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.image_default_default)
			.showImageOnFail(R.drawable.image_default_default)
			.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
			.cacheOnDisk(BoxApplication.isDiskCacheAvailable)
			.build();

	/**
	 * Creates the dialog lazily, and only while attached to an activity; if detached with no
	 * dialog yet, nothing is shown. An existing dialog is shown again only when it is hidden.
	 */
	protected void showProgressBar() {
		if (mProgress == null) {
			if (getActivity() != null) {
				mProgress = new ProcessDialog(getActivity());
				mProgress.show();
			}
		} else {
			if (!mProgress.isShowing()) {
				mProgress.show();
			}
		}
	}

	protected void hideProgressBar() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		regisLanguageReceiver();
		mContext = getActivity();
		mResources = getActivity().getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reset here so callbacks are delivered again once a new view exists after an earlier
		// onDestroyView.
		b_isViewDestroyed = false;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		ToastUtil.cancelToast();
		hideProgressBar();
		// Dropping the reference makes the next showProgressBar build a dialog for the activity
		// current at that time.
		mProgress = null;
		super.onDestroyView();
		// Set after super.onDestroyView; from here on, any request callback that still arrives is
		// ignored.
		b_isViewDestroyed = true;
		HttpManager.getInstance().cancelAll(this);
	}

	@Override
	public void onDestroy() {
		if (mLanguageChangeReceiver != null)
			BoxApplication.getLocalBroadcastManager().unregisterReceiver(mLanguageChangeReceiver);
		super.onDestroy();

	}

	private void regisLanguageReceiver() {
		IntentFilter f = new IntentFilter();
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addAction("action.change.currency");
		f.addAction("action.user.login");
		f.addAction("action.user.logout");
		BoxApplication.getLocalBroadcastManager().registerReceiver(mLanguageChangeReceiver, f);
	}

	protected void onCurrencyChange() {
	}

	protected void onLogin() {
	}

	protected void onLogout() {
	}

	/**
	 * Assigned at construction, so it already exists when onCreate registers it; only the three
	 * registered actions trigger a hook.
	 */
	private BroadcastReceiver mLanguageChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("action.change.currency")) {
				onCurrencyChange();
			} else if (action.equals("action.user.login")) {
				onLogin();
			} else if (action.equals("action.user.logout")) {
				onLogout();
			}
		}
	};

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.garvirio.android.request.RequestResultListener#onSuccess(com.garvirio.android
	 * .request.RequestType, java.lang.Object)
	 */
	@Override
	public void onSuccess(RequestType requestType, Object result) {
		if (getActivity() != null && !getActivity().isFinishing()
				&& !b_isViewDestroyed) {
			onResultSuccess(requestType, result);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.garvirio.android.request.RequestResultListener#onFailure(com.garvirio.android
	 * .request.RequestType, java.lang.Object)
	 */
	@Override
	public void onFailure(RequestType requestType, Object result) {
		if (getActivity() != null && !getActivity().isFinishing()
				&& !b_isViewDestroyed) {
			onResultFailure(requestType, result);
		}
	}

	protected void onResultSuccess(RequestType requestType, Object result) {
	}

	protected void onResultFailure(RequestType requestType, Object object) {
		String errorDesc = (String) object;

		// Three transport messages are matched ignoring case (e.g. "Socket Time Out") and swapped
		// for the localized network error string. Any other string is toasted unchanged. The
		// result object must be a String for the cast to succeed.
		if ("can't resolve host".equalsIgnoreCase(errorDesc)
				|| "socket time out".equalsIgnoreCase(errorDesc)
				|| "error, please try again".equalsIgnoreCase(errorDesc)) {
			errorDesc = mResources.getString(R.string.errormessage_networke);
		}

		Toast.makeText(mContext, errorDesc, Toast.LENGTH_LONG).show();
	}

}
