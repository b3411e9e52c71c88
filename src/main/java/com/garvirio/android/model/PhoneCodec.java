/*
 * Plain holder of two strings, codec_id and country_id, with no logic.
 */
package com.garvirio.android.model;

public class PhoneCodec {
	public String codec_id;
	public String country_id;
}
