package com.garvirio.android.shakeactivity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.garvirio.android.R;
import com.garvirio.android.shakefragment.OrdersFragment;

/**
 * The order list outside the main screen (my account, settings, the cart, after login). The
 * fragment fills this layout's header itself: title, back, and hides the cart button.
 */
public class MyOrderActitity extends TranslateAnimationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first: the fragment looks up the header when its view is created.
		setContentView(R.layout.activity_my_order);

		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.my_order_content, new OrdersFragment());
			transaction.commit();
		}
	}
}
