/*
 * Lays out colour or option chips, one per Value name, plus an optional last chip for a custom
 * entry with an icon. setOnItemClickListener walks the children already placed in mLineWrapView,
 * so those views must exist for every position before it is called. Each tap highlights the tapped
 * chip, resets all others, swaps the custom chip's icon to match, and reports the position with
 * mCurrentIndex as the id.
 */
package com.garvirio.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.Value;
import com.garvirio.android.widget.linewrap.LineWrapAdapter;

import java.util.ArrayList;

public class CustomLineWrapAdapter extends LineWrapAdapter {

	private static final ILogger logger = LoggerFactory
			.getLogger("CustomLineWrapAdapter");

	private LayoutInflater mInflater;

	private Context mContext;

	private ArrayList<Value> mList;

	private String mCustom;

	/**
	 * Passed to the listener as the id, to tell which group of options was tapped.
	 */
	private int mCurrentIndex;

	public CustomLineWrapAdapter(Context context, int currentIndex, ArrayList<Value> list, String custom) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mCurrentIndex = currentIndex;
		mList = list; 
		mCustom = custom;
	}

	@Override
	public int getCount() {
		// For example, 3 values plus a custom entry gives 4, with the custom chip at position 3.
		int count = 0;
		if(mList != null){
			count += mList.size();
		}
		if(mCustom != null) {
			count ++;
		}
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.color_list_item,
					parent, false);
		}
		// The custom chip, when present, always takes the last position.
		if(mCustom != null && position == (getCount() -1)){
			TextView textView = (TextView) convertView.findViewById(R.id.color_item_text);
			textView.setText(mCustom);
			Drawable img = mContext.getResources().getDrawable(R.drawable.customize_selected_icon);  
			// setCompoundDrawables draws nothing unless the drawable has bounds, so its intrinsic
			// minimum size is set first.
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight()); 
			textView.setCompoundDrawables(img, null, null, null);
		}else{
			Value value = mList.get(position);
			TextView textView = (TextView) convertView.findViewById(R.id.color_item_text);
			textView.setText(value.name);
		}
		return convertView;
	}

	@Override
	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener){
		mListener = listener;
		for(int i = 0; i < getCount(); i++){
			// A final copy of the loop index is captured for the click handler.
			final int position = i;
			View view = mLineWrapView.getChildAt(i);
			view.setOnClickListener(new View.OnClickListener() {      
				@Override
				public void onClick(View v) {
					for (int i = 0; i < getCount(); i++) {
						TextView textView = (TextView) mLineWrapView.getChildAt(i).findViewById(R.id.color_item_text);
						if(i == position){
							textView.setTextColor(mContext.getResources().getColor(R.color.title_red));
							textView.setBackgroundResource(R.drawable.color_item_selected);
							// Index mList.size() is the custom chip; when mCustom is null no chip
							// has that index, so this branch never runs.
							if(i == mList.size()){  
								Drawable img = mContext.getResources().getDrawable(R.drawable.customize_selected_r_icon);  
								img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());  
								textView.setCompoundDrawables(img, null, null, null);  
							}  
						}else{
							textView.setTextColor(mContext.getResources().getColor(R.color.text_black));
							textView.setBackgroundResource(R.drawable.color_item_bkim4);
							if(i == mList.size()){      
								Drawable img = mContext.getResources().getDrawable(R.drawable.customize_selected_icon);  
								img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());  
								textView.setCompoundDrawables(img, null, null, null);  
							} 
						}
					}
					// No AdapterView exists here, so the parent is null and the id carries
					// mCurrentIndex.
					mListener.onItemClick(null, v, position, mCurrentIndex);
				}
			});
		}
	}
}
