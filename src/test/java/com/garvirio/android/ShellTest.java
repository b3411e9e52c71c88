package com.garvirio.android;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.util.FileUtil;

import org.junit.Test;

/** Start, drawer, tab bar, deep links, back and web pages (S1–S6). */
public class ShellTest extends AppTest {

	@Test
	public void startGetsSessionShowsCategoriesAndCartBadge() throws Exception {
		RootActivity root = startApp(null);
		String sid = FileUtil.loadString(root, "pref_sid");
		assertTrue(shop().sessions.containsKey(sid));
		waitFor(() -> visibleText(root.getWindow().getDecorView()).contains("Women's Clothing"));

		// the next launch keeps the session and shows the server's cart count
		putInCart(shop(), "sid:" + sid, "10003", "{\"1\":\"14\",\"2\":\"22\"}", 2);
		RootActivity again = startApp(null);
		TextView badge = (TextView) again.findViewById(R.id.tab_menu).findViewById(R.id.cart_num);
		waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
	}
}
