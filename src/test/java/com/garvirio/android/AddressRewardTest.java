/*
 * Drives the app's address book, favorites and Rewards & Credit screens under Robolectric, with
 * the shop server that AppTest resets before each test. Most tests sign in through signIn and seed
 * the user's JSON record on shop(). Then they walk in from startApp, usually through drawer row 4
 * (My account), opening each started activity with nextStarted and open. Each check runs twice:
 * once on the text the screens show and once on what the server record holds afterwards, with
 * waitFor idling the main looper until Volley's answers arrive. The private helpers at the end do
 * the navigation, form filling and record reads the tests share.
 */
package com.garvirio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.shakeactivity.AddressActivity;
import com.garvirio.android.shakeactivity.LoginActivity;
import com.garvirio.android.shakeactivity.MyAddressBookActivity;
import com.garvirio.android.shakeactivity.MyFavoritesActivity;
import com.garvirio.android.shakeactivity.RewardsAndCreditActivity;
import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.LocalFavorites;
import com.garvirio.android.widget.waterfall.WaterfallPullRefreshListView;
import com.garvirio.stub.AccountApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Address book, favorites, rewards and credits, and the address form's checks. */
public class AddressRewardTest extends AppTest {

	@Test
	public void addressBookListsTheAddressesAndPicksOneForTheOrder() throws Exception {
		// The address rows and the form load from the server only for a signed-in user, so each
		// address test starts here.
		signIn(shop());
		String first = saveAddress("Ann Lee", "12 Garden Road");
		String second = saveAddress("Bo Lee", "8 River Street");
		MyAddressBookActivity book = addressBook();
		String text = visibleText(book.getWindow().getDecorView());
		// Each saved address renders as one block of lines built from the fields saveAddress sets,
		// so the first record's street, district, city line, country and phone appear in that
		// order.
		assertTrue(text, text.contains("Ann Lee\n") && text.contains("12 Garden Road\nXuhui\nShanghai,Shanghai,200030\nChina\n13800138000")
				&& text.contains("8 River Street"));

		// the picker as PlaceOrderActivity opens it: a tap on a row hands back its id
		MyAddressBookActivity picker = open(new Intent(book, MyAddressBookActivity.class).putExtra("type", "TYPE_PLACEORDER")
				.putExtra("SELECTED_SHIPPING_ADDRESS_ID", first).putExtra("unique_preorder_id", "7"));
		ListView rows = (ListView) picker.findViewById(R.id.my_address_book_content);
		waitFor(() -> rows.getChildCount() == 2);
		// Position 1 is the second row ("Bo Lee"), so the picker must finish and hand back the
		// second saved id, not the preselected first one.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertTrue(picker.isFinishing());
		assertEquals(second, shadowOf(picker).getResultIntent().getStringExtra("SELECTED_SHIPPING_ADDRESS_ID"));
	}

	@Test
	public void addsAnAddressWithTheCountryPicker() throws Exception {
		signIn(shop());
		MyAddressBookActivity book = addressBook();
		book.findViewById(R.id.tv_add_new_shipping_address).performClick();
		// The add button starts a new AddressActivity; its loading view hides once the form's data
		// has arrived.
		AddressActivity form = open(nextStarted(book));
		waitFor(() -> form.findViewById(R.id.loadinginfoview).getVisibility() == View.GONE);
		form.findViewById(R.id.tv_contry_item).performClick();
		Dialog countries = ShadowDialog.getLatestDialog();
		ListView list = (ListView) countries.findViewById(R.id.address_contry_list);
		// The country dialog fills from the server, so the test waits until all four rows exist
		// before reading or tapping them.
		waitFor(() -> list.getChildCount() == 4);
		assertTrue(visibleText(list).startsWith("China\nHong Kong\nBrazil\nUnited States"));
		// Position 2 in the order checked above is Brazil, which also sets the area code field to
		// +55.
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals("Brazil", text(form, R.id.tv_contry_item));
		assertEquals("+55", text(form, R.id.tv_mcc_item));

		fillForm(form, "12 Garden Road", "200030", "13800138000");
		form.findViewById(R.id.title_text_right).performClick();
		waitFor(form::isFinishing);
		JSONObject saved = addresses().getJSONObject(0);
		// The saved record carries the country and area code ids for Brazil from the picker, not
		// the Shanghai defaults that saveAddress uses.
		assertEquals("Ann Lee, 12 Garden Road, 200030, 30, 55, 13800138000", saved.getString("firstname") + ", " + saved.getString("address")
				+ ", " + saved.getString("postcode") + ", " + saved.getString("country_id") + ", " + saved.getString("phone_area_code")
				+ ", " + saved.getString("phone_number"));
		// Robolectric does not hand a finished activity's result back to its caller, so backTo
		// does it; the book's reload then shows the new street.
		backTo(book, form);
		waitFor(() -> visibleText(book.getWindow().getDecorView()).contains("12 Garden Road"));
	}

