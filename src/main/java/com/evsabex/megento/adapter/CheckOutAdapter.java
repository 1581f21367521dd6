/*
 * Reuses PaymentProceedAdapter for the cart list, changing only the row layout to
 * checkout_adapter.
 */
package com.evsabex.megento.adapter;

import android.app.Activity;

import com.evsabex.megento.R;

import org.json.JSONArray;

/**
 * The cart screen's lines: PaymentProceedAdapter's rows, each tagged with its product id.
 */
public class CheckOutAdapter extends PaymentProceedAdapter {
	public CheckOutAdapter(Activity activity, JSONArray jarray) {
		super(activity, R.layout.checkout_adapter, jarray);
	}
}
