/*
 * Sends the chosen payment method code for a preorder. The reply goes through the same
 * checkout-detail parser used by the address, coupon and shipping requests, so the caller gets
 * back a refreshed checkout model.
 */
package com.garvirio.android.request.checkout;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

public class PaymentMethodRequest extends VelaJsonObjectRequest{

    private static final ILogger logger = LoggerFactory.getLogger("PaymentMethodRequest");

    public PaymentMethodRequest(RequestResultListener listener) {
        super(RequestType.TYPE_UPDATE_PAYMENT_METHOD_GET,listener);
        setSid();
    }
    
    @Override
    protected String getRequestMethod() {
        return "vela.checkout.payment.update";
    }
    
    @Override
    protected Object parseSuccessResult(Object object) {
        return CheckOutDetailRequest.parserCheckOutModel(object);
    }
    
    /**
     * Each call adds all six parameters before sending. gift_package is always the string "[]" and
     * duty_selected is always "1", whatever the caller passes. The two int flags are forwarded
     * unchanged.
     */
    public void get(String unPreorderId,int shipInsuranceChecked,int insuranceDutyChecked,String pm_code) {
        addRequiredParam("unique_preorder_id", unPreorderId);
        addRequiredParam("pm_code", pm_code);
        addRequiredParam("insurance_selected", shipInsuranceChecked);
        addRequiredParam("duty_insurance_selected", insuranceDutyChecked);
        addRequiredParam("gift_package", "[]");
        addRequiredParam("duty_selected", "1");
        HttpManager.getInstance().get(this);
    }

}
