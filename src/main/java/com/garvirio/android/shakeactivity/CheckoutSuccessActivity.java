/*
 * Shows the order summary after a completed checkout and lets the user share an ordered item or go
 * back to the home screen. onCreate resets the cart's pending-order counters and broadcasts a cart
 * refresh. It then gets the order detail in one of two ways: straight from the launching intent
 * for the "wt_wu" and "creidcart" types, or by requesting it with the checkout session key. Either
 * way, setUI fills a header with order number, total, count and payment method, a list of items
 * through CheckOutListAdapter, and a footer with a note and a share button. Back and the home icon
 * both route to RootActivity.
 */
package com.garvirio.android.shakeactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.match.MatchInterfaceFactory;
import com.garvirio.android.model.CheckOut.CallbackModel;
import com.garvirio.android.model.CheckOut.CheckoutSuccessDetail;
import com.garvirio.android.model.Order.OrderItem;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.checkout.CheckOutSuccessRequest;
import com.garvirio.android.shakefragment.ShoppingCartFragment;
import com.garvirio.android.util.AppConfigUtil;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.Constants;
import com.garvirio.android.widget.LoadingInfoView;

import java.util.ArrayList;

/**
 * 完成结算，成功页面
 */
public class CheckoutSuccessActivity extends TranslateAnimationActivity
                implements View.OnClickListener, AdapterView.OnItemClickListener, LoadingInfoView.RefreshListener {

    private static final ILogger logger = LoggerFactory.getLogger("CheckoutSuccessActivity");

    /**
     * Order detail rendered by setUI; it stays null until it arrives through the intent or the
     * success request, and shareProduct checks it for null.
     */
    private CheckoutSuccessDetail mCheckouSuccessDetail;
    /**
     * Session key read from the intent on the request path; it is the only input sent with
     * CheckOutSuccessRequest.
     */
    private String mSheckoutSessionkey;

    private ListView mListView;
    private CheckOutListAdapter mCheckOutListAdapter;

    private ImageView mHomeImage;

    private String mFromType;

    // 文案显示
    private TextView mNumberText;
    private TextView mTotalText;
    private TextView mCountText;
    private TextView mMethodText;
    private TextView mNoteText;
    private RelativeLayout mShareButton;

    /**
     * Inflated in onCreate but attached to the list only in setUI, so their text views can be
     * looked up before any data exists.
     */
    private View mHeaderView;
    private View mFooter;

    private int numItems;

    private TextView mTitle = null;
    private LoadingInfoView mLoadingInfoView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        // 付款成功页面
        LoggerFactory.GAEventTrack(this, "UI", "/Pay/PaySuccess", "付款成功页面", null);

        // 清除申请未结账订单的数量
		ShoppingCartFragment.reSetUnPreorderId(0);
		
        // 清除底部标签未结账订单的数量
        AppUtil.sendCheckOutSuccessIntent();

        setContentView(R.layout.checkout_success_activity);
        
        Intent intent = getIntent();
        // Item count passed by the caller, 0 when the extra is absent.
        numItems = intent.getIntExtra("numItems", 0);
        
        mTitle = (TextView) findViewById(R.id.findshopcart_activity_head_title);
        mTitle.setText(mResources.getString(R.string.activity_checkout_success_title));
        // 标题栏的完成按钮隐藏
        findViewById(R.id.shopcart_btn_edit).setVisibility(View.INVISIBLE);

        mHomeImage = (ImageView) findViewById(R.id.wallet_activity_head_left_image);
        mHomeImage.setImageResource(R.drawable.top_menu_icon_home_selector);
        mHomeImage.setOnClickListener(this); // 回到首页

        mListView = (ListView) findViewById(R.id.checkout_success_product_list);

        mHeaderView = mInflater.inflate(R.layout.checkout_success_activity_header_view, null);
        mFooter = mInflater.inflate(R.layout.checkout_success_activity_footer_view, null);

        mNumberText = (TextView) mHeaderView.findViewById(R.id.checkout_success_order_number_text);
        mTotalText = (TextView) mHeaderView.findViewById(R.id.checkout_success_order_total_text);
        mCountText = (TextView) mHeaderView.findViewById(R.id.checkout_success_order_count_text);
        mMethodText = (TextView) mHeaderView.findViewById(R.id.checkout_success_order_method_text);
        mNoteText = (TextView) mFooter.findViewById(R.id.checkout_success_order_note);
        mShareButton = (RelativeLayout) mFooter.findViewById(R.id.checkout_success_order_share);
        mShareButton.setOnClickListener(this);//分享商品

        mLoadingInfoView = (LoadingInfoView) findViewById(R.id.loadingview);
        mLoadingInfoView.setRefreshListener(this);

        String fromType = intent.getStringExtra("from_type");
        mFromType = fromType;

        // 写入数据信息
        if ("wt_wu".equals(fromType)
                        || "creidcart".equals(fromType)) { // 写入汇款或信用卡支付正确信息
            mCheckouSuccessDetail = (CheckoutSuccessDetail) intent.getSerializableExtra("success_data");
            setUI();

        } else {
            mSheckoutSessionkey = intent.getStringExtra("checkoutsessionkey");
            getSuccessDetail();
        }
        // Tells cart screens to reload through the app's local broadcast manager; a receiver's
        // filter must match this action and the default category to get it.
        Intent refreshCartData = new Intent();
        refreshCartData.setAction("ACTION_REFRESH_CART_DATA");
        refreshCartData.putExtra("ACTION_REFRESH_CART_DATA", "");
        // 结账成功页面刷新标志
        Constants.CART_COUNT = "";
        refreshCartData.addCategory(Intent.CATEGORY_DEFAULT);
        BoxApplication.getLocalBroadcastManager().sendBroadcast(refreshCartData);
    }

    private void setUI() {
        // Builds the list from the order's items; the adapter treats a null list as empty.
        mCheckOutListAdapter = new CheckOutListAdapter(CheckoutSuccessActivity.this,
                        mCheckouSuccessDetail.checkout_success_detail.mOrderItemList);

        // Header and footer are added before setAdapter, which ListView requires on older Android
        // versions; after this the header takes list position 0.
        mListView.addHeaderView(mHeaderView);
        mListView.addFooterView(mFooter);
        mListView.setAdapter(mCheckOutListAdapter);

        // header view
        mNumberText.setText(mCheckouSuccessDetail.checkout_success_detail.display_order_id);
        mTotalText.setText(mCheckouSuccessDetail.checkout_success_detail.display_order_total);
        mCountText.setText(mCheckouSuccessDetail.checkout_success_detail.order_items_count);
        mMethodText.setText(mCheckouSuccessDetail.checkout_success_detail.display_payment_method);

        // Only the first success note is shown. Its text up to and including the first colon is
        // coloured black: in "Note: pay soon" the colon is at 4, so the span runs from 0 to 5 and
        // covers "Note:". With no colon, indexOf gives -1, the span runs from 0 to 0 and colours
        // nothing.
        if (mCheckouSuccessDetail.checkout_success_detail_extra.mSuccessNoteList.size() > 0) {
            String singleNote = mCheckouSuccessDetail.checkout_success_detail_extra.mSuccessNoteList.get(0);
            int colonIndex = singleNote.indexOf(":");
            SpannableString style = new SpannableString(singleNote);
            style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, colonIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mNoteText.setText(style);
        }
        
        try {
            Double.parseDouble(mCheckouSuccessDetail.checkout_success_detail.order_ecommerce);
        } catch (Exception e) {
        }
        // Facebook event 数据上报
        upFacebookEvent();
    }

    private void upFacebookEvent() {
    }

    /**
     * Sends the session key and shows the loading view; the result comes back through onSuccess or
     * onFailure, and both hide it.
     */
    private void getSuccessDetail() {
        CheckOutSuccessRequest checkOutSuccessRequest = new CheckOutSuccessRequest(this);
        checkOutSuccessRequest.get(mSheckoutSessionkey);
        mLoadingInfoView.showLoading();
        mLoadingInfoView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // 标题栏的home图标
            case R.id.wallet_activity_head_left_image:
                // CLEAR_TOP with SINGLE_TOP reuses a running RootActivity and drops the activities
                // above it, handing it this intent with "go_home" instead of creating a new
                // instance.
                Intent intent = new Intent(CheckoutSuccessActivity.this, RootActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("on_new_intent", "go_home");
                startActivity(intent);
                overridePendingTransition(R.anim.extra_activity_fade_in, R.anim.extra_activity_fade_out);
                delayedFinish();

                break;
            case R.id.checkout_success_order_share:
                shareProduct();

                break;

            default:
                break;

        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        logger.v("onItemClick - parent.getChildCount() = " + parent.getChildCount());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back does the same as the home icon and returns true, so the key is consumed; other keys
        // return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(CheckoutSuccessActivity.this, RootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("on_new_intent", "go_home");
            startActivity(intent);
            overridePendingTransition(R.anim.extra_activity_fade_in, R.anim.extra_activity_fade_out);
            delayedFinish();

            overridePendingTransition(R.anim.shrink_from_center_to_bottom_fade_in,
                            R.anim.shrink_from_center_to_bottom_fade_out);

            return true;
        }

        return false;
    }

     /**
     * Create a share intent and fire it off to the user to choose an application for sharing the product detail.
     */
    private void shareProduct() {
        // Sharing needs at least one order item; otherwise the tap does nothing.
        if (mCheckouSuccessDetail == null
                        || mCheckouSuccessDetail.checkout_success_detail == null
                        || mCheckouSuccessDetail.checkout_success_detail.mOrderItemList == null
                        || mCheckouSuccessDetail.checkout_success_detail.mOrderItemList.size() == 0) {
            return;
        }

        // Picks the item with the highest total_price to share. The comparison is strict, so on a
        // tie the earlier item wins: prices 5, 9, 9 select the second item.
        ArrayList<OrderItem> list = mCheckouSuccessDetail.checkout_success_detail.mOrderItemList;
        OrderItem firstItem = list.get(0);
        Double bigPrice = Double.valueOf(firstItem.total_price);
        for (int i = 1; i < list.size(); i++) {
            OrderItem item = list.get(i);
            Double price = Double.valueOf(item.total_price);
            if(price>bigPrice){
            	firstItem = item;
            	bigPrice = price;
            }
        }

        // Plain-text share through the system chooser. The text fills share_text's two format
        // slots with the item title and the share URL built from its item_url, in that order.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        
        String detailUrl = MatchInterfaceFactory.getMatchInterface().getItemShareUrl(firstItem.item_url);
        String title = firstItem.item_title;
        String shareInfo = String.format(getString(R.string.share_text), title, detailUrl);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareInfo);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(Intent.createChooser(shareIntent, this.getTitle()));
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        // The loading state ends for every request type before the switch.
        hideProgressBar();
        mLoadingInfoView.setVisibility(View.GONE);
        switch (requestType) {
            case TYPE_CHECKOUT_SUCCESS_GET:
                // Any result other than a CallbackModel is taken as the order detail and rendered
                // through setUI.
                if (result instanceof CallbackModel) {
                    
                } else {//显示详情

                    mCheckouSuccessDetail = (CheckoutSuccessDetail) result;
                    setUI();
                    
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        // A failed request only ends the loading state; the page gets no order detail.
        hideProgressBar();
        mLoadingInfoView.setVisibility(View.GONE);// LoadingInfo处理
    }

    @Override
    public void onRefresh() {
    }

    /**
     * View lookups are cached per row through the row view's tag, so recycled rows skip
     * findViewById.
     */
    private class Holder {
        ImageView goodsImage;
        TextView goodsQtyTxt;
        TextView titleText;
        TextView priceText;
        TextView skuText;
    }

    /**
     * Renders one row per order item; getCount and getItem return 0 and null when the list is
     * null.
     */
    public class CheckOutListAdapter extends BaseAdapter {
        private Holder holder;

        private ArrayList<OrderItem> mOderItemList;

        public CheckOutListAdapter(Context context, ArrayList<OrderItem> oderItemList) {
            mOderItemList = oderItemList;
        }

        @Override
        public int getCount() {
            return mOderItemList != null ? mOderItemList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mOderItemList != null ? mOderItemList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its holder stored as the tag, while a recycled row reuses
            // that holder, so the holder field refers to the row being bound.
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.checkout_success_activity_list_item, null);
                holder.goodsImage = (ImageView) convertView.findViewById(R.id.checkout_success_goods_image);
                holder.titleText = (TextView) convertView.findViewById(R.id.checkout_success_goods_title);
                holder.priceText = (TextView) convertView.findViewById(R.id.checkout_success_goods_pricetext);
                holder.skuText = (TextView) convertView.findViewById(R.id.checkout_success_sku_text);
                holder.goodsQtyTxt = (TextView) convertView.findViewById(R.id.item_quantity);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            imageLoader.displayImage(mOderItemList.get(position).thumbnail_img_url, holder.goodsImage, options);

            holder.titleText.setText(mOderItemList.get(position).item_name);

            OrderItem orderItem = mOderItemList.get(position);
            //   price
            double itemTotalPrice = Double.valueOf(orderItem.total_price);
            if (AppUtil.isAllZero(itemTotalPrice)) {
                holder.priceText.setText(AppConfigUtil.getInstance().getCurrencyFormat(itemTotalPrice));
    		} else {
    		    holder.priceText.setText(AppConfigUtil.getInstance().getCurrencyFormat(itemTotalPrice));
    		}

            // sku
            String skuText = getDisplaySku(orderItem.display_skus);
            if (TextUtils.isEmpty(skuText)) {
                holder.skuText.setVisibility(View.GONE);
            } else {
                holder.skuText.setVisibility(View.VISIBLE);
                holder.skuText.setText(Html.fromHtml(skuText));
            }

            // The quantity is prefixed with a fixed label, not a string resource.
            holder.goodsQtyTxt.setText("数量 " + orderItem.item_qty);

            return convertView;
        }

    }


    /**
     * Builds HTML for the SKU line from Color and Size, each optional. Color "Red" and Size "M"
     * give "Color <b>Red</b><br>Size <b>M</b>", and Size alone gives "Size <b>M</b>". Neither
     * value, or a null argument, gives "", and the row hides the line.
     */
    private String getDisplaySku(OrderItem.DisplaySku display_skus) {
        if (display_skus == null) {
            return "";
        }

        String result = "";
        // colors
        if (display_skus.Color != null) {
            result = "Color <b>" + display_skus.Color + "</b><br>";
        }

        // size
        if (display_skus.Size != null) {
            result += "Size <b>" + display_skus.Size + "</b>";
        }

        return result;
    }

}
