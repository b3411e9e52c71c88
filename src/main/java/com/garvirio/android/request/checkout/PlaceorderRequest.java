/*
 * Places the order for a preorder and maps the reply to either a CallbackModel or a PaymentDetail.
 * get copies the ids and the selected address, shipping and payment codes from a
 * CheckoutDetailModel into request parameters, adds store-credit fields only when a reward is
 * used, then sends through the shared HttpManager. parseSuccessResult checks callback first, then
 * payment_detail. A reply with neither key returns null, and so does any exception while parsing.
 */
package com.garvirio.android.request.checkout;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.CheckOut.CallbackModel;
import com.garvirio.android.model.CheckOut.CheckoutDetailModel;
import com.garvirio.android.model.CheckOut.PayInfo;
import com.garvirio.android.model.CheckOut.PaymentDetail;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class PlaceorderRequest extends VelaJsonObjectRequest {
    private static final ILogger logger = LoggerFactory.getLogger("PlaceorderRequest");

    public PlaceorderRequest(RequestResultListener listener) {
        super(RequestType.TYPE_PLACEORDER_GET,listener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.checkout.placeorder";
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        Object model = null;
        try {
            JSONObject info = (JSONObject) object;
            // Here parameters is read as a single object, unlike the positional array in the
            // PayPal start reply.
            if(info.has("callback")){
                model = new CallbackModel();
                JSONObject callbackOject = info.optJSONObject("callback");
                ((CallbackModel) model).api = callbackOject.optString("api");
                JSONObject parametersObject = callbackOject.optJSONObject("parameters");
                // These start as null and stay null when parameters is missing. When the object is
                // present but a key is missing, optString gives an empty string instead.
                String unique_preorder_id = null;
                String source = null;
                if(parametersObject != null){
                    unique_preorder_id = parametersObject.optString("unique_preorder_id");
                    source = parametersObject.optString("source");
                }
                ((CallbackModel) model).unique_preorder_id = unique_preorder_id;
                ((CallbackModel) model).source = source;
            } else if(info.has("payment_detail")){
                model = new PaymentDetail();
                JSONObject detailOject = info.optJSONObject("payment_detail");
                ((PaymentDetail) model).payment_url = detailOject.optString("payment_url");
                ((PaymentDetail) model).return_url = detailOject.optString("return_url");
                ((PaymentDetail) model).cancel_url = detailOject.optString("cancel_url");
                ((PaymentDetail) model).shopping_url = detailOject.optString("shopping_url");
                // addon is optional, and without it payInfo is left unset on the PaymentDetail.
                // Its total_fee key is stored in the price field.
                JSONObject payInfoObject = detailOject.optJSONObject("addon");
                if(payInfoObject != null){
                    PayInfo payInfo = new PayInfo();
                    payInfo.seller_id = payInfoObject.optString("seller_id");
                    payInfo.notify_url = payInfoObject.optString("notify_url");
                    payInfo.out_trade_no = payInfoObject.optString("out_trade_no");
                    payInfo.partner = payInfoObject.optString("partner");
                    payInfo.price = payInfoObject.optString("total_fee");
                    payInfo.subject = payInfoObject.optString("subject");
                    ((PaymentDetail) model).payInfo = payInfo;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            model = null;
        }
        
        return model;
    }

    /**
     * checkoutDetailModel must be non-null. Its storeCredits must also be non-null whenever
     * isUseReward is true, because those fields are read directly.
     */
    public void get(CheckoutDetailModel checkoutDetailModel,int shipInsuranceChecked,int insuranceDutyChecked,boolean isUseReward,boolean isUseLimitReward) {
        addRequiredParam("unique_preorder_id", checkoutDetailModel.unique_preorder_id);
        addRequiredParam("checkout_token", checkoutDetailModel.checkout_token);
        addRequiredParam("shipping_address_id", checkoutDetailModel.selected_shipping_address_id);
        addRequiredParam("sm_code", checkoutDetailModel.selected_shipping_method_code);
        addRequiredParam("pm_code", checkoutDetailModel.selected_payment_method_code);
        addRequiredParam("duty_insurance_selected", insuranceDutyChecked);
        addRequiredParam("insurance_selected", shipInsuranceChecked);
        addRequiredParam("gift_package", "[]");
        addRequiredParam("duty_selected", "1");
        // The two store-credit parameters are added only when isUseReward is true. Otherwise they
        // are left out of the request entirely rather than sent empty.
        if(isUseReward){
            addRequiredParam("storecredit_type", checkoutDetailModel.storeCredits.type);
            addRequiredParam("part_storecredit_value", checkoutDetailModel.storeCredits.base_payment_amount);
        }
        // limit_reward_type is always sent: "limit_reward" when isUseLimitReward is true,
        // otherwise an empty string. snapshot_id is sent in both cases.
        String limit_reward_type = "";
        if(isUseLimitReward){
            limit_reward_type = "limit_reward";
        }
        addRequiredParam("limit_reward_type", limit_reward_type);
        addRequiredParam("snapshot_id", checkoutDetailModel.selected_limit_reward_snapshot_id);
        HttpManager.getInstance().get(this);
    }

}
