/*
 * Requests the child categories of a parent cid and parses the "item_cates" array of the info
 * object into a CategoryMenuListBean. The bean holds one Category per entry, and each Category
 * gets its own child Categories from "children". Entries are appended in response order, and a
 * parse failure keeps the entries already added.
 */
package com.garvirio.android.request.category;

import com.garvirio.android.model.Category;
import com.garvirio.android.model.CategoryMenuListBean;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求一级或者二级分类的列表
 * 
 */
public class CategoryDataRequest extends VelaJsonObjectRequest {

    private Category mCategory = null;

    public CategoryDataRequest(RequestResultListener listener) {
        super(RequestType.TYPE_CATEGORY_MENU_GET, listener);
        setSid();
    }

    /**
     * @param requestCid
     *            父节点的ID
     */
    public void get(String requestCid) {
        // The parent's cid selects whose children are returned.
        addRequiredParam("parent_cid", requestCid);
        HttpManager.getInstance().get(this);
    }

    /**
     * to append the host
     */
    @Override
    protected String getRequestMethod() {
        return "vela.categories.get";
    }

    @Override
    public Object parseSuccessResult(Object obj) {
        CategoryMenuListBean listBean = new CategoryMenuListBean();
        // The bean is tagged with this request's category field before parsing.
        listBean.mRequestCategory = mCategory;
        try {
            JSONObject info = (JSONObject) obj;
            // A null info object returns the bean with an empty menu list.
            if (info != null) {
                JSONArray list = info.optJSONArray("item_cates");
                if (list != null) {
                    int size = list.length();
                    for (int i = 0; i < size; ++i) {
                        JSONObject infoItem = null;
                        infoItem = (JSONObject) list.get(i);
                        Category item = new Category();
                        // Missing string fields default to an empty string, except
                        // "item_img_shape" and "is_parent", which default to "square" and the
                        // string "true".
                        item.cid = infoItem.optString("cid", "");
                        item.parent_cid = infoItem.optString("parent_cid", "");
                        item.display_text = infoItem.optString("display_text", "");
                        item.category_name = infoItem.optString("category_name", "");
                        item.count = infoItem.optString("count", "");
                        item.item_img_shape = infoItem.optString("item_img_shape", "square");
                        item.sort_order = infoItem.optString("sort_order", "");
                        // optBoolean gives false when "is_narrow" is absent or not a boolean.
                        item.is_narrow = infoItem.optBoolean("is_narrow");
                        item.is_parent = infoItem.optString("is_parent", "true");
                        item.category_default_image = infoItem.optString("category_default_image", "");
                        // The icon and active icon come from category_icons.stick_icon, 2x
                        // variants. If either object is missing, both fields are left unset.
                        JSONObject category_icons = infoItem.optJSONObject("category_icons");
                        if (category_icons != null) {
                            JSONObject stick_icon = category_icons.optJSONObject("stick_icon");
                            if (stick_icon != null) {
                                item.category_icon = stick_icon.optString("icon_2x", "");
                                item.category_icon_active = stick_icon.optString("icon_2x_active", "");
                            }
                        }
                        // Child entries use a different shape: "text" fills both the name and the
                        // display text, and "id" fills the cid.
                        JSONArray childList = infoItem.optJSONArray("children");
                        if (childList != null) {
                            int len = childList.length();
                            for (int j = 0; j < len; ++j) {
                                Category childListItem = new Category();
                                // A non-object child throws ClassCastException, which aborts the
                                // whole loop, not just this item.
                                JSONObject childItem = (JSONObject) childList.get(j);
                                childListItem.category_name = childItem.optString("text", "");
                                childListItem.display_text = childItem.optString("text", "");
                                childListItem.cid = childItem.optString("id", "");
                                item.mChildList.add(childListItem);
                            }
                        }

                        // The item is added only after its children are parsed, so a failure
                        // leaves it out. If the third entry fails, the bean keeps only the first
                        // two.
                        listBean.mMenuList.add(item);
                    }
                }
            }
        }
        catch (Exception e) {
            // The exception is swallowed, and the partly filled bean is still returned below, so
            // callers cannot tell a truncated list from a complete one.
            e.printStackTrace();

        }
        return listBean;
    }
}
