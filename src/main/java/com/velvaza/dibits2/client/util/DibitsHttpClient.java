/*
 * Sends HTTP requests through one shared, pooled Apache HttpClient and turns each reply into the
 * body string callers use. Every doGet, doPost, doPut and doDelete builds a method on a
 * percent-escaped URL, can attach a JSON or multipart body, and passes it to execute. execute adds
 * Basic credentials and a user-id header, reads the body, maps 304 and non-2xx statuses, and hands
 * the tunnel part of a successful body to TunnelDataUtils. The loader set through setUserIDLaoder
 * is static state read on every request.
 */
package com.velvaza.dibits2.client.util;

import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.exception.DEC;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

public final class DibitsHttpClient {

	/**
	 * Asked once per request in execute; a null result means the request carries no X-Dibits-Uid
	 * header.
	 */
	public interface UserIDLoader {
		Integer loadCurrentUserID();
	}

	private static final int TIMEOUT = 30000;
	private static final String UTF_8 = "UTF-8";

	/**
	 * Shared by all calls: the connect and socket-read timeouts are 30 seconds each, with at most
	 * 8 pooled connections per host.
	 */
	private static final HttpClient client;
	static {
		MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
		manager.getParams().setConnectionTimeout(TIMEOUT);
		manager.getParams().setSoTimeout(TIMEOUT);
		manager.getParams().setDefaultMaxConnectionsPerHost(8);
		client = new HttpClient(manager);
	}

	/**
	 * Stays null until setUserIDLaoder is called; while null, execute sends no user-id header.
	 */
	private static UserIDLoader userIDLoader;

	private DibitsHttpClient() {
	}

	public static void setUserIDLaoder(UserIDLoader loader) {
		userIDLoader = loader;
	}

	public static UserIDLoader getUserIDLoader() {
		return userIDLoader;
	}

	public static boolean isNotUserIDLoader() {
		return userIDLoader == null;
	}

	public static String doGet(String url) throws DibitsExceptionC {
		return execute(new GetMethod(escape(url)), null, null);
	}

	/**
	 * A null update sends a plain GET with no X-Dibits-Update header.
	 */
	public static String doGet(String url, Long update) throws DibitsExceptionC {
		GetMethod method = new GetMethod(escape(url));
		if (update != null) {
			method.setRequestHeader("X-Dibits-Update", update.toString());
		}
		return execute(method, null, null);
	}

	public static String doGet(String url, String email, String password) throws DibitsExceptionC {
		return execute(new GetMethod(escape(url)), email, password);
	}

	public static String doPost(String url, String json) throws DibitsExceptionC {
		return doPost(url, null, null, json);
	}

	public static String doPost(String url, String email, String password, String json) throws DibitsExceptionC {
		return execute(withJson(new PostMethod(escape(url)), json), email, password);
	}

	public static String doPost(String url, Part[] parts) throws DibitsExceptionC {
		return doPost(url, null, null, parts);
	}

	public static String doPost(String url, String email, String password, Part[] parts) throws DibitsExceptionC {
		return execute(withParts(new PostMethod(escape(url)), parts), email, password);
	}

	public static void doPut(String url, String email, String password, String json) throws DibitsExceptionC {
		execute(withJson(new PutMethod(escape(url)), json), email, password);
	}

	public static void doPut(String url, String email, String password, Part[] parts) throws DibitsExceptionC {
		execute(withParts(new PutMethod(escape(url)), parts), email, password);
	}

	public static void doDelete(String url, String email, String password) throws DibitsExceptionC {
		execute(new DeleteMethod(escape(url)), email, password);
	}

	/**
	 * A null json leaves the method with no request entity, so the request goes out without a
	 * body.
	 */
	private static EntityEnclosingMethod withJson(EntityEnclosingMethod method, String json) throws DibitsExceptionC {
		if (json != null) {
			try {
				method.setRequestEntity(new StringRequestEntity(json, "application/json", UTF_8));
			} catch (UnsupportedEncodingException e) {
				throw new DibitsExceptionC(DEC.Commons.CLIENT_QUERY_ATTRIBUTES, e.getMessage());
			}
		}
		return method;
	}

