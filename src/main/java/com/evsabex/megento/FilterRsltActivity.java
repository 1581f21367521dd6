/*
 * Fetches a filtered product list and shows it in a grid whose items open a product detail screen.
 * onCreate reads the "urlapd" extra, shows the cart count from DBHelper and starts the Products
 * task. The task calls FILTER_API with that extra on a background thread and parses the reply into
 * the shared jarr field, which onPostExecute reads on the UI thread to fill the grid, or to close
 * the screen when nothing came back. onResume refreshes the cart badge so items added on the
 * detail screen show up on return.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsabex.app.Resource;
import com.evsabex.db.DBHelper;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.adapter.SubProductGridAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterRsltActivity extends Activity {
    SubProductGridAdapter adapter;
    private ImageView cartImg;
    private TextView addtocartItem;
    private DBHelper db;
    /**
     * Raw response text of the filter request, written by the background task; onPostExecute uses
     * jarr rather than this field.
     */
    String result ;
    private String urlapd ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_rslt);
        db = new DBHelper(this);
        addtocartItem = (TextView) findViewById(R.id.addcartitem);
        addtocartItem.setText(db.getCartCount()+"");
        Bundle incoming = getIntent().getExtras();
        // The launching intent must carry a "urlapd" string; it is trimmed and appended verbatim
        // to FILTER_API, so it must already be in the form that endpoint expects.
        urlapd = incoming.getString("urlapd").trim();
        cartImg = (ImageView) findViewById(R.id.addcart);

        cartImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent checkoutPage = new Intent(FilterRsltActivity.this,CheckOutPage.class);
                startActivity(checkoutPage);
            }
        });

        new Products().execute();
    }

    /**
     * Set only when the response parses as a JSON array; if parsing fails it keeps its earlier
     * value, which is null on the first run, and onPostExecute then treats the result as empty.
     */
    JSONArray jarr;

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the count is set twice on first start, and again each
        // time the user returns from the cart or a detail screen.
        addtocartItem.setText(db.getCartCount()+"");
    }

    class Products extends AsyncTask<String, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(FilterRsltActivity.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {


            // A new Resource is built per request only to read FILTER_API; for example, a base
            // ending in "?" plus "cat=3" gives one query URL.
            String url = new Resource().FILTER_API + urlapd;
            result = HttpUtils.doGet(url);
            try {
                // A reply that is not a JSON array, such as an error page or an empty string,
                // lands in the catch and leaves jarr unset.
                jarr = new JSONArray(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Both a null array and a zero-length array count as "nothing found".
                if (jarr != null && jarr.length() > 0) {

                    adapter = new SubProductGridAdapter(FilterRsltActivity.this, jarr);
                    ((GridView) findViewById(R.id.progrid)).setAdapter(adapter);
                    ((GridView) findViewById(R.id.progrid)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // The click only proceeds when the adapter's row id equals its
                            // position.
                            if (position == id) {

                                // The row view's tag carries the product's JSONObject; a row
                                // without a tag is ignored.
                                JSONObject jb = (JSONObject) view.getTag();
                                if (jb != null) {
                                    // The product is handed over through ProGridActivity's static
                                    // field, so it must be assigned before startActivity for the
                                    // detail screen to read it.
                                    ProGridActivity.jsonobj = jb;
                                    Intent detail = new Intent(FilterRsltActivity.this, ProGridActivity.class);
                                    startActivity(detail);

                                }
                            }

                        }
                    });

                } else {
                    // The screen closes before the toast is shown; the toast uses the application
                    // context so it still appears after the activity is gone.
                    FilterRsltActivity.this.finish();
                    Toast.makeText(getApplicationContext(), "No items found.", Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, so the dialog closes even if building the adapter throws.
                pd.dismiss();

            }
        }
    }
}
