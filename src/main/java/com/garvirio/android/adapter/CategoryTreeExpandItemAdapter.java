package com.garvirio.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.model.Category;

import java.util.ArrayList;

/**
 * Third-level category rows inside an opened header of the category tree. Each row is exactly
 * R.dimen.category_list_lv_third_item_height high, which CategoryTreeExpandStickyLvAdapter relies
 * on when it computes the list height. Clicks are handled by the parent list's listener.
 */
public class CategoryTreeExpandItemAdapter extends BaseAdapter {

	private ArrayList<Category> mDataList;
	private LayoutInflater mInflater;

	public CategoryTreeExpandItemAdapter(Context context, ArrayList<Category> childList) {
		mInflater = LayoutInflater.from(context);
		mDataList = childList;
	}

	/**
	 * The list given to the constructor, in row order.
	 */
	public ArrayList<Category> getAllData() {
		return mDataList;
	}

	@Override
	public int getCount() {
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
		TextView title;
		if (convertView == null) {
			// Inflated against the parent, so the row keeps its fixed height.
			convertView = mInflater.inflate(R.layout.item_category_tree_expand, parent, false);
			title = (TextView) convertView.findViewById(R.id.category_expand_item_title);
			convertView.setTag(title);
		} else {
			title = (TextView) convertView.getTag();
		}
		Category item = mDataList.get(position);
		title.setText(TextUtils.isEmpty(item.category_name) ? item.display_text : item.category_name);
		return convertView;
	}

}
