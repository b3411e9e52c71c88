/*
 * Robolectric tests that drive the app's order screens against the stub shop reached through
 * shop() and OrderApi. Each test signs in, sets up orders on the server with order(), putInCart
 * and the OrderApi calls, and only then starts the app, so the first load already sees that state.
 * The order list is reached through the drawer with orders() or through My account with
 * myOrders(), and a row is opened with tap(), which waits until the detail layout shows.
 * Assertions then read the visible text, the intents the screens start, and the server's copy of
 * each order through OrderApi.find.
 */
package com.garvirio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.garvirio.android.shakeactivity.CertificationActivity;
import com.garvirio.android.shakeactivity.CheckoutSuccessActivity;
import com.garvirio.android.shakeactivity.MyOrderActitity;
import com.garvirio.android.shakeactivity.MyOrderDetailActivity;
import com.garvirio.android.shakeactivity.MyOrderTrackingActivity;
import com.garvirio.android.shakeactivity.PaymentWebViewActivity;
import com.garvirio.android.shakeactivity.PlaceOrderActivity;
import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.shakeactivity.TicketsWebView;
import com.garvirio.stub.OrderApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Orders: list, detail, tracking, cancel, delete, confirm, complete, edit, pay, tickets. */
@Config(qualifiers = "h2000dp")
public class OrderTest extends AppTest {

	/**
	 * Shipping address JSON passed to OrderApi.place for every order this class creates; the
	 * detail test expects its phone area code and number to appear joined as one line.
	 */
	private static final String ADDRESS = "{\"firstname\":\"Ann Lee\",\"address\":\"8 Nanjing Road\",\"city\":\"Shanghai\","
			+ "\"zone_id\":\"702\",\"postcode\":\"200001\",\"phone_area_code\":\"86\",\"phone_number\":\"13800138000\",\"country_id\":\"44\"}";

