/*
 * Builds the home screen: a product waterfall list hosted as a child fragment, with a banner
 * carousel and a horizontal category strip added as list headers. It starts an advertisement
 * request and a category request, and both answers come back through onSuccess or onFailure, keyed
 * by RequestType. Clicking a strip item highlights it and reloads the list with that item's
 * category id. Each header that loads for the first time adds its height to one shared top margin,
 * which is passed to the list's loading view. Pull-to-refresh and a session-id response both fetch
 * the headers again.
 */
package com.garvirio.android.shakefragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garvirio.android.R;
import com.garvirio.android.adapter.HomeBannerAdapter;
import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.fragment.BaseFragment;
import com.garvirio.android.fragment.HomeBaseFragment;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.Advertisement;
import com.garvirio.android.model.HomeTopNavData;
import com.garvirio.android.model.ProductListData;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.RequestUtil;
import com.garvirio.android.request.advertisement.AdvertisementRequest;
import com.garvirio.android.request.category.CategoriesHomeTopNavRequest;
import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.Rewards;
import com.garvirio.android.widget.LoadingInfoView;
import com.garvirio.android.widget.actionBarWrapper.LightNavActionBarWrapper;
import com.garvirio.android.widget.viewflow.CircleFlowIndicator;
import com.garvirio.android.widget.viewflow.ViewFlow;

import java.util.ArrayList;

/**
 * Acts as the action bar's right-button listener to open search, and is passed as the callback
 * object to every request it starts.
 */
public class HomeFragment extends HomeBaseFragment implements LightNavActionBarWrapper.IRightButtonClickListener{
    private static final ILogger logger = LoggerFactory.getLogger("HomeFragment");

    /**
     * Holds the child index of the highlighted strip item, and 0 is the default item. It works
     * because each strip item's view id is set equal to its child index.
     */
    private int mSelectedCrossBraceHeaderId = 0;
	/**
	 * Holds the sum of header heights used as the list loading view's top margin. Each of the two
	 * flags below lets its header add to it only once.
	 */
	private int mLoadingViewMarginTop = 0;
    /**
     * Keeps the category indicator-height dimension from being added to mLoadingViewMarginTop on
     * later category responses.
     */
    private boolean mIsCrossBraceHeaderDataLoaded = false;
    /**
     * Ensures the banner height is added to mLoadingViewMarginTop only on the first banner
     * response that shows items.
     */
    private boolean mIsBannerHeaderDataLoaded = false;

    /**
     * Set in onCreateView before initListView runs, because header creation and every strip
     * rebuild inflate through it.
     */
    private LayoutInflater mInflater;

    /**
     * Stays set across view recreation, so a second onCreateView skips building the child and only
     * restarts the carousel.
     */
    private HomeWaterfallFragment mListView;
    
    private RelativeLayout mHeaderBannerView;
    private ViewFlow mViewFlow;
    private HomeBannerAdapter mHeaderBannerAdapter;
    
    private LinearLayout mCrossBraceHeaderView;


