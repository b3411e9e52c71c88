/*
 * Drives the account screens under Robolectric: each test taps views and types into fields by
 * resource id, follows the intents the app starts, and then checks both what the screen shows
 * (toasts, visibility, text) and what reached the shop. In the shop, users maps an email to its
 * JSON record, and sessionKeys maps a session key to the email it belongs to. The helpers at the
 * end reach the My account and Settings fragments through drawer rows 4 and 5, and they return the
 * activity, so one chained call can tap a row and open the screen it started. Work that finishes
 * later is awaited with waitFor and a condition.
 */
package com.garvirio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvirio.android.activity.LitbWebViewActivity;
import com.garvirio.android.activity.WebViewActivity;
import com.garvirio.android.shakeactivity.AccountActivity;
import com.garvirio.android.shakeactivity.BrowseHistoryActivity;
import com.garvirio.android.shakeactivity.CertificationActivity;
import com.garvirio.android.shakeactivity.ForgotPassWordActivity;
import com.garvirio.android.shakeactivity.LoginActivity;
import com.garvirio.android.shakeactivity.MyAccountActivity;
import com.garvirio.android.shakeactivity.MyAccountModifyActivity;
import com.garvirio.android.shakeactivity.MyAddressBookActivity;
import com.garvirio.android.shakeactivity.MyFavoritesActivity;
import com.garvirio.android.shakeactivity.MyOrderActitity;
import com.garvirio.android.shakeactivity.RegistActivity;
import com.garvirio.android.shakeactivity.RewardsAndCreditActivity;
import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.shakeactivity.TicketsWebView;
import com.garvirio.android.shakefragment.MyLitbFragment;
import com.garvirio.android.shakefragment.SettingsFragment;
import com.garvirio.android.util.AppUtil;
import com.garvirio.stub.AccountApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, silent re-login, forgot password, log out, My account, account screen, certification, Settings. */
public class AccountTest extends AppTest {

	@Test
	public void registerSignsIn() throws Exception {
		// The chain starts the app, opens My account, taps sign up and opens the activity that tap
		// started, so the registration screen under test is the one the menu really launches.
		RegistActivity regist = open(nextStarted(tap(myAccount(startApp(null)), R.id.textview_sign_up)));
		regist.findViewById(R.id.email_text).requestFocus();
		type(regist, R.id.email_text, "bob@mail.example");
		regist.findViewById(R.id.password_text).requestFocus(); // leaving the email checks it is free
		type(regist, R.id.password_text, "hello123");
		type(regist, R.id.confirm_passwd_edit, "hello123");
		tap(regist, R.id.regist_btn);
		waitFor(regist::isFinishing);
		JSONObject user = shop().users.get("bob@mail.example");
		// The stored password must equal encryptDES of the typed text, so registration is expected
		// to send the encrypted form.
		assertEquals(AppUtil.encryptDES("hello123"), user.getString("password"));
		// handleSessionKey(context, 0, null) serves here as a read of the app's current session
		// key; the shop must map it back to the new email, so the app kept the key issued for this
		// user.
		assertEquals("bob@mail.example", shop().sessionKeys.get(AppUtil.handleSessionKey(regist, 0, null)));
		assertTrue(AppUtil.isLogin(regist));
	}

	@Test
	public void loginHandsOnToTheScreenThatAsked() throws Exception {
		AccountApi.newUser(shop(), EMAIL, AppUtil.encryptDES(PASSWORD));
		// Tapping Orders while signed out starts login with fromtype fromOrders, and after a
		// successful login that value makes the login screen start the order list.
		Intent asked = nextStarted(tap(myAccount(startApp(null)), R.id.linear_orders));
		assertEquals("fromOrders", asked.getStringExtra("fromtype"));
		LoginActivity login = logIn(open(asked), EMAIL, PASSWORD);
		assertEquals(MyOrderActitity.class.getName(), nextStarted(login).getComponent().getClassName());
		waitFor(login::isFinishing);
		assertEquals(EMAIL, shop().sessionKeys.get(AppUtil.handleSessionKey(login, 0, null)));
		assertTrue(AppUtil.isLogin(login));
	}

	@Test
	public void invalidSessionKeySignsInAgain() throws Exception {
		signIn(shop());
		String oldKey = AppUtil.handleSessionKey(null, 0, null);
		// Dropping the key from the shop makes the key the app holds unknown there; opening
		// certification, which the language row starts, must make the app sign in again, and the
		// wait ends once the app's key has changed.
		shop().sessionKeys.remove(oldKey);
		open(nextStarted(tap(myAccount(startApp(null)), R.id.linear_language)));
		waitFor(() -> !oldKey.equals(AppUtil.handleSessionKey(null, 0, null)));
		assertEquals(EMAIL, shop().sessionKeys.get(AppUtil.handleSessionKey(null, 0, null)));
		assertTrue(AppUtil.isLogin(AppUtil.getAppContext()));
	}

