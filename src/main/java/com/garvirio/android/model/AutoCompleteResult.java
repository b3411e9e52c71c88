/*
 * Pairs a searchWord with a resultList of strings that is created empty.
 */
package com.garvirio.android.model;

import java.util.ArrayList;

public class AutoCompleteResult {

	public String searchWord;
	public ArrayList<String> resultList = new ArrayList<String>();
	
}
