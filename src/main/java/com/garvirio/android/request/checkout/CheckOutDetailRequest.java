/*
 * Sends the checkout detail request and turns the JSON reply into a model. get adds
 * unique_preorder_id and order_id and hands the request to HttpManager. When the reply arrives,
 * parseSuccessResult passes it to the static parserCheckOutModel. That method returns a
 * CallbackModel when the reply has a "callback" key, and otherwise a CheckoutDetailModel filled
 * from the reply. Optional fields are read with opt calls, so a missing key becomes an empty
 * string, false, 0 or a given default instead of an error. A missing array or object leaves that
 * part of the model as it was constructed. Any exception is logged and gives null.
 */
package com.garvirio.android.request.checkout;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.AddressFormat;
import com.garvirio.android.model.CartItem;
import com.garvirio.android.model.InsuranceDutyAndTax;
import com.garvirio.android.model.MaxDutyInsuranceCompensation;
import com.garvirio.android.model.CheckOut.CallbackModel;
import com.garvirio.android.model.CheckOut.CheckoutDetailModel;
import com.garvirio.android.model.CheckOut.LimitRewardItem;
import com.garvirio.android.model.CheckOut.PaymentMethod;
import com.garvirio.android.model.CheckOut.ShippingInsurance;
import com.garvirio.android.model.CheckOut.ShippingMethod;
import com.garvirio.android.model.Order.Coupon;
import com.garvirio.android.model.Order.OrderTotal;
import com.garvirio.android.model.Order.StoreCredits;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;
import com.garvirio.android.request.shoppingcart.ShopingCartListRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opens or refreshes the user's preorder from the cart (id 0) or reads the given one. The result
 * is a CallbackModel, a CheckoutDetailModel, or null if parsing fails; the other checkout update
 * requests parse their replies with parserCheckOutModel too.
 */
public class CheckOutDetailRequest extends VelaJsonObjectRequest {
    private static final ILogger logger = LoggerFactory.getLogger("CheckOutDetailRequest");

