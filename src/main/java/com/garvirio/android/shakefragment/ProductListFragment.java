/*
 * Shows a product list for a category, a search query or another source, and hosts a child
 * waterfall list fragment under an action bar with back, title and filter buttons. The "data"
 * argument supplies the category id, query, source type, title and end times, which are handed to
 * the child list. In "category_type" mode with a non-empty id it requests the next category level.
 * A successful reply builds a dropdown under the title, with an "all" row first. Picking a row
 * clears filters and sort, then reloads the list. The filter button opens NarrowSearchActivity,
 * and the public update methods forward filter and sort choices to the child list.
 */
package com.garvirio.android.shakefragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.fragment.HomeBaseFragment;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.CategoryTreeBean;
import com.garvirio.android.model.CategoryTreeItem;
import com.garvirio.android.model.NarrowCategory;
import com.garvirio.android.model.ProductListData;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.category.CategoriesTreeRequest;
import com.garvirio.android.request.system.SysSortsRequest;
import com.garvirio.android.shakeactivity.NarrowSearchActivity;
import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.widget.LoadingInfoView;
import com.garvirio.android.widget.actionBarWrapper.LightNavActionBarWrapper;

import java.util.ArrayList;

public class ProductListFragment extends HomeBaseFragment {
    private LayoutInflater mInflater;
    /**
     * Child list fragment, created once in initListView; stays null until then, so every user
     * checks it for null.
     */
    private ProductListWaterfallFragment mListView;

    private String mTitle;
    private String mCId;
    /**
     * Cid of the row highlighted in the category dropdown. It is copied from the arguments before
     * mCId is normalized to "", so it can stay null when mCId becomes "".
     */
    private String mSelectedCategoryCid;
    private String mQuery;
    private String endtimes = null;
    private String mFromType;

    /**
     * Created only after a category tree reply that has children; otherwise null, which the title
     * click handler checks.
     */
    private PopupWindow mPopupCategoryPannel;    //类目下拉列表
    private ListView mProductCategoryLv;

    /**
     * Last price/discount filter selection, sent back to NarrowSearchActivity as "result_price";
     * null means no filter.
     */
    private ArrayList<NarrowCategory> resultListCategory;

    private int selectedPrice = -1;
    /**
     * Sort index sent as SELECTED_SORT; reset to 0 whenever another category is picked.
     */
    private int selectedSort = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mInflater = inflater;
        View rootView = mInflater.inflate(R.layout.fragment_products_list, container, false);

        Bundle bundle = getArguments();
        if (null != bundle) {
            ProductListData productListData = (ProductListData) bundle.getSerializable("data");
            endtimes = productListData.endtimes;
            mCId = productListData.mCId;
            mSelectedCategoryCid = mCId;
            mFromType = productListData.mFromType;
            mQuery = productListData.mQuery;
            mTitle = productListData.mTitle;
        }
        // Empty or null values are turned into "" so the child list and the filter intent always
        // get a non-null query and cid.
        if (TextUtils.isEmpty(mQuery)) {
            //如果关键词为空，则赋空字符串值
            mQuery = "";
        }

        if (TextUtils.isEmpty(mCId)) {
            mCId = "";
        }

