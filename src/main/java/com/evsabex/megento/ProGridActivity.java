/*
 * Shows one product's detail screen, built from the static jsonobj that the caller sets before
 * starting the activity. An image gallery advances itself through a Handler loop. Text fields show
 * name, price, stock, description and rating. Buttons save to the wishlist or cart through
 * DBHelper. Chained attribute spinners are filled by Attribute tasks, and a related-products strip
 * is loaded by GetRelated. Opening a related product overwrites the shared jsonobj and product_id,
 * so onResume restores them from shown and shown_id. setSpinner runs last in onCreate and also
 * reads jsonobj.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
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
import com.evsabex.megento.adapter.RelatedProductGridAdapter;
import com.evsabex.megento.adapter.SlowGallery;
import com.evsabex.megento.adapter.SpinnerAdapter;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProGridActivity extends Activity{
	/**
	 * Shared input for the screen; onCreate, the wishlist and cart handlers, setSpinner and
	 * Attribute all read it, and a related-product click replaces it before starting a new
	 * instance.
	 */
	public static JSONObject jsonobj;
	LinearLayout linearlayout;
	String attrCode;
	TextView addtocartItem;
	/**
	 * Id of the product on screen; the review button passes it to RatingActivity, and onResume
	 * resets it to shown_id.
	 */
	public  static String product_id="";
	DBHelper db;
	/**
	 * Starts as one empty entry so changeImage has a length to wrap on before onCreate fills it
	 * from image_gallary.
	 */
	String[] imageUrls ={""};
	String relate_prod = "";
	/**
	 * Number of attribute spinners built by setSpinner; isAllSelected compares it with the size of
	 * attribute.
	 */
	int spinner_count= 0;
	/**
	 * Holds only the dependent spinners (second attribute onward), keyed by attribute label;
	 * Attribute finds the spinner to fill by that label.
	 */
	HashMap<String,Spinner> spinner_list = new  HashMap<String, Spinner>();
	RatingBar rating_bar;
	private ImageView cartImg;
	// This screen's own product: a related product opened from here replaces the shared one.
	JSONObject shown;
	String shown_id;
	Handler handler = new Handler();
	
	// Advances the image gallery and reschedules itself.
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			changeImage();
		}

	};
	
	/**
	 * Shows galary_pos, then advances it with wrap-around: with 3 images the positions run 0, 1,
	 * 2, 0. It then schedules itself again, so the loop continues until onDestroy removes the
	 * callback.
	 */
	public void changeImage(){
		((SlowGallery) findViewById(R.id.detail_img1))
		.setSelection(galary_pos);
		if (galary_pos == imageUrls.length - 1) {
			galary_pos = 0;
		} else {
			galary_pos++;
		}
		// IMAGE_CHANGER_TIME is multiplied by 1000 because postDelayed takes milliseconds.
		handler.postDelayed(runnable, new Resource().IMAGE_CHANGER_TIME * 1000);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desc);
		// Captured first so onResume can restore this product after a related-product screen has
		// replaced the shared jsonobj.
		shown = jsonobj;
		try {
			// If image_gallary is missing, the exception is caught and imageUrls keeps its single
			// empty entry; if a later entry fails inside the loop, the remaining slots stay null.
			JSONArray jr = jsonobj.getJSONArray("image_gallary");
			imageUrls = new String[jr.length()];
			for (int i = 0; i < jr.length(); i++) {
				imageUrls[i] = jr.getJSONObject(i).getString("image");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		 click_img = (SlowGallery) findViewById(R.id.detail_img1);
		
		 
		 click_img.setAdapter(new ImageAdapter(this, imageUrls));
		 
		 click_img.setHorizontalFadingEdgeEnabled(false);

		
		 click_img.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			 // Keeps the auto-advance in step with manual swipes, so the next tick continues from
			 // the image the user chose.
			 galary_pos = position;
			}

		 public void onNothingSelected(AdapterView<?> parent) {
			}
			});
		 click_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			     // Opens the full-screen viewer with the whole URL list and the tapped index.
			     Intent in = new Intent(ProGridActivity.this,GalleryView.class);
			     Bundle bund = new Bundle();
			     bund.putInt("position", position);
			     bund.putStringArray("images", imageUrls);
			     in.putExtras(bund);
			     startActivity(in);
			    }
			 });
		 ((ImageView)findViewById(R.id.logo)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent initial = new Intent(ProGridActivity.this,DashBoardActivity.class);
					// CLEAR_TOP with SINGLE_TOP goes back to the dashboard already in the stack
					// and closes the screens above it, instead of stacking a new copy.
					initial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(initial);
			}
			});
		 ((Button)findViewById(R.id.wish_list)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v){
					try {
						// A true result means the product was newly stored; any other result is
						// reported as already in the wishlist.
						if(new DBHelper(ProGridActivity.this).addtowishlist(HttpUtils.getValueFromJObj(jsonobj, "pid"))){
							Toast.makeText(getApplicationContext(), "Added to wishlist.",Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(getApplicationContext(), "Already added to wishlist.",Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			});
		 // Called directly rather than posted, so the first image is selected at once and the
		 // delayed loop starts here.
		 runnable.run();
		review_click=(Button) findViewById(R.id.review);
		addtocart = (Button) findViewById(R.id.add_to_cart);
		addtocartItem = (TextView) findViewById(R.id.addcartitem);
		db = new DBHelper(this);
		TextView txt = (TextView) findViewById(R.id.catlisttitle);
		txt.setSelected(true);
		// The cart badge shows the row count from the local database; onResume and the add-to-cart
		// path refresh it.
		addtocartItem.setText(""+db.getCartCount());
		cartImg=(ImageView)findViewById(R.id.addcart);
		cartImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent checkoutPage = new Intent(ProGridActivity.this,CheckOutPage.class);
				startActivity(checkoutPage);
				overridePendingTransition(R.anim.rail, R.anim.fade);
			}
		});

		 if(jsonobj != null){
			try {
				product_id = HttpUtils.getValueFromJObj(jsonobj, "pid");
				((TextView)findViewById(R.id.catlisttitle)).setText(HttpUtils.getValueFromJObj(jsonobj, "name"));
				((TextView)findViewById(R.id.detail_title)).setText(HttpUtils.getValueFromJObj(jsonobj, "name"));
				// With a special_price, the regular price is struck through and the special price
				// is shown beside it; with no price object, a placeholder text is shown.
				if(!jsonobj.isNull("price")){
				JSONObject jjb = jsonobj.getJSONObject("price");
				((TextView)findViewById(R.id.detail_price)).setText(HttpUtils.getValueFromJObj(jjb, "regular_price"));
				if(!jjb.isNull("special_price")){
					((TextView)findViewById(R.id.detail_price)).setPaintFlags(((TextView)findViewById(R.id.detail_price)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					((TextView)findViewById(R.id.special_price)).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.special_price)).setText(HttpUtils.getValueFromJObj(jjb, "special_price"));
				}
				}else{
					((TextView)findViewById(R.id.detail_price)).setText("Price N/A.");
				}
				((TextView)findViewById(R.id.stock)).setText("Available : "+HttpUtils.getValueFromJObj(jsonobj, "inStock"));
				((TextView)findViewById(R.id.detail_desc)).setText(HttpUtils.getValueFromJObj(jsonobj, "desc"));
				((Button)findViewById(R.id.review)).setText("Review ("+getValueFromJObj(jsonobj,"reviewCount")+ ")");
				// The value is a JSON array in text form. For example ["12","15"] loses its outer
				// brackets and quotes and becomes 12,15, which GetRelated appends to the
				// related-products URL.
				String related = HttpUtils.getValueFromJObj(jsonobj, "relatedProducts");
				relate_prod=related.substring(1,related.length()-1).replaceAll("\"", "");
				// The related list is requested only when at least one id remains after stripping.
				if(!relate_prod.trim().equals("")){
					new GetRelated().execute();
				}
				int ratingval =0;
				try{
					// Divided by 20 to turn the summary into stars: 80 gives 4, and 90 also gives
					// 4 because of integer division. If parsing fails, the rating stays 0.
					ratingval=Integer.parseInt(HttpUtils.getValueFromJObj(jsonobj, "reviewSummary"))/20;
				}catch (Exception e) {
					e.printStackTrace();
				}
				((RatingBar)findViewById(R.id.detail_rating)).setRating(ratingval);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		 }
		 else{
				Toast.makeText(getApplicationContext(), "No Records", Toast.LENGTH_LONG).show();
			}
		 // Set after product_id has been read from this product, so onResume can put it back.
		 shown_id = product_id;
		 review_click.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in=new Intent(ProGridActivity.this,RatingActivity.class);
					Bundle bund = new Bundle();
					bund.putString("prod_id",product_id);
					in.putExtras(bund);
					startActivity(in);
					
				}
			});
		 try{
			 addtocart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
						try{
							// A non-numeric pid throws here, and the exception is caught below, so
							// no quantity dialog is shown.
							final int id =Integer.parseInt(HttpUtils.getValueFromJObj(jsonobj, "pid"));
							final String Name = HttpUtils.getValueFromJObj(jsonobj, "name");
							final String Price = HttpUtils.getValueFromJObj(jsonobj, "price");
							final String ImageUrl = HttpUtils.getValueFromJObj(jsonobj, "image");
							final String ReviewCount =HttpUtils.getValueFromJObj(jsonobj, "reviewCount");
							 
							AlertDialog.Builder alert = new AlertDialog.Builder(ProGridActivity.this);
							 final EditText input = new EditText(ProGridActivity.this);
							 alert.setView(input);
							 input.setText("1");
							 input.setInputType(InputType.TYPE_CLASS_NUMBER);
							 
							 alert.setMessage("Enter the No of Item");
							 alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int whichButton) {
								 String value = input.getText().toString().trim();
								  final HashMap<String,String> map_val = new HashMap<String,String>();
								  // Builds attribute pairs as "id:option;" in HashMap order, for
								  // example "92:5;135:8;", and stores them with the cart row.
								  Set<String> keys = attribute.keySet();
							  String all_attrib="";
							  for (String key : keys) {
								  all_attrib+=key+":"+attribute.get(key)+";";
						    }
							  // If inStock cannot be parsed, stock stays 0 and the later check
							  // reports that none is available.
							  int stock =0;
							  try {
									stock=Integer.parseInt(HttpUtils.getValueFromJObj(jsonobj, "inStock"));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							  // The checks run in order: blank or all zeros, more than two digits
							  // (so at most 99), an attribute not yet chosen, then a quantity
							  // above stock. Only input that passes all four is added to the cart.
							  if(value.equals("") || value.matches("0+")){
								  Toast.makeText(getApplicationContext(), "Pls Enter a no of item", Toast.LENGTH_LONG).show();
							  }
							  else if(value.length()>2 ){
								  Toast.makeText(getApplicationContext(), "Sorry you have enter more then 99", Toast.LENGTH_LONG).show();
							  }
							  else if(!isAllSelected()){
								  Toast.makeText(getApplicationContext(), "Select attribute", Toast.LENGTH_LONG).show();
							  }
							  else if(stock<Integer.parseInt(value)){
									if(stock==0){
										Toast.makeText(ProGridActivity.this, "No stock available.", Toast.LENGTH_LONG).show();
									}else{
										Toast.makeText(ProGridActivity.this, "Only " + stock + " product available in stock.", Toast.LENGTH_LONG).show();
									}
							  }
							  
							  else{
								  // These key names are what addtodatabase receives; several
								  // detail fields are stored as empty strings.
								  map_val.put("id", ""+id);
								  map_val.put("Name", Name);
								  map_val.put("Price", Price);
								  map_val.put("ImageUrl", ImageUrl);
								  map_val.put("ReviewCount", ReviewCount);
								  map_val.put("ReviewSummary", "");
								  map_val.put("Available", "");
								  map_val.put("InStock", "");
								  map_val.put("ShotDesc", "");
								  map_val.put("Desc", "");
								  map_val.put("value", value);
								  map_val.put("attribute", all_attrib);
								 // The count before the insert is compared with the count after
								 // it, and the confirmation dialog appears only when the insert
								 // changed the count.
								 int previous_count = db.getCartCount();
								 db.addtodatabase(map_val);
								 addtocartItem.setText(""+db.getCartCount());
								 if(previous_count!= db.getCartCount()){
									 AlertDialog.Builder alertbox = new AlertDialog.Builder(ProGridActivity.this);
							  alertbox.setTitle(getString(R.string.app_name));
							  alertbox.setIcon(R.drawable.logo_a);
							  alertbox.setMessage("Product added to Cart.");
							  alertbox.setPositiveButton("Continue Shopping", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface arg0, int arg1) {
						  	// Continue Shopping closes this screen and returns to the previous
						  	// one.
						  	ProGridActivity.this.finish();
					  }
				  });
							  alertbox.setNegativeButton("Checkout", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int arg1) {
										Intent checkoutPage = new Intent(ProGridActivity.this,CheckOutPage.class);
										startActivity(checkoutPage);
									}
								});
							  alertbox.show();
							  }
							  }
							 }
				  });
							  alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int whichButton) {
							      dialog.cancel();
							      
							    }
							  });
							  alert.show();
						}catch (JSONException e){
							e.printStackTrace();
						}catch (Exception e){
							e.printStackTrace();
						}
				}
			});
			}catch (NumberFormatException e) {
				e.printStackTrace();
			}catch (Exception e){
				e.printStackTrace();
			}
		 
		 setSpinner();
	}
	/**
	 * True when every spinner has an entry in attribute. For example, 3 spinners need 3 keys; the
	 * count is compared, not which ids are present.
	 */
	private boolean isAllSelected() {
		return attribute.size()==spinner_count;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Restores this screen's product, because a related-product screen started from here set
		// the shared fields to another product. The badge is refreshed because the cart may have
		// changed meanwhile.
		jsonobj = shown;
		product_id = shown_id;
		addtocartItem.setText(""+db.getCartCount());
	}

	/**
	 * Maps attribute_id to the option id chosen for it; the cart line text is built from this map.
	 */
	HashMap<String,String> attribute = new HashMap<String, String>();
	
	/**
	 * The first confAttr entry gets an enabled spinner with its own options. Each later entry gets
	 * a disabled spinner that an Attribute task fills after the spinner before it has a choice.
	 */
	private void setSpinner() {
		JSONArray jarr = new JSONArray();
		
		linearlayout=new LinearLayout(this);
		linearlayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		linearlayout.setLayoutParams(layoutparams);
		try {
			// Without confAttr, jarr stays empty, no spinner is built and spinner_count stays 0,
			// so isAllSelected is true.
			if(!jsonobj.isNull("confAttr")){
			jarr = jsonobj.getJSONArray("confAttr");}
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if(jarr.length()>0){
		try {
			TextView text = new TextView(this);
			Spinner  spinner = new Spinner(this);
			spinner.setLayoutParams(layoutparams);
			JSONObject jb = jarr.getJSONObject(0);
			text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			text.setText(HttpUtils.getValueFromJObj(jb, "label"));
			text.setTextColor(Color.BLACK);
			// Set only from the first attribute. Every Attribute request sends this code.
			attrCode= HttpUtils.getValueFromJObj(jb, "attribute_code"); 
			final String attribute_id = HttpUtils.getValueFromJObj(jb, "attribute_id");
			JSONArray newjarr = jb.getJSONArray("options");
			SpinnerAdapter adapter = new SpinnerAdapter(this,
					R.layout.spinnerlayout, newjarr );
			spinner.setAdapter(adapter);
			final JSONArray temparray  = jarr;
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				  @Override
				  public void onItemSelected(AdapterView<?> parent,
				    View view, int position, long id) {
					try {
				  // The selected row's tag holds the option id; a tag of "-1" is treated as no
				  // choice.
				  String gid = view.getTag().toString().trim();
				  if(!gid.equals("-1")){
					  attribute.put(attribute_id, gid);
					  // A choice in the first spinner loads options for the attribute at index 1.
					  // With only one attribute, that lookup throws and is caught, but the choice
					  // is already stored.
					  new Attribute(gid,temparray.getJSONObject(1).getString("label")).execute();
					 
				  }else{
					   // Going back to no choice clears every stored selection and resets and
					   // disables all dependent spinners, since their options depended on this
					   // choice.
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
			final JSONArray njarr = jarr;
			for(int j=1;j<jarr.length();j++)
			{
				// With a single attribute the layout stays horizontal, so the label sits beside its
				// spinner.
				linearlayout.setOrientation(LinearLayout.VERTICAL);
				Spinner spinner1=new Spinner(this);
				spinner1.setLayoutParams(layoutparams);
				spinner1.setEnabled(false);
				// Keyed by label, so it must match the label that Attribute later looks up; two
				// attributes with the same label would share one entry.
				spinner_list.put(jarr.getJSONObject(j).getString("label"), spinner1);
				final String ide = jarr.getJSONObject(j).getString("attribute_id");
				// Index of the next attribute; for j=1 it is 2. For the last spinner, curr_val
				// equals the array length, so no further request is made.
				final int curr_val = j+1;
				spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					  @Override
					  public void onItemSelected(AdapterView<?> parent,
					    View view, int position, long id) {
						try {
					  String gid = view.getTag().toString().trim();
					  if(!gid.equals("-1")){
						  attribute.put(ide, gid);
						  if(njarr.length()!=curr_val){
							  new Attribute(gid,temparray.getJSONObject(curr_val).getString("label")).execute();
						  }
						  
					  }else{
						   // Clearing a dependent spinner removes only its own entry; later
						   // spinners keep their options and choices.
						   attribute.remove(ide);
						   
					  }
						} catch (Exception e) {
							e.printStackTrace();
						}
					  }
					  @Override
					  public void onNothingSelected(AdapterView<?> parent) {
						  
						  
					  }
					 });
				
				JSONObject jb1=jarr.getJSONObject(j);
				TextView text1=new TextView(this);
				text1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				text1.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			text1.setTextColor(Color.BLACK);
				text1.setText(HttpUtils.getValueFromJObj(jb1, "label"));
				linearlayout.addView(text1);
				linearlayout.addView(spinner1);
				spinner_count++;
				
			} ((LinearLayout)findViewById(R.id.spinners)).addView(linearlayout);
			
			
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
	      }
	      
	    }
	/**
	 * Fetches the options for one dependent spinner from the option just chosen, the first
	 * attribute's code and the product id. It shows a progress dialog during the request and fills
	 * the spinner named by label.
	 */
	public class Attribute extends AsyncTask<String, Void, String>{

		ProgressDialog pd;
		String group_id;
		String label;
		private int id;
		public Attribute(String group_id,String label){
				this.group_id= group_id;
				this.label = label;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ProGridActivity.this);
			pd.setMessage("Loading...");
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				// If pid is not numeric, id stays 0 and the request still goes out with
				// product_id=0.
				id = Integer.parseInt(HttpUtils.getValueFromJObj(jsonobj, "pid"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return HttpUtils.doGet(new Resource().GET_ATTRIBUTE_API +"attribute_code="+attrCode+"&option="+ group_id+"&product_id="+id);
			
			}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONArray jarr = new JSONArray(result);
				Spinner spinner = spinner_list.get(label);
				// The options for the next spinner are read from the object at index 1 of the
				// response array.
				JSONArray jarray = jarr.getJSONObject(1).getJSONArray("options");
				NewSpinnerAdapter adapter = new NewSpinnerAdapter(ProGridActivity.this,
						R.layout.spinnerlayout, jarray);
				spinner.setAdapter(adapter);
				spinner.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Placed in finally so the dialog closes even when the response does not parse.
				pd.dismiss();
			}
		}
		
	}
	/**
	 * Loads the related products for the ids in relate_prod into the gallery. A tap opens them in
	 * a new instance of this activity.
	 */
	public class GetRelated extends AsyncTask<String, Void, String>{

		String group_id;
		String label;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			return HttpUtils.doGet(new Resource().GET_RELATED_API +relate_prod);
			
			}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONArray jarr = new JSONArray(result);
				RelatedProductGridAdapter adapter = new RelatedProductGridAdapter(ProGridActivity.this,jarr);
				((Gallery) findViewById(R.id.related_prod)).setAdapter(adapter);
				((Gallery) findViewById(R.id.related_prod)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int pos,long id) {
						// The click is handled only when the adapter's item id equals the
						// position, and only if the tapped view carries a JSON tag.
						if(pos==id){
						JSONObject jb  = (JSONObject) v.getTag();
						if(jb!=null){
							// Replaces the shared product before launching, so the new screen
							// reads it in onCreate; this screen's onResume restores its own
							// product later.
							jsonobj =jb;
							Intent detail = new Intent(ProGridActivity.this,ProGridActivity.class);
							startActivity(detail);
						}
					}}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	View layout;
	Spinner states;
	String val;
	Button review_click;
	Button addtocart;
	/**
	 * Returns "0" when the key is absent or JSON null, so a missing reviewCount shows as "Review
	 * (0)".
	 */
	public static String getValueFromJObj(JSONObject jb, String key)throws JSONException {
		String returnstring = "0";
		if (!jb.isNull(key)) {
			returnstring = jb.getString(key);
		}
		return returnstring;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending callback stops changeImage from posting itself again after the
		// screen is destroyed.
		if (runnable != null && handler != null)
			handler.removeCallbacks(runnable);
		System.gc();
	}
	SlowGallery click_img;
	/**
	 * Index of the gallery image to show next; changeImage and the selection listener both write
	 * it.
	 */
	int galary_pos = 0;
}
