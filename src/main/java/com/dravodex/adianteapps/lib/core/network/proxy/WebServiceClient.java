/*
 * Builds query strings and URL-encoded forms and runs one HTTP request per call with
 * HttpURLConnection. get and post both end in request, which returns the open body stream of a 2xx
 * response. Any other status, and any IOException, becomes a WebServiceClientException.
 * inputStreamToString then drains and closes that stream.
 */
package com.dravodex.adianteapps.lib.core.network.proxy;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class WebServiceClient {

	/**
	 * This single checked type covers HTTP status failures (message form) and I/O failures (cause
	 * form).
	 */
	public static class WebServiceClientException extends Exception {
		private static final long serialVersionUID = 4139087263917562034L;

		public WebServiceClientException(String message) {
			super(message);
		}

		public WebServiceClientException(Throwable throwable) {
			super(throwable);
		}
	}

	/**
	 * urlBase with the parameters URL-encoded in its query.
	 */
	public static String buildUrl(String urlBase, Hashtable<String, String> parameters) {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			appendParameter(query, parameter.getKey(), parameter.getValue());
		}
		return urlBase + ((urlBase.indexOf('?') < 0) ? '?' : '&') + query;
	}

	private static void appendParameter(StringBuilder query, String name, String value) {
		// '&' goes only between pairs, never before the first one.
		if (query.length() > 0) {
			query.append('&');
		}
		// Uri.encode escapes both names and values. Example: "x y" becomes "x%20y" and "a b&c"
		// becomes "a%20b%26c".
		query.append(Uri.encode(name)).append('=').append(Uri.encode(value));
	}

	public static InputStream get(String urlBase, Hashtable<String, String> getParameters) throws WebServiceClientException {
		// A null form makes request send a plain GET with no body.
		return request(buildUrl(urlBase, getParameters), null);
	}

	/**
	 * Sends postParameters as a URL-encoded form.
	 */
	public static InputStream post(String urlBase, Hashtable<String, String> getParameters, List<NameValuePair> postParameters) throws WebServiceClientException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair parameter : postParameters) {
			appendParameter(form, parameter.getName(), parameter.getValue());
		}
		// A non-null form, even an empty one, turns the request into a POST.
		return request(buildUrl(urlBase, getParameters), form.toString());
	}

	/**
	 * Returns the body's stream of a 2xx response; a POST when form is not null.
	 */
	private static InputStream request(String url, String form) throws WebServiceClientException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (form != null) {
				// setDoOutput makes HttpURLConnection use POST. The body must be fully written and
				// closed before the response code is read.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			// Integer division keeps only the status class. Example: 204/100 is 2 and passes,
			// while 404/100 is 4 and throws.
			if (status / 100 != 2) {
				connection.disconnect();
				throw new WebServiceClientException("HTTP " + status + " from " + url);
			}
			// The caller owns this stream and must close it.
			return connection.getInputStream();
		} catch (IOException e) {
			// Connection refused, bad URLs and read failures all arrive here.
			throw new WebServiceClientException(e);
		}
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it.
	 */
	public static String inputStreamToString(InputStream in) throws WebServiceClientException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 only at end of stream; each chunk copies just the bytes actually
			// read.
			for (int read; (read = in.read(buffer)) != -1;) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new WebServiceClientException(e);
		} finally {
			// A failure while closing is ignored, so it cannot replace the result or the first
			// exception.
			try { in.close(); } catch (IOException e) {}
		}
	}
}
