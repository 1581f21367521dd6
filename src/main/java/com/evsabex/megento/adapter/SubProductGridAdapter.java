/*
 * Binds a JSONArray of products to grid cells. Each call inflates a cell, rewrites and queues its
 * image URL, then fills the name label, price and short description. The item's own JSON ends up
 * as the cell tag.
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
import android.widget.TextView;

import com.evsabex.app.ImageLoader;
import com.evsabex.megento.R;

import java.io.IOException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product grid. Each row has its image fetched off the UI thread from the item's "image" URL, and
 * its text fields filled at once.
 */
public class SubProductGridAdapter extends BaseAdapter{
	Activity activity;
	JSONArray jarray;
	/**
	 * Static and overwritten by every constructor, so all instances share the last inflater set.
	 */
	private static LayoutInflater inflater = null;
	public SubProductGridAdapter(Activity act,JSONArray jarray)
	{
		this.jarray=jarray;
		activity=act;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return jarray.length();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position, not the item. The product is read from the cell's tag.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated per call, and convertView is ignored.
		View vi=inflater.inflate(R.layout.inflate_subpro_grid_adapter, null);
		try
		{
			// A position past the array's end throws JSONException here, and the bare inflated
			// cell is returned.
			final JSONObject jb=jarray.getJSONObject(position);
			// A new ImageLoader per cell still queues onto the same static three-thread pool.
			try
			{
				 // Every "localhost" in the image URL is rewritten to a fixed address before the
				 // connection is opened.
				 URL img_value = new URL(jb.getString("image").replaceAll("localhost", "192.168.4.60"));
				// Only IOException is caught here. A missing "image" key throws JSONException to
				// the outer catch, which skips all the text fields below.
				new ImageLoader(activity).DisplayImage(img_value.toString(), activity, (ImageView)vi.findViewById(R.id.gridimgview));
			}catch(IOException e){
				// A malformed URL lands here as MalformedURLException, a kind of IOException. The
				// text fields below are still filled.
				e.printStackTrace();
			}
		 	((TextView)vi.findViewById(R.id.productname)).setText(Html.fromHtml(getValueFromJObj(jb)));
		 	((TextView)vi.findViewById(R.id.price)).setText(jb.getJSONObject("price").getString("regular_price"));
		 	((TextView)vi.findViewById(R.id.decr)).setText(jb.getString("shotDesc"));
		 	// The whole item object is the tag, and it is set only when every field above parsed.
		 	vi.setTag(jb);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return vi;
	}
	/**
	 * Picks the label in this order: name, title, price, shotDesc. Returns "" when all are absent
	 * or null.
	 */
	private String getValueFromJObj(JSONObject jb) throws JSONException {
		// The first key present and not null wins, even with an empty value: a "name" of ""
		// alongside a "title" of "Phone" gives "".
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
