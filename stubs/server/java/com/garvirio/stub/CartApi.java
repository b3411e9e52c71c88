package com.garvirio.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in shop server's cart: lines per owner (the signed-in user, else the guest's sid), each
 * an item with its chosen SKUs and a quantity kept within the product's order limits and stock.
 * A guest's lines join the user's cart once the same sid calls signed in.
 */
public class CartApi {

	static void register(ShopServer server) {
		server.on("vela.shoppingcart.get", call -> json(call.shop, cart(call), null));
		server.on("vela.shoppingcart.add", CartApi::add);
		server.on("vela.shoppingcart.update", CartApi::update);
		server.on("vela.shoppingcart.remove", CartApi::remove);
	}

	/** item_id, skus (a JSON object or ""), qty: adds to the line of the same item and SKUs. */
	static Object add(Call call) throws Exception {
		JSONArray cart = cart(call);
		String itemId = call.required("item_id");
		JSONObject product = product(call.shop, itemId);
		String raw = call.param("skus", "").trim();
		JSONObject skus = raw.length() == 0 ? new JSONObject() : new JSONObject(raw);
		int qty = Math.max(1, call.intParam("qty", 1));
		JSONObject line = line(cart, itemId, skus);
		int want = (line == null ? 0 : line.getInt("item_qty")) + qty;
		want = Math.max(want, min(product));
		if (stock(product, skus) < Math.min(want, max(product))) {
			throw new Fail(product.optString("item_name") + " is out of stock");
		}
		put(call.shop, cart, itemId, skus, qty);
		return new JSONObject().put("total_results", count(cart));
	}

	/** cart_item_key, qty (new), old_qty: a quantity out of limits or stock leaves the cart and answers no lines and a message. */
	static Object update(Call call) throws Exception {
		JSONArray cart = cart(call);
		JSONObject line = cart.getJSONObject(index(cart, call.required("cart_item_key")));
		JSONObject product = product(call.shop, line.getString("item_id"));
		int qty = call.intParam("qty", -1);
		String problem = null;
		if (qty < min(product) || qty > max(product)) {
			problem = "The quantity of " + product.optString("item_name") + " must be between " + min(product) + " and " + max(product);
		} else if (qty > stock(product, line.getJSONObject("skus"))) {
			problem = "Only " + stock(product, line.getJSONObject("skus")) + " of " + product.optString("item_name") + " are in stock";
		}
		if (problem != null) {
			return json(call.shop, new JSONArray(), problem).put("total_results", count(cart));
		}
		line.put("item_qty", qty);
		return json(call.shop, cart, null);
	}

	/** cart_item_key, qty: drops the line. */
	static Object remove(Call call) throws Exception {
		JSONArray cart = cart(call);
		cart.remove(index(cart, call.required("cart_item_key")));
		return json(call.shop, cart, null);
	}

	/** The caller's cart; the lines of a guest cart of the call's sid move into a signed-in user's cart. */
	static JSONArray cart(Call call) throws Exception {
		JSONArray cart = call.shop.cart(call.owner());
		String sid = call.param("sid");
		JSONArray guest = call.userOrNull() != null && sid != null ? call.shop.carts.remove("sid:" + sid) : null;
		for (int i = 0; guest != null && i < guest.length(); i++) {
			JSONObject line = guest.getJSONObject(i);
			int qty = line.getInt("item_qty");
			if (line(cart, line.getString("item_id"), line.getJSONObject("skus")) == null) {
				cart.put(line.put("item_qty", 0));
			}
			put(call.shop, cart, line.getString("item_id"), line.getJSONObject("skus"), qty);
		}
		return cart;
	}

	/** Adds qty to the cart's line of this item and SKUs (or a new line), kept within the order limits. */
	public static void put(Shop shop, JSONArray cart, String itemId, JSONObject skus, int qty) throws Exception {
		JSONObject product = product(shop, itemId);
		JSONObject line = line(cart, itemId, skus);
		if (line == null) {
			int id = shop.nextId();
			line = new JSONObject().put("cart_item_id", String.valueOf(id)).put("cart_item_key", "ck" + id)
					.put("item_id", itemId).put("skus", skus).put("item_qty", 0);
			cart.put(line);
		}
		line.put("item_qty", Math.min(max(product), Math.max(min(product), line.getInt("item_qty") + qty)));
	}

	static JSONObject line(JSONArray cart, String itemId, JSONObject skus) throws Exception {
		for (int i = 0; i < cart.length(); i++) {
			JSONObject line = cart.getJSONObject(i);
			if (line.getString("item_id").equals(itemId) && same(line.getJSONObject("skus"), skus)) {
				return line;
			}
		}
		return null;
	}

