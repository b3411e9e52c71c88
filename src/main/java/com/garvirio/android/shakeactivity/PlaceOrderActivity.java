/*
 * Runs the checkout screen. It gets one checkout detail model, either passed in as JSON or fetched
 * by preorder id, and draws the address, shipping method, payment method, rewards, coupon,
 * insurance and order totals from it. Each choice the user changes sends a request carrying the
 * preorder id and the two static insurance flags. The reply comes back through onSuccess, and a
 * new CheckoutDetailModel goes through setCheckOutData, so the whole screen is always redrawn from
 * a single model. Placing an order can first require a password check, done as a login request
 * whose success sends the place-order request. The answer to that request either reloads the
 * checkout, starts an Alipay payment whose outcome arrives in mHandler, or opens a payment web
 * view.
 */
package com.garvirio.android.shakeactivity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.android.R;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.AddressFormat;
import com.garvirio.android.model.CheckOut.CallbackModel;
import com.garvirio.android.model.CheckOut.CheckoutDetailModel;
import com.garvirio.android.model.CheckOut.LimitRewardItem;
import com.garvirio.android.model.CheckOut.PaymentDetail;
import com.garvirio.android.model.CheckOut.PaymentMethod;
import com.garvirio.android.model.CheckOut.ShippingMethod;
import com.garvirio.android.model.MaxDutyInsuranceCompensation;
import com.garvirio.android.model.Order.Coupon;
import com.garvirio.android.model.Order.OrderTotal;
import com.garvirio.android.pay.Alipay;
import com.garvirio.android.pay.PayResult;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.checkout.CheckOutDetailRequest;
import com.garvirio.android.request.checkout.CheckoutLimitRewardUpdate;
import com.garvirio.android.request.checkout.InsuranceDutyAndTaxRequest;
import com.garvirio.android.request.checkout.PaymentMethodRequest;
import com.garvirio.android.request.checkout.PlaceorderRequest;
import com.garvirio.android.request.checkout.ShippingAddressRequest;
import com.garvirio.android.request.checkout.ShippingCouponRemoveRequest;
import com.garvirio.android.request.checkout.ShippingCouponUpdateRequest;
import com.garvirio.android.request.checkout.ShippingInsuranceRequest;
import com.garvirio.android.request.checkout.ShippingMethodRequest;
import com.garvirio.android.request.user.LoginRequest;
import com.garvirio.android.shakefragment.ShoppingCartFragment;
import com.garvirio.android.util.AppConfigUtil;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.FileUtil;
import com.garvirio.android.util.Rewards;
import com.garvirio.android.view.CustomDialog;
import com.garvirio.android.view.SizeChangeListenRelativeLayout;
import com.garvirio.android.widget.IOSBottomPopDialog;
import com.garvirio.android.widget.LoadingInfoView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view registered with setOnClickListener(this) in onCreate is handled by the single onClick
 * switch. The request callbacks onSuccess and onFailure are overridden from the superclass, and
 * the loading view's retry button calls onRefresh.
 */
public class PlaceOrderActivity extends TranslateAnimationActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, LoadingInfoView.RefreshListener {

	private static final ILogger logger = LoggerFactory.getLogger("PlaceOrderActivity");

	private TextView mTitle = null;
	LoadingInfoView mLoadingInfoView = null;
	private int mCurrentPageNo = 1;

	/**
	 * This one reference is shared by the shipping, payment and limit-reward pickers. Each picker
	 * stores its bottom dialog here, and the matching adapter dismisses it after a row is tapped.
	 */
	private Dialog mPopDialog = null;
	/**
	 * Holds whether the coupon entry area is expanded. Tapping the coupon header flips it and
	 * swaps the arrow icon.
	 */
	private boolean mIsCounpShow = false;
	private Context mContext;

	/**
	 * Sent with the preorder id in every checkout detail request. This class only reads it.
	 */
	public static int order_id = 0;

	/**
	 * Static insurance flags, 1 for selected and 0 for not. Every update request sends both of
	 * them. onCreate resets them to 1 and 0 because static values outlive an earlier instance, and
	 * setSummryView overwrites them from each model.
	 */
	public static int mShipInsuranceChecked = 1;
	public static int mInsuranceDutyChecked = 0;

	// show address title
	private TextView mNoAddressTips;
	private TextView mShipName;
	private TextView mShipAddress;
	private TextView mShipCounty;
	private TextView mShipPhone;
	private LinearLayout mShipAddressLayout;
	private TextView mShippingAddressTextView;
	private TextView mShippingMethodTextView;

	// ship method title
	private EditText mShipMethod;
	private TextView mShipWay;
	private TextView mShipTotal;
	private TextView mShipOff;
	// ship insurance
	private TextView mShippingInsurancePrice;
	private TextView mInsuranceDutyAndTaxPrice;
	private TextView mInsuranceDutyAndTaxTitle;
	private TextView mInsuranceDutyAndTaxValue;

	// payment method title
	private EditText mPaymentMethod;
	private TextView mPaymentMethodTextView;

	// coup title
	private RelativeLayout mCoupLayout;
	private TextView mOderSummaryTextView;
	private View mCoupView;
	private Button mCoupButton;
	private EditText mCoupEdit;
	private ImageView mCounpNarrow;
	private TextView mCoupTips;

	// summry title
	private View mSummryView;
	private TextView mSubtotalTitle;
	private TextView mSubtotalValue;// Sub Total
	private TextView mShippingChargesTitle;
	private TextView mShippingChargesValue;
	private TextView mShippingInsurancesTitle;
	private TextView mShippingInsurancesValue;
	private TextView mSummTotal;// grand total
	private TextView mSummTotalValue;
	private TextView mGrandtotalTitle;
	private TextView mGrandtotalValue;
	private TextView mSummCouponTitle;
	private TextView mSummCouponTotal;
	private TextView mDutyAndTaxTitle;
	private TextView mDutyAndTaxValue;

	// place order button
	private Button mPlaceorderButton;

	/**
	 * The model the whole screen is drawn from. It is null until the first data arrives, and
	 * onClick ignores every click while it is null.
	 */
	private CheckoutDetailModel mCheckoutDetailModel;
	private ShipMethodListAdapter mShipMethodListAdapter;
	private PaymentMethodListAdapter mPaymentMethodListAdapter;
	private LimitRewardsListAdapter mLimitRewardsAdapter;
	/**
	 * The model's payment methods minus any entry whose pm_code is "-1". setPaymentmethod rebuilds
	 * it each time, and it is the list the payment picker shows.
	 */
	private ArrayList<PaymentMethod> mPaymentMethodList = new ArrayList<PaymentMethod>();
	private ArrayList<AddressFormat> mArrayListAddress = new ArrayList<AddressFormat>();

	/**
	 * When true, the coupon button applies the typed code; when false, it removes it.
	 * onCouponUpdate and onCouponRemove switch it.
	 */
	private boolean isApply = true;

	private boolean isUseReward = false;
	/**
	 * The payment code the server had selected before store credit replaced it with "store".
	 * Unchecking store credit restores this value.
	 */
	private String mOriginSelectPaymentMethod = "";
	private CheckBox mShipInsurance;
	private CheckBox mInsuranceDuty;

	private int numItems;
	private TextView mRewardTitle;
	private TextView mRewardTotal;

	/**
	 * The DES-encrypted password from doLogin. It is sent with the login request and saved to
	 * preferences when login succeeds.
	 */
	String pass;
	private int mUnPreorderid = 0;
	/**
	 * True once a preorder id came from the intent or has already been pushed to
	 * ShoppingCartFragment. This keeps setCheckOutData from pushing it more than once.
	 */
	private boolean isHasUnPreorderid = false;
	/**
	 * The last "ot_total" row seen by setSummryView.
	 */
	private OrderTotal mOrderTotal = null;

	private CheckBox mUseLimitReward;
	private EditText mLimitReward;
	private RelativeLayout mLimitRewardPrompt;
	private RelativeLayout mPromptRewardLayout;
	private TextView rewardPrompt;
	private TextView reward;
	private CheckBox mUseReward;

	/**
	 * Builder for the password confirmation dialog, replaced each time that dialog opens.
	 */
	private CustomDialog.Builder ibuilder;

