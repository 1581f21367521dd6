/*
 * Shows one product from the static JSON object that callers set before starting this screen, with
 * a rotating image gallery, price, stock, rating and a cart badge read from the local database.
 * onCreate fills the views, starts the gallery loop, wires the buttons and then calls setSpinner
 * to build one spinner per configurable attribute. Picking a value in a spinner records it in the
 * attribute map and starts an Attribute task that fetches the options for the next spinner and
 * enables it. Add to cart asks for a quantity and writes a row to the database only when every
 * spinner has a value and stock covers the quantity.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evsabex.app.Resource;
import com.evsabex.db.DBHelper;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.adapter.ImageAdapter;
import com.evsabex.megento.adapter.NewSpinnerAdapter;
import com.evsabex.megento.adapter.SlowGallery;
import com.evsabex.megento.adapter.SpinnerAdapter;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishDetailActivity extends Activity {
	Spinner states;
	/**
	 * Must be set before the activity starts; onCreate, setSpinner and the Attribute task all read
	 * it.
	 */
	public static JSONObject jsonobj;
	String val;
	Button review_click, addtocart;
	RatingBar rating_bar;
	/**
	 * Code of the first configurable attribute, sent with every option request no matter which
	 * spinner started it.
	 */
	static String attrCode;
 	LinearLayout linearlayout;
	static public String product_id="";
	SlowGallery click_img;
	TextView addtocartItem;
	DBHelper db;
	View layout;
	private ImageView cartImg ;
	String[] imageUrls = {""};
/**
 * Number of attribute spinners built; isAllSelected compares the attribute map against it.
 */
int spinner_count=0;
	/**
	 * Dependent spinners keyed by their attribute label; Attribute.onPostExecute looks them up by
	 * that label, so labels must be unique.
	 */
	HashMap<String, Spinner> spinner_list = new HashMap<String, Spinner>();
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			changeImage();
		}
	};
	int galary_pos = 0;
	/**
	 * Chosen option per attribute id; its entries become the cart's attribute string.
	 */
	HashMap<String, String> attribute = new HashMap<String, String>();
/**
 * Shows the current position, advances it with wrap-around and reschedules itself, so one call
 * keeps the gallery rotating; with three images the positions run 0, 1, 2, 0.
 */
