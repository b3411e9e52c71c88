/*
 * Displays the user's profile. onCreate sends a UserProfileGetRequest behind a loading view;
 * onSuccess stores the returned User in the static mUser and fills the text views; onResume fills
 * them again from mUser. MyAccountModifyActivity edits the same User object, so its changes show
 * here when this screen resumes. Tapping a row opens MyAccountModifyActivity with a type code that
 * selects which editor it shows.
 */
package com.garvirio.android.shakeactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.model.User;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.user.UserProfileGetRequest;
import com.garvirio.android.widget.LoadingInfoView;

public class MyAccountActivity extends TranslateAnimationActivity implements View.OnClickListener,
        LoadingInfoView.RefreshListener {
    private TextView mTextViewName;
    private TextView mTextViewPhone;
    private TextView mTextViewMail;
    private TextView mTextViewSex;
    private TextView mTitle = null;
    private LoadingInfoView mLoadingInfoView;
    private LinearLayout mMyInforLayout;
    /**
     * Static and shared with MyAccountModifyActivity, which reads it in its onCreate. It stays
     * null until a profile request succeeds, and keeps its last value after this activity is gone.
     */
    public static User mUser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        mTitle = (TextView) findViewById(R.id.center_title_text);
        mTitle.setText(mResources.getString(R.string.my_account_text));
        findViewById(R.id.left_back_btn).setOnClickListener(mBackListener1);
        findViewById(R.id.create_account_btn).setVisibility(View.INVISIBLE);

        initView();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first open this runs before the request returns, so it shows either nothing, when
        // mUser is null, or the User left from an earlier load.
        setViewData();
    }

    private void initView() {
        mTextViewSex = (TextView) findViewById(R.id.my_setting_text);
        mTextViewName = (TextView) findViewById(R.id.my_name_text);
        mTextViewPhone = (TextView) findViewById(R.id.my_phone_text);
        mTextViewMail = (TextView) findViewById(R.id.my_mail_text);

        RelativeLayout rlProfile = (RelativeLayout) findViewById(R.id.rl_profile);
        rlProfile.setOnClickListener(this);
        RelativeLayout rlEmail = (RelativeLayout) findViewById(R.id.rl_email);
        RelativeLayout rlModifyPwd = (RelativeLayout) findViewById(R.id.rl_modify_password);
        rlModifyPwd.setOnClickListener(this);

        mLoadingInfoView = (LoadingInfoView) findViewById(R.id.loading_infoview);
        mMyInforLayout = (LinearLayout) findViewById(R.id.my_infor_layout);

        mLoadingInfoView.setRefreshListener(this);

    }

    private void setViewData() {
        if (null != mUser) {
            mTextViewSex.setText(mUser.gender);
            mTextViewName.setText(mUser.firstname + " " + mUser.lastname);
            // The phone row is filled with user_id.
            mTextViewPhone.setText(mUser.user_id);
            mTextViewMail.setText(mUser.email);
        }
    }

    private void loadData() {
        UserProfileGetRequest request = new UserProfileGetRequest(this);
        request.get();
        mLoadingInfoView.showLoading();
    }

    /**
     * Every click opens the editor. The profile row sends type 0, the password row sends type 2,
     * and any other id, my_info_modify included, keeps the default 0.
     */
    @Override
    public void onClick(View v) {
        int iType = 0;
        switch (v.getId()) {
            case R.id.my_info_modify:
                break;
            case R.id.rl_profile:
                iType = 0;
                break;
            case R.id.rl_modify_password:
                iType = 2;
                break;

            default:
                break;
        }
        Intent intent = new Intent(MyAccountActivity.this, MyAccountModifyActivity.class);
        intent.putExtra("type", iType);
        startActivity(intent);
        overridePendingTransition(R.anim.translate_right_to_left_in, R.anim.translate_right_to_left_out);

    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_USER_PROFILE_GET: {
                mUser = (User) result;
                setViewData();
            }
                break;
            default:
                break;
        }

        // The content is revealed and the loading view removed after any successful response, not
        // only a profile one.
        mMyInforLayout.setVisibility(View.VISIBLE);
        mLoadingInfoView.setVisibility(View.GONE);

    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        // On failure the content layout stays hidden and the loading view switches to its error
        // state.
        mLoadingInfoView.showError(true);
    }

    @Override
    public void onRefresh() {

    }
}
