package com.garvirio.android.shakeactivity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.garvirio.android.R;
import com.garvirio.android.shakefragment.AccountFragment;

/**
 * Hosts the account fragment (the signed-in email and sign out). The fragment finishes this
 * screen once the user has signed out.
 */
public class AccountActivity extends TranslateAnimationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		findViewById(R.id.account_back).setOnClickListener(mBackListener1);

		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.account_content, new AccountFragment());
			transaction.commit();
		}
	}
}
