/*
 * Builds a signed-in or signed-out account screen with rows that open other activities, and signs
 * the user out. onViewCreated binds the views and routes each click to this fragment's onClick.
 * onStart asks Rewards for the reward status, and onResume redraws the reward tip icon and the
 * login-dependent header on every return. Sign-out sends a LogoutRequest with this fragment as its
 * callback, so the rest of the logout happens in onSuccess or onFailure. Most navigation clicks
 * also log an event through LoggerFactory.GAEventTrack.
 */
package com.garvirio.android.shakefragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.android.R;
import com.garvirio.android.fragment.HomeBaseFragment;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.user.LogoutRequest;
import com.garvirio.android.shakeactivity.BrowseHistoryActivity;
import com.garvirio.android.shakeactivity.CertificationActivity;
import com.garvirio.android.shakeactivity.LoginActivity;
import com.garvirio.android.shakeactivity.MyAddressBookActivity;
import com.garvirio.android.shakeactivity.MyFavoritesActivity;
import com.garvirio.android.shakeactivity.MyOrderActitity;
import com.garvirio.android.shakeactivity.RegistActivity;
import com.garvirio.android.shakeactivity.RewardsAndCreditActivity;
import com.garvirio.android.shakeactivity.TicketsWebView;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.FileUtil;
import com.garvirio.android.util.Rewards;

/**
 * One onClick serves every clickable view, so each click is told apart by its view id.
 */
public class MyLitbFragment extends HomeBaseFragment implements View.OnClickListener {

	private static final ILogger logger = LoggerFactory.getLogger("MyLightInTheBox");
	/**
	 * Root view inflated in onCreateView and returned to the framework.
	 */
	private View mView;
	/**
	 * Its right compound drawable holds the reward tip icon, which onResume sets or clears.
	 */
	private TextView mRewardsAndCredit;

	private TextView mSignOut;

	private TextView mSignUp;

	private TextView mEmail;

	private TextView mOrders;

	private TextView mAddress;

	private TextView mSignIn;

	/**
	 * Holds the sign-in and sign-up links; shown only while logged out.
	 */
	private LinearLayout mSignLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.my_litb_layout, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Display only, with no click listener; onResume fills it with the stored email.
		mEmail = (TextView) view.findViewById(R.id.textview_email);

		mSignIn = (TextView) view.findViewById(R.id.textview_sign_in);
		mSignIn.setOnClickListener(this);

		mSignUp = (TextView) view.findViewById(R.id.textview_sign_up);
		mSignUp.setOnClickListener(this);

		mSignOut = (TextView) view.findViewById(R.id.textview_sign_out);
		mSignOut.setOnClickListener(this);

		mSignLayout = (LinearLayout) view.findViewById(R.id.linear_layout_sign);

		mOrders = (TextView) view.findViewById(R.id.textview_orders);
		// The listener sits on the whole row, so onClick receives the linear_* id, not the text
		// view's id.
		view.findViewById(R.id.linear_orders).setOnClickListener(this);

		mAddress = (TextView) view.findViewById(R.id.textview_address);
		view.findViewById(R.id.linear_address).setOnClickListener(this);

		mRewardsAndCredit = (TextView) view.findViewById(R.id.textview_reward_and_credit);
		view.findViewById(R.id.linear_reward).setOnClickListener(this);

		view.findViewById(R.id.linear_favorites).setOnClickListener(this);

		view.findViewById(R.id.linear_ticket).setOnClickListener(this);

		view.findViewById(R.id.linear_language).setOnClickListener(this);

