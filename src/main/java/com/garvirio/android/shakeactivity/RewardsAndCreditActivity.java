/*
 * Shows the rewards and credit screen by placing a RewardsAndCreditFragment into
 * R.id.fragment_content and making the header's left button close it.
 */
package com.garvirio.android.shakeactivity;

import com.garvirio.android.R;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garvirio.android.shakefragment.RewardsAndCreditFragment;
import com.garvirio.android.util.Rewards;

/**
 * Hosts the rewards and credit fragment.
 */
public class RewardsAndCreditActivity extends TranslateAnimationActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_and_credit_activity);

		// A recreated screen has the fragment back from its saved state.
		if (savedInstanceState == null) {
			final RewardsAndCreditFragment fragment = new RewardsAndCreditFragment();
			final FragmentManager fragmentManager = getSupportFragmentManager();
			final FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.fragment_content, fragment);
			transaction.commit();
		}

		findViewById(R.id.head_left).setOnClickListener(this);
		// Calls readRewardsExpiredTip on the Rewards singleton on every creation, including
		// recreations.
		Rewards.getInstance().readRewardsExpiredTip();
	}

	@Override
	public void onClick(View v) {

		final int id = v.getId();
		switch (id) {
		case R.id.head_left:
			// finish() comes before overridePendingTransition so that the push-out-to-right
			// animation applies to this closing screen.
			finish();
			overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_to_right);
			break;
		default:
			break;
		}
	}
}
