/*
 * Feeds a spinner from a JSON array of label/value objects, with one placeholder row in front.
 * Every getView inflates a new row, shows the entry's "label" and tags the row with its "value"
 * string for the caller to read back.
 */
package com.evsabex.megento.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSpinnerAdapter extends BaseAdapter {
	
	private static LayoutInflater inflater=null;
	JSONArray jarray ;
	Activity act;
	int list;
	/**
	 * Static, so it holds the label of whichever row any instance built last, not the selected
	 * one.
	 */
	public static String val=null;
	TextView txt;
	
	

	public NewSpinnerAdapter(Activity activity,int spinner,JSONArray jarray) throws JSONException {
		this.jarray=jarray;
		act=activity;
		list=spinner;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// One more than the array length because position 0 is the placeholder; e.g. three
		// categories give four rows.
		return jarray.length()+1;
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
		 
		View vi= inflater.inflate(list, null); 
		try {
			JSONObject jb=new JSONObject();
			// The placeholder carries value "-1"; every other position p maps to array index p -
			// 1.
			if(position==0) { 
				jb.put("label", "Choose Category");
				jb.put("value", "-1");
			}
			else {
				jb=jarray.getJSONObject(position-1);
			}
			txt=(TextView)vi.findViewById(R.id.text1);
			val=HttpUtils.getValueFromJObj(jb, "label");
			txt.setText(val);
			vi.setTag(jb.getString("value"));
		}
		catch (JSONException e) {
	    	e.printStackTrace();
	    }
		return vi;
	}

}
