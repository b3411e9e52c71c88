/*
 * Exercises checkout end to end for a signed-in, certified user. The helper checkout prepares the
 * user and cart on the shop, opens the cart from the drawer and taps checkout. Tests then change
 * shipping, insurance, coupons, payment method, rewards and store credit while reading the grand
 * total and the shop's open preorder. Placing an order can pass through a password dialog and
 * leads to a payment web page, whose return and cancel URLs are fed straight to its WebViewClient.
 * Results from child screens such as the address book and the address form come back through
 * backTo, as Android would return them.
 */
package com.garvirio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.android.shakeactivity.AddressActivity;
import com.garvirio.android.shakeactivity.CheckoutSuccessActivity;
import com.garvirio.android.shakeactivity.MyAddressBookActivity;
import com.garvirio.android.shakeactivity.PaymentWebViewActivity;
import com.garvirio.android.shakeactivity.PlaceOrderActivity;
import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.stub.AccountApi;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Checkout and payment for a signed-in, certified user with a cart, and the rules they rest on. */
public class CheckoutTest extends AppTest {

	/**
	 * The line most tests buy: one ¥129.00 dress with the SKU map below.
	 */
	private static final String DRESS = "10001";
	private static final String RED_M = "{\"1\":\"11\",\"2\":\"22\"}";

	@Test
	public void reviewShowsAddressAndTotals() throws Exception {
		PlaceOrderActivity checkout = checkout(true, DRESS, RED_M, 1);
		String text = text(checkout);
		// The address lines come from the address that checkout() saves.
		assertTrue(text, text.contains("Ann Lee\nShanghai, Shanghai 200030\n+86 13800138000\n"));
		assertTrue(text, text.contains("Standard shipping\n¥15.00\n"));
		assertTrue(text, text.contains("PAYMENT METHOD\nAlipay\n"));
		// 129.00 + 15.00 + 2.58 = 146.58; shipping insurance is included from the start.
		assertTrue(text, text.contains("Subtotal\n¥129.00\nShipping\n¥15.00\nShipping insurance\n¥2.58\nGrand total\n¥146.58"));
	}

	@Test
	public void choosesTheAddressFromTheAddressBook() throws Exception {
		PlaceOrderActivity checkout = checkout(true, DRESS, RED_M, 1);
		// A second address is saved after the first, so the book lists two rows.
		String second = address("Bo Lee");
		checkout.findViewById(R.id.show_shipping_address).performClick();
		MyAddressBookActivity picker = open(nextStarted(checkout));
		ListView rows = (ListView) picker.findViewById(R.id.my_address_book_content);
		waitFor(() -> rows.getChildCount() == 2);
		// Row 1 is the second address, and the preorder then points at its id.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		// The picker's choice reaches the checkout only through backTo.
		backTo(checkout, picker);
		waitFor(() -> text(checkout).contains("Bo Lee\n"));
		assertEquals(second, openPreorder().getString("shipping_address_id"));
	}

	@Test
	public void shippingMethodAndInsurancesChangeTheTotals() throws Exception {
		shop().seed.getJSONArray("shipping_methods").getJSONObject(1).put("description", ""); // economy tells no delivery time
		PlaceOrderActivity checkout = checkout(true, DRESS, RED_M, 1);
		// Row 2 of the shipping list is express. The total goes from 146.58 to 176.58, so express
		// costs 176.58 − 129.00 − 2.58 = 45.00.
		choose(checkout, R.id.choice_shipping_method, 2);
		waitFor(() -> total(checkout).equals("¥176.58"));
		assertEquals("Express shipping", ((TextView) checkout.findViewById(R.id.ship_way)).getText().toString());

		checkout.findViewById(R.id.ship_insurance).performClick();
		// Turning insurance off removes 2.58: 176.58 − 2.58 = 174.00.
		waitFor(() -> total(checkout).equals("¥174.00"));
		assertFalse(text(checkout).contains("Shipping insurance\n¥"));

		checkout.findViewById(R.id.checkbox_insurance_duty).performClick();
		// Duty insurance adds 3.87: 174.00 + 3.87 = 177.87.
		waitFor(() -> total(checkout).equals("¥177.87"));
		assertTrue(text(checkout).contains("Duty insurance\n¥3.87\n"));
		assertEquals("express 0 1", openPreorder().getString("sm_code") + " " + openPreorder().getInt("insurance_selected") + " "
				+ openPreorder().getInt("duty_insurance_selected"));
	}

