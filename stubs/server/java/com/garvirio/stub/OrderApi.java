package com.garvirio.stub;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in shop server's orders and tickets. Orders live in their user ("orders", oldest
 * first) and move through the statuses of the seed's "order_statuses": -1 draft (the user's open
 * preorder, listed too), 1 pending payment, 2 cancelled, 3 paid, 4 shipped, 5 completed. Nothing
 * in the app ships an order: a test calls {@link #ship} (and {@link #pay}, {@link #track},
 * {@link #latest}; {@link #place} and {@link #draft} make orders as the checkout does). Tickets
 * live in their user ("tickets") and are shown by the pages under /ticket/, which know the user
 * by the sessionKey cookie.
 */
public class OrderApi {

	static final TimeZone CHINA = TimeZone.getTimeZone("Asia/Shanghai");
	/** The tracking service's clock: the app reads checkpoint times as GMT-8. */
	static final TimeZone TRACKING = TimeZone.getTimeZone("GMT-8:00");

	static void register(ShopServer server) {
		server.on("vela.orders.get", OrderApi::list);
		server.on("vela.order.get", call -> new JSONObject().put("order", json(call.shop, order(call))));
		server.on("vela.order.trackings.get", OrderApi::trackings);
		server.on("vela.order.update", OrderApi::checkout);
		server.on("vela.order.checkout.complete", OrderApi::checkout);
		server.on("vela.order.onlinepayment.complete", OrderApi::onlinePayment);
		server.on("/orders/cancelPendingOrder", OrderApi::cancel);
		server.on("/orders/deleteDraftOrder", OrderApi::deleteDraft);
		server.on("/orders/confirmDelivery", OrderApi::confirmDelivery);
		server.on("/ticket/getTicketReasonsByOrderStatus", OrderApi::ticketReasons);
		server.page("/ticket/", OrderApi::ticketPage);
		server.page("/cn/ticket/", OrderApi::ticketPage);
	}

	// ---- test hooks

	/**
	 * Ships a paid order (status 4) in a package with a tracking number and its first checkpoints:
	 * the order lines of these indexes, or all; a shipped order may ship more packages. Returns
	 * the package.
	 */
	public static JSONObject ship(Shop shop, String orderId, int... lines) throws Exception {
		JSONObject order = find(shop, orderId);
		if (order.getInt("status_id") != 3 && order.getInt("status_id") != 4) {
			throw new IllegalStateException("order " + orderId + " is not paid");
		}
		JSONArray items = order.getJSONArray("items");
		if (lines.length > 0) {
			items = new JSONArray();
			for (int line : lines) {
				items.put(order.getJSONArray("items").get(line));
			}
		}
		JSONObject carriers = shop.seed.getJSONObject("carriers");
		JSONObject carrier = carriers.optJSONObject(order.getString("sm_code"));
		carrier = carrier != null ? carrier : carriers.getJSONObject("default");
		long now = System.currentTimeMillis();
		String number = "GV" + (100000000L + shop.nextId()) + "CN";
		JSONObject pack = new JSONObject().put("order_package_id", String.valueOf(shop.nextId())).put("package_id", "P" + shop.nextId())
				.put("tracking_number", number).put("carrier", carrier).put("shipped", now)
				.put("arrives", now + carrier.getLong("days") * 86400000L).put("received", false).put("items", items)
				.put("checkpoints", new JSONArray()
						.put(checkpoint(now - 3 * 3600000L, "Picked up by the carrier, Shenzhen", "InfoReceived", carrier))
						.put(checkpoint(now - 3600000L, "Departed the Shenzhen sorting centre", "InTransit", carrier)));
		order.getJSONArray("packages").put(pack);
		if (order.getInt("status_id") == 3) {
			status(shop, order, 4);
		}
		return pack;
	}

	/** Adds a checkpoint, now, to the order's latest package. */
	public static void track(Shop shop, String orderId, String message) throws Exception {
		JSONArray packages = find(shop, orderId).getJSONArray("packages");
		if (packages.length() == 0) {
			throw new IllegalStateException("order " + orderId + " has not shipped");
		}
		JSONObject pack = packages.getJSONObject(packages.length() - 1);
		pack.getJSONArray("checkpoints").put(checkpoint(System.currentTimeMillis(), message, "InTransit", pack.getJSONObject("carrier")));
	}

	/** Settles the order's pending payment, as the payment page or a bank would (status 3). */
	public static void pay(Shop shop, String orderId) throws Exception {
		CheckoutApi.pay(shop, CheckoutApi.payment(shop, find(shop, orderId)));
	}

	/** Opens the signed-in user's checkout of the cart as vela.checkout.detail.get does: the draft order the list shows first. */
	public static void draft(Shop shop, String email) throws Exception {
		CheckoutApi.detailGet(call(shop, email));
	}

	/**
	 * Places the signed-in user's cart as vela.checkout.placeorder does, shipped to this address
	 * (the address form's fields as JSON, saved to the address book) by the first shipping method
	 * and paid by pmCode. Returns the new order's id.
	 */
	public static String place(Shop shop, String email, String address, String pmCode) throws Exception {
		Call call = call(shop, email);
		CheckoutApi.detailGet(call);
		JSONObject pre = CheckoutApi.open(shop, call.owner(), false);
		pre.put("shipping_address_id", AccountApi.saveAddress(shop, call.user(), new JSONObject(address)).getString("address_book_id"));
		pre.put("pm_code", pmCode);
		JSONObject detail = CheckoutApi.detail(call, pre);
		call.params.put("unique_preorder_id", detail.getString("unique_preorder_id"));
		call.params.put("checkout_token", detail.getString("checkout_token"));
		call.params.put("shipping_address_id", detail.getString("selected_shipping_address_id"));
		call.params.put("sm_code", detail.getString("selected_shipping_method_code"));
		call.params.put("pm_code", pmCode);
		if (!((JSONObject) CheckoutApi.placeorder(call)).has("payment_detail")) {
			throw new IllegalStateException("not placed: " + pre.optString("result_message"));
		}
		return latest(shop, email);
	}

	/** A call as the app makes it for the signed-in user of this email (its session key). */
	private static Call call(Shop shop, String email) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> entry : shop.sessionKeys.entrySet()) {
			if (entry.getValue().equals(email)) {
				params.put("sessionkey", entry.getKey());
			}
		}
		return new Call("test", params, shop);
	}

	/** The id of the user's newest order, or null. */
	public static String latest(Shop shop, String email) throws Exception {
		JSONArray orders = orders(shop.users.get(email));
		return orders.length() == 0 ? null : orders.getJSONObject(orders.length() - 1).getString("order_id");
	}

	/** The order of this id, whoever owns it. */
	public static JSONObject find(Shop shop, String orderId) throws Exception {
		for (JSONObject user : shop.users.values()) {
			JSONArray orders = orders(user);
			for (int i = 0; i < orders.length(); i++) {
				if (orders.getJSONObject(i).getString("order_id").equals(orderId)) {
					return orders.getJSONObject(i);
				}
			}
		}
		throw new Fail("order " + orderId + " does not exist");
	}

	// ---- calls

	/** page_no, page_size: the user's orders, newest first, after the open preorder as a draft. */
	static Object list(Call call) throws Exception {
		JSONObject user = call.user();
		JSONArray all = new JSONArray();
		JSONObject draft = draft(call);
		if (draft != null) {
			all.put(draft);
		}
		JSONArray orders = orders(user);
		for (int i = orders.length() - 1; i >= 0; i--) {
			all.put(json(call.shop, orders.getJSONObject(i)));
		}
		int size = Math.max(1, call.intParam("page_size", 10));
		int from = (Math.max(1, call.intParam("page_no", 1)) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = from; i < all.length() && i < from + size; i++) {
			page.put(all.get(i));
		}
		return new JSONObject().put("orders", page);
	}

	/** The user's order (its record) of order_id, or for order_id "0" or empty the draft (as shown) of unique_preorder_id. */
	static JSONObject order(Call call) throws Exception {
		JSONObject user = call.user();
		String id = call.param("order_id", "0");
		if (id.length() == 0 || id.equals("0")) {
			JSONObject draft = draft(call);
			if (draft == null || !draft.getString("unique_preorder_id").equals(call.param("unique_preorder_id"))) {
				throw new Fail("order does not exist");
			}
			return draft;
		}
		JSONArray orders = orders(user);
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("order_id").equals(id)) {
				return orders.getJSONObject(i);
			}
		}
		throw new Fail("order " + id + " does not exist");
	}

	/** unique_preorder_id, order_id: the draft's checkout, to edit or complete it. */
	static Object checkout(Call call) throws Exception {
		JSONObject order = order(call);
		if (statusOf(order) != -1) {
			throw new Fail("order " + order.getString("display_order_id") + " can't be changed any more");
		}
		return CheckoutApi.detail(call, CheckoutApi.open(call.shop, call.owner(), false));
	}

	/** order_id: a new payment of a pending order, answered as placing the order is; the success page then shows it. */
	static Object onlinePayment(Call call) throws Exception {
		JSONObject order = order(call);
		if (statusOf(order) != 1 || order.optBoolean("offline")) {
			throw new Fail("order " + order.getString("display_order_id") + " can't be paid online");
		}
		call.user().put("checkout_order_id", order.getString("order_id"));
		return new JSONObject().put("payment_detail", CheckoutApi.paymentDetail(call.shop, CheckoutApi.payment(call.shop, order)));
	}

	/** order_id: the trackings of the order's packages, [] before it ships. */
	static Object trackings(Call call) throws Exception {
		JSONObject order = order(call);
		JSONArray trackings = new JSONArray();
		JSONArray packages = order.optJSONArray("packages");
		for (int i = 0; packages != null && i < packages.length(); i++) {
			JSONObject pack = packages.getJSONObject(i);
			JSONObject carrier = pack.getJSONObject("carrier");
			JSONArray checkpoints = pack.getJSONArray("checkpoints");
			JSONObject last = checkpoints.getJSONObject(checkpoints.length() - 1);
			trackings.put(new JSONObject().put("order_id", order.getString("order_id")).put("shipment_type", carrier.getString("title"))
					.put("title", carrier.getString("title")).put("slug", carrier.getString("slug"))
					.put("tracking_number", pack.getString("tracking_number")).put("expected_delivery", day(pack.getLong("arrives")))
					.put("shipment_package_count", String.valueOf(packages.length())).put("tracked_count", String.valueOf(checkpoints.length()))
					.put("active", String.valueOf(!pack.getBoolean("received"))).put("updated_at", last.getString("created_at"))
					.put("checkpoints", checkpoints));
		}
		return new JSONObject().put("trackings", trackings);
	}

	/** order_id: cancels a pending order; its payment is void, and coupon, reward and credit come back. */
	static Object cancel(Call call) throws Exception {
		JSONObject user = call.user();
		JSONObject order = order(call);
		if (statusOf(order) != 1) {
			throw new Fail("order " + order.getString("display_order_id") + " can't be cancelled");
		}
		JSONObject payment = CheckoutApi.table(call.shop, "payments").get(order.optString("payment_id"));
		if (payment != null && payment.getString("status").equals("pending")) {
			payment.put("status", "cancelled");
		}
		user.put("store_credit", CheckoutApi.money(CheckoutApi.amount(user, "store_credit").add(CheckoutApi.amount(order, "credit_used"))));
		order.put("credit_used", "0.00");
		JSONObject reward = null;
		JSONArray rewards = CheckoutApi.wallet(call.shop, user).getJSONArray("limit_rewards");
		for (int i = 0; i < rewards.length(); i++) {
			if (rewards.getJSONObject(i).optString("snapshot_id").equals(order.optString("reward_used"))) {
				reward = rewards.getJSONObject(i).put("used", false);
			}
		}
		JSONArray used = user.optJSONArray("used_coupons");
		for (int i = 0; used != null && order.has("coupon") && i < used.length(); i++) {
			if (used.getString(i).equals(order.getJSONObject("coupon").getString("coupon_code"))) {
				used.remove(i);
				break;
			}
		}
		status(call.shop, order, 2);
		return new JSONObject().put("message", "Order " + order.getString("display_order_id") + " is cancelled"
				+ (reward != null ? "; your reward is back in your account" : ""));
	}

	/** pre_order_id: drops the user's draft (the open preorder); the cart stays. */
	static Object deleteDraft(Call call) throws Exception {
		call.user();
		JSONObject pre = CheckoutApi.find(call.shop, call.owner(), call.required("pre_order_id"));
		if (pre == null) {
			throw new Fail("draft order " + call.param("pre_order_id") + " does not exist");
		}
		pre.put("state", "deleted");
		return new JSONObject().put("message", "The draft order is deleted");
	}

	/** order_id, package_id (optional): the package (or all) received; all received completes the order. */
	static Object confirmDelivery(Call call) throws Exception {
		JSONObject order = order(call);
		JSONArray packages = order.optJSONArray("packages");
		if (packages == null || packages.length() == 0) {
			throw new Fail("order " + order.getString("display_order_id") + " has not shipped");
		}
		String id = call.param("package_id", "");
		boolean all = true;
		for (int i = 0; i < packages.length(); i++) {
			JSONObject pack = packages.getJSONObject(i);
			if (id.length() == 0 || id.equals(pack.getString("package_id")) || id.equals(pack.getString("order_package_id"))) {
				if (!pack.getBoolean("received")) {
					pack.put("received", true);
					pack.getJSONArray("checkpoints").put(checkpoint(System.currentTimeMillis(), "Delivered, received by the customer",
							"Delivered", pack.getJSONObject("carrier")));
				}
			}
			all &= pack.getBoolean("received");
		}
		if (all && order.getInt("status_id") == 4) {
			status(call.shop, order, 5);
		}
		return new JSONObject().put("message", "Delivery confirmed");
	}

	/** order_status_id, order_id: the seed's ticket reasons for that status (info is an array). */
	static Object ticketReasons(Call call) throws Exception {
		int status = statusOf(order(call));
		JSONArray reasons = new JSONArray();
		JSONArray all = call.shop.seed.getJSONArray("ticket_reasons");
		for (int i = 0; i < all.length(); i++) {
			JSONObject reason = all.getJSONObject(i);
			JSONArray statuses = reason.getJSONArray("statuses");
			boolean fits = false;
			for (int j = 0; j < statuses.length(); j++) {
				fits |= statuses.getInt(j) == status;
			}
			if (fits) {
				JSONObject shown = new JSONObject().put("id", reason.getInt("id")).put("displayName", reason.getString("displayName"));
				if (reason.has("tip")) {
					shown.put("tip", reason.getJSONObject("tip"));
				}
				reasons.put(shown);
			}
		}
		return reasons;
	}

	// ---- orders as the app reads them

	/** An order's status: a record's "status_id", a draft's -1. */
	static int statusOf(JSONObject order) {
		return order.has("status_id") ? order.optInt("status_id") : order.optInt("current_order_status_id");
	}

	/** The user's orders (records), oldest first. */
	static JSONArray orders(JSONObject user) throws Exception {
		JSONArray orders = user.optJSONArray("orders");
		if (orders == null) {
			user.put("orders", orders = new JSONArray());
		}
		return orders;
	}

	/** Moves an order to a status, adding it to the history. */
	static void status(Shop shop, JSONObject order, int status) throws Exception {
		long now = System.currentTimeMillis();
		JSONObject names = shop.seed.getJSONObject("order_statuses").getJSONObject(String.valueOf(status));
		order.put("status_id", status);
		order.getJSONArray("history").put(new JSONObject().put("status_id", String.valueOf(status)).put("status_name", names.getString("name"))
				.put("formated_date", day(now)).put("formated_time", format("HH:mm:ss", now, CHINA)).put("display_text", names.getString("text")));
	}

	/** An order line as the app's OrderItem reads it, with its free gifts. */
	static JSONObject item(Shop shop, JSONObject line) throws Exception {
		JSONArray gifts = new JSONArray();
		JSONArray giftIds = shop.product(line.getString("item_id")).optJSONArray("gifts");
		for (int i = 0; giftIds != null && i < giftIds.length(); i++) {
			gifts.put(item(shop, line, CartApi.gift(shop, line, giftIds.getString(i))));
		}
		return item(shop, line, CartApi.item(shop, line)).put("freegifts", gifts);
	}

	private static JSONObject item(Shop shop, JSONObject line, JSONObject cart) throws Exception {
		JSONObject product = CartApi.product(shop, cart.getString("item_id"));
		JSONObject skus = cart.getBoolean("is_free_gift") ? new JSONObject() : line.getJSONObject("skus");
		return new JSONObject().put("item_id", cart.getString("item_id"))
				.put("display_skus", CartApi.displaySkus(product, skus, ":")).put("has_fba_sku", false)
				.put("item_name", cart.getString("item_name")).put("item_title", cart.getString("item_title"))
				.put("item_url", product.optString("item_url"))
				.put("thumbnail_img_url", cart.getString("thumbnail_img_url")).put("item_qty", String.valueOf(cart.getInt("item_qty")))
				.put("original_price", money(cart, "original_price")).put("sale_price", money(cart, "sale_price"))
				.put("total_price", money(cart, "total_price")).put("currency", cart.getString("currency"))
				.put("is_discount", String.valueOf(cart.getBoolean("is_discount"))).put("discount", String.valueOf(cart.getInt("discount")))
				.put("freegifts", new JSONArray());
	}

	/** An order record as the app's Order reads it. */
	static JSONObject json(Shop shop, JSONObject order) throws Exception {
		if (!order.has("status_id")) {
			return order;
		}
		int status = order.getInt("status_id");
		JSONArray history = order.getJSONArray("history");
		JSONObject current = history.getJSONObject(history.length() - 1);
		JSONArray packages = new JSONArray();
		JSONArray records = order.getJSONArray("packages");
		for (int i = 0; i < records.length(); i++) {
			JSONObject pack = records.getJSONObject(i);
			JSONObject carrier = pack.getJSONObject("carrier");
			JSONArray checkpoints = pack.getJSONArray("checkpoints");
			packages.put(new JSONObject().put("order_package_id", pack.getString("order_package_id")).put("package_id", pack.getString("package_id"))
					.put("is_package_received", pack.getBoolean("received")).put("is_status_shipped", true)
					.put("delivery_vendor", carrier.getString("title")).put("display_shipping_method", order.getString("display_shipping_method"))
					.put("package_message", checkpoints.getJSONObject(checkpoints.length() - 1).getString("message"))
					.put("package_status", pack.getBoolean("received") ? "Delivered" : "Shipped")
					.put("shipped_package_info", new JSONObject().put("shipped_date", day(pack.getLong("shipped")))
							.put("estimate_arrived_date", day(pack.getLong("arrives"))).put("package_carrier", carrier.getString("title"))
							.put("tracking_number", pack.getString("tracking_number"))
							.put("tracking_url", carrier.getString("tracking_url") + pack.getString("tracking_number")))
					.put("package_items", pack.getJSONArray("items")));
		}
		JSONObject names = shop.seed.getJSONObject("order_statuses").getJSONObject(String.valueOf(status));
		JSONObject shown = new JSONObject().put("order_id", order.getString("order_id"))
				.put("unique_preorder_id", order.getString("unique_preorder_id"))
				.put("display_order_id", order.getString("display_order_id")).put("display_order_date", day(order.getLong("created")))
				.put("display_order_total", "¥" + order.getString("total")).put("total_items_count", order.getInt("count"))
				.put("formated_billing_address", order.getJSONObject("address")).put("formated_shipping_address", order.getJSONObject("address"))
				.put("display_shipping_method", order.getString("display_shipping_method"))
				.put("display_payment_method", order.getString("display_payment_method")).put("coupon", order.optJSONObject("coupon"))
				.put("allow_complete_checkout", false).put("allow_edit", false).put("allow_complete_payment", status == 1)
				.put("payment_method_code", order.getString("pm_code")).put("order_totals", order.getJSONArray("totals"))
				.put("order_items_count", order.getInt("count")).put("order_items", order.getJSONArray("items"))
				.put("order_latest_status", new JSONArray().put(names.getString("latest")))
				.put("order_packages_count", packages.length()).put("order_packages", packages)
				.put("order_statuses_progress", current.getString("display_text")).put("order_statuses_history", history)
				.put("current_order_status", current.getString("status_name")).put("current_order_status_id", status);
		if (order.optBoolean("offline") && order.has("offline_payment_detail")) {
			shown.put("offline_payment_detail", order.getJSONObject("offline_payment_detail"));
		}
		return shown;
	}

	/** The user's open preorder as a draft order (status -1), or null. */
	static JSONObject draft(Call call) throws Exception {
		CartApi.cart(call);
		JSONObject pre = CheckoutApi.open(call.shop, call.owner(), false);
		if (pre == null || pre.getJSONArray("lines").length() == 0) {
			return null;
		}
		CheckoutApi.Quote q = new CheckoutApi.Quote(call.shop, call.user(), pre);
		JSONArray items = new JSONArray();
		for (int i = 0; i < q.lines.length(); i++) {
			items.put(item(call.shop, q.lines.getJSONObject(i)));
		}
		long created = pre.getLong("created");
		JSONObject names = call.shop.seed.getJSONObject("order_statuses").getJSONObject("-1");
		JSONObject address = q.address != null ? AccountApi.formatAddress(call.shop, q.address) : new JSONObject();
		return new JSONObject().put("order_id", "0").put("unique_preorder_id", pre.getString("unique_preorder_id"))
				.put("display_order_id", "-1").put("display_order_date", day(created)).put("display_order_total", "¥" + CheckoutApi.money(q.total))
				.put("total_items_count", q.count).put("formated_billing_address", address).put("formated_shipping_address", address)
				.put("display_shipping_method", q.method != null ? q.method.getString("title") : "")
				.put("display_payment_method", q.payment.getString("title")).put("allow_complete_checkout", true).put("allow_edit", true)
				.put("allow_complete_payment", false).put("payment_method_code", pre.getString("pm_code"))
				.put("order_totals", q.totals(q.total)).put("order_items_count", q.count).put("order_items", items)
				.put("order_latest_status", new JSONArray().put(names.getString("latest"))).put("order_packages_count", 0)
				.put("order_packages", new JSONArray()).put("order_statuses_progress", names.getString("text"))
				.put("order_statuses_history", new JSONArray().put(new JSONObject().put("status_id", "-1").put("status_name", names.getString("name"))
						.put("formated_date", day(created)).put("formated_time", format("HH:mm:ss", created, CHINA))
						.put("display_text", names.getString("text"))))
				.put("current_order_status", names.getString("name")).put("current_order_status_id", -1);
	}

	static JSONObject checkpoint(long time, String message, String tag, JSONObject carrier) throws Exception {
		return new JSONObject().put("checkpoint_time", format("yyyy-MM-dd'T'HH:mm:ss", time, TRACKING)).put("country_name", "China")
				.put("created_at", format("yyyy-MM-dd'T'HH:mm:ss", time, TRACKING)).put("message", message)
				.put("slug", carrier.getString("slug")).put("tag", tag);
	}

	static String day(long time) {
		return format("yyyy-MM-dd", time, CHINA);
	}

	static String format(String pattern, long time, TimeZone zone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(zone);
		return format.format(new Date(time));
	}

	static String money(JSONObject object, String key) {
		return CheckoutApi.money(BigDecimal.valueOf(object.optDouble(key, 0)));
	}

	// ---- ticket pages

	/**
	 * /ticket/list, /ticket/detail/<id>, /ticket/create/<order or preorder id>/<reason>[/preorder],
	 * /ticket/submit (the form's GET: order_id, reason_id, preorder, content; then on to
	 * /ticket/order/<id>, which the app takes as done), /ticket/order/<id>. /cn/ticket/... alike.
	 */
	static String ticketPage(String path, Map<String, String> params, Shop shop) throws Exception {
		String key = params.get("sessionKey");
		String email = key == null ? null : shop.sessionKeys.get(key);
		JSONObject user = email == null ? null : shop.users.get(email);
		String[] parts = path.substring(path.indexOf("/ticket/") + "/ticket/".length()).split("/");
		String base = "/ticket/";
		if (user == null) {
			return CheckoutApi.html("My tickets", "<p>Please sign in first.</p>");
		}
		JSONArray tickets = user.optJSONArray("tickets");
		if (tickets == null) {
			user.put("tickets", tickets = new JSONArray());
		}
		String action = parts[0];
		if (action.equals("create") && parts.length >= 3) {
			JSONObject reason = reason(shop, parts[2]);
			boolean preorder = parts.length > 3 && parts[3].equals("preorder");
			return CheckoutApi.html("New ticket", "<p>Order: " + CheckoutApi.esc(parts[1]) + "<br>About: "
					+ CheckoutApi.esc(reason.getString("displayName"))
					+ "</p><form id=\"ticket\" method=\"get\" action=\"" + base + "submit\"><input type=\"hidden\" name=\"order_id\" value=\""
					+ CheckoutApi.esc(parts[1]) + "\"><input type=\"hidden\" name=\"reason_id\" value=\"" + reason.getInt("id")
					+ "\"><input type=\"hidden\" name=\"preorder\" value=\"" + (preorder ? 1 : 0)
					+ "\"><textarea name=\"content\"></textarea><button type=\"submit\">Send</button></form>");
		} else if (action.equals("submit")) {
			String content = params.get("content") == null ? "" : params.get("content").trim();
			String orderId = params.get("order_id");
			if (content.length() == 0) {
				return CheckoutApi.html("New ticket", "<p class=\"error\">Please describe the problem.</p><p><a href=\"" + base + "create/"
						+ orderId + "/"
						+ params.get("reason_id") + "\">Back</a></p>");
			}
			JSONObject ticket = new JSONObject().put("ticket_id", String.valueOf(shop.nextId())).put("order_id", orderId)
					.put("preorder", "1".equals(params.get("preorder"))).put("reason_id", reason(shop, params.get("reason_id")).getInt("id"))
					.put("reason", reason(shop, params.get("reason_id")).getString("displayName")).put("content", content)
					.put("status", "open").put("created", System.currentTimeMillis());
			tickets.put(ticket);
			return CheckoutApi.redirect(base + "order/" + orderId);
		} else if (action.equals("detail") && parts.length > 1) {
			for (int i = 0; i < tickets.length(); i++) {
				JSONObject ticket = tickets.getJSONObject(i);
				if (ticket.getString("ticket_id").equals(parts[1])) {
					return CheckoutApi.html("Ticket " + ticket.getString("ticket_id"), "<p>Order: " + CheckoutApi.esc(ticket.getString("order_id"))
							+ "<br>About: " + CheckoutApi.esc(ticket.getString("reason")) + "<br>Status: " + ticket.getString("status")
							+ "<br>Sent: " + day(ticket.getLong("created")) + "</p><p>" + CheckoutApi.esc(ticket.getString("content")) + "</p>");
				}
			}
			return CheckoutApi.html("Ticket", "<p>There is no such ticket.</p>");
		}
		String orderId = action.equals("order") && parts.length > 1 ? parts[1] : null;
		StringBuilder list = new StringBuilder("<ul id=\"tickets\">");
		for (int i = tickets.length() - 1; i >= 0; i--) {
			JSONObject ticket = tickets.getJSONObject(i);
			if (orderId == null || ticket.getString("order_id").equals(orderId)) {
				list.append("<li><a href=\"").append(base).append("detail/").append(ticket.getString("ticket_id")).append("\">")
						.append(CheckoutApi.esc(ticket.getString("reason"))).append(", order ").append(CheckoutApi.esc(ticket.getString("order_id")))
						.append("</a></li>");
			}
		}
		return CheckoutApi.html(orderId == null ? "My tickets" : "Tickets of order " + orderId, list.append("</ul>").toString());
	}

	static JSONObject reason(Shop shop, String id) throws Exception {
		JSONArray all = shop.seed.getJSONArray("ticket_reasons");
		for (int i = 0; i < all.length(); i++) {
			if (String.valueOf(all.getJSONObject(i).getInt("id")).equals(id)) {
				return all.getJSONObject(i);
			}
		}
		throw new Fail("ticket reason " + id + " does not exist");
	}
}
