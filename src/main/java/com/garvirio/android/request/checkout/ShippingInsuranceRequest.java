/*
 * Updates the shipping insurance selection on a preorder and returns the refreshed checkout model
 * from the shared checkout-detail parser.
 */
package com.garvirio.android.request.checkout;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

public class ShippingInsuranceRequest extends VelaJsonObjectRequest {

    public ShippingInsuranceRequest(RequestResultListener listener) {
        super(RequestType.TYPE_SHIPPING_INSURANCE_GET,listener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.checkout.shipping.insurance.update";
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        return CheckOutDetailRequest.parserCheckOutModel(object);
    }
    
    /**
     * Besides the two insurance flags, it also sends sm_code, so the caller must supply the
     * currently selected shipping method. The parameters match ShippingMethodRequest; only the
     * server method name differs.
     */
    public void get(String unPreorderId,int shipInsuranceChecked,int insuranceDutyChecked,String sm_code) {
        addRequiredParam("unique_preorder_id", unPreorderId);
        addRequiredParam("sm_code", sm_code);
        addRequiredParam("insurance_selected", shipInsuranceChecked);
        addRequiredParam("duty_insurance_selected", insuranceDutyChecked);
        addRequiredParam("gift_package", "[]");
        addRequiredParam("duty_selected", "1");
        HttpManager.getInstance().get(this);
    }

}
