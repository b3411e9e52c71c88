/*
 * Fetches advertisement detail for the fixed cid "-1" and turns the returned info object into an
 * Advertisement with two item lists, one from "main_carousel" and one from "main_slim". get() adds
 * the cid and hands the request to the shared HttpManager. parseSuccessResult then walks both
 * arrays with the same per-item steps.
 */
package com.garvirio.android.request.advertisement;

import com.garvirio.android.model.Advertisement;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisementRequest extends VelaJsonObjectRequest {

    public AdvertisementRequest(RequestResultListener listener) {
        super(RequestType.TYPE_AD_DETAIL_GET, listener);
        setSid();
    }

    public AdvertisementRequest() {
        // Builds the request with a null listener.
        this(null);
    }

    public void get() {
        addRequiredParam("cid", "-1");
        HttpManager.getInstance().get(this);
    }

    @Override
    public Object parseSuccessResult(Object obj) {
        Advertisement ad = null;
        try {
            ad = new Advertisement();
            JSONArray infoList = null;
            JSONObject info = (JSONObject) obj;

            // A missing "main_carousel" array is skipped instead of failing, so the "main_slim"
            // items are still read.
            infoList = info.optJSONArray("main_carousel");
            if (infoList != null) {
                int size = infoList.length();
                for (int i = 0; i < size; ++i) {
                    JSONObject infoItem = null;
                    Advertisement.AdvertisementItem adItem = new Advertisement.AdvertisementItem();
                    // An element that is not a JSON object throws ClassCastException here; the
                    // catch below then discards the whole Advertisement.
                    infoItem = (JSONObject) infoList.get(i);
                    adItem.ad_img_url = infoItem.optString("ad_img_url", "");
                    // cid is set only when both "ad_link" and its "parameters" object exist. When
                    // "parameters" has no "cid", optString yields an empty string.
                    JSONObject link = infoItem.optJSONObject("ad_link");
                    if (link != null) {
                        JSONObject para = link.optJSONObject("parameters");
                        if (para != null) {
                            adItem.cid = para.optString("cid");
                        }
                    }
                    ad.main_carouselList.add(adItem);
                }
            }

            // Same per-item parsing as the carousel loop, but the items go to the slim list.
            infoList = info.optJSONArray("main_slim");
            if (infoList != null) {
                int size = infoList.length();
                for (int i = 0; i < size; ++i) {
                    JSONObject infoItem = null;
                    Advertisement.AdvertisementItem adItem = new Advertisement.AdvertisementItem();
                    infoItem = (JSONObject) infoList.get(i);
                    adItem.ad_img_url = infoItem.optString("ad_img_url", "");
                    JSONObject link = infoItem.optJSONObject("ad_link");
                    if (link != null) {
                        JSONObject para = link.optJSONObject("parameters");
                        if (para != null) {
                            adItem.cid = para.optString("cid");
                        }
                    }
                    ad.main_slimList.add(adItem);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Returning null drops items already parsed, so a bad element in "main_slim" also
            // loses every carousel item.
            ad = null;
        }
        return ad;
    }

    @Override
    protected String getRequestMethod() {
        return "vela.ad.detail.get";
    }

}
