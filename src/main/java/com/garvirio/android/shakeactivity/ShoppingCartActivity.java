package com.garvirio.android.shakeactivity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.garvirio.android.R;
import com.garvirio.android.shakefragment.ShoppingCartFragment;

/**
 * The cart outside the main screen (product detail, the floating tab bar, payment cancel). The
 * fragment fills the navigation bar of this layout itself: title, back and the edit button.
 */
public class ShoppingCartActivity extends TranslateAnimationActivity {

	private ShoppingCartFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first: the fragment looks up the navigation bar when its view is created.
		setContentView(R.layout.activity_shopping_cart);

		if (savedInstanceState == null) {
			mFragment = new ShoppingCartFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.shopping_cart_content, mFragment);
			transaction.commit();
		} else {
			mFragment = (ShoppingCartFragment) getSupportFragmentManager().findFragmentById(
					R.id.shopping_cart_content);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While editing, Back only leaves edit mode, as it does for the cart in RootActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mFragment != null && mFragment.ismIsEditMode()) {
			mFragment.onRightButtonClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
