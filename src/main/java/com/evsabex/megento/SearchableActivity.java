/*
 * Opens the system search dialog, and when started with a VIEW intent, runs a search using the
 * intent's data URI as the keyword. If the search returns a non-empty array, it starts Search_List
 * with a SEARCH intent carrying the same keyword, and Search_List fetches and shows the results
 * itself. The Search task fetches in the background, and onPostExecute chooses between forwarding
 * and a no-item toast.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evsabex.app.Network;
import com.evsabex.app.Resource;
import com.evsabex.httputil.HttpUtils;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchableActivity extends Activity {
	String search_keyword = "";
	public static JSONArray jarray = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_grid);
		// This is called before the intent is inspected, so the search dialog opens on every
		// create.
		onSearchRequested();
		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// The keyword is the whole data URI as a string, not the SearchManager.QUERY extra.
			search_keyword = intent.getData().toString();
			new Search().execute();
		}

	}

	private void setListAdapter() {
		// This checks the static jarray written by searchProducts; Search_List receives only the
		// keyword and repeats the request.
		if (jarray != null && jarray.length() > 0) {
			Intent in = new Intent(this, Search_List.class);
			in.setAction(Intent.ACTION_SEARCH);
			in.putExtra(SearchManager.QUERY, search_keyword);
			startActivity(in);

		}
	}

	private JSONArray searchProducts() {
		String result = "";
		// a search that brings nothing back must not show the last search's items
		jarray = null;
		if (!search_keyword.equals("")) {
			// Page and limit are fixed at 1 and 10 here rather than taken from Resource.
			String url = new Resource().SERVICE_PATH
					+ "searchProduct&page=1&limit=10&search="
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

	public class Search extends AsyncTask<Void, Void, Void> {

		/**
		 * This shadows the static jarray. It is null when there is no network or the response was
		 * not parsed, and that null triggers the toast below.
		 */
		private JSONArray jarray;

		@Override
		public void onPreExecute() {
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
		}

		@Override
		public void onPostExecute(Void unused) {

			// Search_List starts only for a non-empty result. An empty array neither forwards nor
			// shows a toast, because only null leads to the message.
			setListAdapter();
			if (jarray == null) {
				Toast.makeText(getApplicationContext(),
						"No Item Available", Toast.LENGTH_LONG).show();

			}
			findViewById(R.id.loading).setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (Network.isNetworkAvailable())
				jarray = searchProducts();

			return null;
		}
	}
}
