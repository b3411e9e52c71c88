/*
 * Shows the child categories of one category as a flat list and opens a product list when one is
 * tapped. It reads cid and title from its arguments and requests that category's menu. It drops
 * entries whose count is "0" and fills mGroupList, which the adapter reads directly. Replies come
 * back through onSuccess and onFailure, which switch among the loading, result, no-result and
 * error views. The left title-bar button goes back through RootActivity, and the host must
 * implement IShowProductListListener.
 */
package com.garvirio.android.shakefragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garvirio.android.R;
import com.garvirio.android.adapter.CategoryTreeMenuItemAdapter;
import com.garvirio.android.fragment.BaseFragment;
import com.garvirio.android.fragment.HomeBaseFragment;
import com.garvirio.android.model.Category;
import com.garvirio.android.model.CategoryMenuListBean;
import com.garvirio.android.model.ProductListData;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.category.CategoryDataRequest;
import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.widget.LoadingInfoView;
import com.garvirio.android.widget.actionBarWrapper.LightNavActionBarWrapper;

import java.util.ArrayList;

public class CategoryTreeMenuFragment extends HomeBaseFragment {
	private LoadingInfoView mLoadingInfoView;
	private View mNoResultView;
	private ListView mListView;
	/**
	 * Shared with the adapter, so refreshDataList refills it in place and then notifies the
	 * adapter.
	 */
	private ArrayList<Category> mGroupList = new ArrayList<Category>();
	private CategoryTreeMenuItemAdapter mAdapter;
	private String mCid;
	private String mTitle;
	private BaseFragment.IShowProductListListener mCallback;
	private LoadingInfoView.RefreshListener mRefreshListener;
	private AdapterView.OnItemClickListener mOnCategoryTreeItemClickLsn;
	private LightNavActionBarWrapper.ILeftButtonClickListener mLeftBtnClickLsn;

