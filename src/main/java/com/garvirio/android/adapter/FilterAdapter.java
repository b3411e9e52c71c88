/*
 * Turns a list of narrow-search categories into list rows that show each name with a result count
 * in parentheses. The constructor copies names and counts into two arrays aligned by index with
 * the category list. It keeps that list for each row's focus, selection and child flags. getView
 * reads all three by the same position, styles the row from the flags and hides the divider under
 * the last row. A category with no count gets the sum of its children's counts.
 */
package com.garvirio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.NarrowCategory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {
	private static final ILogger logger = LoggerFactory.getLogger("NarrowSearchActivity FilterAdapter");
	private Context mContext;
	private String[] datas = null;// 列表中显示的数据
	/**
	 * Count text per row, at the same index as datas; after construction no entry is null.
	 */
	private String[] resultCount = null;
	private int mSelectPos = -1;// 当前选中的position
	private LayoutInflater mInflater;

	public void setmSelectPos(int pos) {
		this.mSelectPos = pos;
	}

	/**
	 * Source categories, read for row state; getCount is driven by datas, which has the same
	 * length.
	 */
	ArrayList<NarrowCategory> resultListCategory;

	public FilterAdapter(Context context, ArrayList<NarrowCategory> trdArray) {
		this.mContext = context;

		String[] ds = new String[trdArray.size()];
		String[] rSc = new String[trdArray.size()];
		for (int i = 0; i < trdArray.size(); i++) {
			NarrowCategory trdObj = trdArray.get(i);

			String name = trdObj.display_text;
			// Null or empty names become "", so datas holds no nulls.
			if (name != null && !name.equalsIgnoreCase("")) {
				ds[i] = trdObj.display_text;
			} else {
				ds[i] = "";
			}

			String number = trdObj.count;
			if (number != null && !number.equalsIgnoreCase("")) {
				rSc[i] = number;
			} else {// 如果品牌下面的count为null, 则需要计算它的子元素下所有的count的和
				// This branch needs subItemList to be non-null. A child count that is null or not
				// an integer throws, is logged and adds nothing, so children "3", "x", "5" give
				// "8".
				int total_count = 0;
				ArrayList<NarrowCategory> children_nc = trdObj.subItemList;
				int child_size = children_nc.size();
				for (int j = 0; j < child_size; j++) {
					try {
						String child_count = children_nc.get(j).count;
						total_count += Integer.parseInt(child_count);
					} catch (Exception e) {
						logger.e(e.getMessage());
					}
				}
				// The children's sum is shown as the "(n)" suffix.
				rSc[i] = String.valueOf(total_count);
			}
		}
		this.datas = ds;
		this.resultCount = rSc;
		this.resultListCategory = trdArray;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return datas != null ? datas.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas != null ? datas[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.narrowresult_listitem, null);
		}
		String price = datas[position];
		String count = resultCount[position];
		RelativeLayout rlLayout = (RelativeLayout) convertView.findViewById(R.id.rl_narrow_filter);
		TextView tvName = (TextView) convertView.findViewById(R.id.narrow_listitem_textView);
		View viewKnow = convertView.findViewById(R.id.selectcorrent);
		// Focus takes priority over selection: a focused row gets the highlighted background and
		// white text, with the check mark hidden.
		if (resultListCategory.get(position).is_focused && rlLayout != null) {
			rlLayout.setBackgroundResource(R.drawable.narrow_result_selected);
			tvName.setTextColor(mContext.getResources().getColor(R.color.white));
			viewKnow.setVisibility(View.INVISIBLE);
		} else {
			rlLayout.setBackgroundResource(0);
			if (resultListCategory.get(position).is_selected) {
				viewKnow.setVisibility(View.VISIBLE);
				tvName.setTextColor(mContext.getResources().getColor(R.color.text_color_red));
			} else {
				tvName.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
				viewKnow.setVisibility(View.INVISIBLE);
			}
			// Rows with children never show the check mark, even when selected.
			if (resultListCategory.get(position).subItemList != null && resultListCategory.get(position).subItemList.size() > 0) {
				viewKnow.setVisibility(View.INVISIBLE);
			}
		}

		logger.v(" price : " + price);
		if (price != null) {
			try {
				price = new String(price.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Strips the currency prefix, so "USD 10-20" with count "5" is shown as "10-20(5)".
			price = price.replace("USD ", "");
		}
		logger.v(" replaced price : " + price);
		if (count != null && !count.equalsIgnoreCase("")) {
			tvName.setText(price + "(" + count + ")");
		} else {
			tvName.setText(price);

		}
		// The divider is hidden only on the last row, so the list ends without a trailing line.
		if (position == this.resultListCategory.size() - 1) {
			convertView.findViewById(R.id.cutline).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.cutline).setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}
