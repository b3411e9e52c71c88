/*
 * Holds two lists of AdvertisementItem, both created empty with the object; each item is three
 * public strings with no logic.
 */
package com.garvirio.android.model;

import java.util.ArrayList;

public class Advertisement {
    public ArrayList<AdvertisementItem> main_carouselList = new ArrayList<AdvertisementItem>();
    public ArrayList<AdvertisementItem> main_slimList     = new ArrayList<AdvertisementItem>();

    public static class AdvertisementItem {
        public String cid;

        public String ad_img_url;

        public String ad_text;


    }
}
