/*
 * Serializable address record filled from a JSON object by its only constructor, which copies each
 * key into the field of the same name and builds nested Country and Zone objects from the country
 * and zone sub-objects.
 */
package com.garvirio.android.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Address implements Serializable{
	
	public String address_book_id;
	public String address_type;
	public String lastname;
	public String firstname;
	public String gender;
	public String company;
	public String address;
	public String address_extra;
	public String city;
	public String country_id;
	public String state;
	public String tax_code_type;
	public String tax_code;
	public String postcode;
	public String phone_area_code;
	public String phone_number;
	public boolean is_valid;
	public String format_id;
	public String zone_id;

	public Country country; 				
	public Zone zone; 				

	/**
	 * objItem must be non-null. Missing keys give null for the first seven fields, the empty
	 * string for the rest, and false for is_valid; country_id and format_id use optString without
	 * a default, which also gives the empty string.
	 */
	public Address(JSONObject objItem) {	
		
		address_book_id=objItem.optString("address_book_id",null);	
		address_type=objItem.optString("address_type",null);	
		lastname=objItem.optString("lastname",null);	
		firstname=objItem.optString("firstname",null);	
		gender=objItem.optString("gender",null);	
		company=objItem.optString("company",null);	
		address=objItem.optString("address",null);	
		address_extra=objItem.optString("address_extra", "");
		city=objItem.optString("city", "");
		country_id=objItem.optString("country_id");
		// country is always a new Country, even when the country key is absent; that constructor
		// then leaves all its fields null.
		country=new Country(objItem.optJSONObject("country"));
		
		state=objItem.optString("state", "");
		tax_code_type=objItem.optString("tax_code_type", "");
		tax_code=objItem.optString("tax_code", "");
		postcode=objItem.optString("postcode", "");
		phone_area_code=objItem.optString("phone_area_code", "");
		phone_number=objItem.optString("phone_number", "");
		is_valid=objItem.optBoolean("is_valid");
		format_id=objItem.optString("format_id");
		zone_id=objItem.optString("zone_id", "");
		
		zone=new Zone(objItem.optJSONObject("zone"));

	}
}
