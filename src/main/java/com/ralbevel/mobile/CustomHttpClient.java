/*
 * Performs a blocking HTTP GET and returns the whole body decoded as UTF-8, disconnecting even
 * when reading fails; an error status of 400 or more makes getInputStream throw.
 */
package com.ralbevel.mobile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomHttpClient {

	/** Sends a GET to the url and returns the response body. */
	public static String executeHttpGet(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Copies the stream in 4 KB chunks until read returns -1 at its end.
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
