package com.garvirio.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in shop server's calls of one area: the catalogue (categories, product lists, search,
 * narrow search, index feeds, product detail, reviews, specifications, recommendations), the
 * shop's knowledge URLs and the web pages they point at.
 */
class CatalogApi {

	/** The index feeds' own category ids. */
	private static final String BEST_DEALS = "271", FREE_SHIPPING = "66", NEW_ARRIVALS = "272";

	/** The home list's personalised categories: the whole catalogue. */
	private static final String RECOMMENDED = "6829";

	static void register(ShopServer server) {
		server.on("vela.sys.knowledges.get", call -> new JSONObject().put("knowledges", call.shop.seed.getJSONObject("knowledges")));

		server.on("/categories/{cid}/tree", CatalogApi::tree);
		server.on("vela.categories.get", CatalogApi::categories);

		server.on("vela.items.get", CatalogApi::items);
		server.on("vela.ns.detail.get", CatalogApi::narrowSearch);
		server.on("/homepages/latest/get", CatalogApi::latest);
		server.on("vela.index.bestdeals.get", CatalogApi::bestDeals);
		server.on("vela.index.freeshipping.get", CatalogApi::freeShipping);
		server.on("vela.recommend.newarrivals.get", CatalogApi::newArrivals);
		server.on("vela.keywords.autocomplete.get", CatalogApi::autocomplete);
		server.on("/boughttogethers/recentlyview/get", CatalogApi::recentlyViewed);
		server.on("/boughttogethers/get", CatalogApi::boughtTogether);

		server.on("vela.item.get", CatalogApi::item);
		server.on("/items/specifications", CatalogApi::specifications);
		server.on("vela.item.reviews.get", CatalogApi::reviews);
		server.on("vela.item.ultimatelybuy.get", CatalogApi::ultimatelyBuy);

		server.page("/r/", (path, params, shop) -> page(shop, path));
		server.page("/index.php", (path, params, shop) -> page(shop, path + "?main_page=" + params.get("main_page")));
		server.page("/item/", CatalogApi::itemPage);
	}

	// categories

	/** A category node as the tree and menu calls send it, with its children down to depth. */
	private static JSONObject node(Shop shop, JSONObject category, String parentCid, int depth) throws Exception {
		String cid = category.optString("cid");
		String name = category.optString("category_name");
		String icon = category.optString("icon");
		JSONArray children = category.optJSONArray("children");
		boolean parent = children != null && children.length() > 0;
		JSONObject node = new JSONObject().put("cid", cid).put("parent_cid", parentCid).put("template_id", "1")
				.put("category_name", name).put("display_text", name)
				.put("is_parent", parent ? "True" : "False")
				.put("count", String.valueOf(Products.find(shop, cid, null, null, null).size()))
				.put("item_img_shape", "square").put("is_narrow", true)
				.put("category_default_image", Products.image(icon))
				.put("category_images", new JSONObject().put("big_img_h_url", Products.image(icon + "-banner")))
				.put("category_icons", new JSONObject().put("stick_icon", new JSONObject()
						.put("icon", Products.image(icon)).put("icon_active", Products.image(icon + "-active"))
						.put("icon_2x", Products.image(icon + "@2x")).put("icon_2x_active", Products.image(icon + "-active@2x"))));
		if (parent && depth > 0) {
			JSONArray nodes = new JSONArray();
			for (JSONObject child : Products.list(children)) {
				nodes.put(node(shop, child, cid, depth - 1));
			}
			node.put("children", nodes);
		}
		return node;
	}

	/** The whole catalogue as one node, "0". */
	private static JSONObject root(Shop shop) throws Exception {
		return new JSONObject().put("cid", "0").put("category_name", "All categories").put("icon", "cat-all")
				.put("children", shop.seed.getJSONArray("categories"));
	}

	/**
	 * Zeus: the category, its children and their descendants to the given depth (depth 1: the
	 * children with their own children, which is what the product list's sub-category menu
	 * keeps); info is an array of one node.
	 */
	private static Object tree(Call call) throws Exception {
		String cid = call.param("cid");
		JSONObject category = Products.isRoot(cid) ? root(call.shop) : Products.category(call.shop, cid);
		List<JSONObject> path = Products.path(call.shop, cid);
		String parent = path.size() > 1 ? path.get(path.size() - 2).optString("cid") : "0";
		return new JSONArray().put(node(call.shop, category, parent, call.intParam("depth", 1) + 1));
	}

