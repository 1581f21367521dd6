/*
 * Builds a review form from rating criteria fetched from the server and submits the user's ratings
 * and text as one GET request. GetRatingBars fetches the criteria, and setPage adds one labelled
 * five-star bar per criterion to ratingbars. Each bar's id is the criterion id and its tag holds
 * the values to send. Submit runs isAllFilled, and if it passes, SubmitReview uses getRatingVal to
 * map each bar to its chosen value. It appends the encoded name, title and review text, the user
 * id from preferences and the product id from RatingActivity.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evsabex.app.Resource;
import com.evsabex.httputil.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteReviewActivity extends Activity {
	/**
	 * Filled by setPage in server order and read by isAllFilled and getRatingVal; it stays empty
	 * if the form request fails.
	 */
	ArrayList<RatingBar> ratingbars = new ArrayList<RatingBar>();
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_review);
		((ImageView) findViewById(R.id.logo))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent initial = new Intent(WriteReviewActivity.this,
								DashBoardActivity.class);
						initial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(initial);
					}
				});
		new GetRatingBars().execute();
		((Button) findViewById(R.id.submit))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isAllFilled()) {
							new SubmitReview().execute();
						} else {
							Toast.makeText(WriteReviewActivity.this,
									"Please fill all values.", Toast.LENGTH_LONG).show();
						}
					}
				});
		// The same preference file supplies the pre-filled nickname here and the user id sent with
		// the review.
		prefs = getSharedPreferences("com.example.megento", MODE_PRIVATE);
		((EditText) findViewById(R.id.name)).setText(prefs.getString("com.evsabex.magento.name", ""));
	}

	/**
	 * Requires exactly three rated bars, so a form with another number of criteria never passes.
	 * Name, title and review must also be non-blank after trimming.
	 */
	private boolean isAllFilled() {
		int rating_count = 0;
		for (RatingBar item : ratingbars) {
			float value = item.getRating();
			if (value != 0) {
				rating_count++;
			}
		}
		if (rating_count == 3
				&& !((EditText) findViewById(R.id.name)).getText().toString()
						.trim().equals("")
				&& !((EditText) findViewById(R.id.title)).getText().toString()
						.trim().equals("")
				&& !((EditText) findViewById(R.id.review)).getText().toString()
						.trim().equals("")) {
			return true;
		} else {
			return false;
		}
	}

	private void setPage(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject jb = array.getJSONObject(i);
			LinearLayout linearlayout = new LinearLayout(this);
			linearlayout.setOrientation(LinearLayout.VERTICAL);
			LayoutParams layoutparams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linearlayout.setLayoutParams(layoutparams);
			// add TextView
			TextView textv = new TextView(this);
			LayoutParams textparams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textparams.setMargins(10, 0, 0, 0);
			textparams.gravity = Gravity.CENTER_VERTICAL;
			textv.setLayoutParams(textparams);
			textv.setGravity(Gravity.CENTER_VERTICAL);
			textv.setTextColor(Color.BLACK);
			textv.setTextSize(18);
			textv.setText(HttpUtils.getValueFromJObj(jb, "ratingCode"));
			linearlayout.addView(textv);
			// add ratingbar
			RatingBar rating = new RatingBar(this);
			LayoutParams ratingparams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rating.setLayoutParams(ratingparams);
			rating.setStepSize(1.0f);
			rating.setNumStars(5);
			String str = HttpUtils.getValueFromJObj(jb, "ratingValues");
			// Drops the first and last characters and splits on commas. For example,
			// "[11,12,13,14,15]" gives {"11","12","13","14","15"}, one value per star.
			String[] rating_values = str.substring(1, str.length() - 1).split(
					",");
			rating.setTag(rating_values);
			// The view id carries the criterion id, and getRatingVal uses it as the JSON key; a
			// non-numeric ratingId throws and stops building the remaining rows.
			rating.setId(Integer.parseInt(HttpUtils.getValueFromJObj(jb,
					"ratingId")));
			ratingbars.add(rating);
			linearlayout.addView(rating);
			((LinearLayout) findViewById(R.id.dynamic)).addView(linearlayout);
		}
	}

	/**
	 * Maps each rated bar's id to the tag entry for its star count. For example, 3 stars on a bar
	 * tagged {"11",…,"15"} with id 7 gives {"7":"13"}. Unrated bars and counts past the tag length
	 * are left out.
	 */
	private String getRatingVal() throws JSONException {
		JSONObject jb = new JSONObject();
		for (RatingBar item : ratingbars) {
			int pos = (int) item.getRating();
			String[] tag = (String[]) item.getTag();
			if(pos>0 && tag.length>=pos)
			{
				jb.put("" + item.getId(), tag[pos - 1]);
			}
		}
		return jb.toString();
	}

	// encodes typed text so characters like '&' or '#' cannot alter the query
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the raw text if the UTF-8 charset is unavailable.
			return value;
		}
	}

	public class GetRatingBars extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(WriteReviewActivity.this);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return HttpUtils.doGet(new Resource().RATING_FORM_API);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONArray array = new JSONArray(result);
				setPage(array);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				pd.dismiss();
			}
		}

	}

	public class SubmitReview extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(WriteReviewActivity.this);
			pd.setMessage("Submitting Review...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				String url = new Resource().RATING_FORM_SUBMIT_API;

				// The rating JSON goes directly after the base URL, followed by the text fields,
				// each encoded separately.
				result = HttpUtils.doGet((url + getRatingVal()
						+ "&nickname="
						+ encodeParam(((EditText) findViewById(R.id.name)).getText()
								.toString().trim())
						+ "&title="
						+ encodeParam(((EditText) findViewById(R.id.title)).getText()
								.toString().trim())
						+ "&detail="
						+ encodeParam(((EditText) findViewById(R.id.review)).getText()
								.toString().trim()) + "&user_id="
						+ prefs.getString("com.example.megento" + ".pwd", "")
						+ "&product_id=" + RatingActivity.product_id)
						.replaceAll(" ", "%20"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {

				// An empty result means either the server returned nothing or building the rating
				// JSON failed, because result stays "".
				if (result.equals("")) {
					Toast.makeText(
							WriteReviewActivity.this,
							"Problem in Submitting the review. Please try again later.",
							Toast.LENGTH_LONG).show();
				} else {
					// The activity closes only after a non-empty response; on failure the form
					// stays open for another try.
					WriteReviewActivity.this.finish();
					Toast.makeText(
							WriteReviewActivity.this,
							"Review submitted. Review will be displayed after approval.",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				pd.dismiss();
			}
		}

	}

}
