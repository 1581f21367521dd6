/*
 * Builds one list row per cart item in a JSON array, showing quantity, thumbnail, name, subtotal,
 * unit price and a multi-line attribute summary. getView inflates a fresh row on every call and
 * fills it from the item at that position. Each row's tag is the item's "id" string, set in a
 * finally block. The field jb is shared: getView and the quantity click listener both overwrite
 * it, and the finally block reads it.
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
import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentProceedAdapter extends BaseAdapter{
	Activity act;
	JSONArray jarray;
	/**
	 * Holds whichever item getView or a quantity click read last; the row tag in getView's finally
	 * block comes from this field.
	 */
	JSONObject jb=null;
	/**
	 * Static, so each new adapter's constructor replaces the inflater for every instance.
	 */
	private static LayoutInflater inflater = null;
	
    ImageLoader image_loader;  
	
    int layoutId;
	
	public PaymentProceedAdapter(Activity activity, int listview, JSONArray jarray)
	{
		this.jarray=jarray;
		act=activity;
		layoutId=listview;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		image_loader=new ImageLoader(activity.getApplicationContext());
		
	}
	String id;
	@Override
	public int getCount() {
		return jarray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the JSON object; row data is reached through the view tag
		// instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
			return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates the fixed payment_adapter layout anew and
		// rows are never reused.
		View vi=inflater.inflate(R.layout.payment_adapter, null);
		try{
			jb=jarray.getJSONObject(position);
			
			TextView noof_item=(TextView)vi.findViewById(R.id.noofitem);
			  noof_item.setText(jb.getString("qty"));
			  noof_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						jb=jarray.getJSONObject(position);	
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}); 
			    
			  ImageView     click_img=(ImageView)vi.findViewById(R.id.detail_img113);
   			try{
   				  
   				  // Replaces the loader made in the constructor with one built from the activity
   				  // itself.
   				  image_loader = new ImageLoader(act);
   				  String url = jb.getString("thumbnail");
   				try{
 					  image_loader.DisplayImage(url, act, click_img);
 				  }catch(Exception e){
 					  e.printStackTrace();
 				  }
 					// The image view keeps its URL as its tag; this runs only if reading
 					// "thumbnail" succeeded.
 					click_img.setTag(url);
   			  }catch(Exception e){
   				  e.printStackTrace();
   			  }
   			  
			     TextView    detail_cart_product_name2=(TextView)vi.findViewById(R.id.detail_price3);
				  detail_cart_product_name2.setText(HttpUtils.getValueFromJObj(jb, "name"));
				  
				  
				  TextView txtsubtotal=(TextView)vi.findViewById(R.id.txtsubtotal);
				  txtsubtotal.setText("SubTotal :"+HttpUtils.getValueFromJObj(jb, "rowtotal"));
				  
				  TextView txunitprice=(TextView)vi.findViewById(R.id.txtunitprice);
				  txunitprice.setText("UnitTotal :"+HttpUtils.getValueFromJObj(jb, "price"));
				  
				  // Joins each attribute as "label : value" with newlines between entries but not
				  // after the last; e.g. Color/Red and Size/M give "Color : Red\nSize : M", and an
				  // empty array gives "".
				  String attribute="";
				  // getJSONArray throws if "attr" is absent; the outer catch then leaves the
				  // attribute text unset, while views filled earlier keep their values.
				  JSONArray attr=jb.getJSONArray("attr");
				  for(int i=0;i<attr.length();i++)
				  {
					  attribute=attribute+HttpUtils.getValueFromJObj(attr.getJSONObject(i), "label")
							  +" : "+HttpUtils.getValueFromJObj(attr.getJSONObject(i), "value");
				  if(i!=attr.length()-1)
				  {
						  attribute=attribute+"\n";	  
				  }				  
				  }				  
					    
				  TextView attributetext=(TextView)vi.findViewById(R.id.attribute);
				  attributetext.setText(attribute);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				// Runs even after a failure above, so the row is still tagged; if jb is still
				// null, the NullPointerException is caught by the second handler.
				vi.setTag(jb.getString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return vi;
	}
}
