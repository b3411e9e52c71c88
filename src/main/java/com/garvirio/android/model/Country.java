/*
 * Serializable country record read from JSON, whose equality and hash depend only on country_id.
 */
package com.garvirio.android.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Country implements Serializable {

    public String country_id            ;
    public String country_name          ;
    public String country_title         ;
    public String country_iso_code_2    ;
    public String country_iso_code_3    ;
    public Country(){

    }

    /**
     * A null object leaves all five fields null; a non-null one turns each missing key into the
     * empty string.
     */
    public Country(JSONObject jsonObj) {
        if (jsonObj != null) {
            country_id          =jsonObj.optString("country_id");
            country_name        =jsonObj.optString("country_name");
            country_title       =jsonObj.optString("country_title");
            country_iso_code_2  =jsonObj.optString("country_iso_code_2");
            country_iso_code_3  =jsonObj.optString("country_iso_code_3");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Country))
            return false;
        Country another = (Country) o;
        // Null-aware: two countries with null ids are equal, and a null id hashes to 0 below,
        // which keeps equals and hashCode consistent.
        return country_id == null ? another.country_id == null : country_id.equals(another.country_id);
    }

    @Override
    public int hashCode() {
        return country_id == null ? 0 : country_id.hashCode();
    }

}
