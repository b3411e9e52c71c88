/*
 * Loads a page of products for a category from the Zeus service. get records the category id, adds
 * paging, optional fields and, for two particular category ids, a visit list from LatestRecord,
 * then sends through HttpManager. parseSuccessResult turns "items" into ProductInfo objects and
 * fills in the remembered category id on any item that arrives without one.
 */
package com.garvirio.android.request.item;

import android.text.TextUtils;

import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.ZeusJsonObjectRequest;
import com.garvirio.android.util.LatestRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品列表
 *
 */

public class ItemQueryZeusRequest extends ZeusJsonObjectRequest {

    /**
     * The catId
     */
    private String mCId;

    public ItemQueryZeusRequest(RequestResultListener listener) {
        super(RequestType.TYPE_HOMEPAGES_LATEST_GET, listener);
        addCountryOptionalParams();
    }

    public void get(String cid, int pageNo, int pageSize, String fields) {
        // mCId must be set before the request is sent, because parseSuccessResult reads it to
        // backfill items.
        mCId = cid;
        addRequiredParam("catid_1", cid);
        addRequiredParam("page_no", pageNo);
        addRequiredParam("page_size", pageSize);
        addOptionalParam("fields", fields);

        // Only cid "0" or "6829" gets the visit list attached; every other category is sent
        // without it.
        if ("0".equals(cid) || "6829".equals(cid)) {
            String latest = LatestRecord.getInstance().toString();
            if (latest != null) {
                addOptionalParam("visitList", latest);
            }
        }

        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object obj) {
        ArrayList<ProductInfo> result = null;
        try {
            JSONObject jsonObject = (JSONObject) obj;
            JSONArray array = jsonObject.optJSONArray("items");
            if (array == null) {
                // Both a missing array and an empty one return null, so a non-null result from
                // this parser always holds at least one product.
                return null;
            }

            int length = array.length();
            if (length == 0) {
                return null;
            }

            result = new ArrayList<ProductInfo>(length);
            JSONObject item = null;
            for (int i = 0; i < length; i++) {
                item = array.optJSONObject(i);
                ProductInfo productInfo = ProductInfo.parseItem(item);
                // Example: with cid "12", an item parsed with an empty cid is stored with cid
                // "12", while an item carrying its own cid keeps it.
                if (TextUtils.isEmpty(productInfo.cid)) {
                    productInfo.cid = mCId;
                }
                result.add(productInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    @Override
    protected String getRequestMethod() {
        return "/homepages/latest/get";
    }

}