	@Test
	public void editsAnAddress() throws Exception {
		signIn(shop());
		String id = saveAddress("Ann Lee", "12 Garden Road");
		MyAddressBookActivity book = addressBook();
		// Row 0 is the only address here, and the form opens prefilled with its name and street.
		AddressActivity form = editRow(book, 0);
		assertEquals("12 Garden Road", text(form, R.id.edit_address_extra));
		assertEquals("Ann Lee", text(form, R.id.edit_firstname));
		((TextView) form.findViewById(R.id.edit_address_extra)).setText("99 Lake Avenue");
		form.findViewById(R.id.title_text_right).performClick();
		waitFor(form::isFinishing);
		// The record keeps its original id, which shows that the save updated the address rather
		// than adding a new one.
		assertEquals(id + " 99 Lake Avenue", addresses().getJSONObject(0).getString("address_book_id") + " "
				+ addresses().getJSONObject(0).getString("address"));
		backTo(book, form);
		waitFor(() -> visibleText(book.getWindow().getDecorView()).contains("99 Lake Avenue"));
	}

	@Test
	public void deletesAnAddressAfterConfirming() throws Exception {
		signIn(shop());
		saveAddress("Ann Lee", "12 Garden Road");
		String kept = saveAddress("Bo Lee", "8 River Street");
		MyAddressBookActivity book = addressBook();
		// Row 0 is "Ann Lee", so deleting it must leave only the second address.
		AddressActivity form = editRow(book, 0);
		form.findViewById(R.id.ll_address_manager_address_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Delete this address?", text(confirm, R.id.alert_msg));
		// Nothing is removed until alert_ok is tapped in the confirm dialog.
		confirm.findViewById(R.id.alert_ok).performClick();
		waitFor(form::isFinishing);
		assertEquals(1, addresses().length());
		// The survivor is identified by the id returned when it was saved.
		assertEquals(kept, addresses().getJSONObject(0).getString("address_book_id"));
		backTo(book, form);
		waitFor(() -> !visibleText(book.getWindow().getDecorView()).contains("12 Garden Road"));
	}

	@Test
	public void addressFormRefusesAShortStreetABadZipAndABadPhone() throws Exception {
		signIn(shop());
		// the new-address form as the address book opens it
		AddressActivity form = open(new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class)
				.putExtra("is_show_delete_btn", true).putExtra("type", "TYPE_USER_CENTER").putExtra("EDIT_TYPE", "EDIT_TYPE_NEW")
				.putExtra("AddressType", "ship"));
		// Each fillForm call breaks exactly one field, so each popup names the first failing
		// check: street shorter than 5 characters ("1 Rd" has 4), a letter in the postcode, then a
		// 6-digit phone.
		fillForm(form, "1 Rd", "200030", "13800138000");
		form.findViewById(R.id.title_text_right).performClick();
		assertEquals("Street address must be at least 5 characters", popupText());
		fillForm(form, "12 Garden Road", "2000a", "13800138000");
		form.findViewById(R.id.title_text_right).performClick();
		assertEquals("Please enter a valid postcode", popupText());
		fillForm(form, "12 Garden Road", "200030", "138001");
		form.findViewById(R.id.title_text_right).performClick();
		assertEquals("Please enter a valid phone number", popupText());
		// An always-true condition idles the main looper for one 100 ms turn, so a save that had
		// slipped through would have run before the checks below.
		waitFor(() -> true);
		assertFalse(form.isFinishing());
		assertEquals(0, addresses().length());
	}

