/*
 * Home screen that sends each tile to its screen and keeps two cart-count badges current from
 * DBHelper. The product, new-arrival and best-seller tiles all open MainActivity and differ only
 * in the pg extra. Orders needs a stored user id and goes through the login page without one.
 * Pressing back asks for confirmation before closing.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsabex.app.AppData;
import com.evsabex.db.DBHelper;

public class DashBoardActivity extends Activity implements View.OnClickListener {
	private DBHelper db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);
		db = new DBHelper(this);
		((TextView) findViewById(R.id.addcartitem)).setText("" + db.getCartCount());
		((TextView) findViewById(R.id.grid_cart_item)).setText("" + db.getCartCount());
		((TextView) findViewById(R.id.catlisttitle)).setText("Store 4 Mobiles");
		((ImageView) findViewById(R.id.addcart)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent checkoutPage = new Intent(DashBoardActivity.this, CheckOutPage.class);
				startActivity(checkoutPage);
			}
		});
		((LinearLayout) findViewById(R.id.products)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.arrivals)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.bestsell)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.orders)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.cart)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.wishlist)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.setting)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// pg selects the page MainActivity opens on: products send 0, best sellers 1 and new
		// arrivals 2.
		case R.id.products:
			Intent products = new Intent(this, MainActivity.class);
			Bundle bund = new Bundle();
			bund.putInt("pg", 0);
			products.putExtras(bund);
			startActivity(products);
			break;
		case R.id.arrivals:
			Intent arrivals = new Intent(this, MainActivity.class);
			Bundle bund1 = new Bundle();
			bund1.putInt("pg", 2);
			arrivals.putExtras(bund1);
			startActivity(arrivals);
			break;
		case R.id.bestsell:
			Intent bestSellers = new Intent(this, MainActivity.class);
			Bundle bund2 = new Bundle();
			bund2.putInt("pg", 1);
			bestSellers.putExtras(bund2);
			startActivity(bestSellers);
			break;
		case R.id.orders:
			SharedPreferences prefs = getSharedPreferences("com.example.megento", MODE_PRIVATE);
			String key = "com.example.megento.pwd";
			// Same login test as checkout. With no stored user id, AppData.cl is set to
			// MyOrderActivity before the login page opens.
			if (prefs.getString(key, "").equals("")) {
				AppData.cl = MyOrderActivity.class;
				Intent login = new Intent(this, LoginPage.class);
				startActivity(login);
			} else {
				startActivity(new Intent(this, MyOrderActivity.class));
			}

			break;
		case R.id.cart:
			// Opens the same screen as the cart icon.
			Intent cartList = new Intent(this, CheckOutPage.class);
			startActivity(cartList);
			break;
		case R.id.wishlist:
			Intent wishList = new Intent(this, WishListingActivity.class);
			startActivity(wishList);
			break;
		case R.id.setting:
			Intent settingList = new Intent(this, SettingActivty.class);
			startActivity(settingList);
			break;

		default:
			break;
		}
	}

	/**
	 * Back does not close at once. Only Yes calls finish, and No just dismisses the dialog.
	 */
	public void onBackPressed() {
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(DashBoardActivity.this);
		alertbox.setTitle(getString(R.string.app_name));
		alertbox.setIcon(R.drawable.logo_a);
		alertbox.setMessage("Do you want Exit the application?");

		alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});
		alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		});
		alertbox.show();
	}

	@Override
	protected void onResume() {
		// Counts are read again on resume so that items added on other screens show on return.
		super.onResume();
		((TextView) findViewById(R.id.addcartitem)).setText("" + db.getCartCount());
		((TextView) findViewById(R.id.grid_cart_item)).setText("" + db.getCartCount());
	}
}
