/*
 * Shows the top level of a product category tree as an expandable list with sticky headers, and
 * sends each tap either to a product list or to a deeper menu screen. The fragment requests the
 * tree from root cid "0". onSuccess hands the reply to refreshFirstMenuCategory, which refills
 * mGroupList (the list the adapter reads) and then switches among the loading, result, no-result
 * and error views. mGroupList and the adapter outlive the view, so a rebuilt view reuses the data
 * and restores the expanded section instead of reloading. The host activity must implement
 * IShowProductListListener and be a RootActivity.
 */
package com.garvirio.android.shakefragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garvirio.android.R;
import com.garvirio.android.adapter.CategoryTreeExpandItemAdapter;
import com.garvirio.android.adapter.CategoryTreeExpandStickyLvAdapter;
import com.garvirio.android.fragment.BaseFragment;
import com.garvirio.android.fragment.HomeBaseFragment;
import com.garvirio.android.model.Category;
import com.garvirio.android.model.CategoryTreeBean;
import com.garvirio.android.model.CategoryTreeItem;
import com.garvirio.android.model.ProductListData;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.category.CategoriesTreeRequest;
import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.widget.LoadingInfoView;
import com.garvirio.android.widget.actionBarWrapper.LightNavActionBarWrapper;
import com.garvirio.android.widget.slideExpandablelistview.CategoryStickyExpandListView;
import com.garvirio.android.widget.stickylistview.StickyListHeadersListView;

import java.util.ArrayList;

/**
 * 类目模块
 */
