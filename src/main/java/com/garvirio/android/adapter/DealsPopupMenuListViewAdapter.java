/*
 * Fills a popup menu list with category display texts. It shows in red the row whose cid equals
 * the cid set through setSelectedCid, and every other row in the normal colour.
 */
package com.garvirio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.model.Category;

import java.util.ArrayList;

public class DealsPopupMenuListViewAdapter extends BaseAdapter {

	private ArrayList<Category> mGroupList;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Null means no row is highlighted.
	 */
	private String mSelectedCid = null;
	
	public DealsPopupMenuListViewAdapter(Context context, ArrayList<Category> groupList) {
		mContext = context;
		mGroupList = groupList;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return mGroupList == null ? 0 : mGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroupList == null ? null : mGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hoder;
		if (convertView == null) {
			hoder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.deals_popupmenu_listview_item_layout, null);
			hoder.mTitleView = (TextView) convertView
					.findViewById(R.id.popup_menu_item_title);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHolder) convertView.getTag();
		}
		Category category = (Category) getItem(position);
		hoder.mTitleView.setText(category.display_text);
		// Checking mSelectedCid for null first avoids calling equals on null. Both branches set a
		// colour because a recycled row keeps the colour of its last use.
		if (mSelectedCid != null && mSelectedCid.equals(category.cid)) {
			hoder.mTitleView.setTextColor(mContext.getResources().getColor(
					R.color.dailydeal_text_red));
		} else {
			hoder.mTitleView.setTextColor(mContext.getResources().getColor(
					R.color.deals_popupmenu_listview_title_textcolor));
		}

		return convertView;
	}

	/**
	 * @return the mSelectedCid
	 */
	public String getSelectedCid() {
		return mSelectedCid;
	}

	/**
	 * @param mSelectedCid the mSelectedCid to set
	 */
	public void setSelectedCid(String mSelectedCid) {
		// Only stores the cid; rows take the new colour when they are next bound.
		this.mSelectedCid = mSelectedCid;
	}
	
	static class ViewHolder {
		private TextView mTitleView;
	}
}
