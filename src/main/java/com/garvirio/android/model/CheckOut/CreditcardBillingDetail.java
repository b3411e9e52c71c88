/*
 * Serializable container of three lists for credit-card billing: address format entries, order
 * totals and untyped card entries, all starting empty.
 */
package com.garvirio.android.model.CheckOut;

import com.garvirio.android.model.AddressFormat;
import com.garvirio.android.model.Order.OrderTotal;

import java.io.Serializable;
import java.util.ArrayList;

public class CreditcardBillingDetail implements Serializable {
	
	public ArrayList<AddressFormat> mAddressFormatList = new ArrayList<AddressFormat>();
	public ArrayList<OrderTotal> OrderTotalList = new ArrayList<OrderTotal>();
	public ArrayList<Object> mCardList = new ArrayList<Object>();
	
}
