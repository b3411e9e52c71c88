/*
 * Sends a password-reset request for an entered email address. A text watcher shows the clear
 * button only while the field has text, and onDestroy removes that watcher again. The confirm
 * button hides the keyboard, checks the address and sends ResetPasswordRequest behind a progress
 * bar. Success shows a toast and closes the screen, while failure shows the returned message.
 */
package com.garvirio.android.shakeactivity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvirio.android.R;
import com.garvirio.android.activity.BaseActivity;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.user.ResetPasswordRequest;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.ToastUtil;

public class ForgotPassWordActivity extends BaseActivity implements View.OnClickListener{

    private EditText mEmail;

    private ImageView mBtnClearText;

    /**
     * Kept so onDestroy can remove the same watcher instance that was added.
     */
    private TextWatcher mEmailWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgot_password_activity);

        mBtnClearText = (ImageView) findViewById(R.id.forgot_right_image_btn);
        mBtnClearText.setOnClickListener(this);
        mEmail = (EditText) findViewById(R.id.forgot_passworld_edit);
        mEmail.addTextChangedListener(mEmailWatcher = new TextWatcher() {
            // Empty text hides the clear button and any text shows it.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strText = mEmail.getText().toString();
                if (0 == strText.length()) {
                    mBtnClearText.setVisibility(View.GONE);
                } else {
                    mBtnClearText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        findViewById(R.id.wallet_activity_head_left_image).setOnClickListener(mBackListener1);
        findViewById(R.id.forgot_btn_confirm).setOnClickListener(this);

        LoggerFactory.GAEventTrack(this, "UI", "/myaccount/login/forgotpassword", "忘记密码页面", null);
    }
    
    @Override
	protected void onDestroy() {
    	if (mEmail != null) {

    	  mEmail.removeTextChangedListener(mEmailWatcher);
    	}
		super.onDestroy();
	}

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click except the clear button, so the user can keep
        // typing after clearing the field; it is hidden only when the email field has focus.
        if (v.getId() != R.id.forgot_right_image_btn) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mEmail.isFocused()) {
                im.hideSoftInputFromWindow(mEmail.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        switch (v.getId()) {
            case R.id.forgot_btn_confirm:
                doRest();
                break;
            case R.id.forgot_right_image_btn:
                mEmail.setText("");
                break;
        }

    }

    /**
     * Empty and malformed addresses show the same hint and send nothing. Only an address that
     * passes AppUtil.isEmail is sent, and the progress bar stays until onSuccess or onFailure
     * hides it.
     */
    private void doRest() {
        String email = mEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showMessage(this, mResources.getString(R.string.login_forget_confirm_hint), Toast.LENGTH_LONG);
            return;
        } else if (!AppUtil.isEmail(email)) {
            ToastUtil.showMessage(this, mResources.getString(R.string.login_forget_confirm_hint), Toast.LENGTH_LONG);
            return;
        } else {
            ResetPasswordRequest request = new ResetPasswordRequest(this);
            request.get(mEmail.getText().toString());
            showProgressBar();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back event closes the screen, so auto-repeats from a held key are
        // ignored; returning false leaves the key unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();

            this.overridePendingTransition(R.anim.shrink_from_center_to_bottom_fade_in,
                            R.anim.shrink_from_center_to_bottom_fade_out);
        }

        return false;
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {

        switch (requestType) {
        // 忘记密码返回
            case TYPE_USER_PASSWORD_FORGET: {

                // Shows the success toast, then hides the progress bar and closes the screen;
                // other request types pass through the switch untouched.
                Toast.makeText(this, mResources.getString(R.string.forgotpassword_success), Toast.LENGTH_LONG).show();

                hideProgressBar();

                finish();
            }
                break;
        }
    }


    @Override
    protected void onLogin() {
        // Closes this screen before the base login handling runs.
        finish();
        super.onLogin();
    }


    @Override
    public void onFailure(RequestType requestType, Object result) {
        hideProgressBar();
        // A String result is shown as a short toast; any other result only hides the progress bar.
        if (result != null && result instanceof String) {
            Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
        }
    }
}
