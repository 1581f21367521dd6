/*
 * Supplies one image view per element of a JSON array to a Gallery-style widget. Each getView call
 * builds a new ImageView, passes a string read from that element to ImageLoader for display, tags
 * the view with the same string, and sizes it at 150 by 120 pixels with the image stretched to
 * fill.
 */
package com.evsabex.megento.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evsabex.app.ImageLoader;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdapter extends BaseAdapter {
	
	private Activity ctx;
	JSONArray jarr;
	private ImageLoader imgload;
	
	public BannerAdapter(Activity activity,JSONArray jarr2) {
		this.ctx = activity;
		this.jarr=jarr2;
               
        TypedArray ta = ctx.obtainStyledAttributes(R.styleable.Gallery1);
        
        ta.recycle();
        imgload=new ImageLoader(activity);
	}
	
    /**
     * One banner per array element, so an empty array yields no views.
     */
    public int getCount() {		
		return jarr.length();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = new ImageView(ctx);
		try{
			 JSONObject jb= jarr.getJSONObject(position);
			 imgload.DisplayImage(HttpUtils.getValueFromJObj(jb, ""), ctx, iv);
			 iv.setTag(HttpUtils.getValueFromJObj(jb, ""));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(new Gallery.LayoutParams(150, 120));
		}
		catch (JSONException e) {
	    	e.printStackTrace();
	    }
		return iv;
	} 
}