	@Test
	public void favoritesListsTheUsersProductsAndRemovesTheSelected() throws Exception {
		signIn(shop());
		// Favorites of a signed-in user are ids on the server record, listed in this order.
		shop().users.get(EMAIL).put("favorites", new JSONArray().put("10003").put("10001"));
		RootActivity root = startApp(null);
		root.findViewById(R.id.my_favorite_root).performClick();
		MyFavoritesActivity favorites = open(nextStarted(root));
		waitFor(() -> visibleText(favorites.getWindow().getDecorView()).contains("¥129.00"));
		assertTrue(visibleText(favorites.getWindow().getDecorView()).contains("¥49.00"));

		// The first row is 10003, priced ¥49.00, since after removal ¥49.00 is gone and only 10001
		// remains on the server.
		removeFirst(favorites);
		waitFor(() -> !visibleText(favorites.getWindow().getDecorView()).contains("¥49.00"));
		assertEquals("[\"10001\"]", shop().users.get(EMAIL).getJSONArray("favorites").toString());
	}

	@Test
	public void guestFavoritesAreTheLocalOnes() throws Exception {
		// The same image object serves the list, grid and gallery views of the parsed item.
		JSONObject image = new JSONObject().put("square", "https://api.shop.example/img/10004.png");
		// LocalFavorites is reached through getInstance, so it is cleared first to make 10004 the
		// only local favorite.
		LocalFavorites.getInstance().getFavoriteMap().clear();
		LocalFavorites.getInstance().add("10004", ProductInfo.parseItem(new JSONObject().put("item_id", "10004").put("sale_price", 89)
				.put("cate_show_imgs", new JSONObject().put("list", image).put("grid", image).put("gallery", image))));
		// With no signIn, the favorites screen lists the local entries instead of the server's.
		RootActivity root = startApp(null);
		root.findViewById(R.id.my_favorite_root).performClick();
		MyFavoritesActivity favorites = open(nextStarted(root));
		waitFor(() -> visibleText(favorites.getWindow().getDecorView()).contains("¥89.00"));

		removeFirst(favorites);
		assertFalse(LocalFavorites.getInstance().contains("10004"));
		// Removing the only favorite leaves the list empty, which shows the empty-state text.
		waitFor(() -> visibleText(favorites.getWindow().getDecorView()).contains("No favorites yet"));
	}

