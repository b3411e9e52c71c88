package com.garvirio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.android.activity.LitbWebViewActivity;
import com.garvirio.android.activity.WebViewActivity;
import com.garvirio.android.model.ProductListData;
import com.garvirio.android.shakeactivity.BrowseHistoryActivity;
import com.garvirio.android.shakeactivity.LoginActivity;
import com.garvirio.android.shakeactivity.MyAddressBookActivity;
import com.garvirio.android.shakeactivity.MyFavoritesActivity;
import com.garvirio.android.shakeactivity.MyOrderDetailActivity;
import com.garvirio.android.shakeactivity.ProductDetailActivity;
import com.garvirio.android.shakeactivity.RewardsAndCreditActivity;
import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.shakeactivity.ShoppingCartActivity;
import com.garvirio.android.shakefragment.CategoryFragment;
import com.garvirio.android.shakefragment.MyLitbFragment;
import com.garvirio.android.shakefragment.OrdersFragment;
import com.garvirio.android.shakefragment.ProductListFragment;
import com.garvirio.android.shakefragment.SettingsFragment;
import com.garvirio.android.shakefragment.ShoppingCartFragment;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.FileUtil;
import com.garvirio.stub.AccountApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Start, drawer, tab bar, deep links, back and web pages. */
public class ShellTest extends AppTest {

	private static final String SITE = "garvirio://m.shopbox.example/";

	@Test
	public void startGetsSessionShowsCategoriesAndCartBadge() throws Exception {
		RootActivity root = startApp(null);
		// The sid the app kept under pref_sid must be one the server issued, which shows the app
		// fetched its session at start.
		String sid = FileUtil.loadString(root, "pref_sid");
		assertTrue(shop().sessions.containsKey(sid));
		// The category text appears only once the server's category list has loaded, so waitFor
		// polls for it.
		waitFor(() -> visibleText(root.getWindow().getDecorView()).contains("Women's Clothing"));

		// the next launch keeps the session and shows the server's cart count
		putInCart(shop(), "sid:" + sid, "10003", "{\"1\":\"14\",\"2\":\"22\"}", 2);
		RootActivity again = startApp(null);
		// The badge lives inside the tab bar; the expected "2" matches the count passed to
		// putInCart above.
		TextView badge = (TextView) again.findViewById(R.id.tab_menu).findViewById(R.id.cart_num);
		waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
	}

