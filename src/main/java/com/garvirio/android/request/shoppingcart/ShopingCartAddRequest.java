package com.garvirio.android.request.shoppingcart;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

/**
 * Adds an item with its chosen SKUs to the cart. The result is the new cart count as a String of
 * digits, or null when the reply has none.
 */
public class ShopingCartAddRequest extends VelaJsonObjectRequest {

    public ShopingCartAddRequest(RequestResultListener listener) {
        super(RequestType.TYPE_SHOPPINGCART_ADD, listener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.shoppingcart.add";
    }

    /**
     * skus is a JSON object of SKU id to value, e.g. {"12":"34","note5":"text"}, or "" when the
     * item has none.
     */
    public void get(String itemId, String skus, int qty, int uniquePreorderId) {
        addRequiredParam("item_id", itemId);
        addRequiredParam("skus", skus == null ? "" : skus);
        addRequiredParam("qty", qty);
        addRequiredParam("unique_preorder_id", uniquePreorderId);
        HttpManager.getInstance().get(this);
    }

    /**
     * {"total_results":3}
     */
    @Override
    protected Object parseSuccessResult(Object object) {
        if (object instanceof JSONObject && ((JSONObject) object).has("total_results")) {
            return String.valueOf(((JSONObject) object).optInt("total_results"));
        }
        return null;
    }

}
