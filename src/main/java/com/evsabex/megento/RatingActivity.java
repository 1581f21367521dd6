/*
 * Shows a product's reviews. onCreate stores an optional "prod_id" extra, sets the logo to return
 * to the dashboard and the write button to open either the login page or the review form, then
 * starts GetRating. GetRating shows a progress dialog, fetches the rating URL with the product id
 * appended on a background thread, and fills the list with a RatingAdapter built from the reply
 * parsed as a JSON array.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.evsabex.app.AppData;
import com.evsabex.app.Resource;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.adapter.RatingAdapter;

import org.json.JSONArray;

public class RatingActivity extends Activity {
    /**
     * Static, so the value outlives this activity instance: an open without "prod_id" reuses the
     * id stored by the previous open.
     */
    static String product_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_review);
        ((ImageView) findViewById(R.id.logo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent initial = new Intent(RatingActivity.this, DashBoardActivity.class);
                // CLEAR_TOP with SINGLE_TOP closes the activities above an existing dashboard and
                // reuses it instead of stacking a new one.
                initial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                RatingActivity.this.startActivity(initial);
            }
        });
        Bundle bund = getIntent().getExtras();
        if (bund != null && bund.containsKey("prod_id")) {
            product_id = bund.getString("prod_id");
        }
        ((Button) findViewById(R.id.write)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = RatingActivity.this.getSharedPreferences("com.example.megento", MODE_PRIVATE);
                // No stored user id means the user is not logged in yet
                if (prefs.getString("com.example.megento.pwd", "").equals("")) {
                    // AppData.cl records WriteReviewActivity as the screen for after login; the
                    // return stops the review form from also opening now.
                    AppData.cl = WriteReviewActivity.class;
                    RatingActivity.this.startActivity(new Intent(RatingActivity.this, LoginPage.class));
                    return;
                }
                RatingActivity.this.startActivity(new Intent(RatingActivity.this, WriteReviewActivity.class));
            }
        });
        // Started only after product_id is set, because doInBackground reads it.
        new GetRating().execute();
    }

    public class GetRating extends AsyncTask<String, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created here on the UI thread; each path through onPostExecute dismisses it.
            this.pd = new ProgressDialog(RatingActivity.this);
            this.pd.setMessage("Getting Reviews...");
            this.pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // product_id is empty until a "prod_id" extra is passed, so a first open without one
            // requests the bare rating URL.
            return HttpUtils.doGet(new Resource().GET_RATING_API + product_id);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    // A blank reply leaves the list as it was, while a JSON parse failure is
                    // caught and printed; the finally block closes the dialog in both cases.
                    if (!result.trim().equals("")) {
                        RatingAdapter adapter = new RatingAdapter(RatingActivity.this, new JSONArray(result));
                        ((ListView) RatingActivity.this.findViewById(R.id.list)).setAdapter(adapter);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    this.pd.dismiss();
                }
            } else {
                // A null reply fills no list, so only the dialog is closed.
                this.pd.dismiss();
            }
        }
    }
}
