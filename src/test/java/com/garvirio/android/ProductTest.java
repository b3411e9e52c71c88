package com.garvirio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.android.activity.WebViewActivity;
import com.garvirio.android.shakeactivity.BabyDetailImageGalleryActivity;
import com.garvirio.android.shakeactivity.BabyReviewActivity;
import com.garvirio.android.shakeactivity.ProductDetailActivity;
import com.garvirio.android.shakeactivity.SkuActivity;
import com.garvirio.android.shakeactivity.SkuCustomActivity;
import com.garvirio.android.util.BrowseHistory;
import com.garvirio.android.util.FileUtil;
import com.garvirio.android.util.LatestRecord;
import com.garvirio.android.util.LocalFavorites;
import com.garvirio.android.widget.waterfall.WaterfallPullRefreshListView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Product detail, gallery, reviews, favorites, SKU and add to cart, share, description. */
public class ProductTest extends AppTest {

	@Test
	public void deepLinkShowsProductRecordsVisitAndPagesMightLike() throws Exception {
		// Ten suggestions fill the first page, so the eleventh must come from scrolling to the
		// end.
		shop().product("10008").put("item_status", "onsale"); // back in stock: 11 products to suggest
		ProductDetailActivity detail = detail("10001");
		String text = visibleText(detail.getWindow().getDecorView());
		for (String shown : new String[] {"Floral Summer Dress", "¥129.00", "¥199.00", "35% OFF", "Chiffon", "Knee length",
				"Wore it to a wedding", "Nice dress"}) {
			assertTrue(shown, text.contains(shown));
		}
		// The visited product becomes the newest browse-history entry.
		assertEquals("10001", BrowseHistory.getInstance().get(0, 1).get(0).pid);
		// The visit is recorded under the product's category id, held as "catId".
		assertTrue(LatestRecord.getInstance().toString().contains("\"catId\":\"101\""));

		WaterfallPullRefreshListView list = (WaterfallPullRefreshListView) detail.findViewById(R.id.baby_detail_pull_refresh_list);
		waitFor(() -> list.getAdapter().getCount() == 10);
		list.smoothScrollToPosition(list.getCount() - 1);
		waitFor(() -> list.getAdapter().getCount() == 11);

		detail("10001"); // the same category again: each reading of the visits counts alike
		String visits = LatestRecord.getInstance().toString();
		// Two readings in a row must give the same text, so reading the record leaves it
		// unchanged.
		assertEquals(visits, LatestRecord.getInstance().toString());
	}

	@Test
	public void signedInMightLikeKeepsEachItemAndPagesOnWhenTheFavoritesLookupFails() throws Exception {
		shop().product("10008").put("item_status", "onsale"); // 11 products to suggest
		signIn(shop());
		ProductDetailActivity detail = detail("10001");
		WaterfallPullRefreshListView list = (WaterfallPullRefreshListView) detail.findViewById(R.id.baby_detail_pull_refresh_list);
		waitFor(() -> list.getAdapter().getCount() == 10);
		shop().sessionKeys.clear(); // the session ran out: the next page's favorites lookup is refused
		list.smoothScrollToPosition(list.getCount() - 1);
		// The list still reaches 11, so a refused favorites lookup does not stop the next page
		// from showing.
		waitFor(() -> list.getAdapter().getCount() == 11);
	}

	@Test
	public void freeGiftShowsWhenTheDetailArrivesLast() throws Exception {
		JSONObject knife = shop().product("10009");
		knife.put("gifts", new JSONArray().put("10099")); // the first detail call is refused and sent again
		Intent page = nextStarted(startApp(Uri.parse("garvirio://product/10009")));
		ProductDetailActivity detail;
		// Holding the shop's monitor keeps the stub from answering while the activity is created.
		synchronized (shop()) { // no call is answered before the page is up
			detail = open(page);
		}
		Thread.sleep(3000); // the other first answers come in meanwhile, held by the main looper
		// Changing the gift before the resent detail call is answered lets that retry succeed, so
		// the detail arrives after every other first answer.
		knife.put("gifts", new JSONArray().put("10010"));
		waitFor(() -> detail.findViewById(R.id.loading_info).getVisibility() == View.GONE);
		// The free-gift block must still show when the detail is the last answer to arrive.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.baby_detail_free_gift_layout).getVisibility());
	}