	static int index(JSONArray cart, String key) throws Exception {
		for (int i = 0; i < cart.length(); i++) {
			if (cart.getJSONObject(i).getString("cart_item_key").equals(key)) {
				return i;
			}
		}
		throw new Fail("cart item " + key + " does not exist");
	}

	private static boolean same(JSONObject a, JSONObject b) {
		if (a.length() != b.length()) {
			return false;
		}
		for (Iterator<String> keys = a.keys(); keys.hasNext(); ) {
			String key = keys.next();
			if (!a.optString(key).equals(b.optString(key, null))) {
				return false;
			}
		}
		return true;
	}

	static int count(JSONArray lines) throws Exception {
		int count = 0;
		for (int i = 0; i < lines.length(); i++) {
			count += lines.getJSONObject(i).getInt("item_qty");
		}
		return count;
	}

	static int min(JSONObject product) {
		return Math.max(1, product.optInt("qty_order_min", 1));
	}

	static int max(JSONObject product) {
		int max = product.optInt("qty_order_max", 0);
		return max <= 0 ? 999 : max;
	}

	/** The product as the catalogue shows it to the app (its stock, images and discount worked out). */
	static JSONObject product(Shop shop, String itemId) throws Exception {
		return Products.view(shop, shop.product(itemId), false);
	}

	/**
	 * How many can be had with these SKUs (of a product as the catalogue shows it): none unless it
	 * is on sale or for a combination marked unavailable; else the stock listed for the combination,
	 * else the product's "stock", else no limit.
	 */
	static int stock(JSONObject product, JSONObject skus) throws Exception {
		if (!"onsale".equals(product.optString("item_status", "onsale"))) {
			return 0;
		}
		String combination = combination(product, skus);
		JSONArray unavailable = product.optJSONArray("distribute_unavailable_skus");
		for (int i = 0; unavailable != null && i < unavailable.length(); i++) {
			JSONArray row = unavailable.optJSONArray(i);
			for (int j = 0; row != null && j < row.length(); j++) {
				if (row.optString(j).equals(combination)) {
					return 0;
				}
			}
		}
		JSONArray stock = product.optJSONArray("stock_available_skus");
		if (stock != null && stock.length() > 0 && combination != null) {
			for (int i = 0; i < stock.length(); i++) {
				JSONArray row = stock.getJSONArray(i);
				if (combination.equals(row.optString(0))) {
					return row.optInt(1);
				}
			}
			return 0;
		}
		return product.has("stock") ? product.optInt("stock") : Integer.MAX_VALUE;
	}

	/**
	 * The chosen SKUs as the catalogue keys its stock: rows by sku id, "skuid_valueid" joined with
	 * "|", a select row with its chosen value, another row with its first; null when a select row
	 * has no plain choice (a custom one).
	 */
	static String combination(JSONObject product, JSONObject skus) {
		List<JSONObject> rows = Products.list(product.optJSONArray("skus"));
		Collections.sort(rows, (a, b) -> a.optInt("sku_id") - b.optInt("sku_id"));
		StringBuilder sb = new StringBuilder();
		for (JSONObject row : rows) {
			JSONArray values = row.optJSONArray("values");
			String value = "select".equals(row.optString("mode")) ? skus.optString(row.optString("sku_id"), null)
					: values != null && values.length() > 0 ? values.optJSONObject(0).optString("value_id") : null;
			if (value == null) {
				return null;
			}
			sb.append(sb.length() == 0 ? "" : "|").append(row.optString("sku_id")).append('_').append(value);
		}
		return sb.toString();
	}

	/** The chosen SKUs as "Title<separator>Value": chips by their name, typed rows by their text. */
	static JSONArray displaySkus(JSONObject product, JSONObject skus, String separator) throws Exception {
		JSONArray shown = new JSONArray();
		JSONArray defs = product.optJSONArray("skus");
		List<String> keys = new ArrayList<String>();
		for (Iterator<String> it = skus.keys(); it.hasNext(); ) {
			keys.add(it.next());
		}
		Collections.sort(keys);
		for (String key : keys) {
			String label = key;
			String text = skus.optString(key);
			for (int i = 0; defs != null && i < defs.length(); i++) {
				JSONObject def = defs.getJSONObject(i);
				String title = def.optString("title", def.optString("name"));
				JSONArray values = def.optJSONArray("values");
				for (int j = 0; values != null && j < values.length(); j++) {
					JSONObject value = values.getJSONObject(j);
					if (key.equals(def.optString("sku_id")) && text.equals(value.optString("value_id"))) {
						label = title;
						text = value.optString("name", value.optString("title"));
					} else if (key.equals(def.optString("mode_key") + value.optString("value_id"))) {
						label = title;
					}
				}
				JSONArray children = def.optJSONArray("child");
				for (int j = 0; children != null && j < children.length(); j++) {
					JSONObject child = children.getJSONObject(j);
					if (key.equals(child.optString("mode_key"))) {
						label = child.optString("title");
						JSONArray items = child.optJSONArray("items");
						for (int k = 0; items != null && k < items.length(); k++) {
							if (text.equals(items.getJSONObject(k).optString("value_id"))) {
								text = items.getJSONObject(k).optString("name");
							}
						}
					}
				}
			}
			shown.put(label + separator + text);
		}
		return shown;
	}

