/*
 * Maps product JSON from org.json objects onto a public-field model, and turns that model to and
 * from a compact string joined by "::". parseItem is the entry point: it reads scalar fields with
 * the opt getters, passes the image, gift and SKU arrays to the static parser helpers, and folds
 * two icon-name arrays into boolean flags. parseSku in turn calls parseValue and
 * Sku.parseCustomSku, so one parseItem call builds the whole nested tree. toString and parseString
 * share a positional format that keeps only eleven scalar fields plus the category image pairs, so
 * a round trip drops every other field.
 */
package com.garvirio.android.model;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfo {
	private static final ILogger logger = LoggerFactory.getLogger("ProductInfo");

	public String shipping_time_min;
	public String shipping_time_max;
	public String shipping_time_type;

	public String item_id;
	public String display_id;
	public String item_name;
	public String display_text;
	public String item_url;
	public String template_id;
	public String cid;
	/**
	 * Order quantity limits and step; each is 0 when its key is missing or not numeric, because
	 * optInt defaults to 0.
	 */
	public int qty_order_min;
	public int qty_order_max;
	public int qty_min_unit;
	public double original_price = 0;
	public double sale_price = 0;
	public double save_price = 0;
	public String warehouse_group_id_oversea;
	public String currency = "";
	public String main_img_name;
	public String item_img_shape;
	public String thumbnail_img_url;
	public String main_img_url;
	/**
	 * Null when the JSON lacks the array and empty when the array is empty, since parserImageList
	 * and parserGiftList return null for a missing array.
	 */
	public ArrayList<ItemImg> item_imgs_small;
	public ArrayList<FreeGift> free_gifts;
	public ArrayList<ItemImg> item_imgs;
	public String desc_url;
	public String detail_desc;
	public String short_desc;
	public String stuff_status;
	/**
	 * Null when "skus" is missing; each SKU inside always has non-null values and child lists.
	 */
	public ArrayList<Sku> skus;
	/**
	 * Kept as raw JSONArray values and not parsed further; null when the key is absent.
	 */
	public JSONArray sku_combinations;
	/**
	 * Filled from the key "stock_available_skus", which the field name spells differently.
	 */
	public JSONArray stock_availble_skus;
	public boolean is_discount;
	public int discount;
	public String sales_promotion_title;
	public String sales_promotion_end_date;
	public boolean is_specials;
	public boolean is_recommended;
	public boolean is_promotions;
	public boolean is_price_reduction;
	public boolean is_sale;
	public int item_icon;

	
	/**
	 * Icon flags that parseItem sets to true when either icon array names the matching token; no
	 * code here sets one back to false.
	 */
	public boolean is_show_multi_color_icon; //more color
	public boolean is_show_ship_in_24_hrs_icon;//24_hours
	public boolean is_show_overseas_icon; //oversea
    public boolean is_show_newYearSupericon_icon;//new_year
	public boolean is_show_new_icon;//new
	public boolean is_show_clearance_icon;//clearance
	public boolean is_show_fire_icon;//fire

	public boolean is_freeshipping;
	public boolean has_freegifts;
	public boolean auto_post;
	public boolean is_virtual;

	public int review_count;
	public int review_rating;
	public int favorite_times;
	/**
	 * parseItem does not read these two from JSON, so they stay false on a parsed product.
	 */
	public boolean is_favorited;
	public boolean is_selected;
	public String item_status;
	public String sales_type;

	/**
	 * SKU ids taken from the nested groups of distribute_unavailable_skus, with double quotes
	 * removed; being a set, it keeps an id listed in several groups only once.
	 */
	public HashSet<String> distribute_unavailble_skus = new HashSet<String>();

	/**
	 * Category images under the keys "list", "grid" and "gallery". The map stays empty unless the
	 * JSON has cate_show_imgs or parseString finds image parts. toString looks them up by these
	 * same three keys.
	 */
	public HashMap<String, CateShapImg> cateShapeImgs = new HashMap<String, CateShapImg>(3);

	/**
	 * Returns null only for null input. Otherwise it returns a new ProductInfo, even when parsing
	 * stops partway and later fields keep their defaults.
	 */
	public static ProductInfo parseItem(JSONObject jObject) {
		ProductInfo entity = null;
		if (jObject != null) {
			entity = new ProductInfo();
			try {
				entity.item_id = jObject.optString("item_id");
				entity.display_id = jObject.optString("display_id");
				entity.item_name = jObject.optString("item_name");
				entity.display_text = jObject.optString("display_text");
				entity.item_url = jObject.optString("item_url");
				entity.template_id = jObject.optString("template_id");
				entity.cid = jObject.optString("cid");
				entity.qty_order_min = jObject.optInt("qty_order_min");
				entity.qty_order_max = jObject.optInt("qty_order_max");
				entity.qty_min_unit = jObject.optInt("qty_min_unit");
				// optDouble gives NaN, not 0, for a missing or non-numeric price, so these three
				// fields lose their 0 initial values.
				entity.original_price = jObject.optDouble("original_price");
				entity.sale_price = jObject.optDouble("sale_price");
				entity.save_price = jObject.optDouble("save_price");
				entity.warehouse_group_id_oversea = jObject.optString("warehouse_group_id_oversea");
				entity.currency = jObject.optString("currency");
				entity.main_img_name = jObject.optString("main_img_name");

                entity.item_img_shape = jObject.optString("item_img_shape");

				entity.thumbnail_img_url = jObject.optString("thumbnail_img_url");
				entity.main_img_url = jObject.optString("main_img_url");

				// Each helper returns null for a missing array, so these lists can be null after
				// parsing.
				entity.item_imgs_small = parserImageList(jObject.optJSONArray("item_imgs_small"));
				entity.free_gifts = parserGiftList(jObject.optJSONArray("free_gifts"));
				entity.item_imgs = parserImageList(jObject.optJSONArray("item_imgs"));

                // Each of the three sub-objects supplies a square and a rectangle image, stored
                // under its own key; a missing sub-object gives "" for both, as a missing key does.
                JSONObject cateShapeImgsObject = jObject.optJSONObject("cate_show_imgs");
                if(cateShapeImgsObject != null) {
                    entity.cateShapeImgs.clear();
                    JSONObject obj = cateShapeImgsObject.optJSONObject("list");
                    obj = obj != null ? obj : new JSONObject();
                    entity.cateShapeImgs.put("list", new CateShapImg(obj.optString("square"), obj.optString("rectangle")));

                    obj = cateShapeImgsObject.optJSONObject("grid");
                    obj = obj != null ? obj : new JSONObject();
                    entity.cateShapeImgs.put("grid", new CateShapImg(obj.optString("square"), obj.optString("rectangle")));

                    obj = cateShapeImgsObject.optJSONObject("gallery");
                    obj = obj != null ? obj : new JSONObject();
                    entity.cateShapeImgs.put("gallery", new CateShapImg(obj.optString("square"), obj.optString("rectangle")));
                }


				entity.desc_url = jObject.optString("desc_url");
				entity.detail_desc = jObject.optString("detail_desc");
				entity.short_desc = jObject.optString("short_desc");
				entity.stuff_status = jObject.optString("stuff_status");

				entity.skus = parserSkuList(jObject.optJSONArray("skus"));

				entity.is_discount = jObject.optBoolean("is_discount");
				entity.discount = jObject.optInt("discount");
				entity.sales_promotion_title = jObject.optString("sales_promotion_title");
				entity.sales_promotion_end_date = jObject.optString("sales_promotion_end_date");
				entity.is_specials = jObject.optBoolean("is_specials");
				entity.is_recommended = jObject.optBoolean("is_recommended");
				entity.is_promotions = jObject.optBoolean("is_promotions");
				entity.is_price_reduction = jObject.optBoolean("is_price_reduction");
				entity.is_sale = jObject.optBoolean("is_sale");
				entity.item_icon = jObject.optInt("item_icon");
				entity.is_freeshipping = jObject.optBoolean("is_freeshipping");
				entity.has_freegifts = jObject.optBoolean("has_freegifts");
				entity.auto_post = jObject.optBoolean("auto_post");
				entity.is_virtual = jObject.optBoolean("is_virtual");
				entity.review_count = jObject.optInt("review_count");
				entity.review_rating = jObject.optInt("review_rating");
				entity.favorite_times = jObject.optInt("favorite_times");

				entity.item_status = jObject.optString("item_status");
				entity.sales_type = jObject.optString("sales_type");

				entity.sku_combinations =jObject.optJSONArray("sku_combinations");
				entity.stock_availble_skus = jObject.optJSONArray("stock_available_skus");

                entity.shipping_time_max = jObject.optString("shipping_time_max");
                entity.shipping_time_min = jObject.optString("shipping_time_min");
                entity.shipping_time_type = jObject.optString("shipping_time_type");


                // Both "specialPromotionIcons" and "special_promotion_icons" are scanned with the
                // same token table. Matching ignores case, "fastdelivery" and "24hrs" both set the
                // 24-hour flag, and unknown tokens are skipped. For example, ["ICONNEW"] in one
                // array and ["local"] in the other set is_show_new_icon and is_show_overseas_icon.
                JSONArray jSpecialPromotionIcons = jObject.optJSONArray("specialPromotionIcons"); // list
                if(jSpecialPromotionIcons != null) {
                    for(int sts = 0; sts < jSpecialPromotionIcons.length(); ++sts) {
                        // A getString failure here jumps to the catch below, so the second icon
                        // array and the unavailable SKUs are then not read.
                        String value = jSpecialPromotionIcons.getString(sts);
                        if("morecoloricon".equalsIgnoreCase(value)) {
                            entity.is_show_multi_color_icon = true;
                        }else if("fastdelivery".equalsIgnoreCase(value)||"24hrs".equalsIgnoreCase(value)){
                            entity.is_show_ship_in_24_hrs_icon = true;
                        }else if("local".equalsIgnoreCase(value)){
                            entity.is_show_overseas_icon = true;
                        }else if("newyearsupericon".equalsIgnoreCase(value)){
                            entity.is_show_newYearSupericon_icon = true;
                        }   else if("iconnew".equalsIgnoreCase(value)){
                            entity.is_show_new_icon = true;
                        }else if("iconclearence".equalsIgnoreCase(value)){
                            entity.is_show_clearance_icon = true;
                        }else if("iconfire".equalsIgnoreCase(value)){
                            entity.is_show_fire_icon = true;
                        }
                    }
                }

                JSONArray special_promotion_icons = jObject.optJSONArray("special_promotion_icons");// list description
                if (special_promotion_icons!=null){
                    for(int spIcon = 0 ; spIcon < special_promotion_icons.length(); ++spIcon ){
                        String value = special_promotion_icons.getString(spIcon);
                        if("morecoloricon".equalsIgnoreCase(value)){
                            entity.is_show_multi_color_icon = true;
                        }else if("fastdelivery".equalsIgnoreCase(value)||"24hrs".equalsIgnoreCase(value)){
                            entity.is_show_ship_in_24_hrs_icon = true;
                        }else if("local".equalsIgnoreCase(value)){
                            entity.is_show_overseas_icon = true;
                        }else if("newyearsupericon".equalsIgnoreCase(value)){
                            entity.is_show_newYearSupericon_icon = true;
                        }else if("iconnew".equalsIgnoreCase(value)){
                            entity.is_show_new_icon = true;
                        }else if("iconclearence".equalsIgnoreCase(value)){
                            entity.is_show_clearance_icon = true;
                        }else if("iconfire".equalsIgnoreCase(value)){
                            entity.is_show_fire_icon = true;
                        }
                    }
                }

				// Read after every other field, so an exception in these loops leaves all earlier
				// assignments in place. The outer array holds groups, and each group is itself an
				// array of SKU ids.
				JSONArray jUnavailableSkus = jObject.optJSONArray("distribute_unavailable_skus");

				for (int i = 0; i < jUnavailableSkus.length(); ++i) {

					JSONArray jSkuGroup = jUnavailableSkus.optJSONArray(i);

					for (int j = 0; j < jSkuGroup.length(); ++j) {
						// Stripping double quotes means an id sent with its own quote characters
						// and the same id sent bare land on one set entry.
						String sku = jSkuGroup.getString(j).replace("\"", "");

						entity.distribute_unavailble_skus.add(sku);
					}
				}

			}catch (Exception ex) {
				// keep whatever was parsed before the failure
			}

			
		}

		return entity;
	}

    /**
     * A null array gives null, not an empty list; otherwise the list holds one ItemImg per
     * element, in array order.
     */
    public static ArrayList<ItemImg> parserImageList(JSONArray jImgs) {
        ArrayList<ItemImg> items = null;
        if(jImgs == null) {
            items = null;
        } else {
            items = new ArrayList<ItemImg>();

            for(int i = 0, len = jImgs.length(); i < len; ++i) {
                JSONObject jObject = jImgs.optJSONObject(i);
                items.add(parseImage(jObject));
            }
        }

        return items;
    }

    /**
     * Missing keys give "" for the strings and 0 for the position. The JSON key "position" fills
     * the field postion.
     */
    public static ItemImg parseImage(JSONObject jObject) {
        ItemImg entity = new ItemImg();
        entity.img_id = jObject.optString("img_id");
        entity.img_url = jObject.optString("img_url");
        entity.postion = jObject.optInt("position");

        return entity;
    }

	/**
	 * Follows the same rule as parserImageList: null in gives null out, and each element goes
	 * through parseSku in order.
	 */
	public static ArrayList<Sku> parserSkuList(JSONArray jSkus) {
		ArrayList<Sku> skus = null;

		if(jSkus == null) {
			skus = null;
		} else {
			skus = new ArrayList<Sku>();

			for(int i = 0, len = jSkus.length(); i < len; ++i) {
				JSONObject jobj = jSkus.optJSONObject(i);
				skus.add(parseSku(jobj));
			}
		}
		return skus;
	}

	/**
	 * Unlike the list helpers, this always sets values and child to lists, empty when their arrays
	 * are missing. It also always creates custom_img, whose big and small stay null when
	 * "custom_img" is absent.
	 */
	public static Sku parseSku(JSONObject jObject) {
		Sku sku = new Sku();

		sku.sku_id = jObject.optString("sku_id");
		sku.parent_id = jObject.optString("parent_id");
		sku.name = jObject.optString("name");
		sku.title = jObject.optString("title");
		sku.mode = jObject.optString("mode");
		sku.mode_key = jObject.optString("mode_key");
		sku.allow_blank = jObject.optString("allow_blank");

		JSONArray values = jObject.optJSONArray("values");
		ArrayList<Value> valueList = new ArrayList<Value>();

		for(int i = 0; values != null && i < values.length(); ++i) {
			JSONObject jvalue = values.optJSONObject(i);
			valueList.add(parseValue(jvalue));
		}

		sku.values = valueList;

        JSONArray extra = jObject.optJSONArray("child");
        jObject.optString("child");

        ArrayList<Sku.CustomSku> extraList = new ArrayList<Sku.CustomSku>();
        for(int i = 0 ; extra != null && i < extra.length() ; ++i) {
            JSONObject extraObject = extra.optJSONObject(i);
            // parseCustomSku returns null for an element that is not an object, so child can hold
            // null entries.
            extraList.add(Sku.parseCustomSku(extraObject));
        }
        sku.child = extraList;


        sku.custom_name = jObject.optString("custom_name");
        sku.custom_price = jObject.optString("custom_price");
        sku.custom_text = jObject.optString("custom_text");

        JSONObject img = jObject.optJSONObject("custom_img");
        sku.custom_img = new Sku.CustomImag(img);

        return sku;
    }

	/**
	 * All six fields are strings, price and quantity included, and each is "" when its key is
	 * missing.
	 */
	public static Value parseValue(JSONObject jObject) {
		Value entity = new Value();

		entity.value_id = jObject.optString("value_id");
		entity.sku_id = jObject.optString("sku_id");
		entity.name = jObject.optString("name");
		entity.title = jObject.optString("title");
		entity.price = jObject.optString("price");
		entity.quantity = jObject.optString("quantity");

		return entity;
	}

	/**
	 * Two products are equal when their item_id strings match; all other fields are ignored.
	 */
	@Override
	public boolean equals(Object ob) {

		if (ob instanceof ProductInfo) {
			return ((ProductInfo) ob).item_id.equals(this.item_id);
		}

		return false;
	}

	/**
	 * Field order here is the format parseString reads back: 11 plain values, then those of the
	 * list, grid and gallery images the product has, which parseString takes as two parts each.
	 * Changing one side without the other shifts every later field.
	 */
	@Override
	public String toString() {

        // Example: name "Cap", id "7", prices 10.0, 8.0 and 2.0, counts 3, 4 and 5, free shipping
        // true, status "on", currency "USD" and no images give
        // Cap::7::10.0::8.0::2.0::3::4::5::true::on::USD.
        StringBuilder builder = new StringBuilder(item_name);
        builder.append("::" + item_id)
                .append("::" + original_price)
                .append("::" + sale_price)
                .append("::" + save_price)
                .append("::" + review_count)
                .append("::" + review_rating)
                .append("::" + favorite_times)
                .append("::" + is_freeshipping)
                .append("::" + item_status)
                .append("::" + currency);
        // Shapes are written in the fixed order list, grid, gallery. A missing shape is skipped
        // with no placeholder, so any later shapes move up in the string.
        for (String shape : new String[] {"list", "grid", "gallery"}) {
            if (cateShapeImgs.containsKey(shape)) {
                builder.append("::" + cateShapeImgs.get(shape).toString());
            }
        }
		return builder.toString();
	}
 
	/**
	 * Splits on "::" and reads parts 0 to 10 back into the scalar fields, parsing the prices as
	 * doubles, the three counts as ints and part 8 as a boolean.
	 */
	public static ProductInfo parseString(String productInfoString) {
        ProductInfo entity = new ProductInfo();

        String includs[] = productInfoString.split("::");
        if(includs != null && includs.length != 0) {
            entity.item_name = includs[0];
            entity.item_id = includs[1];
            entity.original_price = Double.valueOf(includs[2]);
            entity.sale_price = Double.valueOf(includs[3]);
            entity.save_price = Double.valueOf(includs[4]);
            entity.review_count = Integer.parseInt(includs[5]);
            entity.review_rating = Integer.parseInt(includs[6]);
            entity.favorite_times = Integer.parseInt(includs[7]);
            // Boolean.parseBoolean gives true only for the text "true" in any case; any other text
            // gives false.
            entity.is_freeshipping = Boolean.parseBoolean(includs[8]);
            entity.item_status = includs[9];
            entity.currency = includs[10];

            // The part count decides how many image pairs follow. A count of 17 fills list, grid
            // and gallery, 15 fills list and grid, 13 fills list only, and any other count leaves
            // cateShapeImgs empty. The Cap example above splits into 11 parts, so no images are
            // set.
            if(includs.length == 17) {
                entity.cateShapeImgs.put("list", new CateShapImg(includs[11], includs[12]));
                entity.cateShapeImgs.put("grid", new CateShapImg(includs[13], includs[14]));
                entity.cateShapeImgs.put("gallery", new CateShapImg(includs[15], includs[16]));
            } else if(includs.length == 15) {
                entity.cateShapeImgs.put("list", new CateShapImg(includs[11], includs[12]));
                entity.cateShapeImgs.put("grid", new CateShapImg(includs[13], includs[14]));
            } else if(includs.length == 13) {
                entity.cateShapeImgs.put("list", new CateShapImg(includs[11], includs[12]));
            }

        } else {
            entity = null;
        }

        return entity;
	}

    /**
     * A null array gives null; otherwise the list holds one FreeGift per element, in array order.
     */
    public static ArrayList<FreeGift> parserGiftList(JSONArray jGifts) {
        ArrayList<FreeGift> gifts = null;

        if(jGifts == null) {
            gifts = null;
        } else {
            gifts = new ArrayList<FreeGift>();

            for(int i = 0, len = jGifts.length(); i < len; ++i) {
                JSONObject jobj = jGifts.optJSONObject(i);
                gifts.add(parserGift(jobj));
            }
        }
        return gifts;
    }

    /**
     * Every gift field, discount and both prices included, is kept as a string, and each is ""
     * when its key is missing.
     */
    public static FreeGift parserGift(JSONObject jobj) {
        FreeGift entity =  new FreeGift();

        entity.discount = jobj.optString("discount");
        entity.is_discount = jobj.optString("is_discount");
        entity.item_id = jobj.optString("item_id");
        entity.item_name = jobj.optString("item_name");
        entity.item_url = jobj.optString("item_url");
        entity.main_img_url = jobj.optString("main_img_url");
        entity.original_price = jobj.optString("original_price");
        entity.sale_price = jobj.optString("sale_price");
        return entity;
    }

}
