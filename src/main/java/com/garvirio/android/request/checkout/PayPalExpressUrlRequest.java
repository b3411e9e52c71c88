/*
 * Starts PayPal Express checkout for the current session and turns the JSON reply into one of two
 * models. A reply with a callback object becomes a CallbackModel holding an api name and up to two
 * ids. Otherwise the paypal_ec_detail object fills the four URL and token fields of a
 * PayPalExpressUrlModel. get sends the request through the shared HttpManager with no parameters
 * beyond what setSid applies in the constructor.
 */
package com.garvirio.android.request.checkout;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.CheckOut.CallbackModel;
import com.garvirio.android.model.CheckOut.PayPalExpressUrlModel;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayPalExpressUrlRequest extends VelaJsonObjectRequest {
    private static final ILogger logger = LoggerFactory.getLogger("PayPalExpressUrlRequest");

    public PayPalExpressUrlRequest(RequestResultListener listener) {
        super(RequestType.TYPE_PAYPAL_EXPRESS_URL_GET, listener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.paypalexpress.start";
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        logger.v(" content = "+object.toString());
        Object model = null;
        try {
            PayPalExpressUrlModel mPayPalExpressUrlModel = new PayPalExpressUrlModel();
            JSONObject info = (JSONObject)object;
            // A callback key wins: when the reply has both callback and paypal_ec_detail, only the
            // callback is read.
            if (info.has("callback")) {
                model = new CallbackModel();
                JSONObject callbackOject = info.optJSONObject("callback");
                ((CallbackModel)model).api = callbackOject.optString("api");
                JSONArray parametersArray = callbackOject.optJSONArray("parameters");
                // The ids are read by position, so element 0 must hold unique_preorder_id and
                // element 1 order_id. With a missing or empty array both ids stay unset. With
                // exactly one element, getJSONObject(1) throws and the catch returns null.
                if (parametersArray!=null && parametersArray.length()>0) {
                    JSONObject unique_preorder_id_Oject = parametersArray.getJSONObject(0);
                    ((CallbackModel)model).unique_preorder_id = unique_preorder_id_Oject.optString("unique_preorder_id");
                    
                    JSONObject order_id_Oject = parametersArray.getJSONObject(1);
                    ((CallbackModel)model).order_id = order_id_Oject.optString("order_id");
                }
            } else {
                // If paypal_ec_detail is absent, detail is null and the next line throws, which
                // the catch turns into a null result. Keys missing inside it come back as empty
                // strings from optString.
                JSONObject detail = info.optJSONObject("paypal_ec_detail");
                String url = detail.optString("paypal_url");
                String ec_token = detail.optString("ec_token");
                String return_url = detail.optString("return_url");
                String cancel_url = detail.optString("cancel_url");
                mPayPalExpressUrlModel.paypal_url = url;
                mPayPalExpressUrlModel.ec_token = ec_token;
                mPayPalExpressUrlModel.return_url = return_url;
                mPayPalExpressUrlModel.cancel_url = cancel_url;
                model = mPayPalExpressUrlModel;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, including a payload that is not a JSONObject, yields null rather
            // than a partly filled model.
            model = null;
        }
        return model;
    }
    
    
    public void get() {
        HttpManager.getInstance().get(this);
    }
    
}
