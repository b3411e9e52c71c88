/*
 * Holds reward entries and reward summaries in two lists created empty, with static parsers that
 * each build one RewardItem or RewardSummaryItem from a JSON object.
 */
package com.garvirio.android.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class RewardData {
    public ArrayList<RewardItem> rewardList = new ArrayList<RewardItem>();
    public ArrayList<RewardSummaryItem> summaryList = new ArrayList<RewardSummaryItem>();

    /**
     * Null input returns null. Every field comes from optString, and description reads the key
     * "desc" with "" passed as the default, which matches optString's own result for a missing
     * key.
     */
    public static RewardItem parseRewardItem(JSONObject infoItem) {
        RewardItem rewardItem = null;
        if (infoItem == null) {
            return rewardItem;
        }
        rewardItem = new RewardItem();
        rewardItem.expire_date = infoItem.optString("expire_date");
        rewardItem.expire_tip = infoItem.optString("expire_tip");
        rewardItem.action_link = infoItem.optString("action_link");
        rewardItem.amount_txt = infoItem.optString("amount_txt");
        rewardItem.type = infoItem.optString("type");

        rewardItem.description = infoItem.optString("desc", "");

        return rewardItem;
    }

    /**
     * Follows the same null rule as parseRewardItem; all five values stay strings, currency_order
     * included, and each is "" when missing.
     */
    public static RewardSummaryItem parseRewardSummaryItem(JSONObject infoItem) {
        RewardSummaryItem item = null;
        if (infoItem == null) {
            return item;
        }
        item = new RewardSummaryItem();
        item.amount = infoItem.optString("amount");
        item.currency = infoItem.optString("currency");
        item.currency_order = infoItem.optString("currency_order");
        item.display_txt = infoItem.optString("display_txt");
        item.link = infoItem.optString("link");
        
        return item;
    }
}
