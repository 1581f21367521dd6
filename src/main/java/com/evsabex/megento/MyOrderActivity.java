/*
 * Shows the signed-in user's orders in a list. onCreate shows the cart count and starts
 * GetMyOrder, which appends the user id that LoginPage saved in the same "com.example.megento"
 * preferences to GET_ORDER_API. The reply is parsed as a JSON array and handed to OrdersAdapter.
 * The logo returns to the dashboard.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.app.Resource;
import com.evsabex.db.DBHelper;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.adapter.OrdersAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class MyOrderActivity extends Activity {
    OrdersAdapter ckadapter;
    SharedPreferences prefs;
    private DBHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orders);
        db = new DBHelper(this);
        ((TextView) findViewById(R.id.addcartitem)).setText(db.getCartCount()
                + "");
        // Same file and mode as LoginPage uses, so the id it saved is visible here.
        prefs = getSharedPreferences(
                "com.example.megento", MODE_PRIVATE);
        ((ImageView) findViewById(R.id.logo))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent initial = new Intent(MyOrderActivity.this,
                                DashBoardActivity.class);
                        initial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(initial);
                    }
                });
        new GetMyOrder().execute();
    }

    public class GetMyOrder extends AsyncTask<String, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MyOrderActivity.this);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // If no id was ever stored, an empty string is appended, so the request goes to the
            // bare GET_ORDER_API URL.
            return HttpUtils.doGet(new Resource().GET_ORDER_API
                    + prefs.getString("com.example.megento.pwd", ""));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // A reply that is not a JSON array throws here, leaving the list without an
                // adapter and so empty.
                JSONArray jarray = new JSONArray(result);
                ckadapter = new OrdersAdapter(MyOrderActivity.this,
                        R.layout.checkout_adapter, jarray);
                ((ListView) findViewById(R.id.listv)).setAdapter(ckadapter);

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not parsing succeeded, so the loading dialog always closes.
                pd.dismiss();
            }

        }
    }

}