public class CategoryFragment extends HomeBaseFragment implements
		LightNavActionBarWrapper.IRightButtonClickListener {
	private LoadingInfoView mLoadingInfoView;
	private View mNoResultView;
	private CategoryStickyExpandListView mStickyListView;
	/**
	 * Shared with the adapter by reference and refilled in place, so notifyDataSetChanged alone is
	 * enough to update the list.
	 */
	private ArrayList<CategoryTreeItem> mGroupList = new ArrayList<CategoryTreeItem>();
	private CategoryTreeExpandStickyLvAdapter mCategoryTreeExpandableLvAdapter;
	/**
	 * Set in onViewCreated and cleared in onDestroyView, so a product tap after the view is gone
	 * does nothing.
	 */
	private BaseFragment.IShowProductListListener mCallback;

	private LoadingInfoView.RefreshListener mRefreshListener;
	private AdapterView.OnItemClickListener mOnCategoryTreeItemClickLsn;
	private StickyListHeadersListView.OnHeaderClickListener mOnHeaderClickListener;

	/**
	 * Runs once per fragment instance from onCreate, before initView attaches the listeners, so
	 * they survive view rebuilds.
	 */
	private void createListener() {
		mRefreshListener = new LoadingInfoView.RefreshListener() {
			public void onRefresh() {
				loadFirstListData();
			}
		};

		mOnCategoryTreeItemClickLsn = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The parent's adapter is the item adapter of the tapped section; any other
				// adapter type is ignored.
				BaseAdapter ba = (BaseAdapter) parent.getAdapter();
				if (ba instanceof CategoryTreeExpandItemAdapter) {
					ArrayList<Category> allList = ((CategoryTreeExpandItemAdapter) ba)
							.getAllData();
					if (allList != null && allList.size() > 0
							&& position >= 0 && position < allList.size()) {
						Category itemClick = allList.get(position);
						if (itemClick != null) {
							// Only an is_parent of "False", in any letter case, opens the product
							// list. Any other value, null included, opens a
							// CategoryTreeMenuFragment for that cid with the category name as its
							// title.
							if ("False".equalsIgnoreCase(itemClick.is_parent)) {
								skipToProductList(itemClick);
							} else {
								Bundle b = new Bundle();
								b.putString("title", itemClick.category_name);
								b.putString("cid", itemClick.cid);
								((RootActivity) mContext)
										.switchFramgmet(
												mContext,
												CategoryTreeMenuFragment.class
														.getName(), b);
							}
						}
					}
				}
			}

		};

		mOnHeaderClickListener = new StickyListHeadersListView.OnHeaderClickListener() {

			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header,
					int itemPosition, long headerId, boolean currentlySticky) {
				// Tapping a header lets the list view itself expand or collapse that section.
				if (mStickyListView != null) {
					mStickyListView.performExpandToggleViewClick(l, header,
							itemPosition);
				}
			}

		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.category_layout, container,
				false);

		initView(rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Throws ClassCastException if the host activity does not implement
		// IShowProductListListener.
		mCallback = (BaseFragment.IShowProductListListener) mContext;
		// Loads only when no data is held, so coming back to this fragment with a filled list
		// skips the request.
		if (mGroupList.size() == 0) {
			loadFirstListData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mCallback = null;

	}

	@Override
	public void onDestroy() {
		mRefreshListener = null;
		mOnCategoryTreeItemClickLsn = null;

		// Empties the shared list and lets the adapter release what it holds before the fragment
		// is destroyed.
		mGroupList.clear();
		if (mCategoryTreeExpandableLvAdapter != null) {
			mCategoryTreeExpandableLvAdapter.releaseResource();
		}

		super.onDestroy();

	}

	private void initView(View rootView) {
		initTitleBar();

		mNoResultView = rootView
				.findViewById(R.id.category_main_no_result_view);
		mLoadingInfoView = (LoadingInfoView) rootView
				.findViewById(R.id.category_main_loading_info_view);
		mLoadingInfoView.setRefreshListener(mRefreshListener);
		mStickyListView = (CategoryStickyExpandListView) rootView
				.findViewById(R.id.category_main_listview);

		// A new adapter is built only the first time. On a rebuilt view, the kept adapter
		// re-expands its saved section and tells the new list view which section index is open.
		if (mCategoryTreeExpandableLvAdapter == null) {
			mCategoryTreeExpandableLvAdapter = new CategoryTreeExpandStickyLvAdapter(
					mContext, mGroupList);
		} else {

			// 恢复展开
			mCategoryTreeExpandableLvAdapter.restoreExpandView();
			mStickyListView
					.setExpandSectionIndex(mCategoryTreeExpandableLvAdapter
							.getExpandSectionIndex());
		}
		mCategoryTreeExpandableLvAdapter
				.setOnItemClickListener(mOnCategoryTreeItemClickLsn);

		mStickyListView.setAdapter(mCategoryTreeExpandableLvAdapter);

		mStickyListView.setOnHeaderClickListener(mOnHeaderClickListener);
	}

	private void initTitleBar() {
		mLightNavActionBarWrapper.setLeftButtonVisible(View.VISIBLE);

		mLightNavActionBarWrapper
				.setLeftButtonImg(R.drawable.actionbar_home_logo);
		mLightNavActionBarWrapper.setTitleVisible(View.VISIBLE);
		mLightNavActionBarWrapper.setTitle(R.string.category_title);
		mLightNavActionBarWrapper.setRightButtonVisible(View.VISIBLE);
		mLightNavActionBarWrapper
				.setRightButtonImg(R.drawable.btn_topbar_search_selector);
		mLightNavActionBarWrapper.setOnRightButtonClickListener(this);

	}

	/**
	 * Shows the loading state and requests the category tree from root cid "0". The reply arrives
	 * through onSuccess or onFailure.
	 */
	private void loadFirstListData() {
		showLoadingView();
		CategoriesTreeRequest categoriesTreeRequest = new CategoriesTreeRequest(
				this);
		categoriesTreeRequest.setHoursCache(2);
		String cid = "0";
		categoriesTreeRequest.get(cid, 2);

	}

	private void refreshFirstMenuCategory(CategoryTreeBean listBean) {
		ArrayList<CategoryTreeItem> dataList = listBean.mSecondMenuList;
		// Proceeds only when the second-level list is non-null and has at least one item.
		// Otherwise the no-result view is shown and the earlier data stays in mGroupList.
		if (dataList != null && (dataList == null || dataList.size() > 0)) {
			mGroupList.clear();

			mGroupList.addAll(dataList);

			if (mCategoryTreeExpandableLvAdapter != null) {
				mCategoryTreeExpandableLvAdapter.notifyDataSetChanged();
			}

			if (mStickyListView != null) {
				// Scrolls back to the first row after new data arrives.
				mStickyListView.setSelection(0);
			}
			showResultView();
		} else {
			showNoResultView();
		}

	}

	private void skipToProductList(Category item) {
		ProductListData pData = new ProductListData();
		pData.mCId = item.cid;
		pData.mTitle = item.category_name;
		pData.mFromType = "category_type";
		pData.isNARROW = false;
		if (mCallback != null) {
			mCallback.onProductListClick(pData);
		}
	}

	@Override
	public void onSuccess(RequestType requestType, Object obj) {
		// An exception while applying the reply triggers a reload and increments the counter, and
		// a completed pass resets the counter to 0. For example, if MAX_RETRY were 2, the counter
		// goes 0 to 1 to 2 over two failing replies, and the third failing reply shows the error
		// view.
		try {
			switch (requestType) {
			case TYPE_CATEGORIES_TREE_GET:
				if (obj instanceof CategoryTreeBean) {
					refreshFirstMenuCategory((CategoryTreeBean) obj);
				}

				break;
			default:
				break;
			}
			mRetryCount = 0;
		} catch (Exception e) {
			if (mRetryCount < MAX_RETRY) {
				loadFirstListData();
				mRetryCount += 1;
			} else {
				onFailure(requestType, null);
			}
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object error) {
		String errorStr = (String) error;
		if (TextUtils.isEmpty(errorStr)) {
			showErrorView(null);
		} else {
			showErrorView(errorStr);
		}
	}

	/**
	 * Each show* method leaves exactly one of the loading view, the no-result view and the list
	 * visible.
	 */
	private void showErrorView(String errorStr) {
		mLoadingInfoView.setVisibility(View.VISIBLE);
		mLoadingInfoView.showError(true);
		mNoResultView.setVisibility(View.GONE);
		mStickyListView.setVisibility(View.GONE);
	}

	private void showLoadingView() {
		mLoadingInfoView.setVisibility(View.VISIBLE);
		mLoadingInfoView.showLoading();
		mNoResultView.setVisibility(View.GONE);
		mStickyListView.setVisibility(View.GONE);
	}

	private void showResultView() {
		mLoadingInfoView.setVisibility(View.GONE);
		mNoResultView.setVisibility(View.GONE);
		mStickyListView.setVisibility(View.VISIBLE);
	}

	private void showNoResultView() {
		mLoadingInfoView.setVisibility(View.GONE);
		mNoResultView.setVisibility(View.VISIBLE);
		mStickyListView.setVisibility(View.GONE);
	}

	@Override
	public void onRightButtonClick() {
		// The search button on the right of the title bar opens search through the action bar
		// wrapper.
		mLightNavActionBarWrapper.showSearch();
	}

}
