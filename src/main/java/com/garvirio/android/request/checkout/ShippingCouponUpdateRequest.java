/*
 * Applies a coupon code to a preorder. The reply goes through
 * CheckOutDetailRequest.parserCheckOutModel, so the result type matches the other checkout update
 * requests.
 */
package com.garvirio.android.request.checkout;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

public class ShippingCouponUpdateRequest extends VelaJsonObjectRequest {

    public ShippingCouponUpdateRequest(RequestResultListener listener) {
        super(RequestType.TYPE_UPDATE_COUPON_GET,listener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.checkout.coupon.update";
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        return CheckOutDetailRequest.parserCheckOutModel(object);
    }
    
    /**
     * Uses the same parameter set as the coupon removal request, plus duty_selected fixed at "1".
     * The coupon code is passed through as given.
     */
    public void get(String unPreorderId,int shipInsuranceChecked,int insuranceDutyChecked,String coupon_code) {
        addRequiredParam("unique_preorder_id", unPreorderId);
        addRequiredParam("coupon_code", coupon_code);
        addRequiredParam("insurance_selected", shipInsuranceChecked);
        addRequiredParam("duty_insurance_selected", insuranceDutyChecked);
        addRequiredParam("gift_package", "[]");
        addRequiredParam("duty_selected", "1");
        HttpManager.getInstance().get(this);
    }

}
