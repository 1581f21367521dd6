/*
 * Fills a product grid from a list of string maps, one inflated cell per map, and recycles cells
 * through convertView. Each cell shows the image at the map's "image" URL through ImageLoader, and
 * its "name", "price" and "shotDesc" values in three text views.
 */
package com.evsabex.megento.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.app.ImageLoader;
import com.evsabex.megento.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadProductGridAdapter extends BaseAdapter {
	
	private static LayoutInflater inflater=null;
	/**
	 * Each map needs an "image" key. Without it the URL line throws, and the outer catch leaves
	 * the cell as inflated or as it was last bound.
	 */
	ArrayList<HashMap<String, String>> json_products;
	
	Activity activity;
	
	private ImageView click_img;
	private ImageLoader imgload;

	public LoadProductGridAdapter(Activity act,ArrayList<HashMap<String, String>> json_products) {
		this.json_products=json_products;
		activity=act;
		inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return json_products.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		if(convertView==null) {
			vi = inflater.inflate(R.layout.inflate_subpro_grid_adapter, null);
		}
		try {
			click_img=(ImageView)vi.findViewById(R.id.gridimgview);
			imgload=new ImageLoader(activity);
			// Swaps the host name in the URL for a fixed network host and trims whitespace, so the
			// image is fetched from that host.
			String url=json_products.get(position).get("image").replaceAll("localhost", "192.168.4.21").trim();
			try {
				imgload.DisplayImage(url, activity, click_img);
			}
			catch (Exception e) {
			}
			// The view keeps the rewritten URL as its tag, even when the load above failed
			// silently.
			click_img.setTag(url);
			
			((TextView)vi.findViewById(R.id.productname)).setText(json_products.get(position).get("name"));
			((TextView)vi.findViewById(R.id.price)).setText(json_products.get(position).get("price"));
			((TextView)vi.findViewById(R.id.decr)).setText(json_products.get(position).get("shotDesc"));
		}
		catch (Exception e) {
	    	e.printStackTrace();
	    }
		return vi;
	}
	/**
	 * Returns the first non-null field in the order name, title, price, shotDesc, or an empty
	 * string if none is set.
	 */
	private String getValueFromJObj(JSONObject jb) throws JSONException
	   {
		String returnstring="";
		if(!jb.isNull("name")) { returnstring=jb.getString("name"); }
		else if(!jb.isNull("title")) { returnstring=jb.getString("title"); }
		else if(!jb.isNull("price")) { returnstring=jb.getString("price"); }
		else if(!jb.isNull("shotDesc")) { returnstring=jb.getString("shotDesc"); }
		return returnstring;
	   }
}
