/*
 * Edits one part of the account, chosen by the int "type" extra: 0 shows MyInforFragment, 1
 * MyMailFragment and 2 MyPasswordFragment, each placed in root_layout. The User comes from
 * MyAccountActivity.mUser, and the profile fragment reads and edits that same object. The right
 * title button calls update, which for types 0 and 1 copies the form into the User and sends a
 * UserProfileUpdateRequest. A successful response posts message 100, and the handler then closes
 * the screen with the close animation.
 */
package com.garvirio.android.shakeactivity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvirio.android.R;
import com.garvirio.android.model.User;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.user.UserProfileUpdateRequest;

public class MyAccountModifyActivity extends TranslateAnimationActivity implements View.OnClickListener {

    private MyInforFragment mMyInforFragment;
    private MyMailFragment mMyMailFragment;
    private MyPasswordFragment mMyPasswordFragment;
    private TextView mTitle = null;
    /**
     * Starts as the same reference as MyAccountActivity.mUser. onSuccess later replaces it with
     * the returned User without touching the static field.
     */
    private User mUser = null;
    private Button mBtnTitleRightDone;
    /**
     * Set by getType from the intent. update uses it to choose which fragment to read, so it has
     * to match the fragment that initView created.
     */
    private int mFragmentType = 0;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_modify);
        initHandler();
        mUser = MyAccountActivity.mUser;

        mTitle = (TextView) findViewById(R.id.center_title_text);
        mTitle.setText(mResources.getString(R.string.my_account_text));
        findViewById(R.id.left_back_btn).setOnClickListener(mBackListener1);

        mBtnTitleRightDone = (Button) findViewById(R.id.right_menu_btn);
        mBtnTitleRightDone.setOnClickListener(this);

        initView(getType());
    }

    private void initHandler() {
        // A Handler built with no Looper binds to the thread running onCreate, the main thread.
        // Message 100 therefore finishes the screen there, after onSuccess has returned.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // profile update finished
                    case 100:
                        MyAccountModifyActivity.this.finish();
                        overridePendingTransition(R.anim.close_enter_from_left, R.anim.close_exit_to_right);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

    }

    private int getType() {

        // When the extra is missing, the type defaults to 0, the profile editor.
        mFragmentType = getIntent().getIntExtra("type", 0);
        return mFragmentType;
    }

    /**
     * Maps the gender string to the code sent in the update. "men" in any letter case gives "0",
     * and anything else, "Women" included, gives "-1". mUser.gender must be non-null, or
     * compareToIgnoreCase throws.
     */
    private String getGender() {
        if ("men".compareToIgnoreCase(mUser.gender) == 0) {
            return "0";
        }
        return "-1";
    }

    private void update() {
        // Type 2 sends nothing, so the done button has no effect in the password editor. For type
        // 1 the mail fragment copies nothing, so the current names and gender are sent again.
        switch (mFragmentType) {
            case 0:
            case 1:
                if (mFragmentType == 0) {
                    // Writes the form into the shared User before the request reads it. For
                    // example, with the men button checked the gender becomes "Men" and getGender
                    // sends "0".
                    mMyInforFragment.getUserInfor();
                } else {
                    mMyMailFragment.getUserInfor();
                }
                UserProfileUpdateRequest request = new UserProfileUpdateRequest(this);
                request.get(mUser.firstname,mUser.lastname, getGender());
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_menu_btn:
                update();
                break;
            default:
                break;
        }
    }

    /**
     * An unknown type creates no fragment and leaves root_layout empty.
     */
    private void initView(int iType) {
        switch (iType) {
            case 0:
                initMyInforFragment();
                break;
            case 1:
                initMyMailFragment();
                break;

            case 2:
                initMyPasswordFragment();
                break;

            default:
                break;
        }
    }

    private void initMyInforFragment() {
        // A recreated screen keeps the fragment restored from its saved state.
        mMyInforFragment = (MyInforFragment) getFragmentManager().findFragmentById(R.id.root_layout);
        if (mMyInforFragment != null) {
            return;
        }
        mMyInforFragment = new MyInforFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.root_layout, mMyInforFragment);
        ft.commit();
    }

    private void initMyMailFragment() {
        // A recreated screen keeps the fragment restored from its saved state.
        mMyMailFragment = (MyMailFragment) getFragmentManager().findFragmentById(R.id.root_layout);
        if (mMyMailFragment != null) {
            return;
        }
        mMyMailFragment = new MyMailFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.root_layout, mMyMailFragment);
        ft.commit();
    }

    private void initMyPasswordFragment() {
        // A recreated screen keeps the fragment restored from its saved state.
        mMyPasswordFragment = (MyPasswordFragment) getFragmentManager().findFragmentById(R.id.root_layout);
        if (mMyPasswordFragment != null) {
            return;
        }
        mMyPasswordFragment = new MyPasswordFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.root_layout, mMyPasswordFragment);
        ft.commit();
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        mUser = (User) result;
        Message msgObj = mHandler.obtainMessage(100);
        mHandler.sendMessage(msgObj);
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {

    }

    /**
     * Profile form. onViewCreated fills the first name, last name and men radio button from the
     * host activity's User, and getUserInfor writes them back into that same object.
     */
    public static class MyInforFragment extends Fragment {
        private User mUser;
        private RadioButton mRadioBtnMen;
        private EditText mEditTextFirstName;
        private EditText mEditTextLastName;
        private EditText mEditTextPhone;

        public MyInforFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_my_info_modify_child, null);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Reads the host activity's field directly, so this fragment works only inside
            // MyAccountModifyActivity and needs that User to be set.
            mUser = ((MyAccountModifyActivity) getActivity()).mUser;
            mRadioBtnMen = (RadioButton) view.findViewById(R.id.modify_setting_men);

            mEditTextFirstName = (EditText) view.findViewById(R.id.modify_firstname_text);
            mEditTextLastName = (EditText) view.findViewById(R.id.modify_lastname_text);
            mEditTextPhone = (EditText) view.findViewById(R.id.modify_phone_text);

            mEditTextFirstName.setText(mUser.firstname);
            mEditTextLastName.setText(mUser.lastname);

            // Any gender other than "men", in any letter case, leaves the men button unchecked.
            if ("men".compareToIgnoreCase(mUser.gender) == 0) {
                mRadioBtnMen.setChecked(true);
            } else {
                mRadioBtnMen.setChecked(false);
            }

        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
        }

        /**
         * The gender is written as "Men" or "Women" from the men button alone, so any other stored
         * value is replaced on save. Names are copied exactly as typed, empty strings included.
         */
        public void getUserInfor() {
            if (mRadioBtnMen.isChecked()) {
                mUser.gender = "Men";
            } else {
                mUser.gender = "Women";
            }
            mUser.firstname = mEditTextFirstName.getText().toString();
            mUser.lastname = mEditTextLastName.getText().toString();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Only inflates its layout; its getUserInfor copies nothing into the User.
     */
    public static class MyMailFragment extends Fragment {
        public MyMailFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_my_mail_modify_child, null);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
        }

        public void getUserInfor() {

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Only inflates its layout; update sends no request while this editor is shown.
     */
    public static class MyPasswordFragment extends Fragment {

        public MyPasswordFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_my_password_modify_child, null);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return super.onOptionsItemSelected(item);
        }

    }
}
