/*
 * Lists RewardItem entries, binding each one's amount, expiry date, type and optional description.
 * Every call to getView builds a new row and a new holder, because the if condition is the
 * constant true, so the else branch is never reached.
 */
package com.garvirio.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.model.RewardItem;

import java.util.ArrayList;

//红包适配器

public class RewardListAdpter extends BaseAdapter {   
	private Context mContext;
	private ArrayList<RewardItem> rewardList;
	public RewardListAdpter(Context ctx, ArrayList<RewardItem> rewardList) {
		this.mContext = ctx;
		this.rewardList = rewardList;
	}
	
	@Override
	public int getCount() {
		return rewardList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position, boxed as an Integer, rather than the RewardItem.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		listHolder holder = null; 
		// a fresh item view is inflated for every position
		if (true) {  
            holder= new listHolder();   
            convertView = LayoutInflater.from(mContext).inflate(R.layout.reward_item, parent, false);
            holder.amountnumber=(TextView) convertView.findViewById(R.id.count);
            holder.date=(TextView) convertView.findViewById(R.id.effectivedate);
            holder.type=(TextView) convertView.findViewById(R.id.type);
            holder.descSummer=(LinearLayout) convertView.findViewById(R.id.phone_foot_com);
            holder.desc=(TextView) convertView.findViewById(R.id.desc);
            holder.line=convertView.findViewById(R.id.line);
            convertView.setTag(holder);   
      }else {   
            holder = (listHolder) convertView.getTag();  
      } 
		
		// The last row hides its divider. Other rows are freshly inflated, so they keep the
		// layout's default visibility and need no reset.
		if(position == rewardList.size() - 1){
			holder.line.setVisibility(View.GONE);
		}
		holder.amountnumber.setText(rewardList.get(position).amount_txt);
		holder.date.setText(rewardList.get(position).expire_date);
		// The expiry date is grey when the item has no expire_tip and uses the reward_use_now
		// color when it has one.
		if (TextUtils.isEmpty(rewardList.get(position).expire_tip)) {
			holder.date.setTextColor(mContext.getResources().getColor(R.color.grey_text));
		} else {
			holder.date.setTextColor(mContext.getResources().getColor(R.color.reward_use_now));
		}
		holder.type.setText(rewardList.get(position).type);
		// An empty or null description hides the whole description block with GONE, which also
		// removes its space.
		if(!TextUtils.isEmpty(rewardList.get(position).description)){
			holder.descSummer.setVisibility(View.VISIBLE);
			holder.desc.setText(rewardList.get(position).description);
			
		}else {
			holder.descSummer.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Holds the looked-up views of one row.
	 */
	public class listHolder{
		public TextView amountnumber;
		public TextView type;
		public TextView date;
		public TextView desc;
		public LinearLayout descSummer;
		public View line;
	}
}
