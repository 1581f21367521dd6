/*
 * Robolectric tests that drive the product screens the way a user would: the detail page, cart and
 * wishlist buttons, the option spinners, the image gallery, and the review list and writer.
 * Product JSON is fetched with HttpUtils.doGet from the same category listing a grid uses. It is
 * then placed in the static jsonobj field that the detail screens read, so it must be set before
 * each start. Cart and wishlist rows go to the app database through DBHelper. The tests click,
 * fill dialogs, then call idle or waitFor so background loads finish before they assert.
 */
package com.evsabex.megento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsabex.app.Resource;
import com.evsabex.db.DBHelper;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.adapter.SlowGallery;

import org.json.JSONArray;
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
public class ProductTest extends AppTest {

	/** The store's product as a category grid hands it to the detail screen. */
	static JSONObject product(String category, String pid) throws Exception {
		// Asks for the first page of nine products in the category and picks the one whose pid
		// matches; a pid missing from that page fails the test, with the pid as the message.
		JSONArray all = new JSONArray(HttpUtils.doGet(new Resource().SPECIFIC_PRODUCT_API + category + "&limit=9&page=1"));
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("pid").equals(pid))
				return all.getJSONObject(i);
		throw new AssertionError(pid);
	}

	/**
	 * The detail screen builds itself from ProGridActivity.jsonobj, so the product is stored
	 * before start; the value stays set for any later start that does not replace it.
	 */
	static ProGridActivity detail(String category, String pid) throws Exception {
		ProGridActivity.jsonobj = product(category, pid);
		return start(ProGridActivity.class);
	}

	/**
	 * Fakes a logged-in user by writing the password and name keys straight into the app's
	 * preference file, without going through LoginPage, so the review screen's write button opens
	 * WriteReviewActivity.
	 */
	static void login() {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.example.megento", Context.MODE_PRIVATE).edit()
				.putString("com.example.megento.pwd", "1").putString("com.evsabex.magento.name", "Ann Lee").commit();
	}

	/** Opens the quantity dialog, types the quantity and presses Ok. */
	static void addToCart(Activity screen, String quantity) {
		screen.findViewById(R.id.add_to_cart).performClick();
		// The quantity dialog's custom view is a single EditText; taking the latest dialog means
		// an older dialog still open is ignored.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(quantity);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the posted work run so the toast, the cart badge or the follow-up dialog exists
		// before the caller asserts.
		idle();
	}

	static int cartCount() {
		// Counts cart rows in the database, not items, and does not depend on any screen's badge.
		return new DBHelper(RuntimeEnvironment.getApplication()).getCartCount();
	}

	@Test
	public void detailShowsTheProductAndItsRelatedProducts() throws Exception {
		// Product 1 of category 11 has a special price, so the regular $299.00 is struck through
		// and $249.00 is shown beside it.
		ProGridActivity.jsonobj = product("11", "1");
		ActivityController<ProGridActivity> shown = Robolectric.buildActivity(ProGridActivity.class).setup();
		ProGridActivity detail = shown.get();
		assertEquals("Nova X1", text(detail, R.id.detail_title));
		TextView price = (TextView) detail.findViewById(R.id.detail_price);
		assertEquals("$299.00", price.getText().toString());
		assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.special_price).getVisibility());
		assertEquals("$249.00", text(detail, R.id.special_price));
		assertEquals("Available : 10", text(detail, R.id.stock));
		assertEquals(4.0f, ((RatingBar) detail.findViewById(R.id.detail_rating)).getRating(), 0);
		assertEquals("Nova X1 with a six inch screen and two cameras.", text(detail, R.id.detail_desc));
		assertEquals("Review (2)", text(detail, R.id.review));
		assertEquals(3, ((SlowGallery) detail.findViewById(R.id.detail_img1)).getAdapter().getCount());
		Gallery related = (Gallery) detail.findViewById(R.id.related_prod);
		// Related products load in the background, so the adapter is awaited rather than read at
		// once.
		waitFor(() -> related.getAdapter() != null);
		assertEquals(2, related.getAdapter().getCount());
		// Clicking a related row swaps the static jsonobj to that product (Orbit Mini) and starts
		// a new detail screen. The screen already shown keeps product 1, as the wishlist and
		// review checks below show.
		clickRow(related, 1);
		assertEquals(ProGridActivity.class.getName(), shadowOf(detail).peekNextStartedActivity().getComponent().getClassName());
		assertEquals("Orbit Mini", ProGridActivity.jsonobj.getString("name"));
		// Pausing before follow and resuming after it mimics leaving for the started screen and
		// coming back.
		shown.pause();
		follow(detail);
		shown.resume();
		detail.findViewById(R.id.wish_list).performClick();
		// The wishlist holds only id 1, the shown screen's product, and not the related one that
		// replaced jsonobj.
		assertEquals("1", new DBHelper(detail).getWishList());
		detail.findViewById(R.id.review).performClick();
		assertEquals("1", shadowOf(detail).getNextStartedActivity().getStringExtra("prod_id"));

		// With no product set, the screen shows a No Records toast instead of its content.
		ProGridActivity.jsonobj = null;
		start(ProGridActivity.class);
		assertEquals("No Records", toast());
	}

	static Spinner spinner(Activity screen, int index) {
		// Takes every second child from index 1 onward, so option 0 is child 1 and option 1 is
		// child 3.
		LinearLayout row = (LinearLayout) ((LinearLayout) screen.findViewById(R.id.spinners)).getChildAt(0);
		return (Spinner) row.getChildAt(index * 2 + 1);
	}

	static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		// Lets the selection listener and any load it starts run before the next step.
		idle();
	}

	@Test
	public void firstOptionLoadsTheNextAndPlaceholderResetsIt() throws Exception {
		// Product 8 of category 20 has two options, colour and size.
		ProGridActivity detail = detail("20", "8");
		Spinner colour = spinner(detail, 0), size = spinner(detail, 1);
		assertEquals(3, colour.getAdapter().getCount());
		// Size stays disabled until a colour is chosen, because its values are loaded for that
		// colour.
		assertFalse(size.isEnabled());
		// Position 0 is the placeholder; choosing position 2 starts a background load of that
		// colour's sizes.
		select(colour, 2);
		waitFor(size::isEnabled);
		assertEquals(3, size.getAdapter().getCount());
		// Each size row's tag carries its option id; row 2 is option 9, which
		// cartLineKeepsTheChosenOptions expects as 135:9.
		assertEquals("9", size.getAdapter().getView(2, null, size).getTag());
		select(size, 1);
		// Going back to the colour placeholder disables size again and resets its choice to 0.
		select(colour, 0);
		assertFalse(size.isEnabled());
		assertEquals(0, size.getSelectedItemPosition());
		// With the options not all chosen, adding to the cart is refused with Select attribute and
		// nothing is stored.
		addToCart(detail, "1");
		assertEquals("Select attribute", toast());
	}

	@Test
	public void addToCartRefusesBadQuantitiesThenAdds() throws Exception {
		// Product 3 has no stock, so even a quantity of 1 is refused.
		ProGridActivity out = detail("11", "3");
		addToCart(out, "1");
		assertEquals("No stock available.", toast());
		ProGridActivity detail = detail("11", "2");
		// An empty quantity, a quantity over 99, and 6 against 5 in stock are each refused before
		// anything is stored, so the cart stays at 0.
		addToCart(detail, "");
		assertEquals("Pls Enter a no of item", toast());
		addToCart(detail, "100");
		assertEquals("Sorry you have enter more then 99", toast());
		addToCart(detail, "6");
		assertEquals("Only 5 product available in stock.", toast());
		assertEquals(0, cartCount());
		// A quantity of 2 passes every check, making one cart line and setting the badge to 1.
		addToCart(detail, "2");
		assertEquals(1, cartCount());
		assertEquals("1", text(detail, R.id.addcartitem));
		AlertDialog added = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Product added to Cart.", shadowOf(added).getMessage().toString());
		assertEquals("Continue Shopping", added.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// In the success dialog the positive button continues shopping and the negative one opens
		// CheckOutPage.
		added.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(CheckOutPage.class.getName(), nextStarted(detail));

		// WishDetailActivity keeps the same cart checks but hides the wish button; product 5 has 3
		// in stock, so 4 is refused and 3 is accepted.
		WishDetailActivity.jsonobj = product("11", "5");
		WishDetailActivity wished = start(WishDetailActivity.class);
		assertEquals(View.GONE, wished.findViewById(R.id.wish_list).getVisibility());
		addToCart(wished, "4");
		assertEquals("Only 3 product available in stock.", toast());
		addToCart(wished, "3");
		// The count is of lines, not items: 2 items of product 2 plus 3 of product 5 still gives
		// 2.
		assertEquals(2, cartCount());
		assertEquals("2", text(wished, R.id.addcartitem));
	}

	@Test
	public void cartLineKeepsTheChosenOptions() throws Exception {
		ProGridActivity detail = detail("20", "8");
		Spinner colour = spinner(detail, 0), size = spinner(detail, 1);
		select(colour, 2);
		waitFor(size::isEnabled);
		select(size, 2);
		addToCart(detail, "1");
		// The cart is read in its checkout JSON shape: product lines, each with an id and confAttr
		// pairs.
		JSONObject line = new DBHelper(detail).getJson().getJSONArray("product").getJSONObject(0);
		assertEquals("8", line.getString("id"));
		JSONArray attr = line.getJSONArray("confAttr");
		assertEquals(2, attr.length());
		String chosen = attr.getJSONObject(0).getString("id") + ":" + attr.getJSONObject(0).getString("option") + ";"
				+ attr.getJSONObject(1).getString("id") + ":" + attr.getJSONObject(1).getString("option");
		// Colour attribute 92 took option 15 and size attribute 135 took option 9, both at
		// position 2; the test accepts the pairs in either order.
		assertTrue(chosen, chosen.equals("92:15;135:9") || chosen.equals("135:9;92:15"));
	}

	@Test
	public void wishlistAddsOnce() throws Exception {
		ProGridActivity detail = detail("11", "1");
		detail.findViewById(R.id.wish_list).performClick();
		assertEquals("Added to wishlist.", toast());
		// A second add of the same id is refused, since DBHelper.addtowishlist returns false for a
		// duplicate.
		detail.findViewById(R.id.wish_list).performClick();
		assertEquals("Already added to wishlist.", toast());
	}

	@Test
	public void wishlistListsDeletesAndOpensDetail() {
		start(WishListingActivity.class);
		// The empty-wishlist message is awaited because it appears only after the screen's
		// background load.
		waitForToast("No items available.");
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// Ids go straight into the database, and the grid then loads both products, which is why
		// its count is awaited.
		db.addtowishlist("1");
		db.addtowishlist("2");
		WishListingActivity wish = start(WishListingActivity.class);
		GridView grid = (GridView) wish.findViewById(R.id.progrid);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		AdapterView.OnItemLongClickListener longPress = grid.getOnItemLongClickListener();
		// The long press marks row 0 (id 1) as the target, and the delete item is then passed
		// straight to onContextItemSelected.
		longPress.onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
		wish.onContextItemSelected(new RoboMenuItem(R.id.delete));
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("2", db.getWishList());
		clickRow(grid, 0);
		// With id 1 gone, row 0 is product 2, which opens in WishDetailActivity.
		WishDetailActivity detail = (WishDetailActivity) follow(wish);
		assertEquals("Nova X2", text(detail, R.id.detail_title));
		assertEquals("$399.00", text(detail, R.id.detail_price));
		assertEquals(View.GONE, detail.findViewById(R.id.wish_list).getVisibility());
		WishDetailActivity.jsonobj = null;
		start(WishDetailActivity.class);
		assertEquals("No Records", toast());
	}

	@Test
	public void galleryPagesStopAtTheEnds() throws Exception {
		ProGridActivity detail = detail("11", "1");
		SlowGallery slides = (SlowGallery) detail.findViewById(R.id.detail_img1);
		// Clicking the second slide opens GalleryView on page 1.
		clickRow(slides, 1);
		GalleryView gallery = (GalleryView) follow(detail);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		// Two presses of previous from page 1 stop at page 0. Three presses of next stop at page
		// 2, the last of the three images.
		gallery.findViewById(R.id.previous).performClick();
		gallery.findViewById(R.id.previous).performClick();
		assertEquals(0, pager.getCurrentItem());
		for (int i = 0; i < 3; i++)
			gallery.findViewById(R.id.next).performClick();
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void reviewsShowEachApprovedReviewAndWriteNeedsLogin() {
		RatingActivity reviews = start(RatingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RatingActivity.class).putExtra("prod_id", "1"));
		ListView list = (ListView) reviews.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		// Product 1 has two approved reviews, matching the detail screen's Review (2) label.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Great phone", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals("Review by Ann", ((TextView) first.findViewById(R.id.nickname)).getText().toString());
		assertEquals("Fast and bright.", ((TextView) first.findViewById(R.id.desc)).getText().toString());
		// Each review has one row per rating kind, with the rating bar as the row's second child;
		// the first rating is 5.
		LinearLayout votes = (LinearLayout) first.findViewById(R.id.dynamic);
		assertEquals(3, votes.getChildCount());
		assertEquals(5.0f, ((RatingBar) ((LinearLayout) votes.getChildAt(0)).getChildAt(1)).getRating(), 0);
		// Without a login, write opens LoginPage and stores WriteReviewActivity in AppData.cl as
		// the screen to open after login.
		reviews.findViewById(R.id.write).performClick();
		assertEquals(LoginPage.class.getName(), nextStarted(reviews));
		assertEquals(WriteReviewActivity.class, com.evsabex.app.AppData.cl);
		login();
		reviews.findViewById(R.id.write).performClick();
		assertEquals(WriteReviewActivity.class.getName(), nextStarted(reviews));
	}

	@Test
	public void writeReviewNeedsAllValuesThenWaitsForApproval() throws Exception {
		// Reached from the wishlist only, so the product detail screen has opened nothing.
		ProGridActivity.product_id = "";
		WishDetailActivity.jsonobj = product("11", "2");
		WishDetailActivity wished = start(WishDetailActivity.class);
		wished.findViewById(R.id.review).performClick();
		RatingActivity opened = (RatingActivity) follow(wished);
		opened.findViewById(R.id.write).performClick();
		LoginPage login = (LoginPage) follow(opened);
		// Logs in through the form; LoginPage then opens the WriteReviewActivity stored in
		// AppData.cl.
		AccountAndCartTest.loginAs(login, "ann@example.com", "secret1");
		WriteReviewActivity write = (WriteReviewActivity) follow(login);
		LinearLayout bars = (LinearLayout) write.findViewById(R.id.dynamic);
		// The rating rows are built after a background load, three of them for this product.
		waitFor(() -> bars.getChildCount() == 3);
		assertEquals("Ann Lee", text(write, R.id.name));
		write.findViewById(R.id.submit).performClick();
		assertEquals("Please fill all values.", toast());
		// Ratings of 5, 4 and 3 plus a title still fail; submitting needs every rating, the title
		// and the review text.
		for (int i = 0; i < 3; i++)
			((RatingBar) ((LinearLayout) bars.getChildAt(i)).getChildAt(1)).setRating(5 - i);
		((EditText) write.findViewById(R.id.title)).setText("Solid & fast");
		write.findViewById(R.id.submit).performClick();
		assertEquals("Please fill all values.", toast());
		((EditText) write.findViewById(R.id.review)).setText("Battery lasts two days.");
		write.findViewById(R.id.submit).performClick();
		waitForToast("Review submitted. Review will be displayed after approval.");
		assertTrue(write.isFinishing());
		RatingActivity reviews = start(RatingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RatingActivity.class).putExtra("prod_id", "2"));
		ListView list = (ListView) reviews.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		// The new review is not listed: product 2 shows 0 reviews until it is approved.
		assertEquals(0, list.getAdapter().getCount());
	}
}
