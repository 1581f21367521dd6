/*
 * Lets the user pick a store language and currency from lists fetched from the server, and saves
 * the choices. GetSetting downloads both lists in the background, fills two spinners and
 * preselects the saved entries; each spinner's listener copies the chosen row's tag into lan or
 * cur. Save writes lan and cur to shared preferences, passes them to AppData and closes the
 * screen, so what is saved is whatever the spinners last reported. The cart badge and icon behave
 * as on the other store screens.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evsabex.app.AppData;
import com.evsabex.app.Resource;
import com.evsabex.db.DBHelper;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.adapter.SettingSpinnerAdapter;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivty extends Activity {

	private DBHelper db;
	SharedPreferences prefs;
	/**
	 * These keys live in the "com.evsabex.magento" preferences file and are read back by
	 * GetSetting to preselect the spinners.
	 */
	String curkey = "com.evsabex.magento.cur";
	String lankey = "com.evsabex.magento.lan";
	/**
	 * These stay empty until a spinner reports a selection, so saving before the lists load stores
	 * empty strings.
	 */
	String cur = "";
	String lan = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		((ImageView) findViewById(R.id.logo))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent initial = new Intent(SettingActivty.this,
								DashBoardActivity.class);
						initial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(initial);
					}
				});
		prefs = getSharedPreferences("com.evsabex.magento", MODE_PRIVATE);
		db = new DBHelper(this);
		((TextView) findViewById(R.id.addcartitem)).setText("" + db.getCartCount());
		((TextView) findViewById(R.id.catlisttitle)).setText("Settings");
		((ImageView) findViewById(R.id.addcart)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent checkoutPage = new Intent(SettingActivty.this, CheckOutPage.class);
				startActivity(checkoutPage);
			}
		});

		((Button) findViewById(R.id.save))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// commit writes synchronously, so the values read back on the next lines
						// are the ones just stored.
						prefs.edit().putString(lankey, lan).commit();
						prefs.edit().putString(curkey, cur).commit();

						// AppData receives the values read back from preferences, which equal lan
						// and cur after the commits above.
						AppData.setCurrency(prefs.getString(curkey,""));
						AppData.setLanguage(prefs.getString(lankey,""));

						Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_LONG)
								.show();
						finish();
					}
				});
		// The spinners stay empty until this task finishes.
		new GetSetting().execute();
	}

	class GetSetting extends AsyncTask<String, Void, String> {

		ProgressDialog pd;
		String language = "";
		String currency = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SettingActivty.this);
			pd.setMessage("Loading");
			// This only stops taps outside the dialog from closing it; the dialog is still
			// cancelable.
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... arg0) {

			// Both requests run one after the other on the same worker thread. They are kept in
			// fields because only one string can be returned.
			language = HttpUtils.doGet(new Resource().GET_LANGUAGE_API);
			currency = HttpUtils.doGet(new Resource().GET_CURRENCY_API);
			return language;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			try {
				// The language response must be a JSON array and the currency response a JSON
				// object. If either fails to parse, the JSONException skips everything below and
				// both spinners stay empty.
				JSONArray lanjarr = new JSONArray(language);
				JSONObject curJobj = new JSONObject(currency);
				SettingSpinnerAdapter adapter = new SettingSpinnerAdapter(
						SettingActivty.this, R.layout.spinnerlayout, lanjarr);
				((Spinner) findViewById(R.id.lanSpinner)).setAdapter(adapter);
				((Spinner) findViewById(R.id.lanSpinner))
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// The value saved is the tag of the selected row view, trimmed,
								// not the row's position.
								lan = arg1.getTag().toString().trim();
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {

							}
						});
				// currencies come as a code-to-name object; turn them into a list for the spinner
				JSONArray curarray = new JSONArray();
				// Each key and value pair becomes a row; for example, {"USD":"US Dollar"} becomes
				// [{"code":"USD","name":"US Dollar"}], the same shape getPosition searches.
				Iterator<String> keys = curJobj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					JSONObject j = new JSONObject();
					j.put("code", key);
					j.put("name", curJobj.get(key));
					curarray.put(j);
				}
				SettingSpinnerAdapter adapter1 = new SettingSpinnerAdapter(
						SettingActivty.this, R.layout.spinnerlayout, curarray);
				((Spinner) findViewById(R.id.curSpinner)).setAdapter(adapter1);
				((Spinner) findViewById(R.id.curSpinner))
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								cur = arg1.getTag().toString().trim();
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {

							}
						});

				// These locals shadow the task's fields and hold the saved codes, not the
				// downloaded text.
				String currency = prefs.getString(curkey, "");
				String language = prefs.getString(lankey, "");
				// With no saved value, the spinner keeps its default first entry.
				if (!language.trim().equals("")) {
					((Spinner) findViewById(R.id.lanSpinner))
							.setSelection(getPosition(lanjarr,language));
				}
				if (!currency.trim().equals("")) {
					((Spinner) findViewById(R.id.curSpinner))
							.setSelection(getPosition(curarray,currency));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Scans every element and compares its "code" through HttpUtils.getValueFromJObj, keeping
		 * the last matching index, or 0 when the array is null or nothing matches. For example,
		 * codes [en, fr, de] with key "fr" give 1, and key "es" gives 0, so the first entry is
		 * selected.
		 */
		private int getPosition(JSONArray jarr, String key)
				throws JSONException {
			int pos = 0;
			if (jarr == null)
				return pos;
			for (int i = 0; i < jarr.length(); i++) {
				if (key.equals(HttpUtils.getValueFromJObj(jarr.getJSONObject(i),
						"code"))) {
					pos = i;
				}
			}
			return pos;

		}
	}

}
