package com.garvirio.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in shop server's checkout and payment. A signed-in user has one open preorder made
 * from the cart: its address (the user's "addresses"), shipping method, insurances, coupon, limit
 * reward and payment method. Placing it makes an order (see {@link OrderApi}) and a payment, which
 * the pages under /pay/ or Alipay's notify settle. Store credit and limit rewards live in the user
 * ("store_credit", "limit_rewards"), given the seed's "new_user" defaults on first use.
 */
class CheckoutApi {

	static final String HOST = "https://api.shop.example";
	static final BigDecimal ZERO = BigDecimal.ZERO;

	/** One change an update call makes to the open preorder. */
	interface Change {
		void apply(JSONObject pre) throws Exception;
	}

	static void register(ShopServer server) {
		server.on("vela.checkout.detail.get", CheckoutApi::detailGet);
		server.on("vela.checkout.address.add", CheckoutApi::addressAdd);
		server.on("vela.checkout.address.change", call -> update(call, pre -> {
			JSONObject address = AccountApi.address(call.user(), call.required("shipping_address_id"));
			if (!address.optString("address_type").equals("ship")) {
				throw new Fail("address " + address.optString("address_book_id") + " is not a shipping address");
			}
			pre.put("shipping_address_id", address.getString("address_book_id"));
		}));
		server.on("vela.checkout.coupon.update", call -> update(call, pre -> {
			String code = call.required("coupon_code").trim();
			String problem = couponProblem(call.shop, call.user(), code, new Quote(call.shop, call.user(), pre).subtotal);
			if (problem != null) {
				throw new Fail(problem);
			}
			pre.put("coupon_code", coupon(call.shop, code).getString("coupon_code"));
		}));
		server.on("vela.checkout.coupon.remove", call -> update(call, pre -> pre.put("coupon_code", "")));
		server.on("vela.checkout.shipping.update", call -> update(call, pre -> shipping(call, pre, true)));
		server.on("vela.checkout.shipping.insurance.update", call -> update(call, pre -> shipping(call, pre, false)));
		server.on("vela.checkout.duty.insurance.update", call -> update(call, pre -> shipping(call, pre, false)));
		server.on("vela.checkout.limitreward.update", call -> update(call, pre -> {
			String id = call.param("snapshot_id", "0");
			if (!id.equals("0")) {
				JSONObject reward = reward(call.shop, call.user(), id);
				if (reward == null) {
					throw new Fail("this reward can't be used");
				}
				if (new Quote(call.shop, call.user(), pre).subtotal.compareTo(amount(reward, "limit_amount")) < 0) {
					throw new Fail(reward.optString("description") + ": the subtotal must be at least ¥" + reward.optString("limit_amount"));
				}
			}
			pre.put("snapshot_id", id);
		}));
		server.on("vela.checkout.payment.update", call -> update(call, pre -> {
			String code = call.required("pm_code");
			if (paymentMethod(call.shop, code) == null) {
				throw new Fail("payment method " + code + " is not available");
			}
			pre.put("pm_code", code);
		}));
		server.on("vela.checkout.placeorder", CheckoutApi::placeorder);
		server.on("vela.checkout.success.get", CheckoutApi::success);
		server.on("vela.checkout.cybersource.address.update", CheckoutApi::billingAddress);
		server.on("vela.paypalexpress.start", CheckoutApi::paypalExpress);
		server.page("/pay/", CheckoutApi::payPage);
	}

	// ---- preorders

	/** unique_preorder_id (0 = the cart's), order_id: the checkout; an empty one sends the app back to the cart. */
	static Object detailGet(Call call) throws Exception {
		call.user();
		CartApi.cart(call);
		JSONObject pre = open(call.shop, call.owner(), true);
		if (pre == null || pre.getJSONArray("lines").length() == 0) {
			return callback("vela.shoppingcart.get", "0");
		}
		return detail(call, pre);
	}

	/** The owner's open preorder with this id, or null. */
	static JSONObject find(Shop shop, String owner, String id) {
		JSONObject pre = table(shop, "preorders").get(id);
		return pre != null && pre.optString("owner").equals(owner) && pre.optString("state").equals("open") ? pre : null;
	}

	/**
	 * The owner's open preorder, its lines following the cart while the cart has any; when there is
	 * none, one is opened for a cart with lines if asked to. Null otherwise.
	 */
	static JSONObject open(Shop shop, String owner, boolean create) throws Exception {
		JSONObject pre = null;
		for (JSONObject each : table(shop, "preorders").values()) {
			if (each.optString("owner").equals(owner) && each.optString("state").equals("open")) {
				pre = each;
			}
		}
		JSONArray cart = shop.cart(owner);
		if (pre == null && create && cart.length() > 0) {
			String id = String.valueOf(shop.nextId());
			pre = new JSONObject().put("unique_preorder_id", id).put("owner", owner).put("state", "open")
					.put("created", System.currentTimeMillis()).put("checkout_token", "ct" + id + "-" + shop.nextId())
					.put("shipping_address_id", "").put("sm_code", "").put("pm_code", "").put("coupon_code", "").put("snapshot_id", "0")
					.put("insurance_selected", 1).put("duty_insurance_selected", 0);
			table(shop, "preorders").put(id, pre);
		}
		if (pre != null && cart.length() > 0) {
			pre.put("lines", new JSONArray(cart.toString()));
		}
		return pre;
	}

	/** An update call: the open preorder of unique_preorder_id takes the insurance flags sent and the change, then answers the checkout. */
	static Object update(Call call, Change change) throws Exception {
		call.user();
		JSONObject pre = find(call.shop, call.owner(), call.required("unique_preorder_id"));
		if (pre == null) {
			throw new Fail("this checkout is closed, please check out again");
		}
		flags(call, pre);
		change.apply(pre);
		return detail(call, pre);
	}

	static void flags(Call call, JSONObject pre) throws Exception {
		if (call.param("insurance_selected") != null) {
			pre.put("insurance_selected", call.intParam("insurance_selected", 1) == 1 ? 1 : 0);
		}
		if (call.param("duty_insurance_selected") != null) {
			pre.put("duty_insurance_selected", call.intParam("duty_insurance_selected", 0) == 1 ? 1 : 0);
		}
	}

	/** sm_code: required for a change of method; the insurance updates send the current one. */
	static void shipping(Call call, JSONObject pre, boolean change) throws Exception {
		String code = call.param("sm_code", "");
		Quote quote = new Quote(call.shop, call.user(), pre);
		for (int i = 0; i < quote.methods.length(); i++) {
			if (quote.methods.getJSONObject(i).getString("sm_code").equals(code)) {
				pre.put("sm_code", code);
				return;
			}
		}
		if (change) {
			throw new Fail("shipping method " + code + " is not available for this address");
		}
	}

	/** unique_preorder_id ("0" = the cart's), address (JSON of the address form), insurance_selected: saves the address and ships to it. */
	static Object addressAdd(Call call) throws Exception {
		JSONObject user = call.user();
		CartApi.cart(call);
		JSONObject pre = open(call.shop, call.owner(), true);
		if (pre == null) {
			return callback("vela.shoppingcart.get", "0");
		}
		JSONObject form = new JSONObject(call.required("address")).put("address_type", "ship");
		JSONObject address = AccountApi.saveAddress(call.shop, user, form);
		pre.put("shipping_address_id", address.getString("address_book_id"));
		flags(call, pre);
		return detail(call, pre);
	}

	/** unique_preorder_id, address, billing_address_id: saves the card's billing address. */
	static Object billingAddress(Call call) throws Exception {
		JSONObject user = call.user();
		JSONObject form = new JSONObject(call.required("address")).put("address_type", "bill")
				.put("address_book_id", call.param("billing_address_id", ""));
		JSONObject address = AccountApi.saveAddress(call.shop, user, form);
		JSONObject pre = find(call.shop, call.owner(), call.param("unique_preorder_id", "0"));
		JSONObject detail = new JSONObject().put("addresses", new JSONArray().put(AccountApi.formatAddress(call.shop, address)))
				.put("cards", new JSONArray(paymentMethod(call.shop, "creditcard").optJSONArray("cards").toString()));
		if (pre != null) {
			detail.put("order_totals", new Quote(call.shop, user, pre).totals);
		}
		return new JSONObject().put("creditcard_billing_detail", detail);
	}

	/** The address is complete enough to ship to. */
	static boolean valid(Shop shop, JSONObject address) throws Exception {
		return AccountApi.formatAddress(shop, address).optBoolean("is_valid");
	}

	// ---- what a preorder comes to

	/**
	 * What an open preorder comes to now. Selections that no longer hold are dropped, and why goes
	 * to the preorder's "result_message", which the next checkout answer shows once.
	 */
	static class Quote {
		final JSONObject user;
		final JSONObject pre;
		final JSONArray lines;
		final JSONArray items = new JSONArray();
		final JSONArray addresses = new JSONArray();
		final JSONArray methods = new JSONArray();
		final JSONArray totals = new JSONArray();
		JSONObject address;
		JSONObject method;
		JSONObject coupon;
		JSONObject reward;
		JSONObject payment;
		int count;
		BigDecimal subtotal = ZERO;
		BigDecimal shipping = ZERO;
		BigDecimal insurance;
		BigDecimal dutyInsurance;
		BigDecimal duty;
		BigDecimal discount = ZERO;
		BigDecimal total;
		BigDecimal rewardAmount = ZERO;
		BigDecimal balance;
		BigDecimal credit;
		BigDecimal due;

		Quote(Shop shop, JSONObject user, JSONObject pre) throws Exception {
			this.user = wallet(shop, user);
			this.pre = pre;
			JSONObject seed = shop.seed;
			lines = pre.getJSONArray("lines");
			for (int i = 0; i < lines.length(); i++) {
				JSONObject item = CartApi.item(shop, lines.getJSONObject(i));
				items.put(item);
				subtotal = subtotal.add(BigDecimal.valueOf(item.getDouble("total_price")));
				count += item.getInt("item_qty");
			}
			subtotal = round(subtotal);

			JSONArray book = user.optJSONArray("addresses");
			JSONObject first = null;
			JSONObject standard = null;
			for (int i = 0; book != null && i < book.length(); i++) {
				JSONObject each = book.getJSONObject(i);
				String id = each.optString("address_book_id");
				if (each.optString("address_type", "ship").equals("ship")) {
					addresses.put(AccountApi.formatAddress(shop, each));
					first = first == null ? each : first;
					standard = id.equals(user.optString("default_shipping_address_id")) ? each : standard;
					address = id.equals(pre.optString("shipping_address_id")) ? each : address;
				}
			}
			address = address != null ? address : standard != null ? standard : first;
			pre.put("shipping_address_id", address == null ? "" : address.optString("address_book_id"));

			JSONArray all = seed.getJSONArray("shipping_methods");
			for (int i = 0; address != null && i < all.length(); i++) {
				JSONObject each = all.getJSONObject(i);
				JSONArray countries = each.optJSONArray("countries");
				if (countries != null && !countries.toString().contains("\"" + address.optString("country_id") + "\"")) {
					continue;
				}
				BigDecimal price = amount(each, "price");
				boolean free = each.has("free_over") && subtotal.compareTo(amount(each, "free_over")) >= 0;
				JSONObject m = new JSONObject().put("sm_id", each.getString("sm_id")).put("sm_code", each.getString("sm_code"))
						.put("title", each.getString("title")).put("price", money(free ? ZERO : price)).put("base_price", money(price))
						.put("discount", free ? "100" : "0").put("currency", "CNY").put("description", each.getString("description"))
						.put("sort_order", each.optString("sort_order"));
				methods.put(m);
				if (method == null || each.getString("sm_code").equals(pre.optString("sm_code"))) {
					method = m;
				}
			}
			if (pre.optString("sm_code").length() > 0 && method != null && !method.getString("sm_code").equals(pre.optString("sm_code"))) {
				drop("the shipping method was changed to " + method.getString("title"));
			}
			pre.put("sm_code", method == null ? "" : method.getString("sm_code"));
			shipping = method == null ? ZERO : amount(method, "price");

			insurance = rated(seed.getJSONObject("shipping_insurance"));
			dutyInsurance = rated(seed.getJSONObject("duty_insurance"));
			JSONObject rule = seed.getJSONObject("duty");
			duty = round(subtotal.multiply(amount(rule, "rate")));
			if (duty.compareTo(amount(rule, "exempt_upto")) <= 0) {
				duty = ZERO;
			}

			String code = pre.optString("coupon_code");
			if (code.length() > 0) {
				String problem = couponProblem(shop, user, code, subtotal);
				if (problem != null) {
					pre.put("coupon_code", "");
					drop(problem);
				} else {
					coupon = coupon(shop, code);
					discount = amount(coupon, "coupon_amount").min(subtotal);
				}
			}
			total = subtotal.add(shipping).add(duty).subtract(discount);
			if (pre.optInt("insurance_selected") == 1) {
				total = total.add(insurance);
			}
			if (pre.optInt("duty_insurance_selected") == 1) {
				total = total.add(dutyInsurance);
			}
			total = round(total.max(ZERO));

			String snapshot = pre.optString("snapshot_id", "0");
			if (!snapshot.equals("0")) {
				reward = reward(shop, user, snapshot);
				if (reward == null || subtotal.compareTo(amount(reward, "limit_amount")) < 0) {
					drop((reward == null ? "the reward" : reward.optString("description")) + " can no longer be used");
					reward = null;
					pre.put("snapshot_id", "0");
				} else {
					rewardAmount = amount(reward, "amount").min(total);
				}
			}
			balance = amount(user, "store_credit");
			credit = balance.min(total.subtract(rewardAmount));
			due = total.subtract(rewardAmount).subtract(credit);

			payment = paymentMethod(shop, pre.optString("pm_code"));
			if (payment == null) {
				payment = seed.getJSONArray("payment_methods").getJSONObject(0);
				pre.put("pm_code", payment.getString("pm_code"));
			}

			totals.put(row("ot_subtotal", "Subtotal", subtotal));
			if (method != null) {
				totals.put(row("ot_shipping", "Shipping", shipping));
			}
			if (pre.optInt("insurance_selected") == 1) {
				totals.put(row("ot_insurance", seed.getJSONObject("shipping_insurance").getString("title"), insurance));
			}
			if (pre.optInt("duty_insurance_selected") == 1) {
				totals.put(row("ot_tariff_insurance", seed.getJSONObject("duty_insurance").getString("title"), dutyInsurance));
			}
			if (duty.signum() > 0) {
				totals.put(row(rule.getString("ot_id"), rule.getString("title"), duty));
			}
			if (coupon != null) {
				totals.put(row("ot_coupon", "Coupon " + coupon.getString("coupon_code"), discount.negate()));
			}
		}

		private void drop(String message) throws Exception {
			String before = pre.optString("result_message");
			pre.put("result_message", before.length() == 0 ? message : before + "; " + message);
		}

		private BigDecimal rated(JSONObject insurance) {
			return round(subtotal.multiply(amount(insurance, "rate")).max(amount(insurance, "min")));
		}

		/** The totals row ot_total of this amount, appended last. */
		JSONArray totals(BigDecimal grand) throws Exception {
			JSONArray all = new JSONArray(totals.toString());
			return all.put(row("ot_total", "Grand total", grand));
		}
	}

	/** The checkout JSON of an open preorder (CheckOutDetailRequest.parserCheckOutModel reads it). */
	static JSONObject detail(Call call, JSONObject pre) throws Exception {
		Quote q = new Quote(call.shop, call.user(), pre);
		Shop shop = call.shop;
		JSONObject seed = shop.seed;
		Object message = pre.remove("result_message");
		JSONArray messages = new JSONArray();
		if (message != null) {
			messages.put(new JSONObject().put("type", "info").put("text", message));
		}
		JSONArray coupons = new JSONArray();
		if (q.coupon != null) {
			coupons.put(couponJson(q.coupon));
		}
		JSONObject si = seed.getJSONObject("shipping_insurance");
		JSONObject di = seed.getJSONObject("duty_insurance");
		JSONArray payments = new JSONArray();
		JSONArray all = seed.getJSONArray("payment_methods");
		for (int i = 0; i < all.length(); i++) {
			JSONObject pm = new JSONObject(all.getJSONObject(i).toString());
			pm.remove("kind");
			payments.put(pm);
		}
		return new JSONObject().put("checkout_sessionkey", call.param("sessionkey", call.param("sessionKey", "")))
				.put("checkout_token", pre.getString("checkout_token")).put("unique_preorder_id", pre.getString("unique_preorder_id"))
				.put("total_items_count", String.valueOf(q.count)).put("is_valid_address", q.address != null && valid(shop, q.address))
				.put("is_show_duty_insurance", true)
				.put("selected_shipping_address_id", q.address == null ? "-1" : q.address.getString("address_book_id"))
				.put("selected_country_id", q.address == null ? "44" : q.address.optString("country_id", "44"))
				.put("selected_shipping_method_code", q.method == null ? "-1" : q.method.getString("sm_code"))
				.put("selected_payment_method_code", pre.getString("pm_code")).put("selected_coupon_code", pre.optString("coupon_code"))
				.put("selected_limit_reward_snapshot_id", pre.optString("snapshot_id", "0"))
				.put("result_message", message == null ? "" : message).put("shipping_insurance_selected", pre.getInt("insurance_selected"))
				.put("duty_insurance_selected", pre.getInt("duty_insurance_selected")).put("shipping_duty_selected", true)
				.put("shipping_duties", new JSONArray()).put("cart_items", q.items).put("coupons", coupons)
				.put("addresses", q.addresses).put("shipping_methods", q.methods)
				.put("shipping_insurance", new JSONObject().put("si_id", si.getString("si_id")).put("si_code", si.getString("si_code"))
						.put("title", si.getString("title")).put("price", money(q.insurance)).put("base_price", money(q.insurance))
						.put("currency", "CNY").put("description", si.getString("description")))
				.put("duty_insurance", new JSONObject().put("di_id", di.getString("di_id")).put("di_code", di.getString("di_code"))
						.put("title", di.getString("title")).put("price", money(q.dutyInsurance)).put("base_price", money(q.dutyInsurance))
						.put("currency", "CNY").put("description", di.getString("description")))
				.put("max_duty_insurance_compensation", seed.getJSONObject("max_duty_insurance_compensation"))
				.put("limit_rewards", rewards(q.user)).put("payment_methods", payments).put("order_totals", q.totals(q.total))
				.put("store_credits", new JSONObject().put("type", "store_credit").put("balance", money(q.balance)).put("currency", "CNY")
						.put("payment_amount", money(q.credit)).put("base_payment_amount", money(q.credit))
						.put("extra_amount", q.due.signum() == 0 ? "0" : money(q.due)))
				.put("messages", messages);
	}

	static JSONObject callback(String api, String preorderId) throws Exception {
		return new JSONObject().put("callback", new JSONObject().put("api", api)
				.put("parameters", new JSONObject().put("unique_preorder_id", preorderId).put("source", "checkout")));
	}

	// ---- placing the order

	/**
	 * unique_preorder_id, checkout_token, shipping_address_id, sm_code, pm_code ("store" when credit
	 * covers all), insurance flags, [storecredit_type, part_storecredit_value], limit_reward_type,
	 * snapshot_id: makes the order and its payment, uses up coupon, reward and credit, empties the
	 * cart. Anything that no longer holds sends the app back to the checkout with the reason.
	 */
	static Object placeorder(Call call) throws Exception {
		JSONObject user = call.user();
		Shop shop = call.shop;
		JSONObject pre = find(shop, call.owner(), call.required("unique_preorder_id"));
		if (pre == null) {
			throw new Fail("this checkout is closed, please check out again");
		}
		flags(call, pre);
		Quote q = new Quote(shop, user, pre);
		boolean useReward = call.param("limit_reward_type", "").equals("limit_reward") && q.reward != null
				&& q.reward.optString("snapshot_id").equals(call.param("snapshot_id"));
		BigDecimal reward = useReward ? q.rewardAmount : ZERO;
		BigDecimal credit = ZERO;
		if (call.param("storecredit_type") != null) {
			credit = q.balance.min(q.total.subtract(reward)).min(amount(call.params, "part_storecredit_value"));
		}
		BigDecimal due = q.total.subtract(reward).subtract(credit);
		String pmCode = call.param("pm_code", "");
		JSONObject method = paymentMethod(shop, pmCode);
		String problem = pre.has("result_message") ? pre.getString("result_message") : null;
		if (problem != null) {
			// a selection was dropped: the app shows why with the checkout
		} else if (!pre.getString("checkout_token").equals(call.param("checkout_token"))) {
			problem = "your checkout has changed, please check it again";
		} else if (q.address == null || !valid(shop, q.address)
				|| !q.address.getString("address_book_id").equals(call.param("shipping_address_id"))) {
			problem = "please choose a complete shipping address";
		} else if (q.method == null || !q.method.getString("sm_code").equals(call.param("sm_code"))) {
			problem = "please choose a shipping method available for this address";
		} else if (pmCode.equals("store") ? due.signum() > 0 : method == null) {
			problem = "please choose a payment method";
		}
		for (int i = 0; i < q.lines.length() && problem == null; i++) {
			JSONObject line = q.lines.getJSONObject(i);
			JSONObject product = CartApi.product(shop, line.getString("item_id"));
			if (CartApi.stock(product, line.getJSONObject("skus")) < line.getInt("item_qty")) {
				problem = product.optString("item_name") + " is out of stock";
			}
		}
		if (problem != null) {
			pre.put("result_message", problem);
			return callback("vela.checkout.detail.get", pre.getString("unique_preorder_id"));
		}
		if (due.signum() == 0) {
			method = shop.seed.getJSONObject("store_credit_payment");
		}

		JSONArray totals = q.totals(q.total);
		totals.remove(totals.length() - 1);
		if (useReward) {
			totals.put(row("ot_limit_reward", q.reward.optString("description"), reward.negate()));
			q.reward.put("used", true);
		}
		if (credit.signum() > 0) {
			totals.put(row("ot_store_credit", "Store credit", credit.negate()));
			user.put("store_credit", money(q.balance.subtract(credit)));
		}
		totals.put(row("ot_total", "Grand total", due));
		if (q.coupon != null) {
			JSONArray used = user.optJSONArray("used_coupons");
			user.put("used_coupons", (used == null ? new JSONArray() : used).put(q.coupon.getString("coupon_code")));
		}
		JSONArray items = new JSONArray();
		for (int i = 0; i < q.lines.length(); i++) {
			items.put(OrderApi.item(shop, q.lines.getJSONObject(i)));
		}
		String id = String.valueOf(shop.nextId());
		JSONObject order = new JSONObject().put("order_id", id).put("unique_preorder_id", pre.getString("unique_preorder_id"))
				.put("display_order_id", shop.seed.optString("order_number_prefix") + id).put("email", user.optString("email"))
				.put("created", System.currentTimeMillis()).put("items", items).put("count", q.count)
				.put("address", AccountApi.formatAddress(shop, q.address)).put("sm_code", q.method.getString("sm_code"))
				.put("display_shipping_method", q.method.getString("title")).put("pm_code", method.getString("pm_code"))
				.put("display_payment_method", method.getString("title")).put("totals", totals).put("total", money(due))
				.put("credit_used", money(credit)).put("reward_used", useReward ? q.reward.optString("snapshot_id") : "0")
				.put("history", new JSONArray()).put("packages", new JSONArray()).put("offline", "offline".equals(method.optString("kind")));
		if (q.coupon != null) {
			order.put("coupon", couponJson(q.coupon));
		}
		OrderApi.orders(user).put(order);
		OrderApi.status(shop, order, 1);
		user.put("checkout_order_id", id);
		pre.put("state", "placed").put("order_id", id);
		shop.carts.put(call.owner(), new JSONArray());
		JSONObject payment = payment(shop, order);
		if (due.signum() == 0) {
			pay(shop, payment);
		}
		return new JSONObject().put("payment_detail", paymentDetail(shop, payment));
	}

	/**
	 * checkout_sessionkey (else the call's own): the order the user placed or started paying last
	 * (else the latest) as the success page shows it.
	 */
	static Object success(Call call) throws Exception {
		JSONObject user = call.userOrNull();
		String key = call.param("checkout_sessionkey", "");
		if (key.length() > 0 && call.shop.sessionKeys.get(key) != null) {
			user = call.shop.users.get(call.shop.sessionKeys.get(key));
		}
		if (user == null) {
			throw new Fail("invalid sessionkey");
		}
		JSONArray orders = OrderApi.orders(user);
		if (orders.length() == 0) {
			throw new Fail("there is no order");
		}
		JSONObject order = user.has("checkout_order_id") ? OrderApi.find(call.shop, user.getString("checkout_order_id"))
				: orders.getJSONObject(orders.length() - 1);
		JSONObject shown = OrderApi.json(call.shop, order);
		JSONObject detail = new JSONObject().put("order_id", order.getString("order_id")).put("order_total", order.getString("total"))
				.put("order_ecommerce", order.getString("total")).put("payment_method_code", order.getString("pm_code"))
				.put("display_order_id", order.getString("display_order_id")).put("display_order_total", shown.getString("display_order_total"))
				.put("display_payment_method", order.getString("display_payment_method"))
				.put("order_items_count", String.valueOf(order.getInt("count"))).put("order_items", order.getJSONArray("items"));
		JSONObject extra = new JSONObject().put("billing_info_note", new JSONArray()).put("billing_print_info", new JSONArray());
		int status = order.getInt("status_id");
		String note;
		if (order.optBoolean("offline") && status == 1) {
			JSONObject bank = call.shop.seed.getJSONObject("bank_account");
			JSONObject address = order.getJSONObject("address");
			extra.put("billing_info", new JSONObject().put("Beneficiary", bank.getString("Beneficiary"))
					.put("First Name", address.optString("full_name")).put("Last Name", "").put("Country", address.optString("country_title"))
					.put("Address", bank.getString("Bank") + " " + bank.getString("Account")));
			extra.put("billing_info_note", new JSONArray().put("Please give the order number " + order.getString("display_order_id")
					+ " as the reference of your transfer."));
			note = "Note: please transfer the amount to the account above within 7 days; we ship once it arrives.";
		} else if (status == 1) {
			note = "Note: your order is placed; please pay for it within 7 days.";
		} else {
			note = "Note: your payment is confirmed; we will ship your order soon.";
		}
		extra.put("success_note", new JSONArray().put(note));
		return new JSONObject().put("checkout_success_detail", detail).put("checkout_success_detail_extra", extra);
	}

	// ---- payments

	/** The order's pending payment, made anew when there is none. */
	static JSONObject payment(Shop shop, JSONObject order) throws Exception {
		JSONObject payment = table(shop, "payments").get(order.optString("payment_id"));
		if (payment == null || !payment.getString("status").equals("pending")) {
			String id = String.valueOf(shop.nextId());
			payment = new JSONObject().put("payment_id", id).put("order_id", order.getString("order_id"))
					.put("email", order.getString("email")).put("pm_code", order.getString("pm_code")).put("amount", order.getString("total"))
					.put("out_trade_no", order.getString("display_order_id") + "-" + id).put("status", "pending");
			table(shop, "payments").put(id, payment);
			order.put("payment_id", id);
			if (order.optBoolean("offline")) {
				order.put("offline_payment_detail", new JSONObject().put("order_id", order.getString("order_id"))
						.put("customer_id", order.getString("email")).put("opc_token", "opc" + id));
			}
		}
		return payment;
	}

	/** What the app opens to pay: a page under /pay/, or Alipay's parameters ("addon"). */
	static JSONObject paymentDetail(Shop shop, JSONObject payment) throws Exception {
		String base = HOST + "/pay/" + payment.getString("payment_id");
		JSONObject detail = new JSONObject().put("payment_url", base).put("return_url", base + "/return")
				.put("cancel_url", base + "/cancel").put("shopping_url", HOST + "/");
		JSONObject method = paymentMethod(shop, payment.getString("pm_code"));
		if (method != null && "alipay".equals(method.optString("kind")) && payment.getString("status").equals("pending")) {
			JSONObject alipay = shop.seed.getJSONObject("alipay");
			detail.put("addon", new JSONObject().put("partner", alipay.getString("partner")).put("seller_id", alipay.getString("seller_id"))
					.put("out_trade_no", payment.getString("out_trade_no"))
					.put("subject", "Order " + order(shop, payment).getString("display_order_id"))
					.put("total_fee", payment.getString("amount")).put("notify_url", alipay.getString("notify_url")));
		}
		return detail;
	}

	/** Settles a pending payment: its order, if still pending, is paid (status 3). */
	static void pay(Shop shop, JSONObject payment) throws Exception {
		if (!payment.getString("status").equals("pending")) {
			throw new Fail("payment " + payment.getString("payment_id") + " is " + payment.getString("status"));
		}
		payment.put("status", "paid");
		JSONObject order = order(shop, payment);
		if (order.getInt("status_id") == 1) {
			OrderApi.status(shop, order, 3);
		}
	}

	static JSONObject order(Shop shop, JSONObject payment) throws Exception {
		return OrderApi.find(shop, payment.getString("order_id"));
	}

	/** The payment pages, Alipay's notify and the PayPal Express pages. */
	static String payPage(String path, Map<String, String> params, Shop shop) throws Exception {
		String[] parts = path.substring("/pay/".length()).split("/");
		if (parts[0].equals("alipay")) {
			for (JSONObject payment : table(shop, "payments").values()) {
				if (payment.getString("out_trade_no").equals(params.get("out_trade_no")) && payment.getString("status").equals("pending")
						&& "TRADE_SUCCESS".equals(params.get("trade_status"))
						&& amount(params, "total_fee").compareTo(amount(payment, "amount")) == 0) {
					pay(shop, payment);
					return "success";
				}
			}
			return "fail";
		}
		if (parts[0].equals("paypal")) {
			return paypalPage(shop, parts);
		}
		JSONObject payment = table(shop, "payments").get(parts[0]);
		if (payment == null) {
			return html("Payment", "<p>There is no such payment.</p>");
		}
		String base = HOST + "/pay/" + payment.getString("payment_id");
		JSONObject order = order(shop, payment);
		String action = parts.length > 1 ? parts[1] : "";
		String what = "<p>Order " + esc(order.getString("display_order_id")) + ", amount due ¥" + payment.getString("amount") + "</p>";
		if (action.equals("confirm")) {
			if (payment.getString("status").equals("pending")) {
				pay(shop, payment);
			}
			return redirect(base + "/return");
		} else if (action.equals("return")) {
			return html("Payment", what + "<p>Payment " + payment.getString("status") + ".</p>");
		} else if (action.equals("cancel")) {
			return html("Payment cancelled", what + "<p>You can pay later from the order's details.</p>");
		}
		JSONObject method = paymentMethod(shop, payment.getString("pm_code"));
		String kind = method == null ? "store" : method.optString("kind");
		if (!payment.getString("status").equals("pending")) {
			return html("Payment", what + "<p>This payment is " + payment.getString("status") + ".</p>"
					+ "<p><a id=\"continue\" href=\"" + base + "/return\">Continue</a></p>");
		}
		if (kind.equals("offline")) {
			JSONObject bank = shop.seed.getJSONObject("bank_account");
			return html(method.getString("title"), what + "<p>Beneficiary: " + esc(bank.getString("Beneficiary")) + "<br>Bank: "
					+ esc(bank.getString("Bank")) + "<br>Account: " + esc(bank.getString("Account")) + "<br>Reference: "
					+ esc(order.getString("display_order_id")) + "</p><p><a id=\"continue\" href=\"" + base + "/return\">Done</a></p>");
		}
		return html(method.getString("title"), what + "<p><a id=\"pay\" href=\"" + base + "/confirm\">Pay now</a></p>"
				+ "<p><a id=\"cancel\" href=\"" + base + "/cancel\">Cancel</a></p>");
	}

	/** PayPal Express from the cart: an approved token opens a preorder, and the app is sent back to its cart with it. */
	static Object paypalExpress(Call call) throws Exception {
		Map<String, JSONObject> tokens = table(call.shop, "paypal");
		for (JSONObject token : tokens.values()) {
			JSONObject pre = token.has("preorder") ? find(call.shop, call.owner(), token.getString("preorder")) : null;
			if (token.getString("owner").equals(call.owner()) && pre != null) {
				tokens.remove(token.getString("ec_token"));
				return new JSONObject().put("callback", new JSONObject().put("api", "vela.shoppingcart.get").put("parameters", new JSONArray()
						.put(new JSONObject().put("unique_preorder_id", pre.getString("unique_preorder_id")))
						.put(new JSONObject().put("order_id", "0"))));
			}
		}
		if (CartApi.cart(call).length() == 0) {
			throw new Fail("your cart is empty");
		}
		String token = "EC-" + call.shop.nextId();
		tokens.put(token, new JSONObject().put("ec_token", token).put("owner", call.owner()));
		String base = HOST + "/pay/paypal/" + token;
		return new JSONObject().put("paypal_ec_detail", new JSONObject().put("paypal_url", base).put("ec_token", token)
				.put("return_url", base + "/return").put("cancel_url", base + "/cancel"));
	}

	static String paypalPage(Shop shop, String[] parts) throws Exception {
		JSONObject token = parts.length > 1 ? table(shop, "paypal").get(parts[1]) : null;
		if (token == null) {
			return html("PayPal", "<p>This PayPal session has expired.</p>");
		}
		String base = HOST + "/pay/paypal/" + parts[1];
		String action = parts.length > 2 ? parts[2] : "";
		if (action.equals("approve")) {
			JSONObject pre = open(shop, token.getString("owner"), true);
			if (pre != null) {
				pre.put("pm_code", "paypal");
				token.put("preorder", pre.getString("unique_preorder_id"));
			}
			return redirect(base + "/return");
		} else if (action.equals("return") || action.equals("cancel")) {
			return html("PayPal", "<p>" + (action.equals("return") ? "Approved." : "Cancelled.") + "</p>");
		}
		return html("PayPal", "<p>Pay with PayPal, then review your order in the app.</p>"
				+ "<p><a id=\"pay\" href=\"" + base + "/approve\">Agree and continue</a></p>"
				+ "<p><a id=\"cancel\" href=\"" + base + "/cancel\">Cancel</a></p>");
	}

	// ---- seed look-ups and the user's wallet

	/** The user, given the seed's store credit and limit rewards the first time the checkout sees them. */
	static JSONObject wallet(Shop shop, JSONObject user) throws Exception {
		if (!user.has("store_credit")) {
			JSONObject defaults = shop.seed.getJSONObject("new_user");
			user.put("store_credit", defaults.getString("store_credit"));
			user.put("limit_rewards", new JSONArray(defaults.getJSONArray("limit_rewards").toString()));
		}
		return user;
	}

	/** The user's limit rewards that are neither used nor expired, as the app reads them. */
	static JSONArray rewards(JSONObject user) throws Exception {
		JSONArray shown = new JSONArray();
		JSONArray all = user.optJSONArray("limit_rewards");
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject each = all.getJSONObject(i);
			if (usable(each)) {
				shown.put(new JSONObject().put("snapshot_id", each.optString("snapshot_id")).put("description", each.optString("description"))
						.put("amount", each.optString("amount")).put("limit_amount", each.optString("limit_amount", "0")));
			}
		}
		return shown;
	}

	static JSONObject reward(Shop shop, JSONObject user, String snapshotId) throws Exception {
		JSONArray all = wallet(shop, user).optJSONArray("limit_rewards");
		for (int i = 0; all != null && i < all.length(); i++) {
			if (all.getJSONObject(i).optString("snapshot_id").equals(snapshotId) && usable(all.getJSONObject(i))) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	static boolean usable(JSONObject reward) {
		String date = reward.optString("expire_date");
		return !reward.optBoolean("used") && (date.length() == 0 || date.compareTo(OrderApi.day(System.currentTimeMillis())) >= 0);
	}

	static JSONObject coupon(Shop shop, String code) throws Exception {
		JSONArray all = shop.seed.getJSONArray("coupons");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("coupon_code").equalsIgnoreCase(code)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** Why this user can't use the coupon on this subtotal, or null. */
	static String couponProblem(Shop shop, JSONObject user, String code, BigDecimal subtotal) throws Exception {
		JSONObject coupon = coupon(shop, code);
		if (coupon == null) {
			return "coupon code " + code + " is not valid";
		}
		if (coupon.getString("coupon_expire_date").compareTo(OrderApi.day(System.currentTimeMillis())) < 0) {
			return "coupon " + coupon.getString("coupon_code") + " expired on " + coupon.getString("coupon_expire_date");
		}
		JSONArray used = user.optJSONArray("used_coupons");
		if (used != null && used.toString().contains("\"" + coupon.getString("coupon_code") + "\"")) {
			return "coupon " + coupon.getString("coupon_code") + " has already been used";
		}
		if (subtotal.compareTo(amount(coupon, "min_subtotal")) < 0) {
			return "coupon " + coupon.getString("coupon_code") + " needs a subtotal of at least ¥" + money(amount(coupon, "min_subtotal"));
		}
		return null;
	}

	static JSONObject couponJson(JSONObject coupon) throws Exception {
		return new JSONObject().put("coupon_id", coupon.getString("coupon_id")).put("coupon_code", coupon.getString("coupon_code"))
				.put("coupon_amount", coupon.getString("coupon_amount")).put("coupon_expire_date", coupon.getString("coupon_expire_date"))
				.put("currency", "CNY");
	}

	/** The seed's payment method of this code, or null. */
	static JSONObject paymentMethod(Shop shop, String code) throws Exception {
		JSONArray all = shop.seed.getJSONArray("payment_methods");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("pm_code").equals(code)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	// ---- small helpers

	/** A named table of records in the shop's free data, made on first use. */
	@SuppressWarnings("unchecked")
	static Map<String, JSONObject> table(Shop shop, String name) {
		Map<String, JSONObject> table = (Map<String, JSONObject>) shop.data.get(name);
		if (table == null) {
			shop.data.put(name, table = new LinkedHashMap<String, JSONObject>());
		}
		return table;
	}

	static JSONObject row(String id, String title, BigDecimal price) throws Exception {
		return new JSONObject().put("ot_id", id).put("ot_code", id).put("name", id).put("title", title).put("description", "")
				.put("price", money(price)).put("base_price", money(price)).put("currency", "CNY");
	}

	static BigDecimal amount(JSONObject object, String key) {
		try {
			return new BigDecimal(object.optString(key, "0").trim());
		} catch (NumberFormatException e) {
			return ZERO;
		}
	}

	static BigDecimal amount(Map<String, String> params, String key) {
		try {
			return new BigDecimal(params.get(key).trim());
		} catch (Exception e) {
			return ZERO;
		}
	}

	static BigDecimal round(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP);
	}

	static String money(BigDecimal amount) {
		return CartApi.money(amount);
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
				+ "</h1>" + body + "</body></html>";
	}

	/** A page that goes on to the url at once (the app watches such navigations). */
	static String redirect(String url) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=" + esc(url)
				+ "\"></head><body><a id=\"continue\" href=\"" + esc(url) + "\">Continue</a><script>location.replace(\"" + url
				+ "\");</script></body></html>";
	}
}
