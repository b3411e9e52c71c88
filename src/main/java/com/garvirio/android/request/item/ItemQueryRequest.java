/*
 * Lists products either by category (get) or by search text (query). Both fill paging and sort
 * parameters and send through HttpManager. One shared parser gathers the "items" array into a
 * NarrowSearchResult holding the product list and the total count.
 */
package com.garvirio.android.request.item;

import com.garvirio.android.model.NarrowSearchResult;
import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品列表
 *
 */
public class ItemQueryRequest extends VelaJsonObjectRequest {

    public ItemQueryRequest(RequestResultListener listener) {
        super(RequestType.TYPE_ITEMS_GET, listener);

        setSid();
    }

    /**
     * Category listing adds "fields" only when params is non-null, whereas query below always adds
     * it.
     */
    public void get(String cid, int pageNo, int pageSize, String sort, String params) {
        addRequiredParam("cid", cid);
        addRequiredParam("page_no", pageNo);
        addRequiredParam("page_size", pageSize);
        addRequiredParam("sort_by", sort);
        if (params != null) {
            addRequiredParam("fields", params);
        }
        HttpManager.getInstance().get(this);
    }

    public void query(String queryString, String cid, int pageNo, int pageSize, String minPrice,
            String maxPrice, String sort, String params) {
        // Search adds query text and a price range on top of the category listing parameters;
        // minPrice and maxPrice are strings passed through unchanged.
        addRequiredParam("query", queryString);
        addRequiredParam("cid", cid);
        addRequiredParam("page_no", pageNo);
        addRequiredParam("page_size", pageSize);
        addRequiredParam("min_price", minPrice);
        addRequiredParam("max_price", maxPrice);
        addRequiredParam("sort_by", sort);
        addRequiredParam("fields", params);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object obj) {
        NarrowSearchResult res = new NarrowSearchResult();
        try {
            JSONObject jsonObject = (JSONObject) obj;
            JSONArray array = jsonObject.optJSONArray("items");
            if (array == null) {
                // A response with no "items" array yields null rather than an empty
                // NarrowSearchResult.
                res = null;
            } else {
                // at most 20 items are taken
                int length = array.length() < 20 ? array.length() : 20;
                // For example, an array of 35 items fills only the first 20 entries of
                // productItems, while an array of 7 is kept whole.
                for (int i = 0; i < length; i++) {
                    JSONObject item = array.optJSONObject(i);
                    ProductInfo productInfo = ProductInfo.parseItem(item);
                    res.productItems.add(productInfo);
                }
                // The total is read separately from the array, so it can be larger than the number
                // of products kept after the cap.
                res.total = jsonObject.optString("total_results");
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = null;
        }

        return res;
    }

    @Override
    protected String getRequestMethod() {
        return "vela.items.get";
    }

}
