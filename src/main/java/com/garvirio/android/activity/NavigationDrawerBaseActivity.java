/*
 * Reports each resume and pause to the application object, as BaseActivity does, for screens built
 * on ActionBarActivity instead.
 */
package com.garvirio.android.activity;

import android.support.v7.app.ActionBarActivity;

import com.garvirio.android.application.BoxApplication;

public class NavigationDrawerBaseActivity extends ActionBarActivity {

	@Override
	protected void onResume() {
		super.onResume();
		BoxApplication.getInstance().activityResumed();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		  BoxApplication.getInstance().activityPaused();
	}

}