        // Runs before initListView, so updateNarrowIcon still sees a null list and shows the
        // normal filter icon.
        initTitleBar();
        initListView();
        // category_type才调用，否则不调用
        if (mFromType != null && mFromType.equals("category_type") && !TextUtils.isEmpty(mCId)) {
        	loadCategoryData(mCId);
        }
        ((RootActivity) mContext).isShowTableMenuView(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);

  	} 
    
    @Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

    //数据引导页下拉刷新回调接口
    private LoadingInfoView.RefreshListener mRefreshListener = new LoadingInfoView.RefreshListener() {
        @Override
        public void onRefresh() {
            if (mFromType != null && mFromType.equals("category_type") && !TextUtils.isEmpty(mCId)) {
            	loadCategoryData(mCId);
            }
        }
    };

    //Actionbar下拉刷新回调接口
    private WaterfallListFragment.RefreshActionBarListener mRefreshActionBarListener = new WaterfallListFragment.RefreshActionBarListener() {
        @Override
        public void onRefresh(boolean hasData) {
            if (mLightNavActionBarWrapper != null) {
                if (hasData && !"recommandations_type".equals(mFromType)) {
                    mLightNavActionBarWrapper.setRightButtonVisible(View.VISIBLE);
                } else {
                    mLightNavActionBarWrapper.setRightButtonVisible(View.GONE);
                    mLightNavActionBarWrapper.setHasRightButton(false);
                }
            }
        }
    };
    
    private void initListView() {
    	// The null guard keeps the child fragment from being added twice if the view is recreated.
    	// commitAllowingStateLoss avoids an exception when state has already been saved, but the
    	// add can then be lost.
    	if (mListView == null) {
            mListView = new ProductListWaterfallFragment();
	        mListView.setHeaderRefreshListener(mRefreshListener);
	        mListView.setRefreshActionBarListener(mRefreshActionBarListener);
	        mListView.setCategoryId(mCId);
	        mListView.setFromType(mFromType);
	        mListView.setQuery(mQuery);
	        mListView.setEndtimes(endtimes);

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_products_list, mListView);
            ft.commitAllowingStateLoss();
        }
    }
    
    //加载瀑布流列表数据
    private void refreshList(String cateId) {
        if (mListView != null) {
            // The category is set before loading so the reload (true) uses the new cid.
            mListView.setCategoryId(cateId);
            mListView.loadListData(true);
        }
    }

    /**
     * 初始化ActionBar
     */
    private void initTitleBar() {	
    	if (mLightNavActionBarWrapper != null) {
    		
    		mLightNavActionBarWrapper.setLeftButtonVisible(View.VISIBLE);
            // The left button is always visible, but it gets the back icon and click handler only
            // outside the recommendations source.
            if(!"recommandations_type".equals(mFromType)) {
                mLightNavActionBarWrapper.setLeftButtonImg(R.drawable.common_titlebar_back_icon);
                mLightNavActionBarWrapper.setOnLeftButtonClickListener(mLeftBtnClickLsn);
            }
            	
            // Stays hidden until the child list reports data through mRefreshActionBarListener.
            mLightNavActionBarWrapper.setRightButtonVisible(View.GONE);  //initTitleBar时默认隐藏筛选按钮
            updateNarrowIcon();
            mLightNavActionBarWrapper.setOnRightButtonClickListener(mRightBtnClickLsn);
            
            mLightNavActionBarWrapper.setTitleVisible(View.VISIBLE);	
            mLightNavActionBarWrapper.setTitle(mTitle);	
    	}
    }

    /**
     * 初始化PopupWindow View
     */
    private void initPopupWindowView() {
    	
    	// Runs on every category tree reply with children, so a fresh popup replaces any earlier
    	// one each time.
    	mLightNavActionBarWrapper.setTitleDrawableVisible(View.VISIBLE);
    	mLightNavActionBarWrapper.setTitleDrawableRight(R.drawable.icon_down);
    	mLightNavActionBarWrapper.setOnCenterTextClickListener(mOnTitleClickListener);
    	
		RelativeLayout mPopupLayout = null;
        mPopupLayout = (RelativeLayout) mInflater.inflate(R.layout.layout_product_category_popup, null);
        mProductCategoryLv = (ListView) mPopupLayout.findViewById(R.id.popup_act_list);
        // For example, a 1080 px screen gives a 648 px popup.
        int popWindowWidth =(int) (AppUtil.getScreenWidth() * 0.6);     //popupwindow的宽度为屏幕宽度的0.6
        mPopupCategoryPannel = new PopupWindow(mPopupLayout, popWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupCategoryPannel.setTouchable(true);
        mPopupCategoryPannel.setOutsideTouchable(true);
        // A non-null background drawable is set because PopupWindow needs one for outside touches
        // to dismiss it on older platform versions; the null bitmap keeps it transparent.
        mPopupCategoryPannel.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));  //设置背景为透明
        mPopupCategoryPannel.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Puts the down arrow back whenever the popup closes, matching the up arrow set
				// when it opens.
				mLightNavActionBarWrapper.setTitleDrawableRight(R.drawable.icon_down);
			}
		});
    }
    
    /**
     * 类目项选中|未选中监听器
     */
    private AdapterView.OnItemClickListener mOnCategoryItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BaseAdapter adapter = (BaseAdapter)parent.getAdapter();
			int headerViewsCount = mProductCategoryLv.getHeaderViewsCount();
			// Click positions include header rows. With 0 headers, position 2 maps to item 2.
			// Out-of-range positions, such as a header click, are ignored.
			int dataPosition = position - headerViewsCount;
			if(dataPosition >= 0 && dataPosition < adapter.getCount()){
				CategoryTreeItem selectedItem = (CategoryTreeItem) adapter.getItem(dataPosition);
				if(selectedItem != null) {
					// Picking the already selected category only closes the popup.
					if (mSelectedCategoryCid.equals(selectedItem.cid)) {
		    			// 如果点击的cid和已选中的一样，不刷新；
		    			mPopupCategoryPannel.dismiss();
		    		} else {
		    			// 清除菜单栏筛选条件
		    			updataNarrowCategory(null);
		    			updataSort(null, 0);
		    			// 背景图标改成没有筛选条件
		    			updateNarrowIcon();
                        // Updated before notifyDataSetChanged so getView moves the highlight to
                        // the new row.
                        mSelectedCategoryCid = selectedItem.cid;
		    			((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                        mCId = selectedItem.cid;
                        refreshList(mCId);
                        // The "all" row's category_name is the parent title, so picking it
                        // restores that title.
                        mTitle = selectedItem.category_name;
                        mLightNavActionBarWrapper.setTitle(mTitle);
                        mPopupCategoryPannel.dismiss();
		    		}
				}
			}
		}
	};
    
    /**
     * 顶部标题点击监听器
     */
    private LightNavActionBarWrapper.ITitleTextViewClickListener mOnTitleClickListener = new LightNavActionBarWrapper.ITitleTextViewClickListener() {
		
		@Override
		public void onTitleTextClick() {
			View titleView = mLightNavActionBarWrapper.getTitleView();
			float scale = mContext.getResources().getDisplayMetrics().density;
			if(mPopupCategoryPannel != null && titleView != null){
				// The x offset centres the popup under the title. A 300 px title and 648 px popup
				// give (300 - 648) / 2 = -174. The y offset is 3 dp; at density 3 that is 9 px.
				mPopupCategoryPannel.showAsDropDown(titleView, (titleView.getWidth() - mPopupCategoryPannel.getWidth()) /2 , (int)(3 * scale));
				mLightNavActionBarWrapper.setTitleDrawableRight(R.drawable.icon_up);
				// Analytics event for opening the dropdown.
				LoggerFactory.GAEventTrack(mContext, "UI", "/ItemList/Categories", "3.8 Category点击顶部菜单显示四级下拉框", null);
			}
		}
	};
    
    /**
     * 左侧按钮点击监听器
     */
    private LightNavActionBarWrapper.ILeftButtonClickListener mLeftBtnClickLsn = new LightNavActionBarWrapper.ILeftButtonClickListener() {
		
		@Override
		public void onLeftButtonClick() {
			if (mContext instanceof RootActivity) {
                ((RootActivity) mContext).onBackPressed();
            }
		}
	};
	
	/**
     * 右侧按钮点击监听器
     */
	private LightNavActionBarWrapper.IRightButtonClickListener mRightBtnClickLsn = new LightNavActionBarWrapper.IRightButtonClickListener() {
		
		@Override
		public void onRightButtonClick() {
			// The filter screen gets the current total, cid, price, sort and last filter list, so
			// it can show the present state.
			Intent intent = new Intent(mContext, NarrowSearchActivity.class);
            if (mListView != null) {
                intent.putExtra("total", mListView.getTotal());
            } else {
                intent.putExtra("total", "");
            }
            intent.putExtra("CID", mCId);
            intent.putExtra("SELECTED_PRICE", selectedPrice);
            intent.putExtra("SELECTED_SORT", selectedSort);
            intent.putExtra("result_price", resultListCategory);
            // Started through the host activity with request code 120, so the result is delivered
            // to the activity, not to this fragment.
            getActivity().startActivityForResult(intent, 120);
	    	((Activity)mContext).overridePendingTransition(R.anim.push_down_in, R.anim.screenshot_push_up);
            LoggerFactory.GAEventTrack(mContext, "UI", "/narrowsearch", "3.8 列表页narrow search点击", null);
		}
	};
    
    /**
     * 获取某一个岛的数据
     */
    private void loadCategoryData(String cid) {
        // The reply arrives in onSuccess as TYPE_CATEGORIES_TREE_GET, with this fragment as the
        // callback.
        CategoriesTreeRequest categoriesTreeRequest = new CategoriesTreeRequest(this);
        categoriesTreeRequest.setDaysCache(1);
        categoriesTreeRequest.get(cid, 1);    // 1【代表下一级】
    }
    
    /**
     * 刷新类目下拉列表数据
     * @param mGroupList
     */
    private void refreshCategoryData(ArrayList<CategoryTreeItem> mGroupList){
    	// A new adapter is made for each reply. With more than 7 rows, the list height is capped
    	// to the first 7 rows; otherwise the list wraps its content.
    	MyCategoryListAdapter categoryListAdapter = new MyCategoryListAdapter(mContext, mGroupList);
		mProductCategoryLv.setAdapter(categoryListAdapter);
    	if(categoryListAdapter.getCount() > 7){
    		setListViewHeightBasedOnChild(mProductCategoryLv, 7);
    	}
		mProductCategoryLv.setOnItemClickListener(mOnCategoryItemClickListener);
    }

    /**
     * 类目下拉列表适配器
     *
     */       
	private class MyCategoryListAdapter extends BaseAdapter{

		private ArrayList<CategoryTreeItem> mGroupList;

		public MyCategoryListAdapter(Context context, ArrayList<CategoryTreeItem> groupList) {
			mGroupList = groupList;
		}

		@Override
		public int getCount() {
			return mGroupList == null ? 0 : mGroupList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroupList == null ? null : mGroupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and their TextView is cached in the tag for recycled views.
			ViewHolder hoder = null;
			if (convertView == null) {
				hoder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_category_popup_item, null);
				hoder.mTitleView = (TextView) convertView.findViewById(R.id.category_title);
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHolder) convertView.getTag();
			}
			CategoryTreeItem item = (CategoryTreeItem)getItem(position);
			hoder.mTitleView.setText(item.display_text);
			// 设置已选项颜色
			if(mSelectedCategoryCid != null && mSelectedCategoryCid.equals(item.cid)){
				hoder.mTitleView.setTextColor(getResources().getColor(R.color.grey_dark));
			}else{
				hoder.mTitleView.setTextColor(getResources().getColor(R.color.grey));
			}
			return convertView;
		}

		class ViewHolder {
			public TextView mTitleView;
		}
	}
	
	/**
     * 动态设置ListView的高度
     * 
     * @param listView为当前父listview，需要函数来设定其高度 
     * @param count 默认显示个数
     * */  
    private int setListViewHeightBasedOnChild(ListView listView, int count) {  
        // Measures the first count rows unconstrained and adds count divider heights. For 7 rows
        // of 120 px with 2 px dividers: 840 + 14 = 854 px. count must not exceed the adapter size;
        // the caller passes 7 only when there are more than 7 rows. Returns -1 if no adapter is
        // set.
        int totalHeight = 0;
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();  
        if (listAdapter == null) {  
            return -1;
        }
        for (int i = 0; i < count; i++) {  
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);  
            totalHeight += listItem.getMeasuredHeight();  
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight + (listView.getDividerHeight() * count);
        listView.setLayoutParams(params); 
        
        return totalHeight;  
    }
    
    @Override
	public void onDestroy() {
		// Anonymous listeners hold references to the fragment; they are dropped before the
		// fragment goes away.
		mRefreshListener = null;
		mOnCategoryItemClickListener = null;
		mOnTitleClickListener = null;
		mLeftBtnClickLsn = null;
		mRightBtnClickLsn = null;
		super.onDestroy();
	}
    
    @Override
    public void onDestroyView() {
    	((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    	// 0 clears the title arrow drawable that initPopupWindowView and the dismiss listener set.
    	mLightNavActionBarWrapper.setTitleDrawableRight(0);
    	((RootActivity) mContext).isShowTableMenuView(false);
    	
    	// The popup is dismissed so it does not stay showing after the view is gone, and it is
    	// nulled so title clicks cannot reopen it.
    	if(null != mPopupCategoryPannel) {
    	    mPopupCategoryPannel.dismiss();
    	    mPopupCategoryPannel = null;
    	}
    	
    	super.onDestroyView();
    }

	@Override
	public void onSuccess(RequestType type, Object result) {
		switch (type) {
		case TYPE_CATEGORIES_TREE_GET:  									  //获取子类目列表接口
			// Only a CategoryTreeBean reply is used; anything else, including null, is ignored.
			if(result != null && result instanceof CategoryTreeBean){
				CategoryTreeBean responseBean = (CategoryTreeBean) result;
				// The title from the arguments is kept unless the reply carries a non-empty
				// category name.
				if(responseBean != null && !TextUtils.isEmpty(responseBean.category_name)){
                    mTitle = responseBean.category_name;
                    mLightNavActionBarWrapper.setTitle(mTitle);
				}
				ArrayList<CategoryTreeItem> list = responseBean.mSecondMenuList;
				// With no child categories, no popup is built and the title stays plain, with no
				// arrow and no click handler.
				if(list != null && list.size()>0){	
					initPopupWindowView();	
					// 手动加  全部
					CategoryTreeItem defaultItem = new CategoryTreeItem();
					defaultItem.cid = mCId;
                    defaultItem.category_name = mTitle;
					defaultItem.display_text = mContext.getResources().getString(R.string.tips_popup_all);
					list.add(0, defaultItem);	
					refreshCategoryData(list);					
				}
			}		
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(RequestType type, Object result) {
	}
	
	/**
	 * 搜索条件
	 */
	public void onRefresh(){
		updateNarrowIcon();
		refreshList(mCId);
	}
	
	//当前是否有搜索条件，更新右边Icon图标状态
	private void updateNarrowIcon(){
		if (mLightNavActionBarWrapper != null) {
        	// The highlighted icon is shown only when the child list reports an active filter.
        	if(mListView!=null && mListView.isFilter()){
				mLightNavActionBarWrapper.setRightButtonImg(R.drawable.common_titlebar_screen_icon);
			}else {
				mLightNavActionBarWrapper.setRightButtonImg(R.drawable.common_titlebar_screen_icon_normal);
			}
		}
	}
	
	 /**
     * 设置选择价格区间或折扣率
     * @param mResultListCategory
     */
    public void updataNarrowCategory(ArrayList<NarrowCategory> mResultListCategory){
        // Kept so the next filter screen launch can show it; null clears the filter.
        this.resultListCategory = mResultListCategory;
        // 传递搜索条件到列表
    	if (mListView != null) {
    		mListView.updataNarrowCategory(mResultListCategory);
        }
    }
    
    /**
     * 设置选择排序方式
     * @param mSelectedSort
     */
    public void updataSort(SysSortsRequest.SortItem sortItem, int mSelectedSort){
        // The index is stored for the next filter screen launch and passed to the list along with
        // the sort item.
        this.selectedSort = mSelectedSort;
        if (mListView != null) {
        	mListView.updataSort(sortItem, mSelectedSort);
        }
    }
}
