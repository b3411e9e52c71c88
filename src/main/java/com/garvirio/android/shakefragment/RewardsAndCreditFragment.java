/*
 * Fetches the user's rewards once the view exists. It shows them in a list whose header carries
 * summary lines, or an empty-state container when there are none. getRewards sends the request
 * with this fragment as its callback, and onSuccess builds the list and header. onFailure shows an
 * error view whose refresh callback runs loadData to retry.
 */
package com.garvirio.android.shakefragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.android.R;
import com.garvirio.android.adapter.RewardListAdpter;
import com.garvirio.android.fragment.HomeBaseFragment;
import com.garvirio.android.model.RewardData;
import com.garvirio.android.model.RewardSummaryItem;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.reward.RewardCreditsRequest;
import com.garvirio.android.util.Rewards;
import com.garvirio.android.widget.LoadingInfoView;

import java.util.ArrayList;

public class RewardsAndCreditFragment extends HomeBaseFragment  implements
		View.OnClickListener, LoadingInfoView.RefreshListener{
	private ListView  listView;
	/**
	 * Holds the summary text views inside the list header built in onSuccess.
	 */
	private RelativeLayout summaryContainer;
	private LayoutInflater mInflater;
	private LoadingInfoView mLoadingInfoView;

	/**
	 * Empty-state container, shown when the reward list is empty.
	 */
	private RelativeLayout relativeLayout;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mInflater = inflater;
		// Inflated with attachToRoot false, since the fragment system attaches the returned view
		// itself.
		view = mInflater.inflate(R.layout.fragment_rewards_credit, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.lv_rewards_list);
		mLoadingInfoView = (LoadingInfoView) view.findViewById(R.id.non_network_layout);
		mLoadingInfoView.setRefreshListener(this);
		relativeLayout = (RelativeLayout) view.findViewById(R.id.rewards_none_data_container);
		// The loading state shows before the request is sent, alongside a reward status call on
		// the Rewards singleton.
		mLoadingInfoView.showLoading();
		Rewards.getInstance().getRewardStatus(mContext);
		getRewards();
	}

	@Override
	public void onClick(View v) {

	}

	public void getRewards(){
		RewardCreditsRequest rewardCreditsRequest = new RewardCreditsRequest(this);
		rewardCreditsRequest.get();
	}
	@Override
	public void onSuccess(RequestType requestType, Object result) {

		// The result is cast straight to RewardData. An empty reward list hides both the loading
		// view and the list in favor of the empty container.
		RewardData mRewardData = (RewardData)result;
		if(mRewardData.rewardList.isEmpty()){
			mLoadingInfoView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.VISIBLE);
		}else{
			RewardListAdpter adpter = new RewardListAdpter(mContext, mRewardData.rewardList);
			// Expired rewards in this list are marked as read through the Rewards singleton.
			Rewards.getInstance().markReadExpiredRewards(mRewardData.rewardList);
			ArrayList<RewardSummaryItem> summaryList = mRewardData.summaryList;

			View headView = mInflater.inflate(R.layout.headview_expire_date, null);
			summaryContainer = (RelativeLayout) headView.findViewById(R.id.rewards_summary_container);
			for(int i =0;i<summaryList.size();i++){
				TextView textView= new TextView(mContext);
				textView.setText(summaryList.get(i).display_txt);
				textView.setPadding(0,0,0,20);
				textView.getPaint().setFakeBoldText(true);
				textView.setTextColor(mContext.getResources().getColor(R.color.white));
				textView.setTextSize(15f);
				// Ids start at 1 so each line can be placed below the previous one by id; line i+1
				// sits below id i. For example, three summaries get ids 1, 2 and 3, with 2 below 1
				// and 3 below 2, and only the first gets the top margin of 40.
				textView.setId(i+1);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.rightMargin = 30;
				if(i+1 != 1){
					params.addRule(RelativeLayout.BELOW,i);
				}else{
					params.topMargin = 40;
				}
				// Every summary line is aligned to the right edge with a right margin of 30.
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				summaryContainer.addView(textView, params);
			}
			// The header is added before the adapter is set on the list.
			listView.addHeaderView(headView);
			listView.setAdapter(adpter);
			mLoadingInfoView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		// The error view's refresh callback leads back to onRefresh and a new request.
		mLoadingInfoView.showError(true);
		Toast.makeText(mContext, mResources.getString(R.string.oh_no_error), Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onRefresh() {
		loadData();
	}
	
	private void loadData() {
		// Null until onViewCreated has run, so a refresh before then sends nothing.
		if (mLoadingInfoView != null) {	
			// show loading layout
			mLoadingInfoView.setVisibility(View.VISIBLE);
			mLoadingInfoView.showLoading();
			// 獲取獎勵數据
			getRewards();
		}
	}
}
