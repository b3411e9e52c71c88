/*
 * Lists recently viewed products in a waterfall list, paged from the local BrowseHistory store 12
 * at a time. Each page is sent with RecentlyViewGetRequest to fetch product data. While the list
 * scrolls, a floating label shows today, yesterday or the visit date of the first visible item. In
 * selection mode, taps toggle items into mSelectedDataList and tell a listener when all or not all
 * items are checked. Deletion removes the selected items from both the list and the store.
 */
package com.garvirio.android.shakefragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.adapter.ProductListAdapter;
import com.garvirio.android.model.BrowseHistoryData;
import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.boughttogether.RecentlyViewGetRequest;
import com.garvirio.android.shakeactivity.ProductDetailActivity;
import com.garvirio.android.util.BrowseHistory;
import com.garvirio.android.widget.waterfall.PLA_AbsListView;
import com.garvirio.android.widget.waterfall.PLA_AdapterView;
import com.garvirio.android.widget.waterfall.WaterfallPullRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 最近浏览
 * 
 */
public class BrowseHistoryFragment extends WaterfallListFragment {
	/**
	 * Holds the same ProductInfo objects that are in mDataList, so removeAll on either list
	 * matches the same entries.
	 */
	private ArrayList<ProductInfo> mSelectedDataList = new ArrayList<ProductInfo>();

