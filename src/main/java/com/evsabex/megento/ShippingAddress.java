/*
 * Android screen for editing and submitting a shipping address. onCreate starts GetAddress to
 * fetch the saved address, then fills the name fields from a stored full name. The address button
 * runs continu, which copies every field into the instance strings, checks them and starts
 * UpdateAddress. UpdateAddress reads those strings on a background thread and sends them as one
 * GET query; a reply with updateStatus "1" opens PaymentProceedActivity. Both tasks send the value
 * stored under key as user_id.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evsabex.app.Resource;
import com.evsabex.httputil.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShippingAddress extends Activity{
	/**
	 * Filled by continu just before UpdateAddress starts, so the background task reads the values
	 * the user submitted.
	 */
	String fname,lnames,phnum,company,addr,city,state,country,pincode;
	SharedPreferences Prefs = null;
	/**
	 * Prefs key whose value both tasks send as user_id; sign-out overwrites it with an empty
	 * string.
	 */
	String key = "com.example.megento.pwd";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipping);
        ImageView logo = (ImageView)findViewById(R.id.logo);
		logo.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				Intent initial = new Intent(ShippingAddress.this, DashBoardActivity.class);
		 		// CLEAR_TOP with SINGLE_TOP brings back an existing dashboard and removes the
		 		// activities above it, instead of stacking a new dashboard.
		 		initial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(initial);
			}
		});

        Prefs = getSharedPreferences("com.example.megento", MODE_PRIVATE);
        // The fetch result is delivered on the UI thread after onCreate returns, so the name
        // prefill below runs first, and server values replace it if the reply parses.
        new GetAddress().execute();
        ((Button)findViewById(R.id.updateaddr)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				continu();
			}
		});
        ((Button)findViewById(R.id.signout)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Prefs.edit().putString(key, "").commit();
				finish();
			}
		});
        // Splits on single spaces: "Ann Lee Smith" gives first name "Ann" and last name "Lee", and
        // drops "Smith". An empty stored name splits to one empty string, so the first-name field
        // gets "".
        String[] names = Prefs.getString("com.evsabex.magento.name", "").split(" ");
        
	    if(names!=null && names.length>0)
	    {
	    	// A field is filled only while it is blank, so text already in it is kept.
	    	if(((EditText)findViewById(R.id.fnames)).getText().toString().trim().equals(""))
	    		((EditText)findViewById(R.id.fnames)).setText(names[0]);
	    	
	    	if(names.length>1)
	    	{
	    		if(((EditText)findViewById(R.id.lnames)).getText().toString().trim().equals(""))
	    			((EditText)findViewById(R.id.lnames)).setText(names[1]);
	    	}
	    }
	    
	}
	
	private static String encode(String value)
	{
		try
		{
			// URLEncoder turns spaces into "+"; the replace gives percent form, so "New York"
			// becomes "New%20York". A literal plus is already encoded as %2B and is not changed.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		}catch(UnsupportedEncodingException e)
		{
			return value;
		}
	}
	
	/**
	 * Checks run in order, and only the first failure shows a toast. Company is optional. Values
	 * are not trimmed, so a field holding only spaces counts as filled. The length check counts
	 * characters, so "12345 6789" passes.
	 */
	private void continu()
	{
		
		fname = ((EditText)findViewById(R.id.fnames)).getText().toString();
		lnames = ((EditText)findViewById(R.id.lnames)).getText().toString();
		phnum = ((EditText)findViewById(R.id.phnum)).getText().toString();
		company = ((EditText)findViewById(R.id.company)).getText().toString();
		addr = ((EditText)findViewById(R.id.addr)).getText().toString();
		city = ((EditText)findViewById(R.id.city)).getText().toString();
		state = ((EditText)findViewById(R.id.state)).getText().toString();
		country = ((EditText)findViewById(R.id.country)).getText().toString();
		pincode = ((EditText)findViewById(R.id.pincode)).getText().toString();

		if(fname.equals("") || lnames.equals(""))
		{
			Toast.makeText(getApplicationContext(),"Enter your name", Toast.LENGTH_LONG).show();
		}
		else if(phnum.equals(""))
		{
			Toast.makeText(getApplicationContext(),"Enter your phone number", Toast.LENGTH_LONG).show();
		}
		else if(phnum.length()<10)
		{
			Toast.makeText(getApplicationContext(),"Enter a correct number", Toast.LENGTH_LONG).show();
		}
	
		else if(addr.equals(""))
		{
			Toast.makeText(getApplicationContext(),"Enter your address", Toast.LENGTH_LONG).show();
		}
		else if(city.equals(""))
		{
			Toast.makeText(getApplicationContext(),"Enter your city", Toast.LENGTH_LONG).show();
		}
		else if(state.equals(""))
		{
			Toast.makeText(getApplicationContext(),"Enter your state", Toast.LENGTH_LONG).show();
		}
		else if(country.equals(""))
		{
			Toast.makeText(getApplicationContext(),"Enter your country", Toast.LENGTH_LONG).show();
		}
		else if(pincode.equals(""))
		{
			Toast.makeText(getApplicationContext(),"Enter your pincode", Toast.LENGTH_LONG).show();
		}
		
		
		else
		{
			new UpdateAddress().execute();
		}
	}
	
	private class GetAddress extends AsyncTask<String, Void, String>
	{
		ProgressDialog pd;
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ShippingAddress.this);
			pd.setMessage("Loading...");
			pd.show();
		};
		@Override
		protected String doInBackground(String... params) {
			// If any exception occurs, the result stays "". onPostExecute then fails to parse it,
			// and the form keeps its current text.
			String result = "";
			try
			{
				 
				 String uid =getSharedPreferences("com.example.megento",MODE_PRIVATE)
						.getString("com.example.megento.pwd", "");
							
				result = HttpUtils.doGet(
						new Resource().GET_USR_ADDRESS + "user_id=" + encode(uid));
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}
		
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			pd.dismiss();	
			try
			{
				// Reads the nested shippingAddress object. If an exception is thrown partway
				// through, the fields set before it keep their new values.
				JSONObject jb = new JSONObject(result).getJSONObject("shippingAddress");
				((EditText)findViewById(R.id.fnames)).setText(HttpUtils.getValueFromJObj(jb, "firstname"));
				((EditText)findViewById(R.id.lnames)).setText(HttpUtils.getValueFromJObj(jb, "lastname"));
				((EditText)findViewById(R.id.phnum)).setText(HttpUtils.getValueFromJObj(jb, "telephone"));
				((EditText)findViewById(R.id.company)).setText(HttpUtils.getValueFromJObj(jb, "company"));
				((EditText)findViewById(R.id.addr)).setText(HttpUtils.getValueFromJObj(jb, "street"));
				((EditText)findViewById(R.id.city)).setText(HttpUtils.getValueFromJObj(jb, "city"));
				((EditText)findViewById(R.id.state)).setText(HttpUtils.getValueFromJObj(jb, "region"));
				((EditText)findViewById(R.id.country)).setText(HttpUtils.getValueFromJObj(jb, "country_id"));
				((EditText)findViewById(R.id.pincode)).setText(HttpUtils.getValueFromJObj(jb, "postcode"));
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	private class UpdateAddress extends AsyncTask<String, Void, String>
	{
		ProgressDialog pd;
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ShippingAddress.this);
			pd.setMessage("Loading...");
			pd.show();
		};
		@Override
		protected String doInBackground(String... params) {
			String uid =getSharedPreferences("com.example.megento",MODE_PRIVATE)
					.getString("com.example.megento.pwd", "");
			// Fax, middlename, prefix, suffix, region_id and both default flags are sent with
			// these fixed values every time; "null" is sent as literal text.
			String UpdateApi = new Resource().UPDATE_USR_ADDRESS + "user_id=" + encode(uid) + "&city=" + encode(city) + 
					"&company=" + encode(company) + "&country_id=" + encode(country) + "&fax=asdf56456456&firstname=" + encode(fname) + "&lastname=" + 
					encode(lnames) + "&middlename=null&postcode=" + encode(pincode) + "&prefix=null&region=" + encode(state) + "&region_id=0&street=" + encode(addr) +
					"&suffix=null&telephone=" + encode(phnum) + "&default_billing=true&default_shipping=true";
			// Encoded values contain no spaces, so this only changes spaces in the Resource
			// prefix.
			UpdateApi = UpdateApi.replaceAll(" ", "%20");
			Log.e("url", "update" + UpdateApi);
			return HttpUtils.doGet(UpdateApi);
		}
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			pd.dismiss();	
			try{
				// Only the string "1" counts as success. A missing key or an unparsable reply
				// throws JSONException, which is printed, and no toast is shown.
				if(new JSONObject(result).getString("updateStatus").equals("1"))
				{
					Toast.makeText(getApplicationContext(),"Updated Successfully", Toast.LENGTH_LONG).show();
					Intent final_process = new Intent(ShippingAddress.this, PaymentProceedActivity.class);
					// This screen is not finished, so Back from the payment screen returns to the
					// form.
					startActivity(final_process);
				}
				else
				{
					Toast.makeText(getApplicationContext(),"Sorry Not Updated.", Toast.LENGTH_LONG).show();
				}
			}catch(JSONException je)
			{
				je.printStackTrace();
			}
		}
	}



}
