package com.garvirio.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in shop server's favorites calls, per signed-in user: the user's "favorites" holds
 * item ids, newest first; a product's favorite_times counts the users that keep it.
 */
class FavoritesApi {

	static void register(ShopServer server) {
		server.on("vela.user.favorite.add", FavoritesApi::add);
		server.on("vela.user.favorite.remove", FavoritesApi::remove);
		server.on("vela.user.favorite.isMy", FavoritesApi::isMy);
		server.on("vela.user.favorites.get", FavoritesApi::list);
		server.on("/favorites/search", FavoritesApi::search);
	}

	static JSONArray favorites(JSONObject user) throws Exception {
		if (!user.has("favorites")) {
			user.put("favorites", new JSONArray());
		}
		return user.getJSONArray("favorites");
	}

	/** The ids of item_id, or of the comma list item_ids; each must be a product. */
	private static List<String> ids(Call call) {
		String list = call.param("item_ids", call.param("item_id"));
		if (list == null || list.trim().length() == 0) {
			throw new Fail("missing parameter item_id");
		}
		List<String> ids = new ArrayList<String>();
		for (String id : list.split(",")) {
			ids.add(call.shop.product(id.trim()).optString("item_id"));
		}
		return ids;
	}

	/**
	 * The state after a change: favorite_times of the item (of the last item of a list), and
	 * whether the user now keeps it.
	 */
	private static JSONObject status(Call call, List<String> ids, String statusKey, boolean kept) throws Exception {
		String last = ids.get(ids.size() - 1);
		boolean has = Products.indexOf(favorites(call.user()), last) >= 0;
		return new JSONObject().put("favorite_times", Products.favoriteTimes(call.shop, last)).put(statusKey, has == kept);
	}

	/** Adds item_id or item_ids (not yet kept) to the front of the user's favorites. */
	private static Object add(Call call) throws Exception {
		JSONObject user = call.user();
		List<String> ids = ids(call);
		JSONArray old = favorites(user), now = new JSONArray();
		for (String id : ids) {
			if (Products.indexOf(old, id) < 0 && Products.indexOf(now, id) < 0) {
				now.put(id);
			}
		}
		for (int i = 0; i < old.length(); i++) {
			now.put(old.getString(i));
		}
		user.put("favorites", now);
		return status(call, ids, "add_status", true);
	}

	/** Takes item_id or item_ids out of the user's favorites. */
	private static Object remove(Call call) throws Exception {
		JSONObject user = call.user();
		List<String> ids = ids(call);
		JSONArray old = favorites(user), now = new JSONArray();
		for (int i = 0; i < old.length(); i++) {
			if (!ids.contains(old.getString(i))) {
				now.put(old.getString(i));
			}
		}
		user.put("favorites", now);
		return status(call, ids, "delete_status", false);
	}

	private static Object isMy(Call call) throws Exception {
		String id = call.shop.product(call.required("item_id")).optString("item_id");
		return new JSONObject().put("favorite_times", Products.favoriteTimes(call.shop, id))
				.put("is_favorited", Products.indexOf(favorites(call.user()), id) >= 0);
	}

	/** The user's favorite products, newest first, paged (an empty page past the end). */
	private static Object list(Call call) throws Exception {
		List<JSONObject> products = new ArrayList<JSONObject>();
		JSONArray ids = favorites(call.user());
		for (int i = 0; i < ids.length(); i++) {
			JSONObject product = Products.find(call.shop, ids.getString(i));
			if (product != null) {
				products.add(product);
			}
		}
		List<JSONObject> page = Products.page(products, call.intParam("page_no", 1), call.intParam("page_size", 10));
		return new JSONObject().put("favorite_items", Products.views(call.shop, page, call.param("fields")))
				.put("total_results", products.size());
	}

	/** Zeus: which of itemIds the user keeps. */
	private static Object search(Call call) throws Exception {
		JSONArray kept = favorites(call.user());
		JSONArray found = new JSONArray();
		for (String id : Products.ids(call.shop, call.param("itemIds"))) {
			if (Products.indexOf(kept, id) >= 0) {
				found.put(id);
			}
		}
		return new JSONObject().put("favorites_item_ids", found);
	}
}
