package com.garvirio.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in shop server's calls of one area: sessions, the country lookups, the account
 * (register, login, logout, password reset, profile), the address book, the app reward and the
 * rewards and credits list. Favorites are in {@link FavoritesApi}.
 *
 * A user (Shop.users, by lower-case email) holds: user_id, email, password (exactly as the app
 * sent it), firstname, lastname, gender, nick, describes, company (certification: "name,id
 * number", also split into real_name and id_number), default_country_id,
 * default_shipping_address_id, default_billing_address_id, addresses [Address as stored],
 * favorites [item ids, newest first], app_reward_claimed, password_reset_mails; the wallet
 * (store_credit, limit_rewards) is the checkout's (CheckoutApi.wallet), which the app reward adds
 * to and the rewards list shows.
 */
public class AccountApi {

	/** The app shows its own text for exactly this message. */
	static final String WRONG_LOGIN = "[\"Invalid email or password (User)\"]";

	private static final String[] ADDRESS_FIELDS = {"address_type", "firstname", "lastname", "address", "address_extra",
			"city", "state", "country_id", "zone_id", "tax_code_type", "tax_code", "postcode", "phone_area_code", "phone_number"};

	static void register(ShopServer server) {
		server.on("vela.sys.sessionid.get", AccountApi::sessionId);
		server.on("vela.sys.countries.get", AccountApi::countries);
		server.on("vela.sys.country.phonecodes.get", AccountApi::phoneCodes);

		server.on("vela.user.isExists", call -> new JSONObject().put("is_exist", call.shop.users.containsKey(email(call))));
		server.on("vela.user.register.token.get", AccountApi::registerToken);
		server.on("vela.user.register", AccountApi::register);
		server.on("vela.user.login", AccountApi::login);
		server.on("vela.user.social.login", AccountApi::socialLogin);
		server.on("vela.user.logoff", AccountApi::logoff);
		server.on("vela.user.password.forget", AccountApi::forgotPassword);
		server.on("vela.user.profile.get", call -> new JSONObject().put("user", profile(call.user())));
		server.on("vela.user.profile.update", AccountApi::updateProfile);

		server.on("vela.user.addresses.get", AccountApi::addressList);
		server.on("vela.user.address.get", call -> new JSONObject()
				.put("address", addressView(call.shop, address(call.user(), call.required("address_book_id")))));
		server.on("vela.user.address.add", call -> new JSONObject()
				.put("address_book_id", saveAddress(call.shop, call.user(), new JSONObject(call.params).put("address_book_id", ""))
						.getString("address_book_id")));
		server.on("vela.user.address.update", AccountApi::updateAddress);
		server.on("vela.user.address.remove", AccountApi::removeAddress);

		server.on("vela.appreward.prompt.get", call -> new JSONObject().put("is_show_prompt", !rewardClaimed(call)));
		server.on("vela.appreward.status.get", call -> new JSONObject().put("reward_status", rewardClaimed(call) ? 1 : 0));
		server.on("vela.appreward.claim", AccountApi::claimReward);
		server.on("vela.user.reward.credits.get", AccountApi::rewardsAndCredits);

		FavoritesApi.register(server);
	}

	static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// sessions and lookups

	/** A new session: its sid. */
	private static Object sessionId(Call call) throws Exception {
		String sid = newKey();
		call.shop.sessions.put(sid, new JSONObject().put("sid", sid).put("created", System.currentTimeMillis()));
		return new JSONObject().put("sid", sid);
	}

	/** The seed country with this id, or null. */
	static JSONObject country(Shop shop, String countryId) {
		for (JSONObject country : Products.list(shop.seed.optJSONArray("countries"))) {
			if (country.optString("country_id").equals(countryId)) {
				return country;
			}
		}
		return null;
	}

	/** A country as the app's Country model reads it, without zones. */
	private static JSONObject countryView(JSONObject country) throws Exception {
		JSONObject view = new JSONObject();
		for (String key : new String[] {"country_id", "country_name", "country_title", "country_iso_code_2", "country_iso_code_3"}) {
			view.put(key, country.optString(key));
		}
		return view;
	}

	private static Object countries(Call call) throws Exception {
		JSONArray countries = new JSONArray();
		for (JSONObject country : Products.list(call.shop.seed.getJSONArray("countries"))) {
			countries.put(countryView(country).put("zones", country.optJSONArray("zones")));
		}
		return new JSONObject().put("countries", countries);
	}

	private static Object phoneCodes(Call call) throws Exception {
		JSONObject codes = new JSONObject();
		for (JSONObject country : Products.list(call.shop.seed.getJSONArray("countries"))) {
			codes.put(country.optString("country_id"), country.optString("phone_code"));
		}
		return new JSONObject().put("country_phone_codes", codes);
	}

	/** A JSONObject kept in Shop.data under this name, made empty on first use. */
	static JSONObject data(Shop shop, String name) {
		JSONObject value = (JSONObject) shop.data.get(name);
		if (value == null) {
			value = new JSONObject();
			shop.data.put(name, value);
		}
		return value;
	}

	// account

	private static String email(Call call) {
		return call.required("email").trim().toLowerCase(Locale.ROOT);
	}

	/** Signs the user in: a new session key, also noted on the session (sid) when there is one. */
	private static String signIn(Shop shop, JSONObject session, JSONObject user) throws Exception {
		String key = newKey();
		shop.sessionKeys.put(key, user.getString("email"));
		if (session != null) {
			session.put("email", user.getString("email"));
		}
		return key;
	}

	public static JSONObject newUser(Shop shop, String email, String password) throws Exception {
		JSONObject user = new JSONObject().put("user_id", String.valueOf(shop.nextId())).put("email", email)
				.put("password", password).put("created", System.currentTimeMillis());
		for (String key : new String[] {"firstname", "lastname", "gender", "nick", "describes", "company",
				"default_shipping_address_id", "default_billing_address_id"}) {
			user.put(key, "");
		}
		user.put("default_country_id", "44");
		user.put("addresses", new JSONArray()).put("favorites", new JSONArray());
		shop.users.put(email, user);
		return user;
	}

	/** A one-time token for vela.user.register (Shop.data "register_tokens": token → true). */
	private static Object registerToken(Call call) throws Exception {
		String token = newKey();
		data(call.shop, "register_tokens").put(token, true);
		return new JSONObject().put("register_token", token);
	}

	/** Creates the user with the password as sent and signs in. */
	private static Object register(Call call) throws Exception {
		String email = email(call);
		String password = call.required("pwd");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Fail("Please enter a valid email address");
		}
		if (!email.equals(call.param("confirm_email", "").trim().toLowerCase(Locale.ROOT))) {
			throw new Fail("The email addresses do not match");
		}
		if (!password.equals(call.param("confirm_pwd"))) {
			throw new Fail("The passwords do not match");
		}
		if (!"true".equals(call.param("agree_privacy"))) {
			throw new Fail("Please agree to the privacy policy");
		}
		if (data(call.shop, "register_tokens").remove(call.required("register_token")) == null) {
			throw new Fail("invalid register token");
		}
		if (call.shop.users.containsKey(email)) {
			throw new Fail("This email address is already registered");
		}
		JSONObject user = newUser(call.shop, email, password);
		String country = call.param("default_country_id", "44");
		if (country(call.shop, country) != null) {
			user.put("default_country_id", country);
		}
		return new JSONObject().put("sessionkey", signIn(call.shop, call.session(), user)).put("user_id", user.getString("user_id"));
	}

	/** Email and password exactly as registered; a new session key. */
	private static Object login(Call call) throws Exception {
		JSONObject user = call.shop.users.get(email(call));
		String password = call.param("pwd", "");
		if (user == null || password.length() == 0 || !password.equals(user.optString("password"))) {
			throw new Fail(WRONG_LOGIN);
		}
		return new JSONObject().put("sessionkey", signIn(call.shop, call.session(), user)).put("user_id", user.getString("user_id"))
				.put("email", user.getString("email"));
	}

	/**
	 * provider=facebook, user_profile a JSON object with id (and email): signs in the user bound
	 * to that profile, made on first use (no password). Answers the session key and the sid.
	 */
	private static Object socialLogin(Call call) throws Exception {
		if (!"facebook".equals(call.param("provider"))) {
			throw new Fail("unknown provider " + call.param("provider"));
		}
		JSONObject profile;
		try {
			profile = new JSONObject(call.required("user_profile"));
		} catch (org.json.JSONException e) {
			throw new Fail("invalid user_profile");
		}
		String id = profile.optString("id");
		if (id.length() == 0) {
			throw new Fail("invalid user_profile");
		}
		String email = profile.optString("email", id + "@facebook.com").trim().toLowerCase(Locale.ROOT);
		JSONObject user = call.shop.users.get(email);
		if (user == null) {
			user = newUser(call.shop, email, "");
			user.put("firstname", profile.optString("first_name")).put("lastname", profile.optString("last_name"));
		}
		user.put("facebook_id", id);
		JSONObject session = call.session();
		if (session == null) {
			String sid = newKey();
			session = new JSONObject().put("sid", sid).put("created", System.currentTimeMillis());
			call.shop.sessions.put(sid, session);
		}
		return new JSONObject().put("sessionkey", signIn(call.shop, session, user)).put("sid", session.getString("sid"));
	}

	/** Ends the session key (an unknown one is already ended). */
	private static Object logoff(Call call) throws Exception {
		String key = call.param("sessionkey", call.param("sessionKey", ""));
		boolean ended = call.shop.sessionKeys.remove(key) != null;
		JSONObject session = call.session();
		if (session != null) {
			session.remove("email");
		}
		return new JSONObject().put("logoff_status", ended);
	}

	/** A known email gets a reset mail (counted in the user's password_reset_mails); an unknown one fails. */
	private static Object forgotPassword(Call call) throws Exception {
		JSONObject user = call.shop.users.get(email(call));
		if (user == null) {
			throw new Fail("This email address is not registered");
		}
		user.put("password_reset_mails", user.optInt("password_reset_mails") + 1);
		return new JSONObject();
	}

	/** The User object the app parses. */
	static JSONObject profile(JSONObject user) throws Exception {
		JSONObject view = new JSONObject();
		for (String key : new String[] {"user_id", "email", "firstname", "lastname", "gender", "nick", "describes", "company",
				"default_billing_address_id", "default_shipping_address_id", "default_country_id"}) {
			view.put(key, user.optString(key));
		}
		return view;
	}

	/**
	 * Changes the given fields: firstname and lastname when not empty (a company-only update
	 * sends both empty), gender, describes and company when sent.
	 */
	private static Object updateProfile(Call call) throws Exception {
		JSONObject user = call.user();
		for (String key : new String[] {"firstname", "lastname"}) {
			if (call.param(key, "").trim().length() > 0) {
				user.put(key, call.param(key).trim());
			}
		}
		String gender = call.param("gender");
		if (gender != null && !gender.equals("0") && !gender.equals("-1")) {
			throw new Fail("invalid gender " + gender);
		}
		for (String key : new String[] {"gender", "describes", "company"}) {
			if (call.param(key) != null) {
				user.put(key, call.param(key).trim());
			}
		}
		String company = call.param("company");
		if (company != null) {
			String[] parts = company.split(",", 2);
			user.put("real_name", parts[0].trim()).put("id_number", parts.length > 1 ? parts[1].trim() : "");
		}
		return new JSONObject().put("user", profile(user));
	}

	// address book

	static JSONArray addresses(JSONObject user) throws Exception {
		if (!user.has("addresses")) {
			user.put("addresses", new JSONArray());
		}
		return user.getJSONArray("addresses");
	}

	/** The user's address with this id; a Fail when there is none. */
	static JSONObject address(JSONObject user, String addressBookId) throws Exception {
		for (JSONObject address : Products.list(addresses(user))) {
			if (address.optString("address_book_id").equals(addressBookId)) {
				return address;
			}
		}
		throw new Fail("address " + addressBookId + " does not exist");
	}

	private static JSONObject zone(JSONObject country, String zoneId) {
		for (JSONObject zone : Products.list(country == null ? null : country.optJSONArray("zones"))) {
			if (zone.optString("zone_id").equals(zoneId)) {
				return zone;
			}
		}
		return null;
	}

	/**
	 * Adds (fields without address_book_id, or with "") or updates an address of the user from
	 * the app's address fields; checks what a usable address needs. The first address of a type
	 * becomes the user's default of that type. Returns the stored address.
	 */
	public static JSONObject saveAddress(Shop shop, JSONObject user, JSONObject fields) throws Exception {
		String id = fields.optString("address_book_id");
		JSONObject address = id.length() == 0 ? null : address(user, id);
		JSONObject changed = address == null ? new JSONObject() : new JSONObject(address.toString());
		for (String key : ADDRESS_FIELDS) {
			if (fields.has(key)) {
				changed.put(key, fields.optString(key).trim());
			}
		}
		String type = changed.optString("address_type", "ship");
		if (!type.equals("ship") && !type.equals("bill")) {
			throw new Fail("invalid address_type " + type);
		}
		for (String key : new String[] {"firstname", "address", "city", "postcode", "phone_number", "country_id"}) {
			if (changed.optString(key).length() == 0) {
				throw new Fail("Please enter the " + key.replace('_', ' '));
			}
		}
		JSONObject country = country(shop, changed.optString("country_id"));
		if (country == null) {
			throw new Fail("country " + changed.optString("country_id") + " does not exist");
		}
		String zoneId = changed.optString("zone_id");
		if (zoneId.length() > 0 && !zoneId.equals("0") && zone(country, zoneId) == null) {
			throw new Fail("zone " + zoneId + " does not exist in " + country.optString("country_name"));
		}
		changed.put("address_type", type).put("zone_id", zoneId.length() == 0 ? "0" : zoneId);
		for (String key : ADDRESS_FIELDS) {
			changed.put(key, changed.optString(key));
		}
		if (address == null) {
			address = changed.put("address_book_id", String.valueOf(shop.nextId()));
			addresses(user).put(address);
		} else {
			for (String key : ADDRESS_FIELDS) {
				address.put(key, changed.getString(key));
			}
		}
		String defaultKey = type.equals("ship") ? "default_shipping_address_id" : "default_billing_address_id";
		if (user.optString(defaultKey).length() == 0) {
			user.put(defaultKey, address.getString("address_book_id"));
		}
		return address;
	}

	/** An address as the app's Address model reads it: with its country and zone. */
	static JSONObject addressView(Shop shop, JSONObject address) throws Exception {
		JSONObject view = new JSONObject(address.toString());
		JSONObject country = country(shop, address.optString("country_id"));
		JSONObject zone = zone(country, address.optString("zone_id"));
		view.put("gender", "").put("company", "").put("format_id", "1").put("is_valid", country != null);
		view.put("country", country == null ? new JSONObject() : countryView(country));
		view.put("zone", zone == null ? new JSONObject() : new JSONObject(zone.toString()));
		return view;
	}

	/** An address as the app's AddressFormat reads it (format_address=true), with city. */
	static JSONObject formatAddress(Shop shop, JSONObject address) throws Exception {
		JSONObject view = addressView(shop, address);
		String region = view.getJSONObject("zone").optString("zone_name", view.optString("state"));
		String name = (view.optString("firstname") + " " + view.optString("lastname")).trim();
		String street = view.optString("address") + (view.optString("address_extra").length() > 0 ? ", " + view.optString("address_extra") : "");
		String extra = view.optString("city") + (region.length() > 0 ? ", " + region : "") + " " + view.optString("postcode");
		String countryTitle = view.getJSONObject("country").optString("country_title");
		return new JSONObject().put("address_book_id", view.optString("address_book_id")).put("address_type", view.optString("address_type"))
				.put("full_name", name).put("full_address", street).put("full_address_extra", extra).put("country_title", countryTitle)
				.put("full_phone", "+" + view.optString("phone_area_code") + " " + view.optString("phone_number"))
				.put("single_line_address", name + ", " + street + ", " + extra + ", " + countryTitle)
				.put("city", view.optString("city")).put("is_valid", view.optBoolean("is_valid"));
	}

	/** The user's addresses of address_type (ship/bill), plain or formatted (format_address), paged. */
	private static Object addressList(Call call) throws Exception {
		String type = call.param("address_type", "ship");
		boolean format = "true".equals(call.param("format_address"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject address : Products.list(addresses(call.user()))) {
			if (address.optString("address_type").equals(type)) {
				found.add(format ? formatAddress(call.shop, address) : addressView(call.shop, address));
			}
		}
		List<JSONObject> page = Products.page(found, call.intParam("page_no", 1), call.intParam("page_size", 200));
		return new JSONObject().put(type.equals("bill") ? "billing_addresses" : "shipping_addresses", new JSONArray(page))
				.put("total_results", found.size());
	}

	private static Object updateAddress(Call call) throws Exception {
		JSONObject user = call.user();
		address(user, call.required("address_book_id"));
		return new JSONObject().put("address_book_id", saveAddress(call.shop, user, new JSONObject(call.params)).getString("address_book_id"));
	}

	/** Deletes the address; a default that goes is taken over by the next address of its type. */
	private static Object removeAddress(Call call) throws Exception {
		JSONObject user = call.user();
		JSONObject gone = address(user, call.required("address_book_id"));
		JSONArray kept = new JSONArray();
		for (JSONObject address : Products.list(addresses(user))) {
			if (address != gone) {
				kept.put(address);
			}
		}
		user.put("addresses", kept);
		String type = gone.optString("address_type");
		String defaultKey = type.equals("ship") ? "default_shipping_address_id" : "default_billing_address_id";
		if (user.optString(defaultKey).equals(gone.optString("address_book_id"))) {
			user.put(defaultKey, "");
			for (JSONObject address : Products.list(kept)) {
				if (address.optString("address_type").equals(type) && user.optString(defaultKey).length() == 0) {
					user.put(defaultKey, address.optString("address_book_id"));
				}
			}
		}
		return new JSONObject().put("delete_status", true);
	}

	// app reward, rewards and credits

	/** Whether the app reward is claimed for the call's device_uid, or by its signed-in user. */
	private static boolean rewardClaimed(Call call) {
		JSONObject user = call.userOrNull();
		return data(call.shop, "app_reward_devices").has(call.required("device_uid"))
				|| (user != null && user.optBoolean("app_reward_claimed"));
	}

	/**
	 * Gives the signed-in user the seed's app reward, once per device and user: a limit reward
	 * (coupon) in the wallet the checkout uses, with an expiry date.
	 */
	private static Object claimReward(Call call) throws Exception {
		JSONObject user = call.user();
		if (rewardClaimed(call)) {
			throw new Fail("The app reward has already been claimed");
		}
		data(call.shop, "app_reward_devices").put(call.required("device_uid"), user.getString("email"));
		user.put("app_reward_claimed", true);
		JSONObject reward = new JSONObject(call.shop.seed.getJSONObject("app_reward").toString());
		Calendar expiry = Calendar.getInstance();
		expiry.add(Calendar.DAY_OF_MONTH, reward.optInt("days", 30));
		reward.remove("days");
		reward.put("snapshot_id", String.valueOf(call.shop.nextId())).put("expire_date", day(expiry.getTime()));
		CheckoutApi.wallet(call.shop, user).getJSONArray("limit_rewards").put(reward);
		return new JSONObject().put("claim_status", true);
	}

	private static String day(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(date);
	}

	/** Days from today to a yyyy-MM-dd date. */
	private static long daysLeft(String date) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
		return (format.parse(date).getTime() - format.parse(day(new Date())).getTime()) / (24L * 60 * 60 * 1000);
	}

	/**
	 * The user's wallet as the checkout keeps it: each unused, unexpired limit reward (coupon),
	 * soonest expiry first, undated ones last (expire_tip when 7 days or fewer are left), and the
	 * summary: the store credit balance and the number of coupons.
	 */
	private static Object rewardsAndCredits(Call call) throws Exception {
		JSONObject wallet = CheckoutApi.wallet(call.shop, call.user());
		List<JSONObject> valid = new ArrayList<JSONObject>();
		for (JSONObject reward : Products.list(wallet.optJSONArray("limit_rewards"))) {
			String date = reward.optString("expire_date");
			if (!reward.optBoolean("used") && (date.length() == 0 || daysLeft(date) >= 0)) {
				valid.add(reward);
			}
		}
		Collections.sort(valid, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return key(a).compareTo(key(b));
			}

			private String key(JSONObject reward) {
				return reward.optString("expire_date").length() == 0 ? "9999" : reward.optString("expire_date");
			}
		});
		JSONArray rewards = new JSONArray();
		for (JSONObject reward : valid) {
			String date = reward.optString("expire_date");
			long days = date.length() == 0 ? Long.MAX_VALUE : daysLeft(date);
			String tip = days > 7 ? "" : days == 0 ? "Expires today" : "Expires in " + days + " days";
			rewards.put(new JSONObject().put("expire_date", date).put("expire_tip", tip).put("action_link", "")
					.put("type", "Coupon").put("desc", reward.optString("description"))
					.put("amount_txt", "¥" + Products.money(Double.parseDouble(reward.optString("amount", "0")))));
		}
		String balance = Products.money(Double.parseDouble(wallet.optString("store_credit", "0")));
		JSONArray summary = new JSONArray()
				.put(new JSONObject().put("amount", balance).put("currency", "CNY").put("currency_order", "1").put("link", "")
						.put("display_txt", "Store credit: ¥" + balance))
				.put(new JSONObject().put("amount", String.valueOf(valid.size())).put("currency", "").put("currency_order", "2")
						.put("link", "").put("display_txt", "Coupons: " + valid.size()));
		return new JSONObject().put("rewards", rewards).put("summary", summary);
	}
}
