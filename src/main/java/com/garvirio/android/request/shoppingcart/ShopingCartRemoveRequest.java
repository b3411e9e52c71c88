/*
 * Sends the line's cart_item_key, a qty and the preorder id as a GET. The reply goes through
 * ShopingCartListRequest.parseShoppingCart, so the listener gets a ShoppingCartListBean, or null
 * when parsing fails, just as for a cart read.
 */
package com.garvirio.android.request.shoppingcart;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

/**
 * Removes a line from the cart. The reply is the whole cart, parsed like ShopingCartListRequest.
 */
public class ShopingCartRemoveRequest extends VelaJsonObjectRequest {

    public ShopingCartRemoveRequest(RequestResultListener listener) {
        super(RequestType.TYPE_SHOPPINGCART_REMOVE, listener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.shoppingcart.remove";
    }

    /**
     * Unlike ShopingCartListRequest.get, no from_cart flag is derived from uniquePreorderId here;
     * the id is sent as given.
     */
    public void get(String cartItemKey, int qty, int uniquePreorderId) {
        addRequiredParam("cart_item_key", cartItemKey);
        addRequiredParam("qty", qty);
        addRequiredParam("unique_preorder_id", uniquePreorderId);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        return ShopingCartListRequest.parseShoppingCart(object);
    }

}
