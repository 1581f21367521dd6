/*
 * Fills grid cells for related products, each with a name, a star rating and the first gallery
 * image. getView inflates a new cell per call and tags it with the whole JSON object. The name
 * comes from getValueFromJObj, which picks the first non-null of four keys, and is rendered as
 * HTML.
 */
package com.evsabex.megento.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evsabex.app.ImageLoader;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedProductGridAdapter extends BaseAdapter{
	Activity activity;
	JSONArray jarray;
	private static LayoutInflater inflater = null;
	private ImageLoader imgload;
	public RelatedProductGridAdapter(Activity act,JSONArray jarray)
	{
		this.jarray=jarray;
		activity=act;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgload=new ImageLoader(act);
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
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
		View  vi=inflater.inflate(R.layout.inflate_related_grid_adapter, null);
		try
		{
			JSONObject jb=jarray.getJSONObject(position);
			((TextView)vi.findViewById(R.id.productname)).setText(Html.fromHtml(getValueFromJObj(jb)));
			// Stays 0 if "reviewSummary" is missing or not an integer; e.g. "80" gives 4 stars,
			// and "90" also gives 4 because of integer division.
			int ratingval = 0;
			try {
				ratingval = Integer.parseInt(HttpUtils.getValueFromJObj(jb, "reviewSummary")) / 20;
			} catch (Exception e) {
				e.printStackTrace();
			}
			((RatingBar)vi.findViewById(R.id.pop_ratingbar)).setRating(ratingval);
			ImageView click_img=(ImageView)vi.findViewById(R.id.gridimgview);
			try{
				    // Uses only the first entry of "image_gallary"; any failure here leaves the
				    // image unset and is swallowed without logging.
				    String url =  jb.getJSONArray("image_gallary").getJSONObject(0).getString("image");
				    imgload.DisplayImage(url, activity, click_img);
						click_img.setTag(url); 
			}catch (Exception e) { 
			}
		 	// Reached only if no JSONException was thrown earlier, so a failed cell carries no
		 	// tag.
		 	vi.setTag(jb);
 		}catch(JSONException e){
			e.printStackTrace();
		}
		return vi;
	}
	/**
	 * Tries "name", then "title", "price" and "shotDesc", returning the first non-null one; e.g.
	 * {name: null, title: "Cap"} gives "Cap", and an object with none of them gives "".
	 */
	private String getValueFromJObj(JSONObject jb) throws JSONException {
		String returnstring = "";
		if(!jb.isNull("name"))
		{
			returnstring = jb.getString("name");
		} else if (!jb.isNull("title")) {
			returnstring = jb.getString("title");
		} else if (!jb.isNull("price")) {
			returnstring = jb.getString("price");
		} else if (!jb.isNull("shotDesc")) {
			returnstring = jb.getString("shotDesc");
		}
		return  returnstring;
	}
}
