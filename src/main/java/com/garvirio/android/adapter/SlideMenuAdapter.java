/*
 * Backs a drawer menu of DrawerItem rows with two layouts: plain items, and the cart row with its
 * count badge. It copies the given list and keeps a reference to the cart count view found while
 * binding. setCartNum updates the badge through that reference without rebinding the list.
 */
package com.garvirio.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.model.DrawerItem;

import java.util.ArrayList;
import java.util.List;

public class SlideMenuAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	List mObjects = null;
	private TextView mCartNum;

	public SlideMenuAdapter(Context ctx, List objects) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
		// Copying the list means later changes to the caller's list do not reach the adapter. A
		// null list throws here.
		mObjects = new ArrayList(objects);
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every element must be a DrawerItem, or the cast throws.
		return ((DrawerItem) mObjects.get(position)).getId();
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the two values returned by getItemViewType, 0 and 1.
		return 2;
	}

	/**
	 * The cart row has its own layout, so a recycled view only goes back to a row of its kind.
	 */
	@Override
	public int getItemViewType(int position) {
		return ((DrawerItem) mObjects.get(position)).isCartTitle() ? 1 : 0;
	}

	/**
	 * The badge shows only for a positive all-digit string. "3" shows 3, while "0", "" and "3a"
	 * hide it. Before the cart row is first bound, mCartNum is null and the call has no effect. A
	 * digit string beyond int range makes parseInt throw.
	 */
	public void setCartNum(String cnt) {
		if (TextUtils.isEmpty(cnt) || !TextUtils.isDigitsOnly(cnt)) {
			if (mCartNum != null) {
				mCartNum.setText("");
				mCartNum.setVisibility(View.GONE);
			}
		} else {
			int cn = Integer.parseInt(cnt);
			if (cn > 0) {
				if (mCartNum != null) {
					mCartNum.setText(cnt);
					mCartNum.setVisibility(View.VISIBLE);
				}
			} else {
				if (mCartNum != null) {
					mCartNum.setText("");
					mCartNum.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ChildHolder item;
		DrawerItem drawerItem = (DrawerItem) mObjects.get(position);
		if (contentView == null) {
			// Only the cart layout has the count view, so mCartNum is captured here.
			if(!drawerItem.isCartTitle()){
				contentView = mInflater.inflate(R.layout.slide_menu_item, null);
			} else {
				contentView = mInflater.inflate(R.layout.slide_menu_cart_item, null);
				mCartNum = (TextView) contentView.findViewById(R.id.cart_num);
			}
			item = new ChildHolder();
			item.title = (TextView) contentView
					.findViewById(R.id.slide_menu_title);

			item.icon = (ImageView) contentView.findViewById(R.id.slide_menu_icon);
			contentView.setTag(item);
			
		} else {
			item = (ChildHolder) contentView.getTag();
			// A recycled view may be a different cart view than before, so the reference is
			// refreshed on every bind of the cart row.
			if(drawerItem.isCartTitle()){
				mCartNum = (TextView) contentView.findViewById(R.id.cart_num);
			}
		}
		
		item.icon.setImageResource(drawerItem.getIcon());
		item.title.setText(drawerItem.getTitle());
		
		return contentView;
	}

	class ChildHolder {
		ImageView icon;
		TextView title;
		
	}

}
