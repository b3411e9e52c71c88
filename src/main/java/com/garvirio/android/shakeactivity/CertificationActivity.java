/*
 * Lets the user enter a real name and ID number, stored together as one comma-joined string in the
 * profile's company field. onCreate starts a profile fetch, and onSuccess splits the returned
 * value into the two edit fields. The finish button checks the name length and the ID format,
 * joins the two values and sends an update request. When that update succeeds, onSuccess closes
 * the screen with a shrink animation.
 */
package com.garvirio.android.shakeactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garvirio.android.R;
import com.garvirio.android.activity.BaseActivity;
import com.garvirio.android.model.User;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.user.UserProfileGetRequest;
import com.garvirio.android.request.user.UserProfileUpdateRequest;

/**
 * 实名认证
 */
public class CertificationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cetification_activity);
        // Both edit fields are looked up before the profile request starts, so they exist when
        // onSuccess fills them.
        mNameEdit = (EditText) findViewById(R.id.cetification_activity_name_edit);
        mIdEdit = (EditText) findViewById(R.id.cetification_activity_id_edit);
        loadUserProfileData();
        findViewById(R.id.cetification_activity_head_back).setOnClickListener(mBackListener1);
        findViewById(R.id.cetification_activity_head_finish).setOnClickListener(mOnClickListener);
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_USER_PROFILE_GET:
                // Result of the profile fetch; an empty or "null" company leaves both fields
                // untouched.
                User userData = (User) result;
                // company holds "name,idNumber"
                if (!TextUtils.isEmpty(userData.company) && !"null".equals(userData.company)) {
                    // The ID holds no comma, so the split is at the last comma and a name keeps
                    // its own. A value with no comma yields one element, so only the name field
                    // is filled.
                    String[] parts = userData.company.split(",(?=[^,]*$)");
                    // An empty name part, as from a leading comma, leaves the name field
                    // unchanged.
                    if (!TextUtils.isEmpty(parts[0])) {
                        mNameEdit.setText(parts[0]);

                    }
                    if (parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
                        mIdEdit.setText(parts[1]);
                    }
                }
                break;
            // Reached after the update sent from the finish button, so the screen closes only once
            // that request reports success.
            case TYPE_USER_PROFILE_UPDATE: 
                finish();
                overridePendingTransition(R.anim.shrink_from_center_to_bottom_fade_in,
                                          R.anim.shrink_from_center_to_bottom_fade_out);
                break;
            default:
                break;
        }

    }

    /**
     * 填充数据
     */
    private void loadUserProfileData() {
        UserProfileGetRequest request = new UserProfileGetRequest(this);
        request.get();
    }

    private EditText mNameEdit;
    private EditText mIdEdit;

    /**
     * Sends the joined "name,id" string; its success comes back to onSuccess as
     * TYPE_USER_PROFILE_UPDATE.
     */
    private void updateUserProfileData(String company) {
        UserProfileUpdateRequest request = new UserProfileUpdateRequest(this);
        request.get(company);
    }

    /**
     * 校验身份证号是否合法
     * 
     * @param idNum
     */
    private boolean checkIdNumberValidity(String idNum) {
        // Accepts only 15 or 18 characters. With 15, all must be digits; with 18, only the first
        // 17 are checked, so the last may be any character and "12345678901234567X" passes. Any
        // other length, including empty, returns false without entering the loop.
        boolean isValiateId = false;
        int idLen = idNum.length();
        if (idLen == 18 || idLen == 15) {
            if (idLen == 18) idLen -= 1;
            for (int i = 0; i < idLen; i++) {
                if (!Character.isDigit(idNum.charAt(i))) {
                    isValiateId = false;
                    break;
                } else {
                    isValiateId = true;
                }
            }
        }
        return isValiateId;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cetification_activity_head_finish:
                    String name = mNameEdit.getText().toString().trim();
                    // The name is trimmed first, so " a " becomes "a" and is rejected as shorter
                    // than two characters.
                    if (name.length() < 2) {
                        Toast toast = Toast.makeText(CertificationActivity.this,
                                                  getString(R.string.personal_name_error), Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                    // The ID is not trimmed, so a leading or trailing space changes its length and
                    // fails the 15/18-character check.
                    String id = mIdEdit.getText().toString();
                    if (checkIdNumberValidity(id) == false) {
                        Toast toast = Toast.makeText(CertificationActivity.this, getString(R.string.personal_id_error),
                                                  Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                    // Stored as "name,id", the same layout onSuccess splits on the last comma.
                    // For example, "ab" and a 15-digit number give "ab,<15 digits>".
                    StringBuffer sb = new StringBuffer();
                    sb.append(name).append(",").append(id);
                    updateUserProfileData(sb.toString());
                    break;
                default:
                    break;
            }
        }
    };

}