	private static EntityEnclosingMethod withParts(EntityEnclosingMethod method, Part[] parts) {
		method.setRequestEntity(new MultipartRequestEntity(parts, method.getParams()));
		return method;
	}

	// percent-encodes (UTF-8) the characters that are not legal in a URI, keeps the rest as built
	private static String escape(String url) throws DibitsExceptionC {
		StringBuilder sb = new StringBuilder(url.length());
		try {
			for (int i = 0; i < url.length(); i++) {
				char c = url.charAt(i);
				// Printable ASCII is kept as it is, including '%', so escapes already in the URL
				// pass through unchanged; a space (0x20) becomes %20 and '{' becomes %7B.
				if (c > 0x20 && c < 0x7f && "\"<>[\\]^`{|}".indexOf(c) < 0) {
					sb.append(c);
				} else {
					// A high surrogate is encoded with the char after it, so a supplementary
					// character yields its four UTF-8 bytes; for example, é (one char) gives bytes
					// C3 A9 and so %C3%A9.
					int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
					for (byte b : url.substring(i, end).getBytes(UTF_8)) {
						// The & 0xf masks stop sign extension of negative bytes, so byte 0xC3
						// gives the digits C and 3.
						sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
						  .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
					}
					// Moves past every char just encoded; the loop's i++ then lands on the next
					// unread char.
					i = end - 1;
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new DibitsExceptionC(DEC.Commons.CLIENT_QUERY_ATTRIBUTES, e.getMessage());
		}
		return sb.toString();
	}

	private static String execute(HttpMethod method, String email, String password) throws DibitsExceptionC {
		try {
			// The Basic header is added only when both email and password are non-null.
			if (email != null && password != null) {
				byte[] token = Base64.encodeBase64((email + ":" + password).getBytes(UTF_8));
				method.setRequestHeader("Authorization", "Basic " + new String(token, "US-ASCII"));
			}
			Integer uid = userIDLoader != null ? userIDLoader.loadCurrentUserID() : null;
			if (uid != null) {
				method.setRequestHeader("X-Dibits-Uid", uid.toString());
			}
			// The body is read before the status is checked, so error replies still reach
			// toException.
			int status = client.executeMethod(method);
			byte[] bytes = method.getResponseBody();
			String body = bytes == null ? "" : new String(bytes, UTF_8);
			// A 304 returns the marker string NOT_MODIFY instead of a body.
			if (status == 304) {
				return "NOT_MODIFY";
			}
			if (status / 100 != 2) {
				throw toException(status, body);
			}
			// Element 0 of the parsed body is returned to the caller, and element 1 is passed to
			// pushTunnelDatas.
			String[] datas = TunnelDataUtils.parseTunnelDatas(body);
			TunnelDataUtils.pushTunnelDatas(datas[1]);
			return datas[0];
		} catch (IOException e) {
			throw new DibitsExceptionC(DEC.Commons.CLIENT_NETWORK, e.toString());
		} finally {
			// Runs on success, on error statuses and on IO failures, so every path returns the
			// connection to the shared pool.
			method.releaseConnection();
		}
	}

	private static DibitsExceptionC toException(int status, String body) {
		// The default code is the status times 100, so a 404 gives 40400. A JSON body with a
		// numeric code field replaces both the code and the message.
		int code = status * 100;
		String message = body;
		try {
			Map<?, ?> error = JsonEngine.parseJson(body, Map.class);
			if (error != null && error.get("code") instanceof Number) {
				code = ((Number) error.get("code")).intValue();
				message = String.valueOf(error.get("message"));
			}
		} catch (RuntimeException e) {
			// not a JSON error body: keep the HTTP status and the raw text
		}
		return new DibitsExceptionC(DEC.valueOf(code), message);
	}

}
