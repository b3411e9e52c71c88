/*
 * Removes a coupon code from a preorder and parses the reply into the refreshed checkout model
 * through the shared checkout-detail parser.
 */
package com.garvirio.android.request.checkout;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

public class ShippingCouponRemoveRequest extends VelaJsonObjectRequest {

    public ShippingCouponRemoveRequest(RequestResultListener listener) {
        super(RequestType.TYPE_REMOVE_COUPON_GET,listener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.checkout.coupon.remove";
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        return CheckOutDetailRequest.parserCheckOutModel(object);
    }
    
    /**
     * Sends the preorder id, the coupon code, both insurance flags and gift_package "[]". Unlike
     * the update, shipping, address and payment requests in this package, it does not add
     * duty_selected.
     */
    public void get(String unPreorderId,int shipInsuranceChecked,int insuranceDutyChecked,String coupon_code) {
        addRequiredParam("unique_preorder_id", unPreorderId);
        addRequiredParam("coupon_code", coupon_code);
        addRequiredParam("insurance_selected", shipInsuranceChecked);
        addRequiredParam("duty_insurance_selected", insuranceDutyChecked);
        addRequiredParam("gift_package", "[]");
        HttpManager.getInstance().get(this);
    }

}
