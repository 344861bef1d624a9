/*
 * Performs one blocking HTTP request with HttpURLConnection and returns the body decoded as UTF-8.
 * Parameters are URL-encoded into one query string. That string is appended to the URL for GET or
 * written as a form body for POST. Any exception or non-2xx status becomes null, and a connection
 * that was opened is disconnected in the finally block.
 */
package app.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Blocking HTTP request; call it off the main thread.
 */
public class ServiceHandler {

	/**
	 * Any other method value sends a default GET with no query string at all.
	 */
	public static final int GET = 1;
	public static final int POST = 2;

	public ServiceHandler(Context context) {
		// Nothing is read from the context: RSSPullService builds this before it has one.
	}

	/**
	 * Returns the response body, or null on any failure or a non-2xx status.
	 */
	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder query = new StringBuilder();
			if (params != null) {
				for (NameValuePair p : params) {
					if (query.length() > 0) {
						query.append('&');
					}
					// Example: name sid with value 103 gives sid=103, and a second pair adds
					// &db_table=quranurdutrans.
					query.append(URLEncoder.encode(p.getName(), "UTF-8"));
					query.append('=');
					query.append(URLEncoder.encode(p.getValue(), "UTF-8"));
				}
			}
			if (method == GET && query.length() > 0) {
				url = url + "?" + query;
			}

			connection = (HttpURLConnection) new URL(url).openConnection();
			if (method == POST) {
				connection.setRequestMethod("POST");
				// setDoOutput must precede getOutputStream. The body is written before
				// getResponseCode, which sends the request and waits for the reply.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}

			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				// Returning from inside try still runs finally, so the connection is disconnected.
				return null;
			}

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			in.close();
			// The whole body is buffered in memory, 8192 bytes per read, then decoded as UTF-8
			// regardless of any charset the server names.
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
