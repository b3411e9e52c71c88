/*
 * Sends a GET with no parameters of its own and turns the reply into a RewardData. Each entry of
 * the rewards and summary arrays goes through RewardData's item parsers and is kept only when the
 * parser returns non-null, so array order is preserved among the kept items.
 */
package com.garvirio.android.request.reward;

import com.garvirio.android.model.RewardData;
import com.garvirio.android.model.RewardItem;
import com.garvirio.android.model.RewardSummaryItem;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the logged-in user's rewards and credit summary. The result is never null.
 */
public class RewardCreditsRequest extends VelaJsonObjectRequest {

	public RewardCreditsRequest(RequestResultListener listener) {
		super(RequestType.TYPE_USER_REWARD_CREDITS, listener);
		setSid();
	}

	@Override
	protected String getRequestMethod() {
		return "vela.user.reward.credits.get";
	}

	public void get() {
		HttpManager.getInstance().get(this);
	}

	/**
	 * {"rewards":[{"expire_date","expire_tip","action_link","amount_txt","type","desc"}],
	 * "summary":[{"amount","currency","currency_order","display_txt","link"}]}
	 */
	@Override
	protected Object parseSuccessResult(Object object) {
		// Built before the type check so that a reply of the wrong shape still returns this
		// object, with both lists empty.
		RewardData rewardData = new RewardData();
		if (object instanceof JSONObject) {
			JSONObject info = (JSONObject) object;
			JSONArray rewards = info.optJSONArray("rewards");
			if (rewards != null) {
				for (int i = 0; i < rewards.length(); i++) {
					// A non-object entry reaches the parser as null. The item is added only when
					// the parser's result is non-null.
					RewardItem item = RewardData.parseRewardItem(rewards.optJSONObject(i));
					if (item != null) {
						rewardData.rewardList.add(item);
					}
				}
			}
			// Read independently of rewards, so a missing or empty rewards array still yields the
			// summary list.
			JSONArray summary = info.optJSONArray("summary");
			if (summary != null) {
				for (int i = 0; i < summary.length(); i++) {
					RewardSummaryItem item = RewardData.parseRewardSummaryItem(summary.optJSONObject(i));
					if (item != null) {
						rewardData.summaryList.add(item);
					}
				}
			}
		}
		return rewardData;
	}

}
