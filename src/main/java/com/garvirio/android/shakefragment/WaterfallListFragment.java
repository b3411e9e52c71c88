/*
 * Runs a paged waterfall product list that subclasses fill by implementing loadListData() and
 * receiving results through onSuccess and onFailure. loadListData(boolean) sets the page number
 * and view state, and the subclass then sends the request. A non-empty result goes through
 * addDataList: a logged-in user's page is held in mFavoriteSearchDataList until a favorites lookup
 * returns, and then updateList replaces or appends rows in mDataList, which the adapter shares.
 * The flags mIsLoading, mIsRefreshing and mNoMoreLoad gate scroll-triggered paging and pull
 * refresh. Favorite toggles are stored in LocalFavorites and applied back to the rows in onResume.
 */
package com.garvirio.android.shakefragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.adapter.ProductListAdapter;
import com.garvirio.android.fragment.BaseFragment;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.favorite.FavoriteAddRequest;
import com.garvirio.android.request.favorite.FavoriteRemoveRequest;
import com.garvirio.android.request.favorite.FavoritesSearchRequest;
import com.garvirio.android.shakeactivity.BrowseHistoryActivity;
import com.garvirio.android.shakeactivity.MyFavoritesActivity;
import com.garvirio.android.shakeactivity.ProductDetailActivity;
import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.FileUtil;
import com.garvirio.android.util.LocalFavorites;
import com.garvirio.android.widget.LoadingInfoView;
import com.garvirio.android.widget.waterfall.PLA_AbsListView;
import com.garvirio.android.widget.waterfall.PLA_AdapterView;
import com.garvirio.android.widget.waterfall.WaterfallPauseOnScrollListener;
import com.garvirio.android.widget.waterfall.WaterfallPullRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subclasses supply configureListView, initAdapter and the no-argument loadListData; everything
 * else drives paging, empty and error states, and favorite marks.
 */
public abstract class WaterfallListFragment extends BaseFragment {

    /**
     * One-based page counter, reset to 1 on each reload and rolled back by onFailure when a later
     * page fails.
     */
    protected int mPageNo;
    protected int mPageSize;
    /**
     * True while any request is in flight; onScroll checks it so that scrolling does not start a
     * second page load.
     */
    protected boolean mIsLoading;
    private boolean mIsRefreshing;// 是否正在刷新界面
    private RequestType mRequestType;
    private View mRootView;
    private WaterfallPullRefreshListView mListView;
    private RelativeLayout mNoResultView;
    private TextView mNullTipView;
    protected LoadingInfoView mLoadingView;
    private ImageButton mScrollToTopBtn;
    private LoadingInfoView.RefreshListener mHeaderRefreshListener;
    private PLA_AbsListView.OnScrollListener mExtroScrollListener;
    private ArrayList<View> mHeaderViewList;
    private RefreshActionBarListener mRefreshActionBarListener;

    protected String mCId;
    /**
     * Count of rows that must be reached before the scroll-to-top button shows; Integer.MAX_VALUE
     * keeps the button hidden until addScrollToTopBtn lowers it.
     */
    private int mDisplayScrollToTopBtnCont;
    protected ProductListAdapter mListViewAdapter;
    protected ArrayList<ProductInfo> mDataList;

    /**
     * Holds a logged-in user's fetched page while the favorites lookup is pending; the page is
     * emptied again after updateList copies it.
     */
    protected ArrayList<ProductInfo> mFavoriteSearchDataList;
    /**
     * Set once a later page comes back empty; it stops onScroll from asking for more until a reset
     * reload clears it.
     */
    protected boolean mNoMoreLoad;

    private static final String[] FIELDS = new String[] {
                    "item_id",
                    "cate_show_imgs",
                    "item_img_shape",
                    "item_status",
                    "currency",
                    "sale_price",
                    "original_price",
                    "discount",
                    "is_discount",
                    "favorite_times",
                    "is_freeshipping",
                    "has_freegifts",
                    "specialPromotionIcons",
                    "display_text",
                    "item_name"
    };

    protected static final String mFields;

    static {
        // Joins FIELDS with commas into one string, e.g. "item_id,cate_show_imgs,...,item_name";
        // the first entry is appended alone so there is no leading comma.
        StringBuilder sb = new StringBuilder(FIELDS.length);
        sb.append(FIELDS[0]);
        for (int i = 1; i < FIELDS.length; i++) {
            sb.append(",");
            sb.append(FIELDS[i]);
        }
        mFields =  sb.toString();
    }

