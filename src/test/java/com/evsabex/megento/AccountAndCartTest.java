/*
 * Drives the login, registration, cart, checkout, payment, orders and settings screens against the
 * store server that AppTest starts. Each test checks toasts, stored preferences, the local cart
 * database and the next activity started. Store data fixes the numbers: product "2" costs $399.00,
 * product "9" costs $30.00, and the test account is user "1". Several static fields (AppData.cl,
 * CheckOutPage.code) are set before a screen starts, because the screens read them.
 */
package com.evsabex.megento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsabex.app.AppData;
import com.evsabex.app.Resource;
import com.evsabex.db.DBHelper;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountAndCartTest extends AppTest {

	/**
	 * Reads the private preferences file the screens write. The value under
	 * "com.example.megento.pwd" is the logged-in user id, or "" once logged out.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.example.megento", Context.MODE_PRIVATE);
	}

	static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	/** Types the account into the login page, presses Login and waits for the page to close. */
	static void loginAs(LoginPage login, String email, String password) {
		type(login, R.id.et_un, email);
		type(login, R.id.et_pw, password);
		login.findViewById(R.id.btn_login).performClick();
		// A successful login finishes its screen, so waiting on isFinishing means the store has
		// answered and the preferences are written.
		waitFor(login::isFinishing);
	}

	/** Puts a line in the local cart as the detail screen does. */
	static void inCart(String pid, String qty) {
		HashMap<String, String> line = new HashMap<String, String>();
		line.put("id", pid);
		line.put("value", qty);
		line.put("attribute", "");
		new DBHelper(RuntimeEnvironment.getApplication()).addtodatabase(line);
	}

	@Test
	public void loginRefusesThenStoresTheUserAndGoesOn() {
		// AppData.cl is where a successful login goes next; setting it first makes success open
		// MyOrderActivity.
		AppData.cl = MyOrderActivity.class;
		LoginPage login = start(LoginPage.class);
		login.findViewById(R.id.btn_login).performClick();
		// An empty form is refused on the UI thread without a request, so toast() can read the
		// answer at once.
		assertEquals("Please Enter the Username And Password", toast());
		((CheckBox) login.findViewById(R.id.cbShowPwd)).setChecked(true);
		// Checking the box switches the password field to plain text.
		assertTrue(((EditText) login.findViewById(R.id.et_pw)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
		type(login, R.id.et_un, "ann@example.com");
		type(login, R.id.et_pw, "wrong1");
		login.findViewById(R.id.btn_login).performClick();
		// A wrong password needs a round trip to the store, so this waits for the toast rather
		// than reading it. A refusal stores nothing.
		waitForToast("Invaild User Name and Password");
		assertEquals("", prefs().getString("com.example.megento.pwd", ""));
		loginAs(login, "ann@example.com", "secret1");
		// Success stores the user id "1" and the account's full name side by side.
		assertEquals("1", prefs().getString("com.example.megento.pwd", ""));
		assertEquals("Ann Lee", prefs().getString("com.evsabex.magento.name", ""));
		assertEquals(MyOrderActivity.class.getName(), nextStarted(login));
		login.findViewById(R.id.btn_register).performClick();
		assertEquals(Register.class.getName(), nextStarted(login));
	}

	@Test
	public void loginTakesOnlyTheStoresAnswer() throws Exception {
		// Kept so the finally block can restore the port that AppTest pointed at the store.
		String store = System.getProperty("http.proxyPort");
		// Port 0 lets the system choose a free port.
		try (ServerSocket server = new ServerSocket(0)) {
			// a server that answers with an error page in place of the store's JSON
			new Thread(() -> {
				try (Socket client = server.accept()) {
					// Only the request line is read before answering. HTTP/1.0 with no length
					// means the body ends when the socket closes.
					new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
					client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n<html>Service Unavailable</html>".getBytes());
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}).start();
			// App requests go through the JVM's HTTP proxy setting, so this single login reaches
			// the thread above. A 200 carrying HTML instead of the store's JSON must still count
			// as a failed login.
			System.setProperty("http.proxyPort", "" + server.getLocalPort());
			AppData.cl = MyOrderActivity.class;
			LoginPage login = start(LoginPage.class);
			type(login, R.id.et_un, "ann@example.com");
			type(login, R.id.et_pw, "secret1");
			login.findViewById(R.id.btn_login).performClick();
			waitForToast("Invaild User Name and Password");
			assertEquals("", prefs().getString("com.example.megento.pwd", ""));
		} finally {
			System.setProperty("http.proxyPort", store);
		}
	}

	@Test
	public void registerChecksEachFieldInOrder() {
		Register register = start(Register.class);
		// Each row holds first name, last name, email, password and the expected toast. Either
		// name missing gives "Enter Your name". The email, the password, a malformed address and a
		// 3-letter password each get their own answer.
		String[][] steps = {
				{"", "", "", "", "Enter Your name"},
				{"Cy", "", "", "", "Enter Your name"},
				{"Cy", "Ng", "", "", "Enter Your mailid"},
				{"Cy", "Ng", "cy@example.com", "", "Enter ur Password"},
				{"Cy", "Ng", "cy.example.com", "abcdef", "Check your mailid"},
				{"Cy", "Ng", "cy@example.com", "abc", "Password must be 6 letters"}};
		for (String[] step : steps) {
			type(register, R.id.editText1, step[0]);
			type(register, R.id.EditText01, step[1]);
			type(register, R.id.editText2, step[2]);
			type(register, R.id.editText3, step[3]);
			register.findViewById(R.id.submit).performClick();
			assertEquals(step[4], toast());
		}
		// The last row left the other fields valid, so only the password is fixed before the real
		// submit.
		type(register, R.id.editText3, "abcdef");
		register.findViewById(R.id.submit).performClick();
		waitForToast("Registration Success");
		assertTrue(register.isFinishing());
		AppData.cl = MyOrderActivity.class;
		LoginPage login = start(LoginPage.class);
		loginAs(login, "cy@example.com", "abcdef");
		String id = prefs().getString("com.example.megento.pwd", "");
		// A newly registered account must get its own id, not empty and not "1".
		assertTrue(id, !id.equals("") && !id.equals("1") && !id.equals("3"));
		Register again = start(Register.class);
		type(again, R.id.editText1, "Cy");
		type(again, R.id.EditText01, "Ng");
		type(again, R.id.editText2, "cy@example.com");
		type(again, R.id.editText3, "abcdef");
		again.findViewById(R.id.submit).performClick();
		// A second registration with the same email is refused by the store.
		waitForToast("Email Already Exits");
	}

	static CheckOutPage cart() {
		CheckOutPage cart = start(CheckOutPage.class);
		// The list adapter is set only once the store answers, so its presence marks the cart as
		// loaded.
		waitFor(() -> ((ListView) cart.findViewById(R.id.checkList)).getAdapter() != null);
		return cart;
	}

	static void applyCoupon(CheckOutPage cart, String code, String answer) {
		type(cart, R.id.edittxt, code);
		cart.findViewById(R.id.apply).performClick();
		waitForToast(answer);
	}

	@Test
	public void cartShowsStoreTotalsCouponsAndDeletes() {
		start(CheckOutPage.class);
		// An empty local cart gives this toast.
		waitForToast("No items in Cart.");
		inCart("2", "2");
		inCart("9", "1");
		CheckOutPage cart = cart();
		ListView lines = (ListView) cart.findViewById(R.id.checkList);
		assertEquals(2, lines.getAdapter().getCount());
		// 2 × $399.00 for product "2" plus $30.00 for product "9" makes the $828.00 total.
		assertEquals("$828.00", text(cart, R.id.TextView01));
		applyCoupon(cart, "", "Please Enter a Coupon code ");
		applyCoupon(cart, "SAVE", "Please Enter Correct Coupon code ");
		// An empty code and a malformed code get their own refusals before SAVE10 is accepted and
		// lowers the total.
		applyCoupon(cart, "SAVE10", "Valid Coupon.");
		assertEquals("$745.70", text(cart, R.id.TextView01));
		// An invalid coupon also clears the code field.
		applyCoupon(cart, "WRONG1", "Invalid Coupon.");
		assertEquals("", text(cart, R.id.edittxt));
		View first = lines.getAdapter().getView(0, null, lines);
		// Product "2" at $399.00 a unit, times quantity 2, is the $798.00 subtotal.
		assertEquals("SubTotal :$798.00", ((TextView) first.findViewById(R.id.txtsubtotal)).getText().toString());
		assertEquals("UnitTotal :$399.00", ((TextView) first.findViewById(R.id.txtunitprice)).getText().toString());
		// A long press asks for confirmation, and the positive button removes the line.
		lines.getOnItemLongClickListener().onItemLongClick(lines, first, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> lines.getAdapter().getCount() == 1);
		// Only product "9" remains, so the total drops to $30.00. getIDQty lists what is left as
		// "id:qty".
		assertEquals("$30.00", text(cart, R.id.TextView01));
		assertEquals("9:1", new DBHelper(cart).getIDQty());
	}

	@Test
	public void couponWithoutDiscountDigitsIsInvalid() {
		inCart("9", "1");
		CheckOutPage cart = cart();
		// This code gets the same refusal as an unknown one, and the field is cleared again.
		applyCoupon(cart, "NOTHING0", "Invalid Coupon.");
		assertEquals("", text(cart, R.id.edittxt));
	}

	@Test
	public void checkoutGoesThroughLoginToShippingAndPayment() {
		inCart("9", "1");
		CheckOutPage cart = cart();
		cart.findViewById(R.id.chkoutbtn).performClick();
		// Without a login, checkout opens LoginPage and sets ShippingAddress as the screen to go
		// to afterwards.
		assertEquals(LoginPage.class.getName(), nextStarted(cart));
		assertEquals(ShippingAddress.class, AppData.cl);
		ProductTest.login();
		cart.findViewById(R.id.chkoutbtn).performClick();
		ShippingAddress shipping = (ShippingAddress) follow(cart);
		// The form is filled from the store's saved address after a request; the city appearing
		// shows that request has landed.
		waitFor(() -> text(shipping, R.id.city).equals("Springfield"));
		assertEquals("Ann", text(shipping, R.id.fnames));
		assertEquals("5551234567", text(shipping, R.id.phnum));
		// Each step blanks or spoils one field and expects its toast. The loop below then restores
		// a good value, so the next step reaches the next check. For example, "12345" is too short
		// for a phone number.
		Object[][] steps = {
				{R.id.fnames, "", "Enter your name"}, {R.id.phnum, "", "Enter your phone number"},
				{R.id.phnum, "12345", "Enter a correct number"}, {R.id.addr, "", "Enter your address"},
				{R.id.city, "", "Enter your city"}, {R.id.state, "", "Enter your state"},
				{R.id.country, "", "Enter your country"}, {R.id.pincode, "", "Enter your pincode"}};
		String[] good = {"Ann", "5559876543", "2 High Street", "Salem", "Oregon", "US", "97301"};
		int[] fields = {R.id.fnames, R.id.phnum, R.id.addr, R.id.city, R.id.state, R.id.country, R.id.pincode};
		for (int i = 0; i < steps.length; i++) {
			type(shipping, (Integer) steps[i][0], (String) steps[i][1]);
			shipping.findViewById(R.id.updateaddr).performClick();
			assertEquals(steps[i][2], toast());
			// Finds the spoiled field's index so that good[f] is typed back into it.
			for (int f = 0; f < fields.length; f++)
				if (fields[f] == (Integer) steps[i][0])
					type(shipping, fields[f], good[f]);
		}
		shipping.findViewById(R.id.updateaddr).performClick();
		waitForToast("Updated Successfully");
		// A successful address update goes on to the payment screen.
		assertEquals(PaymentProceedActivity.class.getName(), nextStarted(shipping));
		ShippingAddress again = start(ShippingAddress.class);
		// A fresh screen showing the new city proves the update reached the store.
		waitFor(() -> text(again, R.id.city).equals("Salem"));
		assertEquals("2 High Street", text(again, R.id.addr));
		// With "x" as the default, getting "" back shows the id was cleared to "" rather than
		// removed.
		again.findViewById(R.id.signout).performClick();
		assertEquals("", prefs().getString("com.example.megento.pwd", "x"));
		assertTrue(again.isFinishing());
	}

	@Test
	public void paymentShowsTotalsAndOnlyAConfirmedPaymentEmptiesTheCart() throws Exception {
		inCart("2", "1");
		// The coupon reaches payment through this static field; "" means no coupon.
		CheckOutPage.code = "";
		PaymentProceedActivity payment = start(PaymentProceedActivity.class);
		waitFor(() -> ((ListView) payment.findViewById(R.id.checkList)).getAdapter() != null);
		// $399.00 subtotal plus $5.00 shipping gives the $404.00 grand total.
		assertEquals("$404.00", text(payment, R.id.grandTot));
		assertEquals("$5.00", text(payment, R.id.shipping));
		assertEquals("$399.00", text(payment, R.id.subtot));
		// With no coupon, the discount row is hidden.
		assertEquals(View.GONE, payment.findViewById(R.id.discount).getVisibility());
		assertEquals(1, ((ListView) payment.findViewById(R.id.checkList)).getAdapter().getCount());

		payment.findViewById(R.id.chkoutbtn).performClick();
		// peek leaves the intent queued so that follow() can still start it, and pay is reused
		// below as the request the results answer.
		Intent pay = shadowOf(payment).peekNextStartedActivity();
		Activity paypal = follow(payment);
		assertTrue(paypal instanceof PaymentActivity);
		// The PayPal screen finishes without a confirmation, and feeding its result back must
		// leave the cart untouched.
		assertTrue(paypal.isFinishing());
		shadowOf(payment).receiveResult(pay, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
		assertEquals(1, new DBHelper(payment).getCartCount());
		assertTrue(!payment.isFinishing());

		// Only a result carrying a PaymentConfirmation counts as paid: the cart empties, a toast
		// is shown and the screen closes.
		Intent confirmed = new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation",
				new PaymentConfirmation(new JSONObject().put("id", "PAY-1")));
		shadowOf(payment).receiveResult(pay, Activity.RESULT_OK, confirmed);
		assertEquals(0, new DBHelper(payment).getCartCount());
		assertEquals("No items in Cart.", toast());
		assertTrue(payment.isFinishing());

		inCart("2", "1");
		CheckOutPage.code = "SAVE10";
		PaymentProceedActivity discounted = start(PaymentProceedActivity.class);
		waitFor(() -> ((ListView) discounted.findViewById(R.id.checkList)).getAdapter() != null);
		assertEquals(View.VISIBLE, discounted.findViewById(R.id.discount).getVisibility());
		// SAVE10 on the $399.00 subtotal takes 10%, so $39.90 is shown as negative.
		assertEquals("-$39.90", text(discounted, R.id.discount));
		// Reset because the static would otherwise carry the coupon into later tests.
		CheckOutPage.code = "";
	}

	@Test
	public void myOrdersOpenBehindTheLoginGate() {
		DashBoardActivity home = start(DashBoardActivity.class);
		home.findViewById(R.id.orders).performClick();
		// With nobody logged in, the orders tile opens LoginPage first.
		assertEquals(LoginPage.class.getName(), nextStarted(home));
		ProductTest.login();
		home.findViewById(R.id.orders).performClick();
		MyOrderActivity orders = (MyOrderActivity) follow(home);
		ListView list = (ListView) orders.findViewById(R.id.listv);
		waitFor(() -> list.getAdapter() != null);
		// The store holds two orders for the logged-in user, and the first row shows the product
		// name and its status.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Nova X2", ((android.widget.TextView) first.findViewById(R.id.detail_price3)).getText().toString());
		assertEquals("Status : complete", ((android.widget.TextView) first.findViewById(R.id.attribute)).getText().toString());
	}

	@Test
	public void settingsKeepTheChoiceAndEveryRequestCarriesIt() {
		SettingActivty settings = start(SettingActivty.class);
		Spinner languages = (Spinner) settings.findViewById(R.id.lanSpinner);
		Spinner currencies = (Spinner) settings.findViewById(R.id.curSpinner);
		// The currency choices arrive from the store, so this waits for the spinner's adapter.
		waitFor(() -> currencies.getAdapter() != null);
		assertEquals(2, languages.getAdapter().getCount());
		assertEquals(2, currencies.getAdapter().getCount());
		languages.setSelection(1);
		currencies.setSelection(1);
		// Runs the selection callbacks the spinners posted before Save is pressed.
		idle();
		settings.findViewById(R.id.save).performClick();
		assertEquals("Saved", toast());
		// Position 1 in the two spinners is the french store and EUR.
		assertEquals("EUR", AppData.getCurrency());
		// A new Resource builds its URLs from the saved choice, so each request carries the store
		// and currency as query parameters.
		assertTrue(new Resource().BEST_BUY.contains("___store=french&cur_code=EUR&"));

		ProGrid grid = start(ProGrid.class, new Intent(RuntimeEnvironment.getApplication(), ProGrid.class)
				.putExtra("id", "20").putExtra("name", "Accessories"));
		waitFor(() -> ((GridView) grid.findViewById(R.id.progrid)).getAdapter() != null);
		// Prices come back in the chosen currency, so the first product's regular price starts
		// with "€".
		assertTrue(((JSONObject) ((GridView) grid.findViewById(R.id.progrid)).getAdapter().getView(0, null, null).getTag())
				.optJSONObject("price").optString("regular_price").startsWith("€"));

		SettingActivty reopened = start(SettingActivty.class);
		waitFor(() -> ((Spinner) reopened.findViewById(R.id.curSpinner)).getAdapter() != null);
		// A reopened settings screen shows the saved positions.
		assertEquals(1, ((Spinner) reopened.findViewById(R.id.curSpinner)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) reopened.findViewById(R.id.lanSpinner)).getSelectedItemPosition());

		// The in-memory values are cleared and Application.onCreate is run again; the choice must
		// come back from storage, so the URLs still carry french and EUR.
		AppData.setLanguage("");
		AppData.setCurrency("");
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(new Resource().BEST_BUY.contains("___store=french&cur_code=EUR&"));
	}
}
