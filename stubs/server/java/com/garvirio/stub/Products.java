package com.garvirio.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The seed catalogue as the app reads it: categories, the product object of ProductInfo.parseItem
 * with what the state decides (favorite count, reviews, stock, discount, image URLs) filled in,
 * and product lists filtered, sorted and paged.
 */
class Products {

	static final String HOST = "https://api.shop.example";

	/** Stock of each available SKU combination of a "stock" product without its own "stock". */
	static final int STOCK = 20;

	/** Keys of a seed product that only the stand-in reads. */
	private static final String[] SEED_ONLY = {"images", "gifts", "sales", "added", "sold_out"};

	static String image(String name) {
		return HOST + "/img/" + name + ".png";
	}

	static List<JSONObject> list(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	static int indexOf(JSONArray array, String value) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	static List<JSONObject> all(Shop shop) {
		return list(shop.seed.optJSONArray("products"));
	}

	/** The seed product with this id, or null. */
	static JSONObject find(Shop shop, String itemId) {
		for (JSONObject product : all(shop)) {
			if (product.optString("item_id").equals(itemId)) {
				return product;
			}
		}
		return null;
	}

	// categories

	/** "", "0" and null stand for the whole catalogue. */
	static boolean isRoot(String cid) {
		return cid == null || cid.length() == 0 || "0".equals(cid);
	}

	/** The seed categories from the top down to this one; empty when there is none. */
	static List<JSONObject> path(Shop shop, String cid) {
		List<JSONObject> path = new ArrayList<JSONObject>();
		find(shop.seed.optJSONArray("categories"), cid, path);
		return path;
	}

	private static boolean find(JSONArray nodes, String cid, List<JSONObject> path) {
		for (JSONObject node : list(nodes)) {
			path.add(node);
			if (node.optString("cid").equals(cid) || find(node.optJSONArray("children"), cid, path)) {
				return true;
			}
			path.remove(path.size() - 1);
		}
		return false;
	}

	/** The seed category, or a Fail; null for the root. */
	static JSONObject category(Shop shop, String cid) {
		if (isRoot(cid)) {
			return null;
		}
		List<JSONObject> path = path(shop, cid);
		if (path.isEmpty()) {
			throw new Fail("category " + cid + " does not exist");
		}
		return path.get(path.size() - 1);
	}

	static boolean inCategory(Shop shop, JSONObject product, String cid) {
		if (isRoot(cid)) {
			return true;
		}
		for (JSONObject node : path(shop, product.optString("cid"))) {
			if (node.optString("cid").equals(cid)) {
				return true;
			}
		}
		return false;
	}

	/** The products in a category (or below it) matching every word of the query, priced within min..max. */
	static List<JSONObject> find(Shop shop, String cid, String query, String min, String max) {
		category(shop, cid);
		double low = number(min, 0), high = number(max, Double.MAX_VALUE);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject product : all(shop)) {
			double price = product.optDouble("sale_price");
			if (inCategory(shop, product, cid) && matches(shop, product, query) && price >= low && price <= high) {
				found.add(product);
			}
		}
		return found;
	}

