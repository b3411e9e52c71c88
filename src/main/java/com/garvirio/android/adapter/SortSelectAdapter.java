/*
 * Shows a list of sort options with one of them, mSelectPos, marked as selected. The constructor
 * forces the Resources locale to Constants.CURRENT_LOCAL when one is set. getView then swaps the
 * label for a localized string and picks an arrow by matching English substrings of the item's
 * text. The selected row gets a check mark, highlight color and red arrow; the last row drops its
 * divider.
 */
package com.garvirio.android.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.request.system.SysSortsRequest.SortItem;
import com.garvirio.android.util.Constants;

import java.util.ArrayList;

public class SortSelectAdapter extends BaseAdapter{
	
	private static final ILogger logger = LoggerFactory.getLogger("SortSelectAdapter");
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<SortItem> mSortItemList = null;
	/**
	 * Index of the selected item, 0 by default. The setter does not check the range, and
	 * getmSelectString throws for an index outside the list or an empty list.
	 */
	private int mSelectPos = 0;
	protected Resources mResources = null;
	
	public SortSelectAdapter(Context c,ArrayList<SortItem> categoryList){
		mContext = c;
		mSortItemList = categoryList;
		mInflater = LayoutInflater.from(mContext);
		
		mResources = c.getResources();
		resetLanguageResource();
	}
	
	/**
	 * Updates the context's Resources configuration to the chosen locale, so that
	 * mResources.getString returns that language. It does nothing when no locale is set.
	 */
	protected void resetLanguageResource() {
		if(Constants.CURRENT_LOCAL != null){
			Configuration c = mResources.getConfiguration();
			DisplayMetrics dm = mResources.getDisplayMetrics();
			c.locale = Constants.CURRENT_LOCAL;
	        mResources.updateConfiguration(c, dm);
		}
    }
	
	public int getmSelectPos() {
		return mSelectPos;
	}
	
	public String getmSelectString(){
		return mSortItemList.get(mSelectPos).text;
	}

	public void setmSelectPos(int mSelectPos) {
		this.mSelectPos = mSelectPos;
	}

	@Override
	public int getCount() {
		return mSortItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mSortItemList != null)?mSortItemList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Reuses the recycled view but looks its children up again on each call, since no holder
		// is kept.
		if(v == null){
			v =  mInflater.inflate(R.layout.baby_sort_item, null);
		}
		
		SortItem sortItem = mSortItemList.get(position);
		
		TextView name = (TextView) v.findViewById(R.id.category_text);
		name.setText(sortItem.text);
		
		View check = v.findViewById(R.id.category_check);
		// The selected row gets the check mark and the reward_use_now color. Other rows get the
		// sort_item color and a hidden check that still takes its space.
		if(position == mSelectPos){
			check.setVisibility(View.VISIBLE);
			name.setTextColor(mContext.getResources().getColor(R.color.reward_use_now));
		} else {
			name.setTextColor(mContext.getResources().getColor(R.color.sort_item));
			check.setVisibility(View.INVISIBLE);
		}
		
		ImageView direction = (ImageView) v.findViewById(R.id.sort_direction);
		// The arrow is shown on every row. A text that matches none of the cases below keeps the
		// arrow image the recycled view or the layout already had.
		direction.setVisibility(View.VISIBLE);
		
		// The first match wins. "Price: Low to high" gets the price label and an up arrow, and
		// gets the red up arrow if it is the selected row. "High to low" gets the same label with
		// a down arrow.
		if(sortItem.text.contains("Bestselling") || sortItem.text.contains("Item Name")){
			name.setText(mResources.getString(R.string.str_sort_bestselling));
			direction.setImageResource(R.drawable.sort_down_arrow);
			if (position == mSelectPos) {
				direction.setImageResource(R.drawable.sort_down_arrow_red);
			}
		} else if(sortItem.text.contains("Low to high")){
			name.setText(mResources.getString(R.string.str_sort_price));
			direction.setImageResource(R.drawable.sort_up_arrow);
			if (position == mSelectPos) {
				direction.setImageResource(R.drawable.sort_up_arrow_red);
			}
		} else if(sortItem.text.contains("High to low")){
			name.setText(mResources.getString(R.string.str_sort_price));
			direction.setImageResource(R.drawable.sort_down_arrow);
			if (position == mSelectPos) {
				direction.setImageResource(R.drawable.sort_down_arrow_red);
			}
		} else if (sortItem.text.contains("New Arrival")) {
			name.setText(mResources.getString(R.string.str_sort_newarrival));
			direction.setImageResource(R.drawable.sort_down_arrow);
			if (position == mSelectPos) {
				direction.setImageResource(R.drawable.sort_down_arrow_red);
			}
		}
		
		// The divider is reset on every row, because a recycled former last row would otherwise
		// stay hidden.
		if(position == (mSortItemList.size() - 1)){
			v.findViewById(R.id.category_line).setVisibility(View.GONE);
		}else{
			v.findViewById(R.id.category_line).setVisibility(View.VISIBLE);
		}
		
		return v;
	}
	
}
