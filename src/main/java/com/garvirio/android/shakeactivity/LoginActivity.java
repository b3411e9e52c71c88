/*
 * Runs the email sign-in screen. doLogin checks the typed email and password, encrypts the
 * password with AppUtil.encryptDES and sends a LoginRequest, and the response comes back through
 * onSuccess or onFailure. The email and pass fields carry the submitted values from doLogin to
 * onSuccess, which saves them with FileUtil before routing onward. The "fromtype" extra read in
 * onCreate decides where finishActivity sends the user and whether onLogin returns RESULT_OK; it
 * is also passed on to the registration screen. Each input shows its clear icon while it holds
 * text and hides it when focus leaves.
 */
package com.garvirio.android.shakeactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.android.R;
import com.garvirio.android.activity.BaseActivity;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.RewardData;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.user.LoginRequest;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.FileUtil;
import com.garvirio.android.util.Rewards;
import com.garvirio.android.view.EmailAutoCompleteTextView;

/**
 * mResources, mBackListener, showProgressBar, hideProgressBar and onLogin are inherited from
 * BaseActivity rather than defined here.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final ILogger logger = LoggerFactory.getLogger("LoginActivity");
    private EmailAutoCompleteTextView mEmail;//邮箱输入框
    private EditText mPassword;
    private ImageView mBtnEmailClearText;
    private ImageView mBtnPwdClearText;
    private ImageView mPasswdShowIcon;
    /**
     * False while the password is masked; showPwdEditTextContent swaps the transformation first
     * and then flips this flag.
     */
    private boolean mIsShowPwdText = false;
    /**
     * email and pass are set by doLogin before the request goes out and read back in onSuccess.
     * For a password login, pass holds the encrypted text, or null if encryption threw.
     */
    String email;
    String pass;
    String mUserProfile;
    /**
     * Holds the value of the "fromtype" extra and may be null, in which case finishActivity
     * matches no branch and starts nothing.
     */
    private String fromType;

    private TextView mTitle = null;

    private boolean isactive = false;

    private TextWatcher mEmailWatcher;
    private TextWatcher mPasswordWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mTitle = (TextView) findViewById(R.id.center_title_text);
        mTitle.setText(mResources.getString(R.string.sign_in));

        mBtnPwdClearText = (ImageView) findViewById(R.id.pwd_clear_text);
        mBtnPwdClearText.setOnClickListener(this);
        mBtnEmailClearText = (ImageView) findViewById(R.id.email_clear_text);
        mBtnEmailClearText.setOnClickListener(this);
        mPasswdShowIcon = (ImageView) findViewById(R.id.pwd_show_icon);
        mPasswdShowIcon.setOnClickListener(this);
        mEmail = (EmailAutoCompleteTextView) findViewById(R.id.input_user_email);
        mEmail.setTypeface(Typeface.SANS_SERIF);
        mEmail.setDropDownVerticalOffset((int) getResources().getDimension(R.dimen.dp_4));
        mEmail.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.login_edit_bg));
        // The clear icon follows the text on every edit: an empty field hides it and any text
        // shows it. Clearing through the icon fires this watcher too, which hides the icon again.
        mEmail.addTextChangedListener(mEmailWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strText = mEmail.getText().toString();
                if (strText.length() == 0) {
                    mBtnEmailClearText.setVisibility(View.GONE);
                } else {
                    mBtnEmailClearText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Losing focus hides the clear icon even when text remains. Regaining focus shows it again
        // only if the field is non-empty.
        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (mBtnEmailClearText.getVisibility() == View.VISIBLE)
                        mBtnEmailClearText.setVisibility(View.GONE);
                } else {
                    if (mEmail.getText().toString().length() > 0) {
                        mBtnEmailClearText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mPassword = (EditText) findViewById(R.id.input_user_password);
        mPassword.setTypeface(Typeface.SANS_SERIF);
        // Applies the same clear-icon rules as the email field, first on each edit and then on
        // focus changes below.
        mPassword.addTextChangedListener(mPasswordWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strText = mPassword.getText().toString();
                if (strText.length() == 0) {
                    mBtnPwdClearText.setVisibility(View.GONE);
                } else {
                    mBtnPwdClearText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (mBtnPwdClearText.getVisibility() == View.VISIBLE)
                        mBtnPwdClearText.setVisibility(View.GONE);
                } else {
                    if (mPassword.getText().toString().length() > 0) {
                        mBtnPwdClearText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        findViewById(R.id.left_back_btn).setOnClickListener(mBackListener);

        findViewById(R.id.sign_in_btn).setOnClickListener(this);
        findViewById(R.id.create_account_btn).setOnClickListener(this);
        TextView forgetPwdTv = (TextView) findViewById(R.id.forget_password_btn);
        forgetPwdTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPwdTv.setOnClickListener(this);

        // Read once here. finishActivity and onLogin depend on it, and the create-account branch
        // forwards it unchanged.
        fromType = getIntent().getStringExtra("fromtype");

        // Records a tracking event for this screen each time onCreate runs, including when the
        // activity is recreated.
        LoggerFactory.GAEventTrack(this, "UI", "/Account/Login", "登录页面", null);
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks for the views registered in onCreate. The clear branches rely on the
        // text watchers to hide their own icons afterwards.
        switch (v.getId()) {
            case R.id.pwd_clear_text:
                mPassword.setText("");
                break;
            case R.id.email_clear_text:
                mEmail.setText("");
                break;
            case R.id.pwd_show_icon:
                showPwdEditTextContent();
                break;
            case R.id.sign_in_btn: {
                // The keyboard is hidden using the window token of the password field when it has
                // focus, otherwise the email field, and only then does validation run.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                EditText focus = mEmail;
                if (mPassword.isFocused())
                    focus = mPassword;
                imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                doLogin();
                break;
            }
            case R.id.create_account_btn:
                Intent intent = new Intent(this, RegistActivity.class);
                // Registration receives the same fromtype value this screen was opened with. The
                // forgot-password screen below receives none.
                intent.putExtra("fromtype", fromType);
                startActivity(intent);
                overridePendingTransition(R.anim.translate_right_to_left_in, R.anim.translate_right_to_left_out);
                break;
            case R.id.forget_password_btn:
                intent = new Intent(this, ForgotPassWordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.translate_right_to_left_in, R.anim.translate_right_to_left_out);
                break;

            default:
                break;
        }
    }

    /**
     * Toggles the password display. When masked, it switches to HideReturnsTransformationMethod
     * with the ic_display icon; when shown, it switches back to PasswordTransformationMethod with
     * ic_hide.
     */
    private void showPwdEditTextContent() {
        if (!mIsShowPwdText) {
            mPasswdShowIcon.setImageResource(R.drawable.ic_display);
            mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mPasswdShowIcon.setImageResource(R.drawable.ic_hide);
            mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        mIsShowPwdText = !mIsShowPwdText;
        mPassword.postInvalidate();
        // When the field has focus, the cursor is put after the last character once the display
        // changes. For example, with a focused 8-character password the selection is set to 8.
        if (mPassword.isFocused()) {
            CharSequence charSequence = mPassword.getText();
            if (charSequence instanceof Spannable) {
                Spannable spanText = (Spannable) charSequence;
                Selection.setSelection(spanText, charSequence.length());
            }
        }
    }

    /**
     * Checks run in this order: email present, email format accepted by AppUtil.isEmail, password
     * present, then password length. The first failure shows one long toast and stops. Empty and
     * malformed emails share the same message.
     */
    private void doLogin() {
        email = mEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, mResources.getString(R.string.pls_input_your_email_address), Toast.LENGTH_LONG)
                    .show();
        } else if (!AppUtil.isEmail(email)) {
            Toast.makeText(this, mResources.getString(R.string.pls_input_your_email_address), Toast.LENGTH_LONG)
                    .show();
        } else if (TextUtils.isEmpty(mPassword.getText().toString())) {
            Toast.makeText(this, mResources.getString(R.string.pls_input_your_password), Toast.LENGTH_LONG).show();
        } else {
            int passwdLength = mPassword.getText().toString().length();
            // The length of the raw password must be between 5 and 40 inclusive. For example, 4
            // characters shows invalid_password, 5 or 40 characters proceed, and 41 characters is
            // rejected.
            if (passwdLength >= 5 && passwdLength <= 40) {
                pass = null;
                // If encryption throws, pass stays null but the request is still sent. onSuccess
                // then sees an empty pass and only hides the progress bar, saving nothing.
                try {
                    pass = AppUtil.encryptDES(mPassword.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LoginRequest request = new LoginRequest(this);
                request.get(email, pass);
                // The progress bar stays visible until a callback hides it or finishActivity moves
                // the user on.
                showProgressBar();
            } else {
                Toast.makeText(this, mResources.getString(R.string.invalid_password), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press (repeat count 0) closes the screen with the
        // reverse slide. Returning false leaves the key event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.translate_left_to_right_out, R.anim.translate_left_to_right_in);
        }
        return false;
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_USER_LOGIN:
                logger.d("login onSuccess email:" + email);
                if (TextUtils.isEmpty(pass) || TextUtils.isEmpty(email))
                    hideProgressBar();
                else {
                    FileUtil.saveString(this, "pref_passwd", pass);
                    FileUtil.saveString(this, "pref_email", email);

                    Rewards.getInstance().setCheckRewardStatus();
                    finishActivity();
                }
                break;
            case TYPE_USER_SOCIAL_LOGIN:
                logger.d("facebook bind onSuccess email:" + email + "userProfile:" + mUserProfile);
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(mUserProfile))
                    hideProgressBar();
                else {
                    FileUtil.saveString(this, "pref_email", email);
                    FileUtil.saveString(this, "pref_facebook", mUserProfile);
                    FileUtil.saveString(this, "pref_passwd", null);

                    Rewards.getInstance().setCheckRewardStatus();
                }
                break;
            case TYPE_USER_REWARD_CREDITS:
                RewardData rewardData = (RewardData) result;

                // Only an empty list is skipped here; rewardList itself must be non-null, because
                // it is dereferenced before the check.
                if (!rewardData.rewardList.isEmpty())
                    Rewards.getInstance().filterReadExpiredRewards(rewardData.rewardList);

                finishActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_USER_LOGIN:
            case TYPE_USER_SOCIAL_LOGIN:
                hideProgressBar();

                if (!TextUtils.isEmpty((String) result))
                    Toast.makeText(this, (String) result, Toast.LENGTH_LONG).show();
                break;
            case TYPE_USER_REWARD_CREDITS:
                finishActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Picks the next step from fromType. Six of the values start another screen with a
     * right-to-left slide. product_detail only sets RESULT_OK with result=Favorite, fromRootOrders
     * only sets the transition, and null or unknown values do nothing. It never calls finish();
     * this screen is closed in onLogin.
     */
    private void finishActivity() {

        if ("checkout".equals(fromType)) {
            Intent intent = new Intent(this, PlaceOrderActivity.class);
            // The next screen receives its own fromType value, checkoutDetail, not the value this
            // screen was given.
            intent.putExtra("fromType", "checkoutDetail");
            startActivity(intent);
            overridePendingTransition(R.anim.translate_right_to_left_in, R.anim.translate_right_to_left_out);
        } else if ("product_detail".equals(fromType)) {
            Intent intent = new Intent();
            intent.putExtra("result", "Favorite");
            setResult(Activity.RESULT_OK, intent);
        } else if ("fromAddress".equals(fromType)) {
            Intent intent = new Intent(this, MyAddressBookActivity.class);
            intent.putExtra("type", "TYPE_USER_CENTER");
            startActivity(intent);
            overridePendingTransition(R.anim.translate_right_to_left_in, R.anim.translate_right_to_left_out);
        } else if ("fromAccount".equals(fromType)) {
            Intent intent = new Intent(this, AccountActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.translate_right_to_left_in, R.anim.translate_right_to_left_out);
        } else if ("fromRewards".equals(fromType)) {
            Intent intent = new Intent(this, RewardsAndCreditActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.translate_right_to_left_in, R.anim.translate_right_to_left_out);
        } else if ("fromOrders".equals(fromType)) {
            Intent intent = new Intent(this, MyOrderActitity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.translate_right_to_left_in, R.anim.translate_right_to_left_out);
        } else if ("fromRootOrders".equals(fromType)) {
            overridePendingTransition(R.anim.translate_right_to_left_in, R.anim.translate_right_to_left_out);
        } else if ("fromTickets".equals(fromType)) {
            // Opens the ticket list in a web view whose title comes from the user_center_tickets
            // string.
            Intent intent = new Intent(this, TicketsWebView.class);
            String url = "https://m.store.example/cn/ticket/list";
            intent.putExtra("url", url);
            intent.putExtra("title", getString(R.string.user_center_tickets));
            startActivity(intent);
            overridePendingTransition(R.anim.translate_right_to_left_in, R.anim.translate_right_to_left_out);
        }
    }

    @Override
    protected void onLogin() {
        if ("fromRootOrders".equals(fromType)) {
            setResult(Activity.RESULT_OK);
        }
        this.finish();
        super.onLogin();
    }

    @Override
    protected void onResume() {
        isactive = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        isactive = false;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Detaches the watchers and focus listeners stored in onCreate and closes any open
        // suggestion drop-down before teardown. The null checks cover views that were never
        // assigned.
        if (mEmail != null) {
            mEmail.removeTextChangedListener(mEmailWatcher);
            mEmail.setOnFocusChangeListener(null);
            mEmail.dismissDropDown();
        }
        if (mPassword != null) {
            mPassword.setOnFocusChangeListener(null);
            mPassword.removeTextChangedListener(mPasswordWatcher);
        }
        super.onDestroy();
    }
}
