package com.garvirio.android.shakefragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garvirio.android.R;
import com.garvirio.android.adapter.SlideMenuAdapter;
import com.garvirio.android.model.DrawerItem;
import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.util.Constants;

/**
 * The side drawer: one row per RootActivity drawer item, in the same order, with no header rows,
 * because RootActivity uses the clicked position as the index into its drawer items. The cart
 * row carries the cart count badge.
 */
public class SlideMenuFragment extends Fragment {

	private ListView mListView;
	private SlideMenuAdapter mAdapter;
	/**
	 * The last count given; applied again whenever the cart row is bound.
	 */
	private String mCartNum = Constants.CART_COUNT;

	public SlideMenuFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_slide_menu, container, false);
		mListView = (ListView) view.findViewById(R.id.slide_menu_list);
		// Built from the current activity on every view creation, so a retained instance does
		// not keep the items or listener of an activity that is gone.
		RootActivity activity = (RootActivity) getActivity();
		mAdapter = new SlideMenuAdapter(activity, activity.getDrawerItems()) {

			@Override
			public View getView(int position, View contentView, ViewGroup parent) {
				View row = super.getView(position, contentView, parent);
				// The adapter only learns the badge view while binding the cart row, so the
				// count is set once that row exists.
				if (((DrawerItem) getItem(position)).isCartTitle()) {
					setCartNum(mCartNum);
				}
				return row;
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(activity);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mListView = null;
		mAdapter = null;
	}

	public void setCartNum(String count) {
		mCartNum = count;
		if (mAdapter != null) {
			mAdapter.setCartNum(count);
		}
	}
}
