package com.garvirio.android.model;

import org.json.JSONObject;

public class User {
	public String user_id;
	public String email;
	public String firstname;
	public String lastname;
	public String gender;
	public String nick;
	public String describes;
	public String company;
	public String default_billing_address_id;
	public String default_shipping_address_id;
	public String default_country_id;

	/**
	 * Returns null for null input or for any exception while parsing. Missing keys come back as
	 * empty strings, not null.
	 */
	public static User parseJsonObject(JSONObject creditCardJO) {
		User user = null;
		try {
			if (creditCardJO != null) {
				user = new User();
				user.user_id = creditCardJO.optString("user_id");
				user.email = creditCardJO.optString("email");
				user.firstname = creditCardJO.optString("firstname");
				user.lastname = creditCardJO.optString("lastname");
				user.gender = creditCardJO.optString("gender");
				// Only "0" maps to "men". Any other value, including a missing gender, becomes
				// "Women".
				if ("0".equals(user.gender)) {
					user.gender = "men";
				} else {
					user.gender = "Women";
				}
				user.nick = creditCardJO.optString("nick");
				user.describes = creditCardJO.optString("describes");
				user.company = creditCardJO.optString("company");
				user.default_billing_address_id = creditCardJO.optString("default_billing_address_id");
				user.default_shipping_address_id = creditCardJO.optString("default_shipping_address_id");
				user.default_country_id = creditCardJO.optString("default_country_id");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			user = null;
		}
		return user;
	}

}
