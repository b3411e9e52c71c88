/*
 * Shows a paged waterfall grid of products. On each load it picks which product request to send,
 * based on the filter and sort state, the category id in mCId and the source type set by the
 * caller. loadListData from the base class calls loadItemsData, which records the expected
 * RequestType and sends one request with this fragment as its callback. onSuccess then adds a page
 * or marks the end of paging, and onFailure steps the page back and shows an error. Tapping a cell
 * opens the product detail screen for the tapped product.
 */
package com.garvirio.android.shakefragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garvirio.android.R;
import com.garvirio.android.adapter.ProductListAdapter;
import com.garvirio.android.model.NarrowCategory;
import com.garvirio.android.model.NarrowSearchResult;
import com.garvirio.android.model.PriceInterval;
import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.index.BestDealsRequest;
import com.garvirio.android.request.index.FreeShippingRequest;
import com.garvirio.android.request.index.NewArrivalRequest;
import com.garvirio.android.request.item.ItemQueryRequest;
import com.garvirio.android.request.item.ItemQueryZeusRequest;
import com.garvirio.android.request.narrowSearch.NarrowSearchRequest;
import com.garvirio.android.request.system.SysSortsRequest;
import com.garvirio.android.shakeactivity.ProductDetailActivity;
import com.garvirio.android.util.BabyTextUtil;
import com.garvirio.android.widget.waterfall.PLA_AdapterView;
import com.garvirio.android.widget.waterfall.WaterfallPullRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ProductListWaterfallFragment
 * @Description: 瀑布流show列表
 * 
 */
public class ProductListWaterfallFragment extends WaterfallListFragment {

    /**
     * Search text, sent only by the "search" branch of loadItemsData.
     */
    private String   mQuery;
    /**
     * Set by updataSort; this or isFilter routes loads through the narrow search request unless
     * the source type is "search".
     */
    private boolean  isSort              = false;
    /**
     * Set by updataNarrowCategory to whether any category is selected.
     */
    private boolean  isFilter            = false;
    /**
     * When not empty, passed to the detail screen as the "end_time" extra.
     */
    private String   endtimes;
    /**
     * Total count string from the last item or narrow search result; the index requests leave it
     * unchanged.
     */
    private String   total;
    /**
     * Sort item latched by the first load after a sort change, so later pages keep the same sort
     * code; updataSort clears it.
     */
    private SysSortsRequest.SortItem mSortItem_notes = null;
    private SysSortsRequest.SortItem mSortItem;
    /**
     * When null, empty strings go out as the min and max price of a search.
     */
    private PriceInterval mPriceInterval;
    /**
     * Categories with their selection flags, read by getSelectedAttributes.
     */
    private ArrayList<NarrowCategory> resultListCategory;
    /**
     * Caller-chosen source type; "search" and "recommandations_type" select their own request
     * branches in loadItemsData.
     */
    private String mFromType;

    public String getTotal() {
        return total;
    }

    public void setQuery(String query){
        this.mQuery = query;
    }

    public void setFromType(String type) {
        this.mFromType = type;
    }

    public boolean isFilter() {
        return isFilter;
    }

    public void setEndtimes(String endtimes) {
        this.endtimes = endtimes;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (mSortItem_notes != null) {
            mSortItem_notes = null;
        }
        // The category list is emptied and dropped, and the click listener released, before the
        // base class teardown runs.
        if (resultListCategory != null) {
            resultListCategory.clear();
            resultListCategory = null;
        }
        mOnItemClickListener = null;
        super.onDestroy();
    }

    @Override
    protected void initAdapter() {
        mListViewAdapter = new ProductListAdapter(mContext, mDataList, mOnClickListener);
        // 是否顯示到favoriteView的标志
        mListViewAdapter.displayFavoriteView();
    }

    @Override
    protected void configureListView(WaterfallPullRefreshListView listView) {
        // With no list view given, the refresh and click listeners are not set.
        if (listView != null) {
            listView.setEnablePullRefresh(true);
            listView.setOnRefreshListener(mPullRefreshListener);
            listView.setOnItemClickListener(mOnItemClickListener);
        }
    }

