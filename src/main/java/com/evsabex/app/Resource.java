/*
 * Builds every request URL of the store API as instance fields: base, path and script name
 * (carrying the current language and currency) plus a task name, and for many a fixed page size
 * and an open parameter the caller completes. Values are fixed when an instance is constructed, so
 * a Resource made before a language or currency change keeps the old ones. Field initialisers run
 * in declaration order, so each URL must stay below the fields it is built from.
 */
package com.evsabex.app;

public class Resource {
	
	public String BASE_URL ="http://storedemo.example/";
	public String SITE_PATH = "";
	public String API_PATH = "";
	/**
	 * Language and currency are read from AppData at construction, so AppData.onCreate or the
	 * setters must already have run.
	 */
	private String API_NAME = "magento_api_new_aug-5.php?&___store="+AppData.getLanguage()+"&cur_code="+AppData.getCurrency()+"&task=";
	
	public int PASS_MIN = 6;
	/**
	 * Page size baked into the paged URLs below; AppData.getTotalPage divides by it too, so both
	 * follow any change.
	 */
	public int LIMIT = 5;
	public int IMAGE_CHANGER_TIME = 3;
	public String SERVICE_PATH =  BASE_URL + API_PATH + API_NAME;
	
	public  String CATEGORY_API =  BASE_URL + API_PATH + API_NAME +"getCategories";
	/**
	 * URLs ending in "=" expect the caller to append the value; for example, BEST_BUY + "2" asks
	 * for page 2 with LIMIT items per page.
	 */
	public  String BEST_BUY =  BASE_URL + API_PATH + API_NAME +"getBestSelling&limit="+LIMIT+"&page=";
	public  String PRODUCT_API =  BASE_URL + API_PATH + API_NAME +"getNewArrivalProducts&limit="+LIMIT+"&page=";
	
	public  String SPECIFIC_PRODUCT_API =  BASE_URL + API_PATH + API_NAME +"getProducts&limit="+LIMIT+"&category_id=";
	/**
	 * URLs ending in "&" expect the caller to append further key=value pairs.
	 */
	public  String FILTER_API =  BASE_URL + API_PATH + API_NAME +"getFilterProducts&";
	public  String GET_ATTRIBUTE_API =  BASE_URL + API_PATH + API_NAME +"getProductAttribOption&";
	public  String GET_RELATED_API =  BASE_URL + API_PATH + API_NAME +"getRelatedProducts&limit="+LIMIT+"&product_ids=";
	
	public  String LOGIN_API =  BASE_URL + API_PATH + API_NAME +"doLogin&";
	public  String GET_USR_ADDRESS =  BASE_URL + API_PATH + API_NAME +"getUserAddress&";
	public  String UPDATE_USR_ADDRESS =  BASE_URL + API_PATH + API_NAME +"doUpdateAddress&";
	public  String REGISTER_API =  BASE_URL + API_PATH + API_NAME +"doRegister&";
	public  String GET_FILTER_API =  BASE_URL + API_PATH + API_NAME +"getFilters&cat_id=";
	
	public  String RATING_FORM_API =  BASE_URL + API_PATH + API_NAME +"getRatingForm"; 
	public  String RATING_FORM_SUBMIT_API =  BASE_URL + API_PATH + API_NAME +"doRating&ratings=";
	public  String GET_RATING_API =  BASE_URL + API_PATH + API_NAME +"getProductRating&product_id=";
	public  String GET_WISHLIST_API =  BASE_URL + API_PATH + API_NAME +"getWishlistProducts&pids=";
	public  String GET_LANGUAGE_API =  BASE_URL + API_PATH + API_NAME +"getLanguages";
	public  String GET_CURRENCY_API =  BASE_URL + API_PATH + API_NAME +"getCurrency";
	public  String GET_ORDER_API =  BASE_URL + API_PATH + API_NAME +"getMyOrders&user_id=";
}
