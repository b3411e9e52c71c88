/*
 * Drives browsing and finding products through the app: the category tree and its sub-category
 * screens, paged product lists with pull-to-refresh, search with suggestions and history, the
 * sort-and-filter screen, browse history, and hearts on product cards. Tests change the shop's
 * seed data (categories, products, SKUs) before or during a run, then act through views and read
 * the text on screen. BrowseHistory and LocalFavorites keep their data across tests in one
 * process, so tests that use them clear them first. Activities started for a result are run by
 * hand: narrowDresses opens the filter screen, and ok hands its result back to RootActivity.
 */
package com.garvirio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.android.shakeactivity.BrowseHistoryActivity;
import com.garvirio.android.shakeactivity.NarrowSearchActivity;
import com.garvirio.android.shakeactivity.ProductDetailActivity;
import com.garvirio.android.shakeactivity.RootActivity;
import com.garvirio.android.util.BrowseHistory;
import com.garvirio.android.util.LocalFavorites;
import com.garvirio.android.widget.waterfall.PLA_AbsListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Categories, sub-categories, product lists, search, sort and filter, browse history, hearts. */
public class CatalogTest extends AppTest {

	@Test
	public void categoryTreeExpandsAndLeafOpensProductList() throws Exception {
		// Eight extra top-level categories, each with one leaf, make the list long enough that
		// scrolling recycles row views. Their ids run 901 to 908, and the leaves run 9011 to 9081.
		for (int i = 1; i <= 8; i++) {
			JSONObject leaf = new JSONObject().put("cid", "90" + i + "1").put("category_name", "Shelf " + i + " items");
			shop().seed.getJSONArray("categories").put(new JSONObject().put("cid", "90" + i).put("category_name", "Shelf " + i).put("children", new JSONArray().put(leaf)));
		}
		View screen = startApp(null).getWindow().getDecorView();
		waitFor(() -> find(screen, "Electronics") != null);
		// A category's children stay hidden until the category is pressed.
		assertNull(find(screen, "Headphones"));
		press(screen, "Electronics");
		// the open category keeps its open arrow when its row comes back in a recycled view
		ListView list = (ListView) screen.findViewById(R.id.category_main_listview);
		waitFor(() -> find(screen, "Headphones") != null);
		// Scrolls 3000 pixels down in 30 steps of 100, then back up the same way. The Electronics
		// row leaves the screen and comes back in a reused view.
		for (int dy : new int[] {3000, -3000}) {
			for (int i = 0; i < 30; i++) {
				list.scrollListBy(dy / 30);
			}
		}
		ImageView arrow = (ImageView) ((View) find(screen, "Electronics").getParent()).findViewById(R.id.category_narrow);
		// The arrow is identified by the resource its drawable was created from.
		assertEquals(R.drawable.arrow_up_icon, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		press(screen, "Headphones");
		// These four prices, in this order, form the Headphones product list.
		waitFor(() -> visibleText(screen).contains("¥199.00\n¥299.00\n¥599.00\n¥899.00"));
		assertNotNull(find(screen, "Headphones"));
	}

	@Test
	public void branchOpensSubcategoriesWhoseRowsOpenProductList() throws Exception {
		View screen = startApp(null).getWindow().getDecorView();
		press(screen, "Electronics");
		press(screen, "Phone Accessories");
		// Each sub-category row shows a count before its name.
		waitFor(() -> visibleText(screen).contains("1\nPhone Cases\n1\nCables & Chargers\n"));
		press(screen, "Cables & Chargers");
		waitFor(() -> visibleText(screen).contains("¥19.90\n¥39.90"));
	}

	@Test
	public void productListLoadsPagesToTheEndSwitchesSubcategoryAndOpensDetail() throws Exception {
		// Thirteen more products in sub-category 202 make category 200 span more than one page.
		addProducts("202", 13);
		RootActivity root = startApp(Uri.parse("garvirio://category/200"));
		View screen = root.getWindow().getDecorView();
		PLA_AbsListView list = (PLA_AbsListView) screen.findViewById(R.id.listview);
		// The first page holds 12 products; scrolling to the end loads the rest, 17 in all.
		waitFor(() -> list.getAdapter().getCount() == 12);
		list.smoothScrollBy(5000, 0);
		waitFor(() -> list.getAdapter().getCount() == 17);
		list.smoothScrollBy(5000, 0);
		// The footer goes away once the last page is in.
		waitFor(() -> find(screen, "Loading more…") == null);

		// a pull from the top after the last page: page 1 again, and paging goes on to the new end
		JSONArray products = shop().seed.getJSONArray("products");
		// One more product under a new id, so the refreshed list should end one longer, at 18.
		products.put(new JSONObject(shop().product("10009").toString()).put("item_id", "20100").put("cid", "202"));
		pull(list);
		// Scrolling inside the wait keeps asking for the next page until the count is reached.
		waitFor(() -> {
			list.smoothScrollBy(5000, 0);
			return list.getAdapter().getCount() == 18;
		});
		// a pull that finds the category empty shows no results, and the next list shows again
		shop().seed.put("products", new JSONArray());
		pull(list);
		waitFor(() -> screen.findViewById(R.id.null_tip_view).getVisibility() == View.VISIBLE);
		// With the products back, the sub-category steps below have something to list.
		shop().seed.put("products", products);

		press(screen, "Electronics");
		// Pressing the category title opens a popup of its sub-categories; Robolectric keeps the
		// latest popup, so its content can be read.
		View menu = shadowOf(root.getApplication()).getLatestPopupWindow().getContentView();
		waitFor(() -> visibleText(menu).equals("All\nPhone Accessories\n"));
		press(menu, "Phone Accessories");
		// Phone Accessories holds two products, and its name now shows in the title.
		waitFor(() -> list.getAdapter().getCount() == 2 && find(screen, "Phone Accessories") != null);

		press(screen, "¥19.90");
		Intent detail = nextStarted(root);
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The ¥19.90 card is product 10006.
		assertEquals("10006", detail.getStringExtra("product_id"));
	}

	@Test
	public void newArrivalsFeedListsTheNewestProducts() throws Exception {
		View screen = startApp(Uri.parse("garvirio://category/272")).getWindow().getDecorView(); // the new arrivals feed
		waitFor(() -> visibleText(screen).contains("¥79.00\n¥119.00\n¥259.00\n¥159.00"));
	}

	@Test
	public void searchSuggestsAndShowsResultsAndHistory() throws Exception {
		RootActivity root = startApp(null);
		View screen = root.getWindow().getDecorView();
		// Robolectric draws no frames: the drawer's slide moves on by computeScroll, as drawing would
		DrawerLayout drawer = (DrawerLayout) root.findViewById(R.id.drawer_layout);
		// actionbar_left opens the drawer.
		root.findViewById(R.id.actionbar_left).performClick();
		waitFor(() -> {
			drawer.computeScroll();
			return drawer.isDrawerOpen(Gravity.START);
		});
		((ListView) root.findViewById(R.id.slide_menu_list)).performItemClick(null, 1, 1);
		SearchView search = (SearchView) root.findViewById(R.id.actionbar_search);
		waitFor(() -> {
			drawer.computeScroll();
			return search.getVisibility() == View.VISIBLE;
		});
		search.setQuery("dres", false);
		// Typing without submitting only fills the suggestions: a category first, then matching
		// products.
		waitFor(() -> rows(search).equals("Dresses\nFloral Summer Dress\nLace Evening Dress\n"));
		search.setQuery("dress", true);
		// Submitting the query lists the matching products.
		waitFor(() -> visibleText(screen).contains("¥129.00\n¥199.00\n¥259.00"));

		// Back leaves the results. actionbar_right then reopens search, and its drop-down lists
		// the query just submitted.
		root.onBackPressed();
		root.findViewById(R.id.actionbar_right).performClick();
		waitFor(() -> rows(search).equals("dress\n"));
	}

	@Test
	public void sortAndFilterCountResetAndReloadTheList() throws Exception {
		// a group with no values comes without its list: the other groups, the count and the list stay
		shop().product("10001").getJSONArray("skus").put(new JSONObject().put("sku_id", "9").put("name", "Style").put("title", "Style").put("mode", "select"));
		RootActivity root = startApp(null);
		View screen = root.getWindow().getDecorView();
		NarrowSearchActivity narrow = narrowDresses(root);
		View page = narrow.getWindow().getDecorView();
		// Group headers show how many values they hold. Pressing a header lists its values, and
		// pressing a value narrows the count: S leaves 1 of the 2 dresses.
		press(page, "Size(6)");
		press(page, "S(1)");
		waitFor(() -> find(page, "1  items") != null);
		// Reset clears the choice, and the count returns to 2.
		narrow.findViewById(R.id.reset).performClick();
		waitFor(() -> find(page, "2  items") != null);
		press(page, "L(2)");
		narrow.findViewById(R.id.sort_title).performClick();
		((ListView) narrow.findViewById(R.id.listview)).performItemClick(null, 2, 2); // high to low
		// Only once the result is handed back does RootActivity reload its list.
		ok(root, narrow);
		waitFor(() -> visibleText(screen).contains("¥259.00\n¥129.00\n¥199.00"));
	}

	@Test
	public void browseHistoryShowsViewedProductsNewestFirstAndDeletes() throws Exception {
		RootActivity root = startApp(null);
		BrowseHistory.getInstance().clear(); // the app's database outlives each test in this process
		view(root, "10001");
		view(root, "10004");
		// Opens the browse history row of the home screen.
		root.findViewById(R.id.my_browse_history_root).performClick();
		// turned once open: a rotation recreates the screen from its saved state
		BrowseHistoryActivity history = Robolectric.buildActivity(BrowseHistoryActivity.class, nextStarted(root)).setup().visible()
				.recreate().get();
		View page = history.getWindow().getDecorView();
		waitFor(() -> visibleText(page).contains("¥89.00\n¥129.00\n¥199.00"));
		assertEquals(1, ((ViewGroup) history.findViewById(R.id.browse_history_listView)).getChildCount());

		// Edit mode makes cards selectable. Pressing ¥89.00 selects product 10004, since 10001 is
		// the one left afterwards.
		history.findViewById(R.id.base_title_img_right_edit).performClick();
		press(page, "¥89.00");
		history.findViewById(R.id.browse_history_delete).performClick();
		press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
		waitFor(() -> find(page, "¥89.00") == null);
		// get(0, 12) reads the first 12 entries; only 10001 remains.
		assertEquals(1, BrowseHistory.getInstance().get(0, 12).size());
		assertEquals("10001", BrowseHistory.getInstance().get(0, 12).get(0).pid);

		history.findViewById(R.id.base_title_img_right_edit).performClick();
		history.findViewById(R.id.browse_history_select_all).performClick();
		history.findViewById(R.id.browse_history_delete).performClick();
		press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
		// Select all, then delete, clears both entries.
		assertEquals(0, BrowseHistory.getInstance().get(0, 12).size());

		// "all" with more history than the screen has loaded deletes only what it shows
		addProducts("301", 40);
		// Ids 20001 to 20040 match the products just added. The sleep gives each a distinct visit
		// time, so their order is fixed.
		for (int i = 1; i <= 40; i++) {
			BrowseHistory.getInstance().update(String.valueOf(20000 + i));
			Thread.sleep(2); // visit times are unique
		}
		root.findViewById(R.id.my_browse_history_root).performClick();
		BrowseHistoryActivity more = open(nextStarted(root));
		waitFor(() -> find(more.getWindow().getDecorView(), "¥159.00") != null);
		more.findViewById(R.id.base_title_img_right_edit).performClick();
		more.findViewById(R.id.browse_history_select_all).performClick();
		more.findViewById(R.id.browse_history_delete).performClick();
		press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
		// Entries beyond the page the screen had loaded survive the delete.
		assertFalse(BrowseHistory.getInstance().get(0, 12).isEmpty());
	}

	@Test
	public void heartOnCardKeepsGuestFavoriteLocallyAndUserFavoriteOnServer() throws Exception {
		View screen = startApp(null).getWindow().getDecorView();
		LocalFavorites.getInstance().remove("10001"); // the app's local store outlives each test in this process
		press(screen, "Women's Clothing");
		press(screen, "Dresses");
		tapHeart(screen, "¥129.00");
		// As a guest, the heart toggles the product in LocalFavorites only.
		assertTrue(LocalFavorites.getInstance().contains("10001"));
		tapHeart(screen, "¥129.00");
		assertFalse(LocalFavorites.getInstance().contains("10001"));

		signIn(shop());
		tapHeart(screen, "¥129.00");
		// When signed in, the heart writes to the server favourites. String.valueOf turns a
		// missing list into "null", so the wait lasts until the list exists and holds just 10001.
		waitFor(() -> "[\"10001\"]".equals(String.valueOf(shop().users.get(EMAIL).opt("favorites"))));
		tapHeart(screen, "¥129.00");
		waitFor(() -> "[]".equals(String.valueOf(shop().users.get(EMAIL).opt("favorites"))));
		// The signed-in taps never touch the local store.
		assertFalse(LocalFavorites.getInstance().contains("10001"));
	}

	@Test
	public void searchOrFilterMatchingNothingShowsNoResults() throws Exception {
		RootActivity root = startApp(null);
		View screen = root.getWindow().getDecorView();
		root.findViewById(R.id.actionbar_right).performClick();
		((SearchView) root.findViewById(R.id.actionbar_search)).setQuery("zzz", true);
		// A query matching nothing shows the null tip view instead of a list.
		waitFor(() -> screen.findViewById(R.id.null_tip_view).getVisibility() == View.VISIBLE);
		// Back leaves the search results before the filter screen is opened.
		root.onBackPressed();

		NarrowSearchActivity narrow = narrowDresses(root);
		View page = narrow.getWindow().getDecorView();
		press(page, "Color(4)");
		press(page, "Red(1)");
		waitFor(() -> find(page, "1  items") != null);
		press(page, "Size(6)");
		press(page, "XL(1)");
		// Red and XL together match no dress, so the count reads 0 and the list shown after OK is
		// empty.
		waitFor(() -> find(page, "0  items") != null);
		ok(root, narrow);
		waitFor(() -> screen.findViewById(R.id.null_tip_view).getVisibility() == View.VISIBLE);
	}

	/** Dresses from the categories, then its sort and filter screen. */
	private static NarrowSearchActivity narrowDresses(RootActivity root) throws Exception {
		View screen = root.getWindow().getDecorView();
		press(screen, "Women's Clothing");
		press(screen, "Dresses");
		// Waits both for the filter button to show and for the Dresses list to load with its
		// ¥259.00 card.
		waitFor(() -> root.findViewById(R.id.actionbar_right).getVisibility() == View.VISIBLE && visibleText(screen).contains("¥259.00"));
		root.findViewById(R.id.actionbar_right).performClick();
		// peek leaves the started-for-result intent in the queue, so ok() can take it later with
		// getNextStartedActivityForResult.
		NarrowSearchActivity narrow = open(shadowOf(root).peekNextStartedActivityForResult().intent);
		// "2  items", with two spaces, is the count as the screen prints it for Dresses.
		waitFor(() -> find(narrow.getWindow().getDecorView(), "2  items") != null);
		return narrow;
	}

	/** Presses OK on the sort and filter screen; Android hands its result to RootActivity as it closes. */
	private static void ok(RootActivity root, NarrowSearchActivity narrow) {
		narrow.findViewById(R.id.btn_Ok).performClick();
		// The request intent, the filter screen's result code and its data go to RootActivity
		// together.
		shadowOf(root).receiveResult(shadowOf(root).getNextStartedActivityForResult().intent, shadowOf(narrow).getResultCode(),
				shadowOf(narrow).getResultIntent());
	}

	/** Scrolls the list to its top, then pulls it down and lets go, as a finger does to refresh it. */
	private static void pull(PLA_AbsListView list) {
		// A scroll far larger than any list brings it to its top.
		list.smoothScrollBy(-100000, 0);
		// A condition that is true at once gives the scroll one pass of waitFor before the touches
		// start.
		waitFor(() -> true);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// After the down at y = 100, moves go to y = 400, 700 and 1000 at t+40, t+70 and t+100 ms.
		// That is a 900-pixel pull, released at t+150.
		for (int y = 400; y <= 1000; y += 300) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	/** Opens a product's page as a tap on its card does, until the page has recorded the visit. */
	private static void view(RootActivity root, String itemId) throws Exception {
		// The product page is built straight from the intent that a card tap starts.
		open(new Intent(root, ProductDetailActivity.class).putExtra("product_id", itemId));
		// getVisitDate stays null until the page has stored the visit.
		waitFor(() -> BrowseHistory.getInstance().getVisitDate(itemId) != null);
	}

	/** Adds n products to a category of the shop, each a copy of product 10009 under a new id. */
	private void addProducts(String cid, int n) throws Exception {
		JSONArray products = shop().seed.getJSONArray("products");
		for (int i = 1; i <= n; i++) {
			// The round trip through a string gives a separate copy, so changing item_id and cid
			// leaves 10009 itself unchanged. The new ids run from 20001 to 20000 + n.
			products.put(new JSONObject(shop().product("10009").toString()).put("item_id", String.valueOf(20000 + i)).put("cid", cid));
		}
	}

	/** The text of each row of the search box's drop-down (suggestions or history). */
	private static String rows(SearchView search) {
		StringBuilder text = new StringBuilder();
		// The adapter is checked on every pass; when there is none, the result is empty.
		for (int i = 0; search.getSuggestionsAdapter() != null && i < search.getSuggestionsAdapter().getCount(); i++) {
			// Each row is built fresh by getView, with no view to reuse.
			text.append(visibleText(search.getSuggestionsAdapter().getView(i, null, search)));
		}
		return text.toString();
	}

	/** Taps the heart on the product card showing this text. */
	private static void tapHeart(View screen, String text) {
		waitFor(() -> find(screen, text) != null);
		View card = find(screen, text);
		// Climbs to the card that is a direct child of the list, so the heart found belongs to
		// this card and not to another one on screen.
		while (!(card.getParent() instanceof PLA_AbsListView)) {
			card = (View) card.getParent();
		}
		card.findViewById(R.id.favorite).performClick();
	}
}
