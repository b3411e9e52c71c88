/*
 * Binds a list of orders to rows of an order history list and opens an order's detail screen when
 * a row is tapped. getView reuses a holder of child views kept in each row's tag. It shows the
 * first item's thumbnail and name, plus the order number, total, date, item count and latest
 * status. The adapter is also the list's item click listener, so taps reach it only when it is
 * registered for clicks as well as set as the adapter. For the screen transition, its context must
 * be an Activity.
 */
package com.garvirio.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvirio.android.R;
import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.Order.Order;
import com.garvirio.android.model.Order.OrderItem;
import com.garvirio.android.shakeactivity.MyOrderDetailActivity;

import java.util.ArrayList;

public class MyOrderAdapter extends BaseAdapter implements
		android.widget.AdapterView.OnItemClickListener {
	private LayoutInflater mLayoutInflater;
	private ArrayList<Order> mListMyOrders;
	private Context mContext;
	/**
	 * Built once in the constructor. Thumbnails are cached in memory, and the same icon is shown
	 * for an empty URL or a failed load.
	 */
	private DisplayImageOptions options;
	/**
	 * Per-row cache of child views, stored as the row's tag so recycled rows skip the lookups.
	 */
	static final class MyOrderHolder {
		public ImageView mImageView1;
		public ImageView mImageView2;
		public ImageView mImageView3;
		public ImageView mImageView4;
		public TextView mTextviewOrderNO;
		public TextView mTextViewPrice;
		public TextView mOrderNum;
		public TextView mOrderCreateTime;
		public View mImgLayoutView;
		public ViewGroup mOrderItems;
		public TextView mOrderTitle;
		public TextView mOrderStatus;
		
	}
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public MyOrderAdapter(Context context,ArrayList<Order> arraylist){
		super();
		   options = new DisplayImageOptions.Builder()
		     .showImageForEmptyUri(R.drawable.account_icon_pkglog)
		     .showImageOnFail(R.drawable.account_icon_pkglog)
		     .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(BoxApplication.isDiskCacheAvailable)
		     .build();
		mLayoutInflater = LayoutInflater.from(context);
		mListMyOrders = arraylist;
		  mContext=context;
		}

	@Override
	public int getCount() {
		// The order list must be non-null. It is held by reference, so later changes to it show
		// once the adapter is notified.
		return mListMyOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return mListMyOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		final MyOrderHolder mMyOrderHolder;
		if(convertView == null){
			mMyOrderHolder = new MyOrderHolder();
			convertView = mLayoutInflater.inflate(R.layout.myorderitem, null);
			mMyOrderHolder.mImageView1 = (ImageView) convertView.findViewById(R.id.myorderitem_ima1);
			mMyOrderHolder.mImageView2 = (ImageView) convertView.findViewById(R.id.myorderitem_img2);
			mMyOrderHolder.mImageView3 = (ImageView) convertView.findViewById(R.id.myorderitem_img3);
			mMyOrderHolder.mImageView4 = (ImageView) convertView.findViewById(R.id.myorderitem_img4);
			mMyOrderHolder.mTextviewOrderNO = (TextView) convertView.findViewById(R.id.myorderitem_orderno);
			mMyOrderHolder.mTextViewPrice = (TextView) convertView.findViewById(R.id.txt_order_price_no);
			mMyOrderHolder.mOrderNum = (TextView) convertView.findViewById(R.id.txt_total_products_no);
			mMyOrderHolder.mOrderCreateTime = (TextView) convertView.findViewById(R.id.txt_order_create_time);
			mMyOrderHolder.mImgLayoutView =  convertView.findViewById(R.id.myorderitem_img_rl);
			mMyOrderHolder.mOrderItems= (ViewGroup) convertView.findViewById(R.id.myorderitem_show);
			mMyOrderHolder.mOrderTitle=(TextView) convertView.findViewById(R.id.txt_order_title);
			mMyOrderHolder.mOrderStatus=(TextView) convertView.findViewById(R.id.order_status);
			convertView.setTag(mMyOrderHolder);
		}else{
			mMyOrderHolder = (MyOrderHolder) convertView.getTag();
		}
		
		Order order = mListMyOrders.get(postion);
		// A null order leaves a recycled row showing whatever it showed before.
		if(order == null){
			return convertView;
		}
		ImageView img_imageview1=null;
		OrderItem orderItem=null;
		// Only index 0 is ever drawn, so only the first item's thumbnail appears. An empty URL
		// leaves that image view as it was.
		if (order.order_items!=null&&order.order_items.size()>0) {
			// 只显示第一个商品的缩略图
			for(int index = 0; index < 1; index++)
			{  orderItem=order.order_items.get(index);
			  if(!TextUtils.isEmpty(orderItem.thumbnail_img_url)){
				   img_imageview1 = getImageView(mMyOrderHolder,index);
				   if(img_imageview1 != null)
				         imageLoader.displayImage(orderItem.thumbnail_img_url, img_imageview1, options);
			     }
			}
		}
		// The title is cleared for an order without items. Status is only set when data exists.
		// Otherwise a recycled row keeps its earlier status.
		if (order.order_items!=null&&order.order_items.size()>0) {
			mMyOrderHolder.mOrderTitle.setText(order.order_items.get(0).item_name);
		} else {
			mMyOrderHolder.mOrderTitle.setText("");
		}
		// The two label views are looked up on each bind because the holder does not cache them.
		TextView order_num = (TextView) convertView.findViewById(R.id.txt_order_no);
		order_num.setText(mContext.getString(R.string.order_no)+": ");	
		// An id or total of "-1" is shown as "--"; both fields must be non-null.
		mMyOrderHolder.mTextviewOrderNO.setText(order.display_order_id.compareToIgnoreCase("-1") ==0 ? "--" : order.display_order_id);
		mMyOrderHolder.mTextViewPrice.setText(order.display_order_total.compareToIgnoreCase("-1") ==0 ? "--" : order.display_order_total);
		TextView order_date = (TextView)convertView.findViewById(R.id.txt_order_create_no);
		order_date.setText(mContext.getString(R.string.order_create_date) + ": ");	
		mMyOrderHolder.mOrderCreateTime.setText(order.display_order_date);
		// Uses the plural string for more than one item: 3 gives "3 " plus the plural label, while
		// 1 or 0 gets the singular.
		String stringTemp = order.order_items_count > 1 ? mContext.getString(R.string.orders) : mContext.getString(R.string.order);
		mMyOrderHolder.mOrderNum.setText(order.order_items_count+" "+stringTemp);
		if(order.order_latest_status != null && order.order_latest_status.size() > 0){
			mMyOrderHolder.mOrderStatus.setText(order.order_latest_status.get(0));
		}
		
		return convertView;
	}
	
	/**
	 * Maps an index to one of the first three thumbnail views; any other index yields null, which
	 * the caller checks.
	 */
	private ImageView getImageView(MyOrderHolder holder, int index){
		ImageView imageViewOrder = null;
		switch (index) {
		case 0:
			imageViewOrder = holder.mImageView1;
			break;
		case  1:
			imageViewOrder = holder.mImageView2;
			break;
		case  2:
			imageViewOrder = holder.mImageView3;
			break;

		default:
			break;
		}
		return imageViewOrder;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Asks the parent's adapter for the order at the tapped position.
		Order order = (Order) parent.getAdapter().getItem(position);
		Intent orderIntent = new Intent(mContext, MyOrderDetailActivity.class);
		orderIntent.putExtra("order_id", order.order_id);
		// Passes an empty status when the order has none, so the detail screen always receives a
		// string extra.
		String order_status = "";
		if(order.order_latest_status != null && order.order_latest_status.size() > 0){
			order_status = order.order_latest_status.get(0);
		}
		orderIntent.putExtra("order_status", order_status);
		orderIntent.putExtra("unique_preorder_id", order.unique_preorder_id);
		// Starts the detail screen, then applies the slide animation; the cast requires the
		// context to be an Activity.
		mContext.startActivity(orderIntent);
		((Activity) mContext).overridePendingTransition( R.anim.videochat_translate_right_to_left, R.anim.push_left_out);
		// Records an analytics event for each order tap.
		LoggerFactory.GAEventTrack(mContext, "UI", "/myaccount/myorders/orderinfo",
				"3.8 \u8ba2\u5355\u5217\u8868\u9875\u8ba2\u5355\u70b9\u51fb\u6b21\u6570", null);
	}

}
