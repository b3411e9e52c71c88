/*
 * Drives the shopping cart through the running app under Robolectric. Each test first fills the
 * shop's server-side cart, either for the guest session or for a signed-in user. It then opens the
 * cart from the drawer or the tab bar, acts through its views, and checks both the screen and what
 * the shop holds afterwards. Guest carts are keyed by the session id the app saved, so startApp
 * must run before guest() can name the owner. tabBarCart hands back the cart screen only once it
 * has settled, and line hands back the row view of one cart line.
 */
package com.garvirio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.shakeactivity.CertificationActivity;
import com.garvirio.android.shakeactivity.LoginActivity;
import com.garvirio.android.shakeactivity.PlaceOrderActivity;
import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.shakefragment.CategoryFragment;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.FileUtil;
import com.garvirio.android.widget.waterfall.WaterfallPullRefreshListView;
import com.garvirio.stub.AccountApi;
import com.garvirio.stub.OrderApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart: lines and total, quantities, removal, the empty cart, recommendations, checkout. */
public class CartTest extends AppTest {

	/**
	 * SKU choices in the form putInCart takes for one line; the drawer test reads WHITE_M back as
	 * colour White, size M.
	 */
	private static final String WHITE_M = "{\"1\":\"14\",\"2\":\"22\"}";
	private static final String RED_S = "{\"1\":\"11\",\"2\":\"21\"}";
	/**
	 * Shipping address as OrderApi.place takes it; it is used only to place the pending order in
	 * the empty-cart test.
	 */
	private static final String ADDRESS = "{\"firstname\":\"Ann Lee\",\"address\":\"8 Nanjing Road\",\"city\":\"Shanghai\","
			+ "\"zone_id\":\"702\",\"postcode\":\"200001\",\"phone_area_code\":\"86\",\"phone_number\":\"13800138000\",\"country_id\":\"44\"}";

	@Test
	public void drawerCartShowsLinesSkusPricesTotalAndBadge() throws Exception {
		RootActivity root = startApp(null);
		// The cart is filled after the app starts because guest() reads the session id the app
		// stored. The lines are 2 × ¥49.00 and 1 × ¥129.00.
		putInCart(shop(), guest(root), "10003", WHITE_M, 2);
		putInCart(shop(), guest(root), "10001", RED_S, 1);

		drawerRow(root, 2);
		View screen = root.getWindow().getDecorView();
		// 2 × 49.00 + 129.00 = 227.00. Waiting for this total ensures both lines have loaded
		// before the text is read.
		waitFor(() -> visibleText(screen).contains("Total: ¥227.00"));
		String text = visibleText(screen);
		assertTrue(text.contains("Striped Cotton T-Shirt\n¥49.00\nColor: White\nSize: M\nQty: 2"));
		assertTrue(text.contains("Floral Summer Dress\n¥129.00\nColor: Red\nSize: S\nQty: 1"));
		TextView badge = (TextView) root.findViewById(R.id.tab_menu).findViewById(R.id.cart_num);
		// The badge counts units, not lines: 2 + 1 = 3.
		assertEquals("3", badge.getText().toString());
		// the floating tab bar stays shown and leaves the total and both buttons uncovered
		assertTrue(badge.isShown());
		int[] bar = new int[2];
		root.findViewById(R.id.tab_menu).getLocationInWindow(bar);
		for (int id : new int[] {R.id.tv_cart_total_amount, R.id.btn_cart_pay_check, R.id.btn_cart_check}) {
			int[] at = new int[2];
			root.findViewById(id).getLocationInWindow(at);
			// Each view's bottom edge (its top y plus its height) must sit at or above the tab
			// bar's top y, in window coordinates.
			assertTrue(at[1] + root.findViewById(id).getHeight() <= bar[1]);
		}
	}

	@Test
	public void plusRaisesTheQuantityAndMinusStopsAtTheMinimum() throws Exception {
		RootActivity root = startApp(null);
		putInCart(shop(), guest(root), "10003", WHITE_M, 1);
		Activity cart = tabBarCart(root);
		// At quantity 1 the minus button starts disabled, so a line cannot drop below one unit.
		assertFalse(line(cart, 0).findViewById(R.id.iv_btn_minus).isEnabled());

		line(cart, 0).findViewById(R.id.iv_btn_add).performClick();
		// One tap on plus takes the quantity to 2, so the total becomes 2 × 49.00 = 98.00.
		waitFor(() -> visibleText(cart.getWindow().getDecorView()).contains("Total: ¥98.00"));
		// The quantity changes on the server line as well, not only on screen.
		assertEquals(2, shop().cart(guest(root)).getJSONObject(0).getInt("item_qty"));
		assertTrue(line(cart, 0).findViewById(R.id.iv_btn_minus).isEnabled());
	}

