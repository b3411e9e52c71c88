/*
 * Drawer entry carrying an id, a title resource, an icon resource and a cart flag; the id alone
 * decides which fragment getFragment creates. getFragment builds a new fragment from the id on
 * each call.
 */
package com.garvirio.android.model;

import android.support.v4.app.Fragment;

import com.garvirio.android.shakefragment.CategoryFragment;
import com.garvirio.android.shakefragment.DealsFragment;
import com.garvirio.android.shakefragment.HomeFragment;
import com.garvirio.android.shakefragment.MyLitbFragment;
import com.garvirio.android.shakefragment.OrdersFragment;
import com.garvirio.android.shakefragment.ProductListFragment;
import com.garvirio.android.shakefragment.SettingsFragment;
import com.garvirio.android.shakefragment.ShoppingCartFragment;

public class DrawerItem {
	private int id = 0;
    private int titleId = 0;
    private int counter = 0;
    private boolean isGroupTitle = false;
    private int icon = 0;
    private String tagColor = null;
    private Fragment fragment = null;
    private boolean isCartItem = false;

	public DrawerItem(int id, int title, int icon, Fragment fragment) {
		this.id = id;
		this.titleId = title;
		this.icon = icon;
		this.fragment = fragment;
	}
	
	/**
	 * Only this constructor can set isCartItem; the four-argument one leaves it false.
	 */
	public DrawerItem(int id, int title, int icon, Fragment fragment, boolean isCartItem) {
		this.id = id;
		this.titleId = title;
		this.icon = icon;
		this.isCartItem = isCartItem;
		this.fragment = fragment;
	}

    public int getId() {
        return id;
    }
	
	public int getTitle() {
		return titleId;
	}
	
	public boolean isCartTitle(){
		return isCartItem;
	}
	
	public int getIcon() {	
		return icon;
	}
	
	public Fragment getFragment() {
		
		Fragment fragment = null;
		// The ids map as follows: 0 to HomeFragment, 1 to DealsFragment, 3 to CategoryFragment, 4
		// to ShoppingCartFragment, 5 to OrdersFragment, 6 to MyLitbFragment, 7 to SettingsFragment
		// and 9 to ProductListFragment. Any other id, such as 2 or 8, returns null.
		switch (id) {
		case 0:
			fragment = new HomeFragment();
			break;
		case 1:
			fragment = new DealsFragment();
			break;
		case 3:
			fragment = new CategoryFragment();
			break;
		case 6:
			fragment = new MyLitbFragment();
			break;
		case 5:
			fragment = new OrdersFragment();
			break;
		case 4:
			fragment = new ShoppingCartFragment();
			break;
		case 7:
			fragment = new SettingsFragment();
			break;
            case 9:
                fragment = new ProductListFragment();
                break;
		}
		return fragment;
	}


}
