/*
 * Account screen that shows the stored email and a sign-out button. When AppUtil.jumpLogin returns
 * false, the email row is hidden behind a progress bar. A background thread sleeps 2000 ms, then
 * messages showHandler on the main thread to reveal the row. Signing out sends a LogoutRequest. On
 * success it clears the session key, saved password, email and rewards expiry flag, then finishes
 * the host activity.
 */
package com.garvirio.android.shakefragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.android.R;
import com.garvirio.android.fragment.BaseFragment;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.user.LogoutRequest;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.FileUtil;
import com.garvirio.android.util.Rewards;

public class AccountFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private TextView email;
	private RelativeLayout emaiLayout;
	private Button signOut;
	/**
	 * Created without a looper, so it binds to the thread that builds the fragment. That lets it
	 * touch views that the sleeping thread cannot. The message code is ignored.
	 */
	Handler showHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressBar();
			emaiLayout.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_account, container, false);
		email = (TextView) view.findViewById(R.id.tv_email);
		emaiLayout = (RelativeLayout) view.findViewById(R.id.rl_email);
		signOut = (Button) view.findViewById(R.id.btn_sign_out);
		signOut.setOnClickListener(this);
        // show the email after a short delay unless a login screen is opened
        if(!AppUtil.jumpLogin(getActivity())){
		showProgressBar();
		emaiLayout.setVisibility(View.GONE);
		// The email is read and set on the main thread right away; only the row's visibility waits
		// for the delayed message.
		final String emails = FileUtil.loadString(mContext, "pref_email");
		new Thread() {
			public void run() {
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				showHandler.sendEmptyMessage(1111);
			}
		}.start();
		email.setText(emails);
        }
		// Reward status is requested whether or not the login branch ran.
		Rewards.getInstance().getRewardStatus(mContext);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_sign_out) {
			doLogoff();
		}
	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {
		switch (requestType) {
		case TYPE_USER_LOGOFF:
			hideProgressBar();
			// Runs only after the server confirms logoff, so a failed request leaves the stored
			// credentials intact.
			AppUtil.handleSessionKey(mContext, 1, null);
			FileUtil.saveString(mContext, "pref_passwd", null);
			FileUtil.saveString(mContext, "pref_email", null);
            Rewards.getInstance().setRewardsExpiredStatus(false);
			getActivity().finish();
			break;
		// A login or social-login success sends a logout request with this fragment as listener,
		// without showing the progress bar first.
		case TYPE_USER_LOGIN:
		case TYPE_USER_SOCIAL_LOGIN:
			LogoutRequest request = new LogoutRequest(this);
			request.get();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		switch (requestType) {
		case TYPE_USER_LOGOFF:
			// On failure the user just sees a toast; nothing stored is cleared and the screen
			// stays open.
			Toast.makeText(mContext, mResources.getString(R.string.request_params_error), Toast.LENGTH_LONG).show();
			hideProgressBar();
			break;
		case TYPE_USER_LOGIN:
		case TYPE_USER_SOCIAL_LOGIN:
			Toast.makeText(mContext, mResources.getString(R.string.request_params_error), Toast.LENGTH_LONG).show();
			hideProgressBar();
			break;
		default:
			break;
		}
	}

	private void doLogoff() {
		// The bar stays up until onSuccess or onFailure hides it.
		showProgressBar();
		LogoutRequest request = new LogoutRequest(this);
		request.get();
	}
}
