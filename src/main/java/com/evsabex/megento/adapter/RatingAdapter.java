package com.evsabex.megento.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Review list. Each row shows the title, "Review by" plus the nickname, and the details, then one
 * star row per entry in "vote".
 */
public class RatingAdapter extends BaseAdapter{
	JSONArray jarray;
	Activity act;
	private static LayoutInflater inflater = null;
	public RatingAdapter(Activity activity,JSONArray jarray)
	{
		this.jarray=jarray;
		act=activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return jarray.length();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return   position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating fresh keeps the "dynamic" container holding only this review's vote rows. A
		// reused convertView would append to rows already added.
		View vi=inflater.inflate(R.layout.rating, null);
		JSONObject jb = null;
		try
		{
			jb=jarray.getJSONObject(position);
			((TextView)vi.findViewById(R.id.title)).setText(HttpUtils.getValueFromJObj(jb, "title"));
			((TextView)vi.findViewById(R.id.nickname)).setText("Review by "+HttpUtils.getValueFromJObj(jb, "nickname"));
			((TextView)vi.findViewById(R.id.desc)).setText(HttpUtils.getValueFromJObj(jb, "details"));
			// Votes are added in array order. A JSONException on one entry stops the rest and
			// skips nothing already added.
			setRatingBar(jb.getJSONArray("vote"),vi);
		}catch (JSONException e) {
			e.printStackTrace();
		}finally{
			// The tag is null when getJSONObject failed. Otherwise it is the item, even if later
			// fields failed.
			vi.setTag(jb);
		}
		return vi;
	}
	/*  Setting rating bars dynamically  */
	private void setRatingBar(JSONArray array,View vi) throws JSONException {
		for(int i=0;i<array.length();i++)
		{
			JSONObject jb=array.getJSONObject(i);
			/* Create object of horizontal linear layout */
			LinearLayout linearlayout=new LinearLayout(act);
			linearlayout.setOrientation(LinearLayout.HORIZONTAL);
			/* Create object of Linear Layout Params to set view in linearlayout */
			LayoutParams layoutparams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			/* assign params to linearlayout */
			linearlayout.setLayoutParams(layoutparams);
			/* create object of TextView*/
			TextView textv=new TextView(act);
			/* Creating linear layout params for setting Params in textView*/
			LayoutParams textparams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			textparams.gravity=Gravity.CENTER_VERTICAL;
			/* Setting param in text view */
			textv.setLayoutParams(textparams);
			textv.setGravity(Gravity.CENTER_VERTICAL);
			textv.setTextColor(Color.BLACK);
			// Plain setTextSize takes scaled pixels (sp).
			textv.setTextSize(18);
			textv.setText(HttpUtils.getValueFromJObj(jb, "code"));
			/* Add text view in linear layout */
			linearlayout.addView(textv);
			/* Create rating bar object*/
			RatingBar rating=new RatingBar(act, null, android.R.attr.ratingBarStyleSmall);
			/* Creation of LinearLayout Params to set in rating */
			LayoutParams ratingparams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// A 10 px left margin separates the bar from the code label.
			ratingparams.setMargins(10, 0, 0,0);
			ratingparams.gravity=Gravity.CENTER_VERTICAL;
			rating.setLayoutParams(ratingparams);
			rating.setStepSize(1);
			rating.setNumStars(5);
			// Integer division maps a percent to whole stars 0 to 5: 100 gives 5, 79 gives 3, 19
			// gives 0. This matches the step size of 1.
			rating.setRating(Integer.parseInt(HttpUtils.getValueFromJObj(jb, "percent"))/20);
			/* Add rating bar in Linear Layout*/
			linearlayout.addView(rating);
			/* Add the row to the dynamic container */
			((LinearLayout)vi.findViewById(R.id.dynamic)).addView(linearlayout);
		}
	}
}
