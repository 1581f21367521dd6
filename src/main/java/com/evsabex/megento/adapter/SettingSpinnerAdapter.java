/*
 * Feeds a spinner from a JSON array of objects with "name" and "code". Each row shows the name in
 * text1 of the layout passed in and carries the code as its tag, so a selection can be read back
 * from the view. BaseAdapter routes dropdown rows through getView too, so both use this layout.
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

public class SettingSpinnerAdapter extends BaseAdapter {
	 Activity act;
	  JSONArray jarray;
	  JSONObject jb;
	  private static LayoutInflater inflater = null;
	 
	  int layoutId;
	  static public String val = null;
	 
	  /**
	   * The supplied layout must contain a TextView with id text1, or getView fails with a
	   * NullPointerException.
	   */
	  public SettingSpinnerAdapter(Activity activity, int spinner,JSONArray jarray) throws JSONException{
	    this.jarray = jarray;
	    act = activity;
	    layoutId = spinner;
	    	inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  }
	@Override
	public int getCount()
	{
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
	    // A new view is inflated for every call; convertView is never reused.
	    View vi = inflater.inflate(layoutId, null);
	    try {
			  // Shared field, overwritten on each getView call with the current row's object.
			  jb = jarray.getJSONObject(position);
			  ((TextView)vi.findViewById(R.id.text1)).setText(HttpUtils.getValueFromJObj(jb, "name"));
			  vi.setTag(HttpUtils.getValueFromJObj(jb, "code"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    return vi;
	  }
	
}