    /**
     * Used for strip icons: they are cached in memory, cached on disk only when the application
     * reports disk cache as available, and decoded as RGB_565 at 2 bytes per pixel.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(BoxApplication.isDiskCacheAvailable)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();

    private View.OnClickListener mCrossBraceHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // A click on the item that is already selected does nothing, so the list is not
            // reloaded for the same category.
            if (id != mSelectedCrossBraceHeaderId) {
                mSelectedCrossBraceHeaderId = id;
                updateCrossBraceHeaderStatus();
                // The tag holds the category id string, which is "0" for the default item and
                // categoryId for server items.
                refreshListView((String)v.getTag());
            }
        }
    };
    
    /**
     * Opens a category product list for the tapped ad. If the ad text is empty, the generic
     * category string is used as the title.
     */
    HomeBannerAdapter.OnItemClickListener mBannerHeaderClickListener = new HomeBannerAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(Advertisement.AdvertisementItem item) {
            if(item != null) {
                ProductListData data = new ProductListData();
                data.mCId = item.cid;
                data.mTitle = item.ad_text;
                if (TextUtils.isEmpty(data.mTitle))
                	data.mTitle = getString(R.string.category);
                data.mFromType = "category_type";
                ((BaseFragment.IShowProductListListener)mContext).onProductListClick(data);
                
                LoggerFactory.GAEventTrack(mContext, "UI", "/ItemList/CategoryItems", "3.5 进入分类商品页面:" + item.ad_text, null);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        ((Activity)mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);   
    	mInflater = inflater;
        View view = mInflater.inflate(R.layout.fragment_home, container, false);
        Rewards.getInstance().getRewardPromptStatus(mContext);
        initTitle();
        // Must run after mInflater is assigned, because the header setup inflates with it.
        initListView();
        ((RootActivity)mContext).isShowTableMenuView(true);
        return view;
    }

    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    public void onDestroyView() {
    	((Activity)mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (mViewFlow != null) {
            // Stops the carousel timer while no view exists; initListView starts it again on the
            // next view if there is more than one banner.
            mViewFlow.stopAutoFlowTimer();
        }
        ((RootActivity)mContext).isShowTableMenuView(false);
    	super.onDestroyView();
    }

    /**
     * Configures the bar only when the wrapper exists: logo on the left, search on the right, no
     * title, and this fragment as the right-click handler.
     */
    private void initTitle() {
    	if (mLightNavActionBarWrapper != null) {
    		mLightNavActionBarWrapper.setLeftButtonImg(R.drawable.ic_lightnav_logo);
        	mLightNavActionBarWrapper.setLeftButtonVisible(View.VISIBLE);
        	mLightNavActionBarWrapper.setRightButtonVisible(View.VISIBLE);
        	mLightNavActionBarWrapper.setRightButtonImg(R.drawable.ic_lightnav_search);
        	mLightNavActionBarWrapper.setLogoVisibility(View.VISIBLE);
        	mLightNavActionBarWrapper.setTitleVisible(View.GONE);
        	mLightNavActionBarWrapper.setOnRightButtonClickListener(this);
    	}
    }

    private void initListView() {
        if(mListView == null) {
            mListView = new HomeWaterfallFragment();
            // Both headers need mListView to exist because they are added to it. The banner is
            // added first, so it sits above the category strip.
            initBannerHeader();
            initCrossBraceHeaderView();
            mListView.setHeaderRefreshListener(mRefreshListener);
            // Requests start before the child is committed. Their results are applied in
            // onSuccess.
            loadBannerHeaderData();
            loadCrossBraceHeaderData();

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.home_page_frame, mListView);

            // If the state has already been saved, the commit can be lost instead of throwing
            // IllegalStateException.
            ft.commitAllowingStateLoss();
        } else if(mViewFlow != null && mHeaderBannerAdapter != null && mHeaderBannerAdapter.getCount() > 1) {
            // onDestroyView stopped the carousel; it runs again with the new view.
            mViewFlow.startAutoFlowTimer();
        }
    }

    private void refreshListView(String cid) {
    	// The category is set first so that the forced reload requests the new category.
    	mListView.setCategoryId(cid);
        mListView.loadListData(true);
    }

    private void initBannerHeader() {
        mHeaderBannerView = (RelativeLayout) mInflater.inflate(R.layout.home_banner_view, null);
        mListView.addListHeaderView(mHeaderBannerView);
    }
    
    private void loadBannerHeaderData() {
        AdvertisementRequest request = new AdvertisementRequest(this);
        request.setHoursCache(4);
        request.get();
    }

    private void refreshBannerHeaderData(Advertisement data) {
    	// A null carousel list hides the banner, and so does an empty list in the else branch
    	// below.
    	if(data.main_carouselList == null) {
    		mHeaderBannerView.setVisibility(View.GONE);
    	}else {
    	    ArrayList<Advertisement.AdvertisementItem>list = data.main_carouselList;
    	    int mAdItemsCount = list.size();
    	    if(mAdItemsCount > 0) {
        		mViewFlow = (ViewFlow)mHeaderBannerView.findViewById(R.id.home_banner_viewflow);
        		CircleFlowIndicator viewFlowIndic = (CircleFlowIndicator)mHeaderBannerView.findViewById(R.id.home_banner_indic);
        		
        		// The adapter is created only once, and later responses swap its items, so the
        		// ViewFlow keeps a single adapter.
        		if(mHeaderBannerAdapter == null) {
        		    mHeaderBannerAdapter = new HomeBannerAdapter(mContext, list, mBannerHeaderClickListener);
        		    mViewFlow.setAdapter(mHeaderBannerAdapter);
        		}else {
        		    mHeaderBannerAdapter.setItems(list);
        		}
        		mViewFlow.setSideBuffer(mAdItemsCount);
				if(mAdItemsCount > 1) {
                    mViewFlow.setFlowIndicator(viewFlowIndic);
                    // Starts at a large multiple of the item count, so the position modulo the
                    // count is 0; for example, 3 items gives 3000.
                    mViewFlow.setSelection(mAdItemsCount * 1000);
                    mViewFlow.startAutoFlowTimer();
    	            viewFlowIndic.setVisibility(View.VISIBLE);
    	            viewFlowIndic.requestLayout();
    	        }else {
    	            // With one banner there is no indicator and no auto-flow timer.
    	            viewFlowIndic.setVisibility(View.GONE);
    	        }

        		mHeaderBannerView.setVisibility(View.VISIBLE);


                if(mListView != null && !mIsBannerHeaderDataLoaded) {
					// The banner height is screen width times 360/752, using integer division. For
					// example, width 1080 gives 517. Only the first call that shows items adds it.
					mLoadingViewMarginTop += (AppUtil.getScreenWidth() * 360 / 752);
                    mListView.setLoadingViewPaddingTop(mLoadingViewMarginTop);
                    mIsBannerHeaderDataLoaded = true;
				}
    	    }else {
    	        mHeaderBannerView.setVisibility(View.GONE);
    	    }
    	}
    }
    
    private void initCrossBraceHeaderView() {
        // The scroll view is the header, but items go into its inner content layout.
        HorizontalScrollView crossBraceHeaderView = (HorizontalScrollView) mInflater.inflate(R.layout.home_page_cross_view, null);
        mCrossBraceHeaderView = (LinearLayout)crossBraceHeaderView.findViewById(R.id.content);
        mListView.addListHeaderView(crossBraceHeaderView);
    }

    private void loadCrossBraceHeaderData() {
		CategoriesHomeTopNavRequest request = new CategoriesHomeTopNavRequest(this);
        request.setHoursCache(2);
        request.get();
    }
    
    private void initDefaultCrossBraceHeaderItem() {
        ViewGroup headerItem = (ViewGroup)mInflater.inflate(R.layout.home_cross_brace_header_item, null);
        // The default item starts with the selected background, because the status pass below runs
        // only when data is non-null.
        headerItem.setBackgroundColor(mResources.getColor(R.color.c10));

        ImageView img = (ImageView)headerItem.findViewById(R.id.img);
        img.setImageResource(R.drawable.category_all);

        TextView txt = (TextView)headerItem.findViewById(R.id.txt);
        txt.setText(mResources.getString(R.string.category_default_name));

        // Id 0 matches its child index and mSelectedCrossBraceHeaderId's initial value. Tag "0"
        // becomes the cid passed to the list.
        headerItem.setId(0);
        headerItem.setTag("0");
        headerItem.setOnClickListener(mCrossBraceHeaderClickListener);
        mCrossBraceHeaderView.addView(headerItem);
    }

    private void refreshCrossBraceHeaderData(Object data) {
        // The strip is rebuilt from scratch on each response, and the default item always stays at
        // index 0.
        mCrossBraceHeaderView.removeAllViews();
        initDefaultCrossBraceHeaderItem();
    	if(data != null) {
    	    ArrayList<HomeTopNavData> list = (ArrayList<HomeTopNavData>)data;
    	    int itemsCount = list.size();
    	    for(int i = 0; i < itemsCount; i++) {
    	        HomeTopNavData item = list.get(i);
                ViewGroup headerItem = (ViewGroup)mInflater.inflate(R.layout.home_cross_brace_header_item, null);
                
                TextView txt = (TextView)headerItem.findViewById(R.id.txt);
                txt.setText(item.categoryName);
                
                ImageView img = (ImageView)headerItem.findViewById(R.id.img);
                imageLoader.displayImage(item.categoryIcon, img, options);
                
                // The default item takes index 0, so server item i gets id i+1, equal to its child
                // index; for example, list entry 2 gets id 3 and is child 3.
                headerItem.setId(i + 1);
                headerItem.setTag(item.categoryId);
                headerItem.setOnClickListener(mCrossBraceHeaderClickListener);
                mCrossBraceHeaderView.addView(headerItem);
    	    }

            // The selection is kept by index, so after a refresh the item at the same position is
            // highlighted.
            updateCrossBraceHeaderStatus();
    	}
    }

    private void updateCrossBraceHeaderStatus() {
        int count = mCrossBraceHeaderView.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mCrossBraceHeaderView.getChildAt(i);
            TextView txt = (TextView) v.findViewById(R.id.txt);
            // Compares the child index with the selected id. This works only while ids equal child
            // indices.
            if (i == mSelectedCrossBraceHeaderId) {
                v.setBackgroundColor(mResources.getColor(R.color.c10));
                txt.setTextColor(mResources.getColor(R.color.theme_color));
            } else {
                v.setBackgroundColor(mResources.getColor(R.color.c15));
                txt.setTextColor(mResources.getColor(R.color.c2));
            }
        }
    }
    
