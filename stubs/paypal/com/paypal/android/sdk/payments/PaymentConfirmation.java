/*
 * PayPal stand-in: not the PayPal SDK. The stand-in never confirms a payment; only a test builds
 * one and hands it to the payment screen.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {
	private final String json;

	public PaymentConfirmation(JSONObject json) {
		// Keeps only this JSON, whereas the SDK's confirmation also carries the payment and
		// proof-of-payment objects.
		this.json = json.toString();
	}

	public JSONObject toJSONObject() throws JSONException {
		return new JSONObject(json);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json);
	}

	public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
		@Override
		public PaymentConfirmation createFromParcel(Parcel source) {
			try {
				return new PaymentConfirmation(new JSONObject(source.readString()));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
