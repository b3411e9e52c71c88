/*
 * Lists reviews for the item id passed in the intent, fetched eight per page with
 * ItemReviewsGetRequest. The list supports load-more, but pull-to-refresh is turned off. Every
 * page that arrives is appended to one list that backs the adapter. A loading view covers the
 * screen until the first reply, and it shows an error only when a failure leaves the list empty.
 */
package com.garvirio.android.shakeactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.adapter.BabyReviewsAdapter;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.BabyReview;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.item.ItemReviewsGetRequest;
import com.garvirio.android.widget.IOSListView;
import com.garvirio.android.widget.LoadingInfoView;

import java.util.ArrayList;

/**
 * 评论
 */
public class BabyReviewActivity extends TranslateAnimationActivity implements IOSListView.IOSListViewListener,
        LoadingInfoView.RefreshListener {

    /**
     * 1-based page number; onRefresh resets it, onLoadMore advances it before the request, and a
     * failed load-more takes it back.
     */
    private int mPageNo = 1;
    private ArrayList<BabyReview> mDataList = new ArrayList<BabyReview>();
    private IOSListView mListView;
    private BabyReviewsAdapter mBabyReviewsAdapter;
    private String mItemId;
    private LoadingInfoView mLoadingInfoView;
    /**
     * Set by each loadBabyReviews call so onFailure knows whether the page number was advanced.
     * Only the latest request's kind is kept.
     */
    private boolean mIsLoadMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_review);

        TextView titleTextView = (TextView) findViewById(R.id.base_title);
        titleTextView.setText(R.string.baby_review_title);
        findViewById(R.id.base_title_img_right).setOnClickListener(mBackListener1);
        findViewById(R.id.base_title_img_right_lay).setVisibility(View.INVISIBLE);

        mListView = (IOSListView) findViewById(R.id.baby_review_listview);
        mListView.setIOSListViewListener(this);
        mListView.setPullRefreshEnable(false);
        
        mBabyReviewsAdapter = new BabyReviewsAdapter(this, mDataList);
        mListView.setAdapter(mBabyReviewsAdapter);

        mLoadingInfoView = (LoadingInfoView) findViewById(R.id.baby_review_loadingInfoView);
        mLoadingInfoView.setRefreshListener(this);
        mLoadingInfoView.showLoading();

        Intent intent = getIntent();
        mItemId = intent.getStringExtra("item_id");

        loadBabyReviews(false);
        LoggerFactory.GAEventTrack(this, "UI", "/Reviews",
                "进入商品评价页面", null);//ga点
    }

    private void loadBabyReviews(boolean isLoadMore) {
        mIsLoadMore = isLoadMore;
        // The full-screen loading text appears only for a first or refresh load while nothing is
        // listed. Load-more hides that view instead.
        if (!mIsLoadMore && (mBabyReviewsAdapter == null || mBabyReviewsAdapter.getCount() == 0)) {
            mLoadingInfoView.showLoading(getString(R.string.loading_common));
        }

        ItemReviewsGetRequest request = new ItemReviewsGetRequest(this);
        // The page size is fixed at 8. The caller must set mPageNo to the page it wants first, as
        // onRefresh and onLoadMore do.
        request.get(mItemId, mPageNo, 8);
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        // Both list indicators stop and the loading view hides for a reply of any request type.
        mListView.stopLoadMore();
        mListView.stopRefresh();
        mLoadingInfoView.setVisibility(View.GONE);

        if (requestType == RequestType.TYPE_ITEM_REVIEWS_GET) {
            // Pages are appended, never replaced, so the cast assumes this request type delivers
            // an ArrayList of BabyReview.
            mDataList.addAll((ArrayList<BabyReview>) result);
            mBabyReviewsAdapter.notifyDataSetChanged();
            // Load-more depends on the total held, not on the size of the last page. With 8
            // reviews held, an empty page 2 still leaves it enabled.
            if (mDataList.size() <= 0) {
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object object) {
        mListView.stopLoadMore();
        mListView.stopRefresh();
        // The failed page is asked for again by the next load-more.
        if (mIsLoadMore) {
            mPageNo -= 1;
        }
        // When reviews are already shown, a failure only stops the indicators and keeps the list
        // on screen.
        if (mDataList.size() == 0) {
            mLoadingInfoView.showError(true);
        }
    }

    @Override
    public void onRefresh() {
        mPageNo = 1;

        // Stops a load-more indicator that may be running before page 1 is requested.
        mListView.stopLoadMore();
        loadBabyReviews(false);
    }

    @Override
    public void onLoadMore() {
        // Rolled back on failure, so the next load-more requests the failed page again.
        mPageNo += 1;
        // Hides the full-screen loading view so only the list shows progress during load-more.
        mLoadingInfoView.setVisibility(View.GONE);
        mListView.stopRefresh();
        loadBabyReviews(true);
    }

}