    private LoadingInfoView.RefreshListener mRefreshListener = new LoadingInfoView.RefreshListener() {
        @Override
        public void onRefresh() {
            // Refetches the headers directly only when getSessionId returns true. A
            // TYPE_SYS_SID_GET success below also refetches them.
            if(RequestUtil.getSessionId(mContext, HomeFragment.this)) {
                loadBannerHeaderData();
                loadCrossBraceHeaderData();
            }
        }
    };

    @Override
    public void onSuccess(RequestType type, Object data) {
        switch (type) {
        case TYPE_AD_DETAIL_GET:
            // A non-Advertisement payload hides the banner like a failure.
            if(data instanceof Advertisement) {
                refreshBannerHeaderData((Advertisement)data);
            }else {
                mHeaderBannerView.setVisibility(View.GONE);
            }
            break;

        case TYPE_CATEGORIES_HOME_TOPNAV_GET:
			// The first category response adds the circle_flow_indicator_height dimension to the
			// shared margin.
			if (mListView != null && !mIsCrossBraceHeaderDataLoaded) {
				mLoadingViewMarginTop += (int)mResources.getDimension(R.dimen.circle_flow_indicator_height);
				mListView.setLoadingViewPaddingTop(mLoadingViewMarginTop);
                mIsCrossBraceHeaderDataLoaded = true;
			}
            // Resets the base class retry counter once the categories arrive.
            mRetryCount = 0;
            refreshCrossBraceHeaderData(data);
            // Checked only after the category strip is rebuilt.
            Rewards.getInstance().checkRewardPrompt(mContext);
            break;
            
        case TYPE_SYS_SID_GET:
            loadBannerHeaderData();
            loadCrossBraceHeaderData();
            // A new session id triggers both header requests and a forced list reload.
            mListView.loadListData(true);
            break;
            
        default:
            logger.d("onSuccess not support msg:"+type);
            break;
        }
    }

    @Override
    public void onFailure(RequestType type, Object data) {
        switch (type) {
        case TYPE_AD_DETAIL_GET:
            mHeaderBannerView.setVisibility(View.GONE);
            break;

        case TYPE_CATEGORIES_HOME_TOPNAV_GET:
            // A category failure leaves the strip as it was, which is empty if nothing has loaded
            // yet.
            break;

        default:
            logger.w("onFailure msg : " + type + ", error : " + data);
            break;
        }
    }

    @Override
    public void onRightButtonClick() {
    	mLightNavActionBarWrapper.showSearch();
    	LoggerFactory.GAEventTrack(mContext, "UI", "SearchBar", "3.5  actionBar进入search", null);
    }
}