	/** The children of parent_cid ("0": the top level), each with its own children as {id,text}. */
	private static Object categories(Call call) throws Exception {
		String parentCid = call.param("parent_cid", "0");
		JSONObject parent = Products.isRoot(parentCid) ? root(call.shop) : Products.category(call.shop, parentCid);
		JSONArray cates = new JSONArray();
		int order = 0;
		for (JSONObject child : Products.list(parent.optJSONArray("children"))) {
			JSONObject node = node(call.shop, child, parentCid, 0).put("sort_order", String.valueOf(++order));
			JSONArray grandChildren = new JSONArray();
			for (JSONObject grandChild : Products.list(child.optJSONArray("children"))) {
				grandChildren.put(new JSONObject().put("id", grandChild.optString("cid")).put("text", grandChild.optString("category_name")));
			}
			cates.put(node.put("children", grandChildren));
		}
		return new JSONObject().put("item_cates", cates);
	}

	// product lists

	/** Browse a category (cid) or search (query, min_price, max_price), sorted by sort_by and paged. */
	private static Object items(Call call) throws Exception {
		String query = call.param("query");
		List<JSONObject> found = Products.find(call.shop, call.param("cid", ""), query, call.param("min_price"), call.param("max_price"));
		Products.sort(found, call.param("sort_by", query == null ? "6d" : "2d"), query);
		List<JSONObject> page = Products.page(found, call.intParam("page_no", 1), call.intParam("page_size", 12));
		return new JSONObject().put("items", Products.views(call.shop, page, call.param("fields")))
				.put("total_results", String.valueOf(found.size()));
	}

	/** True when for each chosen group (but exceptGroup) one of the product's SKU values of that group is chosen. */
	private static boolean hasAttributes(JSONObject product, JSONObject selected, String exceptGroup) {
		for (java.util.Iterator<String> groups = selected.keys(); groups.hasNext(); ) {
			String group = groups.next();
			JSONArray chosen = selected.optJSONArray(group);
			if (group.equals(exceptGroup) || chosen == null || chosen.length() == 0) {
				continue;
			}
			boolean has = false;
			for (JSONObject sku : Products.list(product.optJSONArray("skus"))) {
				for (JSONObject value : Products.list(sku.optJSONArray("values"))) {
					for (JSONObject choice : Products.list(chosen)) {
						has |= sku.optString("name").equals(group)
								&& value.optString("value_id").equals(choice.optString("attributesValuesId"));
					}
				}
			}
			if (!has) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A category's products filtered by the chosen attribute values (selected_attributes, groups
	 * by SKU name, values by value_id), sorted and paged, with the attribute groups of the
	 * category and how many products each value would leave (a group without values has no list).
	 */
	private static Object narrowSearch(Call call) throws Exception {
		String raw = call.param("selected_attributes");
		JSONObject selected = raw == null || raw.trim().length() == 0 ? new JSONObject() : new JSONObject(raw);
		boolean withOutOfStock = "true".equals(call.param("is_contain_oos"));
		List<JSONObject> inCategory = new ArrayList<JSONObject>();
		for (JSONObject product : Products.find(call.shop, call.param("cid", ""), null, null, null)) {
			if (withOutOfStock || "onsale".equals(product.optString("item_status"))) {
				inCategory.add(product);
			}
		}
		// group name → {title, value id → name}, in the order the products show them
		Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject product : inCategory) {
			if (hasAttributes(product, selected, null)) {
				found.add(product);
			}
			for (JSONObject sku : Products.list(product.optJSONArray("skus"))) {
				if (!"select".equals(sku.optString("mode"))) {
					continue;
				}
				JSONObject group = groups.get(sku.optString("name"));
				if (group == null) {
					group = new JSONObject().put("sku_id", sku.optString("sku_id")).put("title", sku.optString("title"))
							.put("values", new JSONObject());
					groups.put(sku.optString("name"), group);
				}
				for (JSONObject value : Products.list(sku.optJSONArray("values"))) {
					group.getJSONObject("values").put(value.optString("value_id"), value.optString("name"));
				}
			}
		}
		JSONObject attributeGroup = new JSONObject();
		for (Map.Entry<String, JSONObject> entry : groups.entrySet()) {
			String name = entry.getKey();
			JSONObject values = entry.getValue().getJSONObject("values");
			JSONArray list = new JSONArray();
			for (java.util.Iterator<String> ids = values.keys(); ids.hasNext(); ) {
				String valueId = ids.next();
				JSONObject only = new JSONObject().put(name, new JSONArray().put(new JSONObject().put("attributesValuesId", valueId)));
				int count = 0;
				for (JSONObject product : inCategory) {
					if (hasAttributes(product, selected, name) && hasAttributes(product, only, null)) {
						count++;
					}
				}
				list.put(new JSONObject().put("attr_value_id", valueId).put("attributesValuesId", valueId)
						.put("attributesValuesTitle", values.getString(valueId)).put("attr_value_key", name)
						.put("count", String.valueOf(count)));
			}
			attributeGroup.put(entry.getValue().getString("sku_id"), new JSONObject().put("group", name)
					.put("attributesTitle", entry.getValue().getString("title")).put("attributesValuesList", list.length() > 0 ? list : null));
		}
		Products.sort(found, call.param("sort_by", "6d"), null);
		List<JSONObject> page = Products.page(found, call.intParam("page_no", 1), call.intParam("page_size", 12));
		return new JSONObject().put("attributeGroup", attributeGroup)
				.put("productInfo", Products.views(call.shop, page, call.param("fields")))
				.put("total", String.valueOf(found.size()));
	}

