/*
 * Shows one product's detail page, chosen by the product_id extra, as two header views above a
 * paged waterfall list of related products. onCreate builds the views, then sends four requests:
 * product detail, specifications, the first two reviews, and the first related page. Their results
 * come back through onSuccess and onFailure, which switch on RequestType, and the progress views
 * are hidden only after detail, reviews and specifications have all succeeded. Favorite state
 * lives in mProductInfo and is sent to the server when the user is logged in, or kept in the
 * LocalFavorites store otherwise; on resume the related list is brought back in line with that
 * store. Related products are fetched ten per page as the list nears its end, staged in
 * mFinallyBuy, marked as favorites or not, then appended to mDataList, while a local broadcast
 * keeps the cart badge current.
 */
package com.garvirio.android.shakeactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.android.R;
import com.garvirio.android.activity.WebViewActivity;
import com.garvirio.android.adapter.BabyDetailTopImgAdapter;
import com.garvirio.android.adapter.BabyReviewsAdapter;
import com.garvirio.android.adapter.ProductListAdapter;
import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.match.MatchInterfaceFactory;
import com.garvirio.android.model.BabyReview;
import com.garvirio.android.model.FavoriteAddStatus;
import com.garvirio.android.model.FavoriteRemoveStatus;
import com.garvirio.android.model.FreeGift;
import com.garvirio.android.model.IsMyFavorite;
import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.model.Specifications;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.favorite.FavoriteAddRequest;
import com.garvirio.android.request.favorite.FavoriteIsMyRequest;
import com.garvirio.android.request.favorite.FavoriteRemoveRequest;
import com.garvirio.android.request.favorite.FavoritesSearchRequest;
import com.garvirio.android.request.item.ItemGetRequest;
import com.garvirio.android.request.item.ItemReviewsGetRequest;
import com.garvirio.android.request.item.ItemSpecificationZeusRequest;
import com.garvirio.android.request.item.ItemUltimatelyBuyGetRequest;
import com.garvirio.android.util.AppConfigUtil;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.BabyTextUtil;
import com.garvirio.android.util.BrowseHistory;
import com.garvirio.android.util.Constants;
import com.garvirio.android.util.EndTime;
import com.garvirio.android.util.LatestRecord;
import com.garvirio.android.util.LocalFavorites;
import com.garvirio.android.widget.LoadingInfoView;
import com.garvirio.android.widget.MyListView;
import com.garvirio.android.widget.viewflow.CircleFlowIndicator;
import com.garvirio.android.widget.viewflow.XYViewFlow;
import com.garvirio.android.widget.waterfall.PLA_AbsListView;
import com.garvirio.android.widget.waterfall.PLA_AdapterView;
import com.garvirio.android.widget.waterfall.WaterfallPauseOnScrollListener;
import com.garvirio.android.widget.waterfall.WaterfallPullRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class ProductDetailActivity extends TranslateAnimationActivity
		implements View.OnClickListener, LoadingInfoView.RefreshListener {
	private static final ILogger logger = LoggerFactory
			.getLogger("ProductDetailActivity");
	private Context mContext;
	/**
	 * Countdown state for the limited-time offer, created in initBodyListItems only when the
	 * end_time extra is present.
	 */
	private EndTime.CountdownBean mBean;
	/**
	 * Raw end_time extra; setPrice checks it for null so that a countdown row is not hidden for
	 * items without a discount.
	 */
	private String mEndtimes;
	private TextView mNumHint;
	private Specifications mSpecifications;
	private SpecificationsAdpter mSpecificationsAdpter;
	private MyListView mSpecificationList;
	private LinearLayout mHeader;
	private RelativeLayout mTopImgs;
	private XYViewFlow mTopImgsViewflow;
	private CircleFlowIndicator mTopImgsFlowIndic;
	/**
	 * Screen width, and the screen height less the status bar; setBabyDetailInfo subtracts the
	 * header and footer heights from the height and uses the result as the cap for the top image
	 * height.
	 */
	private int mTopImgWidth, mTopImgHeight;

	/**
	 * Null until the TYPE_ITEM_GET result arrives, so onClick ignores every click and
	 * setBuyCarStatus does nothing before then.
	 */
	private ProductInfo mProductInfo;
	private String mProductID;
	private LoadingInfoView mLoadingInfoView;
	private TextView mOriginalPrice, mSpecialPrice, mOriginalPriceOff, mName;
	View mFreeShipView;
	private TextView mFrom;
	private View mCommentArrow;
	View mShipOneDay;
	private TextView mRatingCount;
	private LinearLayout mReviewLayout;
	private RatingBar mRatingBar;
	private ImageView mFavoriteHeart;
	private TextView mFavorite;
	private MyListView mReviewList;
	private LinearLayout mHeaderMightLike = null;
	private WaterfallPullRefreshListView mListView;

	TextView mUltiBuyView;// 猜你喜欢
	private TextView mAddCart;// 加入购物车

	/**
	 * Backing list of the related products adapter; addBottomFinallyBuyDataList is the only method
	 * here that adds to it, and it clears the list when page 1 arrives.
	 */
	private ArrayList<ProductInfo> mDataList = new ArrayList<ProductInfo>();
	/**
	 * Staging list for the page just received, kept while the logged-in favorites search runs,
	 * then moved into mDataList and cleared.
	 */
	private ArrayList<ProductInfo> mFinallyBuy = new ArrayList<ProductInfo>();
	/**
	 * Page number of the related products request in flight: set to 1 for a first load and raised
	 * by one for each further page.
	 */
	private int mFinallyBuyPageNo;

	private ProductListAdapter mListViewAdapter;
	private BabyReviewsAdapter mBabyReviewsAdapter;
	/**
	 * True while a related page is in flight; onScroll checks it so that scrolling does not ask
	 * for the same next page twice.
	 */
	private boolean mIsLoading = false;
	/**
	 * Set when a page after the first comes back empty; onScroll then hides the loading footer and
	 * never requests another page.
	 */
	private boolean mNoMoreLoad = false;

	/**
	 * These three flags are the join of the first-screen requests: each success callback sets its
	 * own flag, and the one that finds all three set hides the progress views.
	 */
	private boolean mIsDetailSuccess = false;
	private boolean mIsReviewSuccess = false;
	private boolean mIsSpecificationsSuccess = false;
	/**
	 * Set by setFreeGift; read only after all three first-screen requests have succeeded, so the
	 * gift section appears together with the rest of the page.
	 */
	private boolean mIsFreeGiftEmpty = true;

	private ArrayList<BabyReview> reviewDataList;

	private LinearLayout mSpecificationsLayout;

	private LinearLayout mFreeGiftLayout;
	private MyListView mFreeGiftList;
	private GiftListAdapter mGiftListAdapter;

	/**
	 * Set in onDestroy; both request callbacks return at once when it is true, so late results
	 * never touch views that are gone.
	 */
	private boolean mIsDestroyed = false;

	/**
	 * Derived from item_img_shape in setBabyDetailInfo: true when the shape is null or "square",
	 * case ignored.
	 */
	private boolean isSquare = true;

	private TextView mMultiColorsTv;
	private TextView mMultiColorsTempTv;

	private TextView mShipping24HrsTv;

	private TextView mShippingLocalTv;

	private TextView mTimeType; // 第一行时间
	private TextView mTime; // 第二行时间
	private LinearLayout mShippingFromeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Every request below uses this id as its key.
		mProductID = getIntent().getStringExtra("product_id");
		logger.v("ProductID: " + mProductID);
		mIsDestroyed = false;
		// The views must exist before the requests are sent, because each callback writes into
		// them.
		initView();
		loadBabyDetail();
		loadSpecifications();
		loadBabyReviews();
		loadBabyUltiBuy(true);
		showProgressBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 初始化view
	private void initView() {
		setContentView(R.layout.baby_detail);

		mTopImgWidth = AppUtil.getScreenWidth();
		// Only the starting height; setBabyDetailInfo later takes off the header and footer
		// heights.
		mTopImgHeight = AppUtil.getScreenHeight()
				- AppUtil.getStatusBarHeight(this);

		findViewById(R.id.baby_detail_header_forward).setOnClickListener(this);

		// 返回按钮
		findViewById(R.id.baby_detail_header_back).setOnClickListener(
				mBackListener1);
		// initBodyListView has to run before initBodyListItems, because it inflates mHeader, in
		// which every later findViewById call looks.
		initBodyListView();
		initBodyListItems();
		mAddCart = (TextView) findViewById(R.id.baby_detail_header_add);
		mAddCart.setOnClickListener(this);

		findViewById(R.id.baby_detail_header_cart).setOnClickListener(this);
		mNumHint = (TextView) findViewById(R.id.cart_has_num);

		// 注册广播
		IntentFilter filterRefresh = new IntentFilter();
		filterRefresh.addAction("ACTION_REFRESH_CART_DATA");
		filterRefresh.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered here and unregistered in onDestroy; mRefreshReceiver updates the cart badge
		// and can scroll down to the related products.
		BoxApplication.getLocalBroadcastManager().registerReceiver(
				mRefreshReceiver, filterRefresh);
		// Shows the badge from the count held in Constants.CART_COUNT before any broadcast has
		// arrived.
		refreshCartIcon(Constants.CART_COUNT, mNumHint);
	}

	/**
	 * Inflates the product header and the related products title, and adds both as list headers in
	 * that order, so that list positions count these two headers before the first product.
	 */
	private void createHeaderView() {
		LayoutInflater inflate = LayoutInflater.from(this);
		mHeader = (LinearLayout) inflate.inflate(R.layout.baby_detail_header,
				null);
		mHeaderMightLike = (LinearLayout) inflate.inflate(
				R.layout.baby_detail_might_like_header, null);
		// Both headers are added before initBodyListView calls setAdapter.
		mListView.addHeaderView(mHeader);
		mListView.addHeaderView(mHeaderMightLike);
	}

	private void initBodyListView() {
		mListView = (WaterfallPullRefreshListView) this
				.findViewById(R.id.baby_detail_pull_refresh_list);
		// header
		createHeaderView();
		mListView.setSelector(R.color.list_selector_transparent);
		mListView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						// Turns the list position into an index in mDataList; positions on headers
						// come out negative and footer positions come out at or past the size, and
						// the range check below ignores both.
						int i = position
								- ((WaterfallPullRefreshListView) parent)
										.getHeaderViewsCount();
						if (i < mDataList.size() && i >= 0) {
							ProductInfo p = mDataList.get(i);
							Intent intent = new Intent(ProductDetailActivity.this,
									ProductDetailActivity.class);
							intent.putExtra("product_id", p.item_id);
							BabyTextUtil.setBabyIntent(p, intent);
							startActivity(intent);
							// The current page is finished, so opening one related product after
							// another does not stack detail pages.
							finish();
							overridePendingTransition(R.anim.slide_right_in,
									R.anim.slide_left_out);
							LoggerFactory.GAEventTrack(
									ProductDetailActivity.this, "UI",
									"/ProductDetail", "从用户可能喜欢商品列表页面进入某商品页面", null);
						}
					}
				});
		mListViewAdapter = new ProductListAdapter(this, mDataList, this);
		mListViewAdapter.displayFavoriteView();
		mListView.setAdapter(mListViewAdapter);
		PLA_AbsListView.OnScrollListener onScrollListener = new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(PLA_AbsListView view,
					int scrollState) {
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Position 0 is the first header; while it is still the first visible row no page
				// load is started.
				if (firstVisibleItem != 0) {
					int lastItemCount = firstVisibleItem + visibleItemCount;
					if (mNoMoreLoad) {
						mListView.hideLoadingMore();
					} else {
						// Loads the next page when fewer than ten rows lie beyond the visible
						// ones. Example: first visible 5 and 6 visible give 11; with 20 rows in
						// total, 11 + 10 = 21 > 20, so page mFinallyBuyPageNo + 1 is requested.
						if (!mIsLoading
								&& lastItemCount + 10 > totalItemCount) {
							((WaterfallPullRefreshListView) view)
									.showLoadingMore();
							loadBabyUltiBuy(false);
						}
					}
				}
			}
		};
		// The scroll listener is wrapped so that image loading can pause while the list scrolls;
		// the wrapper hands events on to onScrollListener.
		mListView.setOnScrollListener(new WaterfallPauseOnScrollListener(
				imageLoader, false, true, onScrollListener));
	}

	/**
	 * Finds every header widget once and keeps references to them; it also starts the countdown
	 * when the intent carries an end time.
	 */
	private void initBodyListItems() {
		initTopImgsViewflow();
		mLoadingInfoView = (LoadingInfoView) this
				.findViewById(R.id.loading_info);
		mLoadingInfoView.setRefreshListener(this);
		mOriginalPrice = (TextView) mHeader
				.findViewById(R.id.baby_detail_original_text);
		mSpecialPrice = (TextView) mHeader
				.findViewById(R.id.baby_detail_special_text);
		mOriginalPriceOff = (TextView) mHeader
				.findViewById(R.id.baby_detail_original_text_off);
		// Replaces the paint flags, giving the original price a strike-through line with
		// anti-aliasing.
		mOriginalPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		mShipping24HrsTv = (TextView) mHeader
				.findViewById(R.id.baby_detail_shipping_one_day_text);

		mMultiColorsTv = (TextView) mHeader
				.findViewById(R.id.baby_detail_temp_two_tv);
		mMultiColorsTempTv = (TextView) mHeader
				.findViewById(R.id.baby_detail_temp_two);
		mShippingLocalTv = (TextView) mHeader
				.findViewById(R.id.baby_detail_shipping_free_local_text);
		mShipOneDay = mHeader
				.findViewById(R.id.baby_detail_shipping_one_day_layout);

		mFreeShipView = mHeader
				.findViewById(R.id.baby_detail_shipping_free_layout);

		mFreeGiftLayout = (LinearLayout) mHeader
				.findViewById(R.id.baby_detail_free_gift_layout);
		mFreeGiftList = (MyListView) mHeader
				.findViewById(R.id.baby_detail_free_gift_list);
		TextView freeGiftTxt = (TextView) mHeader
				.findViewById(R.id.baby_detail_free_gift_txt);
		freeGiftTxt.setText(AppUtil.stringToUpperCase(getString(R.string.free_gift_txt)));

		mSpecificationList = (MyListView) mHeader
				.findViewById(R.id.baby_detail_specifications_list);
		mSpecificationsLayout = (LinearLayout) mHeader
				.findViewById(R.id.baby_detail_specifications_layout);
		TextView specificationTxt = (TextView) mHeader
				.findViewById(R.id.baby_product_specifications_txt);
		specificationTxt.setText(AppUtil.stringToUpperCase(getString(R.string.specifications_txt)));
		TextView shippingDetailTitle = (TextView) mHeader
				.findViewById(R.id.baby_detail_shipping_free_details_txt);
		shippingDetailTitle.setText(AppUtil.stringToUpperCase(getString(R.string.shipping_txt)));
		TextView viewAll = (TextView) mHeader
				.findViewById(R.id.baby_detail_review_view_all_txt);
		viewAll.setOnClickListener(this);
		TextView recentReviewsTitle = (TextView) mHeader
				.findViewById(R.id.baby_detail_review_recent_reviews_txt);
		recentReviewsTitle.setText(AppUtil.stringToUpperCase(getString(R.string.recent_reviews_txt)));

		mShippingFromeLayout = (LinearLayout) mHeader
				.findViewById(R.id.baby_detail_shipping_from_layout);
		mTimeType = (TextView) mHeader
				.findViewById(R.id.baby_detail_shipping_time_type);
		mTime = (TextView) mHeader
				.findViewById(R.id.baby_detail_shipping_from_txt_h);
		mFrom = (TextView) mHeader
				.findViewById(R.id.baby_detail_shipping_from_txt_from);

		mReviewList = (MyListView) mHeader
				.findViewById(R.id.baby_detail_review_list);
		mReviewLayout = (LinearLayout) mHeader
				.findViewById(R.id.baby_detail_review_layout);

		TextView endTime = (TextView) mHeader
				.findViewById(R.id.baby_detail_shipping_one_day_text_time);
		// 这里是处理限时特价的tab，有end_time的时候就列出来
		mEndtimes = getIntent().getStringExtra("end_time");
		// Only items opened with an end_time extra show the limited-time row; a countdown message
		// is posted after one second, and MyHandler handles its ticks.
		if (mEndtimes != null) {
			mShipOneDay.setVisibility(View.VISIBLE);
			EndTime et = new EndTime();
			mBean = et.new CountdownBean();
			mBean.setMillis(EndTime.getTime(mEndtimes));
			mBean.setTimeTv(endTime);
			EndTime.MyHandler handler = et.new MyHandler(mBean);
			Message message = handler.obtainMessage(1);
			// Clears any pending message with the same what value before posting, so only one
			// countdown message is queued.
			handler.removeMessages(1);
			handler.sendMessageDelayed(message, 1000);
		}

		mHeader.findViewById(R.id.baby_detail_review_lay)
				.setOnClickListener(this);
		mRatingBar = (RatingBar) mHeader
				.findViewById(R.id.baby_detail_common_rating);
		mRatingCount = (TextView) mHeader
				.findViewById(R.id.baby_detail_review_lay_num);
		mCommentArrow = mHeader.findViewById(R.id.baby_detail_review_num);

		mFavoriteHeart = (ImageView) mHeader
				.findViewById(R.id.baby_detail_favorite_img);
		mHeader.findViewById(R.id.baby_detail_favorite).setOnClickListener(this);
		mHeader.findViewById(R.id.baby_detail_at_oukoo).setOnClickListener(this);

		mFavorite = (TextView) mHeader
				.findViewById(R.id.baby_detail_favorite_num);
		mName = (TextView) mHeader.findViewById(R.id.baby_detail_title);
		mUltiBuyView = (TextView) mHeaderMightLike
				.findViewById(R.id.baby_detail_might_like_header_text);
		mUltiBuyView.setText(AppUtil.stringToUpperCase(getString(R.string.home_hot_brand)));
	}

	/**
	 * Makes the image carousel a square of screen width to start with; setBabyDetailInfo sets the
	 * final height once the image shape is known.
	 */
	private void initTopImgsViewflow() {
		mTopImgs = (RelativeLayout) mHeader
				.findViewById(R.id.baby_detail_topimgs);
		android.view.ViewGroup.LayoutParams p = mTopImgs.getLayoutParams();
		p.width = mTopImgWidth;
		p.height = p.width;
		mTopImgs.setLayoutParams(p);
		mTopImgsViewflow = (XYViewFlow) mHeader
				.findViewById(R.id.baby_detail_topimg_viewflow);
		mTopImgsFlowIndic = (CircleFlowIndicator) mHeader
				.findViewById(R.id.baby_detail_topimg_viewflowindic);
		// Gives the carousel the header's vertical scroll view.
		mTopImgsViewflow.setElasticScrollView((ScrollView) mHeader
				.findViewById(R.id.vertical_scrollview));
		mTopImgsViewflow.setFlowIndicator(mTopImgsFlowIndic);
	}

	// 显示购物车中商品数量
	public static void refreshCartIcon(String cartCount, TextView numHint) {
		if (TextUtils.isEmpty(cartCount) || !TextUtils.isDigitsOnly(cartCount)) {
			if (numHint != null) {
				numHint.setText("");
				numHint.setVisibility(View.GONE);
			}
		} else {
			int cnt = Integer.parseInt(cartCount);
			if (cnt > 0) {
				if (numHint != null) {
					numHint.setText(cartCount);
					numHint.setVisibility(View.VISIBLE);
				}
			} else {
				if (numHint != null) {
					numHint.setText("");
					numHint.setVisibility(View.GONE);
				}
			}
		}
	}

	// 获取商品是否被收藏
	private void loadFavoriteStatus() {
		if (AppUtil.isLogin(mContext)) {
			// When logged in, the answer comes back through TYPE_USER_FAVORITE_ISMY, which sets
			// the flag and count from the server.
			FavoriteIsMyRequest request = new FavoriteIsMyRequest(this);
			request.get(mProductID);
		} else {
			ProductInfo productInfo = LocalFavorites.getInstance()
					.get(mProductID);
			if (productInfo != null) {
				// When not logged in, a locally stored favorite adds one to the count from the
				// server, so the count includes this device's own favorite.
				mProductInfo.favorite_times += 1;
				mProductInfo.is_favorited = true;
			} else {
				mProductInfo.is_favorited = false;
			}
			setFavoriteStatus();
		}
	}

	// 添加收藏
	private void favoriteAdd(String pid, ProductInfo productInfo) {
		if (AppUtil.isLogin(mContext)) {
			FavoriteAddRequest request = new FavoriteAddRequest(this);
			request.addItem(pid);
			LocalFavorites.getInstance().tmpAdd(pid);
		} else {
			LocalFavorites.getInstance().add(pid, productInfo);
		}
	}

	// 取消收藏
	private void favoriteRemove(String pid) {
		if (AppUtil.isLogin(mContext)) {
			FavoriteRemoveRequest request = new FavoriteRemoveRequest(this);
			request.removeItem(pid);
			LocalFavorites.getInstance().tmpRemove(pid);
		} else {
			LocalFavorites.getInstance().remove(pid);
		}
	}

	// 加载商品规格
	private void loadSpecifications() {
		ItemSpecificationZeusRequest request = new ItemSpecificationZeusRequest(
				this);
		request.get(mProductID);
	}

	// 加载底部猜你喜欢商品信息
	private void loadBabyUltiBuy(boolean firstPage) {
		mIsLoading = true;
		if (firstPage) {
			mFinallyBuyPageNo = 1;
		} else {
			mFinallyBuyPageNo += 1;
		}
		pullToLoadBabyUltiBuy(mFinallyBuyPageNo);
	}

	// 分页加载猜你喜欢
	private void pullToLoadBabyUltiBuy(int pageNo) {
		ItemUltimatelyBuyGetRequest request = new ItemUltimatelyBuyGetRequest(
				this);
		// Asks for ten items per page, which matches the ten-row margin in onScroll.
		request.get(mProductID, pageNo, 10);
	}

	// 宝贝详情
	private void loadBabyDetail() {
		ItemGetRequest itemRequest = new ItemGetRequest(this);
		itemRequest.get(mProductID);
	}

	private void loadBabyReviews() {
		ItemReviewsGetRequest request = new ItemReviewsGetRequest(this);
		// Asks for page 1 with two reviews, enough for the short preview in the header; the full
		// list opens in BabyReviewActivity.
		request.get(mProductID, 1, 2);
	}

	// 重新加载
	@Override
	public void onRefresh() {
		loadBabyDetail();
		loadBabyReviews();
		loadBabyUltiBuy(true);
		loadSpecifications();
		mLoadingInfoView.setVisibility(View.VISIBLE);
		mLoadingInfoView.showLoading();
	}

	// 请求成功的回调
	@Override
	public void onSuccess(final RequestType requestType, final Object result) {
		if (mIsDestroyed) {
			return;
		}
		switch (requestType) {
		case TYPE_USER_FAVORITE_ISMY:
			IsMyFavorite isMyFavorite = (IsMyFavorite) result;
			// A null result leaves the flag and count as they were, and the heart is still redrawn
			// from them.
			if (isMyFavorite != null) {
				mProductInfo.is_favorited = isMyFavorite.is_favorited;
				mProductInfo.favorite_times = isMyFavorite.favorite_times;
			}
			setFavoriteStatus();
			break;
		case TYPE_USER_FAVORITE_ADD:
			FavoriteAddStatus favoriteAddStatus = (FavoriteAddStatus) result;
			if (favoriteAddStatus != null) {
				mProductInfo.is_favorited = favoriteAddStatus.add_status;
				mProductInfo.favorite_times = favoriteAddStatus.favorite_times;
			}
			setFavoriteStatus();
			break;
		case TYPE_USER_FAVORITE_REMOVE:
			FavoriteRemoveStatus favoriteRemoveStatus = (FavoriteRemoveStatus) result;
			if (favoriteRemoveStatus != null) {
				// The flag is the opposite of delete_status: a successful delete leaves the item
				// not favorited.
				mProductInfo.is_favorited = favoriteRemoveStatus.delete_status ? false
						: true;
				mProductInfo.favorite_times = favoriteRemoveStatus.favorite_times;
			}
			setFavoriteStatus();
			break;
		case TYPE_ITEM_ULTIMATELY_BUY_GET:
			ItemUltimatelyBuyGetRequest.UltimatelyBuy finallyBuy = (ItemUltimatelyBuyGetRequest.UltimatelyBuy) result;
			setBottomFinallyBuyDatas(finallyBuy);
			break;
		case TYPE_FAVORITES_SEARCH:
			HashSet<String> itemIds = (HashSet<String>) result;
			// Items whose ids are in the returned set are marked as favorites; an empty or null
			// set leaves every item's flag as the server sent it. The staged page is appended
			// either way.
			if (null != itemIds && itemIds.size() > 0) {
				for (ProductInfo data : mFinallyBuy) {
					data.is_favorited = itemIds.contains(data.item_id);
				}
			}
			addBottomFinallyBuyDataList();
			break;
		case TYPE_ITEM_GET:
			try {
				// A result of the wrong type throws ClassCastException before mIsDetailSuccess is
				// set; the request is then sent again up to three times, and after that the error
				// goes to onFailure.
				mProductInfo = (ProductInfo) result;
				mIsDetailSuccess = true;
				mRetryCount = 0;
				loadFavoriteStatus();
				setBabyDetailInfo();
				// Records the category and the product id so other screens can use them as recent
				// activity.
				LatestRecord.getInstance().record(mProductInfo.cid);
				BrowseHistory.getInstance().update(mProductID);
			} catch (ClassCastException e) {
				if (mRetryCount < 3) {
					loadBabyDetail();
					mRetryCount++;
				} else {
					onFailure(requestType, null);
				}
			}
			// The three first-screen requests (detail, reviews, specifications) can finish in any
			// order, so each of their callbacks checks all three flags, and only the last one to
			// arrive hides the progress views and shows the free gift section.
			if (mIsDetailSuccess && mIsReviewSuccess
					&& mIsSpecificationsSuccess) {
				hideProgressBar();
				mLoadingInfoView.setVisibility(View.GONE);
				if (!mIsFreeGiftEmpty) {
					mFreeGiftLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		case TYPE_ITEMS_SPECIFICATIONS:
			mSpecifications = (Specifications) result;
			mIsSpecificationsSuccess = true;
			if (mSpecifications != null
					&& mSpecifications.specificationsList != null
					&& mSpecifications.specificationsList.size() > 0) {
				// Shown only when at least one specification group exists; otherwise the section
				// is hidden.
				mSpecificationsAdpter = new SpecificationsAdpter(mSpecifications);
				mSpecificationList.setAdapter(mSpecificationsAdpter);
				mSpecificationsLayout.setVisibility(View.VISIBLE);
			} else {
				mSpecificationsLayout.setVisibility(View.GONE);
			}
			if (mIsDetailSuccess && mIsReviewSuccess
					&& mIsSpecificationsSuccess) {
				hideProgressBar();
				mLoadingInfoView.setVisibility(View.GONE);
				// The free gift section is shown once all three requests have succeeded, by
				// whichever arrives last. setFreeGift only records whether gifts exist, so the
				// section never appears before the rest of the page is ready.
				if (!mIsFreeGiftEmpty) {
					mFreeGiftLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		case TYPE_ITEM_REVIEWS_GET:
			reviewDataList = (ArrayList<BabyReview>) result;
			mIsReviewSuccess = true;
			// With no reviews the whole review section is hidden instead of showing an empty list.
			if ((reviewDataList != null && !reviewDataList.isEmpty())) {
				mBabyReviewsAdapter = new BabyReviewsAdapter(this,
						reviewDataList);
				mReviewList.setAdapter(mBabyReviewsAdapter);
				mBabyReviewsAdapter.notifyDataSetChanged();
			} else {
				mReviewLayout.setVisibility(View.GONE);
			}
			if (mIsDetailSuccess && mIsReviewSuccess
					&& mIsSpecificationsSuccess) {
				hideProgressBar();
				mLoadingInfoView.setVisibility(View.GONE);
				if (!mIsFreeGiftEmpty) {
					mFreeGiftLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Lists the free gifts attached to the product, each row showing name, struck-through original
	 * price, a fixed free-price label and an image; it also handles row clicks.
	 */
	class GiftListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		public ArrayList<FreeGift> list;

		public GiftListAdapter(ArrayList<FreeGift> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list view shows no rows.
			return (list == null ? 0 : list.size());
		}

		@Override
		public Object getItem(int position) {
			return (list == null ? null : list.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GiftListHolder holder;
			// Rows are reused: a new view is inflated and tagged with its holder only when no old
			// view is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(ProductDetailActivity.this)
						.inflate(R.layout.most_popular_adapter, null);
				holder = new GiftListHolder();
				holder.currentPrice = (TextView) convertView
						.findViewById(R.id.pop_curr_price);
				holder.itemName = (TextView) convertView
						.findViewById(R.id.pop_name);
				holder.originalPrice = (TextView) convertView
						.findViewById(R.id.pop_orig_price);
				holder.originalPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.itemView = (ImageView) convertView
						.findViewById(R.id.popular_view);

				convertView.setTag(holder);
			} else {
				holder = (GiftListHolder) convertView.getTag();
			}
			FreeGift freeGift = list.get(position);
			holder.itemName.setText(freeGift.item_name);
			holder.originalPrice.setText(AppConfigUtil.getInstance()
					.getCurrencyFormat(freeGift.original_price));
			holder.currentPrice.setText(getResources().getString(
					R.string.free_gift_price).toUpperCase());
			imageLoader.displayImage(freeGift.main_img_url, holder.itemView,
					options);
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Opens the gift as a product page without finishing this one, unlike a related
			// product click.
			FreeGift gift = list.get(position);
			Intent i = new Intent(ProductDetailActivity.this,
					ProductDetailActivity.class);
			i.putExtra("product_id", gift.item_id);
			startActivity(i);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		}
	}

	class GiftListHolder {
		public TextView originalPrice;
		public TextView itemName;
		public TextView currentPrice;
		public ImageView itemView;
	}

	/**
	 * Lists specifications as name and value rows, flattening every group's items into one list
	 * when the adapter is built.
	 */
	class SpecificationsAdpter extends BaseAdapter {
		public Specifications specifications;

		public ArrayList<Specifications.SpecificationItem> list;

		public SpecificationsAdpter(Specifications specifications) {
			this.specifications = specifications;
			list = transferList(specifications);
		}

		public ArrayList<Specifications.SpecificationItem> transferList(
				Specifications specifications) {
			ArrayList<Specifications.SpecificationItem> list = new ArrayList<Specifications.SpecificationItem>();
			// Items keep group order; two groups with two and three items give five rows.
			for (int i = 0; i < specifications.specificationsList.size(); i++) {
				Specifications.SpecificationsList specificationsList = specifications.specificationsList
						.get(i);
				list.addAll(specificationsList.specItemList);
			}
			return list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SpecificationsHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater
						.from(ProductDetailActivity.this)
						.inflate(R.layout.baby_detial_specifications_list, null);
				holder = new SpecificationsHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.baby_detial_specifications_list_name);
				holder.value = (TextView) convertView
						.findViewById(R.id.baby_detial_specifications_list_value);
				convertView.setTag(holder);
			} else {
				holder = (SpecificationsHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).specName);
			StringBuilder value = new StringBuilder();
			// Joins the values with commas and no trailing comma, e.g. Red and Blue give
			// "Red,Blue"; an item with no values shows an empty string.
			for (int i = 0; i < list.get(position).specValue.size(); i++) {
				if (i == list.get(position).specValue.size() - 1) {
					value.append(list.get(position).specValue.get(i).value);
				} else {
					value.append(list.get(position).specValue.get(i).value
							+ ",");
				}

			}
			holder.value.setText(value.toString());
			return convertView;
		}
	}

	class SpecificationsHolder {
		public TextView name;

		public TextView value;
	}

	// 设置收藏商品和未收藏商品的view
	private void setFavoriteStatus() {
		if (mProductInfo.is_favorited) {
			mFavoriteHeart.setBackgroundResource(R.drawable.pressed);
		} else {
			mFavoriteHeart.setBackgroundResource(R.drawable.normal);
		}
		mFavorite.setText(" (" + mProductInfo.favorite_times + ")");
	}

	// 设置宝贝商品详情信息
	private void setBabyDetailInfo() {
		isSquare = (mProductInfo.item_img_shape == null || mProductInfo.item_img_shape
				.equalsIgnoreCase("square"));

		logger.v("product shape: " + mProductInfo.item_img_shape);
		ArrayList<String> imgs = new ArrayList<String>();
		// The carousel shows the small images; a click opens the gallery with item_imgs, so the
		// two lists are used for different purposes.
		if (mProductInfo.item_imgs_small != null) {
			for (int i = 0; i < mProductInfo.item_imgs_small.size(); i++) {
				imgs.add(mProductInfo.item_imgs_small.get(i).img_url);
			}
		}
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.header);
		mTopImgHeight -= titleLayout.getHeight();
		RelativeLayout footerLayout = (RelativeLayout) findViewById(R.id.footer);
		mTopImgHeight -= footerLayout.getHeight();
		int w = mTopImgWidth;
		int h;
		if (isSquare) {
			h = w;
		} else {
			// Non-square images are 1.31 times taller than wide, e.g. width 1080 gives 1414.
			// Either height is then capped at the space left between the header and the footer.
			h = (int) (w * 1.31f);
		}
		if (h > mTopImgHeight){
			h = mTopImgHeight;
		}
		ViewGroup.LayoutParams p = mTopImgs.getLayoutParams();
		p.height = h;

		mTopImgs.setLayoutParams(p);

		// 顶部图片轮播
		BabyDetailTopImgAdapter adapter = new BabyDetailTopImgAdapter(this, w,
				h, imgs, new BabyDetailTopImgAdapter.OnItemClickListener() {
					@Override
					public void onItemClicked(int position) {
						Intent intent = new Intent(mContext,
								BabyDetailImageGalleryActivity.class);
						
						// The gallery gets the full image URLs and the clicked index; request code
						// 1 brings its chosen index back to onActivityResult.
						int size = mProductInfo.item_imgs.size();
						String[] urls = new String[size];
						for(int i = 0; i < size; i++) {
							urls[i] = mProductInfo.item_imgs.get(i).img_url;
						}
						intent.putExtra("img_urls", urls);
						intent.putExtra("index", position);
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.zoom_in, 0);
					}
				});
		int size = imgs.size();
		// The side buffer is set to the image count when there is more than one image, and to zero
		// for a single image.
		if (size > 1) {
			mTopImgsViewflow.setSideBuffer(size);
			mTopImgsFlowIndic.requestLayout();
		} else {
			mTopImgsViewflow.setSideBuffer(0);
		}
		mTopImgsViewflow.setAdapter(adapter);

		setBuyCarStatus();

		mName.setText(mProductInfo.item_name);
		setPrice();

		setReviewInfo();

		setFreeShipping();

		setShippingTime();
		setFreeGift();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the gallery result with request code 1 and RESULT_OK moves the carousel to the
		// picture last viewed; a missing index falls back to 0.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			int index = data.getIntExtra("index", 0);
			mTopImgsViewflow.setSelection(index);
		}
	}

	/**
	 * Binds the gift list and records whether gifts exist; an empty list hides the section at
	 * once, while a non-empty one is shown later by the all-three-succeeded check in onSuccess.
	 */
	private void setFreeGift() {
		if (mProductInfo.free_gifts != null && mProductInfo.free_gifts.size() > 0) {
			mGiftListAdapter = new GiftListAdapter(mProductInfo.free_gifts);
			mFreeGiftList.setAdapter(mGiftListAdapter);
			mFreeGiftList.setOnItemClickListener(mGiftListAdapter);
			mIsFreeGiftEmpty = false;
		}else{
			mFreeGiftLayout.setVisibility(View.GONE);
			mIsFreeGiftEmpty = true;
		}
	}

	private void setPrice() {
		if (mProductInfo != null) {
			// An empty currency is replaced with an empty string, so later code never sees it as
			// null.
			if (TextUtils.isEmpty(mProductInfo.currency)) {
				mProductInfo.currency = "";
			}
			mSpecialPrice.setText(AppConfigUtil.getInstance().getCurrencyFormat(mProductInfo.sale_price));
			// A discount of zero or less hides the original price and the percentage. A discount
			// of 25 shows "  25% " and the off string next to the struck-through original price.
			if (mProductInfo.discount <= 0) {
				mOriginalPrice.setVisibility(View.GONE);
				mOriginalPriceOff.setVisibility(View.GONE);
				if (mEndtimes == null) {
					mShipOneDay.setVisibility(View.GONE);
				}
			} else {
				mOriginalPrice.setVisibility(View.VISIBLE);
				mOriginalPrice.setText(AppConfigUtil.getInstance().getCurrencyFormat(mProductInfo.original_price));
				mOriginalPriceOff.setVisibility(View.VISIBLE);
				mOriginalPriceOff.setText("  " + mProductInfo.discount + "% "
						+ mResources.getString(R.string.off));
			}
		}
	}

	private void setShippingTime() {
		if (mProductInfo != null) {
			if (!TextUtils.isEmpty(mProductInfo.shipping_time_type)
					&& mTimeType != null && mContext != null) {
				// Type "1" shows the delay label and "0" the estimated-shipping label; any other
				// value leaves the text as the layout set it.
				if (mProductInfo.shipping_time_type.equals("1")) {
					mTimeType.setText(mContext.getResources().getString(
							R.string.shipping_estimated_delay));
				} else if (mProductInfo.shipping_time_type.equals("0")) {
					mTimeType.setText(mContext.getResources().getString(
							R.string.shipping_estimated_shipping));
				}
			}


			// Both ends are needed: min "3" and max "7" give "3 - 7 " followed by the days string.
			if (!TextUtils.isEmpty(mProductInfo.shipping_time_max)
					&& !TextUtils.isEmpty(mProductInfo.shipping_time_min)) {
				mTime.setText(mProductInfo.shipping_time_min.trim() + " - "
						+ mProductInfo.shipping_time_max.trim() + " "
						+ mContext.getResources().getString(R.string.days));
			}

			// "1" and "2" choose the origin text; "3" and any other value hide the whole ship-from
			// row.
			if (mProductInfo.warehouse_group_id_oversea.equals("1")) {
				mFrom.setText(mContext.getResources().getString(R.string.from_HK));
			} else if (mProductInfo.warehouse_group_id_oversea.equals("2")) {
				mFrom.setText(mContext.getString(R.string.from_CN));
			} else if (mProductInfo.warehouse_group_id_oversea.equals("3")) {
				mShippingFromeLayout.setVisibility(View.GONE);
			} else {
				mShippingFromeLayout.setVisibility(View.GONE);
			}
		}
	}

	private void setReviewInfo() {
		// A rating of zero or less is not set, so the bar keeps its layout default.
		if (mProductInfo.review_rating > 0) {
			mRatingBar.setRating(mProductInfo.review_rating);
		}

		mRatingCount.setText("(" + mProductInfo.review_count + ")");

		// INVISIBLE instead of GONE keeps the arrow's space, so the count does not move.
		if (mProductInfo.review_count > 0) {
			mCommentArrow.setVisibility(View.VISIBLE);
		} else {
			mCommentArrow.setVisibility(View.INVISIBLE);
		}
	}

	private void setFreeShipping() {
		// INVISIBLE keeps the free-shipping row's space in the layout when the item ships at cost.
		if (mProductInfo.is_freeshipping) {
			mFreeShipView.setVisibility(View.VISIBLE);
		} else {
			mFreeShipView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Moves the staged page into the list and clears mIsLoading. Page 1 first clears mDataList, so
	 * a refresh replaces the list rather than adding to it.
	 */
	private void addBottomFinallyBuyDataList() {
		mIsLoading = false;
		if (mFinallyBuyPageNo == 1) {
			mDataList.clear();
			mListViewAdapter.notifyDataSetChanged();
		}
		mDataList.addAll(mFinallyBuy);
		mListViewAdapter.notifyDataSetChanged();
		mFinallyBuy.clear();
	}

	/**
	 * A non-empty page is marked for favorites, staged, then appended. An empty or null page hides
	 * the related title if it is page 1, or stops paging if it is a later page; either way
	 * mIsLoading is cleared.
	 */
	private void setBottomFinallyBuyDatas(ItemUltimatelyBuyGetRequest.UltimatelyBuy finallyBuy) {
		if ((finallyBuy != null) && finallyBuy.items != null
				&& finallyBuy.items.size() > 0) {

			mUltiBuyView.setVisibility(View.VISIBLE);

			int max = finallyBuy.items.size();
			// When logged in, the ids are joined with commas, e.g. "a,b,c", and sent to a
			// favorites search. The TYPE_FAVORITES_SEARCH callback then sets the flags and appends
			// the page (a failed search appends it as delivered), so no item is shown here.
			if (AppUtil.isLogin(mContext)) {
				StringBuilder itemIds = new StringBuilder(
						finallyBuy.items.get(0).item_id);
				mFinallyBuy.add(finallyBuy.items.get(0));
				for (int i = 1; i < max; i++) {
					ProductInfo productInfo = finallyBuy.items.get(i);
					mFinallyBuy.add(productInfo);
					itemIds.append(",").append(productInfo.item_id);
				}
				FavoritesSearchRequest request = new FavoritesSearchRequest(this);
				request.get(itemIds.toString());
			} else {
				// When logged out, favorites come from the local store, and each local favorite
				// adds one to the server count, as loadFavoriteStatus does for the main product.
				for (int i = 0; i < max; i++) {
					ProductInfo productInfo = finallyBuy.items.get(i);
					productInfo.is_favorited = LocalFavorites.getInstance()
							.contains(productInfo.item_id);
					if (productInfo.is_favorited) {
						productInfo.favorite_times += 1;
					}
					mFinallyBuy.add(productInfo);
				}
				addBottomFinallyBuyDataList();
			}

		} else {
			if (mFinallyBuyPageNo == 1) {
				mUltiBuyView.setVisibility(View.GONE);
			} else {
				mNoMoreLoad = true;
			}
			mIsLoading = false;
		}
	}

	// 设置商品加入购物车状态
	private void setBuyCarStatus() {
		if (mProductInfo != null) {
			if ("onsale".equals(mProductInfo.item_status)) {
				mAddCart.setText(R.string.product_detail_addtocart);
				mAddCart.setClickable(true);
			} else if ("outofstock".equals(mProductInfo.item_status)) {
				mAddCart.setText(R.string.product_detail_out_ofstock);
				mAddCart.setClickable(false);
			} else {
				mAddCart.setText(mProductInfo.item_status);
				mAddCart.setClickable(false);
			}
		}
	}

	@Override
	public void onFailure(final RequestType requestType, Object result) {
		if (mIsDestroyed) {
			return;
		}
		// The progress bar is hidden on any failure, including favorite calls.
		hideProgressBar();
		switch (requestType) {
		case TYPE_ITEM_GET:
			mIsDetailSuccess = false;
			mIsFreeGiftEmpty = true;
			// A network error message, or three retries already made, shows the error view and
			// resets the count; any other failure retries the detail request and counts the retry.
			if (AppUtil.matchNetworkErrMsg((String) result)
					|| mRetryCount >= 3) {
				mRetryCount = 0;
				mLoadingInfoView.showError(true, (String) result);
			} else {
				mRetryCount++;
				loadBabyDetail();
			}
			break;
		case TYPE_ITEM_REVIEWS_GET:
			mIsReviewSuccess = false;
			// Review and specification failures both show the error view; its refresh sends all
			// four requests again.
			mLoadingInfoView.showError(true);
			break;
		case TYPE_ITEMS_SPECIFICATIONS:
			mIsSpecificationsSuccess = false;
			mLoadingInfoView.showError(true);
			break;
		case TYPE_USER_FAVORITE_ISMY:
			// The ISMY failure keeps whatever the page already had and just redraws the heart.
			setFavoriteStatus();
			break;
		case TYPE_USER_FAVORITE_ADD:
			// When the server call fails, the add is written to the local favorites store and the
			// page shows the item as favorited, with the count the click already raised.
			LocalFavorites.getInstance().add(mProductID, mProductInfo);
			mProductInfo.is_favorited = true;
			setFavoriteStatus();
			break;
		case TYPE_USER_FAVORITE_REMOVE:
			// When the server call fails, the removal is applied to the local store and the page
			// shows the item as not favorited, with the count the click already lowered.
			LocalFavorites.getInstance().remove(mProductID);
			mProductInfo.is_favorited = false;
			setFavoriteStatus();
			break;
		case TYPE_ITEM_ULTIMATELY_BUY_GET:
			// Treated as an empty page, which ends paging or hides the related title and clears
			// mIsLoading.
			setBottomFinallyBuyDatas(null);
			break;
		case TYPE_FAVORITES_SEARCH:
			// The staged page is appended with each item's is_favorited as delivered.
			addBottomFinallyBuyDataList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Every click is ignored until the detail result has filled mProductInfo.
		if (mProductInfo == null) {
			logger.d("null ProductInfo, id:" + v.getId());
		} else {
			switch (v.getId()) {
			case R.id.baby_detail_header_forward:
				shareProduct();
				break;
			case R.id.baby_detail_header_add:
				addToCart();
				break;
			case R.id.baby_detail_review_lay:
			case R.id.baby_detail_review_view_all_txt:
				// The review list opens only when the item has at least one review.
				if (mProductInfo.review_count > 0) {
					Intent intentToReviews = new Intent(this,
							BabyReviewActivity.class);
					intentToReviews.putExtra("item_id", mProductID);
					startActivity(intentToReviews);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
				}
				break;
			case R.id.baby_detail_favorite:
				// The flag and count change at once, and the request result corrects them later;
				// see the favorite cases in onSuccess and onFailure.
				if (mProductInfo.is_favorited) {
					mProductInfo.is_favorited = false;
					mProductInfo.favorite_times -= 1;
					favoriteRemove(mProductID);
					setFavoriteStatus();
				} else {
					mProductInfo.is_favorited = true;
					mProductInfo.favorite_times += 1;
					favoriteAdd(mProductID, mProductInfo);
					setFavoriteStatus();
				}
				break;
			case R.id.favorite:
				// A related product's favorite view carries its ProductInfo as the tag: a set
				// is_favorited sends an add, a cleared one sends a removal. The main heart and its
				// count are not touched.
				ProductInfo productInfo = (ProductInfo) v.getTag();
				if (productInfo.is_favorited) {
					favoriteAdd(productInfo.item_id, productInfo);
				} else {
					favoriteRemove(productInfo.item_id);
				}
				break;
			case R.id.baby_detail_at_oukoo:
				Intent intent = new Intent(this,WebViewActivity.class);
				intent.putExtra("url", mProductInfo.desc_url);
				intent.putExtra("title", getString(R.string.detail));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				LoggerFactory.GAEventTrack(this, "UI","/ProductDetail/Web","3.8 单品页detail点击",null);
				break;
			case R.id.baby_detail_header_cart:
				intent = new Intent(this, ShoppingCartActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			default:
			    logger.v("onClick not support id:" + v.getId());
				break;
			}
		}
	}

	/**
	 * Sends a plain-text share through the system chooser, made from text_share_info with the
	 * display text (empty if none) and the share URL built from item_url. Does nothing without an
	 * item URL.
	 */
	private void shareProduct() {
		if (mProductInfo != null && mProductInfo.item_url != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "");
			String url = MatchInterfaceFactory.getMatchInterface()
					.getItemShareUrl(mProductInfo.item_url);
			String displayText = TextUtils.isEmpty(mProductInfo.display_text) ? ""
					: mProductInfo.display_text;
			String shareInfoStr = String.format(
					getString(R.string.text_share_info), displayText, url);
			intent.putExtra(Intent.EXTRA_TEXT, shareInfoStr);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getTitle()));
		}
	}

	// 加入购物车
	private void addToCart() {
		Intent intent = new Intent(this, SkuActivity.class);
		// The product goes to SkuActivity through its static field, not through the intent, so the
		// field must be set before startActivity.
		SkuActivity.mProductInfo = mProductInfo;
        startActivity(intent);
        overridePendingTransition(R.anim.open_entry, R.anim.open_exit);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BoxApplication.getLocalBroadcastManager().unregisterReceiver(
				mRefreshReceiver);
		// Set after the receiver is removed; request callbacks that arrive after this point return
		// at once.
		mIsDestroyed = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both run again because the cart or favorites may have changed on a screen opened from
		// here.
		setBuyCarStatus();
		refreshFavoriteList();
	}

	// 更新收藏的数据和状态
	private void refreshFavoriteList() {
		// Nothing to update before the first related page arrives.
		if ((mDataList == null) || (mDataList.size() == 0)) {
			return;
		}
		if (AppUtil.isLogin(mContext)) {
			HashSet<String> tmpAddFavoritesList = LocalFavorites.getInstance()
					.getTmpAddFavoritesList();
			HashSet<String> tmpRemoveFavoritesList = LocalFavorites
					.getInstance().getTmpRemoveFavoritesList();
			for (ProductInfo productInfo : mDataList) {
				if (productInfo.is_favorited) {
					if (tmpRemoveFavoritesList.contains(productInfo.item_id)) {
						productInfo.is_favorited = false;
						productInfo.favorite_times -= 1;
					}
				} else {
					if (tmpAddFavoritesList.contains(productInfo.item_id)) {
						productInfo.is_favorited = true;
						productInfo.favorite_times += 1;
					}
				}
			}
			LocalFavorites.getInstance().tmpClear();
		} else {
			ConcurrentHashMap<String, ProductInfo> favoriteMap = LocalFavorites
					.getInstance().getFavoriteMap();
			for (ProductInfo productInfo : mDataList) {
				ProductInfo favoriteProductInfo = favoriteMap
						.get(productInfo.item_id);
				if (favoriteProductInfo == null) {
					if (productInfo.is_favorited) {
						productInfo.is_favorited = false;
						productInfo.favorite_times -= 1;
					}
				} else {
					productInfo.is_favorited = favoriteProductInfo.is_favorited;
					productInfo.favorite_times = favoriteProductInfo.favorite_times;
				}
			}
		}
		if (mListViewAdapter != null) {
			mListViewAdapter.notifyDataSetChanged();
		}
	}

	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Updates the badge from the string extra; with ACTION_AUTO_SCROLL_MIGHT_LIKE set and
			// the list still near the top (first visible position under 3), it scrolls to position
			// 2 and shows a hint.
			if (intent.getAction().equals("ACTION_REFRESH_CART_DATA")) {
				String cartCount = intent
						.getStringExtra("ACTION_REFRESH_CART_DATA");
				boolean isScroll = intent.getBooleanExtra(
						"ACTION_AUTO_SCROLL_MIGHT_LIKE", false);
				refreshCartIcon(cartCount, mNumHint);
				if (isScroll && (mListView != null)
						&&(mListView.getFirstVisiblePositionWithHeaderCount()<3)) {
					// A one-pixel scroll is made first, before the scroll to position 2.
					mListView.smoothScrollBy(1, 0);
					mListView.smoothScrollToPositionTopMotion(2);
					Toast.makeText(ProductDetailActivity.this,
							getResources().getString(R.string.might_like_tips),
							2000).show();
				}
			}
		}
	};
}
