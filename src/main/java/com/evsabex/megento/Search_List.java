/*
 * Runs a product search for the query carried by a VIEW or SEARCH intent and shows the results in
 * a grid. Search fetches on a background thread through searchProducts, which stores the parsed
 * array in the static jarray, and onPostExecute then builds a SubProductGridAdapter from that
 * static field. Tapping a cell passes the JSONObject held as the cell view's tag to
 * ProGridActivity through its static jsonobj, then starts that screen. The cart badge shows the
 * DBHelper cart count and is refreshed on every resume, and the cart icon opens the checkout page.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsabex.app.AppData;
import com.evsabex.app.Network;
import com.evsabex.app.Resource;
import com.evsabex.db.DBHelper;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.adapter.SubProductGridAdapter;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_List extends Activity {
	/**
	 * Static, so this is shared by all instances and outlives the activity; searchProducts writes
	 * it and setListAdapter reads it.
	 */
	public static JSONArray jarray = null;
	private SubProductGridAdapter adapter;
	private String search_keyword = "";
	private DBHelper db;
	private TextView addtocartItem;
	private ImageView cartImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_grid);
		((ImageView) findViewById(R.id.logo))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent initial = new Intent(Search_List.this,
								DashBoardActivity.class);
						initial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(initial);
					}
				});
		db = new DBHelper(this);
		addtocartItem = (TextView) findViewById(R.id.addcartitem);
		// The "" prefix turns the count into a String, so setText shows text instead of treating
		// an int as a resource id.
		addtocartItem.setText("" + db.getCartCount());
		cartImg = (ImageView) findViewById(R.id.addcart22);
		cartImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent checkoutPage = new Intent(Search_List.this,
						CheckOutPage.class);
				startActivity(checkoutPage);
			}
		});
		((GridView) findViewById(R.id.progrid1))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						productClickAction(arg1);
					}
				});
		Intent intent = getIntent();
		// Both actions read the query from the SearchManager.QUERY extra. Any other action leaves
		// search_keyword empty and starts no search.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			search_keyword = intent.getStringExtra(SearchManager.QUERY);
			new Search().execute();
		} else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			search_keyword = intent.getStringExtra(SearchManager.QUERY);
			new Search().execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The count is read again on each resume so that the badge reflects cart changes made on
		// other screens.
		addtocartItem.setText("" + db.getCartCount());
	}

	public void productClickAction(View arg1) {
		try {
			// A cell with no tag gives null and is ignored. A tag of another type throws
			// ClassCastException, which is caught below.
			JSONObject jb = (JSONObject) arg1.getTag();
			if (jb != null) {
				ProGridActivity.jsonobj = jb;
				Intent detail = new Intent(this, ProGridActivity.class);
				startActivity(detail);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListAdapter() throws JSONException {
		// This reads the static jarray filled by searchProducts, not the task's own field, though
		// both hold the same array after a search.
		adapter = new SubProductGridAdapter(this, jarray);
		((GridView) findViewById(R.id.progrid1)).setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private JSONArray searchProducts() {
		String result = "";
		// a search that brings nothing back must not show the last search's items
		jarray = null;
		if (!search_keyword.equals("")) {
			// Only page 1 is requested, with LIMIT items, so the grid shows at most one page of
			// results.
			String url = new Resource().SERVICE_PATH + "searchProduct&page="
					+ "1" + "&limit=" + new Resource().LIMIT + "&search="
					+ Uri.encode(search_keyword);
			result = HttpUtils.doGet(url);
		} else {
			// this runs on the search task's thread; a toast needs the UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "No Search item", Toast.LENGTH_LONG).show();
				}
			});
		}
		try {
			// The body is parsed only when it is non-blank, is not the text "null", and HttpUtils
			// last reported 200. Otherwise jarray stays null; for example, an empty keyword leaves
			// result as "" and parsing is skipped.
			if (result.trim() != null
					&& result.trim().length() != 0
					&& !result.trim().equalsIgnoreCase("null")) {
				if (HttpUtils.getResponseCode() == HttpURLConnection.HTTP_OK) {
					jarray = new JSONArray(result);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jarray;
	}

	/**
	 * Shows the loading view, runs searchProducts off the UI thread when a network is available,
	 * then either fills the grid or shows a toast.
	 */
	public class Search extends AsyncTask<Void, Void, Void> {

		/**
		 * This field shadows the static jarray and receives what searchProducts returns; it stays
		 * null when there is no network.
		 */
		private JSONArray jarray;

		@Override
		public void onPreExecute() {
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
		}

		@Override
		public void onPostExecute(Void unused) {
			// Besides a null or empty array, a total page count of 0 from AppData.getTotalPage is
			// also treated as no results.
			try {
				// show a message when the search returned no items
				if (jarray == null || jarray.length() <= 0
						|| AppData.getTotalPage(jarray) == 0) {
					Toast.makeText(getApplicationContext(),
							"No Item Available", Toast.LENGTH_LONG).show();
				} else {
					setListAdapter();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The loading view is hidden in every outcome, including after a JSONException from
			// setListAdapter.
			findViewById(R.id.loading).setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Without a network, the task's field stays null, so onPostExecute shows the no-item
			// toast.
			if (Network.isNetworkAvailable())
				jarray = searchProducts();

			return null;
		}
	}

}
