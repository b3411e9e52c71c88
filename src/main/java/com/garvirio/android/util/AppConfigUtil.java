package com.garvirio.android.util;

import com.garvirio.android.model.Country;
import com.garvirio.android.model.Zone;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * @Package com.garvirio.android.util
 * @Description Holds application configuration data such as phone codes and zones
 */
public final class AppConfigUtil {
	private static AppConfigUtil mInstance = null;
	
	private HashMap<String, String> CurrencyMap = new HashMap<String, String>();
	private HashMap<String, Country> CountryMap = new HashMap<String, Country>();
	private HashMap<String, ArrayList<Zone>> ZoneMap = new HashMap<String, ArrayList<Zone>>();
	private HashMap<String, String> PhoneCodecMap = new HashMap<String, String>();

    private AppConfigUtil(){
        
    }


	/**
	 * Gets the region international dialing code
	 * 
	 * @Title: getPhoneCode
	 * @param countryId
	 * @return
	 */
	public String getPhoneCode(String countryId) {
		if (PhoneCodecMap == null || PhoneCodecMap.size() <= 0) {
			return "";
		} else {
			return PhoneCodecMap.get(countryId);
		}
	}

	/**
	 * setPhoneCodecMap
	 *
	 * @param phoneCodecMap
	 * @return void
	 */
	public void setPhoneCodecMap(HashMap<String, String> phoneCodecMap) {
		PhoneCodecMap = phoneCodecMap;
	}

	/**
	 * Gets the list of cities in the province
	 * 
	 * @Title: getZoneList
	 * @param countryId
	 * @return
	 */
	public ArrayList<Zone> getZoneList(String countryId) {
		if (ZoneMap == null || ZoneMap.size() <= 0) {
			return null;
		} else {
			return ZoneMap.get(countryId);
		}
	}





	/**
	 * @Title: getCurrencyFormat
	 * @Description: formats the price as a currency string
	 * @param num
	 * @return
	 */
	public String getCurrencyFormat(String  num) {
		double price = Double.parseDouble(num);
		NumberFormat currentFormat = NumberFormat
				.getCurrencyInstance(Locale.CHINA);
		return currentFormat.format(price);
	}

	/**
	 * @Title: getCurrencyFormat
	 * @Description: formats the price as a currency string
	 * @param num
	 * @return
	 */
	public String getCurrencyFormat(double num) {
		NumberFormat currentFormat = NumberFormat
				.getCurrencyInstance(Locale.CHINA);
		return currentFormat.format(num);
	}
	
	
	/**
	 * @return AppConfigUtil
	 */
	
	public static AppConfigUtil getInstance(){
	   
	    if(mInstance==null){
	       mInstance=new AppConfigUtil();    
	    }
	    return mInstance;   
	}

}