	@Test
	public void rewardsAndCreditsListsAmountsExpiryTypeAndDescription() throws Exception {
		signIn(shop());
		// Today plus 3 days (86,400,000 ms a day) in the yyyy-MM-dd form the screen shows, so the
		// coupon expires within the week.
		String soon = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(System.currentTimeMillis() + 3 * 86400000L));
		shop().users.get(EMAIL).put("store_credit", "20.00").put("limit_rewards", new JSONArray().put(new JSONObject()
				.put("snapshot_id", "9").put("description", "¥15 off orders over ¥150").put("amount", "15.00").put("expire_date", soon)));
		RootActivity root = startApp(null);
		// Drawer row 4's fragment holds the Rewards row that starts RewardsAndCreditActivity.
		drawerRow(root, 4).getView().findViewById(R.id.linear_reward).performClick();
		// turned once open: a rotation recreates the screen from its saved state
		RewardsAndCreditActivity rewards = Robolectric.buildActivity(RewardsAndCreditActivity.class, nextStarted(root)).setup().visible()
				.recreate().get();
		waitFor(() -> visibleText(rewards.getWindow().getDecorView()).contains("¥15.00"));
		// After recreate the content frame must still hold exactly one child, not a second copy of
		// the screen.
		assertEquals(1, ((ViewGroup) rewards.findViewById(R.id.fragment_content)).getChildCount());
		String text = visibleText(rewards.getWindow().getDecorView());
		// The summary lines come first, then the coupon row's amount, expiry date, type and
		// description.
		assertTrue(text, text.contains("Store credit: ¥20.00\nCoupons: 1\n¥15.00\n" + soon + "\nCoupon\n¥15 off orders over ¥150\n"));
		// expiring within the week: the date in the "use now" colour
		TextView date = (TextView) ((ListView) rewards.findViewById(R.id.lv_rewards_list)).getChildAt(1).findViewById(R.id.effectivedate);
		// Child 1 of the rewards list is the coupon row checked above; a date 3 days away takes
		// the reward_use_now colour.
		assertEquals(rewards.getResources().getColor(R.color.reward_use_now), date.getCurrentTextColor());
	}

	@Test
	public void rewardsAndCreditsShowsTheEmptyState() throws Exception {
		signIn(shop());
		shop().users.get(EMAIL).put("store_credit", "0.00").put("limit_rewards", new JSONArray());
		RootActivity root = startApp(null);
		drawerRow(root, 4).getView().findViewById(R.id.linear_reward).performClick();
		RewardsAndCreditActivity rewards = open(nextStarted(root));
		// With zero credit and no coupons, the empty container shows once loading ends.
		waitFor(() -> rewards.findViewById(R.id.rewards_none_data_container).getVisibility() == View.VISIBLE);
		String text = visibleText(rewards.getWindow().getDecorView());
		// "Loading" must be gone too, so the loading state does not linger beside the empty state.
		assertTrue(text, text.contains("You have no rewards yet") && !text.contains("Loading"));
	}

	@Test
	public void loginClaimsTheAppRewardAndShowsTheClaimedDialog() throws Exception {
		// The intent started after login opens Rewards & Credit, which asks for the reward status
		// and claims it.
		open(signInFromRewards());
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your reward has been added to your account."));
		assertTrue(shop().users.get(EMAIL).getBoolean("app_reward_claimed"));
		// After the claim the server holds three limited rewards for the user.
		assertEquals(3, shop().users.get(EMAIL).getJSONArray("limit_rewards").length());
	}

	@Test
	public void rewardClaimedAfterTheScreenClosedShowsNoDialog() throws Exception {
		Intent rewards = signInFromRewards();
		synchronized (shop()) { // the stand-in answers once the user has left the screen
			// Holding shop()'s lock keeps the server from changing state until the screen has
			// finished.
			open(rewards).finish();
		}
		// The claim still reaches the server once the lock is released.
		waitFor(() -> shop().users.get(EMAIL).optBoolean("app_reward_claimed"));
		Thread.sleep(500);
		// The sleep and the idle give any late callback the chance to run and show a dialog, which
		// the finished screen must not do.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse(dialog != null && visibleText(dialog.getWindow().getDecorView()).contains("Your reward has been added"));
	}

	/** From the start: My account's Rewards row and login; the hand-off to Rewards & Credit, which asks for the reward status. */
	private Intent signInFromRewards() throws Exception {
		// The user exists on the server, but the app is not signed in, so the Rewards row leads to
		// LoginActivity.
		AccountApi.newUser(shop(), EMAIL, AppUtil.encryptDES(PASSWORD));
		RootActivity root = startApp(null);
		drawerRow(root, 4).getView().findViewById(R.id.linear_reward).performClick();
		LoginActivity login = open(nextStarted(root));
		((TextView) login.findViewById(R.id.input_user_email)).setText(EMAIL);
		((TextView) login.findViewById(R.id.input_user_password)).setText(PASSWORD);
		login.findViewById(R.id.sign_in_btn).performClick();
		// The activity LoginActivity starts after a successful sign-in is the hand-off returned to
		// the caller.
		return nextStarted(login);
	}

	/** From the start: drawer row 4 (My account), then its Address Book row, with the list loaded. */
	private static MyAddressBookActivity addressBook() throws Exception {
		RootActivity root = startApp(null);
		drawerRow(root, 4).getView().findViewById(R.id.linear_address).performClick();
		MyAddressBookActivity book = open(nextStarted(root));
		// The list has loaded from the server once its loading view is gone.
		waitFor(() -> book.findViewById(R.id.my_address_book_loading_view).getVisibility() == View.GONE);
		return book;
	}

	/** A row's edit arrow: the form it opens, prefilled. */
	private static AddressActivity editRow(MyAddressBookActivity book, int row) throws Exception {
		ListView rows = (ListView) book.findViewById(R.id.my_address_book_content);
		// Rows exist only after the adapter has filled, so the row index must be in range first.
		waitFor(() -> rows.getChildCount() > row);
		// The address_detail view in the row opens the edit form, unlike a tap on the row itself.
		rows.getChildAt(row).findViewById(R.id.address_detail).performClick();
		AddressActivity form = open(nextStarted(book));
		waitFor(() -> form.findViewById(R.id.loadinginfoview).getVisibility() == View.GONE);
		return form;
	}

	/** Hands the closed form's result to the address book, as Android does on return. */
	private static void backTo(MyAddressBookActivity book, AddressActivity form) {
		// The result goes back to the book along with the form's own intent.
		shadowOf(book).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	private static void fillForm(AddressActivity form, String street, String zip, String phone) {
		// Fields pair with ids by index, so the two arrays must keep the same order and length;
		// only street, zip and phone vary between calls.
		String[] fields = {"Ann Lee", "Shanghai", "Shanghai", "Xuhui", street, zip, phone};
		int[] ids = {R.id.edit_firstname, R.id.edit_address, R.id.edit_city, R.id.edit_country, R.id.edit_address_extra,
				R.id.edit_zip, R.id.edit_phone};
		for (int i = 0; i < ids.length; i++) {
			((TextView) form.findViewById(ids[i])).setText(fields[i]);
		}
	}

	/** Edit, tap the first product, delete, confirm. */
	private static void removeFirst(MyFavoritesActivity favorites) {
		// The edit checkbox shows only once favorites have loaded.
		waitFor(() -> favorites.findViewById(R.id.my_favorites_edit).getVisibility() == View.VISIBLE);
		((CheckBox) favorites.findViewById(R.id.my_favorites_edit)).performClick();
		WaterfallPullRefreshListView list = (WaterfallPullRefreshListView) favorites.findViewById(R.id.listview);
		// Header views come before the products, so the header count is the adapter position of
		// the first product.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		favorites.findViewById(R.id.my_favorites_delete).performClick();
		// The delete takes effect only after the confirm dialog's OK.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
	}

	/** The user's addresses as the stand-in holds them. */
	private JSONArray addresses() throws Exception {
		// Reads under the same server record that saveAddress and the form write to.
		return shop().users.get(EMAIL).getJSONArray("addresses");
	}

	/** An address of the signed-in user in Shanghai, China, made on the stand-in: its id. */
	private String saveAddress(String name, String street) throws Exception {
		// Saves through the server's own API, bypassing the app, and returns the new record's
		// address_book_id.
		return AccountApi.saveAddress(shop(), shop().users.get(EMAIL), new JSONObject().put("address_type", "ship").put("firstname", name)
				.put("address", street).put("address_extra", "Xuhui").put("city", "Shanghai").put("state", "Shanghai")
				.put("country_id", "44").put("zone_id", "702").put("postcode", "200030").put("phone_area_code", "86")
				.put("phone_number", "13800138000")).getString("address_book_id");
	}

	/**
	 * Reads a TextView's current text from an activity.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The same, for a view inside a dialog.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

}
