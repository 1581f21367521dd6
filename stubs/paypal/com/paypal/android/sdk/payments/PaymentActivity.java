/*
 * PayPal stand-in: not the PayPal SDK. It takes no payment and always answers unpaid, as when the
 * user cancels.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		// Finishes at once, unlike the SDK, which shows a payment screen.
		finish();
	}
}
