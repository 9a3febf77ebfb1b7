/*
 * Fetches a URL's body as text with a plain HTTP GET on the calling thread. It gives null for any
 * status other than 200 and for any I/O error, so callers need only one null check.
 */
package com.as.pip.photo;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET of a url; gives the response body, or null when the server cannot be reached or
 * does not answer 200.
 */
public class RequestToServer {

	public static String requestServer(Context context, String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Error answers are dropped before anything is read, so error pages never reach the
			// caller; the finally block still disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream inputStream = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			// Reads in 1 KB chunks until read returns -1 at the end of the stream. The body is
			// always decoded as UTF-8, whatever charset the server names.
			while ((length = inputStream.read(buffer)) > 0) {
				body.write(buffer, 0, length);
			}
			inputStream.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.d("RequestToServer", "request failed " + url + " " + e);
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
