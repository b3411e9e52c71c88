/*
 * Bundles a total string with a list of NarrowCategory filters and a list of ProductInfo items,
 * both created empty.
 */
package com.garvirio.android.model;

import java.util.ArrayList;

public class NarrowSearchResult {

	public String total;//总数
	
	public ArrayList<NarrowCategory> resultList = new ArrayList<NarrowCategory>();
	public ArrayList<ProductInfo> productItems = new ArrayList<ProductInfo>();
	
}