	/**
	 * Called once from onCreate, so the listeners exist before onCreateView wires them into the
	 * title bar and the list.
	 */
	private void createListener() {
		mLeftBtnClickLsn = new LightNavActionBarWrapper.ILeftButtonClickListener() {

			@Override
			public void onLeftButtonClick() {
				// Back is forwarded only when the host is a RootActivity. Otherwise the button
				// does nothing.
				if (mContext instanceof RootActivity) {
					((RootActivity) mContext).onBackPressed();
				}
			}
		};
		mRefreshListener = new LoadingInfoView.RefreshListener() {
			public void onRefresh() {
				loadCategoryDetailListData();
			}
		};

		mOnCategoryTreeItemClickLsn = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				BaseAdapter ba = (BaseAdapter) parent.getAdapter();
				// The position is checked against the adapter count before the item is read and
				// cast to Category.
				if (position >= 0 && position < ba.getCount()) {
					Category itemClick = (Category) ba.getItem(position);
					if (itemClick != null) {
						ProductListData pData = new ProductListData();
						pData.mCId = itemClick.cid;
						pData.mTitle = itemClick.category_name;
						pData.mFromType = "category_type";
						pData.isNARROW = false;
						if (mCallback != null) {
							mCallback.onProductListClick(pData);
						}
					}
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
		// Set before the view is inflated and cleared in onDestroyView. The cast throws if the
		// host does not implement the listener.
		mCallback = (BaseFragment.IShowProductListListener) mContext;
		View rootView = inflater.inflate(R.layout.category_tree_menu_layout,
				container, false);
		// 获取默认cid数据
		Bundle b = getArguments();

		// Precondition: the fragment's arguments must be set and hold "cid" and "title", as
		// CategoryFragment supplies them.
		mCid = b.getString("cid");
		mTitle = b.getString("title");

		// A null title becomes "", which initTitleBar then leaves unset.
		if (TextUtils.isEmpty(mTitle)) {
			mTitle = "";
		}

		initView(rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without a cid, no request is made and the no-result view is shown. With a cid, data is
		// loaded only if none is held yet.
		if (!TextUtils.isEmpty(mCid)) {
			if (mGroupList.size() == 0) {
				loadCategoryDetailListData();
			}
		} else {
			showNoResultView();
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

		mOnCategoryTreeItemClickLsn = null;
		mRefreshListener = null;
		mLeftBtnClickLsn = null;

		mGroupList.clear();
		super.onDestroy();
	}

	private void initView(View rootView) {

		initTitleBar();
		mNoResultView = rootView
				.findViewById(R.id.category_tree_menu_main_no_result_view);
		mLoadingInfoView = (LoadingInfoView) rootView
				.findViewById(R.id.category_tree_menu_main_loading_info_view);
		mLoadingInfoView.setRefreshListener(mRefreshListener);
		mListView = (ListView) rootView
				.findViewById(R.id.category_tree_menu_main_listview);
		// The adapter is kept across view rebuilds and stays bound to the same mGroupList.
		if (mAdapter == null) {
			mAdapter = new CategoryTreeMenuItemAdapter(mContext, mGroupList);
		}

		mListView.setOnItemClickListener(mOnCategoryTreeItemClickLsn);
		mListView.setAdapter(mAdapter);
	}

	private void initTitleBar() {
		mLightNavActionBarWrapper.setLeftButtonVisible(View.VISIBLE);

		mLightNavActionBarWrapper
				.setLeftButtonImg(R.drawable.btn_topbar_back_selector);
		mLightNavActionBarWrapper
				.setOnLeftButtonClickListener(mLeftBtnClickLsn);

		mLightNavActionBarWrapper.setRightButtonVisible(View.GONE);
		mLightNavActionBarWrapper.setTitleVisible(View.VISIBLE);

		if (!TextUtils.isEmpty(mTitle)) {
			mLightNavActionBarWrapper.setTitle(mTitle);
		}

	}

	private void loadCategoryDetailListData() {
		showLoadingView();
		loadCategoryTreeItemData(1, mCid);

	}

	/**
	 * Builds a new request on each call, with this fragment as the callback and an hours-cache
	 * setting of 2, then fetches the menu for requestCid.
	 */
	private void loadCategoryTreeItemData(int depth, String requestCid) {
		CategoryDataRequest categoryDataRequest = new CategoryDataRequest(this);

		categoryDataRequest.setHoursCache(2);

		categoryDataRequest.get(requestCid);
	}

	private void refreshDataList(CategoryMenuListBean treeBean) {
		ArrayList<Category> dataList = treeBean.mMenuList;
		// Continues only for a non-null, non-empty menu list. If every entry has count "0", the
		// filtered list ends up empty yet the result view is still shown.
		if (dataList != null && (dataList == null || dataList.size() > 0)) {
			mGroupList.clear();

			mGroupList.addAll(removeCountZeroItem(dataList));
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}

			if (mListView != null) {
				mListView.setSelection(0);
			}
			showResultView();
		} else {
			showNoResultView();
		}

	}

	/**
	 * 删除count为0的分类条目
	 * 
	 * @param list
	 */
	private ArrayList<Category> removeCountZeroItem(ArrayList<Category> list) {
		// Filters in place, so the list passed in is the one changed and returned. Matches are
		// collected first and removed afterwards, because removing inside the for-each would throw
		// ConcurrentModificationException. For counts "4", "0", "0", "7", two items are removed
		// and two remain, and an item with a null count is kept. On an exception, the stack trace
		// is printed and the list is returned as it stands.
		ArrayList<Category> resultList = list;
		try {
			ArrayList<Category> deleteList = new ArrayList<Category>();
			for (Category item : resultList) {
				if ("0".equals(item.count)) {
					deleteList.add(item);
				}
			}
			resultList.removeAll(deleteList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}

	@Override
	public void onSuccess(RequestType requestType, Object obj) {
		// A null reply is handled as a menu-request failure, and the retry counter is left
		// unchanged.
		if (null == obj) {
			onFailure(RequestType.TYPE_CATEGORY_MENU_GET, null);
		} else {
			try {
				switch (requestType) {
				case TYPE_CATEGORY_MENU_GET:
					if (obj instanceof CategoryMenuListBean) {
						refreshDataList((CategoryMenuListBean) obj);
					}
					break;
				default:
					break;
				}
				mRetryCount = 0;
			} catch (Exception e) {
				// Each failure while applying the reply reloads and counts one retry until
				// MAX_RETRY is reached, after which the error view is shown. A completed pass
				// resets the count to 0.
				if (mRetryCount < MAX_RETRY) {
					loadCategoryDetailListData();
					mRetryCount += 1;
				} else {
					onFailure(RequestType.TYPE_CATEGORY_MENU_GET, null);
				}
			}
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object error) {
		// A non-null error is cast to String before being passed on.
		if (null == error) {
			showErrorView(null);
		} else {
			showErrorView((String) error);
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
		mListView.setVisibility(View.GONE);
	}

	private void showLoadingView() {
		mLoadingInfoView.setVisibility(View.VISIBLE);
		mLoadingInfoView.showLoading();
		mNoResultView.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}

	private void showResultView() {
		mLoadingInfoView.setVisibility(View.GONE);
		mNoResultView.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	private void showNoResultView() {
		mLoadingInfoView.setVisibility(View.GONE);
		mNoResultView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

}