	/**
	 * The grand total after rewards are subtracted. It is set only when limit rewards apply and
	 * store credit is unchecked, and it is rounded to two decimals by AppUtil.round.
	 */
	private String mGrandPrice;
	private View mLimitRewardSplit;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Reset the static flags so values left by an earlier checkout do not leak into this one.
		mShipInsuranceChecked = 1;
		mInsuranceDutyChecked = 0;
		numItems = this.getIntent().getIntExtra("numItems", 0);
		// A non-zero preorder id means the caller already holds one, so it is not handed back to
		// the cart fragment later.
		mUnPreorderid = this.getIntent().getIntExtra("unique_preorder_id", 0);
		if (mUnPreorderid != 0) {
			isHasUnPreorderid = true;
		}
		setContentView(R.layout.activity_place_order);
		mSummryView = findViewById(R.id.ihorizontalscrollview);// 汇总
		// The summary stays hidden until setCheckOutData has real data to show.
		mSummryView.setVisibility(View.GONE);
		mGrandtotalTitle = (TextView) findViewById(R.id.textView13);// grand
																	// total
		mGrandtotalValue = (TextView) findViewById(R.id.textView14);
		mTitle = (TextView) findViewById(R.id.name);
		mTitle.setText(mResources.getString(R.string.string_checkout));
		mSubtotalTitle = (TextView) findViewById(R.id.subtotal);
		mSubtotalValue = (TextView) findViewById(R.id.subtotal1);
		mShippingChargesTitle = (TextView) findViewById(R.id.shipping_charges);
		mShippingChargesValue = (TextView) findViewById(R.id.shipping_charges2);
		mShippingInsurancesTitle = (TextView) findViewById(R.id.shipping_insurances);
		mShippingInsurancesValue = (TextView) findViewById(R.id.shipping_insurances2);
		mSummTotal = (TextView) findViewById(R.id.textView1);// grand total
		mSummTotalValue = (TextView) findViewById(R.id.textView2);
		mSummCouponTitle = (TextView) findViewById(R.id.coupon_title);
		mSummCouponTotal = (TextView) findViewById(R.id.coupon_total);// coupon

		mRewardTitle = (TextView) findViewById(R.id.reward_title);
		mRewardTotal = (TextView) findViewById(R.id.reward_total);

		mDutyAndTaxTitle = (TextView) findViewById(R.id.duty_title);
		mDutyAndTaxValue = (TextView) findViewById(R.id.duty_total);

		mNoAddressTips = (TextView) findViewById(R.id.no_address_tips);
		mNoAddressTips.setOnClickListener(this);

		mShipAddressLayout = (LinearLayout) findViewById(R.id.show_shipping_address);
		mShipAddressLayout.setOnClickListener(this);
		mShipName = (TextView) findViewById(R.id.ship_name);
		mShipAddress = (TextView) findViewById(R.id.ship_address);
		mShipCounty = (TextView) findViewById(R.id.ship_country);
		mShipPhone = (TextView) findViewById(R.id.ship_phone);
		mShippingAddressTextView = (TextView) findViewById(R.id.shipping_address_textview);
		mShippingAddressTextView.setText(getResources().getString(R.string.shipping_addr).toUpperCase(Locale.getDefault()));
		mShipMethod = (EditText) findViewById(R.id.choice_shipping_method);
		mShipMethod.setOnClickListener(this);
		mShipWay = (TextView) findViewById(R.id.ship_way);
		mShipTotal = (TextView) findViewById(R.id.ship_total);
		mShipOff = (TextView) findViewById(R.id.ship_off);
		mShipInsurance = (CheckBox) findViewById(R.id.ship_insurance);
		mShipInsurance.setOnClickListener(this);

		mShippingMethodTextView = (TextView) findViewById(R.id.shipping_method_textview);
		mShippingMethodTextView.setText(getResources().getString(R.string.shipping_way).toUpperCase(Locale.getDefault()));

		mInsuranceDuty = (CheckBox) findViewById(R.id.checkbox_insurance_duty);
		mInsuranceDuty.setOnClickListener(this);
		mShippingInsurancePrice = (TextView) findViewById(R.id.ship_insurance_price);
		mShippingInsurancePrice.setOnClickListener(this);
		mInsuranceDutyAndTaxPrice = (TextView) findViewById(R.id.insurance_duty_price);
		mInsuranceDutyAndTaxPrice.setOnClickListener(this);
		mInsuranceDutyAndTaxTitle = (TextView) findViewById(R.id.insurance_duty_title);
		mInsuranceDutyAndTaxValue = (TextView) findViewById(R.id.insurance_duty_value);

		findViewById(R.id.insurance_dutyandtax_question).setOnClickListener(this);
		findViewById(R.id.ship_insurance_question).setOnClickListener(this);

		mPaymentMethod = (EditText) findViewById(R.id.payment_method);
		mPaymentMethod.setOnClickListener(this);
		mPaymentMethodTextView = (TextView) findViewById(R.id.payment_method_textview);
		mPaymentMethodTextView.setText(getResources().getString(R.string.choose_payment).toUpperCase(Locale.getDefault()));
		mLimitRewardSplit = findViewById(R.id.limit_reward_split);
		mLimitReward = (EditText) findViewById(R.id.limit_rewards);
		mLimitReward.setOnClickListener(this);
		mUseLimitReward = (CheckBox) findViewById(R.id.checkbox_limit_rewards);
		mUseLimitReward.setOnClickListener(this);
		mLimitRewardPrompt = (RelativeLayout) findViewById(R.id.limit_rewards_prompt);
		mPromptRewardLayout = (RelativeLayout) findViewById(R.id.prompt_reward_layout);
		rewardPrompt = (TextView) findViewById(R.id.reward_prompt);
		reward = (TextView) findViewById(R.id.checkout_reward);

		mUseReward = (CheckBox) findViewById(R.id.checkbox_rewards);
		mUseReward.setOnClickListener(this);

