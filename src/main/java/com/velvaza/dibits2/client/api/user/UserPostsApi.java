/*
 * Builds a GET URL for one user's posts, newsfeed, relike/rehate activity, event posts, waterwall
 * or have/want photos, sends it through DibitsHttpClient.doGet and parses the JSON body with
 * JsonEngine into an ArrayList of PostWithReply, Post or PostOverview. Every public overload ends
 * in one of two paging modes: start index with max result, or start time with count, each passed
 * through the API validators first. Each endpoint has a private builder that writes SERVER_URI,
 * the /user/{id} path and the query, then hands the text to API.wrapURL. A private fetcher for
 * each element type does the request and the parsing, and the class keeps no mutable state.
 */
package com.velvaza.dibits2.client.api.user;

import com.velvaza.dibits2.client.api.API;
import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.post.PostOverview;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Only static members and constant strings, so no instance is needed and calls need no particular
 * order.
 */
public class UserPostsApi {
	
	/**
	 * Sent as the filter query value on the /post path by buildUserPostsURL.
	 */
	private static final String FILTER_EVENT = "event";
	/**
	 * Sent as the filter query value on the /newsfeed path; the plain newsfeed overloads send no
	 * filter at all.
	 */
	private static final String FILTER_ALL = "all";
	private static final String SLASH_NEWSFEED = "/newsfeed";
	private static final String SLASH_POST = "/post";
	private static final String SLASH_RELIKE_REHATE = "/relike-rehate";
	/**
	 * HAVE_PHOTO and WANT_PHOTO are path segments after /user/{id}/, not query values, even though
	 * buildUserPhotoURL names that parameter filter.
	 */
	private static final String HAVE_PHOTO = "have-photo";
	private static final String WANT_PHOTO = "want-photo";
	/**
	 * Path segment for the waterwall endpoint; its builder never adds a uid parameter.
	 */
	private static final String SLASH_RELIKE_REHATE_WATERWALL = "/relike-rehate-waterfall";

	//user/{user-id}/{post-type}
	/**
	 * Get posts of the specified User
	 * @param targetUID
	 * @param postType
	 * @param visitorID
	 * @return ArrayList<PostWithReply> containing posts
	 * @throws DibitsExceptionC
	 */
	public static ArrayList<PostWithReply> getUserPost(Integer targetUID, Short postType, Integer visitorID) throws DibitsExceptionC {
		// The (Integer) casts pick the start-index overload; a bare null in the fourth position
		// would be ambiguous between the Integer and Timestamp versions and would not compile.
		return getUserPost(targetUID, postType, visitorID, (Integer)null, (Integer)null);
	}
	
	/**
	 * Get posts of the specified User
	 * @param targetUID
	 * @param postType
	 * @return ArrayList<PostWithReply> containing posts
	 * @throws DibitsExceptionC
	 */
	public static ArrayList<PostWithReply> getUserPost(Integer targetUID, Short postType) throws DibitsExceptionC {
		// Visitor is null as well, so the request carries no uid parameter.
		return getUserPost(targetUID, postType, (Integer)null, (Integer)null, (Integer)null);
	}
	
