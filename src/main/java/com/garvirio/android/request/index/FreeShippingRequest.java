/*
 * Fetches the home page's free-shipping products. get adds the optional fields and queues the
 * request on HttpManager, then parseSuccessResult maps "free_shipping_items" into a list of
 * ProductInfo, or returns null when parsing fails.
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

public class FreeShippingRequest extends VelaJsonObjectRequest {

  public FreeShippingRequest(RequestResultListener listener) {
    super(RequestType.TYPE_INDEX_FREESHIPPING_GET, listener);

    setSid();
  }

  public void get(String fields) {
    // TextUtils.isEmpty skips an empty string as well as null, so "fields" is only sent when it
    // has content.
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
      JSONArray array = jsonObject.optJSONArray("free_shipping_items");

      // The list is sized to the array; a missing array makes length() throw, and the result
      // becomes null.
      result = new ArrayList<ProductInfo>(array.length());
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
    return "vela.index.freeshipping.get";
  }

}
