/*
 * A lazily created singleton that runs the reward flow and is itself the listener for each reward
 * request it starts. getRewardPromptStatus asks whether to prompt, onSuccess stores the Boolean
 * answer, and a later checkRewardPrompt turns it into a dialog at most once. getRewardStatus does
 * nothing until setCheckRewardStatus arms it; a status of 0 in the reply starts a claim request,
 * and a successful claim shows a confirmation on the screen kept from that call. Separately,
 * expired-reward flags and a persisted date decide when an expiry tip is due.
 */
package com.garvirio.android.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.garvirio.android.R;
import com.garvirio.android.activity.AlertDialog;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.RewardItem;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.reward.RewardClaimRequest;
import com.garvirio.android.request.reward.RewardPromptRequest;
import com.garvirio.android.request.reward.RewardStatusRequest;
import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.widget.CustomizableDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Rewards implements RequestResultListener {
	private final static ILogger logger = LoggerFactory.getLogger("Rewards");

	private static Rewards mInstance;

	private WeakReference<Context> mContext;
	/**
	 * Set from the prompt reply and cleared when the dialog is shown or a status reply arrives, so
	 * one true reply yields at most one dialog.
	 */
	private boolean mIsPromptReward = false;
	/**
	 * One-shot gate: each setCheckRewardStatus allows exactly one status request, because
	 * getRewardStatus clears it before sending.
	 */
	private boolean mIsCheckRewardStatus = false;
	// 过期优惠券提示
	private boolean mRewardsExpiredTip = true;
	/**
	 * Becomes true when filterReadExpiredRewards finds an expiring reward newer than the saved
	 * mark; nothing here resets it except the setter.
	 */
	private boolean mRewardsExpiredStatus = false;

	private Rewards() {
	}

	public static Rewards getInstance() {
		if (Rewards.mInstance == null) {
			Rewards.mInstance = new Rewards();
		}

		return Rewards.mInstance;
	}

	/**
	 * The flag is cleared before the dialog is built, so repeated calls show one dialog per stored
	 * true answer.
	 */
	public void checkRewardPrompt(final Context context) {
		if (mIsPromptReward) {
			mIsPromptReward = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setDialogMessage(context
					.getString(R.string.reward_prompt_message));
			builder.setPositiveBut(
					context.getString(R.string.reward_prompt_view),
					new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							((RootActivity) context).switchSlideMenuItem(
									((RootActivity) context).positionOfItem(6));
						}
					});
			builder.setNegativeBut(context.getString(R.string.reward_prompt_cancel), null);
			builder.create().show();
		}
	}

	/**
	 * Requests whether the reward prompt should be shown.
	 */
	public void getRewardPromptStatus(final Context context) {
		// This object is the listener, so the reply comes back through onSuccess or onFailure.
		final RewardPromptRequest request = new RewardPromptRequest(this);
		request.get(AppUtil.getUniqueId(context));
	}

	public void setCheckRewardStatus() {
		mIsCheckRewardStatus = true;
	}

	/**
	 * Checks the reward status once requested; the reward is claimed when the
	 * status is 0.
	 */
	public void getRewardStatus(final Context context) {
		// Clearing the gate first means a second call, before it is armed again, returns without
		// sending anything.
		if (mIsCheckRewardStatus) {
			mIsCheckRewardStatus = false;
		} else {
			return;
		}
		// Kept weakly so onSuccess can show the claim dialog with this context while it is open,
		// and the singleton does not keep a closed screen alive.
		mContext = new WeakReference<Context>(context);
		RewardStatusRequest request = new RewardStatusRequest(this);
		request.get(AppUtil.getUniqueId(context));
	}

	public boolean isRewardsExpiredTip() {
		// True only while the tip is still unread and an unseen expiring reward was found.
		return mRewardsExpiredTip && mRewardsExpiredStatus;
	}

	public void readRewardsExpiredTip() {
		mRewardsExpiredTip = false;
	}

	public void setRewardsExpiredStatus(final boolean status) {
		mRewardsExpiredStatus = status;
	}

	/**
	 * Only rewards with a non-empty expire_tip count; each expire_date has its dashes removed and
	 * is compared as an integer with the mark saved by markReadExpiredRewards. A digit string
	 * remaining after dash removal is required, since parseInt throws otherwise.
	 */
	public void filterReadExpiredRewards(final ArrayList<RewardItem> rewardList) {
		final int lastDate = FileUtil
				.loadInt("pref_mark_expired_reward");

		for (RewardItem reward : rewardList) {
			if (!TextUtils.isEmpty(reward.expire_tip)) {
				String expireDateStr = reward.expire_date.replace("-", "");
				logger.d("filterReadExpiredRewards expireDate:" + expireDateStr
						+ ",lastDate:" + lastDate);

				int expireDate = Integer.parseInt(expireDateStr);
				if (expireDate > lastDate) {
					mRewardsExpiredStatus = true;
					// One newer reward is enough, so the scan stops at the first.
					return;
				}
			}
		}
	}

	/**
	 * Moves the saved mark up to the largest stripped expiry date among tip-bearing rewards, so a
	 * later filterReadExpiredRewards over the same list finds nothing newer.
	 */
	public void markReadExpiredRewards(final ArrayList<RewardItem> rewardList) {
		final int lastDate = FileUtil
				.loadInt("pref_mark_expired_reward");

		int date = lastDate;

		for (RewardItem reward : rewardList) {
			if (!TextUtils.isEmpty(reward.expire_tip)) {
				String expireDateStr = reward.expire_date.replace("-", "");
				logger.d("markReadExpiredRewards expireDate:" + expireDateStr
						+ ",lastDate:" + date);

				int expireDate = Integer.parseInt(expireDateStr);
				if (expireDate > date) {
					date = expireDate;
				}
			}
		}

		// lazy save
		if (date > lastDate) {
			FileUtil.saveInt("pref_mark_expired_reward", date);
		}
	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {
		switch (requestType) {
			case TYPE_APPREWARD_IS_SHOW_REWARDS_PROMPT:
				mIsPromptReward = (Boolean) result;
				logger.d("mIsPromptReward:" + mIsPromptReward);
				break;
			case TYPE_APPREWARD_REWARD_STATUS:
				// A status reply cancels any pending prompt so both dialogs are not offered.
				mIsPromptReward = false;
				int status = (Integer) result;
				logger.d("reward_status:" + status);
				if (status == 0) {
					RewardClaimRequest request = new RewardClaimRequest(this);
					// No screen context is passed to this callback, so the id is taken from the
					// application context.
					request.post(AppUtil.getUniqueId(AppUtil.getAppContext()));
				}
				break;
			case TYPE_APPREWARD_CLAIM:
				// mContext is the screen given to the latest getRewardStatus call.
				Context context = mContext.get();
				// No dialog once the screen that asked has closed.
				if (context == null || context instanceof Activity && ((Activity) context).isFinishing()) {
					break;
				}
				CustomizableDialog.Builder builder = new CustomizableDialog.Builder(context);
				// 80% of screen width, e.g. 1080 px gives 864 px.
				int width = AppUtil.getScreenWidth() * 8 / 10;
				builder.setLayoutMaxWidth(width);
				builder.setMessage(R.string.reward_claimed_message);
				builder.setMessagePadding(10, 40, 10, 40);
				builder.setPositiveButton(R.string.reward_claimed_ok, null);
				CustomizableDialog dialog = builder.create();
				dialog.show();
				break;
			default:
				break;
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		// Failures are only logged; the gates already cleared stay cleared, so another status
		// check needs setCheckRewardStatus again.
		logger.d("onFailure " + requestType + ": " + result);
	}
}