    public WaterfallListFragment() {
        // Defaults: home-latest request type, pages of 12, and a threshold that keeps the
        // scroll-to-top button off.
        mRequestType = RequestType.TYPE_HOMEPAGES_LATEST_GET;
        mDisplayScrollToTopBtnCont = Integer.MAX_VALUE;
        mFavoriteSearchDataList = new ArrayList<ProductInfo>();
        mPageSize = 12;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing category id becomes "0"; onSuccess compares it with the first product's cid
        // for home-latest pages.
        if(TextUtils.isEmpty(mCId)) {
            mCId = "0";
        }

        mPageNo = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view can be rebuilt while the fragment keeps mDataList, so the flags are reset here
        // rather than carried over from the old view.
        mIsRefreshing = false;
        mIsLoading = false;
        mNoMoreLoad = false;

        mRootView = inflater.inflate(R.layout.layout_listview_list, container, false);
        // initView must run first: initListView and loadListData use mLoadingView and the other
        // views it looks up.
        initView(mRootView);
        initListView(mRootView);
        // mDataList exists by this point because initListView creates it. The favorites list is
        // skipped here because onResume reloads it anyway.
        if(mDataList.size() == 0 && mRequestType != RequestType.TYPE_USER_FAVORITES_GET) {
            loadListData(true);
        }
        return mRootView;
    }

    public void onResume() {
        super.onResume();
        // Favorites are reloaded on every resume because they may have changed on other screens;
        // other lists keep their rows and only reconcile favorite marks.
        if(mRequestType == RequestType.TYPE_USER_FAVORITES_GET) {
            loadListData(true);
        } else {
            refreshFavoriteList();
            if(mRefreshActionBarListener != null) {
                // Tells the action bar whether there is any data to act on.
                mRefreshActionBarListener.onRefresh(mDataList != null && mDataList.size() > 0);
            }
        }
    }

    public void onDestroyView() {
        if(mListView != null) {
            // Releases the list's resources and detaches the button listener before the view
            // reference is dropped, so the old view is not kept reachable through them.
            mListView.releaseResource();
        }
        if (mScrollToTopBtn != null) {
            mScrollToTopBtn.setOnClickListener(null);
        }
        mRootView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if(mContext != null) {
            mContext = null;
        }
        // Both lists are emptied and the listener fields are nulled; if a view were built after
        // this, initListView and initView would pass those nulls on.
        if(mFavoriteSearchDataList != null) {
            mFavoriteSearchDataList.clear();
        }
        if(mDataList != null) {
            mDataList.clear();
        }

        mOnScrollListener = null;
        mExtroScrollListener = null;
        mOnItemClickListener = null;
        mPullRefreshListener = null;
        mLoadingRefreshListener = null;

        mOnClickListener = null;
        mOnShopNowClickListener = null;
        super.onDestroy();
    }

    private void initListView(View rootView) {
        mListView = (WaterfallPullRefreshListView) rootView.findViewById(R.id.listview);
        // Headers queued through addListHeaderView are attached before setAdapter is called.
        if(mHeaderViewList != null) {
            for(View headView : mHeaderViewList) {
                mListView.addHeaderView(headView);
            }
        }
        mListView.setSelector(R.drawable.list_selector_1);
        mListView.setOnItemClickListener(mOnItemClickListener);
        // The pause-on-scroll wrapper forwards scroll events to mOnScrollListener, which drives
        // paging and the scroll-to-top button.
        mListView.setOnWaterfallScrollListener(new WaterfallPauseOnScrollListener(imageLoader, false, true, mOnScrollListener));
        configureListView(mListView);
        // The list and adapter are created only on the first view build; later rebuilds reuse
        // them, so rows survive view recreation. initAdapter may set a subclass adapter, and the
        // default ProductListAdapter with favorite marks is used only if it leaves the adapter
        // null.
        if(mDataList == null) {
            mDataList = new ArrayList<ProductInfo>();
            initAdapter();
            if(mListViewAdapter == null) {
                mListViewAdapter = new ProductListAdapter(mContext, mDataList, mOnClickListener);
                mListViewAdapter.displayFavoriteView();
            }

        }
        mListView.setAdapter(mListViewAdapter);
    }