		view.findViewById(R.id.linear_history).setOnClickListener(this);
		// Reads mLightNavActionBarWrapper and mContext, so the base class must have set them by
		// this point.
		initTitle();
	}

	private void initTitle() {
		mLightNavActionBarWrapper.setLeftButtonVisible(View.VISIBLE);
		mLightNavActionBarWrapper.setTitleVisible(View.VISIBLE);
		// String.format puts the fixed word into the my_litb_title placeholder; if the resource
		// has no placeholder, the extra argument is ignored.
		String titleStr = String.format(mContext.getString(R.string.my_litb_title), "Ouku");
		mLightNavActionBarWrapper.setTitle(titleStr);
	}

	@Override
	public void onStart() {
		// Runs on every start, just before onResume reads the tip flag from the same Rewards
		// instance.
		super.onStart();
		// 获取积分信息
		Rewards.getInstance().getRewardStatus(mContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		// rewardsAndCredit
		if (Rewards.getInstance().isRewardsExpiredTip()) {
			Drawable tipDrawable = mResources.getDrawable(R.drawable.ic_my_tip);
			// setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
			// icon would have zero size and not appear.
			tipDrawable.setBounds(0, 0, tipDrawable.getMinimumWidth(),
					tipDrawable.getMinimumHeight());
			mRewardsAndCredit.setCompoundDrawables(null, null, tipDrawable, null);
		} else {
			// The view outlives a single resume, so an icon set on an earlier resume has to be
			// removed here.
			mRewardsAndCredit.setCompoundDrawables(null, null, null, null);
		}
		// login state
		if (AppUtil.isLogin(mContext)) {
			// Checked on every resume, so returning from LoginActivity or RegistActivity updates
			// the header without rebuilding the view.
			mSignLayout.setVisibility(View.GONE);
			// Logoff saves null under this same key, so after logoff the email shown here is
			// whatever loadString returns for it.
			String email = FileUtil.loadString(mContext, "pref_email");
			mEmail.setText(email);
			mEmail.setVisibility(View.VISIBLE);
			mSignOut.setVisibility(View.VISIBLE);
		} else {
			mSignLayout.setVisibility(View.VISIBLE);
			mEmail.setVisibility(View.GONE);
			mSignOut.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_sign_in:
			// Assumes mContext is the host Activity; overridePendingTransition must come after
			// startActivity to affect that launch.
			Intent intent = new Intent((Activity) mContext, LoginActivity.class);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.activity_next_in_anim,
					R.anim.activity_next_out_anim);
			LoggerFactory.GAEventTrack(mContext, "UI", "LoginActivity", "3.5  My LightInTheBox页面进入登陆页面", null);
			break;
		case R.id.textview_sign_up:
			Intent registIntent = new Intent((Activity) mContext, RegistActivity.class);
			mContext.startActivity(registIntent);
			((Activity) mContext).overridePendingTransition(R.anim.activity_in_anim, R.anim.activity_out_anim);
			LoggerFactory.GAEventTrack(mContext, "UI", "RegistActivity", "3.5  My LightInTheBox页面进入注册页面", null);
			break;

		case R.id.textview_sign_out:
			// Only sends the request; the views change later in onSuccess.
			doLogoff();
			LoggerFactory.GAEventTrack(mContext, "UI", "signOut", "3.5  My LightInTheBox页面注销登陆", null);
			break;
		case R.id.linear_orders:
			// When jumpLogin returns true, the orders screen is not opened; the string passed
			// tells jumpLogin which row the request came from.
			if (!AppUtil.jumpLogin((Activity) mContext, "fromOrders")) {
				Intent orderIntent = new Intent(mContext, MyOrderActitity.class);
				mContext.startActivity(orderIntent);
				((Activity) mContext).overridePendingTransition(R.anim.activity_in_anim, R.anim.activity_out_anim);
				LoggerFactory.GAEventTrack(mContext, "UI", "MyOrderActitity", "3.5  My LightInTheBox页面进入order页面",
						null);
			}
			break;
		case R.id.linear_address:
			if (!AppUtil.jumpLogin((Activity) mContext, "fromAddress")) {
				Intent addressBookIntent = new Intent(mContext, MyAddressBookActivity.class);
				// Sends the string extra "type" with value TYPE_USER_CENTER for
				// MyAddressBookActivity to read.
				addressBookIntent.putExtra("type", "TYPE_USER_CENTER");
				mContext.startActivity(addressBookIntent);
				((Activity) mContext).overridePendingTransition(R.anim.activity_in_anim, R.anim.activity_out_anim);
				LoggerFactory.GAEventTrack(mContext, "UI", "MyAddressBookActivity", "3.5  My LightInTheBox页面进入地址页面",
						null);
			}
			break;
		case R.id.linear_reward:
			// Uses getActivity() where the other rows use mContext; both have to be the same host
			// activity for the cast below to hold.
			if (!AppUtil.jumpLogin(getActivity(), "fromRewards")) {
				Intent rewardsIntent = new Intent(getActivity(), RewardsAndCreditActivity.class);
				mContext.startActivity(rewardsIntent);
				((Activity) mContext).overridePendingTransition(R.anim.activity_in_anim, R.anim.activity_out_anim);
				LoggerFactory.GAEventTrack(mContext, "UI", "RewardsAndCreditActivity", "3.5  My LightInTheBox页面进入Rewards页面",
						null);
			}
			break;
		case R.id.linear_favorites:
			Intent favoritesIntent = new Intent(mContext, MyFavoritesActivity.class);
			// Favorites and history open with no login gate, through Fragment.startActivity.
			startActivity(favoritesIntent);
			((Activity) mContext).overridePendingTransition(R.anim.activity_in_anim, R.anim.activity_out_anim);
			LoggerFactory.GAEventTrack(mContext, "UI", "MyFavoritesActivity", "3.6 MyLitb页进入Favorites页", null);
			break;
		case R.id.linear_ticket:
			if (!AppUtil.jumpLogin((Activity) mContext, "fromTickets")) {
				Intent ticketsIntent = new Intent(mContext, TicketsWebView.class);
				String url = "https://m.garvirio.com/ticket/list";
				// The fixed page address and the localized title travel as the extras "url" and
				// "title".
				ticketsIntent.putExtra("url", url);
				ticketsIntent.putExtra("title", mContext.getString(R.string.ticket_title));
				mContext.startActivity(ticketsIntent);
				((Activity) mContext).overridePendingTransition(R.anim.activity_in_anim, R.anim.activity_out_anim);
				LoggerFactory.GAEventTrack(mContext, "UI", "TicketsWebView", "3.8 MyLitb页进入My tickets", null);
			}
			break;
		case R.id.linear_language:
			// This row opens CertificationActivity, behind the same login gate as orders.
			if (!AppUtil.jumpLogin((Activity) mContext, "fromtype")) {
				Intent certificationIntent = new Intent(mContext, CertificationActivity.class);
				mContext.startActivity(certificationIntent);
				((Activity) mContext).overridePendingTransition(R.anim.activity_in_anim, R.anim.activity_out_anim);
				LoggerFactory
						.GAEventTrack(mContext, "UI", "MyFavoritesActivity", "3.8 MyLitb页进入Certification", null);

			}
			break;
		case R.id.linear_history:
			Intent historyIntent = new Intent(mContext, BrowseHistoryActivity.class);
			startActivity(historyIntent);
			((Activity) mContext).overridePendingTransition(R.anim.activity_in_anim, R.anim.activity_out_anim);
			LoggerFactory.GAEventTrack(mContext, "UI", "recent view", "3.6 MyLitb页进入浏览历史页", null);
			break;
		default:
			break;
		}
	}

	private void doLogoff() {
		// The progress bar stays up until onSuccess or onFailure hides it for TYPE_USER_LOGOFF.
		showProgressBar();
		LogoutRequest lr = new LogoutRequest(this);
		lr.get();
	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {
		switch (requestType) {
		case TYPE_USER_LOGOFF:
			hideProgressBar();
			// Calls AppUtil.handleSessionKey with 1 and null, then saves null for the stored
			// password and email, so AppUtil.isLogin and the email read in onResume see the
			// logged-out state.
			AppUtil.handleSessionKey(mContext, 1, null);
			FileUtil.saveString(mContext, "pref_passwd", null);
			FileUtil.saveString(mContext, "pref_email", null);
			// Clearing the flag makes the next onResume drop the reward tip icon.
			Rewards.getInstance().setRewardsExpiredStatus(false);
			// Resets the header right away, since no onResume follows a logoff that finishes while
			// the screen is visible.
			mSignLayout.setVisibility(View.VISIBLE);
			mEmail.setVisibility(View.GONE);
			mSignOut.setVisibility(View.GONE);
			break;
		case TYPE_USER_LOGIN:
		case TYPE_USER_SOCIAL_LOGIN:
			// A login or social-login success that reaches this fragment sends another
			// LogoutRequest with the same callback.
			LogoutRequest lr = new LogoutRequest(this);
			lr.get();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		switch (requestType) {
		case TYPE_USER_LOGOFF:
			// On failure the stored session and the views are left unchanged, and only the
			// progress bar is hidden.
			Toast.makeText(mContext, mResources.getString(R.string.network_unavailable_error), Toast.LENGTH_LONG).show();
			hideProgressBar();
			break;
		case TYPE_USER_LOGIN:
		case TYPE_USER_SOCIAL_LOGIN:
			Toast.makeText(mContext, mResources.getString(R.string.network_unavailable_error), Toast.LENGTH_LONG).show();
			hideProgressBar();
			break;
		default:
			break;
		}
	}
}
