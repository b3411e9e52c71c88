/*
 * Fetches one page of products tied to a product id and wraps them in an UltimatelyBuy holder. get
 * sends the id and paging through HttpManager. parseSuccessResult finds the "items" array either
 * nested under "ultimately_buy" or at the top level and turns each entry into a ProductInfo.
 */
package com.garvirio.android.request.item;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemUltimatelyBuyGetRequest extends VelaJsonObjectRequest {

  protected static final ILogger logger = LoggerFactory.getLogger("ItemUltimatelyBuyGetRequest");

  public ItemUltimatelyBuyGetRequest(RequestResultListener listener) {
    super(RequestType.TYPE_ITEM_ULTIMATELY_BUY_GET, listener);

    setSid();
  }

  public void get(String pid, int pageNumber, int size) {
    addRequiredParam("item_id", pid);
    addRequiredParam("page_no", pageNumber);
    addRequiredParam("page_size", size);
    HttpManager.getInstance().get(this);
  }

  @Override
  protected Object parseSuccessResult(Object obj) {
    UltimatelyBuy ub = null;
    try {
      JSONObject jsonObject = (JSONObject) obj;
      JSONObject ultimatelyBuyObject = jsonObject.optJSONObject("ultimately_buy");
      JSONArray array;
      // items may sit at the top level when there is no "ultimately_buy" object
      if (null == ultimatelyBuyObject) {
        array = jsonObject.optJSONArray("items");
      } else {
        array = ultimatelyBuyObject.optJSONArray("items");
      }

      // A missing or empty array returns null, so a non-null UltimatelyBuy from this parser always
      // holds at least one item.
      if (null == array || array.length() <= 0) {
        return null;
      }

      ub = new UltimatelyBuy();
      // The list is sized to the array, and entries keep the response order.
      ArrayList<ProductInfo> list = new ArrayList<ProductInfo>(array.length());
      JSONObject item = null;
      for (int i = 0; i < array.length(); i++) {
        item = array.optJSONObject(i);
        list.add(ProductInfo.parseItem(item));
      }
      // The list is attached only after every item has parsed; if one throws, the catch discards
      // the whole holder.
      ub.items = list;
      jsonObject.optInt("total_results");

    } catch (Exception e) {
      e.printStackTrace();
      ub = null;
    }

    return ub;
  }

  @Override
  protected String getRequestMethod() {
    return "vela.item.ultimatelybuy.get";
  }

  /**
   * Holder returned as the success result; its items field is set by parseSuccessResult.
   */
  public static class UltimatelyBuy {

    public ArrayList<ProductInfo> items;

  }

}
