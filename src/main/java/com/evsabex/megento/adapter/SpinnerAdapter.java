/*
 * Feeds a category spinner whose first entry is a built-in "Choose Category" prompt with value
 * "-1", followed by the array's entries. Each row's text joins "label" and "pricing_value" with no
 * separator, and its tag is the entry's "value" string.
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

public class SpinnerAdapter extends BaseAdapter{

	 Activity act;
	  JSONArray jarray;
	  private static LayoutInflater inflater = null;
	 
	  int layoutId;
	  
	  public SpinnerAdapter(Activity activity, int spinner,JSONArray jarray) throws JSONException{
	    this.jarray = jarray;
	    act = activity;
	    layoutId = spinner;
	    	inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  }
	@Override
	public int getCount()
	{
		// One extra slot for the prompt; an array of 3 entries gives 4 positions.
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
	    View vi = inflater.inflate(layoutId, null);
	    JSONObject jb=new JSONObject();
	    try {
	    	
			  // Position 0 gets a prompt object built here, with no "pricing_value" key; any other
			  // position p reads array index p-1, e.g. position 2 reads index 1.
			  if(position==0)
			  {
				  jb.put("label", "Choose Category");
				  jb.put("value", "-1");				  
			  }else{
				  jb = jarray.getJSONObject(position-1);  
			  }
			  TextView txt=(TextView)vi.findViewById(R.id.text1);
			  String s=HttpUtils.getValueFromJObj(jb, "label")+HttpUtils.getValueFromJObj(jb, "pricing_value");
			  			  
			  txt.setText(s);
			  // Tags the row with "value"; the prompt row is tagged "-1", and an entry without
			  // "value" throws, is logged, and is left untagged.
			  vi.setTag(jb.getString("value"));
			  
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    return vi;
	  }
}
