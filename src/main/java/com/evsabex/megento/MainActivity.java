/*
 * Start screen that loads three feeds at once and then builds a tabbed pager. onCreate shows a
 * progress dialog and queues the category, best-seller and new-arrival requests on one Volley
 * queue. Each response or error calls proceed, which counts completions and, after the third,
 * dismisses the dialog and builds one page per entry in AppData.page_titles. Successful responses
 * are kept as raw strings in static fields, so they outlive this instance. The cart badge is
 * refreshed on resume, and the queue is stopped when the activity is destroyed.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsabex.app.AppData;
import com.evsabex.app.Resource;
import com.evsabex.db.DBHelper;
import com.evsabex.megento.adapter.MainPageFlipperAdapter;
import com.evsabex.tabs.ViewPagerTabs;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends Activity {

    /**
     * Counts finished requests, success or failure; only the third completion builds the pager.
     */
    int proceed_count = 0;
    private DBHelper db;
    ProgressDialog progress;
    private RequestQueue queue;
    View vi;

    /**
     * Raw response bodies; on a failed request the matching field keeps whatever it held before,
     * which is null on a fresh process.
     */
    public static String categories, best_sellers, new_arrivals;

    //tabs
    ViewPagerTabs tabs;
    ViewPager view_pager;
    /**
     * Page to open once the pager exists, taken from the optional "pg" extra; 0 means the first
     * page.
     */
    private int tab_to_select = 0;

    //pager
    MainPageFlipperAdapter page_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Bundle incoming = getIntent().getExtras();
        if (incoming != null && incoming.containsKey("pg"))
            tab_to_select = incoming.getInt("pg");

        db = new DBHelper(this);
        ((TextView) findViewById(R.id.addcartitem)).setText(db
                .getCartCount() + "");

        progress = new ProgressDialog(MainActivity.this);
        progress.setMessage("Loading...");
        // The dialog cannot be dismissed by touching outside it, so it stays until proceed closes
        // it.
        progress.setCanceledOnTouchOutside(false);
        progress.show();


        // All three requests are queued together and finish in any order, which is why completion
        // is counted rather than chained.
        queue = Volley.newRequestQueue(this);
        queue.add(categories_request);
        queue.add(best_sellers_request);
        queue.add(new_arrivals_request);


        ((ImageView) findViewById(R.id.addcart))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent checkoutPage = new Intent(MainActivity.this,
                                CheckOutPage.class);

                        startActivity(checkoutPage);

                    }

                });

        ((ImageView) findViewById(R.id.search)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSearchRequested();
            }
        });
    }

    /**
     * Built as field initializers before onCreate runs; this Volley constructor issues a GET and
     * delivers both callbacks on the main thread.
     */
    StringRequest categories_request = new StringRequest(new Resource().CATEGORY_API, new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            categories = response;
            proceed();
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Failures also count toward the three completions, so the dialog never waits forever
            // on one failed feed.
            proceed();
        }
    });

    /**
     * Asks for the first page of best sellers by appending "1" to BEST_BUY.
     */
    StringRequest best_sellers_request = new StringRequest(new Resource().BEST_BUY + "1", new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            best_sellers = response;
            proceed();
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            proceed();
        }
    });

    StringRequest new_arrivals_request = new StringRequest(new Resource().PRODUCT_API + "1", new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.e("tag", "productapi--" + new Resource().PRODUCT_API);
            new_arrivals = response;
            proceed();
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            proceed();
        }
    });


    HashMap<String, String> map = new HashMap<String, String>();


    private void setPager(ArrayList<HashMap<String, String>> arr) {
        if (arr != null && arr.size() > 0) {
            view_pager = (ViewPager) findViewById(R.id.pager);
            page_adapter = new MainPageFlipperAdapter(MainActivity.this, arr);
            view_pager.setAdapter(page_adapter);

            tabs = (ViewPagerTabs) findViewById(R.id.pager_title_strip);
            tabs.setViewPager(view_pager);
            // A new pager already starts on page 0, so only another index needs an explicit jump.
            if (tab_to_select != 0)
                view_pager.setCurrentItem(tab_to_select);

            // Lets the tab strip redraw its titles after the adapter has been attached.
            tabs.notifyDatasetChanged();
        } else
            Toast.makeText(getApplicationContext(), "Please check the internet connection", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens the wish list, since the chosen item is not checked.
        Intent in = new Intent(MainActivity.this,
                WishListingActivity.class);
        startActivity(in);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.addcartitem)).setText(db
                .getCartCount() + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so pending responses are not delivered to this destroyed activity.
        queue.stop();
    }

    // called once per finished request; builds the pager after all three
    private void proceed() {
        proceed_count++;
        // Uses >= so any callback after the third would rebuild the pager rather than be skipped.
        if (proceed_count >= 3) {
            progress.dismiss();
            ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
            int index = 0;
            // Pages come from the fixed title list, not from the responses; each map holds one
            // "title" entry, added in list order.
            for (String drw : AppData.page_titles) {
                map = new HashMap<String, String>();
                map.put("title", drw);
                arr.add(index++, map);
            }
            setPager(arr);
        }
    }
}
