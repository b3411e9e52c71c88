/*
 * Plain record of one reward entry, filled by RewardData.parseRewardItem from JSON.
 */
package com.garvirio.android.model;

public class RewardItem {
    public String expire_date;
    public String expire_tip;
    public String action_link;
    public String amount_txt;
    public String type;
    public String description;
}
