/*
 * Switches the shipping method of a preorder and returns the refreshed checkout model parsed by
 * CheckOutDetailRequest.parserCheckOutModel.
 */
package com.garvirio.android.request.checkout;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

public class ShippingMethodRequest extends VelaJsonObjectRequest {

    public ShippingMethodRequest(RequestResultListener listener) {
        super(RequestType.TYPE_UPDATE_SHIPPING_METHOD_GET,listener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.checkout.shipping.update";
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        return CheckOutDetailRequest.parserCheckOutModel(object);
    }
    
    /**
     * sm_code carries the newly chosen method. The insurance flags are re-sent with it, along with
     * the fixed values gift_package "[]" and duty_selected "1".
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
