package com.garvirio.android.request.shoppingcart;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

/**
 * Changes a cart line's quantity. The reply is the whole cart, parsed like ShopingCartListRequest;
 * a refused change comes back with no lines and a message.
 */
public class ShopingCartUpdateRequest extends VelaJsonObjectRequest {

    public ShopingCartUpdateRequest(RequestResultListener listener) {
        super(RequestType.TYPE_SHOPPINGCART_UPDATE, listener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.shoppingcart.update";
    }

    public void get(String cartItemKey, int qty, int oldQty, int uniquePreorderId) {
        addRequiredParam("cart_item_key", cartItemKey);
        addRequiredParam("qty", qty);
        addRequiredParam("old_qty", oldQty);
        addRequiredParam("unique_preorder_id", uniquePreorderId);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        return ShopingCartListRequest.parseShoppingCart(object);
    }

}