	@Test
	public void editThenRemoveAfterConfirmDropsTheLine() throws Exception {
		RootActivity root = startApp(null);
		putInCart(shop(), guest(root), "10003", WHITE_M, 2);
		putInCart(shop(), guest(root), "10001", RED_S, 1);
		Activity cart = tabBarCart(root);

		// The title's right button switches the list into edit mode, where each row shows its
		// delete hint.
		cart.findViewById(R.id.iv_right_button).performClick();
		waitFor(() -> line(cart, 0).findViewById(R.id.btn_cart_del_hint).isShown());
		line(cart, 0).findViewById(R.id.btn_cart_del_hint).performClick();
		// The line goes only after Remove is tapped in the confirm dialog.
		assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remove"));
		// With the 2 × 49.00 line gone, only the 129.00 dress line is left.
		waitFor(() -> visibleText(cart.getWindow().getDecorView()).contains("Total: ¥129.00"));
		assertEquals(1, shop().cart(guest(root)).length());
		assertEquals("10001", shop().cart(guest(root)).getJSONObject(0).getString("item_id"));
	}

	@Test
	public void emptyCartShowsPendingOrdersAndStartShoppingGoesHome() throws Exception {
		signIn(shop());
		putInCart(shop(), "user:" + EMAIL, "10003", WHITE_M, 1);
		// The user now has a pending order, and the drawer cart is expected to show no lines; that
		// is when the pending-order list appears.
		String order = OrderApi.place(shop(), EMAIL, ADDRESS, "alipay");
		RootActivity root = startApp(null);

		drawerRow(root, 2);
		// The pending-order list may not exist yet, so it is checked for null before isShown.
		waitFor(() -> root.findViewById(R.id.lv_shop_pendingOrder) != null && root.findViewById(R.id.lv_shop_pendingOrder).isShown());
		ListView orders = (ListView) root.findViewById(R.id.lv_shop_pendingOrder);
		// The order is looked for by its display number, read back from the shop rather than
		// written into the test.
		assertTrue(visibleText(orders).contains(OrderApi.find(shop(), order).getString("display_order_id")));
		assertTrue(tap(orders, "Start Shopping"));
		// Start Shopping swaps the drawer's content frame to CategoryFragment.
		waitFor(() -> root.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CategoryFragment);
	}

	@Test
	public void recommendationsUnderTheCartTakeTheHeart() throws Exception {
		signIn(shop());
		putInCart(shop(), "user:" + EMAIL, "10003", WHITE_M, 1);
		Activity cart = tabBarCart(startApp(null));

		WaterfallPullRefreshListView list = (WaterfallPullRefreshListView) cart.findViewById(R.id.lv_favorite_items);
		waitFor(() -> cart.findViewById(R.id.tv_you_might_also_like).isShown());
		// Position getHeaderViewsCount() is the first row past the list's headers.
		list.smoothScrollToPositionTopMotion(list.getHeaderViewsCount()); // the user scrolls down to them
		waitFor(() -> list.findViewById(R.id.favorite) != null && list.findViewById(R.id.favorite).isShown());
		View heart = list.findViewById(R.id.favorite);
		// The heart's tag carries the product it stands for. Its id is read before the tap and
		// then looked for in the user's server favourites.
		String itemId = ((ProductInfo) heart.getTag()).item_id;
		heart.performClick();
		waitFor(() -> shop().users.get(EMAIL).optJSONArray("favorites") != null
				&& shop().users.get(EMAIL).getJSONArray("favorites").toString().contains(itemId));
	}

	@Test
	public void nothingToRecommendLeavesTheCartAsItIs() throws Exception {
		// Products 10001, 10002 and 10004 are taken off sale.
		for (String id : new String[] {"10001", "10002", "10004"}) {
			shop().product(id).put("item_status", "outofstock"); // nothing else of the cart's kind is on sale
		}
		RootActivity root = startApp(null);
		putInCart(shop(), guest(root), "10003", WHITE_M, 1);
		Activity cart = tabBarCart(root);
		Thread.sleep(500); // lets the recommendations' answer come in too
		// The line showing proves the cart has loaded; the recommendations heading must still be
		// hidden.
		waitFor(() -> visibleText(line(cart, 0)).contains("Striped Cotton T-Shirt"));
		assertFalse(cart.findViewById(R.id.tv_you_might_also_like).isShown());
	}

