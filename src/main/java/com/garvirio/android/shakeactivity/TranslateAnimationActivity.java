package com.garvirio.android.shakeactivity;

import com.garvirio.android.R;
import com.garvirio.android.activity.BaseActivity;

/**
 * Base for the secondary screens. Leaving with the Back key slides the screen out to the right
 * and the one below back in, like the title bars' back buttons (mBackListener1). Screens that
 * finish in their own way set their own transition right after finish(), which replaces this
 * one.
 */
public abstract class TranslateAnimationActivity extends BaseActivity {

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back may only have popped a fragment; the slide belongs to leaving the screen.
		if (isFinishing()) {
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}
}
