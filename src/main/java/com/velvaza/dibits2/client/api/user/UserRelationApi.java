/*
 * Changes and lists a user's friend relations. addFriend and deleteFriend send a body-less PUT or
 * a DELETE, with email and password, to SERVER_URI/user/{myID}/friend/{friendID}. The two list
 * calls GET a page of friends or followers through buildRelationsURL and share getUserRelations to
 * parse a JSON array of UserRelationBean.
 */
package com.velvaza.dibits2.client.api.user;

import com.velvaza.dibits2.client.api.API;
import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.user.UserRelationBean;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserRelationApi {

	private static final String SLASH_USER_SLASH = "/user/";
	private static final String SLASH_FRIEND_SLASH = "/friend/";
	private static final String SLASH_FRIENDS = "/friends";
	private static final String SLASH_FOLLOWERS = "/followers";

	public static void addFriend(int friendID, Integer myID, String email, String password) throws DibitsExceptionC {
		// The body is a null String; the friendship is named only by the URL.
		DibitsHttpClient.doPut(buildFriendURL(friendID, myID), email, password, (String) null);
	}

	public static void deleteFriend(int friendID, Integer myID, String email, String password) throws DibitsExceptionC {
		DibitsHttpClient.doDelete(buildFriendURL(friendID, myID), email, password);
	}

	private static String buildFriendURL(int friendID, Integer myID) {
		StringBuilder url = new StringBuilder();
		// The path is keyed by myID, with friendID as the last segment.
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(myID).append(SLASH_FRIEND_SLASH).append(friendID);
		return url.toString();
	}

	public static List<UserRelationBean> getUserFriends(int userID, Integer myID, int startIndex, int maxResult) throws DibitsExceptionC {
		return getUserRelations(buildRelationsURL(userID, SLASH_FRIENDS, myID, startIndex, maxResult));
	}

	public static List<UserRelationBean> getUserFollowers(int userID, Integer myID, int startIndex, int maxResult) throws DibitsExceptionC {
		return getUserRelations(buildRelationsURL(userID, SLASH_FOLLOWERS, myID, startIndex, maxResult));
	}

	private static List<UserRelationBean> getUserRelations(String url) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(url);
		// The token names ArrayList, and the result is returned through the List interface.
		Type type = new TypeToken<ArrayList<UserRelationBean>>(){}.getType();
		List<UserRelationBean> users = JsonEngine.parseJson(json, type);
		return users;
	}

	/**
	 * The '?' is always added, and uid=myID& follows only when myID is non-null, so the paging
	 * pair always ends the query. E.g. user 4, /friends, myID 9 gives
	 * SERVER_URI/user/4/friends?uid=9&start-index=…&max-result=…; with myID null it is
	 * …/friends?start-index=….
	 */
	private static String buildRelationsURL(int userID, String resourceName, Integer myID, int startIndex, int maxResult) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append(resourceName).append('?');
		if (myID != null) {
			url.append("uid=").append(myID).append('&');
		}
		url.append("start-index=").append(API.validStartIndex(startIndex))
		   .append("&max-result=").append(API.validQueryCount(maxResult));
		return API.wrapURL(url.toString());
	}

}
