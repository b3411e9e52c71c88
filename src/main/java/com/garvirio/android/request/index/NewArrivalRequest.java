/*
 * Loads one page of new-arrival products for a category. get sends the category id, page number,
 * page size and optional fields through HttpManager, and parseSuccessResult maps
 * "new_arrivals_items" into a ProductInfo list.
 */
package com.garvirio.android.request.index;

import android.text.TextUtils;

import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewArrivalRequest extends VelaJsonObjectRequest {

  public NewArrivalRequest(RequestResultListener listener) {
    super(RequestType.TYPE_RECOMMEND_NEWARRIVALS_GET, listener);

    setSid();
  }

  public void get(String cid, int pageNo, int pageSize, String fields) {
    addRequiredParam("cid", cid);
    // pageNo and pageSize are passed through unchanged, so the caller owns their range.
    addRequiredParam("page_no", pageNo);
    addRequiredParam("page_size", pageSize);
    if (!TextUtils.isEmpty(fields)) {
      addRequiredParam("fields", fields);
    }
    HttpManager.getInstance().get(this);
  }

  @Override
  protected Object parseSuccessResult(Object obj) {
    ArrayList<ProductInfo> result = null;
    try {
      JSONObject jsonObject = (JSONObject) obj;
      JSONArray array = jsonObject.optJSONArray("new_arrivals_items");

      // An empty "new_arrivals_items" array gives an empty list. A missing one makes array null,
      // length() throws, and the method returns null, so callers must handle both outcomes.
      result = new ArrayList<ProductInfo>();
      JSONObject item = null;
      for (int i = 0; i < array.length(); i++) {
        item = array.optJSONObject(i);
        result.add(ProductInfo.parseItem(item));
      }

    } catch (Exception e) {
      e.printStackTrace();
      result = null;
    }

    return result;
  }

  @Override
  protected String getRequestMethod() {
    return "vela.recommend.newarrivals.get";
  }

}