	@Test
	public void forgotPasswordSendsResetMail() throws Exception {
		AccountApi.newUser(shop(), EMAIL, AppUtil.encryptDES(PASSWORD));
		LoginActivity login = open(nextStarted(tap(myAccount(startApp(null)), R.id.textview_sign_in)));
		ForgotPassWordActivity forgot = open(nextStarted(tap(login, R.id.forget_password_btn)));
		type(forgot, R.id.forgot_passworld_edit, EMAIL);
		tap(forgot, R.id.forgot_btn_confirm);
		waitFor(forgot::isFinishing);
		assertEquals(forgot.getString(R.string.forgotpassword_success), ShadowToast.getTextOfLatestToast());
		// One reset mail counted on the user record means the confirm tap sent exactly one
		// request.
		assertEquals(1, shop().users.get(EMAIL).getInt("password_reset_mails"));
	}

	@Test
	public void logOutFromMyAccountAndFromAccountScreen() throws Exception {
		signIn(shop());
		RootActivity root = startApp(null);
		MyLitbFragment menu = myAccount(root);
		String key = AppUtil.handleSessionKey(root, 0, null);
		tap(menu, R.id.textview_sign_out);
		// Sign out counts as done when the sign-in row is visible again; only then must the old
		// key be gone from the shop and the app count as logged out.
		waitFor(() -> menu.getView().findViewById(R.id.linear_layout_sign).getVisibility() == View.VISIBLE);
		assertFalse(shop().sessionKeys.containsKey(key));
		assertFalse(AppUtil.isLogin(root));

		// The second half signs in again and logs out from the account screen reached through
		// Settings; the key is read again because the new sign-in created another one.
		signIn(shop());
		AccountActivity account = open(nextStarted(tap(settings(root), R.id.ll_login)));
		key = AppUtil.handleSessionKey(root, 0, null);
		tap(account, R.id.btn_sign_out);
		waitFor(account::isFinishing);
		assertFalse(shop().sessionKeys.containsKey(key));
		assertFalse(AppUtil.isLogin(root));
	}

