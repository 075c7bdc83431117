/*
 * Reads a user's notices from the server: a meta-info summary and three paged lists. Every call
 * builds its URL through buildNoticeURL, fetches it with DibitsHttpClient.doGet and turns the JSON
 * into entities through JsonEngine. The two reply lists share getPostAndReplys, while the post
 * list parses Post directly. TypeToken carries each list's element type into Gson.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.notice.NoticeMeta;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.post.PostAndReply;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NoticeApi {

	private static final String SLASH_USER_SLASH = "/user/";
	private static final String SLASH_NOTICES = "/notices/";
	private static final String META_INFO = "meta-info";
	private static final String REPLYS = "replys";
	private static final String REPLY_AT_ME = "reply-at-me";
	private static final String POST_AT_ME = "post-at-me";

	public static NoticeMeta getNoticeMetaInfoResource(int userID) throws DibitsExceptionC {
		// Passing null paging leaves the meta-info URL without a query string.
		String json = DibitsHttpClient.doGet(buildNoticeURL(userID, META_INFO, null, null));
		NoticeMeta meta = JsonEngine.parseJson(json, NoticeMeta.class);
		return meta;
	}

	public static ArrayList<PostAndReply> getUserNoticeReplys(int userID, int startIndex, int maxResult) throws DibitsExceptionC {
		return getPostAndReplys(buildNoticeURL(userID, REPLYS, startIndex, maxResult));
	}

	public static ArrayList<PostAndReply> getUserNoticeReplyAtMes(int userID, int startIndex, int maxResult) throws DibitsExceptionC {
		return getPostAndReplys(buildNoticeURL(userID, REPLY_AT_ME, startIndex, maxResult));
	}

	public static ArrayList<Post> getUserNoticePostAtMes(int userID, int startIndex, int maxResult) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(buildNoticeURL(userID, POST_AT_ME, startIndex, maxResult));
		// The anonymous TypeToken subclass keeps the generic element type that erasure would drop,
		// so Gson builds Post objects rather than maps.
		Type type = new TypeToken<ArrayList<Post>>(){}.getType();
		ArrayList<Post> posts = JsonEngine.parseJson(json, type);
		return posts;
	}

	private static ArrayList<PostAndReply> getPostAndReplys(String url) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(url);
		Type type = new TypeToken<ArrayList<PostAndReply>>(){}.getType();
		ArrayList<PostAndReply> replys = JsonEngine.parseJson(json, type);
		return replys;
	}

	/**
	 * Paging is appended only when startIndex is non-null. E.g. user 7 with replys, 0 and 20 gives
	 * SERVER_URI/user/7/notices/replys?start-index=X&max-result=Y, where X and Y are what API's
	 * valid helpers return for 0 and 20; the whole string then goes through API.wrapURL.
	 */
	private static String buildNoticeURL(int userID, String resourceName, Integer startIndex, Integer maxResult) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_USER_SLASH).append(userID).append(SLASH_NOTICES).append(resourceName);
		if (startIndex != null) {
			url.append("?start-index=").append(API.validStartIndex(startIndex))
			   .append("&max-result=").append(API.validQueryCount(maxResult));
		}
		return API.wrapURL(url.toString());
	}

}
