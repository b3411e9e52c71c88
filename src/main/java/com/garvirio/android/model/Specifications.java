/*
 * Parses a nested specification tree from JSON: groups that each hold named items, and items that
 * each hold a list of values with highlight and tip strings. parserSpecificationsList walks the
 * outer array and hands each group's "specItemList" to parserSpecItemList, which calls
 * parserSpecificationItem once per entry. The parsed result is returned, not stored in the
 * specificationsList field.
 */
package com.garvirio.android.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Specifications {
	public String i_showDetail;
	public String i_hideDetail;
	public String showMoreSwitcher;
	public String i_specifications;
	public String class_style;
	
	public ArrayList<SpecificationsList> specificationsList;
	public ArrayList<SpecificationsList> parserSpecificationsList(JSONArray jsarr){
		ArrayList<SpecificationsList> specificationsList;
		// A null array yields a null list rather than an empty one, so callers must check.
		if(jsarr == null){
			specificationsList = null;
		}else{
			specificationsList = new ArrayList<SpecificationsList>();
			for(int i=0; i<jsarr.length(); i++){
				SpecificationsList sil = new SpecificationsList();
				JSONArray sia = jsarr.optJSONObject(i).optJSONArray("specItemList");
				// A group without "specItemList" gets a null item list, not an empty one, through
				// the null branch of parserSpecItemList.
				sil.specItemList = parserSpecItemList(sia);
				sil.specItemName = jsarr.optJSONObject(i).optString("specItemName");
				specificationsList.add(sil);
			}
		}
		return specificationsList;
	}
	
	public ArrayList<SpecificationItem> parserSpecItemList(JSONArray jsarr){
		ArrayList<SpecificationItem> specItemList;
		if(jsarr == null){
			specItemList = null;
		}else{
			specItemList = new ArrayList<SpecificationItem>();
			for(int i=0; i<jsarr.length(); i++){
				SpecificationItem sit = parserSpecificationItem(jsarr.optJSONObject(i));
				specItemList.add(sit);
			}
		}
		return specItemList;
	}
	
	public SpecificationItem parserSpecificationItem(JSONObject json){
		SpecificationItem sit = new SpecificationItem();
		// optString fills missing keys with empty strings, so a returned item and its values have
		// no null string fields.
		sit.listStyle = json.optString("listStyle");
		sit.specName = json.optString("specName");
		sit.thTitleClass = json.optString("thTitleClass");
		JSONArray jsarr = json.optJSONArray("specValue");
		// Unlike the two list parsers, this always creates the value list, so a returned item
		// never has specValue null.
		sit.specValue = new ArrayList<SpecificationValue>();
		for(int i=0; i<jsarr.length(); i++){
			SpecificationValue sv = new SpecificationValue();
			JSONObject jsob = jsarr.optJSONObject(i);
			sv.highLight = jsob.optString("highLight");
			sv.specTip = jsob.optString("specTip");
			sv.value = jsob.optString("value");
			sit.specValue.add(sv);
		}
		return sit;
	}
	
	public class SpecificationsList{
		public String specItemName;
		public ArrayList<SpecificationItem> specItemList;
	}
	
	public class SpecificationItem{
		public String listStyle;
		public String specName;
		public String thTitleClass;
		public ArrayList<SpecificationValue> specValue;
	}
	
	public class SpecificationValue{
		public String highLight;
		public String specTip;
		public String value;
	}
}