		// coup
		mOderSummaryTextView = (TextView) findViewById(R.id.oder_summary_textview);
		mOderSummaryTextView.setText(getResources().getString(R.string.oder_summary_textview).toUpperCase(Locale.getDefault()));
		mCoupView = findViewById(R.id.coupon_code_expand_ll);
		mCounpNarrow = (ImageView) findViewById(R.id.enter_coupon_code_image);
		mCoupButton = (Button) findViewById(R.id.apply_coupon_code_button);
		mCoupButton.setOnClickListener(this);
		mCoupEdit = (EditText) findViewById(R.id.coupon_code);
		mCoupLayout = (RelativeLayout) findViewById(R.id.enter_coupon_code_header);
		mCoupLayout.setOnClickListener(this);
		mCoupTips = (TextView) findViewById(R.id.coupon_code_applied_text);
		// The apply button starts disabled because the code field starts empty.
		mCoupButton.setEnabled(false);
		// Enables the apply button and uses its active background when the field has any text. It
		// disables it again when the field is cleared. For example, typing "A" enables it and
		// deleting it disables it.
		mCoupEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mCoupEdit.getText().toString().equals("")) {
					mCoupButton.setBackgroundResource(R.drawable.btn_coupon_black_unp);
					mCoupButton.setEnabled(false);
				} else {
					mCoupButton.setBackgroundResource(R.drawable.btn_coupon_black_p);
					mCoupButton.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Sets up the scroll nudge when the root resizes. This must run after setContentView,
		// since it looks up the scroll view and root layout.
		initOnRootLayoutSizeChangeListener();

		mPlaceorderButton = (Button) findViewById(R.id.place_order);
		mPlaceorderButton.setOnClickListener(this);
		// set back listener
		findViewById(R.id.back_button).setOnClickListener(mBackListener1);
		// hide menu_button
		findViewById(R.id.viewMenu).setVisibility(View.INVISIBLE);

		mLoadingInfoView = (LoadingInfoView) findViewById(R.id.info_view);
		mLoadingInfoView.setRefreshListener(this);

		String fromType = this.getIntent().getStringExtra("fromType");
		this.getIntent().getStringExtra("fromActivity");

		// Data loads only when fromType is "checkoutDetail". For any other value, no request is
		// sent and the summary stays hidden.
		if ("checkoutDetail".equals(fromType)) {
			String cString = this.getIntent().getStringExtra("checkoutmodestring");
			if (!TextUtils.isEmpty(cString)) {
				try {
					// Uses the model passed in by the caller. Before showing it, the model's
					// session key is checked against the stored one.
					CheckoutDetailModel model = (CheckoutDetailModel) CheckOutDetailRequest.parserCheckOutModel(new JSONObject(cString));
					// Calling handleSessionKey with mode 0 and null returns the stored session
					// key.
					String sessionkey = AppUtil.handleSessionKey(mContext, 0, null);
					if (!TextUtils.isEmpty(sessionkey)) {
						// A stored key that differs from a non-empty model key sends the user to
						// login and closes this screen before anything is drawn.
						if (!TextUtils.isEmpty(model.checkout_sessionkey) && !sessionkey.equals(model.checkout_sessionkey)) {
							logger.d("sessionkey differs from checkout_sessionkey");
							AppUtil.handleSessionKey(mContext, 1, null);
							AppUtil.jumpLogin(this);
							finish();
							return;
						}
					} else {
						// With no stored key, the model's key, if any, is stored using mode 1.
						if (!TextUtils.isEmpty(model.checkout_sessionkey)) {
							logger.d("checkout_sessionkey received");
							AppUtil.handleSessionKey(mContext, 1, model.checkout_sessionkey);
						}
					}
					setCheckOutData(model);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// No model was passed in, so it is fetched using mUnPreorderid and order_id while
				// the loading view is shown.
				getCheckoutDetail();
				mLoadingInfoView.showLoading();
				mLoadingInfoView.setVisibility(View.VISIBLE);
			}
		}

		// The reward row is prefixed "(-) " because rewards are subtracted from the total in
		// setSummryView.
		mRewardTitle.setText("(-) " + getResources().getString(R.string.my_account_rewards));

		Rewards.getInstance().getRewardStatus(mContext);

		LoggerFactory.GAEventTrack(this, "UI", "/ShoppingCart/PlaceOrder", "进入提交订单页面", null);

	}

	private ScrollView mScrollView;
	private boolean mIsFocus = false;
	private int mSoftHeight = 0;
	private int mChange = 1;

	/**
	 * When the root layout shrinks, this scrolls the checkout scroll view down by the pixel_50
	 * dimension. mChange is set to 2 when the new height is smaller, for example 800 to 500, or
	 * when it grows by less than mSoftHeight. mSoftHeight is learned once from the first shrink
	 * seen while mIsFocus is true.
	 */
	private void initOnRootLayoutSizeChangeListener() {
		mScrollView = (ScrollView) findViewById(R.id.scrollView1);
		SizeChangeListenRelativeLayout rootLayout = (SizeChangeListenRelativeLayout) findViewById(R.id.root);
		rootLayout.setOnResizeListener(new SizeChangeListenRelativeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				if (mIsFocus && mSoftHeight == 0) {
					mSoftHeight = oldh - h;
				}
				mChange = 1;
				if (h < oldh) {
					mChange = 2;
				} else if (h - oldh < mSoftHeight) {
					mChange = 2;
				}
				// The scroll is posted rather than run at once, so it runs after the resize has
				// been handled. It is skipped if the activity is finishing.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mChange != 1) {
							if (PlaceOrderActivity.this != null && !PlaceOrderActivity.this.isFinishing()) {
								mScrollView.scrollBy(0, (int) getResources().getDimension(R.dimen.pixel_50));
							}
						}
					}
				});
			}
		});
	}

	@Override
	protected void onCheckOutSuccess() {
		// Finishes the activity before handing off to the superclass's success handling.
		finish();
		super.onCheckOutSuccess();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Applies checkout JSON returned by another screen. An empty string does nothing, a result
	 * that is not a CheckoutDetailModel is ignored, and a JSON error is printed and dropped.
	 */
	private void refreshCheckOutData(String cString) {
		if (!TextUtils.isEmpty(cString)) {
			try {
				Object model = CheckOutDetailRequest.parserCheckOutModel(new JSONObject(cString));
				if (model instanceof CheckoutDetailModel) {
					setCheckOutData(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with no Intent are ignored for both request codes.
		if (data != null) {
			// Code 100 comes from the address book. Only RESULT_OK counts, and the chosen address
			// id is sent to the server, whose reply redraws the screen.
			if (requestCode == 100) {
				if (resultCode == RESULT_OK) {
					String address_book_id = data.getStringExtra("SELECTED_SHIPPING_ADDRESS_ID");
					updateShippingAddress(address_book_id);
				}
			} else if (requestCode == 101) {
				String cString = data.getStringExtra("checkoutmodestring");
				refreshCheckOutData(cString);
			}
		}
	}

	/**
	 * Returns the trimmed full_address_extra, or "" when it is null or empty.
	 */
	private String getAddressText(final AddressFormat address) {
		String addtressString = "";
		if (!TextUtils.isEmpty(address.full_address_extra)) {
			addtressString += address.full_address_extra;
		}
		return addtressString.trim();
	}

	/**
	 * Shows the name, address and phone of the address whose id matches the selected id. If none
	 * matches, the previous text stays.
	 */
	private void setShipAddress() {
		if (mCheckoutDetailModel != null) {
			for (AddressFormat addressFormat : mCheckoutDetailModel.mAddressFormatList) {
				if (addressFormat.address_book_id.equals(mCheckoutDetailModel.selected_shipping_address_id)) {
					mShipName.setText(addressFormat.full_name);
					mShipAddress.setText(getAddressText(addressFormat));
					mShipPhone.setText(addressFormat.full_phone);
					break;
				}
			}
		}
	}

	/**
	 * Rebuilds the filtered payment list and sets the payment field to the title of the selected
	 * method. The title match is checked for every entry, including "-1" entries left out of the
	 * list.
	 */
	private void setPaymentmethod() {
		if (mPaymentMethodList.size() != 0) {
			mPaymentMethodList.clear();
		}
		for (PaymentMethod paymentMethod : mCheckoutDetailModel.mPaymentMethodList) {
			if (!"-1".equals(paymentMethod.pm_code)) {
				mPaymentMethodList.add(paymentMethod);
			}
			if (paymentMethod.pm_code.equals(mCheckoutDetailModel.selected_payment_method_code)) {
				mPaymentMethod.setText(paymentMethod.title);
			}
		}

		// The limit-reward section appears only when the model offers some limit rewards. A
		// selected snapshot id of "0" means none is chosen, which is also the value onClick sends
		// when the box is unchecked.
		if (mCheckoutDetailModel.mLimitRewardsList.size() > 0) {
			if (!"0".equals(mCheckoutDetailModel.selected_limit_reward_snapshot_id)) {
				mUseLimitReward.setChecked(true);
				mLimitReward.setVisibility(View.VISIBLE);
				// The snapshot and item are remembered. The checkbox handler reuses the snapshot
				// id, and setSummryView subtracts the item's amount.
				mSnapshotId = mCheckoutDetailModel.selected_limit_reward_snapshot_id;
				for (LimitRewardItem limitRewardItem : mCheckoutDetailModel.mLimitRewardsList) {
					if (limitRewardItem.snapshot_id.equals(mCheckoutDetailModel.selected_limit_reward_snapshot_id)) {
						mLimitReward.setText(limitRewardItem.description);
						mSelectLimitRewardItem = limitRewardItem;
						break;
					}
				}
			} else {
				mSelectLimitRewardItem = null;
				mUseLimitReward.setChecked(false);
				mLimitReward.setVisibility(View.GONE);
			}
		} else {
			mLimitRewardSplit.setVisibility(View.GONE);
			mLimitReward.setVisibility(View.GONE);
			mLimitRewardPrompt.setVisibility(View.GONE);
		}

		// Store credit counts only when payment_amount parses to a positive number. A missing
		// storeCredits or a value that does not parse leaves it at 0, so the credit prompt is
		// hidden.
		boolean hasReword = false;
		double rewardDouble = 0;
		try {
			if (mCheckoutDetailModel != null && mCheckoutDetailModel.storeCredits != null) {
				rewardDouble = Double.parseDouble(mCheckoutDetailModel.storeCredits.payment_amount);
				if (rewardDouble > 0) {
					hasReword = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (hasReword) {// 有余额
			// The server's current payment code is remembered before the checked-credit branch may
			// replace it with "store".
			mOriginSelectPaymentMethod = mCheckoutDetailModel.selected_payment_method_code;
			reward.setText(AppConfigUtil.getInstance().getCurrencyFormat(rewardDouble));
			if (mUseReward.isChecked()) {// 勾选
				// An extra_amount of "0" means the credit pays the whole order. For example,
				// payment_amount "25.00" with extra_amount "0" disables the payment picker and
				// sets the code to "store".
				if (mCheckoutDetailModel.storeCredits.extra_amount.equals("0")) {
					mPaymentMethod.setEnabled(false);
					mPaymentMethod.setTextColor(getResources().getColor(R.color.payment_method_textview_default));
					mCheckoutDetailModel.selected_payment_method_code = "store";
				} else {
					mPaymentMethod.setEnabled(true);
					mPaymentMethod.setTextColor(getResources().getColor(R.color.payment_method_textview_active));
					mCheckoutDetailModel.selected_payment_method_code = mOriginSelectPaymentMethod;
				}
			} else {// 未勾选
				mPaymentMethod.setEnabled(true);
				mPaymentMethod.setTextColor(getResources().getColor(R.color.payment_method_textview_active));
			}
		} else {//无余额
			mPaymentMethod.setEnabled(true);
			mPaymentMethod.setTextColor(getResources().getColor(R.color.payment_method_textview_active));
			mUseReward.setChecked(false);
			mPromptRewardLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Fills the shipping field and the shipping summary from the method whose sm_code matches the
	 * selected code. For example, a discount of "10" shows as "(10% " plus the localized "off"
	 * string and ")".
	 */
	private void setShipMethod() {
		if (mCheckoutDetailModel != null) {
			for (ShippingMethod shippingMethod : mCheckoutDetailModel.mShippingMethodList) {
				if (shippingMethod.sm_code.equals(mCheckoutDetailModel.selected_shipping_method_code)) {
					int color = getResources().getColor(R.color.tab_indicator_text_selected);
					// The title, ten non-breaking spaces and the price in the selected-tab color
					// are rendered as HTML in the single field.
					mShipMethod.setText(Html.fromHtml(shippingMethod.title + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
							+ "<font color=\"" + color + "\">" + AppConfigUtil.getInstance().getCurrencyFormat(shippingMethod.price)));
					mShipWay.setText(shippingMethod.title);
					mShipTotal.setText(AppConfigUtil.getInstance().getCurrencyFormat(shippingMethod.price));
					mShipOff.setText("(" + shippingMethod.discount + "% " + mResources.getString(R.string.string_off) + ")");
					break;
				}
			}
		}
	}

	/**
	 * Fills each summary row from the model's order totals by matching ot_id. The shipping and
	 * duty rows start hidden unless their ot_id is present. The coupon row is only ever shown
	 * here, and onCouponRemove hides it. The "ot_total" price is kept for the rewards calculation
	 * below.
	 */
	private void setSummryView() {
		boolean isShippingChargeVisible = false;
		boolean isDutyAndTaxVisible = false;
		if (mCheckoutDetailModel != null) {
			String grandtotal = "";
			for (OrderTotal orderTotal : mCheckoutDetailModel.OrderTotalList) {
				if ("ot_subtotal".equals(orderTotal.ot_id)) {
					mSubtotalTitle.setText(orderTotal.title);
					mSubtotalValue.setText(AppConfigUtil.getInstance().getCurrencyFormat(orderTotal.price));
				} else if ("ot_shipping".equals(orderTotal.ot_id)) {
					isShippingChargeVisible = true;
					mShippingChargesTitle.setText(orderTotal.title);
					mShippingChargesValue.setText(AppConfigUtil.getInstance().getCurrencyFormat(orderTotal.price));
					mShippingChargesTitle.setVisibility(View.VISIBLE);
					mShippingChargesValue.setVisibility(View.VISIBLE);
				} else if ("ot_total".equals(orderTotal.ot_id)) {
					mGrandtotalTitle.setText(orderTotal.title + ":");
					mGrandtotalValue.setText(AppConfigUtil.getInstance().getCurrencyFormat(orderTotal.price));
					grandtotal = orderTotal.price;
					mOrderTotal = orderTotal;
					mSummTotal.setText(orderTotal.title);
					mSummTotalValue.setText(AppConfigUtil.getInstance().getCurrencyFormat(orderTotal.price));
				} else if ("ot_vat".equals(orderTotal.ot_id) || "ot_duty".equals(orderTotal.ot_id)) {
					mDutyAndTaxTitle.setText(orderTotal.title);
					mDutyAndTaxValue.setText(AppConfigUtil.getInstance().getCurrencyFormat(orderTotal.price));
					mDutyAndTaxTitle.setVisibility(View.VISIBLE);
					mDutyAndTaxValue.setVisibility(View.VISIBLE);
					isDutyAndTaxVisible = true;
					
				} else if ("ot_insurance".equals(orderTotal.ot_id)) {
					mShippingInsurancesTitle.setText(orderTotal.title);
					mShippingInsurancesValue.setText(AppConfigUtil.getInstance().getCurrencyFormat(orderTotal.price));
				} else if ("ot_coupon".equals(orderTotal.ot_id)) {
					mSummCouponTitle.setText(orderTotal.title);
					mSummCouponTotal.setText(AppConfigUtil.getInstance().getCurrencyFormat(orderTotal.price));
					mSummCouponTitle.setVisibility(View.VISIBLE);
					mSummCouponTotal.setVisibility(View.VISIBLE);
				} else if ("ot_tariff_insurance".equals(orderTotal.ot_id)) {
					mInsuranceDutyAndTaxTitle.setText(orderTotal.title);
					mInsuranceDutyAndTaxValue.setText(AppConfigUtil.getInstance().getCurrencyFormat(orderTotal.price));
				}
				// The insurance flags and checkboxes are copied from the model on every pass of
				// the loop, with the same result each time. With an empty totals list they are not
				// updated at all.
				mShipInsuranceChecked = mCheckoutDetailModel.shipping_insurance_selected;
				mInsuranceDutyChecked = mCheckoutDetailModel.insurancesDutyAndTaxSelected;
				
				logger.v(" shipinsurancechecked  "+ mShipInsuranceChecked +" mInsuranceDutyChecked  " + mInsuranceDutyChecked);
				
				mShipInsurance.setChecked(mShipInsuranceChecked == 1 ? true : false);
				if(mShipInsuranceChecked == 1){
					mShippingInsurancesTitle.setVisibility(View.VISIBLE);
					mShippingInsurancesValue.setVisibility(View.VISIBLE);
				}else{
					mShippingInsurancesTitle.setVisibility(View.GONE);
					mShippingInsurancesValue.setVisibility(View.GONE);
				}
				
				// The duty insurance rows appear only when the model allows duty insurance and the
				// flag is 1. Otherwise they stay hidden.
				if (mCheckoutDetailModel.is_show_duty_insurance) {
					mInsuranceDuty.setChecked(mInsuranceDutyChecked == 1 ? true : false);
					if(mInsuranceDutyChecked == 1){
						mInsuranceDutyAndTaxTitle.setVisibility(View.VISIBLE);
						mInsuranceDutyAndTaxValue.setVisibility(View.VISIBLE);
					}else{
						mInsuranceDutyAndTaxTitle.setVisibility(View.GONE);
						mInsuranceDutyAndTaxValue.setVisibility(View.GONE);
					}

				} else {
					mInsuranceDutyAndTaxTitle.setVisibility(View.GONE);
					mInsuranceDutyAndTaxValue.setVisibility(View.GONE);
				}
			
			}
			
			if (!isDutyAndTaxVisible) {
				mDutyAndTaxTitle.setVisibility(View.GONE);
				mDutyAndTaxValue.setVisibility(View.GONE);
			}

			if (!isShippingChargeVisible) {
				mShippingChargesTitle.setVisibility(View.GONE);
				mShippingChargesValue.setVisibility(View.GONE);
			}

			// The reward deduction is the selected limit reward amount plus the store credit
			// payment_amount, counted only when the credit box is checked.
			double limitRewardDouble = 0;
			double rewardDouble = 0;
			if (mSelectLimitRewardItem != null) {
				limitRewardDouble = Double.parseDouble(mSelectLimitRewardItem.amount);
			}

			if (mUseReward.isChecked()) {
				rewardDouble = Double.parseDouble(mCheckoutDetailModel.storeCredits.payment_amount);
			}

			
			double SumDouble = limitRewardDouble + rewardDouble;
			if (SumDouble > 0) {
				mRewardTotal.setText(AppConfigUtil.getInstance().getCurrencyFormat(SumDouble));
				mRewardTitle.setVisibility(View.VISIBLE);
				mRewardTotal.setVisibility(View.VISIBLE);
				
				// With store credit checked, both total fields show the server's extra_amount, the
				// amount still owed, instead of a local subtraction.
				if (mUseReward.isChecked()) {
					mSummTotalValue.setText(AppConfigUtil.getInstance().getCurrencyFormat(mCheckoutDetailModel.storeCredits.extra_amount));
					mGrandtotalValue.setText(AppConfigUtil.getInstance().getCurrencyFormat(mCheckoutDetailModel.storeCredits.extra_amount));
				} else {
					// Otherwise the deduction is subtracted from the "ot_total" price. For
					// example, "40.00" minus a limit reward of 5.00 gives 35.00, rounded to two
					// decimals.
					double totalv = Double.parseDouble(grandtotal);
					
					totalv = totalv - SumDouble;
					String price = AppUtil.round(totalv, 2);
					mGrandPrice = price;
					mSummTotalValue.setText(AppConfigUtil.getInstance().getCurrencyFormat(price));
					mGrandtotalValue.setText(AppConfigUtil.getInstance().getCurrencyFormat(price));
				}

			} else {
				// With no deduction, the reward row is hidden and the totals keep the server
				// values set in the loop.
				mRewardTitle.setVisibility(View.GONE);
				mRewardTotal.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Fetches the checkout detail for the current preorder id and order_id. The reply is handled
	 * in onSuccess.
	 */
	private void getCheckoutDetail() {
		CheckOutDetailRequest request = new CheckOutDetailRequest(this);
		request.get(mUnPreorderid, order_id);
	}

	/**
	 * This update, and the ones below, send the model's preorder id and both insurance flags plus
	 * the one changed value, then show the progress bar. onSuccess or onFailure hides it again.
	 * Each one reads mCheckoutDetailModel, so it needs a loaded model.
	 */
	private void updateShippingAddress(final String addressID) {
		ShippingAddressRequest request = new ShippingAddressRequest(this);
		request.get(mCheckoutDetailModel.unique_preorder_id, mShipInsuranceChecked, mInsuranceDutyChecked, addressID);
		showProgressBar();
	}

	private void getShippingCoupon(RequestType requestType, final String coupon_code) {
		// The same code field value is sent whether the coupon is being applied or removed.
		if (RequestType.TYPE_REMOVE_COUPON_GET == requestType) {
			ShippingCouponRemoveRequest request = new ShippingCouponRemoveRequest(this);
			request.get(mCheckoutDetailModel.unique_preorder_id, mShipInsuranceChecked, mInsuranceDutyChecked, coupon_code);
		} else {
			ShippingCouponUpdateRequest request = new ShippingCouponUpdateRequest(this);
			request.get(mCheckoutDetailModel.unique_preorder_id, mShipInsuranceChecked, mInsuranceDutyChecked, coupon_code);
		}
		showProgressBar();
	}

	private void updateShippingMethod(String sm_code) {
		ShippingMethodRequest request = new ShippingMethodRequest(this);
		request.get(mCheckoutDetailModel.unique_preorder_id, mShipInsuranceChecked, mInsuranceDutyChecked, sm_code);
		showProgressBar();
	}

	private void getShippingInsurance() {
		// Sent only when the model, its preorder id and its selected shipping method code are all
		// present. Otherwise nothing happens and no progress bar appears.
		if (mCheckoutDetailModel != null && mCheckoutDetailModel.unique_preorder_id != null && mCheckoutDetailModel.selected_shipping_method_code != null) {
			ShippingInsuranceRequest request = new ShippingInsuranceRequest(this);
			request.get(mCheckoutDetailModel.unique_preorder_id, mShipInsuranceChecked, mInsuranceDutyChecked, mCheckoutDetailModel.selected_shipping_method_code);
			showProgressBar();
		}
	}

	private void getInsuranceDutyAndTax() {
		InsuranceDutyAndTaxRequest request = new InsuranceDutyAndTaxRequest(this);
		request.get(mCheckoutDetailModel.unique_preorder_id, mShipInsuranceChecked, mInsuranceDutyChecked, mCheckoutDetailModel.selected_shipping_method_code);
		showProgressBar();
	}

	private void updateLimitReward(final String snapshot_id) {
		CheckoutLimitRewardUpdate request = new CheckoutLimitRewardUpdate(this);
		request.get(mCheckoutDetailModel.unique_preorder_id, mShipInsuranceChecked, mInsuranceDutyChecked, mCheckoutDetailModel.selected_shipping_method_code, snapshot_id);
		showProgressBar();
	}

	private void updatePaymentMethod(String pm_code) {
		PaymentMethodRequest request = new PaymentMethodRequest(this);
		request.get(mCheckoutDetailModel.unique_preorder_id, mShipInsuranceChecked, mInsuranceDutyChecked, pm_code);
		showProgressBar();
	}

	/**
	 * Sends the whole model with both insurance flags and the two reward checkbox states.
	 */
	private void getPlaceorder() {
		PlaceorderRequest request = new PlaceorderRequest(this);
		request.get(mCheckoutDetailModel, mShipInsuranceChecked, mInsuranceDutyChecked, mUseReward.isChecked(), mUseLimitReward.isChecked());
		showProgressBar();
	}

	@Override
	public void onClick(final View v) {
		// Clicks before the first model has loaded do nothing, because every branch below reads
		// the model.
		if (mCheckoutDetailModel == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.place_order:
			// hint user no shipping method can be used
			if ("-1".equals(mCheckoutDetailModel.selected_shipping_method_code)) {
				Toast.makeText(this, getString(R.string.shipping_method_not_available_message), Toast.LENGTH_LONG).show();
				break;
			}
			
			if ("-1".equals(mCheckoutDetailModel.selected_shipping_address_id)) {
				Toast.makeText(this, getString(R.string.address_not_available_message), Toast.LENGTH_LONG).show();
				break;
			}

			if (!mCheckoutDetailModel.isValidAddress) {
				Toast.makeText(this, getString(R.string.empty_shipping_address), Toast.LENGTH_LONG).show();
				break;
			}

			// Store credit or a limit reward requires password confirmation before ordering. Store
			// credit that covers the whole order skips the payment-method check, since the code is
			// then "store".
			if (mUseReward.isChecked()) {// 余额支付勾选
				if(mCheckoutDetailModel.storeCredits.extra_amount.equals("0")){//不用其他支付，直接余额支付
					showPasswordConfirmDialog();
				}else{
					mPaymentMethod.setEnabled(true);
					mPaymentMethod.setTextColor(getResources().getColor(R.color.checkout_payment_item_color));
					
					if (!mCheckoutDetailModel.selected_payment_method_code.equals("-1")) {// 用使用其它支付
						showPasswordConfirmDialog();
					} else {
						Toast.makeText(this, getString(R.string.payment_method_not_available), Toast.LENGTH_LONG).show();
					}
				}
			} else if (mUseLimitReward.isChecked()) {
				if ("-1".equals(mCheckoutDetailModel.selected_payment_method_code)) {
					Toast.makeText(this, getString(R.string.payment_method_not_available), Toast.LENGTH_LONG).show();
					break;
				} else {
					showPasswordConfirmDialog();
				}
			} else {
				// Without any rewards, a valid payment method is enough and the order is placed
				// with no password prompt.
				if ("-1".equals(mCheckoutDetailModel.selected_payment_method_code)) {
					Toast.makeText(this, getString(R.string.payment_method_not_available), Toast.LENGTH_LONG).show();
					break;
				} else {
					getPlaceorder();
				}
			}

			break;
		case R.id.apply_coupon_code_button:
			// Remembers the code typed in the field and sends it to the server.
			coupon_code = mCoupEdit.getText().toString();
			if (isApply) {
				getShippingCoupon(RequestType.TYPE_UPDATE_COUPON_GET, coupon_code);
			} else {
				getShippingCoupon(RequestType.TYPE_REMOVE_COUPON_GET, coupon_code);
			}
			LoggerFactory.GAEventTrack(this, "UI", "/ShoppingCart/PlaceOrder/Coupon", "使用赠券", null);
			break;
		case R.id.choice_shipping_method:
			showShipMethodSelect();
			break;
		case R.id.payment_method:
			showPaymentMethodSelect();
			break;
		case R.id.show_shipping_address:
			Intent addressBookIntent = new Intent(this, MyAddressBookActivity.class);
			addressBookIntent.putExtra("type", "TYPE_PLACEORDER");
			addressBookIntent.putExtra("SELECTED_SHIPPING_ADDRESS_ID", mCheckoutDetailModel.selected_shipping_address_id);
			addressBookIntent.putExtra("unique_preorder_id", ""+mUnPreorderid);
			// The result comes back as request code 100 in onActivityResult.
			startActivityForResult(addressBookIntent, 100);
			overridePendingTransition(R.anim.new_alpha_in, R.anim.out_alpha_int);
			LoggerFactory.GAEventTrack(this, "UI", "/ShoppingCart/PlaceOrder/ShippingAddress", "选择配送地址", null);
			break;
		case R.id.enter_coupon_code_header:
			if (!mIsCounpShow) {
				mCounpNarrow.setImageResource(R.drawable.arrow_open);
				mCoupView.setVisibility(View.VISIBLE);
			} else {
				mCounpNarrow.setImageResource(R.drawable.arrow_closure);
				mCoupView.setVisibility(View.GONE);
			}
			// The expand state is flipped after the view has been updated to match the old state.
			mIsCounpShow = mIsCounpShow ? false : true;
			break;

		case R.id.ship_insurance:
			// A CheckBox has already toggled by the time its click listener runs, so isChecked()
			// gives the new state.
			mShipInsuranceChecked = !mShipInsurance.isChecked() ? 0 : 1;
			logger.d(" onCheckedChanged=========mShipInsuranceChecked = " + mShipInsuranceChecked);
			getShippingInsurance();
			break;
		case R.id.checkbox_insurance_duty:
			mInsuranceDutyChecked = !mInsuranceDuty.isChecked() ? 0 : 1;
			getInsuranceDutyAndTax();
			break;
		case R.id.ship_insurance_price:
			// Tapping the price text toggles the box by hand, then follows the same path as
			// tapping the box itself.
			mShipInsurance.setChecked(!mShipInsurance.isChecked());
			mShipInsuranceChecked = !mShipInsurance.isChecked() ? 0 : 1;
			getShippingInsurance();
			break;
		case R.id.insurance_duty_price:
			mInsuranceDuty.setChecked(!mInsuranceDuty.isChecked());
			mInsuranceDutyChecked = !mInsuranceDuty.isChecked() ? 0 : 1;
			getInsuranceDutyAndTax();
			break;
		case R.id.checkbox_limit_rewards:
			String snapshot_id = "0";
			if(mUseLimitReward.isChecked()){
				// Checking the box reuses the last chosen snapshot, or else the first offered
				// limit reward. Unchecking sends "0", meaning none.
				snapshot_id = mSnapshotId != null ? mSnapshotId : mCheckoutDetailModel.mLimitRewardsList.get(0).snapshot_id;
			}
			updateLimitReward(snapshot_id);
			break;
		case R.id.limit_rewards:
			showLimitRewardsSelect();
			break;
		case R.id.checkbox_rewards:
			// Store credit is handled on the device without a request: the current model is
			// redrawn and the payment picker is enabled or disabled. When the box is checked,
			// setCheckOutData already sets the code, and this branch then applies the disabled
			// color.
			if (mUseReward.isChecked()) {
				setCheckOutData(mCheckoutDetailModel);
				isUseReward = true;
				mPaymentMethod.setEnabled(false);
				if (mCheckoutDetailModel.storeCredits.extra_amount.equals("0")) {
					mCheckoutDetailModel.selected_payment_method_code = "store";
					mPaymentMethod.setEnabled(false);
					mPaymentMethod.setTextColor(getResources().getColor(R.color.checkout_payment_item_disable_color));
				} else {
					mCheckoutDetailModel.selected_payment_method_code = mOriginSelectPaymentMethod;
					mPaymentMethod.setEnabled(true);
					mPaymentMethod.setTextColor(getResources().getColor(R.color.payment_method_textview_active));
				}
			} else {
				// Unchecking restores the original payment code before redrawing, so the redraw
				// shows that method again.
				mCheckoutDetailModel.selected_payment_method_code = mOriginSelectPaymentMethod;
				setCheckOutData(mCheckoutDetailModel);
				isUseReward = false;
				mPaymentMethod.setEnabled(true);
				mPaymentMethod.setTextColor(getResources().getColor(R.color.checkout_payment_item_color));
			}

			break;
		case R.id.insurance_dutyandtax_question:
			// The explanation is shown only when the model provides duty insurance compensation
			// details.
			if(mCheckoutDetailModel.mMaxDutyInsuranceCompensation != null){
				MaxDutyInsuranceCompensation maxDutyInsuranceCompensation = mCheckoutDetailModel.mMaxDutyInsuranceCompensation;
				showShippingInsuranceReason(maxDutyInsuranceCompensation.description);
			}
			break;
		case R.id.ship_insurance_question:
			String message = mContext.getString(R.string.whatis_ship_insurance);
			showShippingInsuranceReason(message);
			break;
		case R.id.no_address_tips:
			Intent addressIntent = new Intent(this, AddressActivity.class);
			addressIntent.putExtra("is_show_delete_btn", true);
			addressIntent.putExtra("type", "TYPE_CHECKOUT");
			addressIntent.putExtra("EDIT_TYPE", "EDIT_TYPE_NEW");
			addressIntent.putExtra("unique_preorder_id", ""+mUnPreorderid);
			// The result comes back as request code 101 and is applied through
			// refreshCheckOutData.
			startActivityForResult(addressIntent, 101);
			overridePendingTransition(R.anim.new_alpha_in, R.anim.out_alpha_int);
			LoggerFactory.GAEventTrack(this, "UI", "/ShoppingCart/PlaceOrder/ShippingAddress", "新增配送地址", null);
			break;
		}
	}

	/**
	 * Shows a message dialog with a single OK button that only dismisses it.
	 */
	public void showShippingInsuranceReason(final String message) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.invalid_card, null);
		TextView messageTextView = (TextView) contentView.findViewById(R.id.invalid_message);
		messageTextView.setText(message);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setContentView(contentView);
		builder.setPositiveButton(R.string.ok_string, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				if (PlaceOrderActivity.this != null && !PlaceOrderActivity.this.isFinishing()) {
					dialog.dismiss();
				}
			}
		});
		CustomDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Asks for the account password before an order that uses rewards. The email comes from the
	 * "pref_email" preference. OK passes the typed password to doLogin, and Cancel only closes the
	 * dialog, so no order is sent.
	 */
	public void showPasswordConfirmDialog() {
		// input password
		final String emails = FileUtil.loadString(mContext, "pref_email");

		ibuilder = new CustomDialog.Builder(this);
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_checkout_confirm, null);
		final EditText editText = (EditText) contentView.findViewById(R.id.passwd);
		TextView emailtTextView = (TextView) contentView.findViewById(R.id.customer_email);
		emailtTextView.setText(getResources().getString(R.string.email) + ": " + emails);
		TextView descTextView = (TextView) contentView.findViewById(R.id.input_password_prompt);
		descTextView.setText("    " + getResources().getString(R.string.string_input_password_prompt));
		ibuilder.setContentView(contentView);
		ibuilder.setTitle(R.string.authentication);
		ibuilder.setPositiveButton(R.string.ok_string, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				if (PlaceOrderActivity.this != null && !PlaceOrderActivity.this.isFinishing()) {
					dialog.dismiss();
					String password = editText.getText().toString();
					doLogin(emails, password);
				}
			}
		});
		ibuilder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				if (PlaceOrderActivity.this != null && !PlaceOrderActivity.this.isFinishing()) {
					dialog.dismiss();
				}
			}
		});
		CustomDialog dialog = ibuilder.create();
		dialog.show();
	}

	/**
	 * Tells the user the password was rejected. "Try again" reopens the password dialog, and
	 * cancel drops the order attempt.
	 */
	public void showPasswordInvalidDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(R.string.password_invalid);
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				if (PlaceOrderActivity.this != null && !PlaceOrderActivity.this.isFinishing()) {
					dialog.dismiss();
				}
			}
		});
		builder.setPositiveButton(getResources().getString(R.string.string_try_again), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				if (PlaceOrderActivity.this != null && !PlaceOrderActivity.this.isFinishing()) {
					dialog.dismiss();
					showPasswordConfirmDialog();
				}
			}
		});
		CustomDialog invalidDialog = builder.create();
		invalidDialog.show();
	}

	/**
	 * Passwords that are empty or shorter than 5 characters are rejected on the device with no
	 * request sent, so "abcd" fails and "abcde" goes through. A successful login continues in
	 * onSuccess, which places the order. A failed login shows the failure message in onFailure.
	 */
	public void doLogin(String email, String password) {
		if (TextUtils.isEmpty(password)) {
			showPasswordInvalidDialog();
		} else if (password.length() < 5) {
			showPasswordInvalidDialog();
		} else {
			try {
				// If encryption throws, pass keeps its earlier value, which is null on the first
				// try.
				pass = AppUtil.encryptDES(password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			LoginRequest request = new LoginRequest(this);
			request.get(email, pass);
			showProgressBar();
		}
	}

	/**
	 * A reply that lists coupons switches the button to remove mode, hides the code entry and
	 * shows the first coupon's code, amount and expiry. A reply with no coupons leaves apply mode
	 * in place. onSuccess then redraws the rest of the screen from the same model.
	 */
	private void onCouponUpdate(Object result) {
		if (result instanceof CheckoutDetailModel) {
			CheckoutDetailModel model = (CheckoutDetailModel) result;
			if (model.mCouponList != null && model.mCouponList.size() > 0) {
				isApply = false;
				mCoupButton.setText(mResources.getString(R.string.place_order_remove));
				mCoupLayout.setVisibility(View.GONE);
				mCoupEdit.setVisibility(View.GONE);
				mCoupTips.setVisibility(View.VISIBLE);
				Coupon coupon = model.mCouponList.get(0);
				mCoupTips.setText(getString(R.string.coup_activited_tip, coupon.coupon_code, coupon.coupon_amount, coupon.coupon_expire_date));
			} else {
				isApply = true;
				mCoupButton.setText(mResources.getString(R.string.place_order_apply));
			}
		}
	}

	/**
	 * Returns the coupon controls and summary rows to apply mode whatever the reply contains.
	 */
	private void onCouponRemove(Object result) {
		isApply = true;
		mCoupButton.setText(mResources.getString(R.string.place_order_apply));
		mCoupLayout.setVisibility(View.VISIBLE);
		mCoupEdit.setVisibility(View.VISIBLE);
		mCoupTips.setVisibility(View.GONE);

		mSummCouponTitle.setVisibility(View.GONE);
		mSummCouponTotal.setVisibility(View.GONE);
	}

	private void onDoCallBack(CallbackModel callback) {
		// Only a callback naming the shopping cart API returns to the existing cart screen,
		// reordered to the front, and closes checkout. Any other callback is ignored.
		if (callback != null && callback.api.contains("vela.shoppingcart.get")) {
			if (mLoadingInfoView.getVisibility() != View.VISIBLE) {
				showProgressBar();
			}
			Intent intent = new Intent(this,ShoppingCartActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(R.anim.new_alpha_in, R.anim.out_alpha_int);
			finish();
		}
	}

	private void onGetPlaceOrder(CallbackModel callback) {
		// A callback naming the checkout detail API gives a new preorder id as a string. The id is
		// adopted and the checkout detail is fetched again.
		if (callback != null && callback.api.contains("vela.checkout.detail.get")) {
			mUnPreorderid = Integer.parseInt(callback.unique_preorder_id);
			getCheckoutDetail();
			showProgressBar();
		}
	}

	/**
	 * Redraws the whole screen from one model. setPaymentmethod must run before setSummryView,
	 * because it sets mSelectLimitRewardItem and the store-credit state that the summary uses for
	 * the reward deduction.
	 */
	private void setCheckOutData(Object result) {
		mLoadingInfoView.setVisibility(View.GONE);
		mSummryView.setVisibility(View.VISIBLE);
		mCheckoutDetailModel = (CheckoutDetailModel) result;
		if (mCheckoutDetailModel != null) {
			logger.v("111111111111 check id = " + mCheckoutDetailModel.unique_preorder_id);
			mUnPreorderid = Integer.parseInt(mCheckoutDetailModel.unique_preorder_id);
			if(!isHasUnPreorderid){
				// The cart fragment gets the preorder id only the first time, and only if none
				// came in through the intent.
				ShoppingCartFragment.reSetUnPreorderId(mUnPreorderid);
				isHasUnPreorderid = true;
			}
			if(mCheckoutDetailModel.mAddressFormatList == null || mCheckoutDetailModel.mAddressFormatList.size() == 0){
				mShipAddressLayout.setVisibility(View.GONE);
				mNoAddressTips.setVisibility(View.VISIBLE);
			}else{
				mShipAddressLayout.setVisibility(View.VISIBLE);
				mNoAddressTips.setVisibility(View.GONE);
				setShipAddress();
			}
			
			// With no shipping methods, shipping, payment, coupon and insurance controls are
			// disabled and the place-order button is hidden. A later model that has methods turns
			// them back on.
			if(mCheckoutDetailModel.mShippingMethodList == null || mCheckoutDetailModel.mShippingMethodList.size() == 0){
				mShipMethod.setEnabled(false);
				mShipMethod.setText(mResources.getString(R.string.shipping_method_not_available_messages_));
				mPaymentMethod.setEnabled(false);
				mPaymentMethod.setTextColor(getResources().getColor(R.color.payment_method_textview_default));
				
				mCoupLayout.setClickable(false);
				mShipInsurance.setClickable(false);
				mInsuranceDuty.setClickable(false);
				mPlaceorderButton.setVisibility(View.GONE);
			}else{
				mShipMethod.setEnabled(true);
				mInsuranceDuty.setClickable(true);
				mPaymentMethod.setEnabled(true);
				mPaymentMethod.setTextColor(getResources().getColor(R.color.payment_method_textview_active));
				
				mCoupLayout.setClickable(true);
				mShipInsurance.setClickable(true);
				mPlaceorderButton.setVisibility(View.VISIBLE);
				setShipMethod();
			}
			
			setPaymentmethod();
			setSummryView();
			// The model's session key, when present, replaces the stored one.
			if(!TextUtils.isEmpty(mCheckoutDetailModel.checkout_sessionkey)){
				logger.d("setCheckOutData sessionKey updated");
				AppUtil.handleSessionKey(mContext, 1, mCheckoutDetailModel.checkout_sessionkey);
			}
			if(!TextUtils.isEmpty(mCheckoutDetailModel.result_message)){
				Toast.makeText(this, mCheckoutDetailModel.result_message, Toast.LENGTH_LONG).show();
				
				// The server message is cleared after it is shown, so redrawing this same model,
				// as the store credit checkbox does, does not show the toast again.
				mCheckoutDetailModel.result_message = null;
			}
		}
	}

	@Override
	public void onRefresh() {
		getCheckoutDetail();
		mLoadingInfoView.showLoading();
		mSummryView.setVisibility(View.GONE);
	}

	/**
	 * A new adapter and bottom dialog are made each time from the model's shipping method list. If
	 * the list is null, nothing opens.
	 */
	private void showShipMethodSelect() {
		if (mCheckoutDetailModel != null && mCheckoutDetailModel.mShippingMethodList != null) {
			View view = LayoutInflater.from(this).inflate(R.layout.pop_listview, null);
			ListView menuList = (ListView) view.findViewById(R.id.pop_listview);
			mShipMethodListAdapter = new ShipMethodListAdapter(this, mCheckoutDetailModel.mShippingMethodList);
			menuList.setAdapter(mShipMethodListAdapter);
			menuList.setOnItemClickListener(mShipMethodListAdapter);
			mPopDialog = IOSBottomPopDialog.showAlert(view);
		}
	}

	/**
	 * Lists shipping methods with title, price and description. A tapped row sends the chosen
	 * sm_code to the server and closes the picker.
	 */
	public class ShipMethodListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private ArrayList<ShippingMethod> shipmethodList;

		public ShipMethodListAdapter(final Context context, final ArrayList<ShippingMethod> list) {
			shipmethodList = list;
		}

		@Override
		public int getCount() {
			return shipmethodList != null ? shipmethodList.size() : 0;
		}

		@Override
		public Object getItem(final int position) {
			return shipmethodList != null ? shipmethodList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			MethodHolder holder = null;
			if (convertView == null) {
				holder = new MethodHolder();
				View v = mInflater.inflate(R.layout.list_item, null);
				holder.methodTitle = (TextView) v.findViewById(R.id.list_item_title);
				holder.money = (TextView) v.findViewById(R.id.list_item_number);
				holder.time = (TextView) v.findViewById(R.id.list_item_time);
				v.setTag(holder);
				holder.methodTitle.setText(shipmethodList.get(position).title);
				holder.money.setText(AppConfigUtil.getInstance().getCurrencyFormat(shipmethodList.get(position).price));
				// The last character of the description is dropped, so "3-5 days." becomes "3-5
				// days". An empty description stays empty because of Math.max, and then the time
				// view is left as it is.
				String desc = shipmethodList.get(position).description.substring(0, Math.max(0, shipmethodList.get(position).description.length() - 1));
				if (!TextUtils.isEmpty(desc)) {
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(desc);
				}
				return v;
			} else {
				holder = (MethodHolder) convertView.getTag();
			}
			holder.methodTitle.setText(shipmethodList.get(position).title);
			holder.money.setText(AppConfigUtil.getInstance().getCurrencyFormat(shipmethodList.get(position).price));
			String desc = shipmethodList.get(position).description.substring(0, Math.max(0, shipmethodList.get(position).description.length() - 1));
			if (!TextUtils.isEmpty(desc)) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(desc);
			}
			return convertView;
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// The model's list is indexed by position. It is the same list this adapter was given
			// in showShipMethodSelect.
			String sm_code = mCheckoutDetailModel.mShippingMethodList.get(position).sm_code;
			updateShippingMethod(sm_code);
			if (mPopDialog != null) {
				mPopDialog.dismiss();
			}
		}

	}

	/**
	 * View holder kept in each row's tag. The payment and limit-reward adapters fill only
	 * methodTitle.
	 */
	private class MethodHolder {
		TextView methodTitle;
		TextView money;
		TextView time;
	}

	/**
	 * Shows the filtered list built by setPaymentmethod, so "-1" entries cannot be picked.
	 */
	private void showPaymentMethodSelect() {
		View view = LayoutInflater.from(this).inflate(R.layout.pop_listview, null);
		ListView menuList = (ListView) view.findViewById(R.id.pop_listview);
		mPaymentMethodListAdapter = new PaymentMethodListAdapter(PlaceOrderActivity.this, mPaymentMethodList);
		menuList.setAdapter(mPaymentMethodListAdapter);
		menuList.setOnItemClickListener(mPaymentMethodListAdapter);
		mPopDialog = IOSBottomPopDialog.showAlert(view);
	}

	/**
	 * Lists payment method titles. A tapped row sends its pm_code to the server and closes the
	 * picker.
	 */
	public class PaymentMethodListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private ArrayList<PaymentMethod> paymethodList;

		public PaymentMethodListAdapter(final Context context, final ArrayList<PaymentMethod> list) {
			paymethodList = list;
		}

		@Override
		public int getCount() {
			return paymethodList != null ? paymethodList.size() : 0;
		}

		@Override
		public Object getItem(final int position) {
			return paymethodList != null ? paymethodList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			MethodHolder holder = null;
			if (convertView == null) {
				holder = new MethodHolder();
				View v = mInflater.inflate(R.layout.list_item, null);
				holder.methodTitle = (TextView) v.findViewById(R.id.list_item_title);
				v.setTag(holder);
				holder.methodTitle.setText(paymethodList.get(position).title);
				return v;
			} else {
				holder = (MethodHolder) convertView.getTag();
			}
			holder.methodTitle.setText(paymethodList.get(position).title);
			return convertView;
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

			String pm_code = paymethodList.get(position).pm_code;
			updatePaymentMethod(pm_code);
			if (mPopDialog != null) {
				mPopDialog.dismiss();
			}
		}

	}

	/**
	 * Reads mLimitRewardsList from the model, so it needs a loaded model. onClick's guard ensures
	 * that.
	 */
	private void showLimitRewardsSelect() {
		View view = LayoutInflater.from(this).inflate(R.layout.pop_listview, null);
		ListView menuList = (ListView) view.findViewById(R.id.pop_listview);
		mLimitRewardsAdapter = new LimitRewardsListAdapter(PlaceOrderActivity.this, mCheckoutDetailModel.mLimitRewardsList);
		menuList.setAdapter(mLimitRewardsAdapter);
		menuList.setOnItemClickListener(mLimitRewardsAdapter);
		mPopDialog = IOSBottomPopDialog.showAlert(view);
	}

	/**
	 * Lists limit rewards by description. A tapped row sends its snapshot id to the server and
	 * closes the picker if it is showing.
	 */
	public class LimitRewardsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private ArrayList<LimitRewardItem> limitRewardsList;

		public LimitRewardsListAdapter(final Context context, final ArrayList<LimitRewardItem> list) {
			limitRewardsList = list;
		}

		@Override
		public int getCount() {
			return limitRewardsList != null ? limitRewardsList.size() : 0;
		}

		@Override
		public Object getItem(final int position) {
			return limitRewardsList != null ? limitRewardsList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			MethodHolder holder = null;
			if (convertView == null) {
				holder = new MethodHolder();
				View v = mInflater.inflate(R.layout.list_item, null);
				holder.methodTitle = (TextView) v.findViewById(R.id.list_item_title);
				v.setTag(holder);
				holder.methodTitle.setText(limitRewardsList.get(position).description);
				return v;
			} else {
				holder = (MethodHolder) convertView.getTag();
			}
			holder.methodTitle.setText(limitRewardsList.get(position).description);
			return convertView;
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

			// The snapshot is stored first, so later checking the limit-reward box reuses this
			// choice instead of the first offered reward.
			mSnapshotId = limitRewardsList.get(position).snapshot_id;
			updateLimitReward(mSnapshotId);
			if (mPopDialog != null && mPopDialog.isShowing()) {
				mPopDialog.dismiss();
			}
			LoggerFactory.GAEventTrack(mContext, "UI", "/ShoppingCart/PlaceOrder/updateLimitReward", "3.7 select limit rewards:" + limitRewardsList.get(position).description, null);
		}

	}

	/**
	 * The limit reward matching the model's selected snapshot. setPaymentmethod sets it or clears
	 * it to null, and setSummryView subtracts its amount.
	 */
	private LimitRewardItem mSelectLimitRewardItem;
	private String mSnapshotId;

	private String coupon_code;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (mCheckoutDetailModel == null) {
			return;
		}
		switch (buttonView.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {
		// The progress bar from any earlier request is hidden before the result is routed.
		hideProgressBar();
		switch (requestType) {
		case TYPE_UPDATE_COUPON_GET:
		case TYPE_REMOVE_COUPON_GET:
		case TYPE_CHECKOUT_DETAIL_GET:
		case TYPE_PAYPALEXPRESS_DETAIL_GET:
		case TYPE_CHANGE_ADDRESS_GET:
		case TYPE_SHIPPING_DUTY_GET:
		case TYPE_SHIPPING_INSURANCE_GET:
		case TYPE_INSURANCE_DUTY_AND_TAX_GET:
		case TYPE_UPDATE_SHIPPING_METHOD_GET:
		case TYPE_CHECKOUT_LIMITREWARD_UPDATE:
		case TYPE_UPDATE_PAYMENT_METHOD_GET:
			// Coupon replies first update the coupon controls. A checkout detail reply resets
			// mRetryCount. After that, each type in this group is handled the same way.
			if (RequestType.TYPE_UPDATE_COUPON_GET == requestType) {
				onCouponUpdate(result);
			} else if (RequestType.TYPE_REMOVE_COUPON_GET == requestType) {
				onCouponRemove(result);
			} else if (RequestType.TYPE_CHECKOUT_DETAIL_GET == requestType) {
				mRetryCount = 0;
			}
			// A CallbackModel may send the user back to the cart. A CheckoutDetailModel redraws
			// the whole screen.
			if (result instanceof CallbackModel) {
				onDoCallBack((CallbackModel) result);
			} else if (result instanceof CheckoutDetailModel) {
				setCheckOutData(result);
			}
			break;
		case TYPE_PLACEORDER_GET:
			// A CallbackModel may reload checkout under a new preorder id. A PaymentDetail starts
			// payment.
			if (result instanceof CallbackModel) {
				onGetPlaceOrder((CallbackModel) result);
			} else if (result instanceof PaymentDetail) {
				PaymentDetail paymentDetail = (PaymentDetail) result;
				// With payInfo, payment goes through Alipay and its outcome comes back to
				// mHandler. Otherwise the payment URLs, the session key and the shown payment
				// title go to the web view.
				if (paymentDetail.payInfo != null) {
					Alipay alipay = new Alipay(mHandler, this);
					alipay.pay(paymentDetail.payInfo);
				} else {
					Intent intent = new Intent(this, PaymentWebViewActivity.class);
					intent.putExtra("fromType", "placeOrder");
					intent.putExtra("url", paymentDetail.payment_url);
					intent.putExtra("payment_return_url", paymentDetail.return_url);
					intent.putExtra("payment_cancel_url", paymentDetail.cancel_url);
					intent.putExtra("checkoutsessionkey", mCheckoutDetailModel.checkout_sessionkey);
					intent.putExtra("title", mPaymentMethod.getText().toString());
					startActivity(intent);
					overridePendingTransition(R.anim.new_alpha_in, R.anim.out_alpha_int);
				}
				// Once payment starts, the cart's preorder id is reset to 0 so the next checkout
				// starts from scratch.
				ShoppingCartFragment.reSetUnPreorderId(0);
			}
			break;
		case TYPE_USER_LOGIN:
			logger.d("login onSuccess");
			// After a successful login the encrypted password is saved under "pref_passwd" when it
			// is non-empty, and the order is placed.
			if(!TextUtils.isEmpty(pass)){
				FileUtil.saveString(this, "pref_passwd", pass);
			}
			getPlaceorder();
			break;

		}
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		hideProgressBar();
		if (result != null) {
			// A non-null failure result is cast to String and shown as a toast.
			Toast.makeText(this, (String) result, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Receives the Alipay result as message 1, with the raw result string in obj, parsed by
	 * PayResult.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				
				PayResult payResult = new PayResult((String) msg.obj);

				payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// Status "9000" opens the success screen with the session key, closes checkout and
				// sends the checkout-success intent.
				if (TextUtils.equals(resultStatus, "9000")) {
					Intent intent = new Intent(PlaceOrderActivity.this, CheckoutSuccessActivity.class);
					intent.putExtra("checkoutsessionkey", mCheckoutDetailModel.checkout_sessionkey);
					PlaceOrderActivity.this.startActivity(intent);
					PlaceOrderActivity.this.overridePendingTransition(R.anim.new_alpha_in, R.anim.out_alpha_int);
					PlaceOrderActivity.this.finish();
					AppUtil.sendCheckOutSuccessIntent();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PlaceOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {

						Toast.makeText(PlaceOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

}
