/*
 * Shows the saved wish list as a product grid and lets the user open, page through or remove
 * entries. Products runs first: it fetches page 1 for the product ids stored by DBHelper, keeps
 * the parsed array in jarr and attaches the adapter and grid listeners. Scrolling to the end
 * starts loadMoreListItems on a new thread, which fetches the page named by page and appends its
 * items to that same jarr on the UI thread. A long press records the product id, and choosing a
 * context-menu item deletes that product locally and reruns Products from page 1.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsabex.app.AppData;
import com.evsabex.app.Resource;
import com.evsabex.db.DBHelper;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.adapter.SubProductGridAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishListingActivity extends Activity implements
		AdapterView.OnItemLongClickListener {
	/**
	 * adapter is built over jarr itself, so items that loadMoreListItems appends to jarr show up
	 * after notifyDataSetChanged without building a new adapter.
	 */
	SubProductGridAdapter adapter;
	JSONArray jarr;
	String result;
	private TextView addtocartItem;
	private DBHelper db;
     private ImageView cartImg;
     /**
      * Written by onItemLongClick and read by onContextItemSelected; it stays empty until a grid
      * cell has been long-pressed.
      */
     String sel_prod_id="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wishlist);
		db = new DBHelper(this);
		addtocartItem = (TextView) findViewById(R.id.addcartitem);
		// The badge is set here and again in onResume, so it is current after returning from the
		// checkout page.
		addtocartItem.setText("" + db.getCartCount());
		cartImg=(ImageView) findViewById(R.id.addcart);
		cartImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Intent checkoutPage = new Intent(WishListingActivity.this,
						CheckOutPage.class);
				startActivity(checkoutPage);
			}
		});
		try {
			TextView catlisttitle = (TextView) findViewById(R.id.catlisttitle);
			catlisttitle.setText("WishList");
		} catch (Exception e) {
			e.printStackTrace();
		}
		((ImageView) findViewById(R.id.logo))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent initial = new Intent(WishListingActivity.this,
								DashBoardActivity.class);
						// CLEAR_TOP with SINGLE_TOP brings back a running dashboard and closes the
						// activities above it, instead of stacking a second dashboard.
						initial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(initial);
					}
				});
		new Products().execute();

	}

	@Override
	protected void onResume() {
		super.onResume();
		addtocartItem.setText("" + db.getCartCount());
	}
	private void setLoadProduct()
	{
		Thread thread =  new Thread(null, loadMoreListItems);
		thread.start();

	}
	/**
	 * Next page to request; Products always fetches page 1, so paging starts at 2. For example,
	 * after pages 2 and 3 load, page is 4.
	 */
	int page=2;
	private Runnable loadMoreListItems = new Runnable() {
  			// Synchronized on this Runnable, so threads started by repeated scroll callbacks fetch
  			// one at a time. Each one reads page only after the previous fetch has advanced it.
  			public synchronized void run() {
  				String url = new Resource().GET_WISHLIST_API+new DBHelper(WishListingActivity.this).getWishList()+"&limit="+new Resource().LIMIT+"&page="+page;
  		
  				String result = HttpUtils.doGet(url);
  				if (result != null) {
 					try {
 						if (!result.trim().equals("")) 
 						{
 							// Advanced on the worker thread before the UI update is posted, so the
 							// next request asks for the following page even if this response fails
 							// to parse.
 							page++;
 							// jarr and the adapter are changed only on the UI thread, the thread
 							// the grid reads them from.
 							runOnUiThread(new Runnable() {
 			  					public void run() {
 			  						try {
			  							JSONArray j = new JSONArray(result);
			  							if(j!=null&&j.length()>0)
			  							{
			  							    for (int inc = 0; inc < j.length(); inc++) {
												jarr.put(j.getJSONObject(inc));
			  							    }
			  							}
			  							adapter.notifyDataSetChanged();
			  							
 			  						} catch (JSONException e) {
 			  							e.printStackTrace();
 			  						} catch (Exception e) {
 			  							e.printStackTrace();
 			  						}
 			  					}
 			  				});
 						}
 					} catch (Exception e) {
 						e.printStackTrace();
 					}
  				}
			}
		};


	class Products extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(WishListingActivity.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {  			 
			String url = new Resource().GET_WISHLIST_API+new DBHelper(WishListingActivity.this).getWishList()+"&page=1&limit="+new Resource().LIMIT;
		
			result = HttpUtils.doGet(url);
			try {
				// Cleared first so a response that fails to parse leaves jarr null. onPostExecute
				// then shows the empty state rather than the previous list.
				jarr = null;
				jarr = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (jarr != null && jarr.length() > 0) {
					adapter = new SubProductGridAdapter(WishListingActivity.this, jarr);
					((GridView) findViewById(R.id.progrid))
							.setAdapter(adapter);
					((GridView) findViewById(R.id.progrid))
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int pos, long id) {
											// The detail page opens only when the adapter's item
											// id matches the position. The tapped cell's
											// JSONObject is read from its view tag.
											if (pos == id) {
												JSONObject jb = (JSONObject) view
														.getTag();
												if (jb != null) {
			 										// Passed through a static field of
			 										// WishDetailActivity before that activity starts.
			 										WishDetailActivity.jsonobj = jb;
													Intent detail = new Intent(
															WishListingActivity.this,
															WishDetailActivity.class);
 													startActivity(detail);
												}
											}
										}
									});
					// The long-click listener returns false, so after it stores the product id the
					// registered context menu still opens.
					registerForContextMenu(((GridView) findViewById(R.id.progrid)));
					((GridView) findViewById(R.id.progrid)).setOnItemLongClickListener(WishListingActivity.this);
					((GridView) findViewById(R.id.progrid)).setOnScrollListener(new AbsListView.OnScrollListener() {
		 				
		 				@Override
		 				public void onScrollStateChanged(AbsListView view, int scrollState) {
		 					
		 				}
		 				
		 				@Override
		 				public void onScroll(AbsListView v, int firstVisibleItem,
		 						int visibleItemCount, int totalItemCount) {
		 					int lastInScreen = firstVisibleItem + visibleItemCount;
		 					
		 					// True when the last item is on screen. For example, firstVisibleItem
		 					// 6 plus 6 visible items equals a total of 12.
		 					if(lastInScreen == totalItemCount){
		 						try {
			 						// More pages are requested only while page does not pass the
			 						// count AppData derives from jarr.
			 						if(AppData.getTotalPage(jarr)>=page)
			 						{
			 							setLoadProduct();
			 						}
		 						}
		 						catch (Exception e) {
									 e.printStackTrace();
								}
		 					}
		 				}
		 			});
				} else {
					// An empty adapter replaces the old one, so removing the last wish-list entry
					// clears the grid.
					adapter = new SubProductGridAdapter(WishListingActivity.this, new JSONArray());
					((GridView) findViewById(R.id.progrid))
							.setAdapter(adapter);
					Toast.makeText(getApplicationContext(),
							"No items available.", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// In finally, so the dialog closes even when building the grid throws.
				pd.dismiss();
			}
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		 // Every context-menu item leads to this deletion, using the id stored by the last long
		 // press.
		 new DBHelper(this).deleteWishListOf(sel_prod_id);
		 // the list starts again from its first page
		 page = 2;
		 new Products().execute();
		 return super.onContextItemSelected(item);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {
			sel_prod_id = HttpUtils.getValueFromJObj((JSONObject)view.getTag(), "pid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

}
