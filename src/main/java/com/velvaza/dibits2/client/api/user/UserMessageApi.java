/*
 * Reads, deletes and sends a user's private messages under SERVER_URI/user/{id}/messages, where an
 * optional /{otherID} segment picks the exchange with one other user. Every call passes the user's
 * email and password to DibitsHttpClient, and replies are parsed by JsonEngine. buildMessagesURL
 * returns a StringBuilder so each caller can add paging or an id list before the URL is turned
 * into a string.
 */
package com.velvaza.dibits2.client.api.user;

import com.velvaza.dibits2.client.api.API;
import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.message.MessagePreview;
import com.velvaza.dibits2.client.entity.message.Session;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class UserMessageApi {

	private static final String SLASH_USER_SLASH = "/user/";
	private static final String SLASH_MESSAGES = "/messages";
	private static final String KEY_CONTENT = "content";

	public static ArrayList<MessagePreview> getUserMessages(int userID, String email, String password, int startIndex, int maxResult) throws DibitsExceptionC {
		// A null otherID leaves out the per-user segment, so the URL ends at /messages before
		// paging.
		StringBuilder url = buildMessagesURL(userID, null);
		appendPaging(url, startIndex, maxResult);
		// Only the two paged GETs pass through API.wrapURL; the delete and post URLs are sent as
		// built.
		String json = DibitsHttpClient.doGet(API.wrapURL(url.toString()), email, password);
		Type type = new TypeToken<ArrayList<MessagePreview>>(){}.getType();
		ArrayList<MessagePreview> messages = JsonEngine.parseJson(json, type);
		return messages;
	}

	public static ArrayList<Session> getUserSessions(int userID, int otherID, int startIndex, int maxResult, String email, String password) throws DibitsExceptionC {
		StringBuilder url = buildMessagesURL(userID, otherID);
		appendPaging(url, startIndex, maxResult);
		String json = DibitsHttpClient.doGet(API.wrapURL(url.toString()), email, password);
		Type type = new TypeToken<ArrayList<Session>>(){}.getType();
		ArrayList<Session> sessions = JsonEngine.parseJson(json, type);
		return sessions;
	}

	public static void deletePartMails(int userID, int otherID, int[] messageIDs, String email, String password) throws DibitsExceptionC {
		StringBuilder url = buildMessagesURL(userID, otherID);
		// The ids form one comma-separated query value, e.g. {5, 9, 12} gives ?ids=5,9,12; an
		// empty array leaves ?ids= with nothing after it.
		url.append("?ids=");
		for (int i = 0; i < messageIDs.length; i++) {
			if (i > 0) {
				url.append(',');
			}
			url.append(messageIDs[i]);
		}
		DibitsHttpClient.doDelete(url.toString(), email, password);
	}

	public static Session sendMail(int userID, int toID, String content, String email, String password) throws DibitsExceptionC {
		HashMap<String, Object> mail = new HashMap<String, Object>();
		mail.put(KEY_CONTENT, content);
		// The body is a one-key JSON object such as {"content":"hi"}, and the reply is parsed as a
		// single Session.
		String json = DibitsHttpClient.doPost(buildMessagesURL(userID, toID).toString(), email, password, JsonEngine.generateJson(mail));
		Session session = JsonEngine.parseJson(json, Session.class);
		return session;
	}

	private static StringBuilder buildMessagesURL(int userID, Integer otherID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append(SLASH_MESSAGES);
		if (otherID != null) {
			url.append('/').append(otherID);
		}
		return url;
	}

	/**
	 * Starts the query with '?', so it must be the first query text added to the URL.
	 */
	private static void appendPaging(StringBuilder url, int startIndex, int maxResult) {
		url.append("?start-index=").append(API.validStartIndex(startIndex))
		   .append("&max-result=").append(API.validQueryCount(maxResult));
	}

}
