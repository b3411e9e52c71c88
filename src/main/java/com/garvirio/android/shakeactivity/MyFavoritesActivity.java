package com.garvirio.android.shakeactivity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garvirio.android.R;
import com.garvirio.android.activity.AlertDialog;
import com.garvirio.android.shakefragment.MyFavoritesFragment;
import com.garvirio.android.shakefragment.WaterfallListFragment;

/**
 * 我的收藏. Edit mode lets the user pick products in the list and delete them from the bottom bar.
 */
public class MyFavoritesActivity extends TranslateAnimationActivity {

	private CheckBox mEditBtn;
	private View mBackBtn;
	/**
	 * The delete bar; WaterfallListFragment also hides it when the list turns out empty.
	 */
	private View mDeleteView;

	private MyFavoritesFragment mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorites);
		initView(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
		mBackBtn = findViewById(R.id.my_favorites_back);
		mBackBtn.setOnClickListener(mBackListener1);

		mEditBtn = (CheckBox) findViewById(R.id.my_favorites_edit);
		mEditBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// Hidden until the fragment reports data through mRefreshActionBarListener.
		mEditBtn.setVisibility(View.GONE);

		mDeleteView = findViewById(R.id.favorite_bottom_titlebar);
		findViewById(R.id.my_favorites_delete).setOnClickListener(mOnDeleteClickListener);

		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState != null) {
			mListView = (MyFavoritesFragment) getSupportFragmentManager().findFragmentById(
					R.id.my_favorites_content);
		}
		if (mListView == null) {
			mListView = new MyFavoritesFragment();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.my_favorites_content, mListView);
			fragmentTransaction.commitAllowingStateLoss();
		}
		mListView.setRefreshActionBarListener(mRefreshActionBarListener);
	}

	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Edit mode shows the delete bar and hides Back; the Back key then only leaves edit
			// mode (see onKeyDown).
			mListView.setSelectViewStatus(isChecked);
			mDeleteView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			mBackBtn.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			mEditBtn.setText(isChecked ? R.string.my_favorites_done : R.string.my_favorites_edit);
		}
	};

	private View.OnClickListener mOnDeleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nothing selected: the tap does nothing.
			if (mListView != null && mListView.hasDeleteData()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MyFavoritesActivity.this);
				builder.setDialogMessage(getString(R.string.confirm_to_delete));
				builder.setPositiveBut(getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Leaving edit mode keeps the selection, which the delete then sends.
						mEditBtn.setChecked(false);
						mListView.deleteListData();
					}
				});
				builder.setNegativeBut(getString(R.string.cancel), null);
				builder.create().show();
			}
		}
	};

	private WaterfallListFragment.RefreshActionBarListener mRefreshActionBarListener = new WaterfallListFragment.RefreshActionBarListener() {

		@Override
		public void onRefresh(boolean showEditBtn) {
			if (showEditBtn) {
				mEditBtn.setVisibility(View.VISIBLE);
			} else {
				// No products left to edit.
				mEditBtn.setChecked(false);
				mEditBtn.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mEditBtn.isChecked()) {
			mEditBtn.setChecked(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