	@Test
	public void couponAppliesAndIsRemovedAndAnUnknownCodeFails() throws Exception {
		PlaceOrderActivity checkout = checkout(true, DRESS, RED_M, 1);
		// The header opens the coupon entry.
		checkout.findViewById(R.id.enter_coupon_code_header).performClick();
		applyCoupon(checkout, "NOPE10");
		waitFor(() -> "coupon code NOPE10 is not valid".equals(ShadowToast.getTextOfLatestToast()));

		applyCoupon(checkout, "SAVE10");
		// SAVE10 takes 10.00 off: 146.58 − 10.00 = 136.58.
		waitFor(() -> total(checkout).equals("¥136.58"));
		assertTrue(text(checkout), text(checkout).contains("Coupon SAVE10 applied: 10.00 off, valid until 2030-12-31\n"));

		// The same button removes the applied coupon, and the total returns to 146.58.
		checkout.findViewById(R.id.apply_coupon_code_button).performClick();
		waitFor(() -> total(checkout).equals("¥146.58"));
		assertEquals("", openPreorder().getString("coupon_code"));
	}

	@Test
	public void paymentMethodLimitRewardAndStoreCredit() throws Exception {
		PlaceOrderActivity checkout = checkout(true, "10002", "{\"1\":\"13\",\"2\":\"22\"}", 2);
		// Two of product 10002 come to ¥580.16 before any change.
		assertEquals("¥580.16", total(checkout));
		choose(checkout, R.id.payment_method, 1);
		waitFor(() -> text(checkout).contains("PAYMENT METHOD\nPayPal\n"));

		checkout.findViewById(R.id.checkbox_limit_rewards).performClick();
		// Ticking the limit reward drops the total by 15.00, to 565.16. Choosing row 1, the ¥40
		// reward, replaces it: 580.16 − 40.00 = 540.16.
		waitFor(() -> total(checkout).equals("¥565.16"));
		choose(checkout, R.id.limit_rewards, 1);
		waitFor(() -> total(checkout).equals("¥540.16"));
		assertTrue(text(checkout).contains("¥40 off orders over ¥300\n"));
		// The preorder stores the snapshot id of the chosen reward.
		assertEquals("702", openPreorder().getString("snapshot_id"));

		checkout.findViewById(R.id.checkbox_rewards).performClick();
		// Store credit then takes 20.00 more, bringing the total to 520.16.
		assertEquals("¥520.16", total(checkout));
		assertTrue(text(checkout).contains("(-) Rewards\n¥60.00\n"));
	}