	@Test
	public void orderListFromTheDrawerPagesAndOpensTheDetail() throws Exception {
		signIn(shop());
		// Eleven orders are one more than the first page holds, so the list must show 10 and needs
		// one "load more" to reach 11.
		for (int i = 0; i < 11; i++) {
			order("10003", "alipay");
		}
		RootActivity root = startApp(null);
		ListView list = orders(root);
		// The adapter always holds two rows beyond the orders: row 0 is not an order (tap() counts
		// 1 as the first order) and the last row is the load-more footer.
		waitFor(() -> list.getAdapter().getCount() == 10 + 2);
		// The list is newest first, so the latest order's display id must be among the visible
		// rows of the first page.
		assertTrue(visibleText(list).contains(OrderApi.find(shop(), OrderApi.latest(shop(), EMAIL)).getString("display_order_id")));
		// at the end of the list the user taps "load more" (the footer)
		((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
		// After the footer's tap the eleventh order is appended, giving 11 + 2 adapter rows.
		waitFor(() -> list.getAdapter().getCount() == 11 + 2);
		// Row 1 opens the newest order; the detail receives its id as the "order_id" extra.
		assertEquals(OrderApi.latest(shop(), EMAIL), tap(root, list, 1).getIntent().getStringExtra("order_id"));

		// the same list from My account's orders row
		MyOrderActitity mine = myOrders(root);
		// This is a separate activity with its own first-page load, so it shows 10 orders again
		// rather than the 11 the drawer list had reached.
		assertEquals(10 + 2, ((ListView) mine.findViewById(R.id.shopping_cart_list1)).getAdapter().getCount());
		assertTrue(visibleText(mine.getWindow().getDecorView()).contains("My Orders"));
	}

	@Test
	public void orderDetailShowsStatusAddressItemsTotalsAndPayment() throws Exception {
		signIn(shop());
		// The detail's expected strings are partly read back from the server's copy of the order,
		// so they track whatever the stub stores.
		JSONObject order = OrderApi.find(shop(), order("10003", "alipay"));
		RootActivity root = startApp(null);
		String text = visibleText(tap(root, orders(root), 1).getWindow().getDecorView());
		// Each string must appear in the detail: status, ids, address, joined phone, shipping,
		// item and options, the insurance and grand-total labels with their amounts on the next
		// line, the payment method and its button.
		for (String shown : new String[] {"Pending payment", order.getString("display_order_id"), order.getJSONObject("address")
				.getString("single_line_address"), "+86 13800138000", "Standard shipping", "Striped Cotton T-Shirt", "White", "M",
				"Shipping insurance:\n¥2.00", "Grand Total:\n¥66.00", "Alipay", "Pay Now"}) {
			assertTrue(shown + " in " + text, text.contains(shown));
		}
	}

	@Test
	public void trackingShowsTheCheckpointsNewestFirst() throws Exception {
		signIn(shop());
		String id = order("10003", "alipay");
		// The order must be paid before OrderApi.ship accepts it; ship returns the package, whose
		// tracking number the tracking screen must show.
		OrderApi.pay(shop(), id);
		String number = OrderApi.ship(shop(), id).getString("tracking_number");
		// This checkpoint is added last, so it is the newest and must show both in the detail and
		// at the top of the tracking list.
		OrderApi.track(shop(), id, "Arrived at the Shanghai delivery centre");
		RootActivity root = startApp(null);
		MyOrderDetailActivity detail = tap(root, orders(root), 1);
		assertTrue(visibleText(detail.getWindow().getDecorView()).contains("Arrived at the Shanghai delivery centre"));

		detail.findViewById(R.id.tracking_item).performClick();
		MyOrderTrackingActivity tracking = open(nextStarted(detail));
		String text = visibleText(tracking.getWindow().getDecorView());
		assertTrue(text, text.contains("Tracking number: " + number));
		// Newest first: the checkpoint added by the test comes before the two that came with
		// shipping, in this exact order.
		assertTrue(text, text.indexOf("Arrived at the Shanghai") < text.indexOf("Departed the Shenzhen")
				&& text.indexOf("Departed the Shenzhen") < text.indexOf("Picked up by the carrier"));
	}

	@Test
	public void cancelAPendingOrderAndDeleteADraft() throws Exception {
		signIn(shop());
		String id = order("10003", "alipay");
		// A second cart line turned into a draft; the draft is newer than the placed order, so it
		// is row 1 and the pending order row 2.
		putInCart(shop(), "user:" + EMAIL, "10006", "{\"1\":\"13\"}", 1);
		OrderApi.draft(shop(), EMAIL);
		RootActivity root = startApp(null);
		ListView list = orders(root);

		MyOrderDetailActivity pending = tap(root, list, 2);
		// On a pending order this button cancels rather than deletes: the detail stays open and
		// shows the cancelled text, and the server's status becomes 2.
		pending.findViewById(R.id.check_in).performClick();
		assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
		waitFor(() -> visibleText(pending.getWindow().getDecorView()).contains("This order has been cancelled"));
		assertEquals(2, OrderApi.find(shop(), id).getInt("status_id"));

		MyOrderDetailActivity draft = tap(root, list, 1);
		draft.findViewById(R.id.check_in).performClick();
		assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
		// On a draft the same button and dialog delete it, and the detail finishes instead of
		// redrawing.
		waitFor(() -> draft.isFinishing());
		// A fresh My account list shows the cancelled order's status and no longer shows the
		// deleted draft's "--" status label.
		String now = visibleText(myOrders(root).getWindow().getDecorView());
		assertTrue(now, now.contains("已取消") && !now.contains("--"));
	}

	@Test
	public void completeAndEditADraftAndPayPendingOrders() throws Exception {
		signIn(shop());
		// Filling the user's company field is what lets mIsCertificated become true below; without
		// it, as in a later test, "Complete Order" leads to CertificationActivity.
		shop().users.get(EMAIL).put("company", "Ann Lee,310101199001011234");
		String paypal = order("10003", "paypal");
		String alipay = order("10003", "alipay");
		putInCart(shop(), "user:" + EMAIL, "10006", "{\"1\":\"13\"}", 1);
		OrderApi.draft(shop(), EMAIL);
		RootActivity root = startApp(null);
		ListView list = orders(root);

		MyOrderDetailActivity draft = tap(root, list, 1);
		// The certification check runs asynchronously, so the test polls the private field before
		// tapping, otherwise the click could take the not-certified path.
		waitFor(() -> ReflectionHelpers.<Boolean>getField(draft, "mIsCertificated"));
		draft.findViewById(R.id.button_placeyourorder).performClick();
		Intent complete = nextStarted(draft);
		assertEquals(PlaceOrderActivity.class.getName(), complete.getComponent().getClassName());
		// The checkout-mode extra carries the draft's items, so it must name the draft's cable.
		assertTrue(complete.getStringExtra("checkoutmodestring").contains("Braided USB-C Cable"));
		// The edit button on a draft also leads to PlaceOrderActivity.
		draft.findViewById(R.id.done).performClick();
		assertEquals(PlaceOrderActivity.class.getName(), nextStarted(draft).getComponent().getClassName());

		// Alipay's stand-in answers unpaid: the app says so and the order stays pending
		MyOrderDetailActivity pending = tap(root, list, 2);
		pending.findViewById(R.id.button_placeyourorder).performClick();
		// The stub's unpaid answer surfaces only as this toast; the server status stays 1,
		// unchanged from before the tap.
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, OrderApi.find(shop(), alipay).getInt("status_id"));

		// the older order, paid in its page ("Pay now", then the return URL): the success screen shows it
		MyOrderDetailActivity older = tap(root, list, 3);
		older.findViewById(R.id.button_placeyourorder).performClick();
		Intent page = nextStarted(older);
		assertEquals(PaymentWebViewActivity.class.getName(), page.getComponent().getClassName());
		// Requests the payment page's confirm address on the stub server, without cookies, so the
		// order is paid before the app sees the return URL.
		page(page.getStringExtra("url") + "/confirm", null);
		PaymentWebViewActivity paid = open(page);
		WebView web = (WebView) paid.findViewById(R.id.webview);
		// Handing the return URL to the web view's client is how the page's navigation reaches the
		// activity, which answers by starting the success screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getStringExtra("payment_return_url"));
		CheckoutSuccessActivity success = open(nextStarted(paid));
		// The success screen loads the order first; its text is only complete once the loading
		// view is gone.
		waitFor(() -> success.findViewById(R.id.loadingview).getVisibility() == View.GONE);
		assertTrue(visibleText(success.getWindow().getDecorView()).contains(OrderApi.find(shop(), paypal).getString("display_order_id")));
	}

	@Test
	public void ticketForAnOrderThenMyTickets() throws Exception {
		signIn(shop());
		String id = order("10003", "alipay");
		RootActivity root = startApp(null);
		MyOrderDetailActivity detail = tap(root, orders(root), 1);
		View enter = detail.findViewById(R.id.tickets_enter);
		// The ticket entry only appears once the detail has loaded the ticket reasons, so it is
		// polled before the click.
		waitFor(() -> enter.getVisibility() == View.VISIBLE);
		enter.performClick();
		View reasons = shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView();
		ListView list = (ListView) reasons.findViewById(R.id.ticket_enter_list);
		assertEquals(3, list.getCount()); // 1, 4 and 30 of this status; 8 is left out
		// Picking the first reason, then confirming the dialog, builds the create address from the
		// order id and that reason id.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Continue"));
		Intent create = nextStarted(detail);
		assertEquals("https://m.store.example/ticket/create/" + id + "/1", create.getStringExtra("url"));

		// the page: its form, sent with the app's cookies, makes the ticket; then it goes on to the order's tickets
		TicketsWebView page = open(create);
		// The app's session cookies for that address are sent with each page request, so the stub
		// treats the requests as the signed-in user's.
		String cookies = CookieManager.getInstance().getCookie(create.getStringExtra("url"));
		assertTrue(page(create.getStringExtra("url"), cookies).contains("<form id=\"ticket\""));
		// Submitting the form on the server creates the ticket the My Tickets page must list
		// later.
		page("https://m.store.example/ticket/submit?order_id=" + id + "&reason_id=1&preorder=0&content=Please+ship+to+my+office", cookies);
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The web view client claims the order's ticket address: the page closes itself with
		// RESULT_OK instead of loading it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.store.example/ticket/order/" + id));
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

		// Drawer row 4 is My account; the ticket row only exists once that page is built.
		drawerRow(root, 4);
		waitFor(() -> root.findViewById(R.id.linear_ticket) != null);
		root.findViewById(R.id.linear_ticket).performClick();
		Intent mine = nextStarted(root);
		assertEquals(TicketsWebView.class.getName(), mine.getComponent().getClassName());
		assertTrue(visibleText(open(mine).getWindow().getDecorView()).contains("My Tickets"));
		String url = mine.getStringExtra("url");
		assertEquals("https://m.garvirio.com/ticket/list", url);
		// The list page is fetched with the cookies stored for its own address and must contain
		// the ticket made above for this order.
		String tickets = page(url, CookieManager.getInstance().getCookie(url));
		assertTrue(tickets, tickets.contains("Change the shipping address, order " + id));
	}

	@Test
	public void aDraftCompletesOrDeletesWhereAPendingOrderPaysOrCancels() throws Exception {
		signIn(shop());
		order("10003", "alipay");
		putInCart(shop(), "user:" + EMAIL, "10006", "{\"1\":\"13\"}", 1);
		OrderApi.draft(shop(), EMAIL);
		RootActivity root = startApp(null);
		ListView list = orders(root);
		// One pending order and one draft, plus the two extra rows.
		waitFor(() -> list.getAdapter().getCount() == 2 + 2);
		String rows = visibleText(list);
		// Row order in the visible text: the "--" label first, then the draft's label, then the
		// pending order's, as the tests read them on screen.
		assertTrue(rows, rows.indexOf("--") < rows.indexOf("未完成") && rows.indexOf("未完成") < rows.indexOf("待确认"));

		MyOrderDetailActivity draft = tap(root, list, 1);
		// A draft offers "Complete Order", the edit button and the delete button.
		assertEquals("Complete Order", ((Button) draft.findViewById(R.id.button_placeyourorder)).getText().toString());
		assertEquals(View.VISIBLE, draft.findViewById(R.id.done).getVisibility());
		assertEquals(View.VISIBLE, draft.findViewById(R.id.cancel_order).getVisibility());
		// a user not yet certified is sent to certification first
		draft.findViewById(R.id.button_placeyourorder).performClick();
		assertEquals(CertificationActivity.class.getName(), nextStarted(draft).getComponent().getClassName());

		MyOrderDetailActivity pending = tap(root, list, 2);
		// Waiting for the ticket entry makes sure the pending detail has finished loading before
		// its buttons are read.
		waitFor(() -> pending.findViewById(R.id.tickets_enter).getVisibility() == View.VISIBLE);
		assertEquals("Pay Now", ((Button) pending.findViewById(R.id.button_placeyourorder)).getText().toString());
		// A pending order offers "Pay Now" and cancel; the edit button stays in the layout but is
		// hidden with INVISIBLE.
		assertEquals(View.INVISIBLE, pending.findViewById(R.id.done).getVisibility());
		assertEquals(View.VISIBLE, pending.findViewById(R.id.cancel_order).getVisibility());
	}

	@Test
	public void severalPackagesShowAsShipmentsEachConfirmedOnItsOwn() throws Exception {
		signIn(shop());
		// The cable is put in the cart before order() adds the shirt, so this one order has two
		// lines, each shipped as its own package.
		putInCart(shop(), "user:" + EMAIL, "10006", "{\"1\":\"13\"}", 1);
		String id = order("10003", "alipay");
		OrderApi.pay(shop(), id);
		// Shipping package 0 and then package 1 gives two shipments, which the detail heads as 1
		// of 2 and 2 of 2.
		OrderApi.ship(shop(), id, 0);
		OrderApi.ship(shop(), id, 1);
		RootActivity root = startApp(null);
		MyOrderDetailActivity detail = tap(root, orders(root), 1);
		String text = visibleText(detail.getWindow().getDecorView());
		assertTrue(text, text.indexOf("Shipment  1  of  2:") < text.indexOf("Shipment  2  of  2:")
				&& text.contains("Striped Cotton T-Shirt") && text.contains("Braided USB-C Cable"));

		// confirm delivery: one package leaves the order shipped, the second completes it
		for (int done = 1; done <= 2; done++) {
			// Each pass taps the first visible "Confirm Delivery"; after the first package is
			// received its button is expected to be gone, so the second pass reaches the other
			// package.
			assertTrue(tap(detail.findViewById(R.id.list_cartitems), "Confirm Delivery"));
			assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm"));
			// The loop variable changes, so the lambda needs this effectively final copy of it.
			int received = done;
			// Counts received packages by splitting on the marker: with one package received the
			// string splits into 2 pieces, giving 1.
			waitFor(() -> OrderApi.find(shop(), id).getJSONArray("packages").toString().split("\"received\":true").length - 1 == received);
			// Status 4 after the first confirmation and 5 after the second, matching the comment
			// above this loop.
			assertEquals(done == 1 ? 4 : 5, OrderApi.find(shop(), id).getInt("status_id"));
		}
	}

	@Test
	public void afterTheLastPageADeletedDraftReloadsTheListWhichPagesAgain() throws Exception {
		signIn(shop());
		putInCart(shop(), "user:" + EMAIL, "10006", "{\"1\":\"13\"}", 1);
		OrderApi.draft(shop(), EMAIL);
		RootActivity root = startApp(null);
		drawerRow(root, 4);
		waitFor(() -> root.findViewById(R.id.linear_orders) != null);
		root.findViewById(R.id.linear_orders).performClick();
		// Built with a controller rather than open(), so the test can stop and restart this
		// activity the way Android does while the detail covers it.
		ActivityController<MyOrderActitity> mine = Robolectric.buildActivity(MyOrderActitity.class, nextStarted(root)).setup().visible();
		ListView list = (ListView) mine.get().findViewById(R.id.shopping_cart_list1);
		// Only the draft exists, so the first page holds one order plus the two extra rows.
		waitFor(() -> list.getAdapter().getCount() == 1 + 2);
		assertEquals(View.GONE, mine.get().findViewById(R.id.loadingInfoView).getVisibility());
		View more = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
		more.performClick();
		// The footer's button hides itself when a requested page comes back empty.
		waitFor(() -> more.getVisibility() == View.GONE); // page 2 is empty: no more to load

		// the draft's detail covers the list, which Android stops, and starts again as it closes
		MyOrderDetailActivity draft = tap(mine.get(), list, 1);
		mine.pause().stop();
		draft.findViewById(R.id.check_in).performClick();
		assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
		waitFor(() -> draft.isFinishing());
		// The orders are placed while the list is stopped, so only the reload on restart can find
		// them.
		for (int i = 0; i < 11; i++) {
			order("10003", "alipay");
		}
		// Restarting reloads from the first page: the deleted draft is gone and 10 of the 11 new
		// orders show, with the footer visible again because paging has reset.
		mine.restart().resume();
		waitFor(() -> list.getAdapter().getCount() == 10 + 2 && more.getVisibility() == View.VISIBLE);
		more.performClick();
		// The footer then loads the second page with the eleventh order, showing paging works
		// again after a reload.
		waitFor(() -> list.getAdapter().getCount() == 11 + 2);
	}

	@Test
	public void aRowHandedBackForAnotherItemOrShipmentShowsThatOnesParts() throws Exception {
		signIn(shop());
		putInCart(shop(), "user:" + EMAIL, "10006", "{\"1\":\"13\"}", 1);
		String id = order("10003", "alipay");
		RootActivity root = startApp(null);
		ListView list = orders(root);
		// as a list scrolls it hands a row back for another item: the last one's (no separator) for
		// the first, the cable's (no size) for the shirt's
		ExpandableListView items = (ExpandableListView) tap(root, list, 1).findViewById(R.id.list_cartitems);
		ExpandableListAdapter rows = items.getExpandableListAdapter();
		// Builds the first child by reusing the second child's view; the separator must become
		// visible again rather than stay in the recycled view's state.
		View row = rows.getChildView(0, 0, false, rows.getChildView(0, 1, true, null, items), items);
		assertEquals(View.VISIBLE, row.findViewById(R.id.split_msg).getVisibility());
		// Reusing the shirt's row for the cable must show the size row again, since the shirt has
		// a size and the cable does not.
		row = rows.getChildView(0, 1, true, row, items);
		assertEquals(View.VISIBLE, row.findViewById(R.id.size_tr).getVisibility());

		OrderApi.pay(shop(), id);
		OrderApi.ship(shop(), id, 0);
		OrderApi.ship(shop(), id, 1);
		// Pay and ship change the server after the detail was first built, so the row is opened
		// again to read the shipments.
		items = (ExpandableListView) tap(root, list, 1).findViewById(R.id.list_cartitems);
		rows = items.getExpandableListAdapter();
		// The second shipment's header is built from the first's view, and its front separator
		// must show.
		View shipment = rows.getGroupView(1, true, rows.getGroupView(0, true, null, items), items);
		assertEquals(View.VISIBLE, shipment.findViewById(R.id.front_separator).getVisibility());
	}

	/** Puts one of the item (White M, or Black) in the signed-in user's cart and places it, paid by pmCode; the order's id. */
	private String order(String itemId, String pmCode) throws Exception {
		// The SKU map is chosen by item: two options for 10003 and one for any other item.
		putInCart(shop(), "user:" + EMAIL, itemId, itemId.equals("10003") ? "{\"1\":\"14\",\"2\":\"22\"}" : "{\"1\":\"13\"}", 1);
		// Returns the new order's id as OrderApi.place reports it.
		return OrderApi.place(shop(), EMAIL, ADDRESS, pmCode);
	}

	/** The drawer's Orders row: the order list, its first page loaded. */
	private static ListView orders(RootActivity root) {
		// Drawer row 3 holds the orders list; the list view is created only after that row is
		// chosen.
		drawerRow(root, 3);
		waitFor(() -> root.findViewById(R.id.shopping_cart_list1) != null);
		ListView list = (ListView) root.findViewById(R.id.shopping_cart_list1);
		// Waits until the list shows and holds at least one order beyond its two extra rows.
		waitFor(() -> list.isShown() && list.getAdapter().getCount() > 2);
		return list;
	}

	/** My account's orders row: MyOrderActitity, its first page loaded. */
	private static MyOrderActitity myOrders(RootActivity root) throws Exception {
		drawerRow(root, 4);
		waitFor(() -> root.findViewById(R.id.linear_orders) != null);
		root.findViewById(R.id.linear_orders).performClick();
		MyOrderActitity mine = open(nextStarted(root));
		waitFor(() -> ((ListView) mine.findViewById(R.id.shopping_cart_list1)).getAdapter().getCount() > 2);
		return mine;
	}

	/** Taps the list's row (1 = the first order) and shows the order's detail once loaded. */
	private static MyOrderDetailActivity tap(Activity root, ListView list, int row) throws Exception {
		// Waits until the adapter covers the row plus the footer; for row 2 that means at least 4
		// entries.
		waitFor(() -> list.getAdapter().getCount() > row + 1);
		// Uses the child at the same index as the position, which matches while the list shows its
		// top rows; the tall screen set on the class gives them room.
		list.performItemClick(list.getChildAt(row), row, 0);
		MyOrderDetailActivity detail = open(nextStarted(root));
		waitFor(() -> detail.findViewById(R.id.order_detail_layout).isShown());
		return detail;
	}
}