	@Test
	public void galleryOpensAtTappedImageAndReturnsTheSwipedIndex() throws Exception {
		ProductDetailActivity detail = detail("10001");
		AdapterView<?> flow = (AdapterView<?>) detail.findViewById(R.id.baby_detail_topimg_viewflow);
		// Tapping the strip's selected image opens the gallery with every image address in order,
		// the third at index 2.
		tap(flow.getSelectedView());
		Intent open = nextStarted(detail);
		assertEquals("https://api.shop.example/img/dress-floral-3.png", open.getStringArrayExtra("img_urls")[2]);
		BabyDetailImageGalleryActivity gallery = open(open);

		ViewPager pager = (ViewPager) gallery.findViewById(R.id.baby_detail_image_gallery_view_pager);
		pager.setCurrentItem(2, false); // swiped to the last image
		waitFor(() -> pager.getScrollX() > 0);
		// The page whose left edge equals the pager's scroll offset is the one on screen; tapping
		// it closes the gallery with the index in its result.
		tap(pageAt(pager, pager.getScrollX()));
		assertTrue(gallery.isFinishing());
		// Hands the gallery's result to the detail, as Android would on return.
		shadowOf(detail).receiveResult(open, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());

		// the strip now stands on that image: tapping it opens the gallery there
		tap(flow.getSelectedView());
		// The strip followed the returned index, so the next gallery opens at 2.
		assertEquals(2, nextStarted(detail).getIntExtra("index", -1));
	}

	@Test
	public void allReviewsPageInEights() throws Exception {
		ProductDetailActivity detail = detail("10003");
		tap(detail.findViewById(R.id.baby_detail_review_view_all_txt));
		BabyReviewActivity reviews = open(nextStarted(detail));
		ListView list = (ListView) reviews.findViewById(R.id.baby_review_listview);
		// Eight rows on the first page, not counting header or footer views.
		waitFor(() -> rows(list) == 8);
		assertTrue(visibleText(list).contains("Will buy again."));

		JSONObject item = shop().product("10003");
		// While the id does not match, the stub refuses the next page's call.
		item.put("item_id", "10003-gone"); // the next page's call is refused
		TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
		more.performClick();
		// After the refusal the footer's text comes back to "Load more", so the page can be asked
		// for again.
		waitFor(() -> "Load more".equals(more.getText().toString()));
		item.put("item_id", "10003"); // the failed page comes next
		list.smoothScrollToPosition(list.getCount() - 1);
		// Scrolling to the end asks again for the page that failed, which now adds its one row.
		waitFor(() -> rows(list) == 9);
	}

	@Test
	public void guestFavoriteIsUploadedAtLoginThenTheHeartRemovesAndAddsOnServer() throws Exception {
		ProductDetailActivity guest = detail("10003");
		tap(guest.findViewById(R.id.baby_detail_favorite));
		// A guest's heart counts at once and stores the item in LocalFavorites.
		assertEquals(" (1)", text(guest, R.id.baby_detail_favorite_num));
		assertTrue(LocalFavorites.getInstance().contains("10003"));
		LocalFavorites.getInstance().save(); // the app closes

		signIn(shop());
		// Signing in uploads the guest favorite and then removes it from LocalFavorites.
		waitFor(() -> !LocalFavorites.getInstance().contains("10003"));
		assertEquals("[\"10003\"]", favorites().toString());
		LocalFavorites.getInstance().save(); // and closes again: the next start loads no uploaded favorite

		ProductDetailActivity user = detail("10003");
		assertFalse(LocalFavorites.getInstance().contains("10003"));
		// The count now comes from the server, so it is polled rather than read at once.
		waitFor(() -> " (1)".equals(text(user, R.id.baby_detail_favorite_num)));
		tap(user.findViewById(R.id.baby_detail_favorite));
		// As a signed-in user the heart toggles the server's list: removed here, added back below.
		waitFor(() -> favorites().length() == 0 && " (0)".equals(text(user, R.id.baby_detail_favorite_num)));
		tap(user.findViewById(R.id.baby_detail_favorite));
		waitFor(() -> favorites().length() == 1 && " (1)".equals(text(user, R.id.baby_detail_favorite_num)));
	}

