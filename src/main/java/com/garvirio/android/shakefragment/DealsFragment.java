/*
 * Hosts a three-tab deals pager whose pages show promotion data for one category id, with a popup
 * category menu under the action-bar title. When the view is created, the fragment sets up the
 * title bar and pager, requests the category menu, and requests promotion data if none is held.
 * Results come back through onSuccess and onFailure, keyed by RequestType: the menu fills the
 * popup list, and promotion data is stored in pData and pushed to the selected page. pData, mCid
 * and mIsLoadingPromotionData are shared across pages. On each tab selection a page either gets
 * pData or shows a loading or error state, depending on that flag. Choosing a different category
 * in the popup resets pData, starts a new request and puts every cached page into its loading
 * view.
 */
package com.garvirio.android.shakefragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.garvirio.android.R;
import com.garvirio.android.adapter.DealsPopupMenuListViewAdapter;
import com.garvirio.android.fragment.HomeBaseFragment;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.Category;
import com.garvirio.android.model.CategoryMenuListBean;
import com.garvirio.android.model.PromotionData;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.flashSales.FlashSalesCategoryRequest;
import com.garvirio.android.request.flashSales.FlashSalesDataRequest;
import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.widget.LoadingInfoView;
import com.garvirio.android.widget.actionBarWrapper.LightNavActionBarWrapper;
import com.garvirio.android.widget.pagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class DealsFragment extends HomeBaseFragment implements LightNavActionBarWrapper.IRightButtonClickListener{
    private ViewPager mViewPager;
    private DealsPagerAdapter mViewPagerAdapter;  
    private TabPageIndicator mIndicator;

    /**
     * Tab titles, filled in onCreate and cleared in onDestroy; its size is the page count the
     * adapter reports, three here.
     */
    private List<String> mTitleList = new ArrayList<String>();
    /**
     * Pager pages keyed by tab index, filled lazily by DealsPagerAdapter.getItem so the same
     * fragment instance can be reached again for pushing data.
     */
    private ArrayMap<Integer, DealsPagerFragment> mFragments = new ArrayMap<Integer, DealsPagerFragment>();
    
    private ListView mPopWindowListView;
    private String mTitle;
    /**
     * Category id sent with each promotion request and handed to pages; replaced whenever a
     * different popup item is chosen.
     */
    private String mCid = "38233";
    private PopupWindow mPopupPannel;
    
    /**
     * Promotion data for mCid, kept beyond the view so a recreated view skips reloading; null
     * means nothing loaded for the current category.
     */
    private PromotionData pData;
    /**
     * True from loadPromotion until the promotion request succeeds or fails; tells a newly
     * selected page whether to show loading or error while pData is null.
     */
    private boolean mIsLoadingPromotionData;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        mTitleList.add(getString(R.string.deals_tab_current_sales));
        mTitleList.add(getString(R.string.deals_tab_ending_soon));
        mTitleList.add(getString(R.string.deals_tab_yesterday));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // pan the window instead of resizing it while the soft keyboard is shown
        ((Activity)mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return inflater.inflate(R.layout.fragment_deals, container, false);
    }
        
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        ((RootActivity) mContext).isShowTableMenuView(true);
        // The title bar is set up before the pager, and both before the requests, because
        // responses write into the popup and pager views.
        initTitleView();
        initPagerView(view);
        // The category menu is requested on every view creation, but promotion data only when none
        // survived from an earlier view.
        loadCategoryData();
        if (pData == null) {
            loadPromotion();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroyView() {
        // back to resizing the window for the soft keyboard
        ((Activity)mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ((RootActivity) mContext).isShowTableMenuView(false);
        if (mLightNavActionBarWrapper != null) {
            mLightNavActionBarWrapper.setTitleDrawableRight(0);
        }
        // Closing the popup here keeps it from staying attached to a window whose view is gone; it
        // is rebuilt when the next menu response arrives.
        if (mPopupPannel != null) {
            mPopupPannel.dismiss();
            mPopupPannel = null;
        }
        if (mIndicator != null){
            mIndicator.removeAllViews();
            mIndicator.setOnPageChangeListener(null);
        }
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy() {
        // Clears the cached pages and drops the listener fields once the fragment itself is
        // finished.
        clearPromotionData();
        mFragments.clear();
        mTitleList.clear();

        mOnPageChangeListener = null;
        mResonseLstener = null;
        mRefreshListener = null;
        mOnTitleClickListener = null;
        mOnCategoryItemClickListener = null;
        
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();      
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        super.onDetach();        
    }
    
    private void initPagerView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.vpager_fragment_deals);
        mViewPagerAdapter = new DealsPagerAdapter(this.getChildFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        mIndicator = (TabPageIndicator) view.findViewById(R.id.indicator_fragment_deals);
        // The page-change listener is set on the indicator rather than on the ViewPager, and the
        // pager starts on tab 0.
        mIndicator.setOnPageChangeListener(mOnPageChangeListener);  
        mIndicator.setViewPager(mViewPager,0);
    }
    
    private void initTitleView() {
        mLightNavActionBarWrapper.setLeftButtonImg(R.drawable.actionbar_home_logo);
        mLightNavActionBarWrapper.setRightButtonVisible(View.VISIBLE);
        mLightNavActionBarWrapper.setRightButtonImg(R.drawable.btn_topbar_search_selector);
        // The category title replaces the logo only when both data and a non-first category title
        // exist, for example after the view is recreated with a category chosen earlier.
        if (pData != null && mTitle != null){
            mLightNavActionBarWrapper.setTitle(mTitle);
            mLightNavActionBarWrapper.setLogoVisibility(View.GONE);
            mLightNavActionBarWrapper.setTitleVisible(View.VISIBLE);
        } else {
            mLightNavActionBarWrapper.setLogoVisibility(View.VISIBLE);
            mLightNavActionBarWrapper.setTitleVisible(View.GONE);
        }
        // The search button click arrives in onRightButtonClick.
        mLightNavActionBarWrapper.setOnRightButtonClickListener(this);
    }
    
    /**
     * Builds the category popup and makes the title clickable, with a down arrow showing that the
     * menu is closed; it is called for each non-empty menu response.
     */
    private void initPopupWindowView() {
        if (mLightNavActionBarWrapper != null) {
            mLightNavActionBarWrapper.setTitleDrawableVisible(View.VISIBLE);
            mLightNavActionBarWrapper.setTitleDrawableRight(R.drawable.icon_down);       
            mLightNavActionBarWrapper.setOnCenterTextClickListener(mOnTitleClickListener);
            
            // popwindow
            RelativeLayout mPopupLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_deals_category_popup, null);
            mPopWindowListView = (ListView) mPopupLayout.findViewById(R.id.listView_category_popup);
            
            // The popup is 60% of the screen wide, for example 432 px on a 720 px screen.
            int popWindowWidth = (int) (AppUtil.getScreenWidth() * 0.6);
            mPopupPannel = new PopupWindow(mPopupLayout, popWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);        
            mPopupPannel.setTouchable(true);
            mPopupPannel.setOutsideTouchable(true); 
            // Gives the focusable popup an empty-bitmap background and sets it to accept outside
            // touches.
            mPopupPannel.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            mPopupPannel.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Turns the title arrow back to pointing down, matching the up arrow set when
                    // the popup is shown.
                    mLightNavActionBarWrapper.setTitleDrawableRight(R.drawable.icon_down);
                }
            });
        }
    }
    
    private void switchDealsCategory(String cid){        
        // Requesting first sets mIsLoadingPromotionData, so pages reset below, and any selected
        // later, show loading instead of error until the response arrives.
        mCid = cid;
        clearPromotionData();
        loadPromotion();
        
        // Loops over cached page indices only; pages not yet created will get the new cid and null
        // data from getItem.
        for (int i = 0; i < mFragments.size(); i++) {
            DealsPagerFragment frgment = mViewPagerAdapter.getFragment(i);
            if (frgment != null) {
                frgment.setPromotionData(null);
                frgment.showLoadingView();
            }
        }
    }
    
    private void refreshPromotionData(Object result){
        // Only the visible tab receives the fresh result right away; the other tabs get pData from
        // mOnPageChangeListener when they are selected.
        DealsPagerFragment frgment = mViewPagerAdapter.getFragment(mIndicator.getSelectedTabIndex());
        if (frgment != null) {
            frgment.refreshData(result, true);
        }
    }
    
    private void clearPromotionData(){
        if (pData != null){
            // Empties the lists inside the old data before dropping it, so nothing keeps showing
            // the previous category.
            pData.current_sales_list.clear();
            pData.ending_soon_list.clear();
            pData.yesterday_list.clear();
            pData = null;
        }
    }    
    
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {                
        }

        @Override
        public void onPageScrollStateChanged(int state) {                
        }

        @Override
        public void onPageSelected(int position) {            
            // Brings the newly shown page up to date with the shared state: the current cid, then
            // pData if present, otherwise loading while a request is pending, or error once it has
            // ended without data.
            DealsPagerFragment frgment = mViewPagerAdapter.getFragment(position);
            if (frgment != null) {
                frgment.setCid(mCid);
                frgment.refreshComplete();
                if (pData != null) {
                    frgment.refreshData(pData, false);
                } else {
                    if (mIsLoadingPromotionData) {
                        frgment.showLoadingView();
                    } else {
                        frgment.showErrorView();
                    }
                }
            }                
        }
    };

    // ITitleTextViewClickListener
    private LightNavActionBarWrapper.ITitleTextViewClickListener mOnTitleClickListener = new LightNavActionBarWrapper.ITitleTextViewClickListener(){

        @Override
        public void onTitleTextClick() {
            View titleView = mLightNavActionBarWrapper.getTitleView();
            float density = mContext.getResources().getDisplayMetrics().density;
            if ( mPopupPannel != null && titleView != null ){
                // Centres the popup under the title, 3 dp below it. For example, a 300 px title
                // and a 432 px popup give an x offset of (300-432)/2 = -66.
                mPopupPannel.showAsDropDown(titleView, (titleView.getWidth()-mPopupPannel.getWidth())/2, (int)(3*density));
                mLightNavActionBarWrapper.setTitleDrawableRight(R.drawable.icon_up);
                //GA
                LoggerFactory.GAEventTrack(mContext, "UI", "/ItemList/Categories", 
                        "3.8 Deals页面点击Deals弹出下拉菜单", null);
            }        
        }      
        
    };
    
    /**
     * Lets a page that fetched promotion data itself share it through pData, so other tabs reuse
     * it on selection.
     */
    private DealsPagerFragment.OnHttpSuccessResponse mResonseLstener = new DealsPagerFragment.OnHttpSuccessResponse(){
        @Override
        public void onHttpResult(Object obj) {
            if ( obj != null && obj instanceof PromotionData) {
                pData = (PromotionData) obj;
            }
        }         
    };
    
    /**
     * A page's retry reloads the category menu, which rebuilds the popup when the request
     * succeeds.
     */
    private LoadingInfoView.RefreshListener mRefreshListener = new LoadingInfoView.RefreshListener(){
        @Override
        public void onRefresh() {
            loadCategoryData();
        }
    };
    
    public void loadPromotion() {
        mIsLoadingPromotionData = true;
        FlashSalesDataRequest r = new FlashSalesDataRequest(this, RequestType.TYPE_FLASHSALE_PROMOTION_GET);
        r.get(mCid);
    }
    
    private void loadCategoryData(){
        FlashSalesCategoryRequest request = new FlashSalesCategoryRequest(this);
        request.setDaysCache(1);
        request.get();
    }

    /**
     * The adapter marks mCid as selected so the popup shows the active category; nothing happens
     * if the popup has not been built.
     */
    private void refreshCategoryData(ArrayList<Category> list){
        DealsPopupMenuListViewAdapter mPopupMenuListViewAdapter = new DealsPopupMenuListViewAdapter(mContext, list);
        if (mPopWindowListView != null) {
            mPopupMenuListViewAdapter.setSelectedCid(mCid);
            mPopWindowListView.setAdapter(mPopupMenuListViewAdapter);
            // Lists longer than seven entries are fixed to the height of seven rows so the popup
            // scrolls instead of growing.
            if (mPopupMenuListViewAdapter.getCount() > 7){                
                setListViewHeightBasedOnChild(mPopWindowListView, 7);
            }
            mPopWindowListView.setOnItemClickListener(mOnCategoryItemClickListener);
        }
    }
    
    // 计算listview高度
    private int setListViewHeightBasedOnChild(ListView listview, int showedCount) {
        // Measures the first showedCount rows unconstrained and sets the list height to their sum
        // plus one divider per row. For example, seven 40 px rows with 1 px dividers give 280 + 7
        // = 287. Returns -1 without changing anything if the list has no adapter.
        BaseAdapter listAdapter = (BaseAdapter) listview.getAdapter();
        int totalHeight = 0;

        if (listAdapter == null) {
            totalHeight = -1;
        } else {
            for (int i = 0; i < showedCount; i++) {
                View listItem = listAdapter.getView(i, null, listview);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listview.getLayoutParams();
            params.height = totalHeight + (listview.getDividerHeight() * showedCount);
            listview.setLayoutParams(params);
        }
        return totalHeight;
    }   
    
    @Override
    public void onSuccess(RequestType requestType, Object result) {
        if (result != null) {
            switch (requestType) {
            // A menu reply with an empty or null list leaves the title without a popup.
            case TYPE_FLASHSALE_MENU_GET:
                if (result instanceof CategoryMenuListBean) {
                    CategoryMenuListBean bean = (CategoryMenuListBean) result;
                    ArrayList<Category> categoryList = bean.mMenuList;
                    if (categoryList != null && categoryList.size() > 0) {
                        initPopupWindowView();
                        refreshCategoryData(categoryList);
                    }
                }
                break;
            case TYPE_FLASHSALE_PROMOTION_GET:
                if (result instanceof PromotionData) {
                    // Old data is cleared before the new result replaces it, and the flag is
                    // cleared before the selected page is refreshed.
                    mIsLoadingPromotionData = false;
                    clearPromotionData();
                    pData = (PromotionData)result;
                    refreshPromotionData(result);
                }
                break;
            default:                    
                break;
                    
            }
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {    
        switch (requestType) {
        // With the loading flag cleared, page selection runs again for the current tab through the
        // indicator, so mOnPageChangeListener can switch that page from its loading view to its
        // error view if pData is null.
        case TYPE_FLASHSALE_PROMOTION_GET:
            mIsLoadingPromotionData = false;
            if (mIndicator != null ) {
                mIndicator.onPageSelected(mIndicator.getSelectedTabIndex());
            }
            break;
        }
    }
    
  
    //OnItemClickListener
    private AdapterView.OnItemClickListener mOnCategoryItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        
            // Reselecting the current category only closes the popup. A different one updates the
            // adapter's selection, reloads data and sets the title.
            BaseAdapter adapter = (BaseAdapter)parent.getAdapter();
            if (position >= 0 && position < adapter.getCount()) {
                Category item = (Category)adapter.getItem(position);
                if (item != null) {
                    String itemCid = item.cid;
                    if (adapter instanceof DealsPopupMenuListViewAdapter) {
                        if (itemCid.equals(((DealsPopupMenuListViewAdapter)adapter).getSelectedCid())) {
                            mPopupPannel.dismiss();
                            return;
                        } else {                        
                            ((DealsPopupMenuListViewAdapter)adapter).setSelectedCid(itemCid);
                            adapter.notifyDataSetChanged();  
                        }
                    }
                    
                    switchDealsCategory(itemCid);                        
                    if (mLightNavActionBarWrapper != null){     
                        // Row 0 shows the logo and leaves mTitle null; any other row shows its
                        // display_text. initTitleView reads mTitle again when the view is
                        // recreated.
                        if (position == 0) {
                            mLightNavActionBarWrapper.setTitleVisible(View.GONE);
                            mLightNavActionBarWrapper.setLogoVisibility(View.VISIBLE);
                            mTitle = null;
                        } else {
                            mTitle = item.display_text;
                            mLightNavActionBarWrapper.setTitleVisible(View.VISIBLE);
                            mLightNavActionBarWrapper.setLogoVisibility(View.GONE);
                        }
                        mLightNavActionBarWrapper.setTitle(mTitle);
                    }
                    mPopupPannel.dismiss();
                }
            }
        }
    };

    @Override
    public void onRightButtonClick() {
        mLightNavActionBarWrapper.showSearch();
        LoggerFactory.GAEventTrack(mContext, "UI", "SearchBar", "3.7  flash actionBar进入search", null);
    }
    
    private class DealsPagerAdapter extends FragmentStatePagerAdapter {

        public DealsPagerAdapter(FragmentManager fm) {
            super(fm);
            notifyDataSetChanged();
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
        
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
        
        @Override
        public Fragment getItem(int i) {
            // Pages are created once per index and cached in mFragments, using the cid, data and
            // listeners current at creation. The category tag equals the index for tabs 0 to 2.
            DealsPagerFragment frgment = mFragments.get(i);
            if (frgment == null) {
                frgment = new DealsPagerFragment();
                frgment.setCid(mCid);
                frgment.setPromotionData(pData);
                frgment.setCategoryRefreshListener(mRefreshListener);
                frgment.setOnHttpResponse(mResonseLstener);
                switch (i) {
                case 0:
                    frgment.setCurrentCategoryTag(0);
                    break;
                case 1:
                    frgment.setCurrentCategoryTag(1);
                    break;
                case 2:
                    frgment.setCurrentCategoryTag(2);
                    break;
                default:
                    break;
                }
                mFragments.put(i, frgment);
            }             
            
            return frgment;
        }

        @Override
        public int getCount() {
            return mTitleList.size();
        }
        
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged destroy and re-request all
            // pages, and getItem then returns the cached fragments.
            return POSITION_NONE;
        }        
        
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);
        }
        
        public DealsPagerFragment getFragment(int index) {
            // Bounds are checked against how many pages are cached, not getCount, and the index is
            // then used as the map key. For example, with only pages 0 and 1 cached, index 2
            // returns null.
            if (index >= 0 && index < mFragments.size()) {
                return mFragments.get(index);
            }
            return null;
        }
    }   
}
