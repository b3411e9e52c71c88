/*
 * Fetches the category tree under one category id to a given depth and builds a CategoryTreeBean
 * from the first element of the info array. The URL path is built from the id that get() stores.
 * Only second-level items that have third-level entries are kept.
 */
package com.garvirio.android.request.category;

import com.garvirio.android.model.CategoryTreeBean;
import com.garvirio.android.model.CategoryTreeItem;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.ZeusInfoJsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request that invokes the /categories/{categoryId}/tree interface.
 * 请求商品分类的信息的类
 * 
 */
public class CategoriesTreeRequest extends ZeusInfoJsonArrayRequest {

    /**
     * getRequestMethod builds the path from this field, so get() assigns it before handing the
     * request to HttpManager.
     */
    private String mRequestId;

    private int mDepth;

    public CategoriesTreeRequest(RequestResultListener listener) {
        super(RequestType.TYPE_CATEGORIES_TREE_GET, listener);
    }

    public void get(String categoryId, int depth) {
        mRequestId = categoryId;
        mDepth = depth;
        addRequiredParam("categoryId", categoryId);
        addRequiredParam("depth", depth);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object obj) {
        CategoryTreeBean listBean = new CategoryTreeBean();

        try {
            JSONArray infoList = (JSONArray) obj;
            // An empty or missing info array returns an empty bean rather than null.
            if (infoList == null || infoList.length() <= 0) {
                return listBean;
            }
            // Only the first element of the info array is used; any further elements are ignored.
            JSONObject info = (JSONObject) infoList.get(0);
            if (info != null) {
                listBean.cid = info.optString("cid", "");
                listBean.display_text = info.optString("display_text", "");
                listBean.category_name = info.optString("category_name", "");

               
                JSONArray list = info.optJSONArray("children");
                if (list != null) {
                    int size = list.length();
                    for (int i = 0; i < size; ++i) {
                        JSONObject infoItem = null;
                        infoItem = (JSONObject) list.get(i);
                        CategoryTreeItem secondMenuItem = listBean
                                .parseCategoryTree(infoItem);
                        // A second-level item whose parsed third-level list is empty is dropped.
                        // For example, children with 0, 3 and 2 entries leave two items.
                        if (secondMenuItem.mThirdMenuList.size() > 0) {
                            listBean.mSecondMenuList.add(secondMenuItem);
                        }

                    }
                }
            }

        } catch (Exception e) {
            // After an exception, the bean is still returned with whatever was filled in before
            // the failure.
            e.printStackTrace();
        }

        return listBean;
    }

    // "/categories/{category_id}/tree"
    @Override
    protected String getRequestMethod() {
        // For categoryId "12" this gives "/categories/12/tree".
        return "/categories/" + mRequestId + "/tree";
    }

}
