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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Product detail, gallery, reviews, favorites, SKU and add to cart, share, description (P1–P7). */
public class ProductTest extends AppTest {

	@Test
	public void deepLinkShowsProductRecordsVisitAndPagesMightLike() throws Exception {
		shop().product("10008").put("item_status", "onsale"); // back in stock: 11 products to suggest
		ProductDetailActivity detail = detail("10001");
		String text = visibleText(detail.getWindow().getDecorView());
		for (String shown : new String[] {"Floral Summer Dress", "¥129.00", "¥199.00", "35% OFF", "Chiffon", "Knee length",
				"Wore it to a wedding", "Nice dress"}) {
			assertTrue(shown, text.contains(shown));
		}
		assertEquals("10001", BrowseHistory.getInstance().get(0, 1).get(0).pid);
		assertTrue(LatestRecord.getInstance().toString().contains("\"catId\":\"101\""));

		WaterfallPullRefreshListView list = (WaterfallPullRefreshListView) detail.findViewById(R.id.baby_detail_pull_refresh_list);
		waitFor(() -> list.getAdapter().getCount() == 10);
		list.smoothScrollToPosition(list.getCount() - 1);
		waitFor(() -> list.getAdapter().getCount() == 11);
	}

	@Test
	public void galleryOpensAtTappedImageAndReturnsTheSwipedIndex() throws Exception {
		ProductDetailActivity detail = detail("10001");
		AdapterView<?> flow = (AdapterView<?>) detail.findViewById(R.id.baby_detail_topimg_viewflow);
		tap(flow.getSelectedView());
		Intent open = nextStarted(detail);
		assertEquals("https://api.shop.example/img/dress-floral-3.png", open.getStringArrayExtra("img_urls")[2]);
		BabyDetailImageGalleryActivity gallery = open(open);

		ViewPager pager = (ViewPager) gallery.findViewById(R.id.baby_detail_image_gallery_view_pager);
		pager.setCurrentItem(2, false); // swiped to the last image
		waitFor(() -> pager.getScrollX() > 0);
		tap(pageAt(pager, pager.getScrollX()));
		assertTrue(gallery.isFinishing());
		shadowOf(detail).receiveResult(open, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());

		// the strip now stands on that image: tapping it opens the gallery there
		tap(flow.getSelectedView());
		assertEquals(2, nextStarted(detail).getIntExtra("index", -1));
	}

	@Test
	public void allReviewsPageInEights() throws Exception {
		ProductDetailActivity detail = detail("10003");
		tap(detail.findViewById(R.id.baby_detail_review_view_all_txt));
		BabyReviewActivity reviews = open(nextStarted(detail));
		ListView list = (ListView) reviews.findViewById(R.id.baby_review_listview);
		waitFor(() -> rows(list) == 8);
		assertTrue(visibleText(list).contains("Will buy again."));

		list.smoothScrollToPosition(list.getCount() - 1);
		waitFor(() -> rows(list) == 9);
	}

	@Test
	public void guestFavoriteIsUploadedAtLoginThenTheHeartRemovesAndAddsOnServer() throws Exception {
		ProductDetailActivity guest = detail("10003");
		tap(guest.findViewById(R.id.baby_detail_favorite));
		assertEquals(" (1)", text(guest, R.id.baby_detail_favorite_num));
		assertTrue(LocalFavorites.getInstance().contains("10003"));

		signIn(shop());
		waitFor(() -> !LocalFavorites.getInstance().contains("10003"));
		assertEquals("[\"10003\"]", favorites().toString());

		ProductDetailActivity user = detail("10003");
		waitFor(() -> " (1)".equals(text(user, R.id.baby_detail_favorite_num)));
		tap(user.findViewById(R.id.baby_detail_favorite));
		waitFor(() -> favorites().length() == 0 && " (0)".equals(text(user, R.id.baby_detail_favorite_num)));
		tap(user.findViewById(R.id.baby_detail_favorite));
		waitFor(() -> favorites().length() == 1 && " (1)".equals(text(user, R.id.baby_detail_favorite_num)));
	}