	@Test
	public void customSizeAndQuantityAreAddedToTheServerCartAndBadge() throws Exception {
		ProductDetailActivity detail = detail("10004");
		SkuActivity sku = skus(detail);
		tap(chip(sku, 0, 1)); // White
		// The custom-size chip opens SkuCustomActivity, whose result the sheet needs before
		// adding.
		tap(chip(sku, 1, 3)); // Custom size
		Intent customIntent = nextStarted(sku);
		SkuCustomActivity custom = open(customIntent);
		assertTrue(visibleText(custom.getWindow().getDecorView()).contains("Made to your measurements."));
		choose(custom, 0, 1); // bust 88 cm
		choose(custom, 1, 2); // sleeve 60 cm
		tap(custom.findViewById(R.id.add2cart));
		// Hands the custom sheet's result back to the SKU sheet, as Android would on return.
		shadowOf(sku).receiveResult(customIntent, Activity.RESULT_OK, shadowOf(custom).getResultIntent());
		// One tap on the quantity row's plus button raises the quantity from 1 to 2.
		tap(row(sku, 2).findViewById(R.id.addbtn));
		tap(sku.findViewById(R.id.add2cart));

		waitFor(() -> sku.isFinishing());
		// A guest's cart is keyed by the session id stored in preferences.
		JSONArray cart = shop().cart("sid:" + FileUtil.loadString(detail, "pref_sid"));
		assertEquals(1, cart.length());
		JSONObject line = cart.getJSONObject(0);
		assertEquals("10004", line.getString("item_id"));
		assertEquals(2, line.getInt("item_qty"));
		// The cart line keeps the colour choice and both measurement choices together as its SKU
		// keys.
		assertEquals(new JSONObject("{\"1\":\"14\",\"bust\":\"502\",\"sleeve\":\"513\"}").toString(), line.getJSONObject("skus").toString());
		// The badge counts the quantity, 2, not the single cart line.
		assertEquals("2", text(detail, R.id.cart_has_num));
	}

	@Test
	public void shareOffersTheShopsItemLink() throws Exception {
		ProductDetailActivity detail = detail("10001");
		tap(detail.findViewById(R.id.baby_detail_header_forward));
		Intent chooser = nextStarted(detail);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Floral Summer Dress https://www.shop.example/item/10001.html", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void descriptionOpensTheItemsDescriptionPage() throws Exception {
		ProductDetailActivity detail = detail("10001");
		tap(detail.findViewById(R.id.baby_detail_at_oukoo));
		WebViewActivity page = open(nextStarted(detail));
		assertEquals("Details", text(page, R.id.webview_title));
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals("https://api.shop.example/item/10001/desc.html", shadowOf(web).getLastLoadedUrl());
	}

	// rules

	@Test
	public void anUnchosenSkuIsNamedAndNothingIsAdded() throws Exception {
		ProductDetailActivity detail = detail("10001");
		SkuActivity sku = skus(detail);
		tap(chip(sku, 0, 0)); // Red, no size
		tap(sku.findViewById(R.id.add2cart));
		// With the size left unchosen, the popup names the missing option and the sheet stays
		// open.
		assertEquals("Size", popupText());
		assertFalse(sku.isFinishing());
		assertEquals(0, shop().cart("sid:" + FileUtil.loadString(detail, "pref_sid")).length());
	}

	@Test
	public void quantityStopsAtOrderMinimumAndStock() throws Exception {
		SkuActivity sku = skus(detail("10001"));
		tap(chip(sku, 0, 0));
		tap(chip(sku, 1, 1)); // Red M: 20 in stock
		TextView qty = (TextView) row(sku, 2).findViewById(R.id.sku_edit_content);
		tap(row(sku, 2).findViewById(R.id.decbtn));
		// The minus button cannot go below 1.
		assertEquals("1", qty.getText().toString());
		for (int i = 0; i < 25; i++) {
			tap(row(sku, 2).findViewById(R.id.addbtn));
		}
		// 25 taps from 1 stop at the 20 in stock for this choice.
		assertEquals("20", qty.getText().toString());
		tap(chip(sku, 0, 1));
		tap(chip(sku, 1, 2)); // Blue L: no stock entry, so the order maximum holds
		tap(row(sku, 2).findViewById(R.id.addbtn));
		// The quantity carries over to the new choice, and one more tap goes past 20 because no
		// stock entry limits it.
		assertEquals("21", qty.getText().toString());

		shop().product("10002").put("stock", 0);
		SkuActivity none = skus(detail("10002"));
		tap(chip(none, 0, 0));
		tap(chip(none, 1, 0)); // Black M: none in stock
		// With no stock, the quantity stays at 1.
		assertEquals("1", ((TextView) row(none, 2).findViewById(R.id.sku_edit_content)).getText().toString());
	}

