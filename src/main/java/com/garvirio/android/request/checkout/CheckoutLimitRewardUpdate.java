/*
 * Sends the same parameters as InsuranceDutyAndTaxRequest plus a snapshot_id, as a GET through the
 * shared HttpManager. The reply goes to CheckOutDetailRequest.parserCheckOutModel, so listeners
 * get the same model type as from the other checkout updates.
 */
package com.garvirio.android.request.checkout;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

/**
 * Chooses the preorder's limit reward ("0" = none). The response is parsed into the shared
 * checkout model.
 */
public class CheckoutLimitRewardUpdate extends VelaJsonObjectRequest {

    public CheckoutLimitRewardUpdate(RequestResultListener listener) {
        super(RequestType.TYPE_CHECKOUT_LIMITREWARD_UPDATE, listener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.checkout.limitreward.update";
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        return CheckOutDetailRequest.parserCheckOutModel(object);
    }

    /**
     * The parameters must be added before HttpManager sends the request. gift_package always goes
     * as an empty JSON array and duty_selected as "1", whatever the caller passes; the two
     * insurance flags are sent as the given ints.
     */
    public void get(String unPreorderId, int shipInsuranceChecked, int insuranceDutyChecked, String sm_code, String snapshot_id) {
        addRequiredParam("unique_preorder_id", unPreorderId);
        addRequiredParam("sm_code", sm_code);
        addRequiredParam("insurance_selected", shipInsuranceChecked);
        addRequiredParam("duty_insurance_selected", insuranceDutyChecked);
        addRequiredParam("gift_package", "[]");
        addRequiredParam("duty_selected", "1");
        addRequiredParam("snapshot_id", snapshot_id);
        HttpManager.getInstance().get(this);
    }

}
