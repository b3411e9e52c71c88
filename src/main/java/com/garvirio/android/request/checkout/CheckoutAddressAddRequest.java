package com.garvirio.android.request.checkout;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

/**
 * Adds a shipping address to the address book and ships the preorder to it. The reply is the
 * checkout detail, passed on unparsed: the caller hands its JSON text to PlaceOrderActivity, which
 * parses it with CheckOutDetailRequest.parserCheckOutModel.
 */
public class CheckoutAddressAddRequest extends VelaJsonObjectRequest {

    public CheckoutAddressAddRequest(RequestResultListener listener) {
        super(RequestType.TYPE_CHECKOUT_ADDRESS_ADD, listener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.checkout.address.add";
    }

    /**
     * address is a JSON object: address_type, firstname, lastname, address, address_extra, city,
     * country_id, zone_id, state, tax_code_type, tax_code, postcode, phone_area_code, phone_number.
     */
    public void get(String unPreorderId, String address, int shipInsuranceChecked) {
        addRequiredParam("unique_preorder_id", unPreorderId);
        addRequiredParam("address", address);
        addRequiredParam("insurance_selected", shipInsuranceChecked);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        return object;
    }

}
