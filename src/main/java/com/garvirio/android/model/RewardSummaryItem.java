/*
 * Plain record of one reward summary line, filled by RewardData.parseRewardSummaryItem.
 */
package com.garvirio.android.model;

public class RewardSummaryItem {
    public String amount;
    public String currency;
    public String currency_order;
    public String display_txt;
    public String link;
}
