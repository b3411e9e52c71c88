/*
 * Requests products bought together for a country and a field list, then parses the "items" array
 * of the info object into an ArrayList of ProductInfo.
 */
package com.garvirio.android.request.boughttogether;

import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.ZeusJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoughtTogetherGet extends ZeusJsonObjectRequest {

    public BoughtTogetherGet(RequestResultListener listener) {
        super(RequestType.TYPE_BOUGHTTOGETHERS_GET, listener);
    }

    /**
     * The country goes out in two forms: the two-letter code as "country_code" and the
     * three-letter code as "country".
     */
    public void get(String countryIso2, String countryIso3, String fields) {
        addOptionalParam("country_code", countryIso2);
        addOptionalParam("country", countryIso3);
        addOptionalParam("fields", fields);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object obj) {
        // This method has no catch block, so an obj that is not a JSONObject throws out of it.
        JSONObject info = (JSONObject) obj;
        JSONArray array = info.optJSONArray("items");
        // A missing "items" array gives null, while an empty array gives an empty list.
        if (array == null) {
            return null;
        }
        ArrayList<ProductInfo> list = new ArrayList<ProductInfo>(array.length());
        for (int i = 0; i < array.length(); ++i) {
            // optJSONObject returns null for a non-object element, and that null is passed on to
            // ProductInfo.parseItem unchanged.
            JSONObject arrayItem = array.optJSONObject(i);
            ProductInfo product = ProductInfo.parseItem(arrayItem);
            list.add(product);
        }
        return list;
    }

    @Override
    protected String getRequestMethod() {
        return "/boughttogethers/get";
    }

}
