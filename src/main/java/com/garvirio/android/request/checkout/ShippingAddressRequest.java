/*
 * Changes the shipping address of a preorder and returns the refreshed checkout model built by
 * CheckOutDetailRequest.parserCheckOutModel.
 */
package com.garvirio.android.request.checkout;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

public class ShippingAddressRequest extends VelaJsonObjectRequest {
    private static final ILogger logger = LoggerFactory.getLogger("ShippingAddressRequest");

    public ShippingAddressRequest(RequestResultListener listener) {
        super(RequestType.TYPE_CHANGE_ADDRESS_GET,listener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.checkout.address.change";
    } 
    
    @Override
    protected Object parseSuccessResult(Object object) {
        return CheckOutDetailRequest.parserCheckOutModel(object);
    }
    
    
    /**
     * Adds the preorder id, both insurance flags and the new address id, plus the fixed values
     * gift_package "[]" and duty_selected "1". It then sends the request through the shared
     * HttpManager instance. addressId is passed as a string exactly as the caller gives it.
     */
    public void get(String unPreorderId,int shipInsuranceChecked,int insuranceDutyChecked,String addressId) {
        addRequiredParam("unique_preorder_id", unPreorderId);
        addRequiredParam("insurance_selected", shipInsuranceChecked);
        addRequiredParam("duty_insurance_selected", insuranceDutyChecked);
        addRequiredParam("gift_package", "[]");
        addRequiredParam("duty_selected", "1");
        addRequiredParam("shipping_address_id", addressId);
        HttpManager.getInstance().get(this);
    }

}