public void changeImage()
	{
		SlowGallery gallery1 = (SlowGallery) findViewById(R.id.detail_img1);
		
			gallery1.setSelection(galary_pos);
		if(galary_pos==imageUrls.length-1){
			galary_pos=0;
		}else
		{
			galary_pos=galary_pos+1;
		}
		
		// IMAGE_CHANGER_TIME is taken as seconds and turned into the milliseconds postDelayed
		// expects.
		handler.postDelayed(runnable, new Resource().IMAGE_CHANGER_TIME * 1000);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desc);
		try {
			// A missing or malformed gallery array is caught below and leaves imageUrls as its
			// single-entry default.
			JSONArray jr = jsonobj.getJSONArray("image_gallary");
			imageUrls = new String[jr.length()];
			for (int i = 0; i < jr.length(); i++) {
				imageUrls[i] = jr.getJSONObject(i).getString("image");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		click_img = (SlowGallery) findViewById(R.id.detail_img1);
		click_img.setAdapter(new ImageAdapter(WishDetailActivity.this,
				imageUrls));
	
		click_img.setHorizontalFadingEdgeEnabled(false);
		click_img.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the rotation in step with an image the user selects by hand.
				galary_pos = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		click_img.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the full-screen gallery at the tapped image, passing all URLs.
				Intent in = new Intent(WishDetailActivity.this,
						GalleryView.class);
				Bundle bund = new Bundle();
				bund.putInt("position", position);
				bund.putStringArray("images", imageUrls);
				in.putExtras(bund);
				startActivity(in);

			}
		});
		((Button) findViewById(R.id.wish_list)).setVisibility(View.GONE);

		/*
		 * Timer task changes image displays smooth transition
		 * animation.
		 */
		runnable.run();
		/*
		 * Defines Review Button and assign value to it using JSON ids
		 */
		review_click = (Button) findViewById(R.id.review);
		addtocart = (Button) findViewById(R.id.add_to_cart);

		addtocartItem = (TextView) findViewById(R.id.addcartitem);

		db = new DBHelper(WishDetailActivity.this);

		TextView txt = (TextView) findViewById(R.id.catlisttitle);
		txt.setSelected(true);
		// The badge shows the number the database reports, and onResume refreshes it after other
		// screens change the cart.
		addtocartItem.setText(db.getCartCount() + "");
		cartImg = (ImageView) findViewById(R.id.addcart);
		cartImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent checkoutPage = new Intent(WishDetailActivity.this,
						CheckOutPage.class);
				startActivity(checkoutPage);
				overridePendingTransition(R.anim.rail, R.anim.fade);

			}
		});

		/*
		 * Assign value to all elements of layout from the product
		 * JSON object.
		 */

		if (jsonobj != null) {

			try {
				product_id = HttpUtils.getValueFromJObj(jsonobj, "pid");
				((TextView) findViewById(R.id.catlisttitle))
						.setText(HttpUtils.getValueFromJObj(jsonobj, "name"));
				((TextView) findViewById(R.id.detail_title))
						.setText(HttpUtils.getValueFromJObj(jsonobj, "name"));
				((TextView) findViewById(R.id.detail_price)).setText(HttpUtils
						.getValueFromJObj(jsonobj.getJSONObject("price"), "regular_price"));
				((TextView) findViewById(R.id.stock)).setText("Available : "
						+ HttpUtils.getValueFromJObj(jsonobj, "inStock"));
				((TextView) findViewById(R.id.detail_desc)).setText(HttpUtils
						.getValueFromJObj(jsonobj, "desc"));
				((Button) findViewById(R.id.review)).setText("Review ("
						+ getValueFromJObj(jsonobj, "reviewCount") + ")");
				// reviewSummary is divided by 20 with integer division, so "90" gives 4 stars and
				// "0" gives 0; an unparsable value leaves 0.
				int ratingval = 0;
				try {
					ratingval = Integer
							.parseInt(HttpUtils.getValueFromJObj(jsonobj,
									"reviewSummary")) / 20;
				} catch (Exception e) {
					e.printStackTrace();
				}
				((RatingBar) findViewById(R.id.detail_rating))
						.setRating(ratingval);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Only reached when no product object was supplied.
			Toast.makeText(getApplicationContext(), "No Records", Toast.LENGTH_LONG)
					.show();
		}
		/*
		 * Goto Review Activity directly via passing product id
		 */
		review_click.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(WishDetailActivity.this,
						RatingActivity.class);
				Bundle bund = new Bundle();
				bund.putString("prod_id", product_id);
				in.putExtras(bund);
				startActivity(in);
			}
		});

		/*
		 * Asks for the item count and adds the product with the
		 * selected attributes to the cart
		 */
		try{
		addtocart.setOnClickListener(new OnClickListener() {
			// These initializers run while the listener is built, so a non-numeric pid throws
			// here, is caught below and leaves the button with no listener.
			private int id = Integer.parseInt(HttpUtils.getValueFromJObj(
					jsonobj, "pid"));
			private String Name = HttpUtils.getValueFromJObj(jsonobj, "name");
			private String Price = HttpUtils.getValueFromJObj(jsonobj, "price");
			private String ImageUrl = HttpUtils.getValueFromJObj(jsonobj,
					"image");
			private String ReviewCount = HttpUtils.getValueFromJObj(jsonobj,
					"reviewCount");
			private String ReviewSummary = "";
			private String Available = "";
			private String InStock = "";
			private String ShotDesc = "";
			private String Desc = "";

			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert1 = new AlertDialog.Builder(
						WishDetailActivity.this);

				// Numeric field prefilled with 1 as the quantity prompt.
				final EditText input1 = new EditText(WishDetailActivity.this);
				alert1.setView(input1);
				input1.setText("1");
				input1.setInputType(InputType.TYPE_CLASS_NUMBER);
				alert1.setMessage("Enter the No of Item");
				alert1.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String value = input1.getText().toString()
										.trim();
								HashMap<String, String> map_val = new HashMap<String, String>();

								// Builds "id:option;" pairs, such as {"92":"15"} giving "92:15;";
								// HashMap order decides the order of the pairs.
								Set<String> keys = attribute.keySet();
								String all_attrib = "";
								for (String key : keys) {
									all_attrib = all_attrib + key + ":"
											+ attribute.get(key) + ";";
								}
								int stock=0;
								// A non-numeric or missing stock value keeps stock at 0, so the
								// quantity check below reports no stock.
								try {
									stock = Integer.parseInt(HttpUtils
											.getValueFromJObj(jsonobj,
													"inStock"));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The checks run in this order: empty or zero, then more than two digits
								// (100 and up), then unselected attributes, then stock. Only input
								// that passes all of them reaches the cart database.
								if (value.equals("") || value.matches("0+")) {
									Toast.makeText(getApplicationContext(),
											"Pls Enter a no of item",
											Toast.LENGTH_LONG).show();
								} else if (value.length() > 2) {
									Toast.makeText(getApplicationContext(),
											"Sorry you have enter more then 99",
											Toast.LENGTH_LONG).show();
								}
								else if (!isAllSelected())
								{
									Toast.makeText(getApplicationContext(),
											"Select attribute",
											Toast.LENGTH_LONG).show();
								}
								else if(stock<Integer.parseInt(value)){

									if(stock==0)
									{
										Toast.makeText(WishDetailActivity.this,"No stock available.",Toast.LENGTH_LONG).show();
									}
									else{
										Toast.makeText(WishDetailActivity.this,"Only "+stock+" product available in stock.",Toast.LENGTH_LONG).show();
									}									
								}
								else {
									map_val.put("id", "" + id);
									map_val.put("Name", Name);
									map_val.put("Price", Price);
									map_val.put("ImageUrl", ImageUrl);
									map_val.put("ReviewCount", ReviewCount);
									map_val.put("ReviewSummary", ReviewSummary);
									map_val.put("Available", Available);
									map_val.put("InStock", InStock);
									map_val.put("ShotDesc", ShotDesc);
									map_val.put("Desc", Desc);
									
									map_val.put("value", value);
									map_val.put("attribute", all_attrib);
									// Only this branch writes to the cart; the badge is then
									// reloaded from the database count.
									db.addtodatabase(map_val);
									addtocartItem.setText(db.getCartCount()
											+ "");
								}
							}
						});

				alert1.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
				alert1.show();
			}
		});
		
		}
		catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the click listeners are set; it is the only place that fills spinner_count
		// and spinner_list.
		setSpinner();
		
		/*
		 * Logo Home Redirection
		 */
		((ImageView) findViewById(R.id.logo)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent initial = new Intent(WishDetailActivity.this,
						DashBoardActivity.class);
				// Returns to an existing dashboard instance and drops the activities above it
				// rather than stacking a new one.
				initial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(initial);

			}
		});

	}
	/**
	 * True when each built spinner has a recorded option; with no configurable attributes both
	 * counts are 0, so it passes.
	 */
	private boolean isAllSelected()
	{
		
		return(attribute.size()==spinner_count); 
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the badge when coming back from checkout or other screens that change the
		// cart.
		addtocartItem.setText(db.getCartCount() + "");
	}

	/*
	 * Set Spinner Variants see the variants from sample data of
	 * magento page.
	 */
	private void setSpinner() {
		JSONArray jarr=new JSONArray();
		linearlayout = new LinearLayout(this);
		linearlayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearlayout.setLayoutParams(layoutparams);
		try {
			// A product without confAttr keeps the empty array, and no spinners are added.
			if(!jsonobj.isNull("confAttr"))
			{
				jarr=jsonobj.getJSONArray("confAttr");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if(jarr.length()>0)
		{
			try {
				TextView text = new TextView(this);
				Spinner spinner = new Spinner(this);
				spinner.setLayoutParams(layoutparams);
	 
				final JSONArray temparray=jarr;
				// The first attribute's spinner is always enabled and populated from its own
				// options; the others start disabled.
				JSONObject jb = jarr.getJSONObject(0);
				text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				text.setText(HttpUtils.getValueFromJObj(jb, "label"));
				text.setTextColor(Color.BLACK);
				attrCode= HttpUtils.getValueFromJObj(jb, "attribute_code");
				final String attribute_id= HttpUtils.getValueFromJObj(jb, "attribute_id");
				final JSONArray newjarr = jb.getJSONArray("options");
				SpinnerAdapter adapter = new SpinnerAdapter(
						WishDetailActivity.this, R.layout.spinnerlayout, newjarr);
				spinner.setAdapter(adapter);
				spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							// A tag of "-1" marks the no-selection row of the adapter.
							String gid = view.getTag().toString().trim();
							if (!gid.equals("-1")) {
								attribute.put(attribute_id, gid);
								// Fetches options for the spinner of the second attribute,
								// filtered by the chosen option.
								new Attribute(gid,temparray.getJSONObject(1).getString("label")).execute();
							} else {
								/*
								 * Nothing selected: reset and disable all
								 * dependent spinners.
								 */

								attribute.clear();

								Set<String> keys = spinner_list.keySet();
								for (String key : keys) {
									spinner_list.get(key).setSelection(0);
									attribute.remove(key);
									spinner_list.get(key).setEnabled(false);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
				linearlayout.addView(text);
				linearlayout.addView(spinner);
				spinner_count++;
				final JSONArray njarr=jarr;
				for (int j = 1; j < jarr.length(); j++) {
					// From the second attribute on, label and spinner pairs stack vertically
					// instead of sitting side by side.
					linearlayout.setOrientation(LinearLayout.VERTICAL);
					final Spinner spinner1 = new Spinner(this);
					spinner1.setLayoutParams(layoutparams);
					spinner1.setEnabled(false);
					spinner_list.put(jarr.getJSONObject(j).getString("label"),
							spinner1);
					final	String ide= jarr.getJSONObject(j).getString("attribute_id");
					// Index of the attribute after this one; with three attributes, spinner 1
					// loads index 2 and spinner 2 gets 3, equal to the length, so it loads
					// nothing.
					final int curr_val=j+1;
					spinner1
							.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									try {
										String gid = view.getTag().toString()
												.trim();
										if (!gid.equals("-1")) {
											attribute.put(ide, gid);
											if(njarr.length()!=curr_val)
											{
												new Attribute(gid,temparray.getJSONObject(curr_val).getString("label")).execute();	
											}
										}
										else
										{
											// Choosing the empty row removes this attribute, so
											// isAllSelected fails until it is picked again.
											attribute.remove(ide);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});
					JSONObject jb1 = jarr.getJSONObject(j);
					TextView text1 = new TextView(this);
					text1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					text1.setTextColor(Color.BLACK);
					text1.setText(HttpUtils.getValueFromJObj(jb1, "label"));
					linearlayout.addView(text1);
					linearlayout.addView(spinner1);
					spinner_count++;
					
				}
				((LinearLayout) findViewById(R.id.spinners))
						.addView(linearlayout);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		
			
		}
	}

	/*
	 * Returns the value for the key, or "0" when it is missing or
	 * null.
	 */

	public static String getValueFromJObj(JSONObject jb, String key)
			throws JSONException {
		// jb.getString also returns numbers and booleans in string form, so numeric fields can be
		// parsed by callers.
		String returnstring = "0";

		if (!jb.isNull(key)) {
			returnstring = jb.getString(key);
		}
		return returnstring;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (runnable != null) {
			if(handler!=null){
			// Stops the gallery loop; without this the posted runnable keeps calling changeImage
			// after the screen is gone.
			handler.removeCallbacks(runnable);
			}
		} 
		System.gc();
	}
	/**
	 * Loads option lists for one dependent spinner: a progress dialog shows on the UI thread, the
	 * request runs in the background, and the result fills and enables the spinner found by label.
	 */
	public class Attribute extends AsyncTask<String, Void, String> {

		private int id;
		String group_id;
		String label;
		ProgressDialog pd;
		
		public Attribute(String group_id,String label) {
			this.group_id=group_id;
			this.label=label;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(WishDetailActivity.this);
			pd.setMessage("Loading...");
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				// If pid cannot be parsed, id stays 0 and the request still goes out with
				// product_id=0.
				id = Integer.parseInt(HttpUtils.getValueFromJObj(jsonobj, "pid"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The query carries the first attribute code, the chosen option id and the product id.
			return HttpUtils.doGet(new Resource().GET_ATTRIBUTE_API+"attribute_code="+attrCode+"&option="+ group_id+"&product_id="+id);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONArray jarr;
			
			try {
				jarr=new JSONArray(result);
				Spinner spinner = spinner_list.get(label);
				// The options for the dependent spinner are read from element 1 of the response
				// array.
				JSONArray jarray=jarr.getJSONObject(1).getJSONArray("options");
				NewSpinnerAdapter adapter = new NewSpinnerAdapter(
						WishDetailActivity.this, R.layout.spinnerlayout,jarray);
				spinner.setAdapter(adapter);
				spinner.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// The dialog closes even when the response cannot be parsed.
				pd.dismiss();
			}
		}
	}
}
