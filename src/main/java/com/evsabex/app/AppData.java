/*
 * Holds process-wide state: the application context captured at startup, the chosen language and
 * currency loaded from private preferences, and the labels and index strings for the three home
 * pages. Other classes reach the context through getAppContext and read language and currency
 * through the getters, so onCreate must have run first; Resource reads both when it is constructed
 * to build its request URLs. getTotalPage turns a product count from a JSON reply into a page
 * count.
 */
package com.evsabex.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.evsabex.httputil.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class AppData extends Application {
	private static Context context;
	public static final String API_PATH = "/magento/";
	public static final String SITE_PATH = "magento/";
	public  static final String BASE_URL = "http://192.168.4.60/";
	public static final String API_NAME = "magento_api_new.php?task=";
	public  static final String CATEGORIES = "Categories";
	public  static final String FEATURED = "Best Buying";
	public  static final String PRODUCTS = "New Arrivals";
	/**
	 * The setters change only these fields; nothing here writes them back to preferences, so a
	 * change lasts only until the process restarts.
	 */
	private static String language="";
	private static String currency="";
	public static String api;
	public static Class cl;
	public static String result="";

	/**
	 * page_titles and SN_NAMES are parallel: position i of one matches position i of the other.
	 */
	public final static String[] page_titles ={CATEGORIES, FEATURED, PRODUCTS};
	public final static String SN_CATEGORIES ="0";
	public final static String SN_FEATURED = "1";
	public final static String SN_PRODUCTS = "2";
	public final static String[] SN_NAMES ={SN_CATEGORIES, SN_FEATURED, SN_PRODUCTS};
	
	public void onCreate(){
		super.onCreate();
		AppData.context = getApplicationContext();
		SharedPreferences prefs = getSharedPreferences("com.evsabex.magento", MODE_PRIVATE);
		language = prefs.getString("com.evsabex.magento.lan", "");
		currency = prefs.getString("com.evsabex.magento.cur", "");
	}
	
	public static Context getAppContext(){
		return AppData.context;
	}
	
	/**
	 * Reads productCount from the first object, divides by Resource's LIMIT, adds 0.4 and rounds.
	 * With LIMIT 5: 12 products gives 2.4 + 0.4 = 2.8, rounded to 3; 10 gives 2.4, rounded to 2.
	 * It returns 0 for a null or empty array or any parse failure.
	 */
	public static int getTotalPage(JSONArray jr) throws JSONException{
		int page =0;
		if(jr!=null && jr.length()>0){
			try {
				int product_count = Integer.parseInt(HttpUtils.getValueFromJObj(jr.getJSONObject(0), "productCount"));
				double addit = ((float)product_count/new Resource().LIMIT)+0.4;
				
				double ceiled = Math.round(addit);
				page =(int)ceiled;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return page;
	}
	
	public static void setLanguage(String lang){
		language = lang;
	}
	
	public static String getLanguage(){
		return language;
	}
	
	public static void setCurrency(String curr){
		currency = curr;
	}
	
	public static String getCurrency(){
		return currency;
	}
	
	
}
