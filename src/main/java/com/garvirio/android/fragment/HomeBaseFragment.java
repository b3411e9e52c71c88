package com.garvirio.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.widget.actionBarWrapper.LightNavActionBarWrapper;

/**
 * Base for the screens shown in RootActivity's content frame. Inside RootActivity it hands
 * subclasses the shared action bar, reset to its default state before each view is built. Other
 * hosts (ShoppingCartActivity, MyOrderActitity, RewardsAndCreditActivity) have no such bar, so
 * mLightNavActionBarWrapper stays null there.
 */
public class HomeBaseFragment extends BaseFragment {

	protected LightNavActionBarWrapper mLightNavActionBarWrapper;

	public HomeBaseFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mLightNavActionBarWrapper = getActionBarWrapper(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read again here: a recreated RootActivity re-attaches its fragments before it builds
		// its bar, so the value taken in onAttach may still be null.
		mLightNavActionBarWrapper = getActionBarWrapper(getActivity());
		// Listeners, title and buttons left by the previous screen are cleared before the
		// subclass sets its own. stopSearch also brings back the title container that an open
		// search box hides (a search submit opens the next screen with the box still shown).
		if (mLightNavActionBarWrapper != null) {
			mLightNavActionBarWrapper.resetActionBar();
			mLightNavActionBarWrapper.stopSearch();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private LightNavActionBarWrapper getActionBarWrapper(Activity activity) {
		if (activity instanceof RootActivity) {
			return ((RootActivity) activity).getLightNavActionBar();
		}
		return null;
	}
}
