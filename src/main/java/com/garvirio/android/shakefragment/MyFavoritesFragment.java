/*
 * Shows the user's favorites as a waterfall list with a multi-select delete. Signed-in users load
 * from the server 10 per page and delete in batches of up to 100 comma-joined ids, with each
 * successful batch starting the next one. Guests read and delete through LocalFavorites in a
 * single step. A caller turns selection on with setSelectViewStatus(true), can check
 * hasDeleteData, and then calls deleteListData. Tapping an item opens its detail page when
 * selection is off and toggles it when selection is on.
 */
package com.garvirio.android.shakefragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garvirio.android.R;
import com.garvirio.android.adapter.ProductListAdapter;
import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.favorite.FavoriteRemoveRequest;
import com.garvirio.android.request.favorite.FavoritesGetRequest;
import com.garvirio.android.shakeactivity.ProductDetailActivity;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.LocalFavorites;
import com.garvirio.android.widget.waterfall.PLA_AdapterView;
import com.garvirio.android.widget.waterfall.WaterfallPullRefreshListView;

import java.util.ArrayList;

public class MyFavoritesFragment extends WaterfallListFragment {
	/**
	 * Holds the selected items in tap order. Batch removal always takes from the front, so
	 * onSuccess removes exactly the items favoritesRemove sent.
	 */
	private ArrayList<ProductInfo> mSelectedDataList = new ArrayList<ProductInfo>();
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setNullTipMsg(mContext.getResources().getString(R.string.favorites_none));
	}
	
	@Override
	public void onDestroy() {
		// The list is nulled here, which is why the click handler null-checks it.
		if (mSelectedDataList != null) {
	    	mSelectedDataList.clear();
	    	mSelectedDataList = null;
		}
		mOnItemClickListener = null;
		
		hideProgressBar();
		
		super.onDestroy();
	}
	
	@Override
	protected void initAdapter() {
	    // The request type is recorded along with the adapter, since all list loads here are
	    // favorites requests.
	    setListRequestType(RequestType.TYPE_USER_FAVORITES_GET);
		mListViewAdapter = new ProductListAdapter(mContext, mDataList);
		mListViewAdapter.setSelectView();
	}
	
	@Override
	protected void configureListView(WaterfallPullRefreshListView listView) {
		if (listView != null) {
            // Pull-to-refresh is off; item taps go to mOnItemClickListener.
            listView.setEnablePullRefresh(false);
            listView.setOnItemClickListener(mOnItemClickListener);
		}
	}
	
	@Override
	public void loadListData() {
	    favoritesGet();
	}
	
	@Override
    public void onSuccess(RequestType requestType, Object data) {
        super.onSuccess(requestType, data);
        switch (requestType) {
        case TYPE_USER_FAVORITE_REMOVE:
            // Uses the same cap of 100 as favoritesRemove. For example, with 250 selected, three
            // batches remove 100, 100 and 50.
            int selectedSize = mSelectedDataList.size();
            selectedSize = (selectedSize > 100) ? 100 : selectedSize;
            for (int i = 0; i < selectedSize && mSelectedDataList.size() > 0; i++) {
            	ProductInfo selectedItem = mSelectedDataList.get(0);
            	mDataList.remove(selectedItem);
                mSelectedDataList.remove(0);
            	}
            mListViewAdapter.notifyDataSetChanged();
            // When the selection is used up, the progress bar hides, and an emptied list shows the
            // shop-now view.
            if (mSelectedDataList.size() == 0) {
            	hideProgressBar();
                if (mDataList.size() == 0) {
                	displayShopNowView();
                } 
            } else {
            	// Sends the next batch from the remaining selection.
            	favoritesRemove();
            }
            
        
            break;
        default:
            break;
        }
    }
    
    @Override public void onFailure(RequestType requestType, Object data) {
        super.onFailure(requestType, data);
        switch (requestType) {
        case TYPE_USER_FAVORITE_REMOVE:
            // On failure the selection is kept, so a later deleteListData starts again with the
            // same first batch.
            hideProgressBar();
            Toast.makeText(mContext, mResources.getString(R.string.favorite_remove_fail), Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }
	
    /**
     * Only switches the adapter's checkbox display and leaves the current selection unchanged.
     */
    public void setSelectViewStatus(boolean show) {
    	if (mListViewAdapter != null) {
    		if (show) {
    			mListViewAdapter.displaySelectView();
    		} else {
    			mListViewAdapter.hideSelectView();
    		}
    	}
    	
    }
    
    public boolean hasDeleteData() {
    	return (mSelectedDataList != null && mSelectedDataList.size() != 0);
    }
    
    public void deleteListData() {
    	favoritesRemove();
    }
    
	private PLA_AdapterView.OnItemClickListener mOnItemClickListener = new PLA_AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
			// Positions count header views, so they are subtracted, and any tap outside the data
			// range is ignored.
			position = position - ((WaterfallPullRefreshListView)parent).getHeaderViewsCount();
			if (position >= 0 && mDataList != null && position < mDataList.size()) {
				ProductInfo data_item = mDataList.get(position);
				if (data_item != null) {
					// With no adapter or with selection off, a tap opens ProductDetailActivity
					// with the item id and returns before any toggling.
					if (mListViewAdapter == null || !mListViewAdapter.isDisplaySelectView()) {
						Intent intent = new Intent(mContext, ProductDetailActivity.class);
						intent.putExtra("product_id", data_item.item_id);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
						return;
					}
					
					// Toggles the item's flag and its place in the selection list together, so the
					// two stay in step.
					if (data_item.is_selected) {
						data_item.is_selected = false;
	        			if (mSelectedDataList != null)
	        				mSelectedDataList.remove(data_item);
	        		} else {
	        			data_item.is_selected = true;
	        			if (mSelectedDataList != null)
	        				mSelectedDataList.add(data_item);
	        		}
					
					mListViewAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	private void favoritesRemove() {
        // An empty selection returns with no request and no change to the list.
        int totalSize = mSelectedDataList.size();
        int sizeOnce = totalSize;
    	if (totalSize == 0)
    		return;

        if (AppUtil.isLogin(mContext)) {
            sizeOnce = (totalSize > 100) ? 100 : totalSize;

            ProductInfo firstItem = mSelectedDataList.get(0);
            StringBuilder sb = new StringBuilder(firstItem.item_id);
            // Each sent id is also removed locally with tmpRemove before the server answers.
            LocalFavorites.getInstance().tmpRemove(firstItem.item_id);
            for (int i = 1; i < sizeOnce; i++) {
                ProductInfo item = mSelectedDataList.get(i);
                sb.append(",").append(item.item_id);
                LocalFavorites.getInstance().tmpRemove(item.item_id);
            }
            FavoriteRemoveRequest removeRequest = new FavoriteRemoveRequest(this);
            removeRequest.removeItems(sb.toString());
            showProgressBar();
        } else {
            // Guests remove every selected item in one pass, with no batch limit.
            for (ProductInfo item : mSelectedDataList) {
                LocalFavorites.getInstance().remove(item.item_id);
            }
            // If every item is selected, the list is cleared and the shop-now view shows;
            // otherwise only the selected items are removed.
            if (mDataList.size() == sizeOnce) {
                mDataList.clear();
                displayShopNowView();
            }else {
                mDataList.removeAll(mSelectedDataList);
            }
            mSelectedDataList.clear();
            mListViewAdapter.notifyDataSetChanged();
        }
	}

    private void favoritesGet() {
        if (AppUtil.isLogin(mContext)) {
            // Signed-in users page through the server 10 items at a time.
            mPageSize = 10;
            FavoritesGetRequest request = new FavoritesGetRequest(this);
            request.get(mPageNo, mPageSize, mFields);
        } else {
            // Guests get the whole local list at once, so loading more is turned off.
            mNoMoreLoad = true;
            if (LocalFavorites.getInstance().getFavoriteList() == null) {
                displayShopNowView();
            } else {
                // The local list is passed through onSuccess as if it were a server favorites
                // response, so the base class fills the list.
                onSuccess(RequestType.TYPE_USER_FAVORITES_GET, LocalFavorites.getInstance().getFavoriteList()); removeLoadMoreView();
            }
        }
    }
}
