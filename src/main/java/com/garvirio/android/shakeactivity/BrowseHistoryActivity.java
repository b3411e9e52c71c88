/*
 * Hosts a browse-history fragment under an edit-style title bar and drives its selection mode. The
 * edit checkbox appears only when the fragment's refresh callback asks for it. Toggling it
 * switches select mode, the delete bar and the back button together. Select-all pushes its state
 * to the fragment, and the fragment reports back through the all-checked callback. Delete asks for
 * confirmation, then ends edit mode and tells the fragment to delete. The back key while editing
 * leaves edit mode instead of closing the screen.
 */
package com.garvirio.android.shakeactivity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.activity.AlertDialog;
import com.garvirio.android.shakefragment.BrowseHistoryFragment;
import com.garvirio.android.shakefragment.WaterfallListFragment;

/**
 * 浏览历史
 */
public class BrowseHistoryActivity extends TranslateAnimationActivity {

    private CheckBox mEditBtn, mSelectAllBtn;
    private ImageView mBackBtn;
    private RelativeLayout mDeleteView;

    private BrowseHistoryFragment mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_history);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only this activity's field is cleared. The object handed to the fragment in initView is
        // not taken back here.
        if (mDeletAllCeckBoxChangedListener != null) {
            mDeletAllCeckBoxChangedListener = null;
        }
    }

    private void initView() {

        TextView title = (TextView) findViewById(R.id.base_edit_title);
        title.setText(getString(R.string.browse_history_title));

        mBackBtn = (ImageView) findViewById(R.id.base_edit_title_back);
        mBackBtn.setOnClickListener(mOnClickListener);

        mEditBtn = (CheckBox) findViewById(R.id.base_title_img_right_edit);
        mEditBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // Stays hidden until the fragment's refresh callback asks to show it.
        mEditBtn.setVisibility(View.GONE);

        mDeleteView = (RelativeLayout) findViewById(R.id.browse_history_delete_view);

        findViewById(R.id.browse_history_delete).setOnClickListener(mOnClickListener);
        mSelectAllBtn = (CheckBox) findViewById(R.id.browse_history_select_all);
        mSelectAllBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // 添加fragment, or take the one a recreated screen restored from its saved state
        FragmentManager fragmentManager = getSupportFragmentManager();
        BrowseHistoryFragment restored = (BrowseHistoryFragment) fragmentManager.findFragmentById(R.id.browse_history_listView);
        mListView = restored != null ? restored : new BrowseHistoryFragment();
        // Both listeners are attached whether the fragment is new or restored, so its callbacks
        // reach this activity instance.
        mListView.setRefreshActionBarListener(mRefreshActionBarListener);
        mListView.setDeletAllCeckBoxChangedListener(mDeletAllCeckBoxChangedListener);
        if (restored == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.browse_history_listView, mListView);
            // commitAllowingStateLoss lets the add go through even after state has been saved. The
            // cost is that the add can be lost if the activity is later restored from that state.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.base_title_img_right_edit: // 编辑事件处理
                    // While editing, the title's back button is hidden, and the back key leaves
                    // edit mode through onKeyDown.
                    if (isChecked) {
                        mListView.setSelectViewStatus(true);
                        mDeleteView.setVisibility(View.VISIBLE);
                        mBackBtn.setVisibility(View.GONE);
                    } else {
                        mListView.setSelectViewStatus(false);
                        mDeleteView.setVisibility(View.GONE);
                        mBackBtn.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.browse_history_select_all: // 全选事件处理
                    // The flag marks an uncheck that the fragment's callback caused. That change
                    // is consumed here and not pushed back to the fragment. For example, with
                    // every item selected, deselecting one item clears select-all without
                    // deselecting all the others.
                    if (!mOnlySetCheckBoxStatus) {
                        mListView.setItemSelectStatus(isChecked);
                    } else {
                        mOnlySetCheckBoxStatus = false;
                    }
                    break;
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.base_edit_title_back: // 退出事件处理
                    finish();
                    overridePendingTransition(R.anim.umeng_xp_alpha_out,
                            R.anim.umeng_xp_bottom_out);
                    break;

                case R.id.browse_history_delete: // 点击删除事件处理
                    if (mListView != null) {
                        // When hasDeleteData is false the tap is ignored and no dialog opens.
                        if (mListView.hasDeleteData()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    BrowseHistoryActivity.this);

                            builder.setDialogMessage(getString(R.string.confirm_to_delete));

                            builder.setPositiveBut(getString(R.string.ok),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Unchecking edit runs the checkbox listener above,
                                            // which leaves select mode before the fragment
                                            // deletes.
                                            mEditBtn.setChecked(false);
                                            mDeleteView.setVisibility(View.GONE);
                                            mListView.deleteListData();// 确认删除事件
                                        }
                                    });

                            builder.setNegativeBut(getString(R.string.cancel), null);
                            builder.create().show();
                        }

                    }
                    break;
            }
        }
    };

    /**
     * This flag relies on setChecked calling the listener synchronously. It is set only when the
     * box is actually checked, because setChecked on an unchanged state fires no listener and
     * would leave the flag set.
     */
    private boolean mOnlySetCheckBoxStatus = false;

    private BrowseHistoryFragment.DeletAllCeckBoxChangedListener mDeletAllCeckBoxChangedListener = new BrowseHistoryFragment.DeletAllCeckBoxChangedListener() {

        @Override
        public void onAllChecked(boolean isAllChecked) {
            if (isAllChecked) {
                // The flag is not set here, so a change to checked also calls
                // setItemSelectStatus(true) on the fragment, whose items are all selected already.
                mSelectAllBtn.setChecked(true);
            } else {
                if (mSelectAllBtn.isChecked()) {
                    mOnlySetCheckBoxStatus = true;
                    mSelectAllBtn.setChecked(false);
                }
            }
        }
    };

    private WaterfallListFragment.RefreshActionBarListener mRefreshActionBarListener = new WaterfallListFragment.RefreshActionBarListener() {

        @Override
        public void onRefresh(boolean showEditBtn) {
            if (showEditBtn) {
                mEditBtn.setVisibility(View.VISIBLE);
            } else {
                mEditBtn.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // While editing, back only unchecks edit, which ends select mode through the listener, and
        // returns false. Otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mEditBtn.isChecked()) {
            mEditBtn.setChecked(false);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
