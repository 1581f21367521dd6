/*
 * Collects a new customer's first name, last name, email and password, checks them on the form,
 * and sends them to the registration API as a GET query on a background task. The submit listener
 * copies the raw, untrimmed field text into fn, ln, mail and pwd, and Registration then reads
 * those fields from its worker thread, so they must be set before execute is called. The server's
 * regStatus decides which toast is shown, and only a status of 1 closes the screen. The logo goes
 * back to the dashboard and cancel simply finishes.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evsabex.app.Resource;
import com.evsabex.httputil.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {

	Button submit, cancel;
	EditText fname, lname, email, password;
	String fn, ln, mail, pwd;
	SharedPreferences prefs;
	String key = "com.example.megento.pwd";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		((ImageView) findViewById(R.id.logo))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent initial = new Intent(Register.this,
								DashBoardActivity.class);
						// CLEAR_TOP together with SINGLE_TOP brings an existing dashboard forward
						// and drops the screens above it, rather than stacking a new copy.
						initial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(initial);
					}
				});
		prefs = getSharedPreferences("com.example.megento", MODE_PRIVATE);
		submit = (Button) findViewById(R.id.submit);
		cancel = (Button) findViewById(R.id.cancel);
		fname = (EditText) findViewById(R.id.editText1);
		lname = (EditText) findViewById(R.id.EditText01);
		email = (EditText) findViewById(R.id.editText2);
		password = (EditText) findViewById(R.id.editText3);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fn = fname.getText().toString();
				ln = lname.getText().toString();
				mail = email.getText().toString();
				pwd = password.getText().toString();
				// The checks run in a fixed order and only the first failure is reported; for
				// example, an empty last name shows the name toast even when the email is also
				// empty.
				if (fn.equals("") || ln.equals("")) {
					Toast.makeText(getApplicationContext(), "Enter Your name", Toast.LENGTH_LONG)
							.show();
				} else if (mail.equals("")) {
					Toast.makeText(getApplicationContext(),
							"Enter Your mailid", Toast.LENGTH_LONG).show();
				} else if (pwd.equals("")) {
					Toast.makeText(getApplicationContext(),
							"Enter ur Password", Toast.LENGTH_LONG).show();
				} else if (!mail.contains(".") || !mail.contains("@")) {

					// This is reached when the email lacks either a dot or an at sign; their order
					// is not checked, so "a.b@c" is accepted.
					Toast.makeText(getApplicationContext(), "Check your mailid",
							Toast.LENGTH_LONG).show();
				} else if (pwd.length() < new Resource().PASS_MIN) {
					// The length counts every character of the untrimmed text, so spaces count
					// toward PASS_MIN.
					Toast.makeText(
							getApplicationContext(),
							"Password must be " + new Resource().PASS_MIN
									+ " letters", Toast.LENGTH_LONG).show();
				} else {
					// This is reached only when every check passes, so the task always sees
					// non-empty values in the four fields set above.
					new Registration().execute();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class Registration extends AsyncTask<String, Void, String> {

		ProgressDialog pd;
		String res;
		String regStatus;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Register.this);
			pd.setMessage("Loading...");
			// The dialog cannot be cancelled, so it blocks the screen until onPostExecute
			// dismisses it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				String url = new Resource().REGISTER_API;
				// Each value goes through Uri.encode so characters such as & or + in a password
				// cannot split the query. Nothing is inserted between REGISTER_API and "fname=",
				// so that URL must already end where a parameter can follow.
				res = HttpUtils.doGet(url + "fname=" + Uri.encode(fn)
						+ "&lname=" + Uri.encode(ln) + "&email="
						+ Uri.encode(mail) + "&pwd=" + Uri.encode(pwd));
				JSONObject jobj = new JSONObject(res);
				// A response without a regStatus key also throws here and is caught below.
				regStatus = jobj.getString("regStatus");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// res is handed to onPostExecute, but only regStatus decides the outcome there.
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// regStatus stays null when the response could not be parsed
			if ("0".equals(regStatus)) {
				Toast.makeText(getApplicationContext(),
						"Registration Failed Please Try Again", Toast.LENGTH_LONG).show();
			} else if ("-1".equals(regStatus)) {
				Toast.makeText(getApplicationContext(), "Email Already Exits", Toast.LENGTH_LONG)
						.show();

			} else if ("null".equals(regStatus)) {
				Toast.makeText(getApplicationContext(), "Invaild Data", Toast.LENGTH_LONG)
						.show();

			} else if ("1".equals(regStatus)) {
				Toast.makeText(getApplicationContext(), "Registration Success",
						Toast.LENGTH_LONG).show();

				// Only status "1" closes the form; every other outcome keeps the typed fields so
				// the user can retry.
				finish();
			} else {
				// A null regStatus, or any value other than the four strings above, ends up here.
				Toast.makeText(getApplicationContext(),
						"Sorry Registration Failed", Toast.LENGTH_LONG).show();
			}

		}
	}

}
