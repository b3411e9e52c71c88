package com.garvirio.stub;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in shop server's state, in memory: the seed catalogue and everything the app's calls
 * change. Each area keeps its records as JSON objects here (users by email hold their profile,
 * addresses, favorites, orders, rewards and credit; carts by owner).
 */
public class Shop {

	public final JSONObject seed;
	/** sid → session {"sid"} */
	public final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	/** email → user {"email","password",...} */
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** session key → email */
	public final Map<String, String> sessionKeys = new HashMap<String, String>();
	/** owner ("user:<email>" or "sid:<sid>") → cart lines */
	public final Map<String, JSONArray> carts = new HashMap<String, JSONArray>();
	/** any other per-area state, by name */
	public final Map<String, Object> data = new HashMap<String, Object>();

	private int mNextId = 1000;

	public Shop() {
		try {
			seed = new JSONObject(read("shop-seed.json"));
		} catch (Exception e) {
			throw new IllegalStateException("seed data", e);
		}
	}

	static String read(String resource) throws Exception {
		InputStream in = Shop.class.getClassLoader().getResourceAsStream(resource);
		if (in == null) {
			throw new IllegalStateException("missing " + resource);
		}
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = scanner.hasNext() ? scanner.next() : "";
		scanner.close();
		return text;
	}

	public synchronized int nextId() {
		return ++mNextId;
	}

	/** The seed product with this id; a Fail when there is none. */
	public JSONObject product(String itemId) {
		JSONArray products = seed.optJSONArray("products");
		for (int i = 0; products != null && i < products.length(); i++) {
			JSONObject product = products.optJSONObject(i);
			if (product.optString("item_id").equals(itemId)) {
				return product;
			}
		}
		throw new Fail("item " + itemId + " does not exist");
	}

	/** The cart of an owner, made empty on first use. */
	public synchronized JSONArray cart(String owner) {
		JSONArray cart = carts.get(owner);
		if (cart == null) {
			cart = new JSONArray();
			carts.put(owner, cart);
		}
		return cart;
	}
}