	@Test
	public void customSizeAndQuantityAreAddedToTheServerCartAndBadge() throws Exception {
		ProductDetailActivity detail = detail("10004");
		SkuActivity sku = skus(detail);
		tap(chip(sku, 0, 1)); // White
		tap(chip(sku, 1, 3)); // Custom size
		Intent customIntent = nextStarted(sku);
		SkuCustomActivity custom = open(customIntent);
		assertTrue(visibleText(custom.getWindow().getDecorView()).contains("Made to your measurements."));
		choose(custom, 0, 1); // bust 88 cm
		choose(custom, 1, 2); // sleeve 60 cm
		tap(custom.findViewById(R.id.add2cart));
		shadowOf(sku).receiveResult(customIntent, Activity.RESULT_OK, shadowOf(custom).getResultIntent());
		tap(row(sku, 2).findViewById(R.id.addbtn));
		tap(sku.findViewById(R.id.add2cart));

		waitFor(() -> sku.isFinishing());
		JSONArray cart = shop().cart("sid:" + FileUtil.loadString(detail, "pref_sid"));
		assertEquals(1, cart.length());
		JSONObject line = cart.getJSONObject(0);
		assertEquals("10004", line.getString("item_id"));
		assertEquals(2, line.getInt("item_qty"));
		assertEquals(new JSONObject("{\"1\":\"14\",\"bust\":\"502\",\"sleeve\":\"513\"}").toString(), line.getJSONObject("skus").toString());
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
		assertEquals("1", qty.getText().toString());
		for (int i = 0; i < 25; i++) {
			tap(row(sku, 2).findViewById(R.id.addbtn));
		}
		assertEquals("20", qty.getText().toString());
	}

	@Test
	public void outOfStockProductAndSoldOutChoiceCannotBeAdded() throws Exception {
		ProductDetailActivity headphones = detail("10008");
		assertEquals("Out of Stock", text(headphones, R.id.baby_detail_header_add));
		tap(headphones.findViewById(R.id.baby_detail_header_add));
		assertNull(shadowOf(headphones).getNextStartedActivity());

		SkuActivity sku = skus(detail("10001"));
		tap(chip(sku, 0, 1));
		tap(chip(sku, 1, 2)); // Blue L: sold out
		tap(sku.findViewById(R.id.add2cart));
		assertEquals("This option is not available", popupText());
		assertFalse(sku.isFinishing());
	}

	// steps

	/** The product page as a deep link opens it, loaded. */
	private static ProductDetailActivity detail(String itemId) throws Exception {
		ProductDetailActivity detail = open(nextStarted(startApp(Uri.parse("garvirio://product/" + itemId))));
		waitFor(() -> detail.findViewById(R.id.loading_info).getVisibility() == View.GONE);
		return detail;
	}

	/** The SKU sheet that "Add to cart" opens. */
	private static SkuActivity skus(ProductDetailActivity detail) throws Exception {
		tap(detail.findViewById(R.id.baby_detail_header_add));
		return open(nextStarted(detail));
	}

	private static View row(Activity sheet, int row) {
		return ((ViewGroup) sheet.findViewById(R.id.list)).getChildAt(row);
	}

	private static View chip(SkuActivity sku, int row, int chip) {
		return ((ViewGroup) row(sku, row).findViewById(R.id.linewrapview)).getChildAt(chip);
	}

	/** Taps a custom option's field and picks a choice from the list that pops up. */
	private static void choose(SkuCustomActivity custom, int row, int choice) {
		tap(row(custom, row).findViewById(R.id.sku_edit_content));
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listmenu);
		list.performItemClick(list.getAdapter().getView(choice, null, list), choice, choice);
	}

	/** A finger's tap: a view that is not clickable ignores it. */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View pageAt(ViewPager pager, int left) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == left) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	private JSONArray favorites() throws Exception {
		return shop().users.get(EMAIL).optJSONArray("favorites");
	}
}