	private static double number(String text, double def) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Every word of the query is in the product's name or its categories' names. */
	static boolean matches(Shop shop, JSONObject product, String query) {
		if (query == null || query.trim().length() == 0) {
			return true;
		}
		StringBuilder text = new StringBuilder(product.optString("item_name"));
		for (JSONObject node : path(shop, product.optString("cid"))) {
			text.append(' ').append(node.optString("category_name"));
		}
		String haystack = text.toString().toLowerCase(Locale.ROOT);
		for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
			if (!haystack.contains(word)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sorts by the app's codes: 6d bestselling, 5d newest, 4d price high to low, 4a low to high,
	 * 2d best match (names starting with the query first, then bestselling). Other codes keep the
	 * seed order.
	 */
	static void sort(List<JSONObject> products, String sortBy, final String query) {
		Comparator<JSONObject> bySales = new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("sales") - a.optInt("sales");
			}
		};
		if ("6d".equals(sortBy)) {
			Collections.sort(products, bySales);
		} else if ("5d".equals(sortBy)) {
			Collections.sort(products, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return b.optString("added").compareTo(a.optString("added"));
				}
			});
		} else if ("4d".equals(sortBy) || "4a".equals(sortBy)) {
			final int sign = "4d".equals(sortBy) ? -1 : 1;
			Collections.sort(products, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return sign * Double.compare(a.optDouble("sale_price"), b.optDouble("sale_price"));
				}
			});
		} else if ("2d".equals(sortBy)) {
			Collections.sort(products, bySales);
			if (query != null && query.trim().length() > 0) {
				final String start = query.trim().toLowerCase(Locale.ROOT);
				Collections.sort(products, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return first(b) - first(a);
					}

					private int first(JSONObject product) {
						return product.optString("item_name").toLowerCase(Locale.ROOT).startsWith(start) ? 1 : 0;
					}
				});
			}
		}
	}

	/** Page pageNo (from 1) of pageSize entries; empty past the end. */
	static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
		int from = (Math.max(pageNo, 1) - 1) * pageSize;
		if (pageSize <= 0 || from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(from + pageSize, all.size())));
	}

	// product objects

	/** How many users keep the product among their favorites. */
	static int favoriteTimes(Shop shop, String itemId) {
		int times = 0;
		for (JSONObject user : shop.users.values()) {
			if (indexOf(user.optJSONArray("favorites"), itemId) >= 0) {
				times++;
			}
		}
		return times;
	}

	static List<JSONObject> reviews(Shop shop, String itemId) {
		JSONObject reviews = shop.seed.optJSONObject("reviews");
		return list(reviews == null ? null : reviews.optJSONArray(itemId));
	}

	/**
	 * Every SKU combination as the app keys it: rows sorted by sku_id, "skuid_valueid" joined
	 * with "|"; a select row takes each of its values, a text row its first value.
	 */
	static List<String> combinations(JSONArray skus) {
		List<JSONObject> rows = list(skus);
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.optInt("sku_id") - b.optInt("sku_id");
			}
		});
		List<String> combos = new ArrayList<String>();
		if (!rows.isEmpty()) {
			combos.add("");
		}
		for (JSONObject row : rows) {
			List<JSONObject> values = list(row.optJSONArray("values"));
			if (!"select".equals(row.optString("mode"))) {
				values = values.subList(0, Math.min(1, values.size()));
			}
			List<String> longer = new ArrayList<String>();
			for (String combo : combos) {
				for (JSONObject value : values) {
					longer.add((combo.length() == 0 ? "" : combo + "|") + row.optString("sku_id") + "_" + value.optString("value_id"));
				}
			}
			combos = longer;
		}
		return combos;
	}

	/** The product object as ProductInfo.parseItem reads it, computed from the seed and the state. */
	static JSONObject view(Shop shop, JSONObject product, boolean gifts) throws Exception {
		JSONObject view = new JSONObject(product.toString());
		for (String key : SEED_ONLY) {
			view.remove(key);
		}
		String id = product.optString("item_id");
		double sale = product.optDouble("sale_price"), original = product.optDouble("original_price");
		view.put("display_id", id);
		view.put("display_text", product.optString("display_text", product.optString("item_name")));
		view.put("template_id", "1");
		view.put("item_url", HOST + "/item/" + id + ".html");
		view.put("desc_url", HOST + "/item/" + id + "/desc.html");
		view.put("stuff_status", "new");
		view.put("save_price", Math.round((original - sale) * 100) / 100.0);
		view.put("is_discount", sale < original);
		view.put("is_sale", sale < original);
		view.put("is_price_reduction", sale < original);
		view.put("discount", original > 0 ? (int) Math.round((original - sale) * 100 / original) : 0);
		view.put("is_recommended", product.optInt("sales") >= 500);
		for (String flag : new String[] {"is_specials", "is_promotions", "auto_post", "is_virtual"}) {
			view.put(flag, false);
		}
		view.put("item_icon", 0);
		view.put("sales_promotion_title", "");
		view.put("sales_promotion_end_date", "");
		view.put("special_promotion_icons", product.optJSONArray("specialPromotionIcons"));

		JSONArray names = product.optJSONArray("images");
		JSONArray imgs = new JSONArray(), small = new JSONArray();
		for (int i = 0; i < names.length(); i++) {
			imgs.put(new JSONObject().put("img_id", id + "-" + (i + 1)).put("img_url", image(names.optString(i))).put("position", i + 1));
			small.put(new JSONObject().put("img_id", id + "-" + (i + 1)).put("img_url", image(names.optString(i) + "-small")).put("position", i + 1));
		}
		String main = names.optString(0);
		view.put("item_imgs", imgs);
		view.put("item_imgs_small", small);
		view.put("main_img_name", main + ".png");
		view.put("main_img_url", image(main));
		view.put("thumbnail_img_url", image(main + "-small"));
		JSONObject shapes = new JSONObject().put("square", image(main)).put("rectangle", image(main + "-rect"));
		if (!view.has("cate_show_imgs")) { // a product may carry its own, even none (null)
			view.put("cate_show_imgs", new JSONObject().put("list", shapes).put("grid", shapes).put("gallery", shapes));
		}
		for (JSONObject sku : list(view.optJSONArray("skus"))) {
			String custom = sku.optString("custom_img", "");
			if (custom.length() > 0) {
				sku.put("custom_img", new JSONObject().put("big", image(custom)).put("small", image(custom + "-small")));
			}
		}

		JSONArray freeGifts = new JSONArray();
		JSONArray giftIds = product.optJSONArray("gifts");
		for (int i = 0; gifts && giftIds != null && i < giftIds.length(); i++) {
			JSONObject gift = shop.product(giftIds.optString(i));
			freeGifts.put(new JSONObject().put("item_id", gift.optString("item_id"))
					.put("item_name", gift.optString("item_name"))
					.put("item_url", HOST + "/item/" + gift.optString("item_id") + ".html")
					.put("main_img_url", image(gift.optJSONArray("images").optString(0)))
					.put("original_price", money(gift.optDouble("original_price")))
					.put("sale_price", "0.00").put("discount", "100").put("is_discount", "true"));
		}
		if (gifts) {
			view.put("free_gifts", freeGifts);
		}
		view.put("has_freegifts", giftIds != null && giftIds.length() > 0);

		List<JSONObject> reviews = reviews(shop, id);
		int stars = 0;
		for (JSONObject review : reviews) {
			stars += review.optInt("review_rating");
		}
		view.put("review_count", reviews.size());
		view.put("review_rating", reviews.isEmpty() ? 0 : Math.round((float) stars / reviews.size()));
		view.put("favorite_times", favoriteTimes(shop, id));

		List<String> combos = combinations(product.optJSONArray("skus"));
		JSONArray soldOut = product.optJSONArray("sold_out");
		JSONArray stock = new JSONArray();
		for (String combo : combos) {
			if (indexOf(soldOut, combo) < 0) {
				stock.put(new JSONArray().put(combo).put(product.optInt("stock", STOCK)));
			}
		}
		boolean distribute = "distribute".equals(product.optString("sales_type"));
		view.put("sku_combinations", new JSONArray(combos));
		view.put("stock_available_skus", distribute ? new JSONArray() : stock);
		view.put("distribute_unavailable_skus", distribute && soldOut != null ? new JSONArray().put(soldOut) : new JSONArray());
		return view;
	}

	/** Only the fields the app asked for (a comma list; none = all), item_id and cid always kept. */
	static JSONObject fields(JSONObject view, String fields) throws Exception {
		if (fields == null || fields.trim().length() == 0) {
			return view;
		}
		JSONObject some = new JSONObject();
		for (String key : (fields + ",item_id,cid").split(",")) {
			Object value = view.opt(key.trim());
			if (value != null) {
				some.put(key.trim(), value);
			}
		}
		return some;
	}

	static JSONArray views(Shop shop, List<JSONObject> products, String fields) throws Exception {
		JSONArray views = new JSONArray();
		for (JSONObject product : products) {
			views.put(fields(view(shop, product, false), fields));
		}
		return views;
	}

	/** The list's products with their cid set to the list's own (the index feeds and home lists). */
	static JSONArray views(Shop shop, List<JSONObject> products, String fields, String cid) throws Exception {
		JSONArray views = views(shop, products, fields);
		for (int i = 0; i < views.length(); i++) {
			views.getJSONObject(i).put("cid", cid);
		}
		return views;
	}

	static String money(double amount) {
		return String.format(Locale.ROOT, "%.2f", amount);
	}

	/** The ids of the products in a comma list that exist, in order. */
	static Set<String> ids(Shop shop, String commaList) {
		Set<String> ids = new LinkedHashSet<String>();
		for (String id : (commaList == null ? "" : commaList).split(",")) {
			if (find(shop, id.trim()) != null) {
				ids.add(id.trim());
			}
		}
		return ids;
	}
}
