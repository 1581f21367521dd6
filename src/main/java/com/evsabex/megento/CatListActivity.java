/*
 * Shows the subcategories of one category, held as JSON in the static jsonobj, which must be set
 * before this screen starts. onCreate copies it into shown, sets the title from its name and lists
 * its children array. Tapping a child either writes that child to jsonobj and opens another
 * instance of this screen, or opens ProGrid with the child's id and name. Every instance shares
 * jsonobj, so onResume writes this screen's own category back for the filter button to use. The
 * cart badge reads its count from DBHelper on create and on each resume.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.db.DBHelper;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.adapter.CatListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatListActivity extends Activity {
	public static JSONObject jsonobj;
	CatListAdapter adapter;
	String childran;
	View vi;
	private DBHelper db;
	private TextView addtocartItem;
	private View cartImg;
	// This screen's own category: a child category opened from here replaces the shared one.
	JSONObject shown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catlistlayout);
		shown = jsonobj;
		db = new DBHelper(this);
		addtocartItem = (TextView) findViewById(R.id.addcartitem);
		addtocartItem.setText("" + db.getCartCount());
		cartImg = (ImageView) findViewById(R.id.addcart);
		cartImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent checkoutPage = new Intent(CatListActivity.this,
						CheckOutPage.class);
				startActivity(checkoutPage);
			}
		});

		ImageView logo = (ImageView) findViewById(R.id.logo);
		logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent initial = new Intent(CatListActivity.this,
						DashBoardActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings back a dashboard already in the task and closes
				// the screens above it, instead of stacking a new one.
				initial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(initial);
			}
		});
		ImageView filter = (ImageView) findViewById(R.id.filter);
		filter.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// The category id is sent as catid. If reading it throws, the filter page still
				// opens, only without catid.
				if (jsonobj != null) {
					Intent filterPage = new Intent(CatListActivity.this,
							FilterActivity.class);
					Bundle bund = new Bundle();
					try {
						bund.putString("catid",
								HttpUtils.getValueFromJObj(jsonobj, "id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					filterPage.putExtras(bund);
					startActivity(filterPage);
				}
			}
		});
		// If name or children cannot be read, the exception is only printed. A failure in setList
		// leaves the title set but the list empty.
		try {
			((TextView) findViewById(R.id.catlisttitle)).setText(HttpUtils
					.getValueFromJObj(jsonobj, "name"));
			setList();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A child screen opened from here overwrote jsonobj, so it is restored before the filter
		// button reads the id.
		jsonobj = shown;
		addtocartItem.setText("" + db.getCartCount());
	}

	private void setList() throws JSONException {
		JSONArray jarr = jsonobj.getJSONArray("children");
		adapter = new CatListAdapter(this,
				R.layout.inflate_subcat_list_adapter, jarr);

		((ListView) findViewById(R.id.catsublist)).setAdapter(adapter);
		((ListView) findViewById(R.id.catsublist))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// These belong to the listener, not to one click, so a tapped item lacking id
					// or name sends the value from the previous tap.
					String id = "";
					String name = "";

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Each row's tag is expected to hold its child category as a JSONObject. A
						// row with no tag does nothing.
						JSONObject jb = (JSONObject) arg1.getTag();
						if (jb != null) {
							try {
								if (jb.has("id")) {
									id = jb.getString("id");
								}
								if (jb.has("name")) {
									name = jb.getString("name");
								}

								// Only the text true, after trimming, counts as having children.
								// Any other value goes to the product grid.
								if (HttpUtils.getValueFromJObj(jb, "hasChildren")
										.trim().equals("true")) {
									jsonobj = jb;
									Intent detail = new Intent(
											CatListActivity.this,
											CatListActivity.class);
									CatListActivity.this
											.startActivity(detail);
								} else {
									Intent detail = new Intent(
											CatListActivity.this, ProGrid.class);
									Bundle bund = new Bundle();
									bund.putString("id", id);
									bund.putString("name", name);
									detail.putExtras(bund);
									
									CatListActivity.this
											.startActivity(detail);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