	/** A cart line as the app's CartItem reads it, priced from the catalogue. */
	static JSONObject item(Shop shop, JSONObject line) throws Exception {
		JSONObject product = product(shop, line.getString("item_id"));
		BigDecimal sale = price(product, "sale_price");
		BigDecimal original = product.has("original_price") ? price(product, "original_price") : sale;
		int qty = line.getInt("item_qty");
		return new JSONObject().put("cart_item_id", line.get("cart_item_id")).put("cart_item_key", line.get("cart_item_key"))
				.put("item_id", product.optString("item_id")).put("item_name", product.optString("item_name"))
				.put("item_title", product.optString("item_title", product.optString("item_name")))
				.put("thumbnail_img_url", product.optString("thumbnail_img_url")).put("currency", product.optString("currency", "CNY"))
				.put("original_price", original.doubleValue()).put("sale_price", sale.doubleValue())
				.put("save_price", original.subtract(sale).max(BigDecimal.ZERO).doubleValue())
				.put("total_price", sale.multiply(BigDecimal.valueOf(qty)).doubleValue())
				.put("qty_order_min", min(product)).put("qty_order_max", max(product)).put("item_qty", qty)
				.put("display_skus", displaySkus(product, line.getJSONObject("skus"), "-"))
				.put("selected_skus", line.getJSONObject("skus").toString())
				.put("is_discount", sale.compareTo(original) < 0).put("discount", product.optInt("discount"))
				.put("discount_end_date", product.optString("sales_promotion_end_date"))
				.put("is_free_gift", false).put("is_special_offer", false);
	}

	/** The free gift (seed "gifts") that comes with a line, as a line of its own at no cost. */
	static JSONObject gift(Shop shop, JSONObject line, String giftId) throws Exception {
		int qty = line.getInt("item_qty");
		JSONObject item = item(shop, new JSONObject().put("cart_item_id", line.get("cart_item_id") + "-" + giftId)
				.put("cart_item_key", line.get("cart_item_key") + "-" + giftId).put("item_id", giftId).put("skus", new JSONObject())
				.put("item_qty", qty));
		return item.put("sale_price", 0).put("total_price", 0).put("save_price", item.get("original_price")).put("is_discount", true)
				.put("discount", 100).put("qty_order_min", qty).put("qty_order_max", qty).put("is_free_gift", true);
	}

	/** The cart JSON of these lines, each followed by its free gifts; a problem becomes the first message. */
	static JSONObject json(Shop shop, JSONArray lines, String problem) throws Exception {
		JSONArray items = new JSONArray();
		BigDecimal total = BigDecimal.ZERO;
		for (int i = 0; i < lines.length(); i++) {
			JSONObject item = item(shop, lines.getJSONObject(i));
			items.put(item);
			total = total.add(BigDecimal.valueOf(item.getDouble("total_price")));
			JSONArray gifts = shop.product(item.getString("item_id")).optJSONArray("gifts");
			for (int j = 0; gifts != null && j < gifts.length(); j++) {
				items.put(gift(shop, lines.getJSONObject(i), gifts.getString(j)));
			}
		}
		JSONArray messages = new JSONArray();
		if (problem != null) {
			messages.put(new JSONObject().put("type", "error").put("text", problem));
		}
		JSONObject cartTotal = new JSONObject().put("ot_id", "cart-total").put("title", "Total")
				.put("price", money(total)).put("currency", "CNY");
		return new JSONObject().put("cart_items", items).put("special_offers", new JSONArray()).put("messages", messages)
				.put("cart_totals", new JSONArray().put(cartTotal)).put("total_results", count(lines));
	}

	static BigDecimal price(JSONObject product, String key) {
		return BigDecimal.valueOf(product.optDouble(key, 0)).setScale(2, RoundingMode.HALF_UP);
	}

	/** A price as the app parses it: a plain numeric string with two decimals. */
	static String money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
