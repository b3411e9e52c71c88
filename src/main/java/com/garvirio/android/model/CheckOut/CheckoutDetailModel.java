/*
 * Mutable holder for checkout state: the selected address, country, shipping, payment and coupon
 * codes, the session key and token, and the option lists, cart items and totals those choices are
 * made from. It has no logic of its own, so callers fill and read the public fields directly.
 */
package com.garvirio.android.model.CheckOut;

import com.garvirio.android.model.AddressFormat;
import com.garvirio.android.model.CartItem;
import com.garvirio.android.model.InsuranceDutyAndTax;
import com.garvirio.android.model.MaxDutyInsuranceCompensation;
import com.garvirio.android.model.Order.Coupon;
import com.garvirio.android.model.Order.OrderTotal;
import com.garvirio.android.model.Order.StoreCredits;
import com.garvirio.android.request.shoppingcart.ShopingCartListRequest;

import java.util.ArrayList;

public class CheckoutDetailModel {
	/**
	 * Boxed Boolean, so it is null until set, and unboxing it before assignment throws.
	 */
	public Boolean isValidAddress;
	public String checkout_sessionkey;
	public String checkout_token;
	public String total_items_count;
	public String selected_shipping_address_id;
	public String selected_country_id;
	public String selected_shipping_method_code;
	public String selected_payment_method_code;
	public String selected_coupon_code;
	public String unique_preorder_id;
	public String result_message;
	public ShippingInsurance shipping_insurances;
	public Boolean is_show_duty_insurance;
	public InsuranceDutyAndTax mInsurancesDutyAndTax;
	public String selected_limit_reward_snapshot_id;

	public MaxDutyInsuranceCompensation mMaxDutyInsuranceCompensation;

	/**
	 * Every list starts empty rather than null, so callers can iterate or add without checks
	 * unless a field is reassigned.
	 */
	public ArrayList<CartItem> mCartItemList = new ArrayList<CartItem>();
	public ArrayList<Coupon> mCouponList = new ArrayList<Coupon>();
	public ArrayList<AddressFormat> mAddressFormatList = new ArrayList<AddressFormat>();
	public ArrayList<ShippingMethod> mShippingMethodList = new ArrayList<ShippingMethod>();
	public ArrayList<LimitRewardItem> mLimitRewardsList = new ArrayList<LimitRewardItem>();
	public ArrayList<PaymentMethod> mPaymentMethodList = new ArrayList<PaymentMethod>();
	public ArrayList<OrderTotal> OrderTotalList = new ArrayList<OrderTotal>();
	public StoreCredits storeCredits;
	public Boolean shipping_duty_selected;
	public ArrayList<String> shipping_duties = new ArrayList<String>();
	/**
	 * Defaults to 0, while shipping_insurance_selected below starts at 1.
	 */
	public int insurancesDutyAndTaxSelected;
	public int shipping_insurance_selected = 1;
	public ShopingCartListRequest.Message messages;


}