	@Test
	public void myAccountMenuShowsStateAndOpensRows() throws Exception {
		RootActivity root = startApp(null);
		MyLitbFragment menu = myAccount(root);
		// Signed out, the menu shows the sign-in text, and its sign-in and sign-up rows start the
		// login and registration screens.
		assertTrue(visibleText(menu.getView()).contains(root.getString(R.string.sign_in)));
		assertEquals(LoginActivity.class.getName(), nextStarted(tap(menu, R.id.textview_sign_in)).getComponent().getClassName());
		assertEquals(RegistActivity.class.getName(), nextStarted(tap(menu, R.id.textview_sign_up)).getComponent().getClassName());

		signIn(shop());
		menu = myAccount(startApp(null));
		assertTrue(visibleText(menu.getView()).contains(EMAIL));
		assertEquals(View.GONE, menu.getView().findViewById(R.id.linear_layout_sign).getVisibility());
		// rows and screens are parallel arrays, and row i must start screens[i]; for example
		// linear_language starts CertificationActivity, the row other tests use to reach
		// certification.
		int[] rows = {R.id.linear_orders, R.id.linear_address, R.id.linear_reward, R.id.linear_favorites, R.id.linear_ticket,
				R.id.linear_language, R.id.linear_history};
		Class<?>[] screens = {MyOrderActitity.class, MyAddressBookActivity.class, RewardsAndCreditActivity.class,
				MyFavoritesActivity.class, TicketsWebView.class, CertificationActivity.class, BrowseHistoryActivity.class};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i].getName(), nextStarted(tap(menu, rows[i])).getComponent().getClassName());
		}
	}

	@Test
	public void accountScreenAfterLoginFromSettings() throws Exception {
		AccountApi.newUser(shop(), EMAIL, AppUtil.encryptDES(PASSWORD));
		LoginActivity login = open(nextStarted(tap(settings(startApp(null)), R.id.ll_login)));
		logIn(login, EMAIL, PASSWORD);
		// After login from Settings, the login screen itself starts the account screen, whose
		// email field appears later, hence the wait until it is shown.
		AccountActivity account = open(nextStarted(login));
		TextView email = (TextView) account.findViewById(R.id.tv_email);
		waitFor(() -> email.isShown());
		assertEquals(EMAIL, email.getText().toString());
	}

	@Test
	public void certificationSavesNameAndIdNumber() throws Exception {
		signIn(shop());
		CertificationActivity certification = open(nextStarted(tap(myAccount(startApp(null)), R.id.linear_language)));
		type(certification, R.id.cetification_activity_name_edit, "Li Lei");
		type(certification, R.id.cetification_activity_id_edit, "11010119900307123X");
		tap(certification, R.id.cetification_activity_head_finish);
		waitFor(certification::isFinishing);
		// The shop keeps the name and ID number together in the user's company field, joined with
		// a comma.
		assertEquals("Li Lei,11010119900307123X", shop().users.get(EMAIL).getString("company"));
	}

	@Test
	public void settingsRowsOpenTheirScreens() throws Exception {
		signIn(shop());
		RootActivity root = startApp(null);
		SettingsFragment settings = settings(root);
		assertTrue(visibleText(settings.getView()).contains("Version " + AppUtil.getAppVersion()));

		// a mail app is installed
		Intent mail = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
		// Registering a resolver for the mail intent gives the feedback row an installed mail app
		// to start.
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new ActivityInfo();
		mailApp.activityInfo.packageName = "com.example.mail";
		mailApp.activityInfo.name = "Compose";
		shadowOf(root.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
		Intent feedback = nextStarted(tap(settings, R.id.settings_feedback));
		assertEquals("message/rfc822", feedback.getType());
		assertEquals("support@mail.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// this build has no store or follow link: both open the app's web page screen
		assertEquals(LitbWebViewActivity.class.getName(), nextStarted(tap(settings, R.id.settings_rate_app)).getComponent().getClassName());
		assertEquals(LitbWebViewActivity.class.getName(), nextStarted(tap(settings, R.id.settings_followus)).getComponent().getClassName());

		Intent policy = nextStarted(tap(settings, R.id.retrun_policy_text));
		assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());
		// The URL handed to the web view must equal return_policy under
		// knowledges.company_policies in the shop's seed data.
		assertEquals(shop().seed.getJSONObject("knowledges").getJSONObject("company_policies").getString("return_policy"),
				policy.getStringExtra("url"));

		// One row opens a market details link by its data string, the other starts a component in
		// the app's own package.
		assertEquals("market://details?id=com.miniinthebox.android", nextStarted(tap(settings, R.id.id_mini)).getDataString());
		assertEquals("com.garvirio.android", nextStarted(tap(settings, R.id.id_litb)).getComponent().getPackageName());

		int[] rows = {R.id.ll_login, R.id.ll_orders, R.id.ll_address_book, R.id.ll_rewards, R.id.rl_favorite};
		Class<?>[] screens = {AccountActivity.class, MyOrderActitity.class, MyAddressBookActivity.class,
				RewardsAndCreditActivity.class, MyFavoritesActivity.class};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i].getName(), nextStarted(tap(settings, rows[i])).getComponent().getClassName());
		}
	}

	@Test
	public void badEmailAndShortPasswordAreRefusedBeforeSending() throws Exception {
		// Each invalid entry is rejected on the device with its own toast, first the email and
		// then the too short password.
		LoginActivity login = logIn(open(new Intent(AppUtil.getAppContext(), LoginActivity.class)), "ann@mail", PASSWORD);
		assertEquals(login.getString(R.string.pls_input_your_email_address), ShadowToast.getTextOfLatestToast());
		logIn(login, EMAIL, "abc");
		assertEquals(login.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());

		RegistActivity regist = open(nextStarted(tap(login, R.id.create_account_btn)));
		type(regist, R.id.email_text, "bob@mail");
		type(regist, R.id.password_text, "hello123");
		tap(regist, R.id.regist_btn);
		assertEquals(regist.getString(R.string.regist_email_length_1), ShadowToast.getTextOfLatestToast());
		type(regist, R.id.email_text, "bob@mail.example");
		type(regist, R.id.password_text, "abc");
		tap(regist, R.id.regist_btn);
		assertEquals(regist.getString(R.string.pwd_length), ShadowToast.getTextOfLatestToast());
		type(regist, R.id.password_text, "hello123");
		type(regist, R.id.confirm_passwd_edit, "hello124");
		tap(regist, R.id.regist_btn);
		assertEquals(regist.getString(R.string.pwd_confirm_differs), ShadowToast.getTextOfLatestToast());
		waitFor(() -> true);
		// After every refusal nothing reached the shop: no user, no session key and no register
		// token.
		assertTrue(shop().users.isEmpty() && shop().sessionKeys.isEmpty() && !shop().data.containsKey("register_tokens"));
	}

	@Test
	public void registerWarnsThatTheEmailIsTaken() throws Exception {
		AccountApi.newUser(shop(), EMAIL, AppUtil.encryptDES(PASSWORD));
		RegistActivity regist = open(new Intent(AppUtil.getAppContext(), RegistActivity.class));
		regist.findViewById(R.id.email_text).requestFocus();
		type(regist, R.id.email_text, EMAIL);
		regist.findViewById(R.id.password_text).requestFocus();
		// The taken email is reported only after the email field loses focus, so the test waits
		// for the toast without tapping register.
		waitFor(() -> regist.getString(R.string.regis_email_exit).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void wrongPasswordShowsErrorAndStaysSignedOut() throws Exception {
		AccountApi.newUser(shop(), EMAIL, AppUtil.encryptDES(PASSWORD));
		LoginActivity login = logIn(open(new Intent(AppUtil.getAppContext(), LoginActivity.class)), EMAIL, "wrong123");
		waitFor(() -> login.getString(R.string.TipEmailRegister).equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password keeps the login screen open, leaves the app logged out and creates no
		// session key.
		assertFalse(login.isFinishing());
		assertFalse(AppUtil.isLogin(login));
		assertTrue(shop().sessionKeys.isEmpty());
	}

	@Test
	public void certificationRefusesIdNumberOfWrongLength() throws Exception {
		signIn(shop());
		CertificationActivity certification = open(new Intent(AppUtil.getAppContext(), CertificationActivity.class));
		type(certification, R.id.cetification_activity_name_edit, "Li Lei");
		// This ID number has 16 characters and is refused; the 18-character one in
		// certificationSavesNameAndIdNumber passes with the same name.
		type(certification, R.id.cetification_activity_id_edit, "1101011990030712");
		tap(certification, R.id.cetification_activity_head_finish);
		assertEquals(certification.getString(R.string.personal_id_error), ShadowToast.getTextOfLatestToast());
		waitFor(() -> true);
		assertFalse(certification.isFinishing());
		// company still holds the value it had before, so nothing was saved.
		assertEquals("", shop().users.get(EMAIL).getString("company"));
	}

	@Test
	public void profileEditorTurnedOnceOpenStillSavesTheName() throws Exception {
		signIn(shop());
		MyAccountActivity account = open(new Intent(AppUtil.getAppContext(), MyAccountActivity.class));
		// The profile row is tapped only once the loading view is gone, when the account data has
		// arrived.
		waitFor(() -> account.findViewById(R.id.loading_infoview).getVisibility() == View.GONE);
		Intent edit = nextStarted(tap(account, R.id.rl_profile));
		// a rotation recreates the screen from its saved state
		MyAccountModifyActivity info = Robolectric.buildActivity(MyAccountModifyActivity.class, edit).setup().visible().recreate().get();
		// recreate rebuilds the activity from its saved state; root_layout must then hold a single
		// child, so the form is not added twice, and the save below must still work.
		assertEquals(1, ((ViewGroup) info.findViewById(R.id.root_layout)).getChildCount());
		type(info, R.id.modify_firstname_text, "Anna");
		tap(info, R.id.right_menu_btn);
		waitFor(info::isFinishing);
		assertEquals("Anna", shop().users.get(EMAIL).getString("firstname"));
	}

	private static MyLitbFragment myAccount(RootActivity root) {
		// Row 4 of the drawer must be My account; the cast fails if the drawer order changes.
		return (MyLitbFragment) drawerRow(root, 4);
	}

	private static SettingsFragment settings(RootActivity root) {
		// Row 5 of the drawer must be Settings, checked the same way by the cast.
		return (SettingsFragment) drawerRow(root, 5);
	}

	/** Taps the view with this id on a fragment's screen; returns its activity. */
	private static Activity tap(Fragment fragment, int id) {
		fragment.getView().findViewById(id).performClick();
		return fragment.getActivity();
	}

	/**
	 * Returns the same activity so a tap can be chained into nextStarted or into more taps.
	 */
	private static <T extends Activity> T tap(T activity, int id) {
		activity.findViewById(id).performClick();
		return activity;
	}

	/**
	 * Sets the text directly on the field, with no key events, so only checks run on focus change
	 * or on submit see it.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Fills both fields and taps sign in, then returns the same login screen so a test can try
	 * again with other values, as the refusal test does.
	 */
	private static LoginActivity logIn(LoginActivity login, String email, String password) {
		type(login, R.id.input_user_email, email);
		type(login, R.id.input_user_password, password);
		return tap(login, R.id.sign_in_btn);
	}
}
