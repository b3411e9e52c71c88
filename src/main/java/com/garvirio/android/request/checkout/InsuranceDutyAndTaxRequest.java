package com.garvirio.android.request.checkout;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

/**
 * Turns the duty (tariff) insurance of the preorder on or off. It sends the same parameters as
 * ShippingInsuranceRequest; the response is parsed into the shared checkout model.
 */
public class InsuranceDutyAndTaxRequest extends VelaJsonObjectRequest {

    public InsuranceDutyAndTaxRequest(RequestResultListener listener) {
        super(RequestType.TYPE_INSURANCE_DUTY_AND_TAX_GET, listener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.checkout.duty.insurance.update";
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        return CheckOutDetailRequest.parserCheckOutModel(object);
    }

    public void get(String unPreorderId, int shipInsuranceChecked, int insuranceDutyChecked, String sm_code) {
        addRequiredParam("unique_preorder_id", unPreorderId);
        addRequiredParam("sm_code", sm_code);
        addRequiredParam("insurance_selected", shipInsuranceChecked);
        addRequiredParam("duty_insurance_selected", insuranceDutyChecked);
        addRequiredParam("gift_package", "[]");
        addRequiredParam("duty_selected", "1");
        HttpManager.getInstance().get(this);
    }

}