	@Test
	public void drawerRowsOpenTheirScreens() throws Exception {
		RootActivity root = startApp(null);
		// Rows are picked by index, and the assertions in this test fix the order: 0 categories, 1
		// search, 2 cart, 3 orders, 4 MyLitbFragment, 5 settings, 6 share.
		drawerRow(root, 2);
		waitFor(() -> content(root) instanceof ShoppingCartFragment);
		drawerRow(root, 3);
		// For a guest the orders row starts LoginActivity instead of changing the content frame.
		Intent asked = nextStarted(root);
		assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
		// the guest logs in on the screen it was sent to and is shown the orders
		AccountApi.newUser(shop(), EMAIL, AppUtil.encryptDES(PASSWORD));
		LoginActivity login = open(asked);
		((TextView) login.findViewById(R.id.input_user_email)).setText(EMAIL);
		((TextView) login.findViewById(R.id.input_user_password)).setText(PASSWORD);
		login.findViewById(R.id.sign_in_btn).performClick();
		waitFor(() -> login.isFinishing());
		// Robolectric does not deliver activity results by itself; handing the login's result code
		// and intent to root lets it go on to the orders screen.
		shadowOf(root).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		waitFor(() -> content(root) instanceof OrdersFragment);

		drawerRow(root, 4);
		waitFor(() -> content(root) instanceof MyLitbFragment);
		drawerRow(root, 5);
		waitFor(() -> content(root) instanceof SettingsFragment);
		drawerRow(root, 0);
		waitFor(() -> content(root) instanceof CategoryFragment);
		drawerRow(root, 1);
		// The search row shows the action-bar search view rather than replacing the content.
		assertEquals(View.VISIBLE, root.findViewById(R.id.actionbar_search).getVisibility());
		drawerRow(root, 6);
		// The share row starts a chooser whose EXTRA_INTENT is an ACTION_SEND intent.
		Intent chooser = nextStarted(root);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void tabBarOpensItsScreensAndBadgeFollowsTheCart() throws Exception {
		RootActivity root = startApp(null);
		View tabs = root.findViewById(R.id.tab_menu);
		tabs.findViewById(R.id.my_browse_history_root).performClick();
		assertEquals(BrowseHistoryActivity.class.getName(), nextStarted(root).getComponent().getClassName());
		tabs.findViewById(R.id.my_favorite_root).performClick();
		assertEquals(MyFavoritesActivity.class.getName(), nextStarted(root).getComponent().getClassName());

		// the cart changed elsewhere: the cart screen loads it and both badges follow
		putInCart(shop(), "sid:" + FileUtil.loadString(root, "pref_sid"), "10003", "{\"1\":\"14\",\"2\":\"22\"}", 2);
		tabs.findViewById(R.id.menu_cart_root).performClick();
		Intent cart = nextStarted(root);
		assertEquals(ShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
		// The cart activity is created only here, and its load is what updates both badges.
		open(cart);
		TextView badge = (TextView) tabs.findViewById(R.id.cart_num);
		waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
		// Drawer row 2 is the cart row, which has its own cart_num view that must match the tab
		// bar.
		TextView rowBadge = (TextView) ((ListView) root.findViewById(R.id.slide_menu_list)).getChildAt(2).findViewById(R.id.cart_num);
		assertEquals("2", rowBadge.getText().toString());
	}

	@Test
	public void deepLinksLandOnTheirScreens() throws Exception {
		// A product link makes RootActivity start ProductDetailActivity, with the id from the path
		// in product_id.
		Intent product = shadowOf(startApp(Uri.parse("garvirio://product/10001"))).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("10001", product.getStringExtra("product_id"));
		// A category link instead swaps the content for a ProductListFragment, whose "data"
		// argument carries the category id.
		Fragment list = landedScreen(startApp(Uri.parse("garvirio://category/101")));
		assertEquals(ProductListFragment.class, list.getClass());
		assertEquals("101", ((ProductListData) list.getArguments().getSerializable("data")).mCId);
		// any other host: the path segments name the screen
		Intent order = shadowOf(startApp(Uri.parse("garvirio://open/order/5001/7001"))).getNextStartedActivity();
		assertEquals(MyOrderDetailActivity.class.getName(), order.getComponent().getClassName());
		// Only the last segment, 7001, is checked; it arrives as unique_preorder_id.
		assertEquals("7001", order.getStringExtra("unique_preorder_id"));
		// the mobile site's links: the last path segment names the screen
		assertEquals(ShoppingCartFragment.class.getName(), landsOn(SITE + "cart"));
		assertEquals(MyLitbFragment.class.getName(), landsOn(SITE + "account"));
		assertEquals(BrowseHistoryActivity.class.getName(), landsOn(SITE + "recently-viewed"));
		assertEquals(MyFavoritesActivity.class.getName(), landsOn(SITE + "favorites"));

		// the signed-in screens: a guest goes to login
		for (String kind : new String[] {"orders", "addresses", "store_credit"}) {
			assertEquals(LoginActivity.class.getName(), landsOn(SITE + kind));
		}
		// After signIn the same three links open their screens instead of LoginActivity.
		signIn(shop());
		assertEquals(OrdersFragment.class.getName(), landsOn(SITE + "orders"));
		assertEquals(MyAddressBookActivity.class.getName(), landsOn(SITE + "addresses"));
		assertEquals(RewardsAndCreditActivity.class.getName(), landsOn(SITE + "store_credit"));
	}

	@Test
	public void mobileSiteLinksNameTheScreenByQueryListOrProductPage() throws Exception {
		// With no path, the x query parameter names the screen.
		assertEquals(MyFavoritesActivity.class.getName(), landsOn(SITE + "?x=favorites"));
		assertEquals(MyOrderDetailActivity.class.getName(), landsOn(SITE + "?x=order"));
		// The number after the last underscore in a list segment is the category id ("dresses_101"
		// gives 101), and "_p10001.html" gives product id 10001.
		Fragment list = landedScreen(startApp(Uri.parse(SITE + "women/list/dresses_101")));
		assertEquals("101", ((ProductListData) list.getArguments().getSerializable("data")).mCId);
		Intent product = shadowOf(startApp(Uri.parse(SITE + "floral-summer-dress_p10001.html"))).getNextStartedActivity();
		assertEquals("10001", product.getStringExtra("product_id"));
	}

	@Test
	public void backClosesDrawerPopsScreenAndExitsOnSecondPressAtStart() throws Exception {
		RootActivity root = startApp(null);
		DrawerLayout drawer = (DrawerLayout) root.findViewById(R.id.drawer_layout);
		// The left action-bar button opens the drawer; settle is given the state the drawer should
		// reach.
		root.findViewById(R.id.actionbar_left).performClick();
		settle(drawer, true);
		pressBack(root);
		settle(drawer, false);
		// a product list, then Back: the category list shows again, uncovered, and its sections open
		View screen = root.getWindow().getDecorView();
		press(screen, "Home & Garden");
		press(screen, "Kitchen");
		waitFor(() -> content(root) instanceof ProductListFragment);
		pressBack(root);
		waitFor(() -> content(root) instanceof CategoryFragment);
		assertFalse(root.findViewById(R.id.category_main_loading_info_view).isShown());
		press(screen, "Electronics");
		waitFor(() -> find(screen, "Headphones") != null);

		// At the start screen the first Back only shows the toast, and the second finishes the
		// activity.
		pressBack(root);
		assertEquals(root.getString(R.string.back_again_to_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(root.isFinishing());
		pressBack(root);
		assertTrue(root.isFinishing());
	}

	@Test
	public void policyPageFromSettingsShowsItsUrlAndTitle() throws Exception {
		RootActivity root = startApp(null);
		drawerRow(root, 5);
		waitFor(() -> content(root) instanceof SettingsFragment);
		// a tap before the knowledge list has come opens a page with no URL: tap until it has
		View privacy = root.findViewById(R.id.privacy_text);
		// A one-element array lets the lambda pass the intent out, since locals used in a lambda
		// must be effectively final.
		Intent[] page = new Intent[1];
		waitFor(() -> {
			privacy.performClick();
			page[0] = shadowOf(root).getNextStartedActivity();
			return !page[0].getStringExtra("url").isEmpty();
		});
		WebViewActivity web = open(page[0]);
		// The expected URL is read from the seed's company_policies, the same data the server
		// serves.
		String url = shop().seed.getJSONObject("knowledges").getJSONObject("company_policies").getString("privacy_policy");
		WebView view = (WebView) web.findViewById(R.id.webview);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		assertEquals(root.getString(R.string.private_policy_h1), ((TextView) web.findViewById(R.id.webview_title)).getText().toString());

		assertTrue(page(url, null).contains("Privacy policy"));

		// a link in a policy page reloads the page itself; the back button closes the page
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://api.shop.example/r/term-of-use.html"));
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		// a mail link opens in the mail app
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:help@shop.example"));
		// The mailto link leaves the page as a started activity whose data is the link.
		assertEquals("mailto:help@shop.example", shadowOf(web).getNextStartedActivity().getDataString());
		web.findViewById(R.id.btn_back).performClick();
		assertTrue(web.isFinishing());

		// this build has no follow-us page: the page opens blank
		root.findViewById(R.id.settings_followus).performClick();
		LitbWebViewActivity blank = open(nextStarted(root));
		// A null last URL means loadUrl was never called on this WebView.
		assertNull(shadowOf((WebView) blank.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** Where a deep link sends the app: the activity RootActivity starts, or else its screen. */
	private static String landsOn(String link) throws Exception {
		// A started activity takes precedence; only when RootActivity started none is the content
		// fragment used.
		RootActivity root = startApp(Uri.parse(link));
		Intent next = shadowOf(root).getNextStartedActivity();
		return next != null ? next.getComponent().getClassName() : landedScreen(root).getClass().getName();
	}

	/** The screen in the content frame once the start screen has been replaced. */
	private static Fragment landedScreen(RootActivity root) {
		// Waits while the start CategoryFragment is still shown, so this cannot be used for a link
		// meant to land on CategoryFragment.
		waitFor(() -> !(content(root) instanceof CategoryFragment));
		return content(root);
	}

	private static void pressBack(RootActivity root) {
		// Sends down and then up, as a hardware key does, so Back handling on either event runs.
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static Fragment content(RootActivity root) {
		// content_frame holds the current screen's fragment; the result is null until one is
		// added.
		return root.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
