// Stand-in for the SNS OAuth agents (Sina, Tencent QQ, Renren, Douban): the providers' sign-in services can't be had here, so an agent only builds the provider's authorize URL and reads the token parameters of the redirect to REDIRECT_URI.
package com.velvaza.dibits.oauth.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

public abstract class AbsSNSAgent {

	public static final String REDIRECT_URI = "http://woula.oauth/callback";

	private String requestUrl;
	protected String userId;
	protected String accessToken;
	protected String refreshToken;
	protected String token;
	protected String tokenSecret;

	/**
	 * @return "新浪授权", "腾讯授权", "人人授权" or "豆瓣授权"
	 */
	public abstract String getName();

	/**
	 * @return the provider's authorize page for REDIRECT_URI
	 */
	protected abstract String buildRequestUrl(String redirectUri);

	/**
	 * Reads the token parameters of the redirect
	 * @return true when the redirect carries the token
	 */
	protected abstract boolean readToken(HashMap<String, String> params);

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl() {
		requestUrl = buildRequestUrl(encode(REDIRECT_URI));
	}

	/**
	 * @return true when url is the redirect to REDIRECT_URI and carries the token
	 */
	public boolean checkUrl(String url) {
		if (url == null || !url.startsWith(REDIRECT_URI)) {
			return false;
		}
		return readToken(parseParams(url));
	}

	/**
	 * Parameters of the query and of the fragment (OAuth2 implicit grant) of url
	 */
	private static HashMap<String, String> parseParams(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		int start = url.indexOf('?');
		if (start < 0) {
			start = url.indexOf('#');
		}
		if (start < 0) {
			return params;
		}
		for (String pair : url.substring(start + 1).split("[&#]")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
			}
		}
		return params;
	}

	protected static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public String getUserId() {
		return userId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
