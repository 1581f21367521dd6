/*
 * Two I/O helpers: CopyStream pumps one stream into another in 1 KB chunks until end of stream,
 * and getJSONString fetches a URL's response body as text.
 */
package com.evsabex.app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {
	/**
	 * Only count bytes are written each pass because a read may fill just part of the buffer;
	 * neither stream is closed here, so the caller owns both.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException
	{
	    final int buffer_size=1024;
	    try
	    {
	        byte[] bytes=new byte[buffer_size];
	        for(;;)
	        {
	          int count=is.read(bytes, 0, buffer_size);
	          if(count==-1)
	              break;
	          os.write(bytes, 0, count);
	        }
	    }
	    catch(Exception ex){
	        // the caller must not take a broken copy for a whole one
	        throw ex;
	    }
	}

	/**
	 * Returns the body only on HTTP 200; any other status or any exception (printed, not thrown)
	 * gives null. The body is read byte by byte and decoded with the platform default charset, and
	 * the connection is disconnected in finally on every path.
	 */
	public static String getJSONString(String urlString) {
	    String jsonString = null;
	    HttpURLConnection linkConnection = null;
	    try {
	      URL linkurl = new URL(urlString);
	      linkConnection = (HttpURLConnection) linkurl.openConnection();
	      if (linkConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
	        InputStream inStream = linkConnection.getInputStream();
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        int j = 0;
	        while ((j = inStream.read()) != -1) {
	          baos.write(j);
	        }
	        byte[] data = baos.toByteArray();
	        jsonString = new String(data);
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	    } finally {
	      if (linkConnection != null) {
	        linkConnection.disconnect();
	      }
	    }
	    return jsonString;
	  }
}
