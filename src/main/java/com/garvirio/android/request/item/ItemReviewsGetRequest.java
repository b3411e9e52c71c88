/*
 * Fetches one page of reviews for a product. get sends the product id and paging through
 * HttpManager, and parseSuccessResult builds a BabyReview for each entry of the "reviews" array.
 */
package com.garvirio.android.request.item;

import com.garvirio.android.model.BabyReview;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 宝贝点评
 *
 */
public class ItemReviewsGetRequest extends VelaJsonObjectRequest {

  public ItemReviewsGetRequest(RequestResultListener listener) {
    super(RequestType.TYPE_ITEM_REVIEWS_GET, listener);

    setSid();
  }

  public void get(String pid, int pageNo, int pageSize) {
    addRequiredParam("item_id", pid);
    addRequiredParam("page_no", pageNo);
    addRequiredParam("page_size", pageSize);
    HttpManager.getInstance().get(this);
  }

  @Override
  protected Object parseSuccessResult(Object obj) {
    ArrayList<BabyReview> result = null;
    try {
      JSONObject jsonObject = (JSONObject) obj;
      JSONArray array = jsonObject.optJSONArray("reviews");

      // An empty array gives an empty list. If "reviews" is missing, array is null, length()
      // throws, and the catch returns null.
      result = new ArrayList<BabyReview>();
      JSONObject o = null;
      for (int i = 0; i < array.length(); i++) {
        o = array.optJSONObject(i);
        // Entries are parsed in array order, so the list keeps the server's ordering.
        result.add(BabyReview.parseItem(o));
      }
    } catch (Exception e) {
      e.printStackTrace();
      result = null;
    }

    return result;
  }

  @Override
  protected String getRequestMethod() {
    return "vela.item.reviews.get";
  }

}