	/**
	 * Get posts of the specified User
	 * @param targetUID
	 * @param postType
	 * @param visitorID
	 * @param startIndex
	 * @param maxResult
	 * @return ArrayList<PostWithReply> containing posts
	 * @throws DibitsExceptionC
	 */
	public static ArrayList<PostWithReply> getUserPost(Integer targetUID, Short postType, Integer visitorID, Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		// startTime is passed as null, so the builder never takes the time branch. Whether
		// start-index and max-result appear when the caller passes null depends on what
		// API.validStartIndex returns for null.
		String url = buildUserPostURL(targetUID, postType, visitorID, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));
        return getUserPost(url);
	}
	
	/**
	 * Get posts of the specified User
	 * @param targetUID
	 * @param postType
	 * @param visitorID
	 * @param startTime
	 * @param count
	 * @return ArrayList<PostWithReply> containing posts
	 * @throws DibitsExceptionC
	 */
	public static ArrayList<PostWithReply> getUserPost(Integer targetUID, Short postType, Integer visitorID, Timestamp startTime, Integer count) throws DibitsExceptionC {
		// startIndex is forced to null so the builder can reach the start_time branch, but it is
		// taken only if API.validStartTime returns a non-null value.
		String url = buildUserPostURL(targetUID, postType, visitorID, null, API.validStartTime(startTime), API.validQueryCount(count));
		return getUserPost(url);
	}

	/**
	 * Shared by all getUserPost overloads: one GET, then the body is parsed as a JSON array of
	 * PostWithReply. Nothing is caught here, so DibitsExceptionC from doGet or parseJson passes
	 * straight to the caller.
	 */
	private static ArrayList<PostWithReply> getUserPost(String url)
			throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(url);
        // The anonymous TypeToken subclass keeps the generic element type at runtime, which a
        // plain ArrayList.class could not give the parser.
        Type listOfTestObject = new TypeToken<ArrayList<PostWithReply>>(){}.getType();
        ArrayList<PostWithReply> posts = JsonEngine.parseJson(json, listOfTestObject);
        return posts;
	}
	
	/**
	 * Build the URL for get posts of the user
	 * @param targetUID
	 * @param postType
	 * @param visitorID
	 * @param startIndex
	 * @param startTime
	 * @param count
	 * @return url
	 * @throws DibitsExceptionC
	 */
	private static String buildUserPostURL(Integer targetUID, Short postType, Integer visitorID, Integer startIndex, Timestamp startTime, Integer count) throws DibitsExceptionC{
		// The URL carries this type string, never the numeric postType itself.
		String typeString = Post.Type.getTypeString(postType);
		
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI);
		url.append("/user/");
		url.append(targetUID);
		url.append('/');
		url.append(typeString);
		
		// The '?' is always appended, so with no visitor and no paging the URL ends in '?', and
		// with only a visitor it ends in '&'; wrapURL receives that text.
		url.append('?');
		
		if (visitorID != null) {
			url.append("uid=");
			url.append(visitorID);
			url.append('&');
		}
		
		// startIndex takes precedence over startTime, so if both were non-null only start-index
		// and max-result would be sent. For example, target 20, type string T, visitor 16, start
		// index 0 and count 10 give SERVER_URI + /user/20/T?uid=16&start-index=0&max-result=10.
		if (startIndex != null) {
			url.append("start-index=");
			url.append(startIndex);
			url.append('&');
			url.append("max-result=");
			url.append(count);
		} else {
			// The time branch uses start_time with an underscore plus count, while the index
			// branch uses hyphenated start-index plus max-result; the keys must be written exactly
			// as shown for the server to read them.
			if (startTime != null) {
				url.append("start_time=");
				// Timestamp is appended through its toString, in the yyyy-mm-dd hh:mm:ss.fffffffff
				// form, which contains a space and colons.
				url.append(startTime);
				url.append('&');
				url.append("count=");
				url.append(count);
			}
		} 
		
		return API.wrapURL(url.toString());
	}
	
	/**
	 * Get user's newsfeed (no filter)
	 * @param targetUID
	 * @param visitorID
	 * @return ArrayList<PostWithReply> containing posts
	 * @throws DibitsExceptionC
	 */
	public static ArrayList<PostWithReply> getUserNewsfeed(Integer targetUID, Integer visitorID) throws DibitsExceptionC {
		// Delegates with both paging values null, so the validators inside choose what is sent.
		return getUserNewsfeed(targetUID, visitorID, (Integer)null, (Integer)null);
	}
	
	/**
	 * Get user's newsfeed (no filter)
	 * @param targetUID
	 * @param visitorID
	 * @param startIndex
	 * @param maxResult
	 * @return ArrayList<PostWithReply> containing posts
	 * @throws DibitsExceptionC
	 */
	public static ArrayList<PostWithReply> getUserNewsfeed(Integer targetUID, Integer visitorID, Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		// filter is null here, so unlike getUserAllNewsfeed the query has no filter parameter.
		String url = buildUserNewsfeedURL(targetUID, visitorID, null, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));
		return getUserNewsfeed(url);
	}
	
	/**
	 * Get user's newsfeed (no filter)
	 * @param targetUID
	 * @param visitorID
	 * @param startTime
	 * @param count
	 * @return ArrayList<PostWithReply> containing posts
	 * @throws DibitsExceptionC
	 */
	public static ArrayList<PostWithReply> getUserNewsfeed(Integer targetUID, Integer visitorID, Timestamp startTime, Integer count) throws DibitsExceptionC {
		String url = buildUserNewsfeedURL(targetUID, visitorID, null, null, API.validStartTime(startTime), API.validQueryCount(count));
		return getUserNewsfeed(url);
	}
	
	/**
	 * Get user's newsfeed with the "all" filter
	 * @param targetUID
	 * @param visitorID
	 * @return ArrayList<PostWithReply> containing posts
	 * @throws DibitsExceptionC
	 */
	public static ArrayList<PostWithReply> getUserAllNewsfeed(Integer targetUID, Integer visitorID) throws DibitsExceptionC {
		return getUserAllNewsfeed(targetUID, visitorID, (Integer)null, (Integer)null);
	}
	
	/**
	 * Get user's newsfeed with the "all" filter
	 * @param targetUID
	 * @param visitorID
	 * @param startIndex
	 * @param maxResult
	 * @return ArrayList<PostWithReply> containing posts
	 * @throws DibitsExceptionC
	 */
	public static ArrayList<PostWithReply> getUserAllNewsfeed(Integer targetUID, Integer visitorID, Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		// Same request as getUserNewsfeed except that filter=all is added after uid.
		String url = buildUserNewsfeedURL(targetUID, visitorID, FILTER_ALL, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));
		return getUserNewsfeed(url);
	}
	
	/**
	 * Get user's newsfeed with the "all" filter
	 * @param targetUID
	 * @param visitorID
	 * @param startTime
	 * @param count
	 * @return ArrayList<PostWithReply> containing posts
	 * @throws DibitsExceptionC
	 */
	public static ArrayList<PostWithReply> getUserAllNewsfeed(Integer targetUID, Integer visitorID, Timestamp startTime, Integer count) throws DibitsExceptionC {
		String url = buildUserNewsfeedURL(targetUID, visitorID, FILTER_ALL, null, API.validStartTime(startTime), API.validQueryCount(count));
		return getUserNewsfeed(url);
	}
	
	/**
	 * Generic fetch-and-parse for PostWithReply lists with no newsfeed-specific logic, which is
	 * why the relike/rehate methods also call it.
	 */
	private static ArrayList<PostWithReply> getUserNewsfeed(String url)
			throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(url);
        Type listOfTestObject = new TypeToken<ArrayList<PostWithReply>>(){}.getType();
        ArrayList<PostWithReply> posts = JsonEngine.parseJson(json, listOfTestObject);
        return posts;
	}
	
	/**
	 * Query order is uid, then filter, then one paging pair. For example, target 16, visitor 8,
	 * FILTER_ALL, start index 0 and count 20 give SERVER_URI +
	 * /user/16/newsfeed?uid=8&filter=all&start-index=0&max-result=20.
	 */
	private static String buildUserNewsfeedURL(Integer targetUID, Integer visitorID, String filter, Integer startIndex, Timestamp startTime, Integer count) throws DibitsExceptionC{
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI);
		url.append("/user/");
		url.append(targetUID);
		url.append(SLASH_NEWSFEED);
		
		url.append('?');
		
		if (visitorID != null) {
			url.append("uid=");
			url.append(visitorID);
			url.append('&');
		}
		
		if (filter != null) {
			url.append("filter=");
			url.append(filter);
			url.append('&');
		}
		
		// Same precedence as buildUserPostURL: a non-null startIndex suppresses startTime.
		if (startIndex != null) {
			url.append("start-index=");
			url.append(startIndex);
			url.append('&');
			
			url.append("max-result=");
			url.append(count);
		} else {
			if (startTime != null) {
				url.append("start_time=");
				url.append(startTime);
				url.append('&');

				url.append("count=");
				url.append(count);
			}
		}
		
		return API.wrapURL(url.toString());
	}
	
	/**
	 * Get posts that have someone reaction (relike/rehate).
	 * @param targetUID
	 * @param visitorID
	 * @return ArrayList<PostWithReply> containing posts
	 * @throws DibitsExceptionC
	 */
	public static ArrayList<PostWithReply> getUserRelikeAndRehatePosts(Integer targetUID, Integer visitorID) throws DibitsExceptionC {
		// Targets the /relike-rehate path and returns PostWithReply items, unlike the waterwall
		// methods, which return plain Post.
		return getUserRelikeAndRehatePosts(targetUID, visitorID, (Integer)null, (Integer)null);
	}
	
	/**
	 * Get posts that have someone reaction (relike/rehate).
	 * @param targetUID
	 * @param visitorID
	 * @param startIndex
	 * @param maxResult
	 * @return ArrayList<PostWithReply> containing posts
	 * @throws DibitsExceptionC
	 */
	public static ArrayList<PostWithReply> getUserRelikeAndRehatePosts(Integer targetUID, Integer visitorID, Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		String url = buildUserRelikeAndRehatePostsURL(targetUID, visitorID, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));
		// Parsed by the newsfeed fetcher because the response element type is the same
		// PostWithReply.
		return getUserNewsfeed(url);
	}

	/**
	 * Get posts that have someone reaction (relike/rehate).
	 * @param targetUID
	 * @param visitorID
	 * @param startTime
	 * @param count
	 * @return ArrayList<PostWithReply> containing posts
	 * @throws DibitsExceptionC
	 */
	public static ArrayList<PostWithReply> getUserRelikeAndRehatePosts(Integer targetUID, Integer visitorID, Timestamp startTime, Integer count) throws DibitsExceptionC {
		String url = buildUserRelikeAndRehatePostsURL(targetUID, visitorID, null, API.validStartTime(startTime), API.validQueryCount(count));	
		return getUserNewsfeed(url);
	}
	
	/**
	 * Same shape as buildUserNewsfeedURL without the filter parameter; only the path segment
	 * differs.
	 */
	private static String buildUserRelikeAndRehatePostsURL(Integer targetUID, Integer visitorID, Integer startIndex, Timestamp startTime, Integer count) throws DibitsExceptionC{
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI);
		url.append("/user/");
		url.append(targetUID);
		url.append(SLASH_RELIKE_REHATE);
		
		url.append('?');
		
		if (visitorID != null) {
			url.append("uid=");
			url.append(visitorID);
			url.append('&');
		}
		
		if (startIndex != null) {
			url.append("start-index=");
			url.append(startIndex);
			url.append('&');
			
			url.append("max-result=");
			url.append(count);
		} else {
			if (startTime != null) {
				url.append("start_time=");			
				url.append(startTime);
				url.append('&');
				
				url.append("count=");
				url.append(count);
			}
		}
		
		return API.wrapURL(url.toString());
	}

	/**
	 * Get all posts that are events
	 * @param targetUID
	 * @param visitorID
	 * @return ArrayList<PostWithReply> containing posts
	 * @throws DibitsExceptionC
	 */
	public static ArrayList<PostWithReply> getUserEventPosts(Integer targetUID, Integer visitorID) throws DibitsExceptionC {
		return getUserEventPosts(targetUID, visitorID, (Integer)null, (Integer)null);
	}
	
	/**
	 * Get all posts that are events
	 * @param targetUID
	 * @return ArrayList<PostWithReply> containing posts
	 * @throws DibitsExceptionC
	 */
	public static ArrayList<PostWithReply> getUserEventPosts(Integer targetUID) throws DibitsExceptionC {
		// The casts again pick the start-index overload, and with a null visitor no uid is sent.
		return getUserEventPosts(targetUID, (Integer)null, (Integer)null, (Integer)null);
	}

	/**
	 * Get all posts that are events
	 * @param targetUID
	 * @param visitorID
	 * @param startIndex
	 * @param maxResult
	 * @return ArrayList<PostWithReply> containing posts
	 * @throws DibitsExceptionC
	 */
	public static ArrayList<PostWithReply> getUserEventPosts(Integer targetUID, Integer visitorID, Integer startIndex, Integer maxResult) throws DibitsExceptionC {
        // Event posts come from the /post path with filter=event, not from a path of their own.
        String url = buildUserPostsURL(targetUID, FILTER_EVENT, visitorID, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));
        return getUserEventPosts(url);
	}
	
	/**
	 * Get all posts that are events
	 * @param targetUID
	 * @param visitorID
	 * @param startTime
	 * @param count
	 * @return ArrayList<PostWithReply> containing posts
	 * @throws DibitsExceptionC
	 */
	public static ArrayList<PostWithReply> getUserEventPosts(Integer targetUID, Integer visitorID, Timestamp startTime, Integer count) throws DibitsExceptionC {
        String url = buildUserPostsURL(targetUID, FILTER_EVENT, visitorID, null, API.validStartTime(startTime), API.validQueryCount(count));
        return getUserEventPosts(url);
	}
	
	/**
	 * Behaves the same as the private getUserPost and getUserNewsfeed fetchers: one GET, then a
	 * PostWithReply list is parsed.
	 */
	private static ArrayList<PostWithReply> getUserEventPosts(String url)
			throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(url);
        Type listOfTestObject = new TypeToken<ArrayList<PostWithReply>>(){}.getType();
        ArrayList<PostWithReply> posts = JsonEngine.parseJson(json, listOfTestObject);
        return posts;
	}
	
	/**
	 * filter must be non-null: it is written unconditionally right after '?', and StringBuilder
	 * would append the text null. The query therefore always starts with filter=...& before uid
	 * and paging.
	 */
	private static String buildUserPostsURL(Integer targetUID, String filter, Integer visitorID, Integer startIndex, Timestamp startTime, Integer count) throws DibitsExceptionC{
		StringBuilder url = new StringBuilder();
		
		url.append(API.SERVER_URI);
		url.append("/user/");
		url.append(targetUID);
		url.append(SLASH_POST);
		
		url.append('?');
		url.append("filter=");
		url.append(filter);
		url.append('&');
		
		if (visitorID != null) {
			url.append("uid=");
			url.append(visitorID);
			url.append('&');
		}
		
		if (startIndex != null) {
			url.append("start-index=");
			url.append(startIndex);
			url.append('&');
			
			url.append("max-result=");
			url.append(count);
		} else {
			if (startTime != null) {
				url.append("start_time=");			
				url.append(startTime);
				url.append('&');
				
				url.append("count=");
				url.append(count);
			}
		}
		
		return API.wrapURL(url.toString());
	}
	
	/**
	 * Waterwall calls take no visitor id, and the response is parsed as plain Post objects rather
	 * than PostWithReply.
	 */
	public static ArrayList<Post> getRelikeAndRehateWaterWall(Integer targetUID) throws DibitsExceptionC{
		return getRelikeAndRehateWaterWall(targetUID, (Integer)null, (Integer)null);
	}
	
	public static ArrayList<Post> getRelikeAndRehateWaterWall(Integer targetUID, Integer startIndex, Integer maxResult) throws DibitsExceptionC{
        String url = buildRelikeAndRehateWaterWallURL(targetUID, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));
        return getRelikeAndRehateWaterWall(url);
	}
	
	/**
	 * Time-paged variant; startIndex is null, so the builder's else-if branch applies when the
	 * validated time is non-null.
	 */
	public static ArrayList<Post> getRelikeAndRehateWaterWall(Integer targetUID, Timestamp startTime, Integer count) throws DibitsExceptionC{
        String url = buildRelikeAndRehateWaterWallURL(targetUID, null, API.validStartTime(startTime), API.validQueryCount(count));
        return getRelikeAndRehateWaterWall(url);
	}
	
	private static ArrayList<Post> getRelikeAndRehateWaterWall(String url)
			throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(url);
        // Element type is Post, matching the return type of the public waterwall methods.
        Type listOfTestObject = new TypeToken<ArrayList<Post>>(){}.getType();
        ArrayList<Post> posts = JsonEngine.parseJson(json, listOfTestObject);
        return posts;
	}
	
	/**
	 * The query holds one paging pair or nothing; with no paging values the URL ends in '?'.
	 */
	private static String buildRelikeAndRehateWaterWallURL(Integer targetUID, Integer startIndex, Timestamp startTime, Integer count) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI);
		url.append("/user/");
		url.append(targetUID);
		url.append(SLASH_RELIKE_REHATE_WATERWALL);
		
		url.append('?');
		
		if (startIndex != null) {
			url.append("start-index=");
			url.append(startIndex);
			url.append('&');
			
			url.append("max-result=");
			url.append(count);
		} else if (startTime != null){
			url.append("start_time=");			
			url.append(startTime);
			url.append('&');
			
			url.append("count=");
			url.append(count);
		}
		
		return API.wrapURL(url.toString());
	}
	
	/**
	 * The have-photo and want-photo methods mirror each other and differ only in the HAVE_PHOTO or
	 * WANT_PHOTO path segment.
	 */
	public static ArrayList<PostOverview> getUserHavePhoto (Integer targetUID, Integer visitorID) throws DibitsExceptionC{
		return getUserHavePhoto(targetUID, visitorID, (Integer)null, (Integer)null);
	}
	
	public static ArrayList<PostOverview> getUserHavePhoto (Integer targetUID) throws DibitsExceptionC{
		return getUserHavePhoto(targetUID, (Integer)null, (Integer)null, (Integer)null);
	}
	
	public static ArrayList<PostOverview> getUserHavePhoto (Integer targetUID, Integer visitorID, Integer startIndex, Integer maxResult) throws DibitsExceptionC{
		// Example: getUserHavePhoto(16, 2, 1, 10), as in the test, requests
		// /user/16/have-photo?uid=2&start-index=1&max-result=10 if the validators keep 1 and 10.
		String url = buildUserPhotoURL(targetUID, HAVE_PHOTO, visitorID, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));
		return getUserPhoto(url);
	}
	
	public static ArrayList<PostOverview> getUserHavePhoto (Integer targetUID, Integer visitorID, Timestamp startTime, Integer count) throws DibitsExceptionC{
		String url = buildUserPhotoURL(targetUID, HAVE_PHOTO, visitorID, null, API.validStartTime(startTime), API.validQueryCount(count));
		return getUserPhoto(url);
	}
	
	public static ArrayList<PostOverview> getUserWantPhoto (Integer targetUID, Integer visitorID) throws DibitsExceptionC{
		return getUserWantPhoto(targetUID, visitorID, (Integer)null, (Integer)null);
	}
	
	public static ArrayList<PostOverview> getUserWantPhoto (Integer targetUID) throws DibitsExceptionC{
		return getUserWantPhoto(targetUID, (Integer)null, (Integer)null, (Integer)null);
	}
	
	/**
	 * Same as the matching getUserHavePhoto overload, with the want-photo segment.
	 */
	public static ArrayList<PostOverview> getUserWantPhoto (Integer targetUID, Integer visitorID, Integer startIndex, Integer maxResult) throws DibitsExceptionC{
		String url = buildUserPhotoURL(targetUID, WANT_PHOTO, visitorID, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));
		return getUserPhoto(url);
	}
	
	public static ArrayList<PostOverview> getUserWantPhoto (Integer targetUID, Integer visitorID, Timestamp startTime, Integer count) throws DibitsExceptionC{
		String url = buildUserPhotoURL(targetUID, WANT_PHOTO, visitorID, null, API.validStartTime(startTime), API.validQueryCount(count));
		return getUserPhoto(url);
	}
	
	/**
	 * Parses into PostOverview; only the photo methods use this element type.
	 */
	private static ArrayList<PostOverview> getUserPhoto(String url)
			throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(url);
        Type listOfTestObject = new TypeToken<ArrayList<PostOverview>>(){}.getType();
        ArrayList<PostOverview> posts = JsonEngine.parseJson(json, listOfTestObject);
        return posts;
	}
	
	/**
	 * Here filter is a path segment appended after '/', not a query parameter: with target 16 and
	 * WANT_PHOTO the path is /user/16/want-photo.
	 */
	private static String buildUserPhotoURL(Integer targetUID, String filter, Integer visitorID, Integer startIndex, Timestamp startTime, Integer count) throws DibitsExceptionC{
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI);
		url.append("/user/");
		url.append(targetUID);
		url.append('/');
		url.append(filter);
		
		url.append('?');
		
		if (visitorID != null) {
			url.append("uid=");
			url.append(visitorID);
			url.append('&');
		}
		
		if (startIndex != null) {
			url.append("start-index=");
			url.append(startIndex);
			url.append('&');
			
			url.append("max-result=");
			url.append(count);
		} else if (startTime != null){
			url.append("start_time=");			
			url.append(startTime);
			url.append('&');
			
			url.append("count=");
			url.append(count);
		}
		
		return API.wrapURL(url.toString());
	}
	
}
