/*
 * Shows the cart as priced by the server and lets the user apply a coupon, remove items and go on
 * to checkout. Each load runs CheckingPage, which posts the cart from DBHelper with the entered
 * coupon. On reply it fills the total, the product list and the static total_cost, subtotal and
 * shipping fields. An empty local cart closes the screen with a message before any request is
 * made. A confirmed long-press deletion reloads the cart by running the spare task kept in
 * checkingpage.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsabex.app.AppData;
import com.evsabex.app.Resource;
import com.evsabex.db.DBHelper;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.adapter.CheckOutAdapter;
import com.google.common.base.CharMatcher;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutPage extends Activity {
	/**
	 * Static totals: each CheckingPage constructor resets them to "0", and the reply sets them
	 * from its cart object.
	 */
	public static String total_cost;
	public static String subtotal;
	public static String shipping;
	public static CheckOutAdapter ckadapter;
	public static ListView list;
	public static String code = "";
	public static String catid1;
	Button edit;
	Button checkout;
	String id;
	String prefkey;
	public static CheckingPage checkingpage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_out);

		list = (ListView) findViewById(R.id.checkList);
		Button apply = (Button) findViewById(R.id.apply);
		apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DBHelper dbhelper = new DBHelper(CheckOutPage.this);
				String idsnqty = dbhelper.getIDQty();
				// A null or blank id-quantity string from DBHelper means the cart is empty.
				if (idsnqty != null && !idsnqty.trim().equals("")) {
					code = ((EditText) findViewById(R.id.edittxt)).getText()
							.toString().trim();
					// A code is posted only when it has more than four characters after trimming:
					// abcd is refused, abcde is sent.
					if (code.equals("")) {
						Toast.makeText(getApplicationContext(),
								"Please Enter a Coupon code ", Toast.LENGTH_LONG)
								.show();
					} else if (code.length() <= 4) {
						Toast.makeText(getApplicationContext(),
								"Please Enter Correct Coupon code ",
								Toast.LENGTH_LONG).show();
					}

					else {
						new CheckingPage().execute();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"No items in Cart.", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});

		ImageView logo = (ImageView) findViewById(R.id.logo);
		logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent initial = new Intent(CheckOutPage.this,
						DashBoardActivity.class);
				initial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(initial);
			}
		});

		checkout = (Button) findViewById(R.id.chkoutbtn);
		checkout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences prefs = getSharedPreferences(
						"com.example.megento", MODE_PRIVATE);
				// Login state comes only from the user id stored under this key. An empty value
				// counts as not logged in.
				String key = "com.example.megento.pwd";
				prefkey = prefs.getString(key, "");

				// Not logged in: go through the login page, then on to shipping
				if (prefkey.equals("")) {
					AppData.cl = ShippingAddress.class;
					Intent login = new Intent(CheckOutPage.this,
							LoginPage.class);
					startActivity(login);
				} else {
					Intent shippingPage = new Intent(CheckOutPage.this,
							ShippingAddress.class);
					startActivity(shippingPage);
				}
			}
		});

		DBHelper dbhelper = new DBHelper(CheckOutPage.this);
		String idsnqty = dbhelper.getIDQty();
		if (idsnqty != null && !idsnqty.trim().equals("")) {
			// Loading starts here. onResume runs right after and repeats the coupon checks, so an
			// empty field on first open also shows the coupon prompt.
			new CheckingPage().execute();
		} else {
			Toast.makeText(getApplicationContext(), "No items in Cart.",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DBHelper dbhelper = new DBHelper(CheckOutPage.this);
		String idsnqty = dbhelper.getIDQty();
		// On every return, the cart is reloaded only when the field holds a code longer than four
		// characters. Otherwise the screen prompts, or closes if the cart is empty.
		if (idsnqty != null && !idsnqty.trim().equals("")) {
			code = ((EditText) findViewById(R.id.edittxt)).getText().toString()
					.trim();
			if (code.equals("")) {
				Toast.makeText(getApplicationContext(),
						"Please Enter a Coupon code ", Toast.LENGTH_LONG)
						.show();
			} else if (code.length() <= 4) {
				Toast.makeText(getApplicationContext(),
						"Please Enter Correct Coupon code ", Toast.LENGTH_LONG)
						.show();
			}

			else {
				new CheckingPage().execute();
			}
		} else {
			Toast.makeText(getApplicationContext(), "No items in Cart.",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	public class CheckingPage extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		/**
		 * Building any instance zeroes the shared totals, including the spare made in
		 * onPreExecute, before the reply sets them again.
		 */
		public CheckingPage() {
			total_cost = "0";
			subtotal = "0";
			shipping = "0";

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(CheckOutPage.this);
			pd.setMessage("Loading...");
			pd.show();
			// An AsyncTask can be executed only once, so a fresh unexecuted instance is kept here
			// for the delete dialog to run.
			checkingpage = new CheckingPage();
		}

		@Override
		protected String doInBackground(String... params) {

			// The coupon is read from the field when the task runs, not from the static code. The
			// first load from onCreate therefore sends whatever the field holds, even empty.
			String code = ((EditText) findViewById(R.id.edittxt)).getText()
					.toString().trim();

			String url = new Resource().BASE_URL
					+ new Resource().API_PATH
					+ "magento_api_new.php";

			HashMap<String, String> pairs = new HashMap<String, String>();

			pairs.put("task", "placeOrder55");
			pairs.put("shippingCode", "flatrate_flatrate");
			pairs.put("couponCode", code);

			DBHelper dbhelper = new DBHelper(CheckOutPage.this);

			// If the cart cannot be turned into JSON, the error is printed and the request goes
			// out without cartData.
			try {
				String json = dbhelper.getJson().toString();
				pairs.put("cartData", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return HttpUtils.doPost(pairs, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject jsonobj = null;
			try {
				try {
					// A null or non-JSON reply leaves jsonobj null, which the next check treats
					// like an empty reply.
					jsonobj = new JSONObject(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (jsonobj == null || jsonobj.length() <= 0) {

					pd.dismiss();
					Toast.makeText(CheckOutPage.this, "No Products in cart",
							Toast.LENGTH_LONG).show();
					finish();
				} else {
					pd.dismiss();
					// From here on, a missing cart, grand_total, subtotal or shipping.rate throws
					// JSONException, caught below after the dialog is already dismissed.
					jsonobj = jsonobj.getJSONObject("cart");
					((TextView) findViewById(R.id.TextView01)).setText(jsonobj
							.getString("grand_total"));
					total_cost = jsonobj.getString("grand_total");

					subtotal = jsonobj.getString("subtotal");
					shipping = jsonobj.getJSONObject("shipping").getString(
							"rate");

					list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Each row's tag holds the product id, which DBHelper.delete uses as
							// its key.
							String pid = arg1.getTag().toString().trim();
							AlertDialog.Builder alert = new AlertDialog.Builder(
									CheckOutPage.this);

							alert.setIcon(R.drawable.logo_a);
							alert.setTitle("Are You Sure");
							alert.setMessage("Delete this Record")
									.setCancelable(false)
									.setPositiveButton(
											"Yes",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													DBHelper dh = new DBHelper(
															CheckOutPage.this);
													dh.delete(pid);

													// Runs the spare task to fetch new totals. The
													// adapter is refreshed now, but the new list appears
													// only when that task's reply sets a new adapter.
													checkingpage.execute();
													ckadapter
															.notifyDataSetChanged();

												}
											})
									.setNegativeButton(
											"No",
											new DialogInterface.OnClickListener() {
												public void onClick(
														final DialogInterface dialog,
														final int id) {
													dialog.cancel();
												}
											});
							AlertDialog ad = alert.create();
							ad.show();
							// Returning false reports the long click as not consumed.
							return false;
						}
					});

					JSONArray jarray = jsonobj.getJSONArray("products");
					if (jarray != null) {
						ckadapter = new CheckOutAdapter(CheckOutPage.this,
								jarray);
					} else {
						ckadapter = new CheckOutAdapter(CheckOutPage.this,
								new JSONArray());
					}
					list.setAdapter(ckadapter);

					// Only the digits of coupon.discount count, so "-10.50" is valid. A null
					// coupon, or a discount with no digit other than zero, clears the field and
					// reports invalid.
					if (!((EditText) findViewById(R.id.edittxt)).getText()
							.toString().trim().equals("")) {
						// The coupon is judged only when the field is non-empty. Any exception
						// while judging it is dropped with no message.
						try {
							if (!jsonobj.isNull("coupon")) {
								if (CharMatcher.inRange('1', '9')
										.matchesAnyOf(HttpUtils
														.getValueFromJObj(
																jsonobj.getJSONObject("coupon"),
																"discount"))) {
									Toast.makeText(
											getApplicationContext(),
											"Valid Coupon.", Toast.LENGTH_LONG)
											.show();
								} else {
									((EditText) findViewById(R.id.edittxt))
											.setText("");
									// With the field cleared, a later onResume asks for a code
									// instead of sending the rejected one again.
									Toast.makeText(getApplicationContext(),
											"Invalid Coupon.",
											Toast.LENGTH_LONG).show();
								}
							} else {
								((EditText) findViewById(R.id.edittxt))
										.setText("");
								Toast.makeText(getApplicationContext(),
										"Invalid Coupon.", Toast.LENGTH_LONG)
										.show();
							}

						} catch (Exception e) {
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
