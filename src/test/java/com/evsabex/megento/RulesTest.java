/*
 * Robolectric tests of rules checked without any screen: how AppData.getTotalPage counts pages
 * from a productCount field, and how DBHelper stores, lists and removes cart lines and wishlist
 * ids in the app database.
 */
package com.evsabex.megento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsabex.app.AppData;
import com.evsabex.db.DBHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	static int pages(String productCount) throws Exception {
		// Builds a one-element array holding a productCount string, the shape the page count
		// reads.
		return AppData.getTotalPage(new JSONArray().put(new JSONObject().put("productCount", productCount)));
	}

	@Test
	public void totalPagesRoundUpToWholePagesOfFive() throws Exception {
		// Pages hold five products and a partial page still counts, so 6 gives 2 and 11 gives 3;
		// an empty array, or one without productCount, gives 0.
		assertEquals(1, pages("1"));
		assertEquals(1, pages("5"));
		assertEquals(2, pages("6"));
		assertEquals(2, pages("10"));
		assertEquals(3, pages("11"));
		assertEquals(0, AppData.getTotalPage(new JSONArray()));
		assertEquals(0, AppData.getTotalPage(new JSONArray().put(new JSONObject().put("pid", "1"))));
	}

	/**
	 * The attribute string holds id:option pairs, each ending in ';'; an empty string means the
	 * line has no options.
	 */
	static void line(DBHelper db, String pid, String qty, String attribute) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", pid);
		map.put("value", qty);
		map.put("attribute", attribute);
		db.addtodatabase(map);
	}

	@Test
	public void cartAndWishlistTables() throws Exception {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		assertEquals(0, db.getJson().getJSONArray("product").length());
		line(db, "8", "2", "92:14;135:8;");
		line(db, "9", "1", "");
		// getIDQty gives id:qty for each line, joined by commas in the order added.
		assertEquals("8:2,9:1", db.getIDQty());
		JSONArray lines = db.getJson().getJSONArray("product");
		assertEquals("2", lines.getJSONObject(0).getString("qty"));
		// The stored "92:14;135:8;" comes back as confAttr objects: the first has id 92 and the
		// second has option 8.
		JSONArray attr = lines.getJSONObject(0).getJSONArray("confAttr");
		assertEquals("92", attr.getJSONObject(0).getString("id"));
		assertEquals("8", attr.getJSONObject(1).getString("option"));
		assertEquals(0, lines.getJSONObject(1).getJSONArray("confAttr").length());
		db.delete("8");
		assertEquals("9:1", db.getIDQty());
		db.clearAllCart();
		assertEquals(0, db.getCartCount());
		// After clearing, the id list is an empty string, not null.
		assertEquals("", db.getIDQty());

		assertTrue(db.addtowishlist("3"));
		// The duplicate id 3 is refused and does not appear twice in the list.
		assertFalse(db.addtowishlist("3"));
		assertTrue(db.addtowishlist("4"));
		assertEquals("3,4", db.getWishList());
		db.deleteWishListOf("3");
		assertEquals("4", db.getWishList());
	}
}
