package com.garvirio.android.request.checkout;

import com.garvirio.android.model.CheckOut.CheckoutSuccessDetail;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

/**
 * Reads the order just placed. The result is a CallbackModel, a CheckoutSuccessDetail, or null if
 * parsing fails.
 */
public class CheckOutSuccessRequest extends VelaJsonObjectRequest {

    public CheckOutSuccessRequest(RequestResultListener listener) {
        super(RequestType.TYPE_CHECKOUT_SUCCESS_GET, listener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.checkout.success.get";
    }

    /**
     * checkout_sessionkey is left out when null; the server then answers with the user's latest
     * order.
     */
    public void get(String checkoutSessionKey) {
        addRequiredParam("checkout_sessionkey", checkoutSessionKey);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        if (object instanceof JSONObject && ((JSONObject) object).has("callback")) {
            return CheckOutDetailRequest.parseCallback((JSONObject) object);
        }
        return CheckoutSuccessDetail.parseSuccessResult(object);
    }

}
