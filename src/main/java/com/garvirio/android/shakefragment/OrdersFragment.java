/*
 * Shows the user's orders in a paged list that loads more rows when the user pulls for them.
 * onViewCreated sets a title, either through the base class's nav bar wrapper or through
 * MyOrderActitity's header, and binds MyOrderAdapter to mArrayListOrders. onStart starts a first
 * load, and onLoadMore or onRefresh send more OrdersGetRequests through loadData. onSuccess and
 * onFailure share mCurPage, isLoadingMore and mIsFirstLoad with those calls to decide whether to
 * append or replace, and whether to roll the page back. The static isFromOrderDetailDelete flag
 * forces a reload from page 1 the next time the fragment starts.
 */
package com.garvirio.android.shakefragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.adapter.MyOrderAdapter;
import com.garvirio.android.fragment.HomeBaseFragment;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.Order.Order;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.order.OrdersGetRequest;
import com.garvirio.android.shakeactivity.MyOrderActitity;
import com.garvirio.android.util.Rewards;
import com.garvirio.android.widget.IOSListView;
import com.garvirio.android.widget.LoadingInfoView;
import com.garvirio.android.widget.actionBarWrapper.LightNavActionBarWrapper;

import java.util.ArrayList;

public class OrdersFragment extends HomeBaseFragment implements IOSListView.IOSListViewListener,
		LoadingInfoView.RefreshListener, LightNavActionBarWrapper.ILeftButtonClickListener {
	private static final ILogger logger = LoggerFactory.getLogger("MyOrdersFragment");

	/**
	 * Static, so one flag serves all instances; onStart reloads when it is true and then clears
	 * it.
	 */
	public static boolean isFromOrderDetailDelete = false;

	private View mView;

	private TextView mTitle = null;

	private IOSListView mListview;

	private MyOrderAdapter mMyOrderAdapter;

	private ArrayList<Order> mArrayListOrders;

	private View noResult;

	private LoadingInfoView mLoadingInfoView;

	/**
	 * One-based page index; mPageNum is the page size sent with each request.
	 */
	private int mCurPage = 1;

	private int mPageNum = 10;

	/**
	 * Blocks a second load-more while one is in flight; both onSuccess and onFailure clear it.
	 */
	private boolean isLoadingMore = false;

	/**
	 * Lets onStart's load check run once per instance, unless isFromOrderDetailDelete reopens it.
	 */
	private boolean mIsFirstRun = true;

	/**
	 * Records whether the last request was a first load; onSuccess replaces the list when true and
	 * appends when false.
	 */
	private boolean mIsFirstLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = inflater.inflate(R.layout.myorder_layout, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		noResult = mView.findViewById(R.id.linear_no_result_container);
		initTitle();
		initViews();
	}

	private void initTitle() {
		// With no wrapper, the title goes into MyOrderActitity's header; in any other host no
		// title is set.
		if (mLightNavActionBarWrapper != null) {
			mLightNavActionBarWrapper.setTitleVisible(View.VISIBLE);
			mLightNavActionBarWrapper.setTitle(R.string.home_nav_text_3);
			mLightNavActionBarWrapper.setLeftButtonVisible(View.VISIBLE);
		} else {
			if (getActivity() instanceof MyOrderActitity) {
				View title = getActivity().findViewById(R.id.layout_myorderactivity_header);
				mTitle = (TextView) title.findViewById(R.id.language_detail_title1);
				mTitle.setText(mResources.getString(R.string.my_orders));
				title.findViewById(R.id.myorder_shopping_cart).setVisibility(View.GONE);
				title.findViewById(R.id.myorder_back).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Activity) mContext).finish();
						((Activity) mContext).overridePendingTransition(R.anim.activity_back_in_anim,
								R.anim.activity_back_out_anim);
					}
				});
			}
		}
	}

	private void initViews() {
		mLoadingInfoView = (LoadingInfoView) mView.findViewById(R.id.loadingInfoView);
		mLoadingInfoView.setRefreshListener(this);

		mListview = (IOSListView) mView.findViewById(R.id.shopping_cart_list1);
		mListview.setIOSListViewListener(this);
		mListview.setPullRefreshEnable(false);
		mListview.setPullLoadEnable(true);

		// The list and adapter are built once per fragment instance; when the view is rebuilt, the
		// existing rows are reattached and shown.
		if (mArrayListOrders == null) {
			mArrayListOrders = new ArrayList<Order>();
			mMyOrderAdapter = new MyOrderAdapter(mContext, mArrayListOrders);
		} else {
			noResult.setVisibility(View.GONE);
			mListview.setVisibility(View.VISIBLE);
		}
		mListview.setAdapter(mMyOrderAdapter);
		mListview.setOnItemClickListener(mMyOrderAdapter);
	}

	private void loadData(boolean bFirst) {
		mIsFirstLoad = bFirst;
		if (mIsFirstLoad) {
			// A first load starts paging again from page 1, with pull-to-load back on.
			mCurPage = 1;
			mListview.setPullLoadEnable(true);
			noResult.setVisibility(View.GONE);
			mListview.setVisibility(View.GONE);
			mLoadingInfoView.setVisibility(View.VISIBLE);
			mLoadingInfoView.showLoading();
		}

		OrdersGetRequest ogr = new OrdersGetRequest(this);
		if (!mIsFirstLoad) {
			// mCurPage was already advanced by onLoadMore: after page 1, a load-more asks for
			// get(2, 10).
			ogr.get(mCurPage, mPageNum);
		} else {
			// 首次加载总是请求第一页
			ogr.get(1, mPageNum);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		// First run with an empty list loads page 1; a list that already has rows is just shown.
		if (mIsFirstRun || isFromOrderDetailDelete) {
			if (isFromOrderDetailDelete) {
				loadData(true);
			} else if (mArrayListOrders.size() == 0) {
				loadData(true);
			} else {
				mListview.setVisibility(View.VISIBLE);
			}
			isFromOrderDetailDelete = false;
			mIsFirstRun = false;
		}
		super.onStart();
		Rewards.getInstance().getRewardStatus(mContext);
	}

	@Override
	public void onRefresh() {
		mCurPage = 1;
		// Ends any load-more in progress before restarting from page 1.
		mListview.stopLoadMore();
		loadData(true);
	}

	@Override
	public void onLoadMore() {
		if (isLoadingMore == false) {
			isLoadingMore = true;
			// Advanced before the request is sent; onFailure takes it back if the request fails.
			mCurPage++;
			mListview.stopRefresh();
			loadData(false);
		}
	}

	@Override
	public void onLeftButtonClick() {
	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {
		mListview.stopLoadMore();
		mListview.stopRefresh();
		isLoadingMore = false;
		mLoadingInfoView.setVisibility(View.GONE);
		if (requestType == RequestType.TYPE_ORDER_ORDERS_GET) {
			try {
				@SuppressWarnings("unchecked")
				ArrayList<Order> arrayOrder = (ArrayList<Order>) result;
				// mRetryCount and MAX_RETRY come from the base class; a good cast resets the
				// count.
				mRetryCount = 0;
				if (arrayOrder != null && arrayOrder.size() > 0) {
					if (!mIsFirstLoad) {
						mArrayListOrders.addAll(arrayOrder);
					} else {
						// A first load or a refresh replaces the old rows instead of adding to
						// them.
						mArrayListOrders.clear();
						mArrayListOrders.addAll(arrayOrder);
					}
					mMyOrderAdapter.notifyDataSetChanged();
				} else {
					// An empty page turns pull-to-load off; the next first load turns it back on.
					mListview.setPullLoadEnable(false);
					// 如果数据为0并且是第一次加载说明真的没有数据
					if (mIsFirstLoad) {
						noResult.setVisibility(View.VISIBLE);
						// Returning here keeps the list hidden and noResult visible, skipping the
						// last two lines.
						return;
					}
				}
			} catch (ClassCastException cce) {
				if (mRetryCount < MAX_RETRY) {
					// Asks for the same page again, as a first load when it is page 1, up to
					// MAX_RETRY times.
					loadData(mCurPage == 1 ? true : false);
					mRetryCount++;
				}
			}
		} else {
			noResult.setVisibility(View.VISIBLE);
		}

		noResult.setVisibility(View.GONE);
		mListview.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		if (isLoadingMore) {
			// Example: a load-more of page 3 fails, so mCurPage drops back to 2 and the next
			// onLoadMore asks for page 3 again.
			mCurPage--;
		}
		isLoadingMore = false;
		// Only a failed first load replaces the list with the error view; a failed load-more keeps
		// the rows already shown.
		if (mIsFirstLoad) {
			noResult.setVisibility(View.GONE);
			mListview.setVisibility(View.GONE);
			mLoadingInfoView.setVisibility(View.VISIBLE);
			mLoadingInfoView.showError(true);
		}
		mListview.stopLoadMore();
		mListview.stopRefresh();
	}
}
