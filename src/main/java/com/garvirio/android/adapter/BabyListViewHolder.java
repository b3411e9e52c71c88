/*
 * Holds the image, price, badge and layout views of one list row in public fields, with no
 * behaviour of its own, so a recycled row's views can be reached again without new lookups.
 */
package com.garvirio.android.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class BabyListViewHolder {
	public ImageView image;
	public TextView favorite;
	public TextView originalPrice;
	public TextView salePrice;
	public ImageView shippingFree;
	public ImageView freeGifts;
	public ImageView fastDeliveryIv;
	public ImageView overseasIv;
	public ImageView promotionInfoIv;
	public ImageView multiColorIv;
	public ImageView selectView;
	public RelativeLayout contentLayout;
}
