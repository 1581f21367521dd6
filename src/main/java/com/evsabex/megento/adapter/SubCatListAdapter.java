/*
 * Builds simple text rows for subcategories from a JSON array, each showing the item's name, or
 * its title when the name is null, as HTML in textView1. Recycled views are reused and refilled,
 * and each row is tagged with its JSON object for lookup when clicked.
 */
package com.evsabex.megento.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsabex.megento.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCatListAdapter extends BaseAdapter{
	JSONArray jarray;
	/**
	 * Static field, shared by every instance and reassigned whenever a new adapter is constructed.
	 */
	private static LayoutInflater inflater = null;
	public SubCatListAdapter(Activity act,JSONArray jarray)
	{
		this.jarray=jarray;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused when given; a JSONException below leaves the recycled row's
		// previous text and tag unchanged.
		View vi = convertView;
			 if (convertView == null)
			 vi=inflater.inflate(R.layout.inflate_subcat_list_adapter, null);
			  
			 try
			{
				final JSONObject jb=jarray.getJSONObject(position);
			 	((TextView)vi.findViewById(R.id.textView1)).setText(Html.fromHtml(getValueFromJObj(jb)));
			 	vi.setTag(jb);
			}catch(JSONException e){
				e.printStackTrace();
			}
		 return vi;
	}
	/**
	 * Returns "name" if present and non-null, otherwise "title", otherwise ""; e.g. {title:
	 * "Shirts"} gives "Shirts".
	 */
	private String getValueFromJObj(JSONObject jb) throws JSONException {
		String returnstring = "";
		if(!jb.isNull("name"))
		{
			returnstring = jb.getString("name");
		} else if (!jb.isNull("title")) {
			returnstring = jb.getString("title");
		}
		return  returnstring;
	}
}
