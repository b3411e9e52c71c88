/*
 * Requests product details for recently viewed items and parses the "items" array of the info
 * object into ProductInfo objects. The constructor fixes the country params, and get() adds the
 * viewed-item JSON string and an optional field list.
 */
package com.garvirio.android.request.boughttogether;

import android.text.TextUtils;

import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.ZeusJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取最近浏览列表的Request.
 */
public class RecentlyViewGetRequest extends ZeusJsonObjectRequest {

    public RecentlyViewGetRequest(RequestResultListener listener) {
        super(RequestType.TYPE_BOUGHTTOGETHERS_RECENTLYVIEW_GET, listener);
        // Each instance starts with "country"="CHN" and "country_code"="CN" before get() adds
        // anything else.
        addCountryOptionalParams();
    }

    /**
     * @param viewItems 最近浏览内容的json字符串
     * @param fields 所需字段
     */
    public void get(String viewItems, String fields) {
        addOptionalParam("view_items", viewItems);
        // "fields" is left out when it is null or empty, so the server's own field set applies.
        if (!TextUtils.isEmpty(fields)) {
            addOptionalParam("fields", fields);
        }
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object obj) {
        ArrayList<ProductInfo> list = null;
        try {
            JSONObject info = (JSONObject) obj;
            JSONArray array = info.optJSONArray("items");
            if (array != null) {
                int length = array.length();
                // A missing array and an empty array both yield null, not an empty list, so
                // callers must handle null for "nothing viewed".
                if (length != 0) {
                    list = new ArrayList<ProductInfo>(length);
                    for (int i = 0; i < length; i++) {
                        JSONObject arrayItem = array.optJSONObject(i);
                        list.add(ProductInfo.parseItem(arrayItem));
                    }
                }
            }
        } catch (Exception e) {
            // Any parse failure also yields null, which makes it indistinguishable from an empty
            // response.
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    @Override
    protected String getRequestMethod() {
        return "/boughttogethers/recentlyview/get";
    }

}
