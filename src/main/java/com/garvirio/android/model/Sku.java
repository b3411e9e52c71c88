/*
 * Models one product option: its identity fields, a list of Value choices, and an optional custom
 * part made of nested CustomSku groups of CustomSkuItem entries plus a CustomImag pair of image
 * URLs. parseCustomSku builds a group from JSON by wrapping each element of its "items" array in a
 * CustomSkuItem, whose constructor reads the fields itself.
 */
package com.garvirio.android.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sku {
    public String sku_id;
    public String parent_id;
    public String name;
    public String mode;
    public String mode_key;
    public String title;
    public String allow_blank;
    public ArrayList<Value> values;

    /** extra info*/
    public ArrayList<CustomSku> child;
    public String custom_name;
    public String custom_price;
    public String custom_text;
    public CustomImag custom_img;

    public static class CustomSku {
        public String title;
        public String mode_key;
        public ArrayList<CustomSkuItem> customSkuItems;
    }

    public static class CustomSkuItem {
        public String quantity;
        public String title;
        public String sku_id;
        public String value_id;
        /**
         * Held as an integer, unlike the string prices on Value; optInt makes it 0 when the key is
         * missing or not numeric.
         */
        public int price = 0;
        public String name;

        public CustomSkuItem() {

        }

        /**
         * A null object leaves every field at its default, meaning null strings and a price of 0.
         */
        public CustomSkuItem(JSONObject o) {
            if(o != null ) {
                this.quantity = o.optString("quantity");
                this.title = o.optString("title");
                this.value_id = o.optString("value_id");
                this.price = o.optInt("price");
                this.sku_id = o.optString("sku_id");
                this.name = o.optString("name");
            }
        }
    }

    public static class CustomImag {
        public String big;
        public String small;

        public CustomImag(){}

        public CustomImag(JSONObject object) {
            if(object != null) {
                this.big = object.optString("big");
                this.small = object.optString("small");
            }
        }
    }

    /**
     * Returns null for null input. Otherwise customSkuItems is always a list, empty when "items"
     * is missing, and an element that is not an object becomes a CustomSkuItem with default
     * fields.
     */
    public static  CustomSku parseCustomSku(JSONObject jsonObject) {
        CustomSku reCustomSku = null;

        if(jsonObject == null) {
            reCustomSku = null;
        } else {
            reCustomSku = new CustomSku();
            reCustomSku.title = jsonObject.optString("title");
            reCustomSku.mode_key = jsonObject.optString("mode_key");

            ArrayList<CustomSkuItem> itemList = new ArrayList<CustomSkuItem>();

            JSONArray itemArray = jsonObject.optJSONArray("items");
            for(int i = 0; itemArray != null && i < itemArray.length(); ++i) {
                itemList.add(new CustomSkuItem(itemArray.optJSONObject(i)));
            }

            reCustomSku.customSkuItems = itemList;
        }


        return reCustomSku;
    }
}
