/*
 * Holds a cart listing of items, special offers, messages and order totals, with each list created
 * empty and total_results starting at 0.
 */
package com.garvirio.android.model;

import com.garvirio.android.model.Order.OrderTotal;

import java.util.ArrayList;

public class ShoppingCartListBean {

    public ArrayList<CartItem> cart_items = new ArrayList<CartItem>();
    public ArrayList<CartItem> special_offers = new ArrayList<CartItem>();
    public ArrayList<String> messages = new ArrayList<String>();
    public ArrayList<OrderTotal> cart_totals = new ArrayList<OrderTotal>();
    public int total_results = 0;

}
