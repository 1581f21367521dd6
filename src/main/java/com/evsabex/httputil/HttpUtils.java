/*
 * Sends GET or form-encoded POST requests over HttpURLConnection and returns the body as UTF-8
 * text, or "" on any failure. The status of the latest request is kept in one static field for
 * getResponseCode. The JSON and map readers turn missing entries into "".
 */
package com.evsabex.httputil;

import com.evsabex.app.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP and JSON helpers shared by the screens. Requests return the response body, or "" when the
 * request fails.
 */
public class HttpUtils {
	/**
	 * Every caller and every thread writes this one field, so it holds the status of whichever
	 * request set it last.
	 */
	private static int responseCode = -1;

	public static String doGet(String url) {
		return request(url, null);
	}

	/**
	 * Posts the pairs form-encoded.
	 */
	public static String doPost(HashMap<String, String> pairs, String url) {
		StringBuilder body = new StringBuilder();
		try {
			// Pairs follow the HashMap's iteration order, so field order in the body isn't fixed.
			// For example, {a=1, b="x y"} gives "a=1&b=x+y" or "b=x+y&a=1".
			for (Map.Entry<String, String> pair : pairs.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			// An exception stops the loop, and the body built so far is still sent.
			e.printStackTrace();
		}
		return request(url, body.toString());
	}

	/**
	 * The HTTP status of the last request, -1 when it got no answer.
	 */
	public static int getResponseCode() {
		return responseCode;
	}

	private static String request(String url, String postBody) {
		HttpURLConnection connection = null;
		// The reset comes first so that a request failing before any status arrives reports -1,
		// not the previous request's code.
		responseCode = -1;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (postBody != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = connection.getOutputStream();
				os.write(postBody.getBytes("UTF-8"));
				os.close();
			}
			// The status is read before the body. For error statuses getInputStream throws, so the
			// code is kept but "" is returned.
			responseCode = connection.getResponseCode();
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			Utils.CopyStream(is, bytes);
			is.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs on both the success path and the failure path.
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * The value as text, "" when the key is missing or null.
	 */
	public static String getValueFromJObj(JSONObject jb, String key) throws JSONException {
		// isNull covers both a missing key and an explicit JSON null. Other values go through
		// getString, so a number 5 comes back as "5".
		String returnstring = "";
		if (!jb.isNull(key)) {
			returnstring = jb.getString(key);
		}
		return returnstring;
	}

	public static String getValueFromMap(HashMap<String, String> map, String key) {
		String value = map.get(key);
		return value == null ? "" : value;
	}
}
