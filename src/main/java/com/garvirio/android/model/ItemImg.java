/*
 * Serializable holder of an image id, an int postion and an image URL.
 */
package com.garvirio.android.model;

import java.io.Serializable;

public class ItemImg implements Serializable{
    public String img_id;
    public int postion;
    public String img_url;
}