	@Test
	public void guestCheckoutLogsInThenGoesToCheckout() throws Exception {
		// The account is stored with its password in the form AppUtil.encryptDES gives, while the
		// login screen below is filled with plain PASSWORD.
		AccountApi.newUser(shop(), EMAIL, AppUtil.encryptDES(PASSWORD));
		RootActivity root = startApp(null);
		putInCart(shop(), guest(root), "10003", WHITE_M, 1);
		Activity cart = tabBarCart(root);

		cart.findViewById(R.id.btn_cart_check).performClick();
		Intent next = nextStarted(cart);
		// A guest's checkout tap goes to login first, and the extra tells login it came from
		// checkout.
		assertEquals("checkout", next.getStringExtra("fromtype"));
		LoginActivity login = open(next);
		((TextView) login.findViewById(R.id.input_user_email)).setText(EMAIL);
		((TextView) login.findViewById(R.id.input_user_password)).setText(PASSWORD);
		login.findViewById(R.id.sign_in_btn).performClick();
		// After sign-in, login starts PlaceOrderActivity itself, without going back through the
		// cart.
		assertEquals(PlaceOrderActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void signedInCheckoutNeedsCertificationFirst() throws Exception {
		signIn(shop());
		putInCart(shop(), "user:" + EMAIL, "10003", WHITE_M, 1);
		RootActivity root = startApp(null);
		Activity cart = tabBarCart(root);
		cart.findViewById(R.id.btn_cart_check).performClick();
		// The user has no company value yet, so checkout is answered by a dialog that leads to
		// certification.
		assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Certify now"));
		assertEquals(CertificationActivity.class.getName(), nextStarted(cart).getComponent().getClassName());

		// once certified, the cart's checkout goes straight on
		shop().users.get(EMAIL).put("company", "Ann Lee,110101199001011234");
		// The cart is opened again so that it loads the changed profile.
		Activity again = tabBarCart(root);
		// the recommendations take two calls; by then the profile, asked for with the cart, has come in
		waitFor(() -> again.findViewById(R.id.tv_you_might_also_like).isShown());
		again.findViewById(R.id.btn_cart_check).performClick();
		assertEquals(PlaceOrderActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void quantityPastStockOrLimitIsRefusedAndTheLineKept() throws Exception {
		RootActivity root = startApp(null);
		putInCart(shop(), guest(root), "10003", WHITE_M, 20);
		putInCart(shop(), guest(root), "10004", WHITE_M, 99);
		Activity cart = tabBarCart(root);
		assertFalse(line(cart, 1).findViewById(R.id.iv_btn_add).isEnabled());

		line(cart, 0).findViewById(R.id.iv_btn_add).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Only 20 of Striped Cotton T-Shirt are in stock", ShadowToast.getTextOfLatestToast());
		assertEquals(20, shop().cart(guest(root)).getJSONObject(0).getInt("item_qty"));
		// The row still shows 20, matching the server.
		assertTrue(visibleText(line(cart, 0)).contains("Qty: 20"));
	}

	@Test
	public void removingTheLastLineShowsTheEmptyCart() throws Exception {
		RootActivity root = startApp(null);
		putInCart(shop(), guest(root), "10003", WHITE_M, 1);
		Activity cart = tabBarCart(root);

		cart.findViewById(R.id.iv_right_button).performClick();
		waitFor(() -> line(cart, 0).findViewById(R.id.btn_cart_del_hint).isShown());
		line(cart, 0).findViewById(R.id.btn_cart_del_hint).performClick();
		assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remove"));
		// Removing the only line swaps the list for the empty view, and both the totals bar and
		// the edit button hide.
		waitFor(() -> cart.findViewById(R.id.rl_result_none).isShown());
		assertTrue(visibleText(cart.findViewById(R.id.rl_result_none)).contains("Start Shopping"));
		assertFalse(cart.findViewById(R.id.rl_cart_total_container).isShown());
		assertFalse(cart.findViewById(R.id.iv_right_button).isShown());
		assertEquals(0, shop().cart(guest(root)).length());
	}

	/** The guest cart's owner on the server. */
	private static String guest(RootActivity root) {
		// The session id the app saved under pref_sid, prefixed with "sid:", owns the guest cart.
		// Signed-in carts use "user:" plus the email instead.
		return "sid:" + FileUtil.loadString(root, "pref_sid");
	}

	/** The tab bar's Cart: ShoppingCartActivity with the cart loaded. */
	private static Activity tabBarCart(RootActivity root) throws Exception {
		// The tab bar's cart button starts a separate activity, which open() builds from the
		// started intent.
		root.findViewById(R.id.menu_cart_root).performClick();
		Activity cart = open(nextStarted(root));
		// Either the totals bar (the cart has lines) or the empty view (it has none) shows that
		// loading has ended.
		waitFor(() -> cart.findViewById(R.id.rl_cart_total_container).isShown() || cart.findViewById(R.id.rl_result_none).isShown());
		return cart;
	}

	/** The row of the cart's line at this index. */
	private static View line(Activity cart, int index) {
		// getChildAt counts visible child views, so the index matches the line only while the list
		// sits at its top.
		return ((ListView) cart.findViewById(R.id.lv_shopcart)).getChildAt(index);
	}

}