    @Override
    public void loadListData() {
        loadItemsData();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(RequestType requestType, Object result) {
        super.onSuccess(requestType, result);
        RequestType loadType = requestType;
        ArrayList<ProductInfo> productList = null;
        // Only the five list request types are handled here; any other result gets only the base
        // class handling above.
        switch (loadType) {
        case TYPE_INDEX_BESTDEALS_GET:
        case TYPE_INDEX_FREESHIPPING_GET:
        case TYPE_RECOMMEND_NEWARRIVALS_GET:
        case TYPE_NS_DETAIL_GET:
        case TYPE_ITEMS_GET:
            // Item and narrow search results arrive wrapped with a total, while the three index
            // requests return the bare product list.
            if ((loadType == RequestType.TYPE_ITEMS_GET)
                    || (loadType == RequestType.TYPE_NS_DETAIL_GET)) {// item、narrowCategory
                productList = ((NarrowSearchResult)result).productItems;
                total = ((NarrowSearchResult)result).total;
            }else{
                productList = (ArrayList<ProductInfo>) result;
            }
            try {
                // An empty first page clears the list and shows the empty tip. An empty later page
                // marks the end of paging. Either ends a pull refresh. The break leaves the switch
                // here, so mRetryCount is not reset on this path.
                if (productList == null || productList.size() == 0) {
                    if (mPageNo == 1) {
                        // show null tip view
                        mDataList.clear();
                        mListViewAdapter.notifyDataSetChanged();
                        displayNullTipView();
                    } else {
                        // no more load
                        mNoMoreLoad = true;
                        removeLoadMoreView();
                    }
                    mIsLoading = false;
                    refreshComplete();
                    break;
                } else {

                    // For the three index requests, a page whose first product has a cid other
                    // than mCId is dropped by returning at once, so nothing below runs. For
                    // example, mCId "66" with a first cid of "271" discards the page.
                    if ((loadType == RequestType.TYPE_INDEX_FREESHIPPING_GET)
                            || (loadType == RequestType.TYPE_INDEX_BESTDEALS_GET)
                            || (loadType == RequestType.TYPE_RECOMMEND_NEWARRIVALS_GET)) {
                        if (productList != null && productList.size() != 0
                                && !productList.get(0).cid.equals(mCId)) {
                            return;
                        }
                    }
                    
                    // Page 1 with products replaces the empty tip, if one was shown.
                    if (mPageNo == 1) {
                        // hide null tip view
                        hideNullTipView();
                    }
                    addDataList(productList);
                    // A page that lands resets the retry budget.
                    mRetryCount = 0;
                }
            } catch (ClassCastException e) {// 请求失败重试机制
                // A ClassCastException in the block above reloads the same page up to MAX_RETRY
                // times. After that, it is handled as a failure with a null result.
                if (mRetryCount < MAX_RETRY) {
                    mRetryCount++;
                    loadItemsData();
                } else {
                    onFailure(loadType, null);
                }
            }
            break;

        default:
            break;
        }
        
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        super.onFailure(requestType, result);
        RequestType loadType = requestType;
        switch (loadType) {
        case TYPE_INDEX_BESTDEALS_GET:
        case TYPE_INDEX_FREESHIPPING_GET:
        case TYPE_RECOMMEND_NEWARRIVALS_GET:
        case TYPE_NS_DETAIL_GET:
        case TYPE_ITEMS_GET:
            // Step the page back so the next load asks for the same page again. It never drops
            // below 1. The load, and a pull refresh, end here too.
            if (mPageNo > 1)
                mPageNo--;
            mIsLoading = false;
            refreshComplete();
            
            // With nothing on screen the full error view shows; otherwise only the load-more
            // footer is hidden and the shown items stay.
            if (mDataList.size() == 0) {
                showLoadErrorView();
            } else {
                hideLoadMoreView();
            }
            break;

        default:
            break;
        }
    }

    /********************************
     * 更新筛选
     *******************************/
    public void updataSort(SysSortsRequest.SortItem sortItem, int mSelectedSort) {
        // Clearing the latched sort makes the next load take sortItem's code; a null item turns
        // sorting off.
        mSortItem_notes = null;
        mSortItem = sortItem;
        if (sortItem != null) {
            isSort = true;
        } else {
            isSort = false;
        }
    }

    public void updataNarrowCategory(ArrayList<NarrowCategory> mResultListCategory) {
        // isFilter follows whether any category in the new list is selected, not whether the list
        // is empty.
        this.resultListCategory = mResultListCategory;
        if (getSelectedAttributes() != null) {
            isFilter = true;
        } else {
            isFilter = false;
        }
    }

    /**
     * Builds the selected filters as a JSON object keyed by each selected category's group, whose
     * value is an array of {"attributesValuesId": key} for each selected child. For example, a
     * selected group "color" with child k1 selected and k2 not gives
     * {"color":[{"attributesValuesId":k1}]}. A selected group with no selected child still adds an
     * empty array. Returns null for a null or empty list, or when no category is selected. Two
     * selected categories with the same group leave only the later one, since put replaces the
     * key.
     */
    private JSONObject getSelectedAttributes() {
        JSONObject js;
        if (resultListCategory != null && resultListCategory.size() != 0) {
            js = new JSONObject();
            JSONObject jsChild;
            JSONArray catList;
            boolean isEmpty = true;
            for (NarrowCategory cat : resultListCategory) {
                if (cat.is_selected) {
                    isEmpty = false;
                    catList = new JSONArray();
                    for (NarrowCategory catChild : cat.subItemList) {
                        if (catChild.is_selected) {
                            jsChild = new JSONObject();
                            try {
                                jsChild.put("attributesValuesId", catChild.key);
                                catList.put(jsChild);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        js.put(cat.group, catList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (isEmpty) {
                js = null;
            }
        } else {
            js = null;
        }
        return js;
    }

    private void loadItemsData() {
        // Branch order matters: filter or sort wins over the category ids below, except for
        // search, which keeps its own query request.
        if ((isFilter || isSort) && !"search".equals(mFromType)) {
            setListRequestType(RequestType.TYPE_NS_DETAIL_GET);
            // Default sort code when no sort is set. The latched item wins over the current one;
            // for example, after updataSort(A), page 1 sends A.code and latches A, and page 2
            // reuses it.
            String code = "6d";
            if (mSortItem_notes != null) {
                code = mSortItem_notes.code;
            } else if (mSortItem != null) {
                code = mSortItem.code;
                mSortItem_notes = mSortItem;
            }
            JSONObject narrow = null;
            String fAttributes = null;
            // When nothing is selected, fAttributes stays null in the request.
            if (this.getSelectedAttributes() != null) {
                narrow = this.getSelectedAttributes();
                fAttributes = narrow.toString();
            }
            NarrowSearchRequest narrowSearchRequest = new NarrowSearchRequest(this);
            narrowSearchRequest.get(this.mCId, mPageNo, mPageSize, fAttributes, code, false, mFields);
        } else if ("271".equals(mCId)) {
            setListRequestType(RequestType.TYPE_INDEX_BESTDEALS_GET);
            BestDealsRequest bestDealsRequest = new BestDealsRequest(this);
            bestDealsRequest.get(mFields);
        } else if ("66".equals(mCId)) {
            setListRequestType(RequestType.TYPE_INDEX_FREESHIPPING_GET);
            FreeShippingRequest freeShippingRequest = new FreeShippingRequest(this);
            freeShippingRequest.get(mFields);
        } else if ("272".equals(mCId)) {
            setListRequestType(RequestType.TYPE_RECOMMEND_NEWARRIVALS_GET);
            NewArrivalRequest newArrivalRequest = new NewArrivalRequest(this);
            newArrivalRequest.get(this.mCId, mPageNo, mPageSize, mFields);
        } else if("search".equals(mFromType)){
            setListRequestType(RequestType.TYPE_ITEMS_GET);
            // Search has its own default code, with the same latching of the sort item as the
            // filter branch.
            String code = "2d";
            if (mSortItem_notes != null) {
                code = mSortItem_notes.code;
            } else if (mSortItem != null) {
                code = mSortItem.code;
                mSortItem_notes = mSortItem;
            }
            ItemQueryRequest itemQueryRequest = new ItemQueryRequest(this);
            itemQueryRequest.query(mQuery, "", mPageNo, mPageSize, 
                    this.mPriceInterval == null ? "" : this.mPriceInterval.min_price, 
                    this.mPriceInterval == null ? "" : this.mPriceInterval.max_price,
                    code, mFields);
        }else if("recommandations_type".equals(mFromType)){
            // Results of this type fall to the default case of the switches in onSuccess and
            // onFailure here.
            setListRequestType(RequestType.TYPE_HOMEPAGES_LATEST_GET);
            ItemQueryZeusRequest itemQueryZeusRequest = new ItemQueryZeusRequest(this);
            itemQueryZeusRequest.get(this.mCId, mPageNo, mPageSize, mFields);
        } else {
            // Fallback: a plain category listing with the fixed code "6d".
            setListRequestType(RequestType.TYPE_ITEMS_GET);
            ItemQueryRequest itemQueryRequest = new ItemQueryRequest(this);
            itemQueryRequest.get(this.mCId, mPageNo, mPageSize, "6d", mFields);
        }
    }

    /********************************
     * 进入详情
     *******************************/
    private PLA_AdapterView.OnItemClickListener mOnItemClickListener = new PLA_AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {

            // Positions count header views, so those are subtracted. For example, one header and
            // position 3 give index 2; taps on the header or past the data are ignored.
            int realPosition = position - ((WaterfallPullRefreshListView)parent).getHeaderViewsCount();
            if (realPosition < 0 || realPosition >= mDataList.size())
                return;

            ProductInfo product = mDataList.get(realPosition);
            if (product != null) {
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                BabyTextUtil.setBabyIntent(product, intent);
                intent.putExtra("product_id", product.item_id);
                if (!TextUtils.isEmpty(endtimes))
                    intent.putExtra("end_time", endtimes);
                // A detached fragment has no activity, so the tap then does nothing.
                if (getActivity() != null) {
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll_down);
                }

            }
        }
    };
}
