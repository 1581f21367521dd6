/*
 * Binds a JSONArray of products to list rows. Each call inflates a new row, fills its text from
 * the item, and queues the row's image through one ImageLoader per adapter.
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
import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Featured product list. Each row shows the name, price, short description and image, and carries
 * the product as its tag.
 */
public class SubFeaturedListAdapter extends BaseAdapter{
	Activity activity;
	JSONArray jarray;
	/**
	 * Static, so each new adapter's constructor overwrites it and every instance shares it.
	 */
	private static LayoutInflater inflater = null;
	private ImageLoader imgload;
	public SubFeaturedListAdapter(Activity act,JSONArray jarray)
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
		// Returns the position, not the JSON item. The product is reached through the row's tag
		// instead.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so every call inflates a new row and starts another image
		// download.
		View vi=inflater.inflate(R.layout.inflate_sub_featured_list_adapter, null);
		try
		{
			// "price" must be a nested object. If it is missing or not an object, a JSONException
			// skips the description, the image and the tag for that row.
			JSONObject jb=jarray.getJSONObject(position);
			((TextView)vi.findViewById(R.id.productname)).setText(Html.fromHtml(HttpUtils.getValueFromJObj(jb, "name")));
			((TextView)vi.findViewById(R.id.price)).setText(HttpUtils.getValueFromJObj(jb.getJSONObject("price"), "regular_price"));
			((TextView)vi.findViewById(R.id.decr)).setText(HttpUtils.getValueFromJObj(jb, "shotDesc"));
			// An item without "image" gets "" as its URL, so the download fails in the background
			// and the view stays empty.
			imgload.DisplayImage(HttpUtils.getValueFromJObj(jb, "image"), activity, (ImageView)vi.findViewById(R.id.proimgview));
			vi.setTag(jb);
		}catch(JSONException e){
			e.printStackTrace();
		}
		return vi;
	}
}
