/*
 * Shows the choices of one custom SKU option as rows with a name and, when the price is positive,
 * a "+" surcharge in the app's currency format. Rows are reused through a ViewHolder kept in the
 * view's tag, so every bind has to set both fields.
 */
package com.garvirio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.model.Sku;
import com.garvirio.android.util.AppConfigUtil;

import java.util.ArrayList;

/**
 * Choices of one custom option in the bottom pop list: the choice's name and, when it costs
 * extra, the surcharge. Positions map one to one onto the given list.
 */
public class CustomSkuItemSelectAdapter extends BaseAdapter {

	private ArrayList<Sku.CustomSkuItem> mItems;
	private LayoutInflater mInflater;

	public CustomSkuItemSelectAdapter(Context context, ArrayList<Sku.CustomSkuItem> items) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.list_item_title);
			holder.price = (TextView) convertView.findViewById(R.id.list_item_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Sku.CustomSkuItem item = mItems.get(position);
		holder.name.setText(item.name);
		// Only a price above zero is shown: 2.5 becomes "+" followed by the currency-formatted
		// 2.5. A price of zero or below hides the field. The field must be hidden again here
		// because a reused row may still show an earlier surcharge.
		if (item.price > 0) {
			holder.price.setVisibility(View.VISIBLE);
			holder.price.setText("+" + AppConfigUtil.getInstance().getCurrencyFormat(item.price));
		} else {
			holder.price.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView price;
	}
}
