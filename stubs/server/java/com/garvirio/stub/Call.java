package com.garvirio.stub;

import java.util.Map;

import org.json.JSONObject;

/** One call the app made: its Vela method name or Zeus path, its query parameters and the state. */
public class Call {

	public final String name;
	public final Map<String, String> params;
	public final Shop shop;

	Call(String name, Map<String, String> params, Shop shop) {
		this.name = name;
		this.params = params;
		this.shop = shop;
	}

	/** A parameter, or null when the app did not send it. */
	public String param(String key) {
		return params.get(key);
	}

	public String param(String key, String def) {
		String value = params.get(key);
		return value == null ? def : value;
	}

	public int intParam(String key, int def) {
		try {
			return Integer.parseInt(params.get(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** A parameter the call cannot do without. */
	public String required(String key) {
		String value = params.get(key);
		if (value == null || value.length() == 0) {
			throw new Fail("missing parameter " + key);
		}
		return value;
	}

	/** The session of the call's sid, or null. */
	public JSONObject session() {
		String sid = params.get("sid");
		return sid == null ? null : shop.sessions.get(sid);
	}

	/** The signed-in user of the call's sessionkey, or null. */
	public JSONObject userOrNull() {
		String key = params.get("sessionkey");
		if (key == null) {
			key = params.get("sessionKey");
		}
		String email = key == null ? null : shop.sessionKeys.get(key);
		return email == null ? null : shop.users.get(email);
	}

	/** The signed-in user; a call without a valid session key is refused as the app expects. */
	public JSONObject user() {
		JSONObject user = userOrNull();
		if (user == null) {
			throw new Fail("invalid sessionkey");
		}
		return user;
	}

	/** Who owns the cart: the signed-in user, else the session. */
	public String owner() {
		JSONObject user = userOrNull();
		return user != null ? "user:" + user.optString("email") : "sid:" + param("sid", "");
	}
}
