/*
 * Binds each sub-category in the given list to a row with an icon, a title and a count, reusing
 * rows through a ViewHolder stored in the view's tag. The title uses display_text and falls back
 * to category_name when it is empty. The count and the icon are hidden when their strings are
 * empty. Positions index the list directly, and the list is read again on every call, so changes
 * made in place show after notifyDataSetChanged.
 */
package com.garvirio.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garvirio.android.R;
import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.model.Category;

import java.util.ArrayList;

/**
 * Rows of a category's sub-categories: icon, name and product count. The list is kept by
 * reference; its owner refills it in place and calls notifyDataSetChanged.
 */
public class CategoryTreeMenuItemAdapter extends BaseAdapter {

	private ArrayList<Category> mDataList;
	private LayoutInflater mInflater;
	/**
	 * Icons are decoded sampled down by a power of two in RGB_565 to save memory. They are cached
	 * in memory, and also on disk when BoxApplication reports disk caching as available. No
	 * loading, empty or fail image is set for them.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheInMemory(true)
			.cacheOnDisk(BoxApplication.isDiskCacheAvailable)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public CategoryTreeMenuItemAdapter(Context context, ArrayList<Category> groupList) {
		mInflater = LayoutInflater.from(context);
		mDataList = groupList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before its owner has any data.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// On first use the row is inflated and its three child views are kept in a ViewHolder, so
		// a reused row reads them from the tag instead of searching the layout again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_category_tree_menu, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.category_menu_item_icon);
			holder.title = (TextView) convertView.findViewById(R.id.category_menu_item_title);
			holder.count = (TextView) convertView.findViewById(R.id.category_menu_item_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Category item = mDataList.get(position);
		holder.title.setText(TextUtils.isEmpty(item.display_text) ? item.category_name : item.display_text);
		// Visibility is set on both branches because a reused row still has the shown or hidden
		// state of the item it showed before.
		if (TextUtils.isEmpty(item.count)) {
			holder.count.setVisibility(View.GONE);
		} else {
			holder.count.setVisibility(View.VISIBLE);
			holder.count.setText(item.count);
		}
		if (TextUtils.isEmpty(item.category_icon)) {
			// Cancelled so that a load started for a recycled row does not land here.
			ImageLoader.getInstance().cancelDisplayTask(holder.icon);
			holder.icon.setVisibility(View.GONE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.category_icon, holder.icon, options);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView count;
	}
}
