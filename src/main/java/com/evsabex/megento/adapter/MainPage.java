/*
 * Fills the three home pages: a category list at position 0, a best-seller list at 1 and a
 * new-arrivals grid at 2, each parsed from a JSON string held on MainActivity. Clicking an entry
 * opens a screen chosen from the row's JSONObject tag. Both product pages load more as the user
 * scrolls to the end. A scroll listener records the page in the item field and starts a thread on
 * loadMoreListItems, which fetches the next page and appends its objects to that page's array on
 * the UI thread.
 */
package com.evsabex.megento.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.evsabex.app.AppData;
import com.evsabex.app.Resource;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.CatListActivity;
import com.evsabex.megento.MainActivity;
import com.evsabex.megento.ProGrid;
import com.evsabex.megento.ProGridActivity;
import com.evsabex.megento.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPage {
	/**
	 * Backing arrays handed to the best-seller and new-arrivals adapters; later pages are appended
	 * to them in place.
	 */
	JSONArray json_data1;
	JSONArray json_data2;
	/**
	 * Next page to request. It starts at 2 because the initial array counts as the first page, and
	 * it advances once a page is fetched.
	 */
	int featured_prod_page=2;
	int product_page=2;
	Activity activity;
	View view;
	SubFeaturedListAdapter featureadapter;
	SubProductGridAdapter productadapter;
	
	/**
	 * Which page the next loadMoreListItems run serves: 1 for best sellers, 2 for new arrivals. It
	 * is set just before a thread starts and read when the runnable runs.
	 */
	int item;
	
	/**
	 * Each instance fills one page chosen by pos; a pos outside 0 to 2 leaves the view untouched.
	 */
	public void setView(int pos, View view, final Activity act) throws JSONException {
		this.activity=act;
		try {
			if(pos==0) {
				JSONArray json_data=new JSONArray(MainActivity.categories);
				 SubCatFeaturedListAdapter adapter=new SubCatFeaturedListAdapter(act, json_data);
				((ListView)view.findViewById(R.id.list)).setAdapter(adapter);
				((ListView)view.findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						categoryClickAction(itemView, act);
						
					}
				});
			}
			else if(pos==1) {
				json_data1=new JSONArray(MainActivity.best_sellers);
				 featureadapter=new SubFeaturedListAdapter(act, json_data1);
				 ((ListView)view.findViewById(R.id.list)).setAdapter(featureadapter);
				 ((ListView)view.findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						productClickAction(itemView, act);
					}
				 });
				 ((ListView)view.findViewById(R.id.list)).setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						
					}
					@Override
					public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// Index one past the last visible row. It equals totalItemCount only when
						// the final row is on screen, e.g. 5 rows visible from row 10 of 15 gives
						// 15.
						int lastInScreen = firstVisibleItem + visibleItemCount;
						
						if(lastInScreen == totalItemCount){
							try {
								// Loading stops once the counter passes the total page count: with
								// getTotalPage giving 3, pages 2 and 3 are fetched and a counter
								// of 4 ends it.
								if(AppData.getTotalPage(json_data1)>=featured_prod_page) {
									setLoadFeatured(view,pos);
								}
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
					}
				 });
			}
			else if(pos==2){
				json_data2=new JSONArray(MainActivity.new_arrivals);
				 productadapter=new SubProductGridAdapter(act, json_data2);
				 ((GridView)view.findViewById(R.id.progrid)).setAdapter(productadapter);
				 ((GridView)view.findViewById(R.id.progrid)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						productClickAction(itemView, act);
					}
				 });
				 ((GridView)view.findViewById(R.id.progrid)).setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}
					@Override
					public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						int lastInScreen = firstVisibleItem + visibleItemCount;
						if(lastInScreen == totalItemCount){
							try {
								if(AppData.getTotalPage(json_data2)>=product_page) {
									setLoadProduct(view,pos);
								}
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
					}
				 });
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A "hasChildren" value of "true" (trimmed) opens CatListActivity; "false" opens ProGrid with
	 * the category's "id" and "name" as extras. Any other value, or a null tag, does nothing.
	 */
	private void categoryClickAction(View itemView,Activity act) {
		try {
			JSONObject jb=(JSONObject) itemView.getTag();
			if(jb!=null) {
				if(HttpUtils.getValueFromJObj(jb, "hasChildren").trim().equals("true")) {
					// Handed over through a static field rather than the intent, so it must be set
					// before startActivity.
					CatListActivity.jsonobj=jb;
					Intent detail=new Intent(act, CatListActivity.class);
					act.startActivity(detail);
				}
				else if(HttpUtils.getValueFromJObj(jb, "hasChildren").trim().equals("false")) {
					Intent detail = new Intent(activity, ProGrid.class);
					Bundle bund = new Bundle();
					bund.putString("id",HttpUtils.getValueFromJObj(jb, "id"));
					bund.putString("name",HttpUtils.getValueFromJObj(jb, "name"));
					detail.putExtras(bund);
					activity.startActivity(detail);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stores the clicked row's JSONObject tag in ProGridActivity.jsonobj and opens that activity.
	 * A null tag does nothing, and a tag of another type is caught and printed.
	 */
	public static void productClickAction(View itemView, Activity act) {
		try {
			JSONObject jb=(JSONObject) itemView.getTag();
			if(jb!=null) {
				ProGridActivity.jsonobj=jb;
				Intent detail=new Intent(act, ProGridActivity.class);
				act.startActivity(detail);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Synchronized on this single Runnable, so runs started by repeated scroll events execute one
	 * after another. The URL is the endpoint plus the page number, e.g. best-seller page 3 is
	 * BEST_BUY followed by "3".
	 */
	private Runnable loadMoreListItems = new Runnable() {
        @Override
        public synchronized void run()
        {
        	String url="";
        	if(item==1) {
        		url=new Resource().BEST_BUY+featured_prod_page;
        	}
        	else if(item==2) {
        		url=new Resource().PRODUCT_API+product_page;
        	}
        	
        	String result=HttpUtils.doGet(url);
        	if(result!=null) {
        		try {
        			// A null or blank response leaves the page counter unchanged, so the
        			// same page is requested on the next scroll to the end.
        			if(!result.trim().equals("")) {
        				// one page was loaded, move on to the next one here, so that a scroll that
        				// waits on this synchronized runnable asks for the next page, not this one again
        				if(item==1) {
        					featured_prod_page++;
        				}
        				else if(item==2) {
        					product_page++;
        				}
        				// Views may only change on the UI thread, so parsing and appending are
        				// posted there. item is read again when this task runs, not when it was
        				// posted.
        				activity.runOnUiThread(new Runnable() {
        					@Override
        					public void run() {
        						try {
        							JSONArray j=new JSONArray(result);
        							if(j!=null && j.length()>0) {
        								for(int inc=0;inc<j.length();inc++) {
        									if(item==1) {
        										// Appends at the current end, so the new page
        										// follows the rows already shown.
        										json_data1.put(json_data1.length(),j.getJSONObject(inc));
        										try {
        											featureadapter.notifyDataSetChanged();
        										}catch (Exception e) {
        											e.printStackTrace();
        										}
        									}
        									else if(item==2) {
        										json_data2.put(json_data2.length(),j.getJSONObject(inc));
        										try {
        											productadapter.notifyDataSetChanged();
        										}catch (Exception e) {
        											e.printStackTrace();
        										}
        									}
        								}
        							}
        						}catch (JSONException e) {
        							e.printStackTrace();
        						}
        					}
        				});
        			}
        		}catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        }
	};
	
	/**
	 * Records the page and view for loadMoreListItems, then runs it on a new thread so the network
	 * request stays off the UI thread.
	 */
	private void setLoadFeatured(View view,int item) {
		this.view=view;
		this.item=item;
		Thread thread =  new Thread(null, loadMoreListItems);
        thread.start();
	}
	/**
	 * Same as setLoadFeatured; callers pass the grid's position as item.
	 */
	private void setLoadProduct(View view,int item) {
		this.view=view;
		this.item=item;
		Thread thread =  new Thread(null, loadMoreListItems);
        thread.start();
	}
}
