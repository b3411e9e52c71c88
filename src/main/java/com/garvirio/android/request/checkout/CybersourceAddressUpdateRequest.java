/*
 * Sends the preorder id, the new address as JSON text and the billing address id. It then builds a
 * CreditcardBillingDetail from the reply's creditcard_billing_detail object by filling its address
 * list, then its order-total list, then its card list. Each of the three arrays is optional, and
 * any exception while parsing gives a null result instead of a partial detail.
 */
package com.garvirio.android.request.checkout;

import com.garvirio.android.model.AddressFormat;
import com.garvirio.android.model.CheckOut.CreditcardBillingDetail;
import com.garvirio.android.model.Order.OrderTotal;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Changes the billing address of a card payment. The result is a CreditcardBillingDetail, or null
 * when the reply holds none.
 */
public class CybersourceAddressUpdateRequest extends VelaJsonObjectRequest {

    public CybersourceAddressUpdateRequest(RequestResultListener listener) {
        super(RequestType.TYPE_CHECKOUT_CYBERSOURCE_ADDRESS_UPDATE, listener);
        setSid();
    }

    @Override
    protected String getRequestMethod() {
        return "vela.checkout.cybersource.address.update";
    }

    public void get(String unPreorderId, String address, String billingAddressId) {
        addRequiredParam("unique_preorder_id", unPreorderId);
        addRequiredParam("address", address);
        addRequiredParam("billing_address_id", billingAddressId);
        HttpManager.getInstance().get(this);
    }

    /**
     * {"creditcard_billing_detail":{"addresses":[AddressFormat],"order_totals":[OrderTotal],"cards":[".."]}}
     */
    @Override
    protected Object parseSuccessResult(Object object) {
        try {
            // A reply that is not a JSONObject fails this cast, lands in the catch below and
            // yields null.
            JSONObject detailObject = ((JSONObject) object).optJSONObject("creditcard_billing_detail");
            if (detailObject == null) {
                return null;
            }
            CreditcardBillingDetail detail = new CreditcardBillingDetail();
            // A missing array leaves that list empty, and entries that are not JSON objects are
            // skipped. For example, addresses [{...}, 5, {...}] gives two AddressFormats.
            JSONArray addresses = detailObject.optJSONArray("addresses");
            if (addresses != null) {
                for (int i = 0; i < addresses.length(); i++) {
                    JSONObject address = addresses.optJSONObject(i);
                    if (address != null) {
                        detail.mAddressFormatList.add(new AddressFormat(address));
                    }
                }
            }
            JSONArray totals = detailObject.optJSONArray("order_totals");
            if (totals != null) {
                for (int i = 0; i < totals.length(); i++) {
                    JSONObject total = totals.optJSONObject(i);
                    if (total != null) {
                        detail.OrderTotalList.add(new OrderTotal(total));
                    }
                }
            }
            // Unlike the two lists above, every card entry is added as text, so the card list
            // always has the array's length.
            JSONArray cards = detailObject.optJSONArray("cards");
            if (cards != null) {
                for (int i = 0; i < cards.length(); i++) {
                    detail.mCardList.add(cards.optString(i));
                }
            }
            return detail;
        } catch (Exception e) {
            // If building any single address or total throws, the whole detail is discarded, not
            // just that entry.
            e.printStackTrace();
            return null;
        }
    }

}
