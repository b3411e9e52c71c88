/*
 * Fetches the home top-navigation categories and maps each entry of the "categories" array to a
 * HomeTopNavData with an id, a name and an icon. Any missing field or failure, or an empty list,
 * makes the result null.
 */
package com.garvirio.android.request.category;

import com.garvirio.android.model.HomeTopNavData;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.ZeusJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesHomeTopNavRequest extends ZeusJsonObjectRequest {

    public CategoriesHomeTopNavRequest(RequestResultListener listener) {
        super(RequestType.TYPE_CATEGORIES_HOME_TOPNAV_GET, listener);
    }

    public CategoriesHomeTopNavRequest() {
        // Builds the request with a null listener.
        this(null);
    }

    public void get() {
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object obj) {
        try {
            JSONObject info = (JSONObject) obj;
            JSONArray categories = info.optJSONArray("categories");
            if (categories != null) {
                int count = categories.length();
                if (count > 0) {
                    ArrayList<HomeTopNavData> topNavs = new ArrayList<HomeTopNavData>(count);
                    for (int i = 0; i < count; ++i) {
                        // getJSONObject and getString throw when an element or one of the three
                        // keys is missing; the exception is caught below and the whole list is
                        // dropped.
                        JSONObject item = categories.getJSONObject(i);
                        HomeTopNavData data = new HomeTopNavData();
                        data.categoryId = item.getString("categories_id");
                        data.categoryName = item.getString("categories_name");
                        data.categoryIcon = item.getString("categories_icon");
                        topNavs.add(data);
                    }

                    return topNavs;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for a missing or empty "categories" array and after any exception, so null
        // covers both "no data" and "bad data".
        return null;
    }

    @Override
    protected String getRequestMethod() {
        return "/categories/topNavCategories";
    }

}