    protected abstract void configureListView(WaterfallPullRefreshListView listView);

    protected abstract void initAdapter();

    private void initView(View rootView) {
        mLoadingView = (LoadingInfoView) rootView.findViewById(R.id.loading_info_view);
        mLoadingView.setRefreshListener(mLoadingRefreshListener);
        mNoResultView = (RelativeLayout) rootView.findViewById(R.id.null_tip_view);
        mNullTipView = (TextView) mNoResultView.findViewById(R.id.loading_info_tips_tv);
        mScrollToTopBtn = (ImageButton) rootView.findViewById(R.id.scroll_to_top_btn);
        // Jumps straight to the first row and records the tap as an analytics event.
        mScrollToTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.scrollToTopDirect();
                LoggerFactory.GAEventTrack(mContext, "UI", "/MainPage/home", "3.5  回到顶部", null);
            }
        });

    }

    /**
     * Applies favorite changes made since the rows were loaded. When logged in, it uses the
     * pending add and remove id sets and then clears them. When logged out, LocalFavorites' map is
     * taken as the full state.
     */
    private void refreshFavoriteList() {
        if(mDataList == null || mDataList.size() == 0)
            return;

        if(AppUtil.isLogin(mContext)) {
            HashSet<String> tmpAddFavoritesList = LocalFavorites.getInstance().getTmpAddFavoritesList();
            HashSet<String>tmpRemoveFavoritesList = LocalFavorites.getInstance().getTmpRemoveFavoritesList();
            for(ProductInfo productInfo : mDataList) {
                if(productInfo.is_favorited) {
                    // The count is adjusted only when the flag actually changes. A row already
                    // marked favorite is not incremented again, even if its id is in the add set.
                    if(tmpRemoveFavoritesList.contains(productInfo.item_id)) {
                        productInfo.is_favorited = false;
                        productInfo.favorite_times--;
                    }
                } else {
                    if(tmpAddFavoritesList.contains(productInfo.item_id)) {
                        productInfo.is_favorited = true;
                        productInfo.favorite_times++;
                    }
                }
            }
            LocalFavorites.getInstance().tmpClear();
        } else {
            ConcurrentHashMap<String, ProductInfo> tmpFavoriteMap = LocalFavorites.getInstance().getFavoriteMap();

            for(ProductInfo productInfo : mDataList) {
                ProductInfo tempProductInfo = tmpFavoriteMap.get(productInfo.item_id);
                // A product absent from the local map counts as not favorited; a present one has
                // both its flag and its count copied from the stored entry.
                if(tempProductInfo == null) {
                    if(productInfo.is_favorited) {
                        productInfo.is_favorited = false;
                        productInfo.favorite_times--;
                    }
                } else {
                    productInfo.is_favorited = tempProductInfo.is_favorited;
                    productInfo.favorite_times = tempProductInfo.favorite_times;
                }
            }
        }
        if(mListViewAdapter != null) {
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Retry action of the loading/error view. The header listener is always notified, but the list
     * reloads only when the stored "pref_sid" string is non-empty. mIsRefreshing is cleared so the
     * reload empties the list and shows the loading view.
     */
    private LoadingInfoView.RefreshListener mLoadingRefreshListener = new LoadingInfoView.RefreshListener() {

        @Override
        public void onRefresh() {
            if(mHeaderRefreshListener != null) {
                mHeaderRefreshListener.onRefresh();
            }
            final String sid = FileUtil.loadString(mContext, "pref_sid");
            if(!TextUtils.isEmpty(sid)) {
                mIsRefreshing = false;
                loadListData(true);
            }
        }
    };

    /**
     * Paging and the scroll-to-top button are both driven from scroll position; at the top, the
     * button is hidden and nothing else runs.
     */
    private PLA_AbsListView.OnScrollListener mOnScrollListener = new PLA_AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
            if(mExtroScrollListener != null) {
                mExtroScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // 显示或隐藏scroll to top button
            if (firstVisibleItem == 0) {
                if (mScrollToTopBtn != null) {
                    mScrollToTopBtn.setVisibility(View.GONE);
                }
            } else {
                // The extra listener's onScroll is forwarded only when the first visible row is
                // not 0.
                if(mExtroScrollListener != null) {
                    mExtroScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Index just past the last visible row, e.g. first 20 plus 6 visible gives 26.
                // With the threshold set to 24 by addScrollToTopBtn, 26 shows the button.
                int lastItemCount = firstVisibleItem + visibleItemCount;
                if (lastItemCount > mDisplayScrollToTopBtnCont) {
                    if (mScrollToTopBtn != null) {
                        mScrollToTopBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mScrollToTopBtn != null) {
                        mScrollToTopBtn.setVisibility(View.GONE);
                    }
                }

                // Loads the next page once fewer than a page's worth of rows remain below the
                // view. With size 12, last 26 and total 36, 38 > 36 triggers a load, while a total
                // of 40 does not.
                if (!mNoMoreLoad && !mIsLoading && mPageSize + lastItemCount > totalItemCount) {
                    ((WaterfallPullRefreshListView) view).showLoadingMore();
                    loadListData(false);
                }
            }
        }
    };

    private PLA_AdapterView.OnItemClickListener mOnItemClickListener = new PLA_AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(PLA_AdapterView<?> parent, View view,
                                int position, long id) {
            // Positions count header rows, so the header count is subtracted. With two headers,
            // position 2 is data row 0, and taps on headers or the footer fall outside the bounds
            // check.
            int dataPosition = position - ((WaterfallPullRefreshListView) parent).getHeaderViewsCount();
            if(dataPosition >= 0 && dataPosition < mDataList.size()) {
                ProductInfo productInfo = mDataList.get(dataPosition);
                if(productInfo != null) {
                    Intent detailIntent = new Intent(mContext, ProductDetailActivity.class);
                    detailIntent.putExtra("product_id", productInfo.item_id);
                    startActivity(detailIntent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
    };

    /**
     * Pull-to-refresh handler. The mIsRefreshing guard ignores repeated pulls, and because the
     * flag is set first, loadListData keeps the old rows visible.
     */
    protected WaterfallPullRefreshListView.RefreshListener mPullRefreshListener = new WaterfallPullRefreshListView.RefreshListener() {
        @Override
        public void onRefresh() {
            if(!mIsRefreshing) {
                mIsRefreshing = true;
                loadListData(true);
            }
        }
    };

    /**
     * Receives whether the list currently has data, so the host can update its action bar.
     */
    public interface RefreshActionBarListener {
        void onRefresh(boolean hasData);
    }

    protected void hideNullTipView() {
        mNoResultView.setVisibility(View.GONE);
    }

    protected void addScrollToTopBtn() {
        // Enables the scroll-to-top button once more than 24 rows have been reached.
        mDisplayScrollToTopBtnCont = 24;
    }

    protected void setListRequestType(RequestType requestType) {
        mRequestType = requestType;
    }

    protected void setOnExtroScrollListener(PLA_AbsListView.OnScrollListener l) {
        mExtroScrollListener = l;
    }

    public void setCategoryId(String cid) {
        mCId = cid;
    }

    public void setHeaderRefreshListener(LoadingInfoView.RefreshListener l) {
        mHeaderRefreshListener = l;
    }
    public void setRefreshActionBarListener(RefreshActionBarListener l) {
        mRefreshActionBarListener = l;
    }

    /**
     * Headers are only queued here; they are attached when initListView runs, so calls made after
     * the view is built do not add them.
     */
    public void addListHeaderView(View headView) {
        if(mHeaderViewList == null) {
            mHeaderViewList = new ArrayList<View>();
        }
        mHeaderViewList.add(headView);
    }

    public void setNullTipMsg(String msg) {
        // An empty message is ignored, so the layout's own tip text stays.
        if(!TextUtils.isEmpty(msg)) {
            if(mNullTipView != null) {
                mNullTipView.setText(msg);
            }
        }
    }

    /**
     * Full-screen loading state, used when a reset reload is not a pull refresh; the footer
     * spinner is hidden so only one indicator shows.
     */
    protected void showLoadingView() {
        mNoResultView.setVisibility(View.GONE);
        mListView.hideLoadingMore();
        mListView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoading();
    }

    protected void showLoadErrorView() {
        mNoResultView.setVisibility(View.GONE);
        mListView.hideLoadingMore();
        mListView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showError(true);
    }

    protected void hideLoadingInfoView() {
        mLoadingView.hide();
        mLoadingView.setVisibility(View.GONE);
        mNoResultView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    protected void hideLoadMoreView() {
        if(mListView != null) {
            mListView.hideLoadingMore();
        }
    }

    /**
     * Empty state for lists without a shop-now action; it also reports no data to the action bar.
     */
    protected void displayNullTipView() {
        mLoadingView.hide();
        mLoadingView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mNoResultView.setVisibility(View.VISIBLE);
        if (mScrollToTopBtn != null) {
            mScrollToTopBtn.setVisibility(View.GONE);
        }
        if(mRefreshActionBarListener != null) {
            mRefreshActionBarListener.onRefresh(false);
        }
    }

    /**
     * Empty state for favorites and recently viewed. The icon depends on the request type, and
     * other types keep the layout's image. The shop-now button is shown and wired up.
     */
    protected void displayShopNowView() {
        mLoadingView.hide();
        mLoadingView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        if (mScrollToTopBtn != null) {
            mScrollToTopBtn.setVisibility(View.GONE);
        }
        mNoResultView.setVisibility(View.VISIBLE);
        mNoResultView.findViewById(R.id.null_icon).setVisibility(View.VISIBLE);
        TextView shopNowBtn = (TextView) mNoResultView.findViewById(R.id.loading_info_shop_now_btn);
        shopNowBtn.setVisibility(View.VISIBLE);
        shopNowBtn.setOnClickListener(mOnShopNowClickListener);
        ImageView shopNowBtnImg = (ImageView) mNoResultView.findViewById(R.id.null_icon);
        if(mRequestType == RequestType.TYPE_USER_FAVORITES_GET) {
            shopNowBtnImg.setImageResource(R.drawable.btn_nullpage_no_favoriate);
        } else if(mRequestType == RequestType.TYPE_BOUGHTTOGETHERS_RECENTLYVIEW_GET) {
            shopNowBtnImg.setImageResource(R.drawable.btn_nullpage_no_browse);
        }
        TextView tipTv = (TextView) mNoResultView.findViewById(R.id.loading_info_tips_tv);
        tipTv.setTextColor(mContext.getResources().getColor(R.color.shop_now_btn_text));

        Activity activity = getActivity();
        if (activity != null) {
            // In the favorites and browse-history screens, the bottom bar is hidden because it has
            // nothing to act on.
            if ((activity instanceof BrowseHistoryActivity) || (activity instanceof MyFavoritesActivity)) {
                activity.findViewById(R.id.favorite_bottom_titlebar).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Inside RootActivity it switches fragments directly, which casts mContext and so assumes it
     * is that activity. Otherwise it starts RootActivity with CLEAR_TOP and SINGLE_TOP, so an
     * existing instance is brought forward, the screens above it are closed, and it receives the
     * "go_home" extra as a new intent.
     */
    private View.OnClickListener mOnShopNowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(getActivity() != null) {
                if(getActivity() instanceof RootActivity) {
                    ((RootActivity)mContext).goHomeFragment();
                } else {
                    Intent intent = new Intent(getActivity(), RootActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("on_new_intent", "go_home");
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

            }
        }
    };

    /**
     * Called when a later page comes back empty. It hands the list a blank view whose height
     * equals loading_info_view_height along with the footer removal.
     */
    protected void removeLoadMoreView() {
        final View footer = new View(mContext);
        final PLA_AbsListView.LayoutParams lp = new PLA_AbsListView.LayoutParams(PLA_AbsListView.LayoutParams.MATCH_PARENT, (int) mResources.getDimension(R.dimen.loading_info_view_height));
        footer.setLayoutParams(lp);
        if(mListView != null) {
            mListView.removeLoadMoreView(footer);
        }
    }

    /**
     * resetPage true starts again at page 1, with paging on and the load-more footer added back.
     * If a pull refresh is running, the old rows stay visible until updateList swaps them in.
     * Otherwise the list is emptied and the loading view is shown. false moves to the next page,
     * which onFailure rolls back.
     */
    public void loadListData(boolean resetPage) {
        // Set before anything else so onScroll cannot start another load while this one is
        // prepared.
        mIsLoading = true;
        if(resetPage) {
            mPageNo = 1;
            mNoMoreLoad = false;
            if(mListView != null) {
                mListView.addLoadMoreView();
            }
            if(!mIsRefreshing){
                if (mDataList != null && mListViewAdapter != null) {
                    mDataList.clear();
                    mListViewAdapter.notifyDataSetChanged();
                }
                showLoadingView();
            }
        } else {
            mPageNo++;
        }
        // The subclass's loadListData builds the request for mPageNo and mPageSize; results come
        // back through onSuccess or onFailure.
        loadListData();
    }

    abstract public void loadListData();

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        // A null result is treated as a failure, so page rollback and error display happen in one
        // place.
        if(result == null) {
            onFailure(requestType, null);
        } else {
            switch (requestType) {
            case TYPE_FAVORITES_SEARCH:
                HashSet<String> itemIds = (HashSet<String>)result;
                // The result is the set of ids the server reports as favorited. An empty set
                // leaves the buffered rows' flags as they arrived.
                if(itemIds != null && itemIds.size() > 0) {
                    for(ProductInfo data : mFavoriteSearchDataList) {
                        data.is_favorited = itemIds.contains(data.item_id);
                    }
                }
                updateList(mFavoriteSearchDataList);
                // updateList has already copied the rows, so the buffer can be emptied for the
                // next page.
                mFavoriteSearchDataList.clear();
                break;
            case TYPE_BOUGHTTOGETHERS_RECENTLYVIEW_GET:
            case TYPE_USER_FAVORITES_GET:
            case TYPE_ITEM_ULTIMATELY_BUY_GET:
            case TYPE_HOMEPAGES_LATEST_GET:
                ArrayList<ProductInfo> productList = (ArrayList<ProductInfo>) result;
                if(productList == null || productList.size() == 0) {
                    // An empty first page means there is no data at all. An empty later page just
                    // ends paging and removes the load-more footer.
                    if(mPageNo == 1) {
                        mDataList.clear();
                        mListViewAdapter.notifyDataSetChanged();

                        if(requestType == RequestType.TYPE_USER_FAVORITES_GET || requestType == RequestType.TYPE_BOUGHTTOGETHERS_RECENTLYVIEW_GET) {
                            displayShopNowView();
                        } else {
                            displayNullTipView();
                        }
                    } else {
                        mNoMoreLoad = true;
                        removeLoadMoreView();
                    }
                    mIsLoading = false;
                    // An empty result does not pass through updateList, so any running pull
                    // refresh has to be finished here.
                    if(mIsRefreshing) {
                        refreshComplete();
                    }
                } else {
                    if(mPageNo == 1) {
                        hideNullTipView();
                    }
                    // A home-latest page whose first product cid differs from mCId is discarded;
                    // only the loading flag is cleared and the list is left unchanged.
                    if(requestType == RequestType.TYPE_HOMEPAGES_LATEST_GET) {
                        ProductInfo productInfo = productList.get(0);
                        if(!mCId.equals(productInfo.cid)) {
                            mIsLoading = false;
                            break;
                        }
                    }
                    addDataList(productList);
                }

                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        // On a list failure the page number goes back one, so the next scroll asks for the same
        // page again. An empty list shows the retry view, and otherwise only the footer spinner is
        // hidden.
        switch (requestType) {
            case TYPE_BOUGHTTOGETHERS_RECENTLYVIEW_GET:
            case TYPE_USER_FAVORITES_GET:
            case TYPE_ITEM_ULTIMATELY_BUY_GET:
            case TYPE_HOMEPAGES_LATEST_GET:
                mIsLoading = false;
                if(mIsRefreshing) {
                    refreshComplete();
                }
                if(mPageNo > 1) {
                    mPageNo--;
                }
                if(requestType == RequestType.TYPE_BOUGHTTOGETHERS_RECENTLYVIEW_GET) {
                    if(mNoMoreLoad) {
                        mNoMoreLoad = true;
                    }
                }
                if(mDataList.size() == 0) {
                    showLoadErrorView();
                } else {
                    mListView.hideLoadingMore();
                }
                break;

            // A failed favorites lookup still shows the buffered page, with favorite flags as
            // fetched.
            case TYPE_FAVORITES_SEARCH:
                mIsLoading = false;
                if(mIsRefreshing) {
                    refreshComplete();
                }
                updateList(mFavoriteSearchDataList);
                mFavoriteSearchDataList.clear();
                break;
            default:
                break;
        }
    }

    /**
     * Expects a non-empty list, since the logged-in branch reads element 0; onSuccess only calls
     * it that way.
     */
    protected void addDataList(ArrayList<ProductInfo> productInfoList) {
        if(mListViewAdapter != null && mListViewAdapter.IsDisplayFavoriteView()) {
            // Logged-in users get favorite state from the server. The page is buffered, its ids
            // are joined as "id1,id2,...", and the method returns early. The page is shown when
            // onSuccess or onFailure for TYPE_FAVORITES_SEARCH calls updateList.
            if(AppUtil.isLogin(mContext)) {
                mFavoriteSearchDataList.addAll(productInfoList);
                StringBuilder itemIds = new StringBuilder(productInfoList.get(0).item_id);
                for(int i=1; i<productInfoList.size(); i++) {
                    itemIds.append(",");
                    itemIds.append(productInfoList.get(i).item_id);
                }
                FavoritesSearchRequest request = new FavoritesSearchRequest(this);
                request.get(itemIds.toString());
                return;
            } else {
                for(ProductInfo productInfo : productInfoList) {
                    // Logged out, favorite state comes from LocalFavorites, and favorite_times is
                    // raised by one for each favorited row.
                    productInfo.is_favorited = LocalFavorites.getInstance().contains(productInfo.item_id);
                    if(productInfo.is_favorited) {
                        productInfo.favorite_times++;
                    }
                }
            }
        }

        updateList(productInfoList);
    }

    /**
     * Puts a page into mDataList in one of three ways. A pull refresh replaces the rows and
     * scrolls to the top. Page 1 replaces the rows and hides the loading view. Later pages append
     * and hide the footer spinner.
     */
    private void updateList(ArrayList<ProductInfo> dataList) {
        mIsLoading = false;
        if(dataList != null && mDataList != null) {
            if(mRefreshActionBarListener != null) {
                mRefreshActionBarListener.onRefresh(true);
            }
            if(mIsRefreshing) {
                refreshComplete();
                mDataList.clear();
                mDataList.addAll(dataList);
                mListViewAdapter.notifyDataSetChanged();
                // The scroll is posted to the handler so it runs after the current message, once
                // the list has reacted to the data change.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.scrollToTopDirect();
                    }
                });

            } else if(mPageNo == 1) {
                mDataList.clear();
                mDataList.addAll(dataList);
                mListViewAdapter.notifyDataSetChanged();
                hideLoadingInfoView();
            } else {
                mDataList.addAll(dataList);
                mListViewAdapter.notifyDataSetChanged();
                mListView.hideLoadingMore();
            }
        }
    }
    /**
     * Clears the flag before stopping the header, so a new pull is accepted again.
     */
    protected void refreshComplete() {
        mIsRefreshing = false;
        if(mListView != null) {
            mListView.refreshComplete();
        }
    }

    /**
     * Handles the favorite icon in each row. The row's ProductInfo comes from the view's tag, and
     * its current is_favorited flag decides between add and remove.
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.favorite:
                    ProductInfo productInfo = (ProductInfo) v.getTag();
                    if(productInfo.is_favorited) {
                        favoriteAdd(productInfo.item_id, productInfo);
                    } else {
                        favoriteRemove(productInfo.item_id);
                    }
                    LoggerFactory.GAEventTrack(mContext, "UI", "/waterfall/favorite", "3.8 列表页红心点击次数", null);
                    break;
            }

        }
    };

    private void favoriteAdd(String pid, ProductInfo productInfo) {
        // Logged in, the id goes into LocalFavorites' pending add set, which refreshFavoriteList
        // applies on resume. Logged out, the product is stored locally in full.
        if(AppUtil.isLogin(mContext)) {
            FavoriteAddRequest request = new FavoriteAddRequest();
            request.addItem(pid);
            LocalFavorites.getInstance().tmpAdd(pid);
        } else {
            LocalFavorites.getInstance().add(pid, productInfo);
        }
    }

    private void favoriteRemove(String pid) {
        // Mirrors favoriteAdd: logged in records a pending removal, and logged out deletes the
        // local entry.
        if(AppUtil.isLogin(mContext)) {
            FavoriteRemoveRequest request = new FavoriteRemoveRequest();
            request.removeItem(pid);
            LocalFavorites.getInstance().tmpRemove(pid);
        } else {
            LocalFavorites.getInstance().remove(pid);
        }
    }

    @Override
    protected void onCurrencyChange() {
        super.onCurrencyChange();
        loadListData(true);
    }

}
