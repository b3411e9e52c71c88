/*
 * Feeds a sticky-header list in which each position has a header (category name, icon, arrow) and
 * a body holding a nested ListView of that category's child categories. At most one position is
 * open, the one held in mExpandSectionIndex. Each bind of a header or body compares its position
 * with that index, updates mOpenItems, and records the open position's views. closeExpandView and
 * restoreExpandView then change those recorded views directly, without a rebind. A closed body is
 * hidden and given a negative bottom margin equal to its cached height. Clicks inside any child
 * list are forwarded to the listener set through setOnItemClickListener.
 */
package com.garvirio.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garvirio.android.R;
import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.model.Category;
import com.garvirio.android.model.CategoryTreeItem;
import com.garvirio.android.widget.stickylistview.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.BitSet;

public class CategoryTreeExpandStickyLvAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener, SectionIndexer,
		StickyListHeadersAdapter {
	
	/**
	 * Receives clicks from the nested child lists; the position it gets is inside the child list,
	 * not this adapter's position.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private DisplayImageOptions.Builder optionsBuilder;
	
	private Context mContext;
	private ArrayList<CategoryTreeItem> mDataList = null;
	
	private LayoutInflater mInflater;
	private int animationDuration = 500;

	/**
	 * One bit per position, true while that position's body is open; getView rewrites the bit on
	 * every bind.
	 */
	private BitSet mOpenItems = new BitSet();
	
	/**
	 * Child list height in pixels per position, computed once and reused when collapsing.
	 */
	private SparseIntArray viewHeights = new SparseIntArray(10);
	
	/**
	 * -1 means no section is open.
	 */
	private int mExpandSectionIndex = -1;
	/**
	 * The views below belong to the open section as last bound, so closeExpandView and
	 * restoreExpandView can restyle them directly.
	 */
	private ImageView mExpandNarrowIv;
	private ListView mExpandListView;
	private View mExpandHeaderView;
	private View mSplitLineView;
	
	public CategoryTreeExpandStickyLvAdapter(Context context,
			ArrayList<CategoryTreeItem> categoryList) {
		optionsBuilder = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheInMemory(true)
		.cacheOnDisk(BoxApplication.isDiskCacheAvailable)
		.bitmapConfig(Bitmap.Config.RGB_565);
		mContext = context;
		mDataList = categoryList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mDataList == null || position < 0 || position >= mDataList
				.size()) ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		itemViewHolder holder;

		if (convertView == null) {
			holder = new itemViewHolder();
			convertView = mInflater.inflate(R.layout.category_treeview_item,
					null);
			holder.mChildListView = (ListView) convertView
					.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (itemViewHolder) convertView.getTag();
		}

		CategoryTreeItem item = (CategoryTreeItem) getItem(position);

		if (item != null) {
			ArrayList<Category> childList = item.mThirdMenuList;
			// A new child adapter is built on every bind, so a recycled body always shows this
			// position's children.
			CategoryTreeExpandItemAdapter expandAdapter = new CategoryTreeExpandItemAdapter(
					mContext, childList);
			holder.mChildListView.setAdapter(expandAdapter);
			// Child clicks go to this adapter's onItemClick, which forwards them.
			holder.mChildListView.setOnItemClickListener(this);
		}
		
		//缓存view的高度
		if (viewHeights.get(position, -1) == -1) {
			// The height is computed only on a position's first bind. A -1 result (no adapter) is
			// stored but equals the sentinel, so it is computed again on the next bind.
			viewHeights.put(position, getListViewHeightBasedOnChild(holder.mChildListView));
        }
		
		if (mExpandSectionIndex == position) {
			mOpenItems.set(position, true);
			// The open body's list is kept so closeExpandView can collapse it later.
			mExpandListView = holder.mChildListView;
		} else {
			mOpenItems.set(position, false);
		}
		
		updateExpandableView(holder.mChildListView, position);

		return convertView;

	}
	
	/**
	 * 获取listview高度
	 * @param listView
	 * @return
	 */
	private int getListViewHeightBasedOnChild(ListView listView) {
		int totalHeight;
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
        if (listAdapter == null) {
            totalHeight = -1;
        } else {
        	int cnt = listAdapter.getCount();
	        // Rows times item height plus the dividers between rows. For example, 4 children at
	        // 44px with a 1px divider give 4*44 + 1*3 = 179. With no children the result is minus
	        // one divider height.
	        totalHeight = (int) (cnt * mContext.getResources().getDimension(R.dimen.category_list_lv_third_item_height))
	        		+ listView.getDividerHeight() * (cnt - 1);
        }
        return totalHeight;
    }
	
	private void updateExpandableView(View target, int position) {
		// The target must sit in a LinearLayout, or this cast fails.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) target
				.getLayoutParams();
		if (mOpenItems.get(position)) {
			target.setVisibility(View.VISIBLE);
			params.bottomMargin = 0;
		} else {
			target.setVisibility(View.GONE);
			// A negative margin the size of the cached height, for example -179, pulls the
			// following content up over the hidden body. An uncached position gets 0.
			params.bottomMargin = 0 - viewHeights.get(position, 0);
		}
		// Needed so the margin change takes effect.
		target.requestLayout();
	}
	
	@Override
	public Object[] getSections() {
		// No section labels are provided; every position is its own section.
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Sections and positions map one to one, so getSectionStart returns its argument
		// unchanged.
		return sectionIndex;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		headerViewHolder holder;
		if (convertView == null) {
			holder = new headerViewHolder();
			convertView = mInflater.inflate(R.layout.category_treeview_list_item,
					null);
			holder.mTitleTv = (TextView) convertView
					.findViewById(R.id.category_title);
			holder.mIconIv = (ImageView) convertView.findViewById(R.id.category_icon);
			holder.mNarrowIv = (ImageView) convertView.findViewById(R.id.category_narrow);
			holder.mBackgroundView = convertView.findViewById(R.id.list_item_relative_layout);
			holder.mSplitLineView = convertView.findViewById(R.id.split_line_0);
			holder.mTitleTv.getPaint().setFakeBoldText(true);
			convertView.setTag(holder);
		} else {
			holder = (headerViewHolder) convertView.getTag();
		}

		CategoryTreeItem item = (CategoryTreeItem) getItem(position);
		if (item != null) {
			holder.mTitleTv.setText(item.category_name);
			ImageLoader.getInstance().displayImage(item.category_icon, holder.mIconIv, optionsBuilder.build());
		}
		boolean isOpen = (mExpandSectionIndex == position);
		if (isOpen) {
			// Every bind of the open header, recycled view or not, shows it open and records its
			// views, so closeExpandView reverts the view that shows it now.
			holder.mSplitLineView.setVisibility(View.GONE);
			holder.mBackgroundView.setBackgroundResource(R.drawable.list_item_up_bk);
			holder.mNarrowIv.setImageResource(R.drawable.arrow_up_icon);
			mExpandNarrowIv = holder.mNarrowIv;
			mExpandHeaderView = holder.mBackgroundView;
			mSplitLineView = holder.mSplitLineView;
		} else {
			// A recycled header may last have shown the open style, so the closed style is set
			// explicitly.
			holder.mSplitLineView.setVisibility(View.VISIBLE);
			holder.mBackgroundView.setBackgroundResource(R.drawable.list_item_down_bk);
			holder.mNarrowIv.setImageResource(R.drawable.arrow_down_icon);
		}
		return convertView;
	}
	
	@Override
	public long getHeaderId(int position) {
		// Each position has its own header, matching the one-to-one section mapping.
		return position;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With no listener set, child clicks are dropped.
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(parent, view, position, id);
		}
	}

	public int getSectionStart(int itemPosition) {
		return getPositionForSection(getSectionForPosition(itemPosition));
	}
	
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	/**
	 * @return the mExpandSectionIndex
	 */
	public int getExpandSectionIndex() {
		return mExpandSectionIndex;
	}

	/**
	 * @param mExpandSectionIndex the mExpandSectionIndex to set
	 */
	public void setExpandSectionIndex(int mExpandSectionIndex) {
		// Only stores the index; views change on their next bind or through restoreExpandView.
		this.mExpandSectionIndex = mExpandSectionIndex;
	}
	
	public boolean isHeaderExpand(int itemPos) {
		// Reflects the most recent getView bind of that position.
		return mOpenItems.get(itemPos);
	}
	
	public void closeExpandView(int position) {
		// The index is cleared first so later binds show every position closed. The position given
		// must be the one that was open, because its bit and cached height are used to collapse
		// the recorded list.
		mExpandSectionIndex = -1;
		if (mExpandListView != null) {
			mOpenItems.set(position, false);
			updateExpandableView(mExpandListView, position);
			// References are dropped after use so a later call does not restyle views that have
			// since been recycled for other rows.
			mExpandListView = null;
		}
		
		if (mExpandNarrowIv != null) {
			mExpandNarrowIv.setImageResource(R.drawable.arrow_down_icon);
			mExpandNarrowIv = null;
		}
		if (mExpandHeaderView != null) {
			mExpandHeaderView.setBackgroundResource(R.drawable.list_item_down_bk);
			mExpandHeaderView = null;
		}
		if (mSplitLineView != null) {
			mSplitLineView.setVisibility(View.VISIBLE);
			mSplitLineView = null;
		}
	}
	
	/**
	 * Reapplies the open header style to the recorded views when a section is open, then drops the
	 * references. The body list is not changed here.
	 */
	public void restoreExpandView() {
		if (mExpandSectionIndex != -1) {
			if (mExpandNarrowIv != null) {
				mExpandNarrowIv.setImageResource(R.drawable.arrow_up_icon);
				mExpandNarrowIv = null;
			}
			if (mExpandHeaderView != null) {
				mExpandHeaderView.setBackgroundResource(R.drawable.list_item_up_bk);
				mExpandHeaderView = null;
			}
			if (mSplitLineView != null) {
				mSplitLineView.setVisibility(View.GONE);
				mSplitLineView = null;
			}
		}
	}
	
	/**
	 * Drops the recorded views without changing how they look.
	 */
	public void clearView() {
		mExpandListView = null;
		mExpandNarrowIv = null;
		mExpandHeaderView = null;
		mSplitLineView = null;
	}
	
	/**
	 * After this, mInflater is null, so no new rows may be inflated.
	 */
	public void releaseResource() {
		mInflater = null;
		mExpandNarrowIv = null;
		mExpandListView = null;
		mExpandHeaderView = null;
		mSplitLineView = null;
		mOpenItems.clear();
		viewHeights.clear();
	}
	
	static class headerViewHolder {
		private TextView mTitleTv;
		private ImageView mIconIv;
		private ImageView mNarrowIv;
		private View mBackgroundView;
		private View mSplitLineView;
	}

	static class itemViewHolder {
		private ListView mChildListView;
	}
}
