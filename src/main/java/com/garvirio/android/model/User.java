/*
 * Maps a user JSON object onto public string fields and turns the numeric gender code into a
 * label.
 */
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

	public static User parseJsonObject(JSONObject userObject) {
		// Null input or any exception during parsing returns null, never a partly filled User.
		User user = null;
		try {
			if (userObject != null) {
				user = new User();
				user.user_id = userObject.optString("user_id");
				user.email = userObject.optString("email");
				user.firstname = userObject.optString("firstname");
				user.lastname = userObject.optString("lastname");
				user.gender = userObject.optString("gender");
				// Only the string "0" maps to "men"; every other value becomes "Women", including
				// a missing key, which optString turns into "".
				if ("0".equals(user.gender)) {
					user.gender = "men";
				} else {
					user.gender = "Women";
				}
				user.nick = userObject.optString("nick");
				user.describes = userObject.optString("describes");
				user.company = userObject.optString("company");
				// Missing address or country ids come back as empty strings, not null.
				user.default_billing_address_id = userObject.optString("default_billing_address_id");
				user.default_shipping_address_id = userObject.optString("default_shipping_address_id");
				user.default_country_id = userObject.optString("default_country_id");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			user = null;
		}
		return user;
	}

}
