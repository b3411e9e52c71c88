/*
 * Drives account sign-up: the email field asks the server whether the address is already taken
 * each time it loses focus, and the regist button checks the email, password and confirmation
 * before asking for a register token. The token arrives in onSuccess, which passes it to
 * doRegister. doRegister sends the DES-encrypted password with the email, and a second onSuccess
 * stores the email and encrypted password in preferences, sends the login intent and closes the
 * screen. mEmailText and mPasswordText carry values between these steps, and ischeck allows only
 * one existence check at a time.
 */
package com.garvirio.android.shakeactivity;

import com.garvirio.android.R;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.user.IsEmailExitRequest;
import com.garvirio.android.request.user.RegisterRequest;
import com.garvirio.android.request.user.RegisterTokenRequest;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.FileUtil;
import com.garvirio.android.view.EmailAutoCompleteTextView;

/**
 * Registration screen: validates the email and password, fetches a register token,
 * registers the account and stores the credentials on success.
 */
public class RegistActivity extends TranslateAnimationActivity implements
		View.OnClickListener {

	private static final ILogger logger = LoggerFactory
			.getLogger(RegistActivity.class.getSimpleName());
	private EmailAutoCompleteTextView mEmail;
	private TextView mTitle = null;
	private EditText mPassword;
	private EditText mConfirmPassword;
	/**
	 * True while the password is shown as plain text; showPwdEditTextContent flips it.
	 */
	private boolean mIsShowPwdText = false;
	private ImageView mPasswdShowIcon;
	private ImageView mBtnPwdClearText;
	private ImageView mBtnEmailClearText;
	/**
	 * The watcher instances are kept so that onDestroy can remove the same objects that onCreate
	 * added.
	 */
	private TextWatcher mEmailWatcher;
	private TextWatcher mPasswordWatcher;

	/**
	 * Set from the email field by getRegisterToken or doCheck, then read when the register request
	 * is sent and when its result is saved.
	 */
	private String mEmailText;
	/**
	 * Holds the encrypted password, set in doRegister; it stays null if encryption throws on the
	 * first attempt, and then onSuccess saves nothing.
	 */
	private String mPasswordText;

	/**
	 * caller type, from the "fromtype" extra
	 */
	private String fromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.regist_activity);

		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(mResources.getString(R.string.regist_title));

		mBtnPwdClearText = (ImageView) findViewById(R.id.pwd_clear);
		mBtnPwdClearText.setOnClickListener(this);
		mBtnEmailClearText = (ImageView) findViewById(R.id.email_clear);
		mBtnEmailClearText.setOnClickListener(this);

		mPasswdShowIcon = (ImageView) findViewById(R.id.passwd_icon);
		mPasswdShowIcon.setOnClickListener(this);

		mEmail = (EmailAutoCompleteTextView) findViewById(R.id.email_text);
		mEmail.setTypeface(Typeface.SANS_SERIF);
		mEmail.setDropDownVerticalOffset((int) getResources().getDimension(R.dimen.dropdown_verticaloffset));
		mEmail.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.creditcard_selector));
		// Show the clear button only while there is text
		mEmail.addTextChangedListener(mEmailWatcher = new TextWatcher() {
			// Runs on every edit, so the clear button appears with the first character and hides
			// once the field is empty again, including when the clear button empties it.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String strText = mEmail.getText().toString();
				if (strText.length() == 0) {
					mBtnEmailClearText.setVisibility(View.GONE);
				} else {
					mBtnEmailClearText.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		/** focus change event */
		mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus starts the server-side existence check; lastFocustime counts focus
				// gains, so a focus loss before any gain starts no check.
				if (!hasFocus) {
					if (lastFocustime > 0) {
						doCheck();
					}

					if(mBtnEmailClearText.getVisibility() == View.VISIBLE) {
						mBtnEmailClearText.setVisibility(View.GONE);
					}
				} else {
					// On regaining focus the clear button comes back only if the field still holds
					// text, because the watcher fires only on edits.
					lastFocustime ++;
					if(mEmail.getText().toString().length() > 0) {
						mBtnEmailClearText.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// Password style
		mPassword = (EditText) findViewById(R.id.password_text);
		mPassword.setTypeface(Typeface.SANS_SERIF);
		mPassword.addTextChangedListener(mPasswordWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String strText = mPassword.getText().toString();
				if (strText.length() == 0) {
					mBtnPwdClearText.setVisibility(View.GONE);
				} else {
					mBtnPwdClearText.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

		// Same clear-button handling as the email field, with no server check.
		mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if(mBtnPwdClearText.getVisibility() == View.VISIBLE) {
						mBtnPwdClearText.setVisibility(View.GONE);
					}
				} else {
					if(mPassword.getText().toString().length() > 0) {
						mBtnPwdClearText.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// Confirm password
		mConfirmPassword = (EditText) findViewById(R.id.confirm_passwd_edit);
		// Back button
		findViewById(R.id.top_back).setOnClickListener(
				mBackListener1);
		// Regist button
		findViewById(R.id.regist_btn).setOnClickListener(this);
		// get From Type
		fromType = getIntent().getStringExtra("fromtype");

		// Reports the page view to analytics each time the screen is created.
		LoggerFactory.GAEventTrack(this, "UI", "/myaccount/register", "注册页面", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removes the watchers stored in mEmailWatcher and mPasswordWatcher and clears the focus
		// listeners before the base class tears down.
		if (mEmail != null) {
			mEmail.dismissDropDown();
			mEmail.removeTextChangedListener(mEmailWatcher);
			mEmail.setOnFocusChangeListener(null);
		}

		if (mPassword != null) {
			mPassword.removeTextChangedListener(mPasswordWatcher);
			mPassword.setOnFocusChangeListener(null);
		}

		super.onDestroy();
	}

	/**
	 * handles the clear buttons, the password visibility toggle and the regist button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_clear:
			mPassword.setText("");
			break;
		case R.id.email_clear:
			mEmail.setText("");
			break;
		case R.id.regist_btn:
			// Hides the keyboard using the password field's window token when that field has
			// focus, otherwise the email field's, and only then starts validation.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			EditText focusedEditText = mEmail;
			if(mPassword.isFocused()) {
				focusedEditText = mPassword;
			}
			imm.hideSoftInputFromWindow(focusedEditText
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			getRegisterToken();
			break;
		case R.id.passwd_icon:
			showPwdEditTextContent();
			break;
		default:
			return;
		}
	}

	private void showPwdEditTextContent() {
		// HideReturnsTransformationMethod shows the characters and PasswordTransformationMethod
		// masks them again.
		if (!mIsShowPwdText) {
			mPasswdShowIcon.setImageResource(R.drawable.button_unblind);
			mPassword
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			mPasswdShowIcon.setImageResource(R.drawable.button_blind);
			mPassword.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
		// The flag is flipped after the method is chosen, so each tap alternates between visible
		// and masked.
		mIsShowPwdText = !mIsShowPwdText;
		mPassword.postInvalidate();
		// 切换后将EditText光标置于末尾
		if(mPassword.isFocused()) {
			CharSequence charSequence = mPassword.getText();
			// Selection.setSelection needs a Spannable, hence the type check.
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
		}
	}


	/**
	 * validate the input, then request the regist token.
	 */
	private void getRegisterToken() {
		// An empty email and a malformed email show the same toast; mEmailText is updated only
		// once the address passes AppUtil.isEmail.
		String email = mEmail.getText().toString();
		if (TextUtils.isEmpty(email)) {
			//show Toast
			Toast.makeText(this, mResources.getString(R.string.regist_email_length_1), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!AppUtil.isEmail(email)) {
			Toast.makeText(this, mResources.getString(R.string.regist_email_length_1), Toast.LENGTH_SHORT).show();
			return;
		}
		mEmailText = email;


		String pwdString = mPassword.getText().toString();
		if (TextUtils.isEmpty(pwdString)) {
			// show Toast
			Toast.makeText(this, mResources.getString(R.string.pwd_null), Toast.LENGTH_SHORT).show();
			return;
		}
		// check for password length and spaces
		int passwdLength = pwdString.trim().length();
		int entirePwdLength = pwdString.length();
		if (pwdString.trim().indexOf(" ") >= 0
				|| (entirePwdLength != passwdLength)) {
			// show Toast
			Toast.makeText(this, mResources.getString(R.string.pwd_notblank),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Both bounds are inclusive: "abcd" (4 characters) fails and "abcde" (5) passes.
		if (!(passwdLength >= 5 && passwdLength <= 40)) {
			// show Toast
			Toast.makeText(this, mResources.getString(R.string.pwd_length),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The confirmation must match exactly, case included.
		if (!pwdString.equals(mConfirmPassword.getText().toString())) {
			Toast.makeText(this, mResources.getString(R.string.pwd_confirm_differs),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Only the token is requested here; registration continues in onSuccess under
		// TYPE_USER_REGISTER_TOKEN_GET. The progress bar stays up until a register success or any
		// failure calls hideProgressBar.
		RegisterTokenRequest request = new RegisterTokenRequest(this);
		request.get();

		showProgressBar();
	}
	/**
	 * do the regist using the regist_token and current info's
	 *
	 * @param registToken
	 *            the regist_token
	 */
	private void doRegister(String registToken) {
		try {
			// The password is read again from the field; if encryptDES throws, the stack trace is
			// printed and mPasswordText keeps its earlier value.
			mPasswordText = AppUtil.encryptDES(mPassword.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logs only whether encryption produced text, never the password itself.
		logger.v("pass encrypted: " + !TextUtils.isEmpty(mPasswordText));
		RegisterRequest request = new RegisterRequest(this);
		// The email and the encrypted password are each passed twice, together with the token and
		// a fixed "44".
		request.get(mEmailText, mEmailText, mPasswordText, mPasswordText,
				registToken, "44");
	}
	/**
	 * callback for the success of the client request.
	 *
	 * @param requestType
	 *            the type
	 * @param result
	 *            the parameter of the result.
	 */
	@Override
	public void onSuccess(RequestType requestType, Object result) {

		switch (requestType) {
		case TYPE_USER_REGISTER_TOKEN_GET:
			// result is cast to String and the token goes straight into doRegister.
			String token = (String) result;
			logger.v("onSuccess regist token = " + token);
			doRegister(token);
			break;

		case TYPE_USER_REGISTER:
			String sessionkey = (String) result;
			logger.v("onSuccess sessionkey received: " + !TextUtils.isEmpty(sessionkey));

			// The credentials are stored only when both the email and the encrypted password are
			// non-empty, and the stored password is the encrypted form.
			if (!(TextUtils.isEmpty(mEmailText) || TextUtils.isEmpty(mPasswordText))) {
				logger.v("onSuccess email:" + mEmailText);
				FileUtil.saveString(this, "pref_email", mEmailText);
				FileUtil.saveString(this, "pref_passwd", mPasswordText);
			}

			hideProgressBar();

			if ("checkout".equals(fromType)) {
				finish();
			}

			AppUtil.sendLoginIntent();
			finish();
			break;

		case TYPE_USER_IS_EXISTS:
			// The pending existence check is finished, so doCheck can send another one on the next
			// focus loss.
			ischeck = false;
			// result must be a Boolean; only true shows a toast, and a free address gives no
			// feedback.
			boolean isExit = (Boolean) result;

			// 已存在的账号
			if (isExit) {
				//示错误信息
				Toast.makeText(this, mResources.getString(R.string.regis_email_exit), Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * callback for the failure of the client request.
	 *
	 * @param requestType
	 *            the type
	 * @param result
	 *            the parameter of the result.
	 */
	@Override
	public void onFailure(RequestType requestType, Object result) {

		// Every failure hides the progress bar, including a failed existence check, which never
		// showed it.
		hideProgressBar();
		switch (requestType) {
			case TYPE_USER_IS_EXISTS: {
				// Releases the ischeck guard so that a later focus loss can repeat the check.
				ischeck = false;
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Counts how many times the email field has gained focus; doCheck runs only after at least one
	 * gain.
	 */
	int lastFocustime = 0;
	/**
	 * True while an existence request is in flight; onSuccess or onFailure for TYPE_USER_IS_EXISTS
	 * resets it.
	 */
	boolean ischeck = false;
	private void doCheck() {
		// Returns silently if a check is pending, or if the field is empty or not an email, so
		// only well-formed addresses reach the server.
		if(ischeck){
			return;
		}
		String email = mEmail.getText().toString();
		if (TextUtils.isEmpty(email)) {
			return;
		}
		if (!AppUtil.isEmail(email)) {
			return;
		}

		// mEmailText is set here as well; getRegisterToken overwrites it with the value it
		// validates.
		mEmailText = mEmail.getText().toString();
		ischeck = true;
		IsEmailExitRequest request = new IsEmailExitRequest(this);
		request.get(mEmail.getText().toString());
	}
}