	@Test
	public void placesTheOrderAfterThePasswordCheckAndEmptiesTheCart() throws Exception {
		PlaceOrderActivity checkout = checkout(true, DRESS, RED_M, 1);
		choose(checkout, R.id.payment_method, 1);
		waitFor(() -> text(checkout).contains("PAYMENT METHOD\nPayPal\n"));
		checkout.findViewById(R.id.checkbox_rewards).performClick();
		checkout.findViewById(R.id.place_order).performClick();
		// The order is placed only after the password dialog.
		confirmPassword();
		Intent page = nextStarted(checkout);
		assertEquals(PaymentWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("PayPal", page.getStringExtra("title"));

		JSONObject order = latestOrder();
		// 146.58 less 20.00 of store credit leaves 126.58 to pay by PayPal, and the user's credit
		// then reads 0.00.
		assertEquals("1 paypal 126.58 20.00", order.getInt("status_id") + " " + order.getString("pm_code") + " "
				+ order.getString("total") + " " + order.getString("credit_used"));
		// The payment page's URL ends in the order's payment id.
		assertTrue(page.getStringExtra("url").endsWith("/pay/" + order.getString("payment_id")));
		assertEquals(0, shop().cart("user:" + EMAIL).length());
		assertEquals("0.00", shop().users.get(EMAIL).getString("store_credit"));
	}

	@Test
	public void paymentPageReturnOpensSuccessAndCancelGoesBack() throws Exception {
		Intent page = placeWithPayPal();
		PaymentWebViewActivity cancelled = open(page);
		// The cancel URL sends the user back to RootActivity and closes the page.
		navigate(cancelled, page.getStringExtra("payment_cancel_url"));
		assertEquals(RootActivity.class.getName(), nextStarted(cancelled).getComponent().getClassName());
		assertTrue(cancelled.isFinishing());

		PaymentWebViewActivity paid = open(page);
		// The return URL still opens CheckoutSuccessActivity with a query string added.
		navigate(paid, page.getStringExtra("payment_return_url") + "?token=1");
		assertEquals(CheckoutSuccessActivity.class.getName(), nextStarted(paid).getComponent().getClassName());
		assertTrue(paid.isFinishing());
	}

	@Test
	public void alipayAnsweringUnpaidShowsTheFailureAndTheOrderStaysPending() throws Exception {
		PlaceOrderActivity checkout = checkout(true, DRESS, RED_M, 1);
		// Alipay is the method shown by default in the review test. No password step is taken
		// here, and no store credit is used.
		checkout.findViewById(R.id.place_order).performClick();
		// The failure is reported by a toast, and the checkout screen stays open.
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject order = latestOrder();
		// The order exists with status 1, the same status the PayPal order shows before payment.
		assertEquals("1 alipay", order.getInt("status_id") + " " + order.getString("pm_code"));
		assertFalse(checkout.isFinishing());
	}

	@Test
	public void successShowsOrderNumberTotalAndItems() throws Exception {
		Intent page = placeWithPayPal();
		PaymentWebViewActivity paid = open(page);
		navigate(paid, page.getStringExtra("payment_return_url"));
		CheckoutSuccessActivity success = open(nextStarted(paid));
		// The loading view is gone once the order details have come in.
		waitFor(() -> success.findViewById(R.id.loadingview).getVisibility() == View.GONE);
		String text = text(success);
		String number = latestOrder().getString("display_order_id");
		// 146.58 is the default total: 129.00 + 15.00 + 2.58.
		assertTrue(text, text.contains("Order number:\n" + number + "\nOrder total:\n¥146.58\nItems:\n1\nPayment method:\nPayPal\n"));
		assertTrue(text, text.contains("Floral Summer Dress\nColor Red\nSize M\n¥129.00\n"));
	}

	// ---- rules

	@Test
	public void withoutAnAddressNothingShipsUntilOneIsAdded() throws Exception {
		PlaceOrderActivity checkout = checkout(false, DRESS, RED_M, 1);
		// Without an address, a tip stands where the place-order button would be, and shipping
		// reads Not available.
		assertTrue(checkout.findViewById(R.id.no_address_tips).isShown());
		assertFalse(checkout.findViewById(R.id.place_order).isShown());
		assertTrue(text(checkout).contains("Not available"));

		checkout.findViewById(R.id.no_address_tips).performClick();
		AddressActivity form = open(nextStarted(checkout));
		// Values and view ids pair up by index.
		String[] fields = {"Ann Lee", "Shanghai", "Shanghai", "Xuhui", "12 Garden Road", "200030", "13800138000"};
		int[] ids = {R.id.edit_firstname, R.id.edit_address, R.id.edit_city, R.id.edit_country, R.id.edit_address_extra,
				R.id.edit_zip, R.id.edit_phone};
		for (int i = 0; i < ids.length; i++) {
			((TextView) form.findViewById(ids[i])).setText(fields[i]);
		}
		form.findViewById(R.id.title_text_right).performClick();
		// The result is handed back only after the form has finished.
		waitFor(form::isFinishing);
		backTo(checkout, form);
		waitFor(() -> checkout.findViewById(R.id.place_order).isShown());
		assertTrue(text(checkout), text(checkout).contains("Ann Lee\nShanghai, Shanghai 200030\n"));
		// With the new address, the total is the usual 146.58.
		assertEquals("¥146.58", total(checkout));
	}

	@Test
	public void storeCreditCoveringTheWholeTotalPaysTheOrder() throws Exception {
		// A store credit of 500.00 is more than the 146.58 total.
		PlaceOrderActivity checkout = checkout(true, DRESS, RED_M, 1, "500.00");
		checkout.findViewById(R.id.checkbox_rewards).performClick();
		// With the credit covering everything, the total is 0.00 and the payment method can no
		// longer be changed.
		assertEquals("¥0.00", total(checkout));
		assertFalse(checkout.findViewById(R.id.payment_method).isEnabled());
		checkout.findViewById(R.id.place_order).performClick();
		confirmPassword();
		nextStarted(checkout);
		JSONObject order = latestOrder();
		assertEquals("3 store 0.00 146.58", order.getInt("status_id") + " " + order.getString("pm_code") + " "
				+ order.getString("total") + " " + order.getString("credit_used"));
		// 500.00 − 146.58 = 353.42 is left.
		assertEquals("353.42", shop().users.get(EMAIL).getString("store_credit"));
	}

	@Test
	public void couponBelowItsMinimumIsRefused() throws Exception {
		// Product 10003 is the ¥49.00 T-shirt, below SAVE10's ¥99.00 minimum.
		PlaceOrderActivity checkout = checkout(true, "10003", "{\"1\":\"14\",\"2\":\"22\"}", 1);
		checkout.findViewById(R.id.enter_coupon_code_header).performClick();
		applyCoupon(checkout, "SAVE10");
		waitFor(() -> "coupon SAVE10 needs a subtotal of at least ¥99.00".equals(ShadowToast.getTextOfLatestToast()));
		// A refused coupon leaves the preorder's code empty.
		assertEquals("", openPreorder().getString("coupon_code"));
	}

	// ---- the way there and the user's taps

	private PlaceOrderActivity checkout(boolean address, String itemId, String skus, int qty) throws Exception {
		// null leaves the store credit as signIn set it.
		return checkout(address, itemId, skus, qty, null);
	}

	/**
	 * Signs in a certified user (with an address if asked, and this store credit if given) who has
	 * this line in the cart, starts the app and goes as the user does: drawer Cart → checkout.
	 */
	private PlaceOrderActivity checkout(boolean address, String itemId, String skus, int qty, String credit) throws Exception {
		signIn(shop());
		// The company value is what makes the user count as certified for checkout.
		JSONObject user = shop().users.get(EMAIL).put("company", "Ann Lee,110101199001011234");
		if (credit != null) {
			user.put("store_credit", credit);
		}
		if (address) {
			address("Ann Lee");
		}
		putInCart(shop(), "user:" + EMAIL, itemId, skus, qty);
		RootActivity root = startApp(null);
		drawerRow(root, root.positionOfItem(4));
		// The drawer cart has loaded once its checkout button shows.
		waitFor(() -> root.findViewById(R.id.btn_cart_check) != null && root.findViewById(R.id.btn_cart_check).isShown());
		// the cart learns the user is certified from its profile call
		Fragment cart = root.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// CartTest shows that an uncertified cart answers checkout with a certification dialog, so
		// this flag is awaited before the tap.
		waitFor(() -> ReflectionHelpers.<Boolean>getField(cart, "mIsCertificated"));
		root.findViewById(R.id.btn_cart_check).performClick();
		PlaceOrderActivity checkout = open(nextStarted(root));
		// The product strip becoming visible means the review has loaded.
		waitFor(() -> checkout.findViewById(R.id.ihorizontalscrollview).getVisibility() == View.VISIBLE);
		return checkout;
	}

	/** Checks out with PayPal and places the order: the payment page's intent. */
	private Intent placeWithPayPal() throws Exception {
		PlaceOrderActivity checkout = checkout(true, DRESS, RED_M, 1);
		// Row 1 of the payment list is PayPal.
		choose(checkout, R.id.payment_method, 1);
		waitFor(() -> text(checkout).contains("PAYMENT METHOD\nPayPal\n"));
		checkout.findViewById(R.id.place_order).performClick();
		// No password step is taken here, so the next started intent is the payment page.
		return nextStarted(checkout);
	}

	/** An address of the user in Shanghai, on the stand-in: its id. */
	private String address(String name) throws Exception {
		// The address is saved directly on the shop, in zone 702 with postcode 200030, and its id
		// comes back.
		return AccountApi.saveAddress(shop(), shop().users.get(EMAIL), new JSONObject().put("address_type", "ship")
				.put("firstname", name).put("address", "12 Garden Road").put("address_extra", "Xuhui").put("city", "Shanghai")
				.put("state", "Shanghai").put("country_id", "44").put("zone_id", "702").put("postcode", "200030")
				.put("phone_area_code", "86").put("phone_number", "13800138000")).getString("address_book_id");
	}

	/** Opens a bottom pop list from this field and taps a row. */
	private static void choose(PlaceOrderActivity checkout, int field, int row) {
		checkout.findViewById(field).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_listview);
		waitFor(() -> list.getChildCount() > row); // the rows show before one is tapped
		// The tap goes through the Robolectric shadow of the list, on the row just waited for.
		shadowOf(list).performItemClick(row);
	}