	private TextView mDateView;
	/**
	 * Dates use yyyy-MM-dd, so plain string comparison orders them by date.
	 */
	private String mTodayDate;
	private String mYesterdayDate;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initDateView(view);
		setOnExtroScrollListener(mOnScrollListener);
		setNullTipMsg(mContext.getResources().getString(R.string.brower_history_null_tip));
	}

	@Override
	public void onDestroy() {
		if (mSelectedDataList != null) {
			mSelectedDataList.clear();
			mSelectedDataList = null;
		}
		mOnItemClickListener = null;
		mOnScrollListener = null;
		super.onDestroy();
	}

	@Override
	protected void initAdapter() {
		// The adapter is built over mDataList itself, so edits to that list show after
		// notifyDataSetChanged.
		mListViewAdapter = new ProductListAdapter(mContext, mDataList, mOnClickListener);
		mListViewAdapter.displayFavoriteView();
		mListViewAdapter.setSelectView();
	}

	@Override
	protected void configureListView(WaterfallPullRefreshListView listView) {
		if (listView != null) {
			// Pull-to-refresh is off; further pages come only through the load-more path.
			listView.setEnablePullRefresh(false);
			listView.setOnItemClickListener(mOnItemClickListener);
		}
	}

	@Override
	public void loadListData() {
		setListRequestType(RequestType.TYPE_BOUGHTTOGETHERS_RECENTLYVIEW_GET);
		mPageSize = 12;
		// Offset is (page - 1) * 12; page 3 reads entries 24 to 35.
		List<BrowseHistoryData> dataList = BrowseHistory.getInstance().get((mPageNo - 1) * mPageSize, mPageSize);
		// An empty first page shows the shop-now view. An empty later page stops further loads and
		// removes the load-more footer.
		if (dataList == null || dataList.size() == 0) {
			if (mPageNo == 1) {
				displayShopNowView();
			} else {
				mNoMoreLoad = true;
				removeLoadMoreView();
			}
		} else {
			// Builds a JSON array by hand with raw, unquoted values. A pid of 5 viewed 2 times
			// gives {"item_id":5,"times":2,"visit_time":...}, with later entries prefixed by a
			// comma.
			StringBuilder viewItems = new StringBuilder("[");
			BrowseHistoryData browseHistoryData = dataList.get(0);
			viewItems.append("{\"item_id\":");
			viewItems.append(browseHistoryData.pid);
			viewItems.append(",\"times\":");
			viewItems.append(browseHistoryData.times);
			viewItems.append(",\"visit_time\":");
			viewItems.append(browseHistoryData.visitTime);
			viewItems.append("}");
			for (int i = 1; i < dataList.size(); i++) {
				BrowseHistoryData data = dataList.get(i);
				viewItems.append(",{\"item_id\":");
				viewItems.append(data.pid);
				viewItems.append(",\"times\":");
				viewItems.append(data.times);
				viewItems.append(",\"visit_time\":");
				viewItems.append(data.visitTime);
				viewItems.append("}");
			}
			viewItems.append("]");
			RecentlyViewGetRequest request = new RecentlyViewGetRequest(this);
			request.get(viewItems.toString(), mFields);
		}
	}

	private PLA_AdapterView.OnItemClickListener mOnItemClickListener = new PLA_AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
			// List positions include header views; with one header, position 3 maps to data index
			// 2.
			final int i = position - ((WaterfallPullRefreshListView) parent).getHeaderViewsCount();
			if (i < 0 || mDataList == null || i >= mDataList.size()) {
				return;
			}
			ProductInfo productInfo = mDataList.get(i);
			if (productInfo == null) {
				return;
			}
			// In selection mode a tap toggles the item; otherwise it opens the product detail
			// screen.
			if (mListViewAdapter != null && mListViewAdapter.isDisplaySelectView()) {
				if (productInfo.is_selected) {
					productInfo.is_selected = false;
					if (mSelectedDataList != null) {
						// removeAll with a one-item list drops every equal entry, where
						// remove(Object) would drop only the first.
						ArrayList<ProductInfo> removeList = new ArrayList<ProductInfo>();
						removeList.add(productInfo);
						mSelectedDataList.removeAll(removeList);
						removeList.clear();
						// Any deselection leaves fewer selected than listed, so the select-all
						// control is unchecked.
						if (mSelectedDataList.size() < mDataList.size()) {
							if (mDeletAllBtnCheckedListener != null) {
								mDeletAllBtnCheckedListener.onAllChecked(false);
							}
						}
					}
				} else {
					productInfo.is_selected = true;
					if (mSelectedDataList != null) {
						mSelectedDataList.add(productInfo);
						// Checked only by size, so the listener hears true once the counts match.
						if (mSelectedDataList.size() == mDataList.size()) {
							if (mDeletAllBtnCheckedListener != null) {
								mDeletAllBtnCheckedListener.onAllChecked(true);
							}
						}
					}
				}
				mListViewAdapter.notifyDataSetChanged();
			} else {
				Intent detailIntent = new Intent(mContext, ProductDetailActivity.class);
				detailIntent.putExtra("product_id", productInfo.item_id);
				startActivity(detailIntent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	};

	private PLA_AbsListView.OnScrollListener mOnScrollListener = new PLA_AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
			// scrolling has stopped
			if (scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// The label shows only while the list is moving.
				mDateView.setVisibility(View.GONE);
			} else {
				showDateView();
			}
		}

		@Override
		public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Recomputed on every scroll callback, so the label follows the first visible item.
			calcDate(firstVisibleItem);
		}
	};

	private void initDateView(View view) {
		mDateView = (TextView) view.findViewById(R.id.date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		String temp = sdf.format(calendar.getTime());
		// mTodayDate starts null, so the first call always sets both dates. Calendar.add rolls
		// back across month and year boundaries.
		if (!temp.equals(mTodayDate)) {
			mTodayDate = temp;
			calendar.add(Calendar.DATE, -1);
			mYesterdayDate = sdf.format(calendar.getTime());
		}
	}

	private void showDateView() {
		if (mListViewAdapter == null || mListViewAdapter.getCount() == 0) {
			mDateView.setVisibility(View.GONE);
			return;
		}
		mDateView.setVisibility(View.VISIBLE);
		mDateView.bringToFront();
		// An empty label is filled from item 0 so it never shows blank.
		if (TextUtils.isEmpty(mDateView.getText())) {
			calcDate(0);
		}
	}

	private void calcDate(int firstVisibleItem) {
		if (mListViewAdapter == null) {
			mDateView.setVisibility(View.GONE);
			return;
		}
		ProductInfo productInfo = (ProductInfo) mListViewAdapter.getItem(firstVisibleItem);
		if (productInfo == null) {
			mDateView.setVisibility(View.GONE);
			return;
		}
		// An empty date shows yesterday, and a date before yesterday is shown as is. A date equal
		// to yesterday sorts before today, so it shows yesterday. Anything else shows today.
		String date = BrowseHistory.getInstance().getVisitDate(productInfo.item_id);
		if (TextUtils.isEmpty(date)) {
			mDateView.setText(R.string.yesterday);
		} else if (date.compareToIgnoreCase(mYesterdayDate) < 0) {
			mDateView.setText(date);
		} else if (date.compareToIgnoreCase(mTodayDate) < 0) {
			mDateView.setText(R.string.yesterday);
		} else {
			mDateView.setText(R.string.today);
		}
	}

	/**************************** 删除 *****************************/
	private DeletAllCeckBoxChangedListener mDeletAllBtnCheckedListener;

	public interface DeletAllCeckBoxChangedListener {
		void onAllChecked(boolean isAllChecked);
	}

	public void setDeletAllCeckBoxChangedListener(DeletAllCeckBoxChangedListener listener) {
		mDeletAllBtnCheckedListener = listener;
	}

	public void setSelectViewStatus(boolean isDisplaySelectView) {
		// Does nothing before the adapter exists.
		if (mListViewAdapter != null) {
			if (isDisplaySelectView) {
				mListViewAdapter.displaySelectView();
			} else {
				mListViewAdapter.hideSelectView();
			}
		}
	}

	/**
	 * @param isSelectedAll
	 *            设置删除标志
	 */
	public void setItemSelectStatus(boolean isSelectedAll) {
		// Marks or unmarks every item, then makes the selection list a full copy of mDataList or
		// empty to match.
		for (ProductInfo productInfo : mDataList) {
			if (isSelectedAll) {
				productInfo.is_selected = true;
			} else {
				productInfo.is_selected = false;
			}
		}
		if (isSelectedAll) {
			mSelectedDataList.clear();
			mSelectedDataList.addAll(mDataList);
		} else {
			mSelectedDataList.clear();
		}
		if (mListViewAdapter != null) {
			mListViewAdapter.notifyDataSetChanged();
		}
	}

	public boolean hasDeleteData() {
		// True only when at least one item is selected.
		return mSelectedDataList == null || mSelectedDataList.size() == 0 ? false : true;
	}

	public void deleteListData() {
		browseHistoryRemove();
	}

	/**
	 * 删除最近浏览
	 */
	private void browseHistoryRemove() {
		// When every listed item is selected (by size), they are removed from the store and page 1
		// is read again: pages not yet loaded may still hold history, and with none left the
		// empty view shows. Otherwise only the selected items are removed from the list and the
		// store.
		if (mDataList.size() == mSelectedDataList.size()) {
			mDataList.clear();
			BrowseHistory.getInstance().delete(mSelectedDataList);
			loadListData(true);
		} else {
			mDataList.removeAll(mSelectedDataList);
			BrowseHistory.getInstance().delete(mSelectedDataList);
		}
		// Cleared in both branches so the next selection starts empty.
		mSelectedDataList.clear();
		if (mListViewAdapter != null) {
			mListViewAdapter.notifyDataSetChanged();
		}
	}
}
