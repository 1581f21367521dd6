/*
 * Login screen that checks a username and password against the store's login endpoint. The login
 * button only starts the Authentication task when both trimmed fields are non-empty. The task
 * sends both values as URL-encoded query parameters, saves the returned "name" and "id" in the
 * "com.example.megento" preferences, and opens the screen class held in AppData.cl on success. An
 * empty result, from any error or an unreadable reply, shows an error toast and keeps the user on
 * this screen.
 */
package com.evsabex.megento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evsabex.app.AppData;
import com.evsabex.app.Resource;
import com.evsabex.httputil.HttpUtils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginPage extends Activity {
    SharedPreferences Prefs;
    /**
     * Preference key under which the user id returned by the login endpoint is stored; other
     * screens read this same key from the same preferences file.
     */
    String key = "com.example.megento.pwd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginpage);
        Prefs = getSharedPreferences("com.example.megento",
                MODE_PRIVATE);

        ((CheckBox) findViewById(R.id.cbShowPwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Unchecked masks the password field and checked shows it as plain text; the
                // listener swaps the transformation on the same EditText.
                if (!isChecked) {
                    ((EditText) findViewById(R.id.et_pw)).setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ((EditText) findViewById(R.id.et_pw)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        ((ImageView) findViewById(R.id.logo)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent initial = new Intent(LoginPage.this, DashBoardActivity.class);
                initial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(initial);
            }
        });

        ((Button) findViewById(R.id.btn_login)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = ((EditText) findViewById(R.id.et_un)).getText().toString().trim();
                String pwd = ((EditText) findViewById(R.id.et_pw)).getText().toString().trim();

                // Both values are trimmed first, so input made only of spaces is rejected.
                if (!name.equals("") && !pwd.equals("")) {
                    // No arguments are passed; the task reads the two fields again itself.
                    new Authentication().execute();
                } else {

                    Toast.makeText(getApplicationContext(), "Please Enter the Username And Password", Toast.LENGTH_LONG).show();
                }


            }
        });

        ((Button) findViewById(R.id.btn_register)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(LoginPage.this, Register.class);

                startActivity(in);
            }
        });


    }

    // URL-encodes a query parameter value
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the unencoded value; UTF-8 is a charset every Java platform must
            // support, so this branch is not expected to run.
            return value;
        }
    }

    private class Authentication extends AsyncTask<String, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(LoginPage.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String name = ((EditText) findViewById(R.id.et_un)).getText().toString().trim();
            String pwd = ((EditText) findViewById(R.id.et_pw)).getText().toString().trim();

            // Example: name "a b" and password "x&y" are sent as username=a+b&password=x%26y, so
            // special characters cannot split the query.
            String res = HttpUtils.doGet(new Resource().LOGIN_API + "username=" + encode(name) + "&" + "password=" + encode(pwd));
            try {
                // The name is stored before the id is read, so a reply whose "id" lookup fails can
                // still leave a saved name.
                Prefs.edit().putString("com.evsabex.magento.name", HttpUtils.getValueFromJObj(new JSONObject(res), "name")).commit();
                res = HttpUtils.getValueFromJObj(new JSONObject(res), "id");

            } catch (Exception e) {
                e.printStackTrace();
                // an answer that is not the store's JSON, such as an error page, is no login
                res = "";
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Any empty id, whether from a failed request, an unparseable reply or an empty "id"
            // value, is treated as a wrong username or password.
            if (result.equals("")) {
                Toast.makeText(getApplicationContext(), "Invaild User Name and Password", Toast.LENGTH_LONG).show();
            } else {
                // Saves the id under key, the value the order screen later appends to its request
                // URL.
                Prefs.edit().putString(key, result).commit();

                // Closing the login screen first keeps it off the back stack, so Back from the
                // next screen does not return here.
                finish();
                // Which screen opens after login depends on the class stored in AppData.cl when
                // this runs.
                Intent in = new Intent(LoginPage.this, AppData.cl);
                startActivity(in);
            }
        }
    }
}