	private static void applyCoupon(PlaceOrderActivity checkout, String code) {
		((TextView) checkout.findViewById(R.id.coupon_code)).setText(code);
		checkout.findViewById(R.id.apply_coupon_code_button).performClick();
	}

	/** Types the password into the dialog that asks for it and taps OK. */
	private static void confirmPassword() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.passwd)).setText(PASSWORD);
		tap(dialog.getWindow().getDecorView(), "OK");
	}

	/** Plays the payment page: it navigates to this URL. */
	private static void navigate(PaymentWebViewActivity page, String url) {
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The client's handling of this URL decides which screen starts next; no page is loaded.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/** Hands a closed screen's result to the one that started it, as Android does on return. */
	private static void backTo(Activity caller, Activity closed) {
		// closed.getIntent() serves as the request intent.
		shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
	}

	private static String text(Activity activity) {
		return visibleText(activity.getWindow().getDecorView());
	}

	private static String total(PlaceOrderActivity checkout) {
		// textView14 holds the grand total, for example "¥146.58".
		return ((TextView) checkout.findViewById(R.id.textView14)).getText().toString();
	}

	/** The user's open preorder on the stand-in. */
	private JSONObject openPreorder() throws Exception {
		JSONObject open = null;
		// Every preorder is scanned, and a later open one replaces an earlier one. null comes back
		// when none is open.
		for (Object each : ((Map<?, ?>) shop().data.get("preorders")).values()) {
			if ("open".equals(((JSONObject) each).getString("state"))) {
				open = (JSONObject) each;
			}
		}
		return open;
	}

	private JSONObject latestOrder() throws Exception {
		JSONArray orders = shop().users.get(EMAIL).getJSONArray("orders");
		// The last order in the user's list is taken as the newest; with no orders,
		// getJSONObject(-1) throws.
		return orders.getJSONObject(orders.length() - 1);
	}
}
