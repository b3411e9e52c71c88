/*
 * Fetches the detail of one product by id. get sends the id through HttpManager, and
 * parseSuccessResult converts the response's "item" object into a single ProductInfo, or returns
 * null if anything in parsing throws.
 */
package com.garvirio.android.request.item;

import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

/**
 * 商品详情
 */
public class ItemGetRequest extends VelaJsonObjectRequest {

  public ItemGetRequest(RequestResultListener listener) {
    super(RequestType.TYPE_ITEM_GET, listener);

    setSid();
  }

  public void get(String pid) {
    addRequiredParam("item_id", pid);
    // Free gifts are always requested; callers have no parameter to turn this flag off.
    addRequiredParam("is_contain_freegifts", "1");
    HttpManager.getInstance().get(this);
  }

  @Override
  protected Object parseSuccessResult(Object obj) {
    ProductInfo result;
    try {
      JSONObject jsonObject = (JSONObject) obj;
      // optJSONObject yields null when "item" is absent, and that null is passed straight to
      // ProductInfo.parseItem.
      JSONObject item = jsonObject.optJSONObject("item");
      result = ProductInfo.parseItem(item);

    } catch (Exception e) {
      e.printStackTrace();
      result = null;
    }

    return result;
  }

  @Override
  protected String getRequestMethod() {
    return "vela.item.get";
  }

}
