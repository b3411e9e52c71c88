/*
 * Shows the details of one order and lets the user act on it. onCreate reads the order ids from
 * the intent and builds the header, footer and list views. onStart sends the order-detail,
 * user-profile and tracking requests. Their answers come back through onSuccess and onFailure,
 * which store the Order in mOrder and hand it to the main-thread Handler, so that updateData
 * refreshes the address, payment, totals, status and button state. The expandable list shows
 * either one group of order items or one group per package; the package groups show tracking and a
 * delivery-confirmation button. Other requests delete, cancel, update, complete or pay the order,
 * and a popup of ticket reasons opens a ticket web page.
 */
package com.garvirio.android.shakeactivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.android.R;
import com.garvirio.android.activity.AlertDialog;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.AddressFormat;
import com.garvirio.android.model.CheckOut.CallbackModel;
import com.garvirio.android.model.CheckOut.PayInfo;
import com.garvirio.android.model.CheckOut.PaymentDetail;
import com.garvirio.android.model.Order.Order;
import com.garvirio.android.model.Order.OrderItem;
import com.garvirio.android.model.Order.OrderPackage;
import com.garvirio.android.model.Order.OrderStatus;
import com.garvirio.android.model.Order.OrderTotal;
import com.garvirio.android.model.Order.Tracking;
import com.garvirio.android.model.Order.Trackings;
import com.garvirio.android.model.User;
import com.garvirio.android.model.ticket.TicketReasonItem;
import com.garvirio.android.pay.Alipay;
import com.garvirio.android.pay.PayResult;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.checkout.CheckOutDetailRequest;
import com.garvirio.android.request.order.OrderCancelPendingOrder;
import com.garvirio.android.request.order.OrderCheckOutCompleteRequest;
import com.garvirio.android.request.order.OrderConfirmDeliveryRequest;
import com.garvirio.android.request.order.OrderDeleteDraftOderRequest;
import com.garvirio.android.request.order.OrderGetRequest;
import com.garvirio.android.request.order.OrderGetTracking;
import com.garvirio.android.request.order.OrderOnlinePaymentRequest;
import com.garvirio.android.request.order.OrderUpdateRequest;
import com.garvirio.android.request.tickets.TicketReasonsByOrderStatusGet;
import com.garvirio.android.request.user.UserProfileGetRequest;
import com.garvirio.android.shakefragment.OrdersFragment;
import com.garvirio.android.util.AppConfigUtil;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.BabyTextUtil;
import com.garvirio.android.util.StringUtil;
import com.garvirio.android.view.CustomDialog;
import com.garvirio.android.widget.CustomizableDialog;
import com.garvirio.android.widget.LoadingInfoView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * <ul>
 * <strong>业务说明</strong>
 * <li>此页面仅仅展示某一条订单详情</li>
 * </ul>
 *
 */
public class MyOrderDetailActivity extends TranslateAnimationActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, LoadingInfoView.RefreshListener {

    private static final ILogger logger = LoggerFactory
            .getLogger("MyOrderDetailActivity");
    /**
     * Markers stored in mListType that tell the adapter whether mListOrderItem holds OrderItem
     * objects (shown as one group) or OrderPackage objects (shown as one group per package).
     */
    private static String ORDERITEM = "OrderItem";
    private static String ORDERPACKAGE = "OrderPackage";

    /**
     * The order id and the unique preorder id come from the intent extras. Both are sent with the
     * detail request, and the preorder id is also used to delete a draft order.
     */
    private String mOrderid;
    private String mUnPreorderid;
    /**
     * Set in onSuccess before the update message is sent, so updateData and every click handler
     * that reads it assume the detail request has already succeeded.
     */
    private Order mOrder;
    private OrderTotal mOrderTotal;

    private ExpandableListView mListViewCartSummary;
    private LinearLayout mLinearLayoutHeader;

    Button btnPlaceOrderButton;
    TextView mTextViewTotalPrice;

    private TextView mTexviewPayMethod;
    private TextView mTexviewAddress;
    private TextView mTexviewPhoneNum;
    private TextView mTexviewShippingMethod;

    private MyOrderDetailCartSummaryAdapter mMyOrderDetailCartSummaryAdapter;

    /**
     * A raw list that holds either OrderPackage or OrderItem entries, depending on mListType. The
     * adapter is given this same instance, so it must be cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList mListOrderItem = new ArrayList();
    /**
     * Filled in place from the tracking response and shared by reference with the adapter. An
     * empty list makes package groups hide their tracking row.
     */
    private ArrayList<Trackings> trackingList = new ArrayList();

    /**
     * Stays empty until the first successful updateCartSummary. While it is empty, getGroupCount
     * returns 0 and onStart expands nothing.
     */
    private String mListType = "";
    private Handler mHandler;
    private ImageView mDone;

    /**
     * Becomes true only when the profile response has a company value that is neither empty nor
     * the literal text "null". Until that response arrives, completeOrder sends the user to
     * certification.
     */
    private boolean mIsCertificated = false;
    private LinearLayout mViewFooter;
    private LinearLayout mViewFooterOption;

    /**
     * Guards that stop duplicate detail and tracking requests. isloading is cleared only in
     * onCreate, on a non-tracking failure, and before the reload that follows a cancel.
     * isloadTracking is cleared only in onCreate and loadAllData.
     */
    private boolean isloading = false;
    private boolean isloadTracking = false;
    /**
     * Starts as the intent's order_status and is later overwritten with the latest history entry's
     * status name, with spaces removed.
     */
    private String myOrderStatus = "";
    private LoadingInfoView mLoadingInfoView;

    private TextView orderCancleTextView;
    private TextView orderDutyTextView;

    private ImageView mTicketsEnter;
    private PopupWindow mPopuWindow;
    private View mPopupAnchorView;
    private View mPopupView;
    private ListView mTicketEnterList;
    private TicketEnterListAdapter mTicketEnterListAdapter;

    /**
     * Its foreground drawable is used as a dimming layer: alpha 0 leaves the page clear, and alpha
     * 80 darkens it while the ticket popup is open.
     */
    private FrameLayout mOrderDetailLayout;

    /**
     * The detail layout is shown in place of the loading view only once both flags are true.
     * Neither flag is reset, so after the first pair of responses each later response shows the
     * layout directly.
     */
    private boolean trackingLoadingComplete = false;
    private boolean orderDetailLoadingComplete = false;

    /**
     * Sets up views only; no request is sent here, because onStart does the loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        isloading = false;
        isloadTracking = false;
        setContentView(R.layout.my_order_detail);
        // Any of these extras may be absent, leaving the field null. mUnPreorderid is later parsed
        // as an int in onCheckOutComplete.
        mOrderid = getIntent().getStringExtra("order_id");
        mUnPreorderid = getIntent().getStringExtra("unique_preorder_id");
        myOrderStatus = getIntent().getStringExtra("order_status");
        mPopupAnchorView = findViewById(R.id.search_bg);

        findViewById(R.id.uniform_header_back).setOnClickListener(
                mBackListener1);

        mDone = (ImageView) findViewById(R.id.done);
        mDone.setVisibility(View.INVISIBLE);

        mTicketsEnter = (ImageView) findViewById(R.id.tickets_enter);
        mTicketsEnter.setOnClickListener(this);

        mOrderDetailLayout = (FrameLayout) findViewById(R.id.order_detail_layout);
        // Starts with the dimming foreground fully transparent. initPopuWindow raises the alpha,
        // and the popup's dismiss listener lowers it again.
        mOrderDetailLayout.getForeground().setAlpha(0);
        // The handler must exist before any request can answer. initViews must run before onStart,
        // which uses mListViewCartSummary and mLoadingInfoView.
        initHandler();
        initViews();
    }

    /**
     * Runs every time the screen becomes visible. Because of the isloading and isloadTracking
     * guards, coming back from another screen builds a new adapter over the same shared lists
     * without requesting the order again.
     */
    @Override
    protected void onStart() {

        super.onStart();
        loadData();
        loadUserProfileData();
        // A new adapter wraps the same mListOrderItem and trackingList instances, so data already
        // loaded shows again at once.
        mMyOrderDetailCartSummaryAdapter = new MyOrderDetailCartSummaryAdapter(
                this, mListOrderItem, trackingList);
        mListViewCartSummary.setAdapter(mMyOrderDetailCartSummaryAdapter);
        mListViewCartSummary.setGroupIndicator(null);
        // Expands groups to match data that may already be present. On first start mListType is
        // empty, so neither branch runs and updateCartSummary expands the groups later.
        if (ORDERITEM.equals(mListType)) {
            mListViewCartSummary.expandGroup(0);
        } else if (ORDERPACKAGE.equals(mListType)) {
            for (int i = 0; i < mListOrderItem.size(); i++) {
                mListViewCartSummary.expandGroup(i);
            }
        }
        loadTracking();
    }

