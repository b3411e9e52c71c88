/*
 * Serializable display form of an address: a JSON constructor copies ten keys into the fields of
 * the same name, and a no-argument constructor leaves every field null or false.
 */
package com.garvirio.android.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AddressFormat implements Serializable{
    public String address_book_id;
    public String address_type;
    public String full_name;
    public String full_address;
    public String full_address_extra;
    public String country_title;
    public String full_phone;
    public String single_line_address;
    public boolean is_valid;
    public String city;

    public AddressFormat(JSONObject jsonObject) {
        // A null object leaves every string null and is_valid false; with a non-null object, each
        // missing string key becomes the empty string.
        if (jsonObject != null) {
            address_book_id = jsonObject.optString("address_book_id");
            address_type = jsonObject.optString("address_type");
            full_name = jsonObject.optString("full_name");
            full_address = jsonObject.optString("full_address");
            full_address_extra = jsonObject.optString("full_address_extra");
            country_title = jsonObject.optString("country_title");
            full_phone = jsonObject.optString("full_phone");
            single_line_address = jsonObject.optString("single_line_address");
            is_valid=jsonObject.optBoolean("is_valid");
            city = jsonObject.optString("city", "");
        }
    }

    public AddressFormat() {
    }
}
