/*
 * Shows one row per order in a JSON array, inflating a new row on each call. Each row shows the
 * order status, plus the quantity, product name, subtotal and unit price of the first element of
 * the order's "items" array. The row is then tagged with the order's "id".
 */
package com.evsabex.megento.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsabex.app.ImageLoader;
import com.evsabex.httputil.HttpUtils;
import com.evsabex.megento.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersAdapter extends BaseAdapter {

	private static LayoutInflater inflater = null;
	JSONArray jarray;
	String id;
	/**
	 * Shared across getView calls; the finally block reads it after the try, so it must be
	 * assigned before any failure for the tag to match this row.
	 */
	JSONObject jb = null;
	Activity act;
	int list;
	ImageLoader image_loader;

	public OrdersAdapter(Activity activity, int listview, JSONArray jarray) {
		this.jarray = jarray;
		act = activity;
		list = listview;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		image_loader = new ImageLoader(activity.getApplicationContext());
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

		View vi = inflater.inflate(R.layout.order_adapter, null);

		try {
			jb = jarray.getJSONObject(position);
			// An order with an empty "items" array throws here, leaving the row's text views as
			// inflated.
			JSONObject jjb = jb.getJSONArray("items").getJSONObject(0);
			// get no of items
			TextView noof_item = (TextView) vi.findViewById(R.id.noofitem);
			noof_item.setText(HttpUtils.getValueFromJObj(jjb, "qty"));
			((TextView) vi.findViewById(R.id.detail_price3))
					.setText(HttpUtils.getValueFromJObj(jjb, "product_name"));

			((TextView) vi.findViewById(R.id.txtsubtotal))
					.setText("SubTotal :"
							+ HttpUtils.getValueFromJObj(jjb, "item_subtotal"));
			((TextView) vi.findViewById(R.id.txtunitprice))
					.setText("UnitTotal :"
							+ HttpUtils.getValueFromJObj(jjb, "price"));

			((TextView) vi.findViewById(R.id.attribute))
					.setText("Status : "
							+ HttpUtils.getValueFromJObj(jb, "order_status"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when reading the fields failed, so the row gets its order id tag whenever
			// the order object itself was read.
			try {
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
