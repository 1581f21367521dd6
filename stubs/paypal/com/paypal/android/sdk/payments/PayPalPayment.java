/*
 * PayPal stand-in: not the PayPal SDK. Billing is not rebuilt here; this only carries the amount
 * that PaymentProceedActivity hands to the PaymentActivity stand-in.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {
	private final BigDecimal amount;
	private final String currency;
	private final String description;

	/**
	 * Unlike the SDK's constructor, takes no payment-intent argument.
	 */
	public PayPalPayment(BigDecimal amount, String currency, String description) {
		this.amount = amount;
		this.currency = currency;
		this.description = description;
	}
}
