/*
 * Sends blocking GET and form-encoded POST requests and returns the status code with the whole
 * body as text. The four public entry points all funnel into execute. get and the one-argument
 * request pass no body, so execute sends a GET. post and the two-argument request first build a
 * form body with encode, and any non-null body makes execute send a POST. The response body is
 * read fully into memory and decoded with the charset named in the response's Content-Type, or
 * UTF-8 when none is named.
 */
package com.oa.eastfirst.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Synchronous HTTP on HttpURLConnection, for worker threads. Every call returns null when the
 * request fails (no connection, I/O error or a status other than 2xx).
 */
public class HttpClientHelper {
	private static final String TAG = "HttpClientHelper";
	/**
	 * Timeouts are in milliseconds: 10 s to connect and 15 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 15 * 1000;
	private static final String CHARSET = "UTF-8";

	public HttpClientHelper() {
	}

	/** GET url. */
	public static HttpResponse get(String url) {
		return execute(url, null);
	}

	/** GET url. */
	public static HttpResponse request(String url) {
		return execute(url, null);
	}

	/** POST the pairs form-url-encoded to url. */
	public static HttpResponse request(String url, List<NameValuePair> params) {
		return execute(url, encode(params));
	}

	/** POST the pairs form-url-encoded to url. */
	public static HttpResponse post(String url, List<NameValuePair> params) {
		return execute(url, encode(params));
	}

	/**
	 * Joins the pairs as name=value separated by '&', with both sides URL-encoded in UTF-8; for
	 * example, ("a","1 2") and ("b",null) give "a=1+2&b=". Pairs that are null or have a null name
	 * are skipped. A null or empty list gives an empty but non-null string, so execute still sends
	 * a POST with an empty body rather than a GET.
	 */
	private static String encode(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (NameValuePair pair : params) {
					if (pair == null || pair.getName() == null) {
						continue;
					}
					// The separator goes only before the second and later kept pairs, so skipped
					// pairs never leave a stray '&'.
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=');
					if (pair.getValue() != null) {
						sb.append(URLEncoder.encode(pair.getValue(), CHARSET));
					}
				}
			} catch (IOException e) {
				// UTF-8 is always there
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/** body == null sends a GET, otherwise a POST of body. */
	private static HttpResponse execute(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			if (body != null) {
				// The bytes are taken first so that the fixed streaming length is exactly the
				// number of bytes written, and it is set before getOutputStream opens the stream.
				byte[] data = body.getBytes(CHARSET);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + CHARSET);
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} else {
				conn.setRequestMethod("GET");
			}
			int code = conn.getResponseCode();
			// The status is checked before getInputStream, so any code outside 200..299 is logged
			// and turned into null here.
			if (code < 200 || code >= 300) {
				Log.e(TAG, "http " + code + " " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			String content;
			try {
				content = read(in, charsetOf(conn.getContentType()));
			} finally {
				in.close();
			}
			return new HttpResponse(code, content);
		} catch (Exception e) {
			Log.e(TAG, "request failed " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null returns.
				conn.disconnect();
			}
		}
	}

	/**
	 * Picks the charset parameter out of a Content-Type value. For text/html; charset="GBK" the
	 * parts are text/html and charset="GBK"; the prefix test ignores case and the quotes are
	 * stripped, giving GBK. No header, no charset part or an empty value falls back to UTF-8.
	 */
	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					String cs = part.substring("charset=".length()).replace("\"", "").trim();
					if (cs.length() > 0) {
						return cs;
					}
				}
			}
		}
		return CHARSET;
	}

	/**
	 * Reads in 4 KB chunks until the end of the stream and decodes once at the end, so a multibyte
	 * character split across two chunks still decodes whole; an unknown charset name throws here.
	 */
	private static String read(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return new String(bos.toByteArray(), charset);
	}

	/** Status code and body of a finished request. */
	public static class HttpResponse {
		private final int statusCode;
		private final String body;

		public HttpResponse(int statusCode, String body) {
			this.statusCode = statusCode;
			this.body = body;
		}

		public String getBody() {
			return body;
		}

		/** Same as getBody(). */
		public String getContent() {
			return body;
		}
	}
}