	@Test
	public void outOfStockProductAndSoldOutChoiceCannotBeAdded() throws Exception {
		ProductDetailActivity headphones = detail("10008");
		assertEquals("Out of Stock", text(headphones, R.id.baby_detail_header_add));
		tap(headphones.findViewById(R.id.baby_detail_header_add));
		// The header button shows "Out of Stock" and starts no activity.
		assertNull(shadowOf(headphones).getNextStartedActivity());

		SkuActivity sku = skus(detail("10001"));
		tap(chip(sku, 0, 1));
		tap(chip(sku, 1, 2)); // Blue L: sold out
		tap(sku.findViewById(R.id.add2cart));
		// Adding a sold-out choice shows this popup and leaves the sheet open.
		assertEquals("This option is not available", popupText());
		assertFalse(sku.isFinishing());
	}

	@Test
	public void productsWithoutShapeImagesAndAReviewWithoutRatingShowAndKeep() throws Exception {
		shop().product("10001").put("cate_show_imgs", new JSONObject()); // no list, grid or gallery
		shop().product("10002").put("cate_show_imgs", JSONObject.NULL); // none at all
		shop().seed.getJSONObject("reviews").put("10002", new JSONArray().put(new JSONObject()
				.put("customer_name", "Kim").put("formated_date", "2024-06-09").put("review_text", "Fits well.")));
		// The review has no rating field and still shows.
		ProductDetailActivity lace = detail("10002");
		assertTrue(visibleText(lace.getWindow().getDecorView()).contains("Fits well."));
		tap(lace.findViewById(R.id.baby_detail_favorite));
		LocalFavorites.getInstance().save(); // the app closes with it as a guest favorite
		// Adding and then removing the favorite, each followed by a save, must work for a product
		// with null images.
		tap(lace.findViewById(R.id.baby_detail_favorite));
		LocalFavorites.getInstance().save();

		shop().product("10002").remove("cate_show_imgs");
		// With the images key removed from one product and emptied on the other, the pages still
		// load and show the discount.
		assertTrue(visibleText(detail("10001").getWindow().getDecorView()).contains("35% OFF"));
	}

	@Test
	public void saleCountdownStopsAtZero() throws Exception {
		Intent open = nextStarted(startApp(Uri.parse("garvirio://product/10001")));
		// An end time in the past: the countdown must show zeros, not a negative time.
		ProductDetailActivity detail = open(open.putExtra("end_time", "2000-01-01 00:00:00")); // a sale already over
		// Advances the main looper's clock by three seconds so the countdown ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:00:00", text(detail, R.id.baby_detail_shipping_one_day_text_time));
	}

	// steps

	/** The product page as a deep link opens it, loaded. */
	private static ProductDetailActivity detail(String itemId) throws Exception {
		ProductDetailActivity detail = open(nextStarted(startApp(Uri.parse("garvirio://product/" + itemId))));
		// The page counts as loaded once its loading view is gone.
		waitFor(() -> detail.findViewById(R.id.loading_info).getVisibility() == View.GONE);
		return detail;
	}

	/** The SKU sheet that "Add to cart" opens. */
	private static SkuActivity skus(ProductDetailActivity detail) throws Exception {
		tap(detail.findViewById(R.id.baby_detail_header_add));
		return open(nextStarted(detail));
	}

	private static View row(Activity sheet, int row) {
		// Rows are the children of the sheet's list view, for both the SKU sheet and the custom
		// sheet.
		return ((ViewGroup) sheet.findViewById(R.id.list)).getChildAt(row);
	}

	private static View chip(SkuActivity sku, int row, int chip) {
		// Chips are the children of a row's wrapping view, in the order shown.
		return ((ViewGroup) row(sku, row).findViewById(R.id.linewrapview)).getChildAt(chip);
	}

	/** Taps a custom option's field and picks a choice from the list that pops up. */
	private static void choose(SkuCustomActivity custom, int row, int choice) {
		tap(row(custom, row).findViewById(R.id.sku_edit_content));
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listmenu);
		// Clicks the chosen entry with its index as both position and id.
		list.performItemClick(list.getAdapter().getView(choice, null, list), choice, choice);
	}

	/** A finger's tap: a view that is not clickable ignores it. */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, so the view's own touch handling
		// decides whether it is a click.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs what the click posted to the main looper, so callers can check results right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		// Counts only content rows, so the header and load-more footer are left out.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View pageAt(ViewPager pager, int left) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Returns the page whose left edge equals the given offset, or null when no child
			// matches.
			if (pager.getChildAt(i).getLeft() == left) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	private JSONArray favorites() throws Exception {
		// The signed-in user's favorites list as the stub shop stores it, or null when the user
		// has none.
		return shop().users.get(EMAIL).optJSONArray("favorites");
	}
}