    /**
     * <p/>
     * Initialization Handler
     */
    private void initHandler() {

        // Created on the thread running onCreate, which is the main thread, so handleMessage can
        // touch views even when a message is sent from elsewhere.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // Sent from onSuccess with the Order as obj. updateData reads mOrder rather
                    // than msg.obj, so mOrder must already be set when the message is handled.
                    case 100:
                        updateData();
                        break;
                    // The branch that processes a payment result: msg.obj is expected to be a
                    // String, which PayResult parses into a result status.
                    case 1:
                        PayResult payResult = new PayResult((String) msg.obj);
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // resultStatus 为“9000”代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            Intent intent = new Intent(MyOrderDetailActivity.this,
                                    CheckoutSuccessActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                            finish();
                            AppUtil.sendCheckOutSuccessIntent();
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(MyOrderDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(MyOrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * <p/>
     * Get user Profile Data.
     */
    private void loadUserProfileData() {

        // The answer arrives in onSuccess as TYPE_USER_PROFILE_GET and sets mIsCertificated.
        UserProfileGetRequest request = new UserProfileGetRequest(this);
        request.get();
    }

    /**
     * <p/>
     * Update Data.
     */
    private void updateData() {

        // Every step reads mOrder, so this runs only after a successful detail response.
        // updateCartSummary also rebuilds the footer totals, which updateOrderStatus relies on for
        // order_totals.
        updateCartSummary(mOrder);
        updatePaymentText(mOrder);
        updateShippingInformationText(mOrder);
        updateOrderStatus(mOrder);
        logger.v(" =============== " + mOrder.allow_complete_checkout + "  "
                + mOrder.allow_complete_payment + "  "
                + mOrder.offline_payment_detail);
        // The done icon is shown and made clickable only for orders the server allows to be
        // edited. A click sends updateOrder.
        if (mOrder.allow_edit)
        {
            mDone.setVisibility(View.VISIBLE);
            mDone.setOnClickListener(this);
        }
        else
            mDone.setVisibility(View.INVISIBLE);

        if (mOrder.allow_complete_checkout) // 是否允许结账下单
        {
            btnPlaceOrderButton.setText(R.string.complete_order);
            btnPlaceOrderButton.setVisibility(View.VISIBLE);
        } else if (mOrder.allow_complete_payment) // 是否允许支付
        {
            // A payable order that already carries offline payment details gets no button. Only
            // online payment is started from this screen.
            if (mOrder.offline_payment_detail != null) {
                btnPlaceOrderButton.setVisibility(View.GONE);
            } else {
                btnPlaceOrderButton.setVisibility(View.VISIBLE);
                btnPlaceOrderButton.setText(R.string.pay_order);
            }

        } else {
            btnPlaceOrderButton.setVisibility(View.GONE);
        }
    }

    /**
     * <p/>
     * Initialization Views.
     */
    private void initViews() {

        // Inflated without a parent, because initCartSummary adds it to the list as a header view.
        // initShippingInformation reads views inside it first.
        mLinearLayoutHeader = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.my_order_detail_head_layout, null);
        // The order matters: initCartSummary creates mViewFooter, which initPaymentInformation
        // then searches.
        initShippingInformation();
        initCartSummary();
        initPaymentInformation();
        initButtonPlaceYourOder();
        initLoadingView();
        // The check_in view in the header opens the delete confirmation dialog in onClick.
        mLinearLayoutHeader.findViewById(R.id.check_in)
                .setOnClickListener(this);
    }

    private void initLoadingView() {

        // A retry on the loading view calls onRefresh, which reloads both the detail and the
        // tracking.
        mLoadingInfoView = (LoadingInfoView) findViewById(R.id.loading_info_view);
        mLoadingInfoView.setRefreshListener(this);
    }

    /**
     * <p/>
     * Initialization Place Order Button.
     */
    private void initButtonPlaceYourOder() {

        btnPlaceOrderButton = (Button) findViewById(R.id.button_placeyourorder);
        btnPlaceOrderButton.setOnClickListener(this);

        mTextViewTotalPrice = (TextView) findViewById(R.id.total_value);
    }

    /**
     * <p/>
     * Initialization cart summary list.
     */
    private void initCartSummary() {

        TextView cartSummaryTitle = (TextView) mLinearLayoutHeader
                .findViewById(R.id.cart_summary_title_title);
        cartSummaryTitle.setText(mResources.getString(R.string.cart_summary)
                .toUpperCase(Locale.getDefault()));

        // The activity itself is the item click listener, so onItemClick must allow for the header
        // row at position 0.
        mListViewCartSummary = (ExpandableListView) findViewById(R.id.list_cartitems);
        mListViewCartSummary.setOnItemClickListener(this);

        mViewFooter = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.my_order_detail_footer_layout, null);
        // Header and footer are added here, before onStart calls setAdapter; older Android
        // versions require header views to be added before the adapter is set.
        mListViewCartSummary.addFooterView(mViewFooter);
        mListViewCartSummary.addHeaderView(mLinearLayoutHeader);

        mViewFooterOption = (LinearLayout) mViewFooter
                .findViewById(R.id.footer_option);

        orderCancleTextView = (TextView) mViewFooter
                .findViewById(R.id.order_cancle_tip);

        orderDutyTextView = (TextView) mViewFooter
                .findViewById(R.id.order_duty_tip);
    }

    /**
     * <p/>
     * Update cart summary list.
     *
     * @param order
     *            Order model.
     */
    private void updateCartSummary(Order order) {

        // A null order leaves the list untouched. Packages take priority over plain items.
        if (order != null) {
            // 订单detail的商品列表的显示，需要判断是“OrderItem”还是“OrderPackage”
            if (order.order_packages != null
                    && order.order_packages.size() > 0) {
                // The list is cleared and refilled in place so that the adapter, which holds the
                // same instance, sees the new rows.
                mListType = ORDERPACKAGE;
                mListOrderItem.clear();
                mListOrderItem.addAll(order.order_packages);
            } else if (order.order_items != null && order.order_items.size() > 0) {
                mListType = ORDERITEM;
                mListOrderItem.clear();
                mListOrderItem.addAll(order.order_items);
            }

            // If the order has neither packages nor items, neither branch above cleared the list,
            // so any earlier contents stay and decide which way this branch goes.
            if (mListOrderItem.size() <= 0) {
                mLinearLayoutHeader.findViewById(R.id.cart_summary).setVisibility(View.GONE);
            } else {
                // The data is announced before the groups are expanded, so that the group count
                // matches the new mListType.
                mMyOrderDetailCartSummaryAdapter.notifyDataSetChanged();
                mLinearLayoutHeader.findViewById(R.id.cart_summary).setVisibility(
                        View.VISIBLE);
                // Items form a single group at index 0. Packages need every group expanded, for
                // example three packages expand groups 0, 1 and 2.
                if (mListType.equals(ORDERITEM)) {
                    mListViewCartSummary.expandGroup(0);
                } else if (mListType.equals(ORDERPACKAGE)) {
                    for (int i = 0; i < mListOrderItem.size(); i++) {
                        mListViewCartSummary.expandGroup(i);
                    }
                }
                // A transparent selector removes the pressed highlight, since rows handle their
                // own clicks.
                mListViewCartSummary.setSelector(new ColorDrawable(Color.TRANSPARENT));
                mListViewCartSummary
                        .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(
                                    ExpandableListView parent, View v,
                                    int groupPosition, long id) {
                                return true;
                            }
                        });
                // Called only when there are rows. An order with no rows keeps its earlier footer
                // totals.
                updateListViewFooter(order);
            }

        }

    }

    /**
     * <p/>
     * Update list view footer.
     *
     * @param order
     *            Order model.
     */
    private void updateListViewFooter(Order order) {

        // Clears rows from an earlier update so that a reload does not add the totals twice.
        mViewFooterOption.removeAllViews();
        ArrayList<OrderTotal> arrayOrderTotals = order.order_totals;

        for (int i = 0; i < arrayOrderTotals.size(); i++) {

            OrderTotal orderTotal = arrayOrderTotals.get(i);
            View v = mInflater.inflate(R.layout.my_order_summary_item, null);
            mViewFooterOption.addView(v);

            TextView title = (TextView) v.findViewById(R.id.ordered_key);

            // Only the last total's title goes through StringUtil.getCapitalizedString; every
            // other title is used as sent. Each title gets a trailing colon.
            if (i == arrayOrderTotals.size() - 1)
                title.setText(StringUtil.getCapitalizedString(orderTotal.title) + ":");
            else
                title.setText(orderTotal.title + ":");

            TextView price = (TextView) v.findViewById(R.id.ordered_value);
            price.setText(AppConfigUtil.getInstance().getCurrencyFormat(orderTotal.price));
        }

        // Expects order_totals to contain an entry whose ot_id matches "ot_total" ignoring case.
        // Its price becomes the bottom total.
        mOrderTotal = getOrderTotal("ot_total", order);

        mTextViewTotalPrice.setText(AppConfigUtil.getInstance().getCurrencyFormat(mOrderTotal.price));

        TextView amountDetails = (TextView) mViewFooter
                .findViewById(R.id.amount_details);
        amountDetails.setText(mResources.getString(R.string.amount_details).toUpperCase(Locale.getDefault()));

        // 订单状态为PendingPayment或PreOrder之外时，隐藏订单下方的支付区域
        if (order.current_order_status_id != -1
                && order.current_order_status_id != 1) {
            // Only statuses -1 and 1 keep the bottom bar. For those it shows order_pay_bar, and
            // for every other status it hides the whole order_bottom_bar.
            findViewById(R.id.order_bottom_bar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.order_pay_bar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * <p/>
     * GET ORDER TOTA.
     *
     * @param strKey
     *            Key
     * @param order
     *            Order object.
     * @return OrderTotal object.
     */

    private OrderTotal getOrderTotal(String strKey, Order order) {

        // Does a linear search and returns the first match, so a duplicate ot_id after the first
        // is ignored.
        ArrayList<OrderTotal> arrayOrderTotals = order.order_totals;
        OrderTotal orderTotal = null;

        for (int i = 0; i < arrayOrderTotals.size(); i++) {
            // The comparison ignores case, so "OT_TOTAL" also matches "ot_total".
            if (strKey.compareToIgnoreCase(arrayOrderTotals.get(i).ot_id) == 0) {
                orderTotal = arrayOrderTotals.get(i);
                break;
            }
        }

        // Returns null when no entry matches or the list is empty.
        return orderTotal;
    }

    /**
     * <p/>
     * Initialization Payment Information.
     */
    private void initPaymentInformation() {

        // Looks inside mViewFooter, so initCartSummary must already have inflated it.
        TextView paymentTitle = (TextView) mViewFooter
                .findViewById(R.id.cart_summary_title_title);
        paymentTitle.setText(mResources.getString(R.string.payment_information).toUpperCase(Locale.getDefault()));
        mTexviewPayMethod = (TextView) mViewFooter.findViewById(R.id.payment);

        TextView paymentMethod = (TextView) mViewFooter.findViewById(R.id.payment_method);
        paymentMethod.setText(mResources.getString(R.string.payment_method) + ":");
    }


    /**
     * <p/>
     * Update Order Payment text information.
     *
     * @param order
     *            Order object.
     */
    private void updatePaymentText(Order order) {

        // An empty payment method hides the text view. The hidden view's text is also what the
        // payment web view uses as its title.
        if (TextUtils.isEmpty(order.display_payment_method))
            mTexviewPayMethod.setVisibility(View.GONE);
        else
            mTexviewPayMethod.setText(order.display_payment_method);
        AddressFormat formated_billing_address = order.formated_billing_address;

    }

    /**
     * <p/>
     * Initialization Shipping Information.
     */
    private void initShippingInformation() {

        // These views live in the list header, so initViews must inflate mLinearLayoutHeader
        // before this runs.
        mTexviewAddress = (TextView) mLinearLayoutHeader.findViewById(R.id.address_details);
        mTexviewPhoneNum = (TextView) mLinearLayoutHeader.findViewById(R.id.address_phone_num);
        mTexviewShippingMethod = (TextView) mLinearLayoutHeader
                .findViewById(R.id.shipping_method);

        TextView shipInfo = (TextView) mLinearLayoutHeader.findViewById(R.id.cart_summary_title);
        shipInfo.setText(mResources.getString(R.string.shipping_information).toUpperCase(Locale.getDefault()));

        TextView shipInfoPhone = (TextView) mLinearLayoutHeader.findViewById(R.id.address_phone);
        shipInfoPhone.setText(mResources.getString(R.string.phone) + ": ");
    }

    /**
     * <p/>
     * Update Order Shipping text information.
     *
     * @param order
     *            Order object.
     */
    private void updateShippingInformationText(Order order) {

        // Expects formated_shipping_address to be present, because its fields are read without a
        // null check.
        AddressFormat addresFormat = order.formated_shipping_address;
        mTexviewAddress.setText(addresFormat.single_line_address);
        mTexviewPhoneNum.setText(addresFormat.full_phone);
        mTexviewShippingMethod
                .setText(order.display_shipping_method);
    }

    /**
     * <p/>
     * Update Order status.
     *
     * @param order
     *            Order object.
     */
    private void updateOrderStatus(Order order) {

        // All status text, tips, the cancel entry and the grand-total label are updated only when
        // there is at least one history entry.
        if (order.order_statuses_history != null
                && order.order_statuses_history.size() > 0) {
            // The last history entry is treated as the current status and supplies the shown date.
            OrderStatus orderCurrentStatus = order.order_statuses_history.get(order.order_statuses_history
                    .size() - 1);

            TextView textviewDate = (TextView) mLinearLayoutHeader
                    .findViewById(R.id.order_date);
            TextView textviewNumber = (TextView) mLinearLayoutHeader
                    .findViewById(R.id.order_number);
            TextView textviewStatus = (TextView) mLinearLayoutHeader
                    .findViewById(R.id.order_status);

            textviewDate.setText(orderCurrentStatus.formated_date);
            textviewNumber.setText(order.display_order_id);

            String status = order.current_order_status;
            // The server may send the literal text "null", which is shown as an empty status
            // rather than as the word.
            if (status.equals("null")) {
                textviewStatus.setText("");
            } else if (!status.equals("null")) {
                textviewStatus
                        .setText(status);
            }

            // Spaces are removed, so a status name "Pending Payment" is stored as
            // "PendingPayment".
            this.myOrderStatus = orderCurrentStatus.status_name.replace(" ", "");

            // Statuses 2 and 4 each reveal a footer tip built from a string resource with a link
            // filled in. Neither tip is hidden again for other statuses.
            if (order.current_order_status_id == 2) {
                String infoStr = String.format(
                        getString(R.string.order_cancle_toast),
                        "http://www.store.example");
                orderCancleTextView.setText(infoStr);
                orderCancleTextView.setVisibility(View.VISIBLE);

            }
            if (order.current_order_status_id == 4) {
                String infoStr = String.format(
                        getString(R.string.order_duty_toast),
                        "http://www.store.example");
                orderDutyTextView.setText(infoStr);
                orderDutyTextView.setVisibility(View.VISIBLE);

            }

            // 订单状态为PendingPayment或PreOrder之外时，隐藏删除订单入口
            if (order.current_order_status_id == -1
                    || order.current_order_status_id == 1) {
                // The cancel/delete entry is shown only for statuses -1 and 1, the same two
                // statuses deleteOrder accepts.
                mLinearLayoutHeader.findViewById(R.id.cancel_order).setVisibility(
                        View.VISIBLE);
            } else {
                mLinearLayoutHeader.findViewById(R.id.cancel_order).setVisibility(
                        View.GONE);
            }

            // The grand-total label takes its title from the last entry in order_totals, which
            // updateListViewFooter also capitalizes.
            OrderTotal orderTotal = order.order_totals
                    .get(order.order_totals.size() - 1);

            TextView grandTotal = (TextView) findViewById(R.id.total_key);
            grandTotal.setText(StringUtil.getCapitalizedString(orderTotal.title)
                    + ": ");

        }
    }

    /**
     * <p/>
     * Load order detail data.
     */
    private void loadData() {

        // Skipped while a detail request is already outstanding or has succeeded. The loading view
        // replaces the page until onSuccess or onFailure answers.
        if (!isloading) {
            OrderGetRequest request = new OrderGetRequest(this);
            request.get(mUnPreorderid, mOrderid);

            mLoadingInfoView.setVisibility(View.VISIBLE);
            mOrderDetailLayout.setVisibility(View.GONE);
            mLoadingInfoView.showLoading();
            isloading = true;
        }
    }

    /**
     * <p/>
     * Load track data.
     */
    private void loadTracking() {

        // Sends one tracking request per reset of isloadTracking; the answer fills trackingList in
        // onSuccess.
        if (!isloadTracking) {
            OrderGetTracking request = new OrderGetTracking(this);
            request.get(mOrderid);
            isloadTracking = true;
        }
    }

    /**
     * <p/>
     * Update order.
     */
    private void updateOrder() {

        // Uses mOrder's preorder id, so this is valid only after the detail has loaded.
        OrderUpdateRequest request = new OrderUpdateRequest(this);
        request.get(mOrder.unique_preorder_id, mOrderid);
    }

    /**
     * <p/>
     * Complete order when user pressed "PLACE YOUR ORDER" button.
     */
    private void completeCoOrder() {

        // The progress bar stays until onSuccess or onFailure hides it.
        OrderCheckOutCompleteRequest request = new OrderCheckOutCompleteRequest(this);
        request.get(mOrder.unique_preorder_id, mOrder.order_id);
        showProgressBar();
    }

    /**
     * <p/>
     * Online pay.
     */
    private void onLinePay() {

        // The answer comes back as TYPE_ORDER_ONLINEPAY_COMPLETE_GET and is handled by
        // onLinePayFinish.
        OrderOnlinePaymentRequest request = new OrderOnlinePaymentRequest(this);
        request.get(mOrder.order_id);
        showProgressBar();
    }

    /**
     * Closes this page before the base class handles the success.
     */
    @Override
    protected void onCheckOutSuccess() {

        finish();
        super.onCheckOutSuccess();
    }

    /**
     * <p/>
     * Online Pay success.
     *
     * @param object
     *            data.
     */
    private void onLinePayFinish(Object object) {

        // The response is either a callback that leads back to checkout detail, or payment details
        // that start the Alipay helper or a payment web page. Any exception, such as a result that
        // is not a JSONObject, is printed and otherwise ignored.
        try {
            JSONObject info = (JSONObject) object;
            if (info.has("callback")) {
                JSONObject callbackObject = info.optJSONObject("callback");
                String api = callbackObject.optString("api");
                // Only this exact api name opens PlaceOrderActivity; any other callback does
                // nothing.
                if (api.equals("vela.checkout.detail.get")) {
                    JSONObject params = callbackObject.optJSONObject("parameters");
                    // optInt returns 0 when the id is missing.
                    int unid = params.optInt("unique_preorder_id");
                    Intent intent = new Intent(MyOrderDetailActivity.this,
                            PlaceOrderActivity.class);
                    intent.putExtra("fromType", "checkoutDetail");
                    intent.putExtra("fromActivity", "fromOrderDetailActivity");
                    intent.putExtra("unique_preorder_id", unid);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
            } else if (info.has("payment_detail")) {
                // Missing URL fields become empty strings from optString rather than null.
                PaymentDetail paymentDetail = new PaymentDetail();
                JSONObject detailOject = info.optJSONObject("payment_detail");
                String payment_url = detailOject.optString("payment_url");
                String return_url = detailOject.optString("return_url");
                String cancel_url = detailOject.optString("cancel_url");
                String shopping_url = detailOject.optString("shopping_url");
                paymentDetail.payment_url = payment_url;
                paymentDetail.return_url = return_url;
                paymentDetail.cancel_url = cancel_url;
                paymentDetail.shopping_url = shopping_url;
                // The "addon" object carries the fields needed for in-app payment. Without it,
                // payInfo stays null and the web page route is taken.
                JSONObject payInfoObject = detailOject.optJSONObject("addon");
                if (payInfoObject != null) {
                    PayInfo payInfo = new PayInfo();
                    payInfo.seller_id = payInfoObject.optString("seller_id");
                    payInfo.notify_url = payInfoObject.optString("notify_url");
                    payInfo.out_trade_no = payInfoObject.optString("out_trade_no");
                    payInfo.partner = payInfoObject.optString("partner");
                    payInfo.price = payInfoObject.optString("total_fee");
                    payInfo.subject = payInfoObject.optString("subject");
                    paymentDetail.payInfo = payInfo;
                }
                if (paymentDetail.payInfo != null) {
                    // Order detail pages ailpay
                    Alipay alipay = new Alipay(mHandler, this);
                    alipay.pay(paymentDetail.payInfo);

                } else {
                    // The web view is given the return and cancel URLs together with the payment
                    // URL, and the payment method text as its title.
                    Intent intent = new Intent(MyOrderDetailActivity.this,
                            PaymentWebViewActivity.class);
                    intent.putExtra("fromType", "placeOrder");
                    intent.putExtra("url", paymentDetail.payment_url);
                    intent.putExtra("payment_return_url", paymentDetail.return_url);
                    intent.putExtra("payment_cancel_url", paymentDetail.cancel_url);
                    intent.putExtra("title", mTexviewPayMethod.getText().toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }

            }
        } catch (Exception e) {
            // Any parse or cast failure ends here, so the user sees no change apart from the
            // hidden progress bar.
            e.printStackTrace();
        }
    }

    /**
     * Request code 103 comes from crteatTicket. After a ticket page returns OK, the entry is
     * hidden and the reasons are requested again, but only for orders whose status is not -1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103 && resultCode == RESULT_OK) {
            if (mOrder.current_order_status_id != -1) {
                mTicketsEnter.setVisibility(View.GONE);
                getTicketsEnter(mOrder.current_order_status_id, mOrder.order_id);
            }
        }
    }

    /**
     * <p/>
     * Check out completed.
     *
     * @param checkoutJson
     *            Check out data.
     */
    private void onCheckOutComplete(Object checkoutJson) {

        // A CallbackModel result is only logged. Any other result opens PlaceOrderActivity with
        // the raw JSON string, so the checkout can be shown without another request.
        Object result = CheckOutDetailRequest.parserCheckOutModel(checkoutJson);

        if (result instanceof CallbackModel) {
            logger.v("onSuccess ================= callback");
        } else {
            logger.v("onSuccess ================== update");
            Intent intent = new Intent(this, PlaceOrderActivity.class);
            intent.putExtra("fromActivity", "fromOrderDetailActivity");
            intent.putExtra("fromType", "checkoutDetail");
            intent.putExtra("checkoutmodestring", ((JSONObject) checkoutJson).toString());
            // Integer.parseInt throws if the unique_preorder_id extra was absent or not numeric.
            intent.putExtra("unique_preorder_id",
                    Integer.parseInt(mUnPreorderid));
            startActivity(intent);
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
    }

    /**
     * <p/>
     * Complete order when user pressed "PLACE YOUR ORDER" button.
     */
    private void completeOrder() {

        // The checkout and payment checks are independent, so an order that allows both runs both,
        // unless the certification redirect returns first.
        if (mOrder.allow_complete_checkout) // 是否允许结账下单
        {
            // 当用户没有认证过时，跳转到认证页面
            if (!mIsCertificated) {
                // An uncertified user is sent to certification and returns here without sending
                // either request.
                Intent intent = new Intent(this, CertificationActivity.class);
                intent.putExtra("fromType", "checkoutDetail");
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                return;
            }
            completeCoOrder();
        }
        if (mOrder.allow_complete_payment) // 是否允许支付
        {
            // When offline payment details exist, nothing is sent, which matches updateData hiding
            // the button in that case.
            if (mOrder.offline_payment_detail == null){
                onLinePay();
            }
        }
    }

    /**
     * <p/>
     * Delete order.
     */
    private void deleteOrder() {

        // The caller has already shown the progress bar, so each path that sends no request hides
        // it again here.
        if (mOrder.current_order_status_id != 1
                && mOrder.current_order_status_id != -1) {
            logger.w("deleteOrder mOrder is not Pending or PrePending" + ", mOrderid = " + mOrderid);
            hideProgressBar();
        } else {
            try {
                // Status 1 is cancelled by order id, and status -1 is deleted through the
                // draft-order request using the unique preorder id.
                if (mOrder.current_order_status_id == 1) {
                    OrderCancelPendingOrder request = new OrderCancelPendingOrder(this);
                    request.get(mOrderid);

                } else if (mOrder.current_order_status_id == -1) {
                    OrderDeleteDraftOderRequest request = new OrderDeleteDraftOderRequest(
                            this);
                    request.get(mUnPreorderid);
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideProgressBar();
            }
        }
    }

    /**
     * Handle onClick event.
     *
     * @param v
     *            View object.
     */
    public void onClick(View v) {

        // Dispatches on view id: delete confirmation, place order or pay, save edits, and the
        // ticket-reason popup.
        switch (v.getId()) {
            case R.id.check_in: {

                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                // Both dialog buttons share this listener. Only the positive button deletes; any
                // other button just closes the dialog.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                showProgressBar();
                                deleteOrder();
                                break;
                        }
                    }
                };
                builder.setMessage(R.string.is_delete_order);
                builder.setNegativeButton(R.string.cancel, listener);
                builder.setPositiveButton(R.string.delete, listener);
                CustomDialog dialog = builder.create();
                dialog.show();
                break;
            }
            case R.id.button_placeyourorder: {
                completeOrder();
                break;
            }

            // Saving edits shows the progress bar after the request is sent; the answer arrives as
            // TYPE_ORDER_UPDATE_GET.
            case R.id.done: {
                updateOrder();
                showProgressBar();
                break;
            }

            case R.id.tickets_enter: {
                // The popup is anchored below the search background view instead of below the
                // tapped icon.
                initPopuWindow(mPopupAnchorView);
                break;
            }

        }
    }

    /**
     * <p/>
     * Handle refresh event.
     */
    @Override
    public void onRefresh() {

        // Called by the loading view's retry after onFailure showed an error.
        loadAllData();
    }

    /**
     * Does nothing before initLoadingView has run. The detail reload still depends on isloading,
     * which a failure resets; the tracking guard is cleared here so tracking is always requested
     * again.
     */
    public void loadAllData() {

        if (null != mLoadingInfoView) {
            mLoadingInfoView.setVisibility(View.VISIBLE);
            mLoadingInfoView.showLoading();

            loadData();
            isloadTracking = false;
            loadTracking();
        }
    }

    /**
     * <p/>
     * Handle item click event.
     *
     * @param parent
     *            AdapterView object.
     * @param view
     *            View object.
     * @param position
     *            Position.
     * @param id
     *            Row id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is the header view added in initCartSummary, so the data rows start at 1.
        if (position == 0) {
            return;
        }

        // Row position 3 maps to mListOrderItem index 2. The cast expects OrderItem entries.
        if ((position - 1) < mListOrderItem.size()) {
            OrderItem item = (OrderItem) mListOrderItem.get(position - 1);
            if (item != null) {
                Intent intent = new Intent(this, ProductDetailActivity.class);
                BabyTextUtil.setBabyIntent(item, intent);
                intent.putExtra("product_id", item.item_id);
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        }
    }

    /**
     * Moves an instant between two zones by their raw offsets, which ignores daylight saving. With
     * a source at GMT-8 and a device at GMT+1, the result is shifted by +8h and then +1h, so a
     * parsed 10:00 is shown as 19:00.
     */
    private String dateTransformBetweenTimeZone(Date sourceDate,
                                                DateFormat formatter, TimeZone sourceTimeZone,
                                                TimeZone targetTimeZone) {

        // The result is boxed as a Long only to be passed to the Date constructor.
        Long targetTime = sourceDate.getTime() - sourceTimeZone.getRawOffset()
                + targetTimeZone.getRawOffset();

        return formatter.format(new Date(targetTime));
    }

    /**
     * Parses in the device's default zone; the formatter used afterwards also uses that zone, so
     * the two cancel and only the raw offset shift changes the wall time. Returns null when
     * parsing fails.
     */
    private Date StrToDate(String str) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * <p/>
     * Handle load data success event.
     *
     * @param requestType
     *            RequestType.
     * @param result
     *            data
     */
    @Override
    public void onSuccess(RequestType requestType, Object result) {
        // The progress bar is hidden for every request type before dispatching.
        hideProgressBar();
        switch (requestType) {
            case TYPE_ORDER_DETAIL_GET: {
                // The flag is set even when result is null, so a null order still lets the page
                // show once tracking has finished.
                orderDetailLoadingComplete = true;
                if (result != null) {
                    try {
                        // mOrder is assigned before the message is sent, so updateData, which runs
                        // later on the main looper, sees the new order.
                        Message msgObj = mHandler.obtainMessage(100, result);
                        mOrder = (Order) result;
                        mHandler.sendMessage(msgObj);
                        // Ticket reasons are requested for every status except -1.
                        if (mOrder.current_order_status_id != -1) {
                            getTicketsEnter(mOrder.current_order_status_id, mOrder.order_id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The loading view is swapped for the detail layout only when tracking has also
                // finished.
                if (orderDetailLoadingComplete && trackingLoadingComplete) {
                    mLoadingInfoView.setVisibility(View.GONE);
                    mOrderDetailLayout.setVisibility(View.VISIBLE);
                }
                break;
            }

            // This case has no break, so after showing the layout, control continues into the
            // checkout-complete case and the update result is passed to onCheckOutComplete.
            case TYPE_ORDER_UPDATE_GET: {
                mLoadingInfoView.setVisibility(View.GONE);
                mOrderDetailLayout.setVisibility(View.VISIBLE);
            }
            case TYPE_ORDER_CHECKOUT_COMPLETE_GET: {
                hideProgressBar();
                onCheckOutComplete(result);
                break;
            }
            // The layout is shown before onLinePayFinish may leave for a payment screen.
            case TYPE_ORDER_ONLINEPAY_COMPLETE_GET: {
                mLoadingInfoView.setVisibility(View.GONE);
                mOrderDetailLayout.setVisibility(View.VISIBLE);
                onLinePayFinish(result);
                break;
            }
            // A tracking result that is not a list of Trackings is ignored by the
            // ClassCastException catch, leaving the previous tracking entries in place.
            case TYPE_ORDER_TRACKINGS_GET: {
                hideProgressBar();
                trackingLoadingComplete = true;
                if (result != null) {
                    try {
                        ArrayList<Trackings> trackingResult = (ArrayList<Trackings>) result;
                        trackingList.clear();
                        trackingList.addAll(trackingResult);
                        // The adapter may be null if tracking answers before onStart has created
                        // it; the shared list is still updated for later use.
                        if (mMyOrderDetailCartSummaryAdapter != null) {
                            mMyOrderDetailCartSummaryAdapter.notifyDataSetChanged();
                        }
                    } catch (ClassCastException e) {

                    }

                }

                // Mirrors the check in the detail case, so whichever response arrives second
                // reveals the page.
                if (orderDetailLoadingComplete && trackingLoadingComplete) {
                    mLoadingInfoView.setVisibility(View.GONE);
                    mOrderDetailLayout.setVisibility(View.VISIBLE);
                }
                break;
            }

            case TYPE_ORDER_DELETE_DRAFT_ORDER_GET: {
                // The static flag tells OrdersFragment, by a shared field, that an order was
                // removed from this screen.
                OrdersFragment.isFromOrderDetailDelete = true;
                // finish() only schedules the close, so the view calls after it still run on this
                // instance.
                finish();
                mLoadingInfoView.setVisibility(View.GONE);
                mOrderDetailLayout.setVisibility(View.VISIBLE);
            }
            break;

            case TYPE_ORDER_CANCEL_PENDING_ORDER_GET: {
                OrdersFragment.isFromOrderDetailDelete = true;
                // isloading is cleared so that loadData sends a fresh detail request and the
                // cancelled status is shown.
                isloading = false;
                loadData();
                mLoadingInfoView.setVisibility(View.GONE);
                mOrderDetailLayout.setVisibility(View.VISIBLE);
            }
            break;

            case TYPE_TICKET_REASONS_GET: {
                try {
                    // The entry icon appears only for a non-empty reason list. An empty list, or a
                    // failed cast, hides it.
                    ArrayList<TicketReasonItem> list = (ArrayList) result;
                    if (list.size() > 0) {
                        mTicketsEnter.setVisibility(View.VISIBLE);
                        // The adapter is created once and later given new lists, so a popup
                        // already built around it shows the new reasons.
                        if (mTicketEnterListAdapter != null) {
                            mTicketEnterListAdapter.setDataList(list);
                            mTicketEnterListAdapter.notifyDataSetChanged();
                        } else {
                            mTicketEnterListAdapter = new TicketEnterListAdapter(this, list);
                        }
                    } else {
                        mTicketsEnter.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    mTicketsEnter.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
            break;

            case TYPE_USER_PROFILE_GET: {
                User user = (User) result;
                // Certification is inferred from a non-empty company value; the literal text
                // "null" counts as empty.
                if (!TextUtils.isEmpty(user.company)
                        && !"null".equals(user.company)) {
                    mIsCertificated = true;
                }
            }
            break;
        }
    }

    /**
     * <p/>
     * Handle onFailure event.
     *
     * @param requestType
     *            RequestType.
     * @param result
     *            data.
     */
    @Override
    public void onFailure(RequestType requestType, Object result) {
        // The base class handles the failure first, then the tracking and ticket cases are handled
        // without showing the error view.
        super.onFailure(requestType, result);
        if (RequestType.TYPE_ORDER_TRACKINGS_GET == requestType) {
            // A failed tracking request counts as finished. If the detail is already loaded, stale
            // tracking is cleared and the page is shown; otherwise the later detail success shows
            // it.
            trackingLoadingComplete = true;
            if (orderDetailLoadingComplete) {
                trackingList.clear();
                mMyOrderDetailCartSummaryAdapter.notifyDataSetChanged();
                mLoadingInfoView.setVisibility(View.GONE);
                mOrderDetailLayout.setVisibility(View.VISIBLE);
            }
        } else if (RequestType.TYPE_TICKET_REASONS_GET == requestType) {
            mTicketsEnter.setVisibility(View.GONE);
        } else {
            // Any other failure shows the error view with retry, and clears isloading so that
            // onRefresh can request the detail again.
            mLoadingInfoView.showError(true);
            isloading = false;
            hideProgressBar();
        }
    }

    /**
     * <p/>
     * An adapter to show order detail list.
     */
    class MyOrderDetailCartSummaryAdapter extends BaseExpandableListAdapter
            implements AdapterView.OnItemClickListener {

        private LayoutInflater mLayoutInflater;
        private ArrayList mOrdersList;
        private Context mContext;
        private ArrayList mTrackingList;

        /**
         * Binds the two shared lists by reference. Group and child counts are read on each call
         * from mListType, which is an outer-class field, so a change of mode takes effect on the
         * next notifyDataSetChanged.
         */
        MyOrderDetailCartSummaryAdapter(Context context, ArrayList orderList, ArrayList trackList) {

            mLayoutInflater = LayoutInflater.from(context);
            mContext = context;
            mOrdersList = orderList;
            mTrackingList = trackList;
        }

        /**
         * Packages give one group each, items give exactly one group, and an unset mListType gives
         * none.
         */
        @Override
        public int getGroupCount() {

            int size = 0;
            if (mListType.equals(ORDERPACKAGE)) {
                size = mOrdersList.size();
            } else if (mListType.equals(ORDERITEM)) {
                size = 1;
            }
            return size;

        }

        /**
         * For packages, the count is the given package's items; for items, every item sits under
         * the single group.
         */
        @Override
        public int getChildrenCount(int groupPosition) {

            int size = 0;
            if (mListType.equals(ORDERPACKAGE)) {
                // 取得包裹中的复数个OrderItem
                ArrayList<OrderPackage> list = mOrdersList;
                // Guards against a group index arriving while the package list is empty.
                if (list.size() == 0)
                    return size;
                OrderPackage orderPackage = list.get(groupPosition);
                size = orderPackage.package_items.size();
            } else if (mListType.equals(ORDERITEM)) {
                size = mOrdersList.size();
            }
            return size;
        }

        /**
         * Returns null for groups and children alike; views are built straight from the shared
         * lists instead.
         */
        @Override
        public Object getGroup(int groupPosition) {

            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {

            return (long) groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return 0;
        }

        @Override
        public boolean hasStableIds() {

            return false;
        }

        /**
         * Package groups get a shipment header with tracking and delivery confirmation. The items
         * group gets a freshly inflated placeholder every time.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            if (ORDERPACKAGE.equals(mListType)) {
                final MyTrackingHolder trackingHoder;
                // A recycled view is reused only if it carries the shipment id set below, so a
                // placeholder row from item mode is never mistaken for a tracking row.
                if (convertView == null || R.id.shipment != convertView.getId()) {
                    convertView = mLayoutInflater.inflate(R.layout.my_tracking,
                            null);
                    trackingHoder = new MyTrackingHolder();
                    trackingHoder.frontSeparator = (LinearLayout) convertView
                            .findViewById(R.id.front_separator);
                    trackingHoder.shipmentTitle = (TextView) convertView
                            .findViewById(R.id.shipment_name);
                    trackingHoder.deliveryConfirmationBtn = (Button) convertView
                            .findViewById(R.id.delivery_confirmation);
                    trackingHoder.trackingViewLayout = (LinearLayout) convertView
                            .findViewById(R.id.tracking_layout);
                    trackingHoder.tracking = (RelativeLayout) convertView
                            .findViewById(R.id.tracking_item);
                    trackingHoder.data = (TextView) convertView
                            .findViewById(R.id.data_mydetail);
                    trackingHoder.message = (TextView) convertView
                            .findViewById(R.id.mydetail_list_status);

                    convertView.setId(R.id.shipment);
                    convertView.setTag(trackingHoder);
                } else {
                    trackingHoder = (MyTrackingHolder) convertView.getTag();
                }

                final OrderPackage currentPackage = (OrderPackage) mOrdersList
                        .get(groupPosition);
                // The confirm button appears only for packages marked shipped and not yet
                // received.
                if (!currentPackage.is_package_received
                        && currentPackage.is_status_shipped) {
                    trackingHoder.deliveryConfirmationBtn
                            .setVisibility(View.VISIBLE);
                    final MyTrackingHolder holder = trackingHoder;
                    trackingHoder.deliveryConfirmationBtn
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // 弹出确认收货提示，确认后调用接口并隐藏按钮
                                    CustomizableDialog.Builder builder = new CustomizableDialog.Builder(mContext);
                                    // The dialog is limited to 80% of the screen width; on a 1080
                                    // px screen that is 864 px.
                                    int width = AppUtil.getScreenWidth() * 8 / 10;
                                    builder.setLayoutMaxWidth(width);
                                    builder.setMessage(R.string.received_tip);
                                    builder.setMessagePadding(10, 40, 10, 40);
                                    builder.setNegativeButton(R.string.order_delivery_cancel,
                                            null);
                                    builder.setPositiveButton(R.string.order_delivery_confirm,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // Sent with a null listener, so no response updates
                                                    // this screen. The package is marked received
                                                    // locally and its button hidden at once.
                                                    OrderConfirmDeliveryRequest request = new OrderConfirmDeliveryRequest(
                                                            null);
                                                    request.get(
                                                            currentPackage.order_id,
                                                            currentPackage.package_id);
                                                    currentPackage.is_package_received = true;
                                                    holder.deliveryConfirmationBtn
                                                            .setVisibility(View.GONE);
                                                    dialog.dismiss();
                                                }
                                            });
                                    CustomizableDialog dialog = builder.create();
                                    dialog.show();

                                }
                            });
                } else {
                    trackingHoder.deliveryConfirmationBtn
                            .setVisibility(View.GONE);
                }

                // Both branches build the title "shipment N of total:" from resources. For group
                // index 1 of 3 packages, N is 2 and the total is 3.
                if (!mTrackingList.isEmpty()) {
                    trackingHoder.shipmentTitle.setText(
                            getResources().getString(R.string.shipment)
                                    + "  " + (groupPosition + 1) + "  "
                                    + getResources().getString(R.string.toan_7)
                                    + "  " + mOrdersList.size()
                                    + ":");
                    boolean hasTrackingInfo = false;

                    Trackings currenTrackings = null;
                    String trackingNumber = currentPackage.shipped_package_info.tracking_number;
                    // The first group hides its top separator, and every later group shows it.
                    trackingHoder.frontSeparator.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
                    // The loop does not stop at the first match, so if several entries share a
                    // tracking number, the last one wins.
                    for (int i = 0; i < mTrackingList.size(); i++) {
                        Trackings temp = (Trackings) mTrackingList.get(i);
                        if (temp.tracking_number.equals(trackingNumber)) {
                            hasTrackingInfo = true;
                            currenTrackings = temp;
                        }
                    }
                    // The tracking row is hidden when no entry matches or when the matched entry
                    // has no checkpoints.
                    if (!hasTrackingInfo) {
                        trackingHoder.trackingViewLayout.setVisibility(View.GONE);
                    } else if (currenTrackings.packageTrackingList.isEmpty()) {
                        trackingHoder.trackingViewLayout.setVisibility(View.GONE);
                    } else {
                        trackingHoder.trackingViewLayout.setVisibility(View.VISIBLE);
                        // 已经得到了trackings，设置好界面
                        Tracking tracking = currenTrackings.packageTrackingList
                                .get(currenTrackings.packageTrackingList.size() - 1);
                        // The newest checkpoint is taken as the last in the list. Its T separator
                        // is replaced in place so that the text fits the yyyy-MM-dd HH:mm:ss
                        // pattern; repeating this on a later bind changes nothing.
                        tracking.checkpoint_time = tracking.checkpoint_time
                                .replace("T", " ");
                        DateFormat formatter = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        Date source = StrToDate(tracking.checkpoint_time);
                        // Checkpoint times are treated as GMT-8 and shifted to the device's
                        // default zone for display.
                        TimeZone sourceTimeZone = TimeZone.getTimeZone("GMT-8:00");
                        TimeZone destTimeZone = TimeZone.getDefault();
                        trackingHoder.data.setText(dateTransformBetweenTimeZone(
                                source, formatter, sourceTimeZone, destTimeZone));
                        trackingHoder.message.setText(tracking.message);
                        // A tap opens the full tracking page with this package's Trackings as an
                        // extra.
                        final Trackings trackings = currenTrackings;
                        trackingHoder.tracking
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // 装入这个包裹的tracking
                                        Intent intent = new Intent(
                                                MyOrderDetailActivity.this,
                                                MyOrderTrackingActivity.class);
                                        intent.putExtra("trackings", trackings);
                                        startActivity(intent);
                                        overridePendingTransition(
                                                R.anim.zoomin, R.anim.zoomout);

                                    }
                                });
                    }

                } else {
                    trackingHoder.shipmentTitle.setText(
                            getResources().getString(R.string.shipment)
                                    + "  " + (groupPosition + 1) + "  "
                                    + getResources().getString(R.string.toan_7)
                                    + "  " + mOrdersList.size()
                                    + ":");
                    trackingHoder.trackingViewLayout.setVisibility(View.GONE);
                    trackingHoder.frontSeparator.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
                }
            } else {
                // In item mode the group row is inflated every time, without using convertView.
                convertView = mLayoutInflater.inflate(
                        R.layout.my_order_detail_item_layout, null);
                convertView.setId(R.id.my_orders_order_view);
            }
            return convertView;
        }

        /**
         * Binds one OrderItem row. The source list depends on mListType, and the divider under the
         * last item of a group is hidden.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            MyOrderHolder hoder;
            if (convertView == null) {

                hoder = new MyOrderHolder();
                convertView = mLayoutInflater.inflate(
                        R.layout.order_products_item, null);
                hoder.mImageView = (ImageView) convertView
                        .findViewById(R.id.image);
                hoder.mTextViewOrderSku = (TextView) convertView
                        .findViewById(R.id.order_sku);
                hoder.mTextViewPrice = (TextView) convertView
                        .findViewById(R.id.price);
                hoder.mTextViewColor = (TextView) convertView
                        .findViewById(R.id.color);
                hoder.mTextViewSize = (TextView) convertView
                        .findViewById(R.id.size);
                hoder.mTextViewqty = (TextView) convertView
                        .findViewById(R.id.qty);
                hoder.mTabLayout = (TableLayout) convertView
                        .findViewById(R.id.sku_tab);
                hoder.mOrder = (LinearLayout) convertView
                        .findViewById(R.id.my_orders_order_item_1);
                hoder.split = (ImageView) convertView
                        .findViewById(R.id.split_msg);
                convertView.setTag(hoder);
            } else {
                hoder = (MyOrderHolder) convertView.getTag();
            }
            // A recycled row may have had these hidden for the item it showed before.
            hoder.split.setVisibility(View.VISIBLE);
            hoder.mTabLayout.findViewById(R.id.color_tr).setVisibility(View.VISIBLE);
            hoder.mTabLayout.findViewById(R.id.size_tr).setVisibility(View.VISIBLE);

            OrderItem item = null;
            // In item mode only the last item of the whole list hides its divider.
            if (mListType.equals(ORDERITEM)) {
                ArrayList<OrderItem> itemsList = mOrdersList;
                item = itemsList.get(childPosition);
                if (childPosition == itemsList.size() - 1) {
                    hoder.split.setVisibility(View.GONE);
                }
            } else if (mListType.equals(ORDERPACKAGE) && mTrackingList.isEmpty()) {
                ArrayList<OrderPackage> list = mOrdersList;
                OrderPackage orderPackage = list.get(groupPosition);
                item = orderPackage.package_items.get(childPosition);
                if (childPosition == orderPackage.package_items.size() - 1) {
                    hoder.split.setVisibility(View.GONE);
                }
            } else if (mListType.equals(ORDERPACKAGE) && !mTrackingList.isEmpty()) {
                // With a non-empty tracking list the second half of this condition is always true,
                // so the last item of every package hides its divider.
                ArrayList<OrderPackage> list = mOrdersList;
                OrderPackage orderPackage = list.get(groupPosition);
                item = orderPackage.package_items.get(childPosition);
                if (childPosition == orderPackage.package_items.size() - 1
                        && (groupPosition == list.size() - 1 || !mTrackingList
                        .isEmpty())) {
                    hoder.split.setVisibility(View.GONE);
                }
            }
            if (item != null) {
                // A missing thumbnail URL skips loading, so a recycled row keeps the image it
                // showed before.
                if (!TextUtils.isEmpty(item.thumbnail_img_url)) {


                    imageLoader.displayImage(item.thumbnail_img_url,
                            hoder.mImageView, options);
                }

                String strName = item.item_name;
                if (strName != null) {
                    hoder.mTextViewOrderSku.setText(strName);
                }

                String strOrderPrice = item.sale_price;
                if (strOrderPrice != null) {
                    hoder.mTextViewPrice.setText(AppConfigUtil.getInstance().getCurrencyFormat(strOrderPrice));
                }

                // Empty color or size values hide that table row. The rows were made visible again
                // above, so recycling cannot leave them hidden.
                if (item.display_skus != null) {
                    if (item.display_skus.Color != null
                            && !TextUtils.isEmpty(item.display_skus.Color)) {
                        hoder.mTextViewColor.setText(item.display_skus.Color);
                    } else {
                        hoder.mTabLayout.findViewById(R.id.color_tr).setVisibility(
                                View.GONE);
                    }

                    if (item.display_skus.Size != null
                            && !TextUtils.isEmpty(item.display_skus.Size)) {
                        hoder.mTextViewSize.setText(item.display_skus.Size);
                    } else {
                        hoder.mTabLayout.findViewById(R.id.size_tr).setVisibility(
                                View.GONE);
                    }

                } else {
                    hoder.mTabLayout.findViewById(R.id.color_tr).setVisibility(
                            View.GONE);
                    hoder.mTabLayout.findViewById(R.id.size_tr).setVisibility(
                            View.GONE);
                }
                hoder.mTextViewqty.setText(item.item_qty);

                final OrderItem orderItem = item;
                // Row clicks are handled here because isChildSelectable returns false; each click
                // opens the product page for the bound item.
                hoder.mOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(MyOrderDetailActivity.this,
                                ProductDetailActivity.class);
                        BabyTextUtil.setBabyIntent(orderItem, intent);
                        intent.putExtra("product_id", orderItem.item_id);
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    }
                });
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return false;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Subtracts one for the header row, as the activity's onItemClick does, and expects
            // OrderItem entries.
            OrderItem item = (OrderItem) mListOrderItem.get(position - 1);
            Intent intent = new Intent(MyOrderDetailActivity.this,
                    ProductDetailActivity.class);
            BabyTextUtil.setBabyIntent(item, intent);
            intent.putExtra("product_id", item.item_id);
            startActivity(intent);
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
    }

    /**
     * Caches the views of a package header so that recycled group rows skip findViewById.
     */
    static final class MyTrackingHolder {

        public LinearLayout frontSeparator;
        public TextView shipmentTitle;
        public Button deliveryConfirmationBtn;
        public LinearLayout trackingViewLayout;
        public RelativeLayout tracking;
        public TextView data;
        public TextView message;
    }

    /**
     * Caches the views of a product row; a recycled row is recognized by this tag.
     */
    static final class MyOrderHolder {

        public ImageView mImageView;
        public TextView mTextViewOrderSku;
        public TextView mTextViewPrice;
        public TextView mTextViewSize;
        public TextView mTextViewColor;
        public TextView mTextViewqty;
        public TableLayout mTabLayout;
        public LinearLayout mOrder;
        public ImageView split;

    }

    /**
     * Builds the ticket-reason popup on first use and reuses it afterwards; each call re-shows it
     * and dims the page.
     */
    private void initPopuWindow(View anchor) {
        if (mPopuWindow == null) {
            mPopupView = LayoutInflater.from(this).inflate(R.layout.ticket_enter_pop_menu, null);
            mTicketEnterList = (ListView) mPopupView.findViewById(R.id.ticket_enter_list);
            // The adapter set here is the instance created when the reasons first arrived; later
            // reason lists reach the popup through setDataList.
            mTicketEnterList.setAdapter(mTicketEnterListAdapter);
            mTicketEnterList.setOnItemClickListener(mTicketEnterListAdapter);
            // View.setBackground exists only from API 16, so older devices use the older
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mPopupView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.home_sendfront_pop));
            } else {
                mPopupView.setBackground(getResources().getDrawable(
                        R.drawable.home_sendfront_pop));
            }
            // Focusable and full width. The dismiss listener below restores the page's foreground
            // alpha to 0.
            mPopuWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mOrderDetailLayout.getForeground().setAlpha(0);
                }
            });
        }
        // A background drawable is set so that outside touches can dismiss the popup.
        mPopuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mOrderDetailLayout.getForeground().setAlpha(80);
        mPopuWindow.setOutsideTouchable(true);
        mPopuWindow.setFocusable(true);
        float density = getResources().getDisplayMetrics().density;
        // Shifts the popup up by 8 dp plus one pixel; at density 2.0 the offset is -17 px.
        mPopuWindow.showAsDropDown(anchor, 0, -(int) (8 * density) - 1);
        mPopuWindow.update();
    }

    /**
     * The answer arrives as TYPE_TICKET_REASONS_GET, or as a failure that hides the entry.
     */
    private void getTicketsEnter(int orderStatusId, String orderId) {
        TicketReasonsByOrderStatusGet request = new TicketReasonsByOrderStatusGet(this);
        request.get(orderStatusId, orderId);
    }

    /**
     * Opens a ticket web page for the chosen reason. Status -1 builds the address from the unique
     * preorder id with a preorder suffix; any other status uses the order id.
     */
    private void crteatTicket(TicketReasonItem ticketReasonItem) {
        if (ticketReasonItem == null || mOrder == null) {
            return;
        }
        String url = null;
        if (mOrder.current_order_status_id == -1) {
            url = "https://m.store.example/ticket/create/" + mOrder.unique_preorder_id + "/" + ticketReasonItem.id + "/preorder";
        } else {
            url = "https://m.store.example/ticket/create/" + mOrder.order_id + "/" + ticketReasonItem.id;
        }
        Intent intent = new Intent(this, TicketsWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("title", ticketReasonItem.displayName);
        // Started with request code 103 so that onActivityResult can refresh the reasons after a
        // ticket is created.
        startActivityForResult(intent, 103);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    /**
     * Supplies the popup's reason rows and handles their clicks: some reasons first show a message
     * dialog, and others open the ticket page directly.
     */
    private class TicketEnterListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private ArrayList<TicketReasonItem> mGroupList;

        public TicketEnterListAdapter(Context mContext, ArrayList<TicketReasonItem> mGroupList) {
            this.mGroupList = mGroupList;
        }

        /**
         * Replaces the list reference only; callers must call notifyDataSetChanged afterwards.
         */
        public void setDataList(ArrayList<TicketReasonItem> mGroupList) {
            this.mGroupList = mGroupList;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, and getItem returns null for it.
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

        /**
         * Recycles rows through the ViewHolder tag and shows each reason's display name.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TicketReasonItem ticketReasonItem = (TicketReasonItem) getItem(position);
            ViewHolder hoder = null;
            if (convertView == null) {
                hoder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.ticket_enter_list_item, null);
                hoder.mTitleView = (TextView) convertView
                        .findViewById(R.id.text_basic_title);
                convertView.setTag(hoder);
            } else {
                hoder = (ViewHolder) convertView.getTag();
            }
            hoder.mTitleView.setText(ticketReasonItem.displayName);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup is dismissed before anything else, so a dialog or web page appears over
            // the undimmed page.
            mPopuWindow.dismiss();
            final TicketReasonItem ticketReasonItem = (TicketReasonItem) getItem(position);
            if (ticketReasonItem == null || mOrder == null) {
                return;
            }
            // Only these reason ids can show a message first; any other id falls to default and
            // opens the ticket page directly.
            switch (ticketReasonItem.id) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                case 30:
                    // An empty message, or the literal text "null", skips the dialog and falls
                    // through to create the ticket at once.
                    if (!TextUtils.isEmpty(ticketReasonItem.msg)
                            && !"null".equalsIgnoreCase(ticketReasonItem.msg)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyOrderDetailActivity.this);
                        builder.setDialogMessage(ticketReasonItem.msg);
                        // When the reason allows continuing, Continue creates the ticket and
                        // Cancel does nothing. Otherwise only a confirm button is offered, and no
                        // ticket is created.
                        if (ticketReasonItem.isContinue) {
                            builder.setPositiveBut(getString(R.string.continue_tick), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    crteatTicket(ticketReasonItem);
                                }
                            });
                            builder.setNegativeBut(getString(R.string.cancel), null);
                        } else {
                            builder.setPositiveBut(getString(R.string.confirm), null);
                        }
                        builder.create().show();
                        return;
                    }
                default:
                    break;
            }
            // Reached for ids outside the listed set, or for listed ids without a usable message.
            crteatTicket(ticketReasonItem);
        }

        /**
         * Holds the title view of one reason row.
         */
        class ViewHolder {
            public TextView mTitleView;
        }
    }

}
