/*
 * Parses a checkout-success JSON reply into two nested serializable parts: core order data with
 * its item list, and extra billing details with three lists of note strings. parseSuccessResult
 * builds a fresh instance and fills the core part from "checkout_success_detail". It then fills
 * the extra part from the optional "checkout_success_detail_extra" and returns the instance, while
 * any failure yields null instead. The inner classes are non-static, so each instance is tied to
 * the enclosing CheckoutSuccessDetail that created it.
 */
package com.garvirio.android.model.CheckOut;

import com.garvirio.android.model.Order.OrderItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckoutSuccessDetail implements Serializable {

	/**
	 * Both parts are created up front, so a parsed result never has them null, even when the reply
	 * has no extra section.
	 */
	public InternalCheckoutSuccessDetail checkout_success_detail = new InternalCheckoutSuccessDetail();
	public InternalCheckoutSuccessDetailExtra checkout_success_detail_extra = new InternalCheckoutSuccessDetailExtra();

	public class InternalCheckoutSuccessDetail implements Serializable {
		public String order_id;
		public String order_total;
		public String order_ecommerce;
		public String payment_method_code;
		public String display_order_id;
		public String display_order_total;
		public String display_payment_method;
		public String order_items_count;
		
		/**
		 * Filled from the "order_items" array; entries that are not JSON objects are skipped, so
		 * the list size can differ from order_items_count.
		 */
		public ArrayList<OrderItem> mOrderItemList = new ArrayList<OrderItem>();
	}

	public class InternalCheckoutSuccessDetailExtra implements Serializable {

		public class BillingInfo implements Serializable {
			public String beneficiary;
			public String first_Name;
			public String last_Name;
			public String country;
			public String address;
		}

		public ArrayList<BillingInfo> mBillingInfoList = new ArrayList<CheckoutSuccessDetail.InternalCheckoutSuccessDetailExtra.BillingInfo>();
		public ArrayList<String> mBillingInfoNoteList = new ArrayList<String>();
		public ArrayList<String> mBillingPrintInfoList = new ArrayList<String>();
		public ArrayList<String> mSuccessNoteList = new ArrayList<String>();

		/**
		 * The parser writes billing fields here, and parseSuccessResult leaves mBillingInfoList
		 * empty.
		 */
		public BillingInfo mBillingInfo = new BillingInfo();

	}

	/**
	 * Accepts an untyped Object that must be a JSONObject; a null or any other type throws inside
	 * the try and returns null. It also returns null when the "checkout_success_detail" key is
	 * absent.
	 */
	public static CheckoutSuccessDetail parseSuccessResult(Object object) {
		try {
			JSONObject jsonObj = (JSONObject) object;
			// If the key exists but its value is not an object, optJSONObject gives null and the
			// next optString call throws, so the method returns null.
			if (jsonObj.has("checkout_success_detail")) {
				CheckoutSuccessDetail successDetail = new CheckoutSuccessDetail();
				JSONObject checkoutSuccessDetailJsonObj = jsonObj
						.optJSONObject("checkout_success_detail");
				// optString returns an empty string for missing keys, so absent fields become ""
				// rather than null.
				String order_id = checkoutSuccessDetailJsonObj
						.optString("order_id");
				String order_total = checkoutSuccessDetailJsonObj
						.optString("order_total");
				String order_ecommerce = checkoutSuccessDetailJsonObj
						.optString("order_ecommerce");
				String payment_method_code = checkoutSuccessDetailJsonObj
						.optString("payment_method_code");
				String display_order_id = checkoutSuccessDetailJsonObj
						.optString("display_order_id");
				String display_order_total = checkoutSuccessDetailJsonObj
						.optString("display_order_total");
				String display_payment_method = checkoutSuccessDetailJsonObj
						.optString("display_payment_method");
				String order_items_count = checkoutSuccessDetailJsonObj
						.optString("order_items_count");
				JSONArray ordeItemsArray = checkoutSuccessDetailJsonObj
						.optJSONArray("order_items");
				if (ordeItemsArray != null) {
					int size = ordeItemsArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject itemOject = ordeItemsArray.optJSONObject(i);
						if (itemOject != null) {
							OrderItem orderItem = new OrderItem(itemOject);
							successDetail.checkout_success_detail.mOrderItemList
									.add(orderItem);
						}
					}
				}
				// Fields are copied only after the item loop finishes; if an OrderItem constructor
				// throws, the whole result is discarded.
				successDetail.checkout_success_detail.order_id = order_id;
				successDetail.checkout_success_detail.order_total = order_total;
				successDetail.checkout_success_detail.order_ecommerce = order_ecommerce;
				successDetail.checkout_success_detail.payment_method_code = payment_method_code;
				successDetail.checkout_success_detail.display_order_id = display_order_id;
				successDetail.checkout_success_detail.display_order_total = display_order_total;
				successDetail.checkout_success_detail.display_payment_method = display_payment_method;
				successDetail.checkout_success_detail.order_items_count = order_items_count;

				JSONObject checkoutSuccessDetailExtraJsonObj = jsonObj
						.optJSONObject("checkout_success_detail_extra");
				// The extra section is optional: without it the result keeps empty note lists and
				// a BillingInfo whose fields are all null.
				if (checkoutSuccessDetailExtraJsonObj != null) {
					JSONObject billingInfoJsonObjt = checkoutSuccessDetailExtraJsonObj
							.optJSONObject("billing_info");
					if (billingInfoJsonObjt != null) {
						// Keys here are capitalized and contain spaces, unlike the snake_case keys
						// elsewhere in the reply.
						String beneficiary = billingInfoJsonObjt
								.optString("Beneficiary");
						String first_Name = billingInfoJsonObjt
								.optString("First Name");
						String last_Name = billingInfoJsonObjt
								.optString("Last Name");
						String country = billingInfoJsonObjt
								.optString("Country");
						String address = billingInfoJsonObjt.optString("Address");
						successDetail.checkout_success_detail_extra.mBillingInfo.beneficiary = beneficiary;
						successDetail.checkout_success_detail_extra.mBillingInfo.first_Name = first_Name;
						successDetail.checkout_success_detail_extra.mBillingInfo.last_Name = last_Name;
						successDetail.checkout_success_detail_extra.mBillingInfo.country = country;
						successDetail.checkout_success_detail_extra.mBillingInfo.address = address;
						
					}
					JSONArray billingInfoNoteArray = checkoutSuccessDetailExtraJsonObj
							.optJSONArray("billing_info_note");
					if (billingInfoNoteArray != null) {
						int size = billingInfoNoteArray.length();
						for (int i = 0; i < size; i++) {
							// getString throws if it cannot return the entry, and that exception
							// discards the whole result, not just this note.
							String success_note = billingInfoNoteArray.getString(i);
							successDetail.checkout_success_detail_extra.mBillingInfoNoteList
									.add(success_note);
						}
					}
					
					JSONArray billingPrintInfoArray = checkoutSuccessDetailExtraJsonObj
							.optJSONArray("billing_print_info");
					if (billingPrintInfoArray != null) {
						int size = billingPrintInfoArray.length();
						for (int i = 0; i < size; i++) {
							String success_note = billingPrintInfoArray.getString(i);
							successDetail.checkout_success_detail_extra.mBillingPrintInfoList
									.add(success_note);
						}
					}
					
					JSONArray successNoteArray = checkoutSuccessDetailExtraJsonObj
							.optJSONArray("success_note");
					if (successNoteArray != null) {
						int size = successNoteArray.length();
						for (int i = 0; i < size; i++) {
							String success_note = successNoteArray.getString(i);
							successDetail.checkout_success_detail_extra.mSuccessNoteList
									.add(success_note);
						}
					}
				}
			
				return successDetail;
			}
		} catch (Exception ex) {
			// Errors are only printed, so callers must treat null as a failed parse.
			ex.printStackTrace();
		}
		return null;
	}
}
