/*
 * Binds each object of a JSON array to a row inflated from the layout id given to the constructor,
 * and shows its name rendered as HTML. Rows are recycled through convertView. Each row is tagged
 * with its whole JSONObject so a click handler can read the entry back.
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

public class CatListAdapter extends BaseAdapter {
	
	/**
	 * The field is static and every constructor reassigns it, so all instances use the inflater
	 * from the adapter built last.
	 */
	private static LayoutInflater inflater=null;
	JSONArray jarray ;
	Activity act;
	int list;
	

	public CatListAdapter(Activity activity,int listview,JSONArray jarray) {
		this.jarray=jarray;
		act=activity;
		list=listview;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		 
		View vi=convertView;
		if(convertView==null) {
			// Only a new row is inflated; a recycled row already holds the text view that is
			// overwritten below.
			vi = inflater.inflate(list, null);
		}
		try {
			JSONObject jb=jarray.getJSONObject(position);
			((TextView)vi.findViewById(R.id.textView1)).setText(Html.fromHtml(getValueFromJObj(jb)));
			
	    	vi.setTag(jb);
		}
		catch (JSONException e) {
	    	e.printStackTrace();
	    }
		return vi;
	}
	/**
	 * Prefers "name" and falls back to "title" when "name" is absent or null; returns an empty
	 * string when neither is set, e.g. {"title":"Shoes"} gives "Shoes".
	 */
	private String getValueFromJObj(JSONObject jb) throws JSONException
	   {
		String returnstring="";
		if(!jb.isNull("name")) { returnstring=jb.getString("name"); }
		else if(!jb.isNull("title")) { returnstring=jb.getString("title"); }
		return returnstring;
	   }

}
