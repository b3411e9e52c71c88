package com.garvirio.android.request.shoppingcart;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.CartItem;
import com.garvirio.android.model.Order.OrderTotal;
import com.garvirio.android.model.ShoppingCartListBean;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the cart, or the lines of an open preorder when its id is not 0. The result is a
 * ShoppingCartListBean, or null when parsing fails.
 */
public class ShopingCartListRequest extends VelaJsonObjectRequest {
    private static final ILogger logger = LoggerFactory.getLogger("ShopingCartListRequest");

    /**
     * A message the server attaches to the cart, e.g. {"type":"error","text":"Out of stock"}.
     */
    public static class Message {
        public String type;
        public String text;
    }

    public ShopingCartListRequest(RequestResultListener listener) {
        super(RequestType.TYPE_SHOPPINGCART_GET, listener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.shoppingcart.get";
    }

    /**
     * from_cart is 1 for the plain cart (id 0) and 0 for a preorder, as ShoppingCartFragment keeps it.
     */
    public void get(int uniquePreorderId) {
        addRequiredParam("unique_preorder_id", uniquePreorderId);
        addRequiredParam("from_cart", uniquePreorderId == 0 ? 1 : 0);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        return parseShoppingCart(object);
    }

    /**
     * {"cart_items":[CartItem],"special_offers":[CartItem],"messages":[{"type","text"}],
     * "cart_totals":[OrderTotal],"total_results":3}. Each message is kept as its JSON text, to be
     * read back with parseMessage. Returns null when parsing fails.
     */
    public static ShoppingCartListBean parseShoppingCart(Object object) {
        try {
            JSONObject info = (JSONObject) object;
            ShoppingCartListBean bean = new ShoppingCartListBean();
            parseCartItems(info.optJSONArray("cart_items"), bean.cart_items);
            parseCartItems(info.optJSONArray("special_offers"), bean.special_offers);
            JSONArray messages = info.optJSONArray("messages");
            if (messages != null) {
                for (int i = 0; i < messages.length(); i++) {
                    Object message = messages.opt(i);
                    if (message != null && message != JSONObject.NULL) {
                        bean.messages.add(message.toString());
                    }
                }
            }
            JSONArray totals = info.optJSONArray("cart_totals");
            if (totals != null) {
                for (int i = 0; i < totals.length(); i++) {
                    JSONObject total = totals.optJSONObject(i);
                    if (total != null) {
                        bean.cart_totals.add(new OrderTotal(total));
                    }
                }
            }
            bean.total_results = info.optInt("total_results");
            return bean;
        } catch (Exception e) {
            logger.w("parseShoppingCart: " + e);
            return null;
        }
    }

    private static void parseCartItems(JSONArray items, ArrayList<CartItem> list) {
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                CartItem item = CartItem.parseCartItem(items.optJSONObject(i));
                if (item != null) {
                    list.add(item);
                }
            }
        }
    }

    /**
     * Reads one message: a JSON object {"type","text"}, or plain text, which becomes the text.
     */
    public static Message parseMessage(String raw) {
        Message message = new Message();
        if (raw == null) {
            return message;
        }
        try {
            JSONObject json = new JSONObject(raw);
            message.type = json.optString("type");
            message.text = json.optString("text");
        } catch (Exception e) {
            message.text = raw;
        }
        return message;
    }

}
