/*
 * Serializable pair of price bounds, both held as strings, not numbers.
 */
package com.garvirio.android.model;

import java.io.Serializable;

public class PriceInterval implements Serializable {
    public String min_price;
    public String max_price;
}
