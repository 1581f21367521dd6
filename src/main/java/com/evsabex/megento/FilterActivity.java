/*
 * Builds a filter form for the category id received as catid, then opens FilterRsltActivity with
 * the chosen options as a query string. GetFilter downloads the attributes. buildPage adds, for
 * each attribute with options, a heading and a radio group whose buttons carry the option values
 * as tags, and records the group in radio_gp under its attribute code. OK reads the checked
 * buttons back through radio_gp in getSelected. Slide animations run on open, on pause and on
 * finish.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evsabex.app.Resource;
import com.evsabex.httputil.HttpUtils;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterActivity extends Activity {
	String cat_id;

	// attribute code -> radio group holding that attribute's options
	HashMap<String, RadioGroup> radio_gp = new HashMap<String, RadioGroup>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.view_transition_in_left,R.anim.view_transition_out_left);
		setContentView(R.layout.filter);
		Bundle incoming = getIntent().getExtras();
		// Without a catid extra nothing is fetched and the form stays empty, so OK can only report
		// that nothing is selected.
		if (incoming != null && incoming.containsKey("catid")) {
			cat_id = incoming.getString("catid");
			new GetFilter().execute();
		}
		((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FilterActivity.this.finish();
			}
		});
		((Button) findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String selected = getSelected();
				if(!selected.trim().equals("")){
				FilterActivity.this.finish();
				Intent filterresult = new Intent(FilterActivity.this, FilterRsltActivity.class);
				Bundle bund = new Bundle();
				bund.putString("urlapd", selected);
				filterresult.putExtras(bund);
				startActivity(filterresult);
				}else{
					Toast.makeText(getApplicationContext(), "No item selected.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private String getSelected() {
		// Produces cat=<id> followed by &code=value for each group with a checked button, or an
		// empty string when none is checked. For example, category 12 with color value 5 checked
		// gives cat=12&color=5. Pairs follow HashMap order, not screen order.
		String selected = "";
		Set<String> keys = radio_gp.keySet();
		String catid = "cat="+cat_id;
		if (keys.size() > 0) {
			for (String key : keys) {
				RadioGroup radiogroup = radio_gp.get(key);
				int id = radiogroup.getCheckedRadioButtonId();
				// -1 means no button is checked in this group, so the group is left out.
				if (id != -1) {
					String value = findViewById(id).getTag().toString();
					selected = selected + "&" + key + "=" + value;
				}
			}
		}
		if (!selected.trim().equals("")) {
		return catid + selected;
		} else {
		return "";
		}

	}

	private class GetFilter extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FilterActivity.this);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The reply's id value is what onPostExecute parses as the attribute array. If it
			// cannot be read, the raw reply is passed on instead.
			String res = HttpUtils.doGet(new Resource().GET_FILTER_API + cat_id);
			 try {
				res = (new JSONObject(res)).getString("id");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A result that is not a JSON array is printed and leaves the form empty. The
				// dialog closes either way.
				JSONArray jr = new JSONArray(result);
				buildPage(jr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			pd.dismiss();
		}

	}

	private void buildPage(JSONArray jarray) throws JSONException {
		if (jarray != null && jarray.length() > 0) {
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject temp_obj = jarray.getJSONObject(i);
				// getJSONArray throws when an attribute has no options key, which ends buildPage
				// and leaves the later attributes unbuilt. An attribute whose array is empty is
				// skipped.
				JSONArray internal = temp_obj.getJSONArray("options");
				if (internal != null && internal.length() > 0) {
					LinearLayout linear = new LinearLayout(this);
					linear.setOrientation(LinearLayout.VERTICAL);
					android.widget.LinearLayout.LayoutParams lp = new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 5, 0, 5);
					linear.setLayoutParams(lp);

					TextView textv = new TextView(this);
					LayoutParams textviewparams = new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					textviewparams.setMargins(0, 0, 0, 0);
					textv.setLayoutParams(textviewparams);
					textv.setText(HttpUtils.getValueFromJObj(temp_obj, "label"));
					textv.setTextColor(Color.WHITE);
					textv.setBackgroundColor(getResources().getColor(
							R.color.trans_blue));
					textv.setTextSize(18.0f);
					textv.setPadding(10, 10, 10, 10);

					linear.addView(textv);

					RadioGroup radiogroup = new RadioGroup(this);
					radiogroup.setOrientation(RadioGroup.VERTICAL);
					if (internal != null && internal.length() > 0) {
						for (int j = 0; j < internal.length(); j++) {
							JSONObject jb = internal.getJSONObject(j);
							RadioButton radiobut = new RadioButton(this);
							radiobut.setTextColor(Color.BLACK);
							radiobut.setText(HttpUtils.getValueFromJObj(jb,
									"label"));
							radiobut.setTag(HttpUtils.getValueFromJObj(jb,
									"value"));
							radiogroup.addView(radiobut);
						}
					}
					// Two attributes with the same code share one map entry, so only the last
					// group added is read back.
					radio_gp.put(HttpUtils.getValueFromJObj(temp_obj,
							"attrib_code"), radiogroup);
					linear.addView(radiogroup);
					((LinearLayout) findViewById(R.id.line)).addView(linear);
				}
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Uses the right-hand animation pair, the reverse of the left pair applied in onCreate.
		overridePendingTransition(R.anim.view_transition_in_right,
                R.anim.view_transition_out_right);
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.view_transition_in_right,
                R.anim.view_transition_out_right);
	}
}
