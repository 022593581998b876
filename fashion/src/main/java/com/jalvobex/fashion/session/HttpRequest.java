/*
 * Sends one HTTP call and reports its result as a RequestStatus plus an optional JSONObject.
 * create builds a request whose fields never change. Each performRequestWithJSONHandler call
 * starts a new thread that adds the encoded params to the URL, opens an HttpURLConnection, reads
 * the whole body and maps the status code. The thread then posts the callback to the main looper,
 * so the callback may touch views. The same request may be sent more than once, and each send runs
 * on its own thread.
 */
package com.jalvobex.fashion.session;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.jalvobex.fashion.interfaces.RequestJSONCallback;
import com.jalvobex.fashion.session.ErrorHandler.RequestStatus;
import com.jalvobex.fashion.util.Ln;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One HTTP request to the shop API. It runs on its own background thread and hands the status and
 * the JSON answer to the callback on the main thread. "params" go into the query string of every
 * method.
 */
public class HttpRequest {

	public enum RequestMethod {
		GET, POST, DELETE
	}

	/**
	 * Applies both to connecting and to each read. A stalled server ends in an IOException after
	 * 15 seconds, which is reported as ERROR_REQUEST_NOK_HTTP_NO_CONNECTION.
	 */
	private static final int TIMEOUT_MILLIS = 15000;
	/**
	 * Used both for URL-encoding the params and for decoding the response bytes.
	 */
	private static final String CHARSET = "UTF-8";

	private final Uri uri;
	private final RequestMethod method;
	/**
	 * May be null; encode then yields an empty query and the URI is used unchanged.
	 */
	private final HashMap<String, String> params;

	private HttpRequest(Uri uri, RequestMethod method, HashMap<String, String> params) {
		this.uri = uri;
		this.method = method;
		this.params = params;
	}

	public static HttpRequest create(Uri uri, RequestMethod method) {
		return new HttpRequest(uri, method, null);
	}

	public static HttpRequest create(Uri uri, RequestMethod method, HashMap<String, String> params) {
		return new HttpRequest(uri, method, params);
	}

	/**
	 * Sends the request in the background. A 2xx answer gives REQUEST_OK and a non-null object
	 * ({} for an empty body); a 4xx ERROR_REQUEST_NOK, a 5xx ERROR_SERVER_GENERIC, each with the
	 * error body if it is JSON, else null; no connection gives one of the NO_CONNECTION statuses.
	 */
	public void performRequestWithJSONHandler(final RequestJSONCallback requestJSONCallback) {
		// Created on the calling thread but bound to the main looper, so the callback runs on the
		// main thread whichever thread started the request.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestStatus status;
				JSONObject jsonObject = null;
				try {
					String url = appendQuery(uri.toString(), params);
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT_MILLIS);
					connection.setReadTimeout(TIMEOUT_MILLIS);
					connection.setRequestMethod(method.name());
					connection.setRequestProperty("Accept", "application/json");
					int code = connection.getResponseCode();
					// HttpURLConnection.getInputStream throws for codes of 400 and above, so those
					// bodies come from getErrorStream instead, which may be null.
					String answer = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
					// Disconnecting only after the body has been read in full.
					connection.disconnect();
					Ln.v(method + " " + url + " -> " + code);

					if (code >= 200 && code < 300) {
						status = RequestStatus.REQUEST_OK;
						// For example, a 204 with an empty body gives {} and REQUEST_OK, while a
						// 200 whose body is "[1,2]" gives ERROR_SERVER_GENERIC and a null object.
						jsonObject = answer.trim().length() == 0 ? new JSONObject() : parse(answer);
						if (jsonObject == null) {
							// A success whose body is not JSON breaks the API contract
							status = RequestStatus.ERROR_SERVER_GENERIC;
						}
					} else {
						// For example, 404 gives ERROR_REQUEST_NOK and 503 gives
						// ERROR_SERVER_GENERIC. A 3xx that reaches this point also counts as
						// ERROR_REQUEST_NOK, with its body read from the input stream.
						status = code >= 500 ? RequestStatus.ERROR_SERVER_GENERIC : RequestStatus.ERROR_REQUEST_NOK;
						jsonObject = parse(answer);
					}
				} catch (UnknownHostException e) {
					// UnknownHostException is a subclass of IOException, so this catch must stay
					// before the general one, or the later catch would make it unreachable and the
					// code would not compile.
					Ln.e("Unknown host " + uri.getHost());
					status = RequestStatus.ERROR_REQUEST_NOK_HTTP_HOST_NO_CONNECTION;
				} catch (IOException e) {
					// Also covers timeouts, refused connections, malformed URLs and read failures,
					// since all of them are IOExceptions.
					Ln.e("No connection to " + uri + ": " + e);
					status = RequestStatus.ERROR_REQUEST_NOK_HTTP_NO_CONNECTION;
				}

				// Copied into final locals because the anonymous Runnable below can only capture
				// final variables.
				final RequestStatus requestStatus = status;
				final JSONObject response = jsonObject;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						requestJSONCallback.done(requestStatus, response);
					}
				});
			}
		}).start();
	}

	/**
	 * Adds the params to the url, after "&" when it already has a query. Null values are skipped.
	 */
	private static String appendQuery(String url, HashMap<String, String> params) throws UnsupportedEncodingException {
		String query = encode(params);
		if (query.length() == 0) {
			return url;
		}
		// For example, "/items?page=2" with {q: "red dress"} becomes "/items?page=2&q=red+dress",
		// and "/items" alone would get "?q=red+dress".
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	private static String encode(HashMap<String, String> values) throws UnsupportedEncodingException {
		StringBuilder encoded = new StringBuilder();
		if (values != null) {
			// HashMap iteration order is unspecified, so the parameter order in the URL can differ
			// between calls.
			for (Map.Entry<String, String> entry : values.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				if (encoded.length() > 0) {
					encoded.append('&');
				}
				encoded.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=').append(URLEncoder.encode(entry.getValue(), CHARSET));
			}
		}
		return encoded.toString();
	}

	private static String read(InputStream in) throws IOException {
		// getErrorStream returns null when the server sent no error body, and that case is read as
		// an empty answer.
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		// Decoding happens only after all bytes are collected, so a multibyte character split
		// across two buffer reads still decodes correctly.
		return bytes.toString(CHARSET);
	}

	/**
	 * @return the answer as an object, or null if it is not a JSON object
	 */
	private static JSONObject parse(String answer) {
		try {
			// nextValue reads only the first JSON value, so text after a complete object is
			// ignored. An array, string or number is not an object and gives null, and an empty
			// error body throws here and ends as null too.
			Object value = new JSONTokener(answer).nextValue();
			if (value instanceof JSONObject) {
				return (JSONObject) value;
			}
		} catch (JSONException e) {
			Ln.w("Answer is not JSON: " + answer);
		}
		return null;
	}
}
