/*
 * Shows the shopping cart as a nested list inside the header of a waterfall list of
 * bought-together recommendations, and shows pending orders or an empty panel when the cart has no
 * items. onViewCreated builds the views and requests recommendations once. onResume reloads the
 * cart, reapplies local favorite changes and fetches the user profile. Every network reply comes
 * back through onSuccess or onFailure, keyed by RequestType, and is routed to refreshItemList,
 * refreshListData or the order adapter. The static unique_preorder_id and from_cart are shared by
 * all instances and persisted by reSetUnPreorderId, and each cart request sends the id. The inner
 * adapter reads the fragment's edit-mode flag to decide whether rows show delete buttons.
 */
package com.garvirio.android.shakefragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.android.R;
import com.garvirio.android.activity.AlertDialog;
import com.garvirio.android.adapter.MyOrderAdapter;
import com.garvirio.android.adapter.ProductListAdapter;
import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.fragment.HomeBaseFragment;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.CartItem;
import com.garvirio.android.model.CheckOut.CallbackModel;
import com.garvirio.android.model.Order.Order;
import com.garvirio.android.model.Order.OrderTotal;
import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.model.ShoppingCartListBean;
import com.garvirio.android.model.User;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.boughttogether.BoughtTogetherGet;
import com.garvirio.android.request.checkout.PayPalExpressUrlRequest;
import com.garvirio.android.request.favorite.FavoriteAddRequest;
import com.garvirio.android.request.favorite.FavoriteRemoveRequest;
import com.garvirio.android.request.favorite.FavoritesSearchRequest;
import com.garvirio.android.request.order.OrdersGetRequest;
import com.garvirio.android.request.shoppingcart.ShopingCartListRequest;
import com.garvirio.android.request.shoppingcart.ShopingCartRemoveRequest;
import com.garvirio.android.request.shoppingcart.ShopingCartUpdateRequest;
import com.garvirio.android.request.user.UserProfileGetRequest;
import com.garvirio.android.shakeactivity.CertificationActivity;
import com.garvirio.android.shakeactivity.LoginActivity;
import com.garvirio.android.shakeactivity.MyOrderActitity;
import com.garvirio.android.shakeactivity.PlaceOrderActivity;
import com.garvirio.android.shakeactivity.ProductDetailActivity;
import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.shakeactivity.ShoppingCartActivity;
import com.garvirio.android.util.AppConfigUtil;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.BabyTextUtil;
import com.garvirio.android.util.Constants;
import com.garvirio.android.util.FileUtil;
import com.garvirio.android.util.LocalFavorites;
import com.garvirio.android.view.CustomDialog;
import com.garvirio.android.widget.LoadingInfoView;
import com.garvirio.android.widget.actionBarWrapper.LightNavActionBarWrapper;
import com.garvirio.android.widget.waterfall.PLA_AbsListView;
import com.garvirio.android.widget.waterfall.PLA_AdapterView;
import com.garvirio.android.widget.waterfall.WaterfallPullRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ShoppingCartFragment extends HomeBaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		LoadingInfoView.RefreshListener,
		LightNavActionBarWrapper.IRightButtonClickListener {

	/**
	 * Preorder id shared by every instance; 0 means the normal cart is requested. It changes only
	 * through reSetUnPreorderId, and its value is sent with every cart list, update and remove
	 * request.
	 */
	public static int unique_preorder_id = 0;
	/**
	 * Kept as the inverse flag of unique_preorder_id: 1 when the id is 0, otherwise 0. It is
	 * recomputed in both reSetUnPreorderId and loadShopingCartList.
	 */
	public static int from_cart = 1;
	
	/**
	 * Toggled by onRightButtonClick and read by ShopingCartAdapter.getView to show delete buttons.
	 * refreshIcon forces it back to false when the cart comes back empty.
	 */
	private boolean mIsEditMode = false;
	/**
	 * Set by the add, minus and remove handlers of a row just before they send their request.
	 */
	private CartItem mCurrentItem = null;
	private boolean mIsAddCount = false;
	/**
	 * Sent to PlaceOrderActivity as the "numItems" extra on checkout.
	 */
	private static int numItems;
	private TextView mTitle = null;
	/**
	 * Created by creatHeaderView. initViews looks up the cart list and section titles inside it,
	 * so it must exist before initViews runs.
	 */
	LinearLayout mHeader;

	/**
	 * Waterfall list of recommended products; its header view carries the whole cart section, so
	 * the cart scrolls together with the recommendations.
	 */
	private WaterfallPullRefreshListView mListView;
	private ProductListAdapter mListViewAdapter;
	/**
	 * Nested list of cart rows inside the header. Its height is set by hand in setCartListHeight
	 * so that all rows are laid out at once.
	 */
	private ListView mListViewCart;
	// 动态加载订单列表
	private MyOrderAdapter mMyOrderAdapter;

	private ShopingCartAdapter mCartAdapter;

	/**
	 * Holds the total label and the checkout buttons. It is hidden while loading and when the cart
	 * is empty, and shown only by refreshItemList when items exist.
	 */
	private RelativeLayout totalContainer;
	private LoadingInfoView mLoadingInfoView = null;
	private TextView mTvTotalAmount = null;
	private Button mBtnCheck = null; // 确认并支付
	private Button mBtnPayCheck = null; // PayPal ExpressCheckout

	// action bar
	private ImageView mRightView = null;
	private ImageView mLeftView = null;

	private View mResultTopView;
	private View mNoResult = null;
	private TextView mInYourCartView;
	private TextView mYouMightAlsoLike;

	/**
	 * Backing list of mListViewAdapter. refreshListData refills it in place, so the adapter keeps
	 * pointing at the same list object.
	 */
	private ArrayList<ProductInfo> mDataList = new ArrayList<ProductInfo>();
	/**
	 * Holds the recommendations while their favorite state is being fetched from the server. Both
	 * the success and failure paths of TYPE_FAVORITES_SEARCH hand it to refreshListData and then
	 * clear it.
	 */
	private ArrayList<ProductInfo> mFavoriteSearchDataList = new ArrayList<ProductInfo>();
	// 动态加载Order列表
	private ArrayList<Order> mArrayListOrders = new ArrayList<Order>();
	/**
	 * Shows pending orders in place of the cart when the cart is empty and the user is logged in.
	 */
	private ListView mPendingOrderListView;

	private LinearLayout mOrdersHeader;
	private RelativeLayout mOrdersFooter;

	// 是否已经认证过
	private boolean mIsCertificated = false;

	/**
	 * Product fields requested with the bought-together recommendations; the static block joins
	 * them into mFields.
	 */
	private static final String[] FIELDS = { "item_id",
			"cate_show_imgs", "item_img_shape",
			"item_status", "currency", "sale_price",
			"original_price", "discount", "is_discount",
			"favorite_times", "is_freeshipping",
			"has_freegifts", "specialPromotionIcons" };

	private static final String mFields;
	static {
		// Joins the field names with commas and no spaces; for the first three names the result
		// would start "item_id,cate_show_imgs,item_img_shape".
		StringBuilder sb = new StringBuilder(FIELDS.length);
		sb.append(FIELDS[0]);

		for (int i = 1; i < FIELDS.length; i++) {
			sb.append(",");
			sb.append(FIELDS[i]);
		}

		mFields = sb.toString();
	}

	/**
	 * Only inflates the layout; all lookups and listeners are wired in onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_shoppingcart, container,
				false);
	}

	/**
	 * The order matters. initWaterFallView creates mHeader, which initViews reads, and setUiText
	 * writes to mTvTotalAmount and mBtnCheck, which initViews looks up. Recommendations are
	 * requested once per view here, while the cart is reloaded on every onResume.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initWaterFallView(view);
		initOrdersView(view);
		initTitle();
		initViews(view);
		setUiText();
		pullToLoadBabyUltiBuy();
	}

	// 加载订单列表数据
	private void loadOrdersData() {
		// Shows the loading view while orders are fetched. The reply arrives as
		// TYPE_ORDER_ORDERS_GET, and both onSuccess and onFailure hide the loading view again.
		mLoadingInfoView.setVisibility(View.VISIBLE);
		mLoadingInfoView.showLoading();
		OrdersGetRequest request = new OrdersGetRequest(this, true);
		request.get(1, 20);
	}

	/**
	 * Supports two hosts. It uses the base class action bar wrapper when present, otherwise the
	 * navigation bar inside ShoppingCartActivity. In both cases the edit button starts hidden
	 * until refreshIcon sees cart items.
	 */
	private void initTitle() {
		if (mLightNavActionBarWrapper != null) {
			mLightNavActionBarWrapper.setTitleVisible(View.VISIBLE);
			mLightNavActionBarWrapper.setTitle(R.string.title_shoppingcart);
			mLightNavActionBarWrapper.setRightButtonVisible(View.GONE);
			mLightNavActionBarWrapper.setOnRightButtonClickListener(this);
			mLightNavActionBarWrapper.setLeftButtonVisible(View.VISIBLE);
			mLightNavActionBarWrapper.setRightButtonImg(R.drawable.btn_edit);
		} else if (getActivity() instanceof ShoppingCartActivity) {
			View toolBar = getActivity().findViewById(R.id.rl_navigationbar);
			mTitle = (TextView) toolBar
					.findViewById(R.id.tv_navigationbar_title);
			mTitle.setText(mResources
					.getString(R.string.title_shoppingcart_text));
			(toolBar.findViewById(R.id.iv_back))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Back closes the hosting activity with the closing slide animations.
							getActivity().finish();
							getActivity().overridePendingTransition(
									R.anim.close_enter_from_left,
									R.anim.close_exit_to_right);
						}
					});

			mRightView = (ImageView) toolBar.findViewById(R.id.iv_right_button);
			mRightView.setImageResource(R.drawable.btn_edit);
			mRightView.setOnClickListener(this);
			mRightView.setVisibility(View.GONE);
			// The same back view is kept so edit mode can hide it and leaving edit mode can show
			// it again.
			mLeftView = (ImageView) toolBar.findViewById(R.id.iv_back);
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {

		// Drops the product lists held by this fragment and its adapter.
		mDataList.clear();
		mFavoriteSearchDataList.clear();
		super.onDestroy();
	}

	public boolean ismIsEditMode() {
		return mIsEditMode;
	}

	/**
	 * Until refreshCartListInfo writes a real total, the total label shows the
	 * shoppingcart_tip_text placeholder.
	 */
	private void setUiText() {

		if (mLightNavActionBarWrapper != null) {
			mLightNavActionBarWrapper.setTitle(R.string.title_shoppingcart_text);
		} else {
			mTitle.setText(mResources
					.getString(R.string.title_shoppingcart_text));
		}
		mTvTotalAmount.setText(mResources
				.getString(R.string.shoppingcart_tip_text));
		mBtnCheck.setText(mResources.getString(R.string.shoppingcart_check_text));

	}

	/**
	 * Updates the shared id and its paired flag together, then saves the id under "preorder_id"
	 * through FileUtil. For example, 0 gives from_cart 1, and 57 gives from_cart 0 and stores 57.
	 */
	public static void reSetUnPreorderId(int orderid) {
		unique_preorder_id = orderid;
		if (unique_preorder_id != 0) {
			from_cart = 0;
		} else {
			from_cart = 1;
		}
		FileUtil.saveInt(AppUtil.getAppContext(), "preorder_id",
				unique_preorder_id);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hidden until the fresh cart reply decides whether totals are shown. The profile load
		// refreshes mIsCertificated before checkout can be pressed.
		totalContainer.setVisibility(View.GONE);
		loadData();
		refreshFavoriteList();
		loadUserProfileData();
	}

	/**
	 * 根据本地收藏，刷新界面数据
	 */
	private void refreshFavoriteList() {
		// Nothing to update until recommendations have been loaded.
		if (mDataList == null || mDataList.size() == 0) {
			return;
		}

		// When logged in, the favorite clicks recorded in the temporary add and remove sets are
		// applied to the flag and adjusted by one in the count. For example, a favorited item with
		// favorite_times 5 whose id is in the remove set becomes unfavorited with 4.
		if (AppUtil.isLogin(mContext)) {
			HashSet<String> tmpAddFavoritesList = LocalFavorites.getInstance()
					.getTmpAddFavoritesList();
			HashSet<String> tmpRemoveFavoritesList = LocalFavorites
					.getInstance().getTmpRemoveFavoritesList();

			for (ProductInfo productInfo : mDataList) {
				if (productInfo.is_favorited) {
					if (tmpRemoveFavoritesList.contains(productInfo.item_id)) {
						productInfo.is_favorited = false;
						productInfo.favorite_times--;
					}
				} else {
					if (tmpAddFavoritesList.contains(productInfo.item_id)) {
						productInfo.is_favorited = true;
						productInfo.favorite_times++;
					}
				}
			}

			// 刷新完毕，清空
			LocalFavorites.getInstance().tmpClear();
		} else {
			// When logged out, the local favorite map is the source. A missing entry unfavorites
			// the item and decrements its count only if it was favorited; a present entry copies
			// both the flag and the count.
			ConcurrentHashMap<String, ProductInfo> favoriteMap = LocalFavorites
					.getInstance().getFavoriteMap();

			for (ProductInfo productInfo : mDataList) {
				ProductInfo favoriteProductInfo = favoriteMap
						.get(productInfo.item_id);
				if (favoriteProductInfo == null) {
					if (productInfo.is_favorited) {
						productInfo.is_favorited = false;
						productInfo.favorite_times--;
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

	private void initViews(View view) {

		// This method depends on mHeader already being inflated, because several lookups below
		// search inside it.
		totalContainer = (RelativeLayout) view
				.findViewById(R.id.rl_cart_total_container);
		totalContainer.setVisibility(View.GONE);

		mResultTopView = mHeader.findViewById(R.id.rl_top_result);
		mInYourCartView = (TextView) mHeader.findViewById(R.id.tv_in_your_cart);
		mInYourCartView.setText(mResources
				.getString(R.string.product_detail_in_your_cart).toUpperCase(
						Locale.getDefault()));

		mYouMightAlsoLike = (TextView) mHeader
				.findViewById(R.id.tv_you_might_also_like);
		mYouMightAlsoLike.setText(mResources.getString(
				R.string.you_might_also_like).toUpperCase(Locale.getDefault()));
		// The recommendation title stays hidden until refreshListData has products to show.
		mYouMightAlsoLike.setVisibility(View.GONE);

		mListViewCart = (ListView) mHeader.findViewById(R.id.lv_shopcart);
		mListViewCart.setOnItemClickListener(this);
		mCartAdapter = new ShopingCartAdapter(getActivity());
		mListViewCart.setAdapter(mCartAdapter);
		mListViewCart.setOnItemClickListener(this);
		mLoadingInfoView = (LoadingInfoView) view
				.findViewById(R.id.lv_loading_info_view);
		mLoadingInfoView.setRefreshListener(this);
		// Empty-result panel; its start-shopping button uses the same listener as the orders
		// header.
		mNoResult = view.findViewById(R.id.rl_result_none);
		mNoResult.findViewById(R.id.btn_shopping_start).setOnClickListener(
				mShoppingNowClickListener);

		mTvTotalAmount = (TextView) view.findViewById(R.id.tv_cart_total_amount);
		mBtnPayCheck = (Button) view.findViewById(R.id.btn_cart_pay_check);
		mBtnCheck = (Button) view.findViewById(R.id.btn_cart_check);
		mBtnPayCheck.setOnClickListener(this);
		mBtnCheck.setOnClickListener(this);
	}

	/**
	 * Inflated without a parent and added as a header of the waterfall list, so the cart section
	 * scrolls above the recommendations.
	 */
	private void creatHeaderView() {
		mHeader = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.product_detail_to_list_header, null);
		if (mListView != null) {
			mListView.addHeaderView(mHeader);
		}
	}

	/**
	 * The header holds the empty-cart start-shopping button and the footer opens MyOrderActitity.
	 * The adapter shares mArrayListOrders, which onSuccess refills in place, and it also receives
	 * the item clicks.
	 */
	private void initOrdersView(View view) {
		mPendingOrderListView = (ListView) view
				.findViewById(R.id.lv_shop_pendingOrder);
		mOrdersHeader = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.cart_item_result_header_none,
						mPendingOrderListView, false);
		if(mPendingOrderListView != null) {
			mPendingOrderListView.addHeaderView(mOrdersHeader);
		}
		
		mOrdersHeader.findViewById(R.id.btn_shopping_start).setOnClickListener(mShoppingNowClickListener);

		mOrdersFooter = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.cart_item_result_footer, mPendingOrderListView,
						false);
		mOrdersFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyOrderActitity.class);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.slide_out_to_left, R.anim.slide_in_from_right);
				// Records an analytics event for entering the order list from the cart.
				LoggerFactory.GAEventTrack(mContext, "UI", "MyOrderActitity",
						"3.6  cart页面进入order页面", null);
			}
		});
		if(mPendingOrderListView != null) {
			mPendingOrderListView.addFooterView(mOrdersFooter);
		}

		mMyOrderAdapter = new MyOrderAdapter(mContext, mArrayListOrders);
		mPendingOrderListView.setAdapter(mMyOrderAdapter);
		mPendingOrderListView.setOnItemClickListener(mMyOrderAdapter);
	}

	private void initWaterFallView(View view) {

		mListView = (WaterfallPullRefreshListView) view
				.findViewById(R.id.lv_favorite_items);
		creatHeaderView();

		mListView.setSelector(R.color.list_selector_transparent);
		mListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the header rows, so they are shifted to an index into mDataList.
				// With one header, position 3 maps to index 2, and the header itself maps to -1,
				// which the range check ignores.
				int i = position
						- ((WaterfallPullRefreshListView) parent)
								.getHeaderViewsCount();
				if (i >= mDataList.size() || i < 0) {
					return;
				}
				ProductInfo productInfo = mDataList.get(i);
				// The detail title falls back to the generic product detail string when
				// display_text is null or empty.
				String title = getString(R.string.native_product_detail);
				if (productInfo.display_text != null && productInfo.display_text.length() != 0) {
					title = productInfo.display_text;
				}
				Intent detailIntent = new Intent(getActivity(),
						ProductDetailActivity.class);
				detailIntent.putExtra("title", title);
				BabyTextUtil.setBabyIntent(productInfo, detailIntent);
				detailIntent.putExtra("product_id", productInfo.item_id);
				startActivity(detailIntent);
				getActivity().overridePendingTransition(
						R.anim.slide_out_to_left, R.anim.slide_in_from_right);
				LoggerFactory.GAEventTrack(getActivity(),
						"UI", "/ProductDetail",
						"从用户可能喜欢商品列表页面进入某商品页面", null);
			}
		});

		// The fragment is passed to the adapter; onClick has a case for R.id.favorite that reads a
		// ProductInfo from the view tag.
		mListViewAdapter = new ProductListAdapter(mContext, mDataList, this);
		mListViewAdapter.displayFavoriteView();
		mListView.setAdapter(mListViewAdapter);

	}

	// 设置默认加载订单列表还是购物车列表
	private void loadData() {

		// Hides every content area so only the loading view shows until the cart reply decides
		// what to display. The null check covers calls made before initViews has run.
		if (mLoadingInfoView != null) {
			mLoadingInfoView.setVisibility(View.VISIBLE);
			mLoadingInfoView.showLoading();
			totalContainer.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			mPendingOrderListView.setVisibility(View.GONE);
			mNoResult.setVisibility(View.GONE);
		}
		loadShopingCartList();
	}

	// 默认加载购物车列表数据
	public void loadShopingCartList() {

		// Recomputes the flag from the current id, then requests the cart for that id. The reply
		// arrives as TYPE_SHOPPINGCART_GET.
		if (unique_preorder_id == 0) {
			from_cart = 1;
		} else {
			from_cart = 0;
		}

		ShopingCartListRequest request = new ShopingCartListRequest(this);
		request.get(unique_preorder_id);
	}

	private void pullToLoadBabyUltiBuy() {
		// The country codes are fixed for this request, and the reply arrives as
		// TYPE_BOUGHTTOGETHERS_GET.
		String countryIso2 = "CN";
		String countryIso3 = "CHN";
		BoughtTogetherGet request = new BoughtTogetherGet(this);
		request.get(countryIso2, countryIso3, mFields);
	}

	private void addFooterView() {
		// Returns early without context or resources, because the height comes from the
		// listHeaderViewHeight dimension. Otherwise it builds a view of that height and passes it
		// to removeLoadMoreView.
		if (mContext == null || mResources == null) {
			return;
		}
		View footer = new View(mContext);
		PLA_AbsListView.LayoutParams lp = new PLA_AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) mResources.getDimension(R.dimen.listHeaderViewHeight));
		footer.setLayoutParams(lp);
		if (mListView != null) {
			mListView.removeLoadMoreView(footer);
		}
	}

	private void refreshListData(ArrayList<ProductInfo> dataList) {
		// Copies the items into mDataList rather than replacing the reference, because the adapter
		// holds mDataList. The caller may also clear its own list right after this call, as the
		// favorite search paths do.
		if (dataList == null || mDataList == null) {
			return;
		}
		mDataList.clear();
		mDataList.addAll(dataList);
		mListViewAdapter.notifyDataSetChanged();
		mYouMightAlsoLike.setVisibility(View.VISIBLE);
		addFooterView();
	}

	private void removeCart(CartItem cartItem) {
		// Resets the preorder id to 0 before removing, so the removal and the list that comes back
		// target the normal cart. The reply arrives as TYPE_SHOPPINGCART_REMOVE.
		showProgressBar();
		reSetUnPreorderId(0);
		ShopingCartRemoveRequest request = new ShopingCartRemoveRequest(this);
		request.get(cartItem.cart_item_key, cartItem.item_qty,
				unique_preorder_id);
	}

	private void updateShopingCart(int count, CartItem item) {
		showProgressBar();
		reSetUnPreorderId(0);
		// The change is applied to the current quantity, and both the new and the old quantity are
		// sent. For example, quantity 2 with +1 sends 3 and 2; with -1 it sends 1 and 2.
		int newCount = item.item_qty + count;
		ShopingCartUpdateRequest request = new ShopingCartUpdateRequest(this);
		request.get(item.cart_item_key, newCount, item.item_qty,
				unique_preorder_id);
	}

	private void refreshItemAfterUpdate(Object result) {
		// The cart is redrawn only when the reply is a cart bean that isQueHuo does not reject;
		// otherwise the rows shown before the update stay as they were.
		hideProgressBar();
		if (result instanceof ShoppingCartListBean) {
			if (!isQueHuo((ShoppingCartListBean) result)) {
				refreshItemList(result);
			}
		}
	}

	private boolean isQueHuo(ShoppingCartListBean sc) {
		// Returns true when the reply has no items but carries messages. In that case the first
		// message is parsed and its text is shown as a toast instead of emptying the cart view. A
		// reply with no items and no messages returns false.
		if ((sc.cart_items == null || !(sc.cart_items.size() > 0))
				&& sc.messages != null && sc.messages.size() > 0) {
			// 商品信息缺货
			ShopingCartListRequest.Message message = ShopingCartListRequest.parseMessage(sc.messages.get(0));
			Toast.makeText(getActivity(), message.text, Toast.LENGTH_LONG)
					.show();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据是否有数据确定右上角按钮是否显示
	 */
	private void refreshIcon(ShoppingCartListBean bean) {
		// The edit button appears only when the cart has items. An empty cart also leaves edit
		// mode and shows the back button again.
		if (bean != null) {
			if (bean.cart_items != null && bean.cart_items.size() > 0) {
				if (mLightNavActionBarWrapper != null) {
					mLightNavActionBarWrapper.setRightButtonVisible(View.VISIBLE);
				} else {
					mRightView.setVisibility(View.VISIBLE);
				}

			} else {
				mIsEditMode = false;
				if (mLightNavActionBarWrapper != null) {
					mLightNavActionBarWrapper.setRightButtonVisible(View.GONE);
					mLightNavActionBarWrapper.setHasRightButton(false);
					mLightNavActionBarWrapper.setLeftButtonVisible(View.VISIBLE);
				} else {
					mRightView.setVisibility(View.GONE);
					mLeftView.setVisibility(View.VISIBLE);
				}
			}
			// Publishes total_results as a string through the local broadcast manager and mirrors
			// it in Constants.CART_COUNT. For example, 3 items are sent as "3".
			Intent intent = new Intent();
			intent.setAction("ACTION_REFRESH_CART_DATA");
			intent.putExtra("ACTION_REFRESH_CART_DATA",
					"" + bean.total_results);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Constants.CART_COUNT = "" + bean.total_results;
			BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);

		}
	}

	/**
	 * 查看购物车
	 * 
	 * @param result
	 */
	private void refreshItemList(Object result) {
		// A non-empty cart shows the list, the totals and the new rows. An empty cart loads
		// pending orders when logged in, or shows the empty panel when logged out. A reply that is
		// not a cart bean also shows the empty panel.
		mLoadingInfoView.setVisibility(View.GONE);
		if (result instanceof ShoppingCartListBean) {
			ShoppingCartListBean bean = (ShoppingCartListBean) result;
			if (bean.cart_items.size() > 0) {
				mListView.setVisibility(View.VISIBLE);
				totalContainer.setVisibility(View.VISIBLE);
				mCartAdapter.addData(bean.cart_items);
				refreshCartListInfo(bean);
			} else {
				totalContainer.setVisibility(View.GONE);
				if (AppUtil.isLogin(mContext)) {
					mListView.setVisibility(View.GONE);
					loadOrdersData();
				} else {
					// 未登录
					mNoResult.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}
			
			// Re-measured after every reply so the nested list's height matches its current row
			// count.
			setCartListHeight(mListViewCart, mCartAdapter);
			
			refreshIcon(bean);
		} else {
			mNoResult.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}
	
	 /**
	   * 主要作用是设置listview的高度，保证显示全部内容
	   * @param listView 设置适配器的ListView
	   * @param adapter ListView的适配器
	   */
	  private void setCartListHeight(ListView listView, Adapter adapter){
		  // Builds each row through the adapter with no parent and adds up the measured heights.
		  // For example, three rows measuring 120 px at density 2 each give 122, for a total of
		  // 366.
		  int heightList = 0;
		  int size = adapter.getCount();
		  for(int i=0; i<size; i++){
			  View view = adapter.getView(i, null, null);
			  heightList += getCartItemHeight(view);
		  }
		  
		  ViewGroup.LayoutParams linearParams = listView.getLayoutParams();
		  linearParams.height = heightList;				// 总高度
		  
		  listView.setLayoutParams(linearParams);
	  }
	  
	  /**
	   * 获取cart item 的高度
	   * @param view 要测量的view
	   * @return the height of a view
	   */
	  private int getCartItemHeight(View view){
		    // UNSPECIFIED lets each row report its natural size, independent of the list's current
		    // bounds.
		    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		    
		    view.measure(w, h);
		    
		    // When the fragment is not attached, the scale stays 0 and only the rounding term
		    // remains.
		    float scale = 0.0f;
		    if(isAdded()) {
		    	scale = getResources().getDisplayMetrics().density;
		    }
		    
		    // Adds 1 dp converted to pixels, plus 0.5 so the cast rounds. For example, 100 px at
		    // density 3 gives 103.5, which becomes 103.
		    return (int) (view.getMeasuredHeight() + 1.0f * scale + 0.5f); // 获取到高度
		}

	private void refreshCartListInfo(ShoppingCartListBean result) {
		// Broadcasts the cart count and then takes the total from the cart_totals entry whose
		// ot_id is "cart-total". If several entries match, the last one wins; if none match, the
		// label keeps its previous text.
		if (result != null) {
			Intent intent = new Intent();
			intent.setAction("ACTION_REFRESH_CART_DATA");
			intent.putExtra("ACTION_REFRESH_CART_DATA", ""
					+ result.total_results);
			Constants.CART_COUNT = "" + result.total_results;
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
			if (result.cart_totals != null) {
				for (int i = 0; i < result.cart_totals.size(); i++) {
					OrderTotal total = result.cart_totals.get(i);
					if ("cart-total".equals(total.ot_id)) {
						mTvTotalAmount
								.setText(mResources
										.getString(R.string.total)
										+ ": "
										+ AppConfigUtil.getInstance()
												.getCurrencyFormat(total.price));
					}
				}

			}
		}
	}

	/**
	 * This inner class uses the fragment's edit flag, image loader, options and request methods,
	 * so it only works attached to a ShoppingCartFragment instance.
	 */
	class ShopingCartAdapter extends BaseAdapter {

		private ArrayList<CartItem> mCartItems = new ArrayList<CartItem>();
		/**
		 * Shadows the fragment's own mContext, holding the context passed to the constructor.
		 */
		private Context mContext = null;

		ShopingCartAdapter(Context context) {
			super();
			mContext = context;
		}

		public CartItem getCartItem(int position) {
			return mCartItems.get(position);
		}

		public int getCount() {
			return mCartItems.size();
		}

		/**
		 * Returns the quantity rather than the CartItem; callers that need the item use
		 * getCartItem.
		 */
		public Object getItem(int position) {
			return mCartItems.get(position).item_qty;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final AddressHolder holder;
			// A new row is inflated and its views cached in an AddressHolder tag; a recycled row
			// reuses the cached holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_shoppingcart, null);
				holder = new AddressHolder();
				holder.mTextViewName = (TextView) convertView
						.findViewById(R.id.tv_productlist_item_title);
				holder.mImageview_gift = (LinearLayout) convertView
						.findViewById(R.id.ll_cart_free_gift);
				holder.mTextViewSavedPrice = (TextView) convertView
						.findViewById(R.id.tv_cart_saved_price);
				holder.mTextViewSku1 = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.mCutoff = (TextView) convertView
						.findViewById(R.id.tv_cutoff);
				holder.mTextViewSku2 = (TextView) convertView
						.findViewById(R.id.et_phone);
				holder.mQTYTextView = (TextView) convertView
						.findViewById(R.id.tv_quantity);
				holder.mImageViewMinus = (ImageView) convertView
						.findViewById(R.id.iv_btn_minus);
				holder.mImageViewAdd = (ImageView) convertView
						.findViewById(R.id.iv_btn_add);
				holder.mEditTextCount = (TextView) convertView
						.findViewById(R.id.et_cart_number);
				holder.mBtnDelHint = (Button) convertView
						.findViewById(R.id.btn_cart_del_hint);
				holder.mImageViewDetail = (ImageView) convertView
						.findViewById(R.id.iv_productlist_item_img);

				convertView.setTag(holder);
			} else {
				holder = (AddressHolder) convertView.getTag();
			}

			final CartItem item = mCartItems.get(position);
			// A null entry produces no view for that position.
			if (item == null) {
				return null;
			}

			// 商品订单的图
			if (!TextUtils.isEmpty(item.thumbnail_img_url)) {
				// The thumbnail is loaded only when both a URL and display options are available;
				// otherwise the view keeps whatever image a recycled row had.
				if (options != null) {
					imageLoader.displayImage(item.thumbnail_img_url,
							holder.mImageViewDetail, options);
				}
			}

			// 商品的qty
			if (item.item_qty > 0) {
				holder.mQTYTextView.setVisibility(View.VISIBLE);
				String QTYString = mContext.getResources().getString(
						R.string.qty)
						+ ": " + item.item_qty;
				holder.mQTYTextView.setText(QTYString);
			} else {
				holder.mQTYTextView.setVisibility(View.GONE);
			}

			// 商品名字
			if (!TextUtils.isEmpty(item.item_name)) {
				holder.mTextViewName.setVisibility(View.VISIBLE);
				holder.mTextViewName.setText(item.item_name);
			} else {
				holder.mTextViewName.setVisibility(View.GONE);
			}

			// free gift 图标
			if (item.is_free_gift) {
				holder.mImageview_gift.setVisibility(View.VISIBLE);
			} else {
				holder.mImageview_gift.setVisibility(View.GONE);
			}

			// The price is shown only when the item has a currency, but it is formatted with the
			// app's configured currency.
			if (!TextUtils.isEmpty(item.currency)) { // 1.sale_price
				holder.mTextViewSavedPrice.setVisibility(View.VISIBLE);
				holder.mTextViewSavedPrice.setText(AppConfigUtil.getInstance()
						.getCurrencyFormat(item.sale_price));
			} else {
				holder.mTextViewSavedPrice.setVisibility(View.GONE);
			}

			// Up to the first two SKU attributes fill the two SKU lines; a missing or empty entry
			// hides its line.
			String[] sku = getDisplaySku(item);
			if (sku != null && sku.length > 0 && sku[0] != null
					&& !TextUtils.isEmpty(sku[0])) {
				holder.mTextViewSku1.setVisibility(View.VISIBLE);
				holder.mTextViewSku1.setText(sku[0]);
			} else {
				holder.mTextViewSku1.setVisibility(View.GONE);
			}

			if (sku != null && sku.length > 1 && sku[1] != null
					&& !TextUtils.isEmpty(sku[1])) {
				holder.mTextViewSku2.setVisibility(View.VISIBLE);
				holder.mTextViewSku2.setText(sku[1]);
			} else {
				holder.mTextViewSku2.setVisibility(View.GONE);
			}

			// Edit mode hides the descriptive text and shows the delete hint. The delete button
			// opens a confirmation dialog, and only its positive button sends the removal.
			if (mIsEditMode) {
				holder.mBtnDelHint.setVisibility(View.VISIBLE);
				setItemDescWordVisbility(false, holder);
				convertView.findViewById(R.id.ll_category_text).setVisibility(
						View.VISIBLE);
				holder.mBtnDelHint.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setDialogMessage(getString(R.string.remove_title));
						builder.setPositiveBut(
								getString(R.string.remove_button),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mCurrentItem = item;
										removeCart(mCurrentItem);
									}
								});
						builder.setNegativeBut(
								getString(R.string.common_cancel), null);
						builder.create().show();

						notifyDataSetChanged();
					}
				});
			} else {
				holder.mBtnDelHint.setVisibility(View.GONE);
				convertView.findViewById(R.id.ll_category_text).setVisibility(
						View.GONE);
			}

			// The current quantity is compared with the item's limits. For example, with min 1,
			// max 5 and quantity 1, minus is disabled and add is enabled; at quantity 5, add is
			// disabled.
			final int count = item.item_qty;

			holder.mImageViewAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentItem = item;
					mIsAddCount = true;
					updateShopingCart(1, item);
				}
			});
			holder.mImageViewAdd.setEnabled(count < item.qty_order_max);
			if (count < item.qty_order_max) {
				holder.mImageViewAdd
						.setBackgroundResource(R.drawable.shoppingcart_increment_d);
			} else {
				holder.mImageViewAdd
						.setBackgroundResource(R.drawable.shoppingcart_increment_hi);
			}
			holder.mImageViewMinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentItem = item;
					mIsAddCount = false;
					updateShopingCart(-1, item);
				}

			});
			holder.mImageViewMinus.setEnabled(count > item.qty_order_min);
			if (count > item.qty_order_min) {
				holder.mImageViewMinus
						.setBackgroundResource(R.drawable.shoppingcart_decrement_d);
			} else {
				holder.mImageViewMinus
						.setBackgroundResource(R.drawable.shoppingcart_decrement_hi);
			}

			// 购物车单个商品数量
			holder.mEditTextCount.setText(item.item_qty + "");

			return convertView;
		}

		// 返回商品的属性
		private String[] getDisplaySku(CartItem item) {
			// Parses display_skus as a JSON array of "name-value" strings, splits each at the
			// first hyphen and trims both sides. For example, "Color - Red" becomes "Color: Red".
			// Entries with no hyphen or an empty side stay null in the array. An empty input
			// returns null, and so does a string that is not a valid JSON array.
			String sku = item.display_skus;
			String[] returnString = null;
			if (TextUtils.isEmpty(sku)) {
				return returnString;
			}
			try {
				JSONArray array = new JSONArray(sku);
				int length = array.length();
				returnString = new String[length];
				for (int i = 0; i < length; i++) {

					String itemValue = array.get(i).toString();
					int index = itemValue.indexOf("-");
					if (index != -1) {
						String first = itemValue.substring(0, index);
						String last = itemValue.substring(index + 1);
						if (TextUtils.isEmpty(first)
								|| TextUtils.isEmpty(last)) {
							continue;
						}
						returnString[i] = first.trim() + ": " + last.trim();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return returnString;
		}

		private void setItemDescWordVisbility(boolean visable,
				AddressHolder holder) {
			// Only hiding is handled; passing true leaves every visibility unchanged.
			if (!visable) {
				holder.mTextViewName.setVisibility(View.GONE);
				holder.mTextViewSavedPrice.setVisibility(View.GONE);
				holder.mTextViewSku2.setVisibility(View.GONE);
				holder.mQTYTextView.setVisibility(View.GONE);
				holder.mTextViewSku1.setVisibility(View.GONE);
				holder.mImageview_gift.setVisibility(View.GONE);
			}
		}

		/**
		 * Replaces every row with the given list, which must be an ArrayList of CartItem because
		 * the cast is unchecked, then redraws.
		 */
		@SuppressWarnings("unchecked")
		public void addData(Object object) {
			if (mCartItems == null) {
				mCartItems = new ArrayList<CartItem>();
			}
			mCartItems.clear();
			mCartItems.addAll((ArrayList<CartItem>) object);

			notifyDataSetChanged();
		}

	}

	/**
	 * Caches one row's child views so recycled rows skip the lookups.
	 */
	static class AddressHolder {

		TextView mTextViewSku1;
		TextView mTextViewName;
		TextView mTextViewSavedPrice;
		TextView mQTYTextView;
		LinearLayout mImageview_gift;
		ImageView mImageViewDetail;
		TextView mCutoff;
		TextView mTextViewSku2;
		ImageView mImageViewMinus;
		ImageView mImageViewAdd;
		TextView mEditTextCount;
		Button mBtnDelHint;
	}

	// 购物车点击进入商品详情
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cart list has no header rows, so the position indexes the adapter directly. The
		// price fields are copied into a ProductInfo only so setBabyIntent can add them to the
		// detail intent.
		if (mCartAdapter == null || position < 0
				|| position >= mCartAdapter.getCount()) {
			return;
		}
		CartItem cartItem = mCartAdapter.getCartItem(position);

		Intent i = new Intent(getActivity(), ProductDetailActivity.class);
		i.putExtra("title", cartItem.item_name);
		i.putExtra("product_id", cartItem.item_id);

		ProductInfo productInfo = new ProductInfo();
		productInfo.item_name = cartItem.item_name;
		productInfo.original_price = cartItem.original_price;
		productInfo.sale_price = cartItem.sale_price;
		productInfo.save_price = cartItem.save_price;
		productInfo.currency = cartItem.currency;
		BabyTextUtil.setBabyIntent(productInfo, i);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.slide_out_to_left,
				R.anim.slide_in_from_right);
	}

	/**
	 * When hosted by ShoppingCartActivity, RootActivity is brought back with top-clearing flags
	 * and the "on_new_intent" extra set to "go_home". Otherwise the hosting context is treated as
	 * RootActivity and asked to show its home fragment.
	 */
	private View.OnClickListener mShoppingNowClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Context ctx = getActivity();

			if (ctx instanceof ShoppingCartActivity) {
				// from push activity
				Intent intent = new Intent(getActivity(), RootActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("on_new_intent", "go_home");
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.slide_out_to_left, R.anim.slide_in_from_right);
			} else {
				((RootActivity) mContext).goHomeFragment();
			}

		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_cart_check: {
			// A logged-in user who is certified goes straight to PlaceOrderActivity. A logged-in
			// user who is not certified gets a dialog leading to CertificationActivity. A
			// logged-out user is sent to LoginActivity first. mIsCertificated comes only from the
			// profile reply.
			if (AppUtil.isLogin(mContext)) {
				if (!mIsCertificated) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							mContext);
					builder.setMessage(R.string.getcert_tips);
					builder.setNegativeButton(R.string.common_cancel, null);
					builder.setPositiveButton(R.string.register_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(mContext,
											CertificationActivity.class);
									intent.putExtra("fromType", "checkoutDetail");
									startActivity(intent);
									((Activity) mContext)
											.overridePendingTransition(
													R.anim.slide_out_to_left,
													R.anim.slide_in_from_right);
									dialog.dismiss();
								}
							});
					CustomDialog dialog = builder.create();
					dialog.show();
				} else {
					Intent intent = new Intent(mContext, PlaceOrderActivity.class);
					intent.putExtra("numItems", ShoppingCartFragment.numItems);
					intent.putExtra("fromType", "checkoutDetail");
					intent.putExtra("fromActivity", "fromCartListActivity");
					startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.slide_out_to_left, R.anim.slide_in_from_right);
				}

			} else {
				Intent i = new Intent(mContext, LoginActivity.class);
				i.putExtra("fromtype", "checkout");
				i.putExtra("checkout", mIsCertificated);
				startActivity(i);
				((Activity) mContext).overridePendingTransition(
						R.anim.login_enter_anim, R.anim.login_exit_anim);
			}
			break;
		}
		case R.id.btn_cart_pay_check:// toPay
			// The progress bar stays up until the PayPal reply or its failure arrives.
			showProgressBar();
			loadPayPalExpressUrl();
			LoggerFactory.GAEventTrack(getActivity(), "UI", "/ShoppingCart/PlaceOrder/PayPal",
					"选择PayPal支付", null);
			break;
		case R.id.iv_right_button: {
			onRightButtonClick();
			break;
		}
		case R.id.favorite: {
			ProductInfo productInfo = (ProductInfo) v.getTag();
			if (productInfo.is_favorited) {
				favoriteAdd(productInfo.item_id, productInfo);
			} else {
				favoriteRemove(productInfo.item_id);
			}
			break;
		}
		default:
			break;
		}
	}

	private void favoriteAdd(String pid, ProductInfo productInfo) {
		// When logged in, the server is asked to add the item and the id is recorded in the
		// temporary add set, which refreshFavoriteList applies on resume. When logged out, the
		// product is stored in the local favorite map instead.
		if (AppUtil.isLogin(mContext)) {
			// 调用favorite add
			FavoriteAddRequest request = new FavoriteAddRequest();
			request.addItem(pid);
			LocalFavorites.getInstance().tmpAdd(pid);
		} else {
			LocalFavorites.getInstance().add(pid, productInfo);
		}
	}

	private void favoriteRemove(String pid) {
		// Same split as favoriteAdd: a server removal plus the temporary remove set when logged
		// in, and removal from the local map otherwise.
		if (AppUtil.isLogin(mContext)) {
			// 调用favorite remove
			FavoriteRemoveRequest request = new FavoriteRemoveRequest();
			request.removeItem(pid);
			LocalFavorites.getInstance().tmpRemove(pid);
		} else {
			LocalFavorites.getInstance().remove(pid);
		}
	}

	private void loadPayPalExpressUrl() {
		PayPalExpressUrlRequest request = new PayPalExpressUrlRequest(this);
		request.get();
	}

	private void loadUserProfileData() {
		// Skipped when logged out, so mIsCertificated keeps its current value.
		if (AppUtil.isLogin(mContext)) {// 已经登陆才请求
			UserProfileGetRequest request = new UserProfileGetRequest(this);
			request.get();
		}
	}

	/**
	 * Retry from the loading view reloads the cart exactly as onResume does.
	 */
	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onRightButtonClick() {
		// The adapter is redrawn at once so the rows pick up the new flag. The back button is
		// hidden while editing and shown again when editing ends.
		mIsEditMode = !mIsEditMode;
		if(mCartAdapter != null) {
			mCartAdapter.notifyDataSetChanged();
		}
		
		if (mIsEditMode) {
			if (mLightNavActionBarWrapper != null) {
				mLightNavActionBarWrapper.setRightButtonImg(R.drawable.btn_edit_finish);
				mLightNavActionBarWrapper.setLeftButtonVisible(View.GONE);
			} else {
				mRightView.setImageResource(R.drawable.btn_edit_finish);
				mLeftView.setVisibility(View.GONE);
			}
			
		} else {
			if (mLightNavActionBarWrapper != null) {
				mLightNavActionBarWrapper.setRightButtonImg(R.drawable.btn_edit);
				mLightNavActionBarWrapper.setLeftButtonVisible(View.VISIBLE);
			} else {
				mRightView.setImageResource(R.drawable.btn_edit);
				mLeftView.setVisibility(View.VISIBLE);
			}
			
		}
		
	}

	/**
	 * Dispatches each successful reply by its request type; the result's type depends on the
	 * request, so each case casts it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(RequestType requestType, Object result) {
		switch (requestType) {
		case TYPE_SHOPPINGCART_GET: {
			// Resets the base class retry counter once the cart has loaded.
			mRetryCount = 0;
			// 查看购物车
			refreshItemList(result);
			break;
		}
		case TYPE_SHOPPINGCART_UPDATE: {
			refreshItemAfterUpdate(result);
			break;
		}
		case TYPE_SHOPPINGCART_REMOVE: {
			hideProgressBar();
			refreshItemList(result);
			break;
		}
		case TYPE_PAYPAL_EXPRESS_URL_GET: {
			hideProgressBar();
			// A reply naming the cart API carries a preorder id. An empty id resets it to 0,
			// otherwise the parsed number is stored, and then the cart is reloaded for that id.
			if (result != null && result instanceof CallbackModel) {
				CallbackModel callbackModel = (CallbackModel) result;
				if (callbackModel.api != null && callbackModel.api.equals("vela.shoppingcart.get")) {
					if (TextUtils.isEmpty(callbackModel.unique_preorder_id)) {
						ShoppingCartFragment.reSetUnPreorderId(0);
					} else {
						int id = Integer.parseInt(callbackModel.unique_preorder_id);
						ShoppingCartFragment.reSetUnPreorderId(id);
					}
					loadData();
				}
			}
			break;
		}
		case TYPE_BOUGHTTOGETHERS_GET: {
			ArrayList<ProductInfo> dataList = (ArrayList<ProductInfo>) result;
			
			if (dataList == null || dataList.size() == 0) {
				//没有相关搭配
				mYouMightAlsoLike.setVisibility(View.GONE);
			} else {
				// When logged in, the ids are joined with commas for a favorite search, so ids a,
				// b and c become "a,b,c", and the list is shown only after that reply. When logged
				// out, the local store marks favorites and adds one to their counts before the
				// list is shown.
				if (AppUtil.isLogin(mContext)) {
					mFavoriteSearchDataList.addAll(dataList);
					// 从网络获取是否被收藏
					StringBuilder itemIds = new StringBuilder(dataList.get(0).item_id);
					for (int i = 1; i < dataList.size(); i++) {
						itemIds.append(",");
						itemIds.append(dataList.get(i).item_id);
					}
					FavoritesSearchRequest request = new FavoritesSearchRequest(this);
					request.get(itemIds.toString());
				} else {
					// 未登录 本地是否有星星
					for (ProductInfo productInfo : dataList) {
						productInfo.is_favorited = LocalFavorites.getInstance()
								.contains(productInfo.item_id);
						if (productInfo.is_favorited) {
							productInfo.favorite_times++;
						}
					}
					refreshListData(dataList);
				}
			}
			break;
		}
		case TYPE_FAVORITES_SEARCH: {
			// The reply is the set of favorited ids. An empty or null set leaves the flags as the
			// recommendation reply gave them, and the list is shown either way.
			HashSet<String> itemIds = (HashSet<String>) result;
			if (itemIds != null && itemIds.size() > 0) {
				for (ProductInfo data : mFavoriteSearchDataList) {
					data.is_favorited = itemIds.contains(data.item_id);
				}
			}
			refreshListData(mFavoriteSearchDataList);
			mFavoriteSearchDataList.clear();
			break;
		}
		case TYPE_ORDER_ORDERS_GET: {
			// 加载订单列表
			mLoadingInfoView.setVisibility(View.GONE);
			ArrayList<Order> arrayOrder = (ArrayList<Order>) result;
			// Orders refill the shared list the adapter holds; an empty or null reply shows the
			// empty panel instead.
			if (arrayOrder != null && arrayOrder.size() > 0) {
				mPendingOrderListView.setVisibility(View.VISIBLE);
				mNoResult.setVisibility(View.GONE);
				mArrayListOrders.clear();
				mArrayListOrders.addAll(arrayOrder);
				mMyOrderAdapter.notifyDataSetChanged();
			} else {
				mPendingOrderListView.setVisibility(View.GONE);
				mNoResult.setVisibility(View.VISIBLE);
			}
			break;
		}

		case TYPE_USER_PROFILE_GET: {
			User user = (User) result;
			// The user counts as certified only when company is non-empty and not the literal
			// string "null". Nothing here sets the flag back to false.
			if (!TextUtils.isEmpty(user.company)
					&& !"null".equals(user.company)) {
				mIsCertificated = true;
			}
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		// The progress bar is hidden for every failure type. Cart failures show the error state of
		// the loading view, whose retry calls onRefresh.
		hideProgressBar();
		switch (requestType) {
		case TYPE_SHOPPINGCART_GET: {
			mYouMightAlsoLike.setVisibility(View.GONE);
			mLoadingInfoView.showError(true);
			break;
		}
		case TYPE_SHOPPINGCART_UPDATE: {
			mLoadingInfoView.showError(true);
			break;
		}
		case TYPE_SHOPPINGCART_REMOVE: {
			mLoadingInfoView.showError(true);
			break;
		}
		case TYPE_BOUGHTTOGETHERS_GET: {
			mYouMightAlsoLike.setVisibility(View.GONE);
			break;
		}
		case TYPE_FAVORITES_SEARCH: {
			// A failed favorite search still shows the recommendations, with the favorite flags
			// they arrived with.
			refreshListData(mFavoriteSearchDataList);
			mFavoriteSearchDataList.clear();
			break;
		}
		case TYPE_ORDER_ORDERS_GET: {
			// A failed order load shows the empty panel, just as an empty order list does.
			mLoadingInfoView.setVisibility(View.GONE);
			mPendingOrderListView.setVisibility(View.GONE);
			mNoResult.setVisibility(View.VISIBLE);
			break;
		}
		default:
			break;
		}
	}

}
