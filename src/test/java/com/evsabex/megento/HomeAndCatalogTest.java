/*
 * Exercises the home screen's tiles and back prompt, the three-page catalog pager with its tabs,
 * and lists that load further pages at their end. It also covers category navigation, the filter
 * and search screens, and the header shared by every screen. All counts and names come from the
 * catalog served by the store server that AppTest starts.
 */
package com.evsabex.megento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evsabex.db.DBHelper;
import com.evsabex.megento.adapter.SubFeaturedListAdapter;
import com.evsabex.tabs.ViewPagerTabs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeAndCatalogTest extends AppTest {

	@Test
	public void homeTilesOpenTheirScreensAndBackAsks() {
		DashBoardActivity home = start(DashBoardActivity.class);
		// With an empty local cart, the header counter shows "0".
		assertEquals("0", text(home, R.id.addcartitem));
		home.findViewById(R.id.products).performClick();
		// The three catalog tiles open the same screen with "pg" 0, 1 or 2 choosing its first
		// page; -1 would mean the extra is missing.
		assertEquals(0, shadowOf(home).getNextStartedActivity().getIntExtra("pg", -1));
		home.findViewById(R.id.bestsell).performClick();
		assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("pg", -1));
		home.findViewById(R.id.arrivals).performClick();
		assertEquals(2, shadowOf(home).getNextStartedActivity().getIntExtra("pg", -1));
		home.findViewById(R.id.orders).performClick();
		// With nobody logged in, the orders tile opens LoginPage.
		assertEquals(LoginPage.class.getName(), nextStarted(home));
		home.findViewById(R.id.cart).performClick();
		assertEquals(CheckOutPage.class.getName(), nextStarted(home));
		home.findViewById(R.id.wishlist).performClick();
		assertEquals(WishListingActivity.class.getName(), nextStarted(home));
		home.findViewById(R.id.setting).performClick();
		assertEquals(SettingActivty.class.getName(), nextStarted(home));
		// Back asks before leaving, and only the positive button finishes the home screen.
		home.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(home.isFinishing());
	}

	static MainActivity catalog(int page) {
		// "pg" picks the page the pager opens on.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pg", page);
		MainActivity main = start(MainActivity.class, in);
		// The pager's adapter is set only after the store data arrives.
		waitFor(() -> ((ViewPager) main.findViewById(R.id.pager)).getAdapter() != null);
		idle();
		return main;
	}

	static ListView bestBuying(Activity main) {
		// Best Buying is picked out as the one list in the pager backed by SubFeaturedListAdapter.
		return find(main.findViewById(R.id.pager), ListView.class, l -> l.getAdapter() instanceof SubFeaturedListAdapter);
	}

	@Test
	public void catalogPagerShowsTheThreeListsUnderTabs() {
		MainActivity main = catalog(1);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		ViewPagerTabs tabs = (ViewPagerTabs) main.findViewById(R.id.pager_title_strip);
		// pg 1 opened Best Buying, and ViewPagerTabs marked that tab through onPageSelected.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Categories", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("Best Buying", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals("New Arrivals", ((TextView) tabs.getChildAt(2)).getText().toString());
		assertTrue(tabs.getChildAt(1).isSelected());
		// The row is built directly, and its tag is the product JSON that SubFeaturedListAdapter
		// sets.
		View best = bestBuying(main).getAdapter().getView(0, null, null);
		assertEquals("Nova X1", ((JSONObject) best.getTag()).optString("name"));
		assertEquals("$299.00", ((TextView) best.findViewById(R.id.price)).getText().toString());
		// A tab click sets the pager's page, and the pager's change listener moves the mark to
		// that tab.
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(2).isSelected());
		GridView arrivals = find(pager, GridView.class, g -> true);
		View arrival = arrivals.getAdapter().getView(0, null, null);
		assertEquals("Orbit Charger", ((JSONObject) arrival.getTag()).optString("name"));
		assertEquals("$25.00", ((TextView) arrival.findViewById(R.id.price)).getText().toString());
		tabs.getChildAt(0).performClick();
		// The categories list is told apart by having exactly two rows.
		ListView categories = find(pager, ListView.class, l -> l.getAdapter().getCount() == 2);
		assertEquals("Phones", ((TextView) categories.getAdapter().getView(0, null, null).findViewById(R.id.productname)).getText().toString());
		// The item with id menu_settings opens the wish list.
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		assertEquals(WishListingActivity.class.getName(), nextStarted(main));
	}

	/** Scrolls to the last row, then once more while the next page is on its way. */
	static void scrollToEnd(AbsListView list) {
		// The second jump repeats the end-of-list signal while a load is running, so waitForRows
		// can catch a page requested twice.
		list.setSelection(list.getAdapter().getCount() - 1);
		idle();
		list.setSelection(list.getAdapter().getCount() - 1);
		idle();
	}

	/** Waits for the next page, and checks that no page is added twice. */
	static void waitForRows(AbsListView list, int rows) throws InterruptedException {
		// Waits for at least the expected count, then allows 300 ms for a duplicate page to land
		// before checking the exact count.
		waitFor(() -> list.getAdapter().getCount() >= rows);
		Thread.sleep(300);
		idle();
		assertEquals(rows, list.getAdapter().getCount());
	}

	@Test
	public void reachingTheEndOfAListLoadsTheNextPage() throws Exception {
		MainActivity main = catalog(1);
		ListView best = bestBuying(main);
		// Best Buying's first page holds 5 rows, and the next page brings it to 9.
		assertEquals(5, best.getAdapter().getCount());
		scrollToEnd(best);
		waitForRows(best, 9);
		GridView arrivals = find(main.findViewById(R.id.pager), GridView.class, g -> true);
		scrollToEnd(arrivals);
		waitForRows(arrivals, 9);

		// Category "11" holds 6 products across its pages.
		ProGrid grid = start(ProGrid.class, new Intent(RuntimeEnvironment.getApplication(), ProGrid.class)
				.putExtra("id", "11").putExtra("name", "Smart Phones"));
		waitFor(() -> ((GridView) grid.findViewById(R.id.progrid)).getAdapter() != null);
		GridView products = (GridView) grid.findViewById(R.id.progrid);
		scrollToEnd(products);
		waitForRows(products, 6);

		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// Seven product ids go into the local wish list, more than the first page shows.
		for (int pid = 1; pid <= 7; pid++)
			db.addtowishlist("" + pid);
		WishListingActivity wish = start(WishListingActivity.class);
		waitFor(() -> ((GridView) wish.findViewById(R.id.progrid)).getAdapter() != null);
		GridView wished = (GridView) wish.findViewById(R.id.progrid);
		scrollToEnd(wished);
		waitForRows(wished, 7);
		wished.getOnItemLongClickListener().onItemLongClick(wished, wished.getAdapter().getView(0, null, wished), 0, 0);
		// Deleting row 0 through the context menu reloads the list at 5 rows. Reaching the end
		// then brings the sixth: 7 wished minus 1 deleted.
		wish.onContextItemSelected(new RoboMenuItem(R.id.delete));
		waitFor(() -> wished.getAdapter().getCount() == 5);
		scrollToEnd(wished);
		waitForRows(wished, 6);
	}

	@Test
	public void categoriesOpenSubCategoriesOrProducts() {
		MainActivity main = catalog(0);
		ListView categories = find(main.findViewById(R.id.pager), ListView.class, l -> l.getAdapter().getCount() == 2);
		// Row 1, category "20", opens the product grid directly, while row 0, "Phones", opens a
		// sub-category list.
		clickRow(categories, 1);
		Intent leaf = shadowOf(main).getNextStartedActivity();
		assertEquals(ProGrid.class.getName(), leaf.getComponent().getClassName());
		assertEquals("20", leaf.getStringExtra("id"));
		clickRow(categories, 0);
		// The controller is kept so the screen can be paused, resumed and recreated below.
		ActivityController<CatListActivity> shown = Robolectric.buildActivity(CatListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		CatListActivity phones = shown.get();
		assertEquals("Phones", text(phones, R.id.catlisttitle));
		ListView sub = (ListView) phones.findViewById(R.id.catsublist);
		assertEquals(2, sub.getAdapter().getCount());
		clickRow(sub, 1);
		// Paused as the system would pause it when the next screen covers it.
		shown.pause();
		assertEquals("Basic Phones", text(follow(phones), R.id.catlisttitle));
		shown.resume();
		// After recreation the title must still read "Phones", rebuilt from the same intent.
		shown.recreate();
		assertEquals("Phones", text(shown.get(), R.id.catlisttitle));
		clickRow(sub, 0);
		ProGrid grid = (ProGrid) follow(phones);
		assertEquals("Smart Phones", text(grid, R.id.catlisttitle));
		waitFor(() -> ((GridView) grid.findViewById(R.id.progrid)).getAdapter() != null);
		GridView products = (GridView) grid.findViewById(R.id.progrid);
		assertEquals("Nova X1", ((JSONObject) products.getAdapter().getView(0, null, null).getTag()).optString("name"));
		// A tapped product is kept in the static ProGridActivity.jsonobj before the detail screen
		// opens.
		clickRow(products, 0);
		assertEquals(ProGridActivity.class.getName(), nextStarted(grid));
		assertEquals("1", ProGridActivity.jsonobj.optString("pid"));
	}

	static FilterActivity filter(String category) {
		FilterActivity filter = start(FilterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class).putExtra("catid", category));
		// The filter groups appear in the "line" layout once the store answers; there are two for
		// these categories.
		waitFor(() -> ((LinearLayout) filter.findViewById(R.id.line)).getChildCount() == 2);
		return filter;
	}

	static void choose(FilterActivity filter, String label) {
		// Finds the radio button anywhere under the layout by its label; a label not shown leaves
		// null.
		find(filter.findViewById(R.id.line), RadioButton.class, b -> b.getText().toString().equals(label)).performClick();
	}

	@Test
	public void filterListsMatchesOrSaysNoneFound() {
		FilterActivity filter = filter("10");
		filter.findViewById(R.id.ok).performClick();
		// OK with nothing chosen is refused.
		assertEquals("No item selected.", toast());
		choose(filter, "Orbit");
		filter.findViewById(R.id.ok).performClick();
		FilterRsltActivity result = (FilterRsltActivity) follow(filter);
		waitFor(() -> ((GridView) result.findViewById(R.id.progrid)).getAdapter() != null);
		// Brand "Orbit" in category "10" matches three products.
		assertEquals(3, ((GridView) result.findViewById(R.id.progrid)).getAdapter().getCount());

		FilterActivity blue = filter("10");
		choose(blue, "Blue");
		blue.findViewById(R.id.ok).performClick();
		FilterRsltActivity none = (FilterRsltActivity) follow(blue);
		waitForToast("No items found.");
		// No match gives a toast and closes the result screen.
		assertTrue(none.isFinishing());
	}

	@Test
	public void filterQueryJoinsTheCategoryAndEachChoice() {
		FilterActivity filter = filter("11");
		choose(filter, "Nova");
		choose(filter, "Black");
		filter.findViewById(R.id.ok).performClick();
		// The chosen filters travel to the result screen as one query string in the "urlapd"
		// extra.
		String query = shadowOf(filter).getNextStartedActivity().getStringExtra("urlapd");
		assertTrue(query, query.startsWith("cat=11&"));
		// Choices may be joined in any order, but the exact length rules out any part added twice
		// or left over.
		assertTrue(query, query.contains("&brand=1") && query.contains("&color=16"));
		assertEquals("cat=11&brand=1&color=16".length(), query.length());
	}

	@Test
	public void searchListsMatchingProducts() {
		Search_List list = start(Search_List.class, new Intent(Intent.ACTION_SEARCH)
				.setClass(RuntimeEnvironment.getApplication(), Search_List.class).putExtra(SearchManager.QUERY, "nova"));
		waitFor(() -> ((GridView) list.findViewById(R.id.progrid1)).getAdapter() != null);
		// "nova" matches three products.
		assertEquals(3, ((GridView) list.findViewById(R.id.progrid1)).getAdapter().getCount());
		Search_List empty = start(Search_List.class, new Intent(Intent.ACTION_SEARCH)
				.setClass(RuntimeEnvironment.getApplication(), Search_List.class).putExtra(SearchManager.QUERY, ""));
		waitForToast("No Item Available");
		// An empty query gets the toast, and no adapter is set.
		assertEquals(null, ((GridView) empty.findViewById(R.id.progrid1)).getAdapter());

		start(Search_List.class, new Intent(Intent.ACTION_SEARCH)
				.setClass(RuntimeEnvironment.getApplication(), Search_List.class).putExtra(SearchManager.QUERY, "zzz"));
		waitForToast("No Item Available");

		// A VIEW intent with data "pixelion" is passed on to Search_List, which finds two
		// products.
		SearchableActivity view = start(SearchableActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("pixelion"))
				.setClass(RuntimeEnvironment.getApplication(), SearchableActivity.class));
		waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
		Search_List found = (Search_List) follow(view);
		waitFor(() -> ((GridView) found.findViewById(R.id.progrid1)).getAdapter() != null);
		assertEquals(2, ((GridView) found.findViewById(R.id.progrid1)).getAdapter().getCount());
	}

	@Test
	public void headerLogoGoesHomeAndCartIconOpensCart() {
		for (Class<? extends Activity> type : java.util.Arrays.asList(WishListingActivity.class, SettingActivty.class,
				LoginPage.class, Register.class, MyOrderActivity.class, RatingActivity.class, WriteReviewActivity.class)) {
			Activity screen = start(type);
			screen.findViewById(R.id.logo).performClick();
			Intent home = shadowOf(screen).getNextStartedActivity();
			assertEquals(type.getName(), DashBoardActivity.class.getName(), home.getComponent().getClassName());
			// CLEAR_TOP with SINGLE_TOP returns to the existing home screen and closes the screens
			// above it, instead of stacking a new one.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
			// Only screens whose header has the cart icon are checked for it.
			if (screen.findViewById(R.id.addcart) != null) {
				screen.findViewById(R.id.addcart).performClick();
				assertEquals(CheckOutPage.class.getName(), nextStarted(screen));
			}
		}
		Search_List search = start(Search_List.class);
		// Search_List uses its own id, addcart22, for the cart icon.
		search.findViewById(R.id.addcart22).performClick();
		assertEquals(CheckOutPage.class.getName(), nextStarted(search));
	}
}