    /**
     * The request type identifies this reply to the listener. setSid runs once here, before get
     * adds its parameters.
     */
    public CheckOutDetailRequest(RequestResultListener listener) {
        super(RequestType.TYPE_CHECKOUT_DETAIL_GET, listener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        // The API method name sent to the server. The example at parseCallback shows that a
        // callback can name this same method again.
        return "vela.checkout.detail.get";
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        // Returns whatever parserCheckOutModel gives. The listener must therefore check for null
        // and for a CallbackModel before treating the result as a CheckoutDetailModel.
        return parserCheckOutModel(object);
    }

    /**
     * Both ids go in as required parameters before the request is handed to HttpManager as a GET.
     * The reply comes back through parseSuccessResult.
     */
    public void get(int uniquePreorderId, int orderId) {
        addRequiredParam("unique_preorder_id", uniquePreorderId);
        addRequiredParam("order_id", orderId);
        HttpManager.getInstance().get(this);
    }

    /**
     * Parses a checkout reply (a JSONObject): a "callback" gives a CallbackModel, anything else a
     * CheckoutDetailModel. Returns null when parsing fails.
     */
    public static Object parserCheckOutModel(Object object) {
        try {
            // A reply that is not a JSONObject throws ClassCastException here, and a null reply
            // throws at info.has. The catch below handles both and returns null.
            JSONObject info = (JSONObject) object;
            // A callback reply returns right away: none of the detail fields are read, and the
            // caller gets only the api name and its parameters.
            if (info.has("callback")) {
                return parseCallback(info);
            }
            CheckoutDetailModel model = new CheckoutDetailModel();
            // optString returns "" and optBoolean returns false for a missing key, so an absent
            // scalar field never stops the parse.
            model.checkout_sessionkey = info.optString("checkout_sessionkey");
            model.checkout_token = info.optString("checkout_token");
            model.unique_preorder_id = info.optString("unique_preorder_id");
            model.total_items_count = info.optString("total_items_count");
            model.isValidAddress = info.optBoolean("is_valid_address");
            model.is_show_duty_insurance = info.optBoolean("is_show_duty_insurance");
            // "-1" means none chosen, "0" no limit reward, as PlaceOrderActivity reads them.
            model.selected_shipping_address_id = info.optString("selected_shipping_address_id", "-1");
            model.selected_country_id = info.optString("selected_country_id");
            model.selected_shipping_method_code = info.optString("selected_shipping_method_code", "-1");
            model.selected_payment_method_code = info.optString("selected_payment_method_code", "-1");
            model.selected_coupon_code = info.optString("selected_coupon_code");
            model.selected_limit_reward_snapshot_id = info.optString("selected_limit_reward_snapshot_id", "0");
            model.result_message = info.optString("result_message");
            // When the key is missing, shipping insurance defaults to 1 and duty insurance
            // defaults to 0.
            model.shipping_insurance_selected = info.optInt("shipping_insurance_selected", 1);
            model.insurancesDutyAndTaxSelected = info.optInt("duty_insurance_selected", 0);
            model.shipping_duty_selected = info.optBoolean("shipping_duty_selected");

            // Elements are read with optString, so a number such as 5 is stored as "5". Entries
            // are appended, so the server's order is kept.
            JSONArray duties = info.optJSONArray("shipping_duties");
            if (duties != null) {
                for (int i = 0; i < duties.length(); i++) {
                    model.shipping_duties.add(duties.optString(i));
                }
            }

            JSONArray cartItems = info.optJSONArray("cart_items");
            if (cartItems != null) {
                for (int i = 0; i < cartItems.length(); i++) {
                    // parseCartItem can give null, for example for an entry that is not an object.
                    // Such an entry is dropped and the other items still load.
                    CartItem cartItem = CartItem.parseCartItem(cartItems.optJSONObject(i));
                    if (cartItem != null) {
                        model.mCartItemList.add(cartItem);
                    }
                }
            }

            JSONArray coupons = info.optJSONArray("coupons");
            if (coupons != null) {
                for (int i = 0; i < coupons.length(); i++) {
                    // optJSONObject gives null for an entry that is not an object, and that entry
                    // is skipped instead of failing the whole reply. Each of the list blocks below
                    // follows the same pattern.
                    JSONObject coupon = coupons.optJSONObject(i);
                    if (coupon != null) {
                        model.mCouponList.add(new Coupon(coupon));
                    }
                }
            }

            JSONArray addresses = info.optJSONArray("addresses");
            if (addresses != null) {
                for (int i = 0; i < addresses.length(); i++) {
                    JSONObject address = addresses.optJSONObject(i);
                    if (address != null) {
                        model.mAddressFormatList.add(new AddressFormat(address));
                    }
                }
            }

            // Each shipping method is copied field by field. All values, including price, discount
            // and sort_order, stay as strings.
            JSONArray shippingMethods = info.optJSONArray("shipping_methods");
            if (shippingMethods != null) {
                for (int i = 0; i < shippingMethods.length(); i++) {
                    JSONObject methodObject = shippingMethods.optJSONObject(i);
                    if (methodObject != null) {
                        ShippingMethod method = new ShippingMethod();
                        method.sm_id = methodObject.optString("sm_id");
                        method.sm_code = methodObject.optString("sm_code");
                        method.price = methodObject.optString("price");
                        method.base_price = methodObject.optString("base_price");
                        method.title = methodObject.optString("title");
                        method.discount = methodObject.optString("discount");
                        method.currency = methodObject.optString("currency");
                        method.description = methodObject.optString("description");
                        method.sort_order = methodObject.optString("sort_order");
                        model.mShippingMethodList.add(method);
                    }
                }
            }

            // This is a single object, not a list. When it is absent, model.shipping_insurances
            // keeps the value CheckoutDetailModel was constructed with.
            JSONObject insuranceObject = info.optJSONObject("shipping_insurance");
            if (insuranceObject != null) {
                ShippingInsurance insurance = new ShippingInsurance();
                insurance.si_id = insuranceObject.optString("si_id");
                insurance.si_code = insuranceObject.optString("si_code");
                insurance.title = insuranceObject.optString("title");
                insurance.price = insuranceObject.optString("price");
                insurance.base_price = insuranceObject.optString("base_price");
                insurance.currency = insuranceObject.optString("currency");
                insurance.description = insuranceObject.optString("description");
                model.shipping_insurances = insurance;
            }

            // Duty insurance is read the same way and stored in mInsurancesDutyAndTax.
            JSONObject dutyObject = info.optJSONObject("duty_insurance");
            if (dutyObject != null) {
                InsuranceDutyAndTax duty = new InsuranceDutyAndTax();
                duty.di_id = dutyObject.optString("di_id");
                duty.di_code = dutyObject.optString("di_code");
                duty.title = dutyObject.optString("title");
                duty.price = dutyObject.optString("price");
                duty.base_price = dutyObject.optString("base_price");
                duty.currency = dutyObject.optString("currency");
                duty.description = dutyObject.optString("description");
                model.mInsurancesDutyAndTax = duty;
            }

            JSONObject compensationObject = info.optJSONObject("max_duty_insurance_compensation");
            if (compensationObject != null) {
                MaxDutyInsuranceCompensation compensation = new MaxDutyInsuranceCompensation();
                compensation.max_compensation_value = compensationObject.optString("max_compensation_value");
                compensation.title = compensationObject.optString("title");
                compensation.description = compensationObject.optString("description");
                compensation.currency = compensationObject.optString("currency");
                model.mMaxDutyInsuranceCompensation = compensation;
            }

            JSONArray limitRewards = info.optJSONArray("limit_rewards");
            if (limitRewards != null) {
                for (int i = 0; i < limitRewards.length(); i++) {
                    JSONObject rewardObject = limitRewards.optJSONObject(i);
                    if (rewardObject != null) {
                        LimitRewardItem reward = new LimitRewardItem();
                        reward.snapshot_id = rewardObject.optString("snapshot_id");
                        reward.description = rewardObject.optString("description");
                        reward.amount = rewardObject.optString("amount");
                        reward.limit_amount = rewardObject.optString("limit_amount");
                        model.mLimitRewardsList.add(reward);
                    }
                }
            }

            JSONArray paymentMethods = info.optJSONArray("payment_methods");
            if (paymentMethods != null) {
                for (int i = 0; i < paymentMethods.length(); i++) {
                    JSONObject methodObject = paymentMethods.optJSONObject(i);
                    if (methodObject != null) {
                        PaymentMethod method = new PaymentMethod();
                        method.pm_id = methodObject.optString("pm_id");
                        method.pm_code = methodObject.optString("pm_code");
                        method.img_url = methodObject.optString("img_url");
                        method.title = methodObject.optString("title");
                        method.sort_order = methodObject.optString("sort_order");
                        // Each payment method has its own nested array of card strings. When that
                        // array is missing, method.cards is left as constructed.
                        JSONArray cards = methodObject.optJSONArray("cards");
                        if (cards != null) {
                            for (int j = 0; j < cards.length(); j++) {
                                method.cards.add(cards.optString(j));
                            }
                        }
                        model.mPaymentMethodList.add(method);
                    }
                }
            }

            JSONArray orderTotals = info.optJSONArray("order_totals");
            if (orderTotals != null) {
                for (int i = 0; i < orderTotals.length(); i++) {
                    JSONObject total = orderTotals.optJSONObject(i);
                    if (total != null) {
                        model.OrderTotalList.add(new OrderTotal(total));
                    }
                }
            }

            // Store credit amounts, such as balance and payment_amount, are kept as the strings
            // sent and are not parsed into numbers.
            JSONObject creditsObject = info.optJSONObject("store_credits");
            if (creditsObject != null) {
                StoreCredits credits = new StoreCredits();
                credits.type = creditsObject.optString("type");
                credits.balance = creditsObject.optString("balance");
                credits.currency = creditsObject.optString("currency");
                credits.payment_amount = creditsObject.optString("payment_amount");
                credits.base_payment_amount = creditsObject.optString("base_payment_amount");
                credits.extra_amount = creditsObject.optString("extra_amount");
                model.storeCredits = credits;
            }

            // Only the first message is kept.
            JSONArray messages = info.optJSONArray("messages");
            // opt(0) is reached only for a non-empty array. A first entry that is JSON null is
            // skipped. Any other value, object or text, is passed to parseMessage as its string
            // form.
            if (messages != null && messages.length() > 0) {
                Object message = messages.opt(0);
                if (message != null && message != JSONObject.NULL) {
                    model.messages = ShopingCartListRequest.parseMessage(message.toString());
                }
            }
            return model;
        } catch (Exception e) {
            // Catching Exception covers the cast, the null reply and any throw from the model
            // constructors. The caller sees only null, and the reason goes only to the log.
            logger.w("parserCheckOutModel: " + e);
            return null;
        }
    }

    /**
     * {"callback":{"api":"vela.checkout.detail.get","parameters":{"unique_preorder_id":"123","source":".."}}}
     */
    static CallbackModel parseCallback(JSONObject info) {
        CallbackModel model = new CallbackModel();
        // api starts as "", so when "callback" holds no object the model still has a non-null api
        // and no parameters.
        model.api = "";
        JSONObject callbackObject = info.optJSONObject("callback");
        if (callbackObject != null) {
            model.api = callbackObject.optString("api");
            JSONObject parametersObject = callbackObject.optJSONObject("parameters");
            if (parametersObject != null) {
                // These are filled only when "parameters" is an object. A key missing inside it
                // gives "".
                model.unique_preorder_id = parametersObject.optString("unique_preorder_id");
                model.source = parametersObject.optString("source");
            }
        }
        return model;
    }

}
