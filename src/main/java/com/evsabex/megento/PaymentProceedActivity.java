/*
 * Shows the order summary before paying and hands the grand total to the PayPal SDK. On creation
 * it checks the local cart through DBHelper and, if the cart holds items, runs CheckingPage.
 * CheckingPage posts the cart to the shop API and fills the static total_cost, subtotal and
 * shipping fields and the product list from the reply. The checkout button later reads total_cost
 * to build the PayPalPayment, and onActivityResult answers a confirmed payment by clearing the
 * cart. PayPalService is started in onCreate and stopped in onDestroy, so the two stay paired over
 * the activity's life.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsabex.app.Resource;
import com.evsabex.db.DBHelper;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.adapter.PaymentProceedAdapter;
import com.google.common.base.CharMatcher;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentProceedActivity extends Activity {

    /**
     * Static so other classes can reach the running instance; every onCreate reassigns it.
     */
    public static Activity act;
    ProgressDialog progress;
    /**
     * Shared between CheckingPage, which writes them from the server reply, and the checkout
     * button, which reads total_cost; they hold display strings, not numbers.
     */
    public static String total_cost,subtotal,shipping;
    public static String catid1;
    public static PaymentProceedAdapter ckadapter;
    public static ListView list;

    Button checkout;
    String id;
    String prefkey;

    Button edit;
    /**
     * Created in onCreate; its constructor resets the three totals to "0" before any reply
     * arrives.
     */
    CheckingPage checkingpage;


    /**
     * Passed as the environment extra to both PayPalService and PaymentActivity, so the service
     * and the payment screen use the same setting.
     */
    private static final String CONFIG_ENVIRONMENT = "mock";


    private static final String CONFIG_CLIENT_ID = "credential from developer.paypal.com";

    private static final String CONFIG_RECEIVER_EMAIL = "matching paypal email address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.payment_proceed);
        list = (ListView)findViewById(R.id.checkList);
        ImageView logoImg=(ImageView)findViewById(R.id.logo);
        logoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent initial = new Intent(PaymentProceedActivity.this, DashBoardActivity.class);
                initial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(initial);
            }
        });
        // Publishes this instance through the static field; onActivityResult uses it as the
        // DBHelper context.
        this.act =this;
        this.progress = new ProgressDialog(this);
        progress.setMessage("Initializing payment");
        checkout=(Button)findViewById(R.id.chkoutbtn);
        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps only the digits and dots of the displayed total before parsing, e.g.
                // "$1,250.00" becomes "1250.00". Until the reply arrives, total_cost is still "0"
                // from the CheckingPage constructor.
                PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(CharMatcher.is('.').or(CharMatcher.DIGIT)
                .retainFrom(total_cost)), "USD", "Demo Payment");
                Intent intent = new Intent(PaymentProceedActivity.this, PaymentActivity.class);

                intent.putExtra("com.paypal.android.sdk.environment", CONFIG_ENVIRONMENT);
                intent.putExtra("com.paypal.android.sdk.clientId", CONFIG_CLIENT_ID);
                intent.putExtra("com.paypal.android.sdk.receiverEmail", CONFIG_RECEIVER_EMAIL);
                intent.putExtra("com.paypal.android.sdk.clientId", "credential-from-developer.paypal.com");
                intent.putExtra("com.paypal.android.sdk.payerId", "your-customer-id-in-your-system");

                intent.putExtra("com.paypal.android.sdk.payment", thingToBuy);
                // Request code 0 is never checked in onActivityResult, which reacts to the result
                // code alone.
                startActivityForResult(intent, 0);

            }
        });
        checkingpage=new CheckingPage();
        DBHelper db = new DBHelper(this);
        String idsnqty=db.getIDQty();
        // A null or blank id/quantity string from the database means an empty cart, so no request
        // is sent and the screen closes.
        if (idsnqty!=null && !idsnqty.trim().equals("")) {
            checkingpage.execute();
        }
        else{
            Toast.makeText(getApplicationContext(), "No items in Cart.", Toast.LENGTH_LONG).show();
            finish();
        }
        // Runs even when finish was called above, because finish only schedules the close;
        // onDestroy then stops the service.
        Intent intent = new Intent(PaymentProceedActivity.this, PayPalService.class);
        intent.putExtra("com.paypal.android.sdk.environment", CONFIG_ENVIRONMENT);
        intent.putExtra("com.paypal.android.sdk.clientId", CONFIG_CLIENT_ID);
        intent.putExtra("com.paypal.android.sdk.receiverEmail", CONFIG_RECEIVER_EMAIL);

        startService(intent);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The confirmation extra may be absent even on RESULT_OK; in that case nothing else
            // happens.
            PaymentConfirmation confirm =
                    data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
            if (confirm != null) {
                try {
                    DBHelper db = new DBHelper(act);
                    // Clears the local cart only after PayPal confirms, then re-reads it to decide
                    // whether to reload the summary or close with a toast.
                    db.clearAllCart();
                    String idsnqty = db.getIDQty();
                    if (idsnqty != null && !idsnqty.trim().equals("")) {
                        checkingpage.execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "No items in Cart.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    // toString(4) pretty-prints with a four-space indent; its JSONException is the
                    // one caught below.
                    Log.i("paymentExample", confirm.toJSONObject().toString(4));
                } catch (JSONException e) {
                    Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i("paymentExample", "The user canceled.");
        } else if (resultCode == 2) {
            // Any result code other than OK, canceled or 2 falls through without a log.
            Log.i(
                    "paymentExample",
                    "An invalid payment was submitted. Please see the docs.");
        }

    }

    @Override
    public void onDestroy() {
        // Pairs with the startService call in onCreate.
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }

    public class CheckingPage extends AsyncTask<String,Void,String>
    {

        ProgressDialog pd;

        /**
         * Resets the shared totals so that figures from an earlier task are not kept while this
         * one waits for its reply.
         */
        public CheckingPage (){
            total_cost="0";
            subtotal="0";
            shipping="0";
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(PaymentProceedActivity.this);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(String... str) {

            // Two Resource instances are made only to read BASE_URL and API_PATH; the endpoint
            // file name is appended to their concatenation.
            String url=new Resource().BASE_URL+ new Resource().API_PATH+"magento_api_new.php";
            HashMap<String,String> maps=new HashMap<>();
            maps.put("task","placeOrder55");
            maps.put("shippingCode","flatrate_flatrate");
            // The coupon comes from the static CheckOutPage.code, so it is whatever that screen
            // stored last.
            maps.put("couponCode", CheckOutPage.code);
            try {
                DBHelper db=new DBHelper(PaymentProceedActivity.this);
                // If the cart JSON can't be built, the exception is only logged and the request
                // goes out without cartData.
                maps.put("cartData",db.getJson().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns the raw response body; all parsing happens on the UI thread in
            // onPostExecute.
            return HttpUtils.doPost(maps, url);
        }
        @Override
        protected void onPostExecute(String resultObj) {
            super.onPostExecute(resultObj);

            try {

                JSONObject jsonobj=null;
                // A reply that is not valid JSON leaves jsonobj null, which the check below treats
                // like an empty cart.
                try {
                    jsonobj = new JSONObject(resultObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jsonobj != null && jsonobj.length() > 0) {
                    // The "cart" object is required: if it is missing, getJSONObject throws and
                    // the outer catch only logs, leaving the text views unset and the totals at
                    // "0".
                    jsonobj = jsonobj.getJSONObject("cart");
                    total_cost = HttpUtils.getValueFromJObj(jsonobj, "grand_total");
                    subtotal = HttpUtils.getValueFromJObj(jsonobj, "subtotal");
                    // Shipping and coupon are optional; a missing shipping object keeps the "0"
                    // set by the constructor.
                    if(!jsonobj.isNull("shipping")) {
                        JSONObject shippingobj = jsonobj.getJSONObject("shipping");
                        shipping = HttpUtils.getValueFromJObj(shippingobj, "rate");
                    }
                    String discount="";
                    if(!jsonobj.isNull("coupon")) {
                        JSONObject couponobj = jsonobj.getJSONObject("coupon");
                        discount = HttpUtils.getValueFromJObj(couponobj, "discount");
                    }
                    ((TextView)findViewById(R.id.grandTot)).setText(total_cost);
                    ((TextView)findViewById(R.id.shipping)).setText(shipping);
                    ((TextView) findViewById(R.id.subtot)).setText(subtotal);
                    ((TextView)findViewById(R.id.discount)).setVisibility(View.GONE);
                    ((TextView)findViewById(R.id.discount_label)).setVisibility(View.GONE);
                    // The discount is shown only when its digits form a positive number: "-5.00"
                    // gives "500" and is shown, "0.00" gives "000" = 0 and stays hidden. An absent
                    // coupon leaves "", whose parse throws and is swallowed, so the discount stays
                    // hidden.
                    try {
                        if(Integer.parseInt(CharMatcher.DIGIT.retainFrom(discount))>0){
                            ((TextView)findViewById(R.id.discount)).setVisibility(View.VISIBLE);
                            ((TextView)findViewById(R.id.discount_label)).setVisibility(View.VISIBLE);
                            ((TextView)findViewById(R.id.discount)).setText(discount);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    JSONArray jarray = jsonobj.getJSONArray("products");
                    if(jarray!=null) {
                        ckadapter = new PaymentProceedAdapter(PaymentProceedActivity.this, R.layout.checkout_adapter, jarray);
                    }
                    else{
                        ckadapter = new PaymentProceedAdapter(PaymentProceedActivity.this, R.layout.checkout_adapter,new JSONArray());
                    }
                    // The list is a static field, and the adapter is also kept in the static
                    // ckadapter, so other classes can reach both.
                    list.setAdapter(ckadapter);
                } else {
                    Toast.makeText(PaymentProceedActivity.this, "No Products in cart", Toast.LENGTH_LONG).show();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            finally{
                // Dismissed in finally so the loading dialog closes whether parsing succeeds,
                // fails, or the screen finishes.
                pd.dismiss();
            }

        }

    }
}
