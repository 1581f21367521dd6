/*
 * Shows one category's products in a grid and loads further pages as the user scrolls to the end.
 * The Products task fetches page 1 into jarr and builds the adapter over it. The scroll listener
 * starts the loadMoreListItems runnable on a new thread. That runnable fetches the page numbered
 * by page, appends its items to jarr on the UI thread and advances page. A tapped item's JSON is
 * handed to ProGridActivity through a static field, and the cart badge is refreshed from DBHelper
 * on create and on resume.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.app.AppData;
import com.evsabex.app.Resource;
import com.evsabex.db.DBHelper;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.adapter.SubProductGridAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProGrid extends Activity {

    private DBHelper db;
    private ImageView cartImg;
    private TextView addtocartItem;
    String result;
    private String cat_id, name;
    JSONArray jarr;
    /**
     * Next page to fetch; starts at 2 because Products always loads page 1 itself.
     */
    int page = 2;
    SubProductGridAdapter adapter;

    //This runnable class loads the next set of items
    private Runnable loadMoreListItems = new Runnable() {
        @Override
        public synchronized void run() {
            String url=new Resource().SPECIFIC_PRODUCT_API +cat_id+"&page="+page;
            String result=HttpUtils.doGet(url);
            // A null or blank reply returns here without advancing page, so the next scroll asks
            // for the same page again.
            if(result==null || result.trim().equals(""))
                return;
            // Advanced on the worker thread before the UI update is posted, so a waiting thread
            // asks for the following page.
            page++;
            try{
                ProGrid.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray j=new JSONArray(result);
                            if(j!=null && j.length()>0){
                                for(int inc=0;inc<j.length();inc++){
                                    // Items are appended to the jarr array that was passed to the
                                    // adapter, and the adapter is then told its data changed.
                                    jarr.put(j.getJSONObject(inc));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progrid);
        db = new DBHelper(this);
        addtocartItem=(TextView)findViewById(R.id.addcartitem);
        // The count is shown as text; onResume repeats this so that returning from the cart screen
        // updates it.
        addtocartItem.setText(""+db.getCartCount());
        ImageView logoImg=(ImageView)findViewById(R.id.logo);
        logoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent initial = new Intent(ProGrid.this, DashBoardActivity.class);
                initial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(initial);
            }
        });
        Bundle b = getIntent().getExtras();
        // The launching intent must carry "id" and "name" extras; both are trimmed, and the id
        // goes into every product URL.
        cat_id = b.getString("id").trim();
        name = b.getString("name").trim();
        cartImg=(ImageView)findViewById(R.id.addcart);
        cartImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent checkoutPage=new Intent(ProGrid.this,CheckOutPage.class);
                startActivity(checkoutPage);
            }
        });
        ImageView filterImg=(ImageView)findViewById(R.id.filter);
        filterImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent filterPage=new Intent(ProGrid.this,FilterActivity.class);
                Bundle bund=new Bundle();
                // The filter screen receives the category id under the key "catid".
                bund.putString("catid",cat_id);
                filterPage.putExtras(bund);
                startActivity(filterPage);
            }
        });
        try {
            ((TextView) findViewById(R.id.catlisttitle)).setText(name);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        new Products().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        addtocartItem.setText(""+db.getCartCount());
    }
    private void setLoadProduct() {
        // Each call starts a new thread; the synchronized run keeps them from overlapping.
        Thread thread =  new Thread(null, loadMoreListItems);
        thread.start();
    }

    class Products extends AsyncTask<String,Void,String>
    {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(ProGrid.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(String... str) {
            // Page 1 URL for the category; later pages come from loadMoreListItems.
            String url=new Resource().SPECIFIC_PRODUCT_API +cat_id+"&page=1";
            Log.e("url","women>>"+url);
            result=HttpUtils.doGet(url);
            try {
                // On a parse failure jarr keeps its previous value, and the adapter is then built
                // from that value.
                jarr=new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String resultObj) {
            super.onPostExecute(resultObj);
            try {
                adapter = new SubProductGridAdapter(ProGrid.this, jarr);
                ((GridView) findViewById(R.id.progrid)).setAdapter(adapter);
                ((GridView) findViewById(R.id.progrid)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Opens the details only when the position equals the row id. The item's
                        // JSON is read from the view tag and passed through the static
                        // ProGridActivity.jsonobj, not through the intent.
                        if (i == l) {
                            JSONObject jb = (JSONObject) view.getTag();
                            if (jb != null) {
                                ProGridActivity.jsonobj = jb;
                                Intent detail = new Intent(ProGrid.this, ProGridActivity.class);
                                startActivity(detail);
                            }
                        }
                    }

                });
                ((GridView) findViewById(R.id.progrid)).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {

                    }

                    @Override
                    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // E.g. first visible item 12 plus 8 visible equals a total of 20, so the
                        // end is on screen; onScroll keeps firing while it stays there.
                        int lastInScreen = firstVisibleItem + visibleItemCount;

                        //is the end of the grid visible?
                        if (lastInScreen == totalItemCount) {
                            try {
                                // Loads more only while AppData.getTotalPage reports at least as
                                // many pages as the next page number; an exception from that check
                                // is logged and the load is skipped.
                                if (AppData.getTotalPage(jarr) >= page) {
                                    setLoadProduct();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // The loading dialog closes only after the grid and its listeners are set up.
                pd.dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }
}
