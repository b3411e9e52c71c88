/*
 * Suggests complete email addresses while the user types. The adapter's Filter runs suggest() on
 * the current text in a worker thread. publishResults then swaps in the new list on the UI thread
 * and refreshes the drop-down. Suggestions follow the order of the fixed domain list.
 */
package com.garvirio.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Email box that completes the typed name with common mail domains: "tom" suggests
 * "tom@qq.com", "tom@163.com", ...; "tom@g" suggests only the domains starting with "g".
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {
	private static final String[] MAIL_DOMAINS = { "qq.com", "163.com", "126.com", "sina.com",
			"sohu.com", "gmail.com", "hotmail.com", "outlook.com", "yahoo.com" };

	public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A threshold of 1 starts suggesting from the first typed character.
		setThreshold(1);
		setAdapter(new EmailAdapter());
	}

	/**
	 * Builds "name@domain" for every domain that starts with what follows the '@'. Nothing is
	 * suggested for an empty name, a second '@', or an address already complete.
	 */
	static List<String> suggest(String text) {
		List<String> result = new ArrayList<String>();
		if (text == null) {
			return result;
		}
		// Trimming removes surrounding spaces, so " tom " gives the same suggestions as "tom".
		text = text.trim();
		int at = text.indexOf('@');
		String name = at < 0 ? text : text.substring(0, at);
		String domain = at < 0 ? "" : text.substring(at + 1).toLowerCase();
		// "@qq.com" (empty name) and "a@b@c" (a second '@') end here with no suggestions.
		if (name.length() == 0 || domain.indexOf('@') >= 0) {
			return result;
		}
		for (String d : MAIL_DOMAINS) {
			if (d.startsWith(domain) && !d.equals(domain)) {
				result.add(name + "@" + d);
			}
		}
		return result;
	}

	private class EmailAdapter extends BaseAdapter implements Filterable {
		private List<String> mItems = new ArrayList<String>();

		@Override
		public int getCount() {
			return mItems.size();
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
			// A recycled TextView is reused as it is; only new ones get the padding and styling.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(getContext());
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
						getResources().getDisplayMetrics());
				tv.setPadding(pad, pad, pad, pad);
				tv.setSingleLine(true);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tv.setTextColor(Color.DKGRAY);
			}
			tv.setText(mItems.get(position));
			return tv;
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<String> list = suggest(constraint == null ? null : constraint.toString());
					FilterResults results = new FilterResults();
					results.values = list;
					results.count = list.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// The whole list is replaced, not edited, so the adapter never holds a list
					// the filter thread is still changing.
					mItems = (List<String>) results.values;
					// With no results, notifyDataSetInvalidated() lets the drop-down drop the
					// suggestions it was showing.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
	}
}