	/**
	 * Zeus home list of catid_1 (0 and 6829: everything), newest first; with visitList the
	 * categories the user viewed most come first. Each item carries the list's cid.
	 */
	private static Object latest(Call call) throws Exception {
		String cid = call.param("catid_1", "0");
		List<JSONObject> found = Products.find(call.shop, RECOMMENDED.equals(cid) ? "0" : cid, null, null, null);
		Products.sort(found, "5d", null);
		String visits = call.param("visitList");
		if (visits != null && visits.trim().startsWith("[")) {
			final Map<JSONObject, Integer> weight = new java.util.HashMap<JSONObject, Integer>();
			for (JSONObject product : found) {
				int times = 0;
				for (JSONObject visit : Products.list(new JSONArray(visits))) {
					if (Products.inCategory(call.shop, product, visit.optString("catId"))) {
						times += visit.optInt("times");
					}
				}
				weight.put(product, times);
			}
			Collections.sort(found, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return weight.get(b) - weight.get(a);
				}
			});
		}
		List<JSONObject> page = Products.page(found, call.intParam("page_no", 1), call.intParam("page_size", 12));
		return new JSONObject().put("items", Products.views(call.shop, page, call.param("fields"), cid));
	}

	/** Discounted products on sale, the biggest discount first (the whole list: the call has no paging). */
	private static Object bestDeals(Call call) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject product : Products.all(call.shop)) {
			if (product.optDouble("sale_price") < product.optDouble("original_price") && "onsale".equals(product.optString("item_status"))) {
				found.add(product);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(off(b), off(a));
			}

			private double off(JSONObject p) {
				return 1 - p.optDouble("sale_price") / p.optDouble("original_price");
			}
		});
		return new JSONObject().put("best_deals_items", Products.views(call.shop, found, call.param("fields"), BEST_DEALS));
	}

	/** Products with free shipping, bestselling first (the whole list: the call has no paging). */
	private static Object freeShipping(Call call) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject product : Products.all(call.shop)) {
			if (product.optBoolean("is_freeshipping") && "onsale".equals(product.optString("item_status"))) {
				found.add(product);
			}
		}
		Products.sort(found, "6d", null);
		return new JSONObject().put("free_shipping_items", Products.views(call.shop, found, call.param("fields"), FREE_SHIPPING));
	}

	/** The newest products of cid (272: all), paged. */
	private static Object newArrivals(Call call) throws Exception {
		String cid = call.param("cid", NEW_ARRIVALS);
		List<JSONObject> found = Products.find(call.shop, NEW_ARRIVALS.equals(cid) ? "0" : cid, null, null, null);
		Products.sort(found, "5d", null);
		List<JSONObject> page = Products.page(found, call.intParam("page_no", 1), call.intParam("page_size", 12));
		return new JSONObject().put("new_arrivals_items", Products.views(call.shop, page, call.param("fields"), cid));
	}

	/**
	 * Up to 10 product and category names containing the keyword (those starting with it first,
	 * bestselling products before categories), with the keyword echoed.
	 */
	private static Object autocomplete(Call call) throws Exception {
		String keyword = call.param("keyword", "").trim();
		String word = keyword.toLowerCase(Locale.ROOT);
		List<JSONObject> products = Products.all(call.shop);
		Products.sort(products, "6d", null);
		List<String> names = new ArrayList<String>();
		for (JSONObject product : products) {
			names.add(product.optString("item_name"));
		}
		List<JSONObject> categories = new ArrayList<JSONObject>(Products.list(call.shop.seed.getJSONArray("categories")));
		for (int i = 0; i < categories.size(); i++) {
			names.add(categories.get(i).optString("category_name"));
			categories.addAll(Products.list(categories.get(i).optJSONArray("children")));
		}
		List<String> starting = new ArrayList<String>(), containing = new ArrayList<String>();
		Set<String> seen = new java.util.HashSet<String>();
		for (String name : names) {
			String lower = name.toLowerCase(Locale.ROOT);
			if (word.length() > 0 && lower.contains(word) && seen.add(lower)) {
				(lower.startsWith(word) ? starting : containing).add(name);
			}
		}
		starting.addAll(containing);
		return new JSONObject().put("keyword", keyword).put("keywords", new JSONArray(Products.page(starting, 1, 10)));
	}

	/** The products of view_items ([{"item_id":..,"times":..,"visit_time":..}]) in the given order; unknown ids are left out. */
	private static Object recentlyViewed(Call call) throws Exception {
		String raw = call.param("view_items");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject visit : Products.list(raw == null || raw.trim().length() == 0 ? null : new JSONArray(raw))) {
			JSONObject product = Products.find(call.shop, visit.optString("item_id"));
			if (product != null && !found.contains(product)) {
				found.add(product);
			}
		}
		return new JSONObject().put("items", Products.views(call.shop, found, call.param("fields")));
	}

	/**
	 * What goes with the caller's cart (the signed-in user's, else the one of the user signed in
	 * on this sid, else the sid's): bestselling products on sale from the cart's top categories
	 * that are not in it; with an empty cart the bestsellers. At most 12; none: no items.
	 */
	private static Object boughtTogether(Call call) throws Exception {
		JSONObject session = call.session();
		String owner = call.userOrNull() == null && session != null && session.has("email")
				? "user:" + session.optString("email") : call.owner();
		List<JSONObject> lines = Products.list(call.shop.carts.get(owner));
		List<String> inCart = new ArrayList<String>(), tops = new ArrayList<String>();
		for (JSONObject line : lines) {
			JSONObject product = Products.find(call.shop, line.optString("item_id"));
			if (product != null) {
				inCart.add(product.optString("item_id"));
				tops.add(Products.path(call.shop, product.optString("cid")).get(0).optString("cid"));
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject product : Products.all(call.shop)) {
			boolean near = tops.isEmpty() || tops.contains(Products.path(call.shop, product.optString("cid")).get(0).optString("cid"));
			if (near && !inCart.contains(product.optString("item_id")) && "onsale".equals(product.optString("item_status"))) {
				found.add(product);
			}
		}
		Products.sort(found, "6d", null);
		return new JSONObject().put("items", found.isEmpty() ? null : Products.views(call.shop, Products.page(found, 1, 12), call.param("fields")));
	}

	// product

	private static Object item(Call call) throws Exception {
		JSONObject product = call.shop.product(call.required("item_id"));
		return new JSONObject().put("item", Products.view(call.shop, product, "1".equals(call.param("is_contain_freegifts"))));
	}

	/** The product's specifications, grouped as in the seed ({"group":{"name":value or [values]}}). */
	private static Object specifications(Call call) throws Exception {
		String id = call.shop.product(call.required("pid")).optString("item_id");
		JSONObject specs = call.shop.seed.getJSONObject("specifications").optJSONObject(id);
		JSONArray groups = new JSONArray();
		for (java.util.Iterator<String> names = specs == null ? null : specs.keys(); names != null && names.hasNext(); ) {
			String groupName = names.next();
			JSONObject group = specs.getJSONObject(groupName);
			JSONArray items = new JSONArray();
			for (java.util.Iterator<String> keys = group.keys(); keys.hasNext(); ) {
				String name = keys.next();
				JSONArray given = group.optJSONArray(name) != null ? group.getJSONArray(name) : new JSONArray().put(group.getString(name));
				JSONArray values = new JSONArray();
				for (int i = 0; i < given.length(); i++) {
					values.put(new JSONObject().put("highLight", "").put("specTip", "").put("value", given.getString(i)));
				}
				items.put(new JSONObject().put("listStyle", "").put("specName", name).put("thTitleClass", "").put("specValue", values));
			}
			groups.put(new JSONObject().put("specItemName", groupName).put("specItemList", items));
		}
		return new JSONObject().put("class_style", "").put("i_showDetail", "Show more").put("i_hideDetail", "Hide")
				.put("i_specifications", "Specifications").put("showMoreSwitcher", groups.length() > 1 ? "true" : "false")
				.put("specificationsList", groups);
	}

	/** The product's reviews, newest first, paged. */
	private static Object reviews(Call call) throws Exception {
		String id = call.shop.product(call.required("item_id")).optString("item_id");
		List<JSONObject> reviews = Products.reviews(call.shop, id);
		JSONArray all = new JSONArray();
		for (int i = 0; i < reviews.size(); i++) {
			JSONObject seed = reviews.get(i);
			String reviewId = id + String.format(Locale.ROOT, "%02d", i + 1);
			JSONArray imgs = new JSONArray();
			JSONArray names = seed.optJSONArray("imgs");
			for (int n = 0; names != null && n < names.length(); n++) {
				String name = names.getString(n);
				imgs.put(new JSONObject().put("img_id", reviewId + "-" + (n + 1)).put("position", n + 1)
						.put("big_img_url", Products.image(name)).put("middle_image_url", Products.image(name + "-middle"))
						.put("small_image_url", Products.image(name + "-small")));
			}
			all.put(new JSONObject().put("review_id", reviewId).put("item_id", id)
					.put("customer_name", seed.optString("customer_name")).put("order", seed.optInt("order"))
					.put("review_rating", seed.has("review_rating") ? String.valueOf(seed.optInt("review_rating")) : null)
					.put("formated_date", seed.optString("formated_date")).put("review_text", seed.optString("review_text"))
					.put("review_like", 0).put("review_unlike", 0).put("reply_count", 0)
					.put("is_recommend", seed.optInt("review_rating") >= 4)
					.put("has_imgs", imgs.length() > 0).put("review_imgs", imgs).put("review_replies", new JSONArray()));
		}
		List<JSONObject> sorted = Products.list(all);
		Collections.sort(sorted, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("formated_date").compareTo(a.optString("formated_date"));
			}
		});
		List<JSONObject> page = Products.page(sorted, call.intParam("page_no", 1), call.intParam("page_size", 8));
		return new JSONObject().put("reviews", new JSONArray(page)).put("total_results", sorted.size());
	}

	/** "You might like": other products on sale, same category first, then same top category, bestselling; paged. */
	private static Object ultimatelyBuy(Call call) throws Exception {
		final Shop shop = call.shop;
		final JSONObject item = shop.product(call.required("item_id"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject product : Products.all(shop)) {
			if (product != item && "onsale".equals(product.optString("item_status"))) {
				found.add(product);
			}
		}
		Products.sort(found, "6d", null);
		final String top = Products.path(shop, item.optString("cid")).get(0).optString("cid");
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return near(b) - near(a);
			}

			private int near(JSONObject product) {
				return product.optString("cid").equals(item.optString("cid")) ? 2 : Products.inCategory(shop, product, top) ? 1 : 0;
			}
		});
		List<JSONObject> page = Products.page(found, call.intParam("page_no", 1), call.intParam("page_size", 10));
		return new JSONObject().put("ultimately_buy", new JSONObject()
				.put("items", Products.views(shop, page, call.param("fields"))).put("total_results", found.size()));
	}

	// web pages

	private static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
				+ escape(title) + "</h1>" + body + "</body></html>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A page of the seed's "pages" (policies, guides), by path. */
	private static String page(Shop shop, String path) {
		JSONObject page = shop.seed.optJSONObject("pages").optJSONObject(path);
		if (page == null) {
			return html("Page not found", "<p>" + escape(path) + "</p>");
		}
		return html(page.optString("title"), "<p>" + escape(page.optString("text")) + "</p>");
	}

	/** /item/<id>.html (the product's page) and /item/<id>/desc.html (its description). */
	private static String itemPage(String path, Map<String, String> params, Shop shop) {
		String[] parts = path.split("/");
		String id = parts.length > 2 ? parts[2].replace(".html", "") : "";
		JSONObject product = Products.find(shop, id);
		if (product == null) {
			return html("Page not found", "<p>" + escape(path) + "</p>");
		}
		String name = product.optString("item_name");
		if (path.endsWith("/desc.html")) {
			return html(name, "<p>" + escape(product.optString("detail_desc")) + "</p>");
		}
		return html(name, "<p><img src=\"" + Products.image(product.optJSONArray("images").optString(0)) + "\"></p><p>"
				+ product.optString("currency") + " " + Products.money(product.optDouble("sale_price")) + "</p><p>"
				+ escape(product.optString("short_desc")) + "</p>");
	}
}
