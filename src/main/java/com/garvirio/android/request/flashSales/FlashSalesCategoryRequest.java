/*
 * Loads the flash-sale event menu through vela.flashsales.events.get and maps each entry of
 * flash_sales_events to a Category inside a CategoryMenuListBean. get only dispatches the request,
 * because no parameter beyond the sid is added. Parsing sits in a public static method that can
 * also be called without a request instance.
 */
package com.garvirio.android.request.flashSales;

import com.garvirio.android.model.Category;
import com.garvirio.android.model.CategoryMenuListBean;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlashSalesCategoryRequest extends VelaJsonObjectRequest {
	
	private Category mCategory = null;
	
	public FlashSalesCategoryRequest(RequestResultListener requestSource) {
		super(RequestType.TYPE_FLASHSALE_MENU_GET, requestSource);
		setSid();
	}
	public void get() {
		HttpManager.getInstance().get(this);
	}
	@Override
	protected String getRequestMethod() {
		return "vela.flashsales.events.get";
	}
	@Override
	protected Object parseSuccessResult(Object content) {
		return parseFlashSalesCategoryData(content);
	}
	
	/**
	 * Returns null only when content is null or not a JSONObject. Otherwise it returns a bean,
	 * with no items added when flash_sales_events is absent.
	 */
	public static CategoryMenuListBean parseFlashSalesCategoryData (Object content){
		CategoryMenuListBean listBean = null;
		if(null!=content&&content instanceof JSONObject){
			listBean = new CategoryMenuListBean();
			try {
				JSONObject info = (JSONObject)content;
				if(null!=info){
					JSONArray list = info.optJSONArray("flash_sales_events");
					if(null!=list){
						int size = list.length();
						for(int i=0;i<size;i++){
							// A non-object entry throws ClassCastException, which is caught below,
							// so the loop stops and the bean keeps only the entries added before
							// it.
							JSONObject infoItem =(JSONObject) list.get(i);
							Category item = new Category();
							item.cid = infoItem.optString("cid", "");
							item.parent_cid = infoItem.optString("parent_cid", "");
							item.display_text =infoItem.optString("display_text", "");
							item.count =infoItem.optString("count", "");
							// Missing fields take defaults: empty strings, the shape square,
							// is_narrow false and is_parent the string true.
							item.item_img_shape =infoItem.optString("item_img_shape", "square");
							item.sort_order =infoItem.optString("sort_order", "");
							item.is_narrow =infoItem.optBoolean("is_narrow", false);
							item.is_parent = infoItem.optString("is_parent", "true");
							
							JSONObject category_icons = infoItem.optJSONObject("category_icons");
							if(null!=category_icons){
								// Icons come from category_icons.stick_icon. When either level is
								// missing, the icon fields stay as Category sets them.
								JSONObject stick_icon =  category_icons.optJSONObject("stick_icon");
								if(null!=stick_icon){
									item.category_icon = stick_icon.optString("icon_2x", "");
									item.category_icon_active = stick_icon.optString("icon_2x_active", "");
									item.category_icon = getTranslateUrl(item.category_icon);
									item.category_icon_active = getTranslateUrl(item.category_icon_active);
								}
							}
							listBean.mMenuList.add(item);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return listBean;
	}
	
	// Icon URLs are currently used unchanged.
	private static String getTranslateUrl(String url){
		return url;
	}

}
