/*
 * Fetches the specification block of a product from the Zeus service. get sends the product id,
 * and parseSuccessResult copies five string fields and a parsed specification list from the
 * response into a Specifications object.
 */
package com.garvirio.android.request.item;

import com.garvirio.android.model.Specifications;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.ZeusJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class ItemSpecificationZeusRequest extends ZeusJsonObjectRequest {

  public ItemSpecificationZeusRequest(RequestResultListener listener) {
    super(RequestType.TYPE_ITEMS_SPECIFICATIONS, listener);
  }

  public void get(String pid) {
    addRequiredParam("pid", pid);
    HttpManager.getInstance().get(this);
  }

  @Override
  protected Object parseSuccessResult(Object obj) {
    Specifications result = null;

    try {
      JSONObject jsonObject = (JSONObject) obj;
      // A null response returns null directly; a non-null one yields a Specifications object
      // unless a later step throws.
      if (jsonObject == null) {
        return null;
      }

      result = new Specifications();
      // optString never returns null, so each of these five string fields is non-null even when
      // its key is missing.
      result.class_style = jsonObject.optString("class_style");
      result.i_hideDetail = jsonObject.optString("i_hideDetail");
      result.i_showDetail = jsonObject.optString("i_showDetail");
      result.i_specifications = jsonObject.optString("i_specifications");
      result.showMoreSwitcher = jsonObject.optString("showMoreSwitcher");
      JSONArray array = jsonObject.optJSONArray("specificationsList");
      // Parsing of the list is delegated to the Specifications instance itself; array is null when
      // "specificationsList" is absent or not an array.
      result.specificationsList = result.parserSpecificationsList(array);

    } catch (Exception e) {
      result = null;
      e.printStackTrace();
    }

    return result;
  }

  @Override
  protected String getRequestMethod() {
    return "/items/specifications";
  }

}
