/*
 * Supplies the home screen's product waterfall list on top of WaterfallListFragment, with
 * pull-to-refresh and a scroll-to-top button. The current category id picks which request loads
 * the list, and the request type is recorded before each request starts. HomeFragment sets the
 * loading view's top margin through setLoadingViewPaddingTop.
 */
package com.garvirio.android.shakefragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvirio.android.adapter.ProductListAdapter;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.index.BestDealsRequest;
import com.garvirio.android.request.index.FreeShippingRequest;
import com.garvirio.android.request.index.NewArrivalRequest;
import com.garvirio.android.request.item.ItemQueryZeusRequest;
import com.garvirio.android.widget.waterfall.WaterfallPullRefreshListView;

public class HomeWaterfallFragment extends WaterfallListFragment {
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The scroll-to-top button is added before the base class setup runs.
		addScrollToTopBtn();
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	protected void initAdapter() {
		mListViewAdapter = new ProductListAdapter(mContext, mDataList, mOnClickListener);
		mListViewAdapter.displayFavoriteView();
	}

	@Override
	protected void configureListView(WaterfallPullRefreshListView listView) {
		if (listView != null) {
            listView.setEnablePullRefresh(true);
            listView.setOnRefreshListener(mPullRefreshListener);
		}
	}
	
	@Override
	public void loadListData() {
        // The ids "271" and "66" send only mFields with no paging, while "272" and every other id
        // also send mCId, mPageNo and mPageSize.
        if ("271".equals(mCId)) {
            setListRequestType(RequestType.TYPE_INDEX_BESTDEALS_GET);
            BestDealsRequest request = new BestDealsRequest(this);
            request.get(mFields);
        } else if ("66".equals(mCId)) {
            setListRequestType(RequestType.TYPE_INDEX_FREESHIPPING_GET);
            FreeShippingRequest request = new FreeShippingRequest(this);
            request.get(mFields);
        } else if ("272".equals(mCId)) {
            setListRequestType(RequestType.TYPE_RECOMMEND_NEWARRIVALS_GET);
            NewArrivalRequest request = new NewArrivalRequest(this);
            request.get(mCId, mPageNo, mPageSize, mFields);
        } else {
        	// Any id not matched above, including the default "0", goes to ItemQueryZeusRequest.
        	setListRequestType(RequestType.TYPE_HOMEPAGES_LATEST_GET);
        	ItemQueryZeusRequest request = new ItemQueryZeusRequest(this);
            request.get(mCId, mPageNo, mPageSize,mFields);
        }
    }

    /**
     * Sets topMargin, not padding. The loading view's layout params must be
     * RelativeLayout.LayoutParams. While mLoadingView is null the value is ignored and not kept.
     */
    public void setLoadingViewPaddingTop(int val) {
        if(mLoadingView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mLoadingView.getLayoutParams();
            lp.topMargin = val;
            mLoadingView.setLayoutParams(lp);
        }
    }

}
