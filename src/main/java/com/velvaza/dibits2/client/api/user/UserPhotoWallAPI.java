/*
 * Fetches one page of a user's have or want photo-wall posts. The two public methods differ only
 * in the path suffix they pass to buildPhotoWallURL; both then share getPhotoWallPost, which GETs
 * the URL and parses a JSON array of Post.
 */
package com.velvaza.dibits2.client.api.user;

import com.velvaza.dibits2.client.api.API;
import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserPhotoWallAPI {

	private static final String SLASH_USER_SLASH = "/user/";
	private static final String HAVE_PHOTOWALL = "/have-photowall";
	private static final String WANT_PHOTOWALL = "/want-photowall";

	public static ArrayList<Post> getUserHavePhotoWallPost(int userID, int startIndex, int maxResult) throws DibitsExceptionC {
		return getPhotoWallPost(buildPhotoWallURL(userID, HAVE_PHOTOWALL, startIndex, maxResult));
	}

	public static ArrayList<Post> getUserWantPhotoWallPost(int userID, int startIndex, int maxResult) throws DibitsExceptionC {
		return getPhotoWallPost(buildPhotoWallURL(userID, WANT_PHOTOWALL, startIndex, maxResult));
	}

	private static ArrayList<Post> getPhotoWallPost(String url) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(url);
		// The TypeToken keeps the list's element type at run time so Gson builds Post objects.
		Type type = new TypeToken<ArrayList<Post>>(){}.getType();
		ArrayList<Post> posts = JsonEngine.parseJson(json, type);
		return posts;
	}

	/**
	 * E.g. user 3, /want-photowall, 10 and 20 give
	 * SERVER_URI/user/3/want-photowall?start-index=…&max-result=…, both values first passed
	 * through API's validation helpers. The suffix must carry its leading slash because none is
	 * added here.
	 */
	private static String buildPhotoWallURL(int userID, String resourceName, int startIndex, int maxResult) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append(resourceName)
		   .append("?start-index=").append(API.validStartIndex(startIndex))
		   .append("&max-result=").append(API.validQueryCount(maxResult));
		return API.wrapURL(url.toString());
	}

}
