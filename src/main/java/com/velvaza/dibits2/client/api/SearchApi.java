/*
 * Client calls for the server's /search endpoints. Each method builds a GET URL under
 * API.SERVER_URI plus /search, escapes free-text values with API.encode, sends it through
 * DibitsHttpClient.doGet and turns the JSON reply into entities with JsonEngine. The paged
 * variants put start-index and max-result last, after the other query parameters, clamped by API's
 * rules. Any DibitsExceptionC from encoding or the HTTP call goes straight to the caller.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.thing.Thing;
import com.velvaza.dibits2.client.entity.user.FollowUser;
import com.velvaza.dibits2.client.entity.user.TinyUser;
import com.velvaza.dibits2.client.entity.user.User4Search;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SearchApi {

	private static final String SLASH_SEARCH = "/search";
	/**
	 * Each fragment already carries its '?' and the first parameter name, so callers append the
	 * encoded value and continue with '&'; FOLLOW_USERS ends at '?', and its callers write the
	 * first parameter name themselves.
	 */
	private static final String USER_BY_NAME = "/user-by-name?name=";
	private static final String THINGS = "/things?keyword=";
	private static final String USERS = "/users?keyword=";
	private static final String TAGS = "/tags?keyword=";
	private static final String FOLLOW_USERS = "/follow-users?";

	/**
	 * Looks a user up by name; the reply is parsed as a single TinyUser, not a list.
	 */
	public static TinyUser findUserByUserName(String userName) throws DibitsExceptionC {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_SEARCH).append(USER_BY_NAME).append(API.encode(userName));
		String json = DibitsHttpClient.doGet(url.toString());
		TinyUser user = JsonEngine.parseJson(json, TinyUser.class);
		return user;
	}

	public static ArrayList<Thing> searchThing(String keyword) throws DibitsExceptionC {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_SEARCH).append(THINGS).append(API.encode(keyword));
		return parseThings(DibitsHttpClient.doGet(url.toString()));
	}

	/**
	 * Example: startIndex 0 and maxResult 500 are sent as start-index=1&max-result=100.
	 */
	public static ArrayList<Thing> searchThing(String keyword, int startIndex, int maxResult) throws DibitsExceptionC {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_SEARCH).append(THINGS).append(API.encode(keyword));
		appendPaging(url, startIndex, maxResult);
		return parseThings(DibitsHttpClient.doGet(url.toString()));
	}

	private static ArrayList<Thing> parseThings(String json) {
		// The anonymous TypeToken subclass keeps the generic element type, which ArrayList.class
		// alone would lose, so the parser can build Thing elements.
		Type type = new TypeToken<ArrayList<Thing>>(){}.getType();
		ArrayList<Thing> things = JsonEngine.parseJson(json, type);
		return things;
	}

	/**
	 * userID is optional and is left out when null; type is appended as it is, without encoding.
	 */
	public static ArrayList<User4Search> searchUser(String keyword, Integer userID, String type, int startIndex, int maxResult) throws DibitsExceptionC {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_SEARCH).append(USERS).append(API.encode(keyword));
		if (userID != null) {
			url.append("&uid=").append(userID);
		}
		url.append("&type=").append(type);
		appendPaging(url, startIndex, maxResult);
		String json = DibitsHttpClient.doGet(url.toString());
		Type listType = new TypeToken<ArrayList<User4Search>>(){}.getType();
		ArrayList<User4Search> users = JsonEngine.parseJson(json, listType);
		return users;
	}

	public static ArrayList<Tag> searchTag(String keyword) throws DibitsExceptionC {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_SEARCH).append(TAGS).append(API.encode(keyword));
		String json = DibitsHttpClient.doGet(url.toString());
		Type type = new TypeToken<ArrayList<Tag>>(){}.getType();
		ArrayList<Tag> tags = JsonEngine.parseJson(json, type);
		return tags;
	}

	/**
	 * Unlike searchUser, this method appends userID unconditionally, and the type is an int code.
	 */
	public static ArrayList<FollowUser> findFollowUserByName(String userName, Integer userID, int type, int startIndex, int maxResult) throws DibitsExceptionC {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_SEARCH).append(FOLLOW_USERS).append("keyword=").append(API.encode(userName))
		   .append("&uid=").append(userID).append("&type=").append(type);
		appendPaging(url, startIndex, maxResult);
		return parseFollowUsers(DibitsHttpClient.doGet(url.toString()));
	}

	/**
	 * Sends only the uid: no keyword and no paging parameters.
	 */
	public static ArrayList<FollowUser> searchFollowUser(int userID) throws DibitsExceptionC {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_SEARCH).append(FOLLOW_USERS).append("uid=").append(userID);
		return parseFollowUsers(DibitsHttpClient.doGet(url.toString()));
	}

	private static ArrayList<FollowUser> parseFollowUsers(String json) {
		Type type = new TypeToken<ArrayList<FollowUser>>(){}.getType();
		ArrayList<FollowUser> users = JsonEngine.parseJson(json, type);
		return users;
	}

	/**
	 * Starts with '&', so it must follow at least one parameter; both values go through API's
	 * clamping first.
	 */
	private static void appendPaging(StringBuilder url, int startIndex, int maxResult) {
		url.append("&start-index=").append(API.validStartIndex(startIndex))
		   .append("&max-result=").append(API.validQueryCount(maxResult));
	}

}
