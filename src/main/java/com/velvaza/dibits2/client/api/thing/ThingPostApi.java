package com.velvaza.dibits2.client.api.thing;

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

/*
 * API for getting data of a certain Thing.
 */
public class ThingPostApi {
	private static final String SLASH_POSTS = "/posts";
	private static final String FILTER = "filter=";

	// filters of posts and photos
	private static final String FILTER_RECENT = "recent";
	private static final String FILTER_HOT = "hot";
	private static final String FILTER_FRIENDS = "friends";
	private static final String SLASH_INFO_FLOW = "/info-flow";
	private static final String SLASH_ALBUM = "/album";
	private static final String SLASH_PHOTO = "/photo";

	// filters
	private static final String FILTER_WANT = "want";
	private static final String FILTER_LIKE = "like";
	private static final String FILTER_HAVE = "have";
	private static final String FILTER_HATE = "hate";

	/**
	 * Used only by the start-index overloads of getRecentPhotos and of the haves, wants, likes and
	 * hates queries. Every other query, including all start-time ones, uses the one-argument
	 * API.validQueryCount and its own defaults.
	 */
	private static final int DEFAULT_POSTS_COUNT=10;
	private static final int MAX_POSTS_COUNT=50;

	/******************************************POSTs*****************************************************************/	
	/*
	 * Get a list of most recent posts of a Thing.
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @return	ArrayList<PostWithReply>
	 */
	public static ArrayList<PostWithReply> getRecentPosts(int thingID, Integer userID) throws DibitsExceptionC {		
		// The casts select the start-index overload; without them the call would be ambiguous
		// between the Timestamp and Integer versions.
		return getRecentPosts(thingID, userID, (Integer)null, (Integer)null);
	}

	/*
	 * Get a list of most recent posts of a Thing.
	 * Return posts with specified start time and count
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @param	Timestamp	startTime		The latest begin time of result posts. Can be null.
	 * @param	Integer		count			max result posts count
	 * @return	ArrayList<PostWithReply>
	 */
	public static ArrayList<PostWithReply> getRecentPosts(int thingID, Integer userID, Timestamp startTime,
			Integer count) throws DibitsExceptionC {
		String url = buildThingAlbumResourceURL(thingID, SLASH_INFO_FLOW, FILTER_RECENT,
				userID, null, API.validStartTime(startTime), API.validQueryCount(count));
		return getInfoFlowPosts(url);
	}

	/*
	 * Get a list of most recent posts of a Thing.
	 * Return posts with specified start index and count
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @param	Integer		startIndex		The latest index of result posts. Can be null.
	 * @param	Integer		maxResult		max result posts count
	 * @return	ArrayList<PostWithReply>
	 */
	public static ArrayList<PostWithReply> getRecentPosts(int thingID, Integer userID, Integer startIndex,
			Integer maxResult) throws DibitsExceptionC {
		String url = buildThingAlbumResourceURL(thingID, SLASH_INFO_FLOW, FILTER_RECENT,
				userID, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));
		return getInfoFlowPosts(url);
	}

	/*
	 * Get a list of friends' posts of a Thing.
	 * @param	int			thingID
	 * @param	int			userID
	 * @return	ArrayList<PostWithReply>
	 */
	public static ArrayList<PostWithReply> getFriendPosts(int thingID, int userID) throws DibitsExceptionC {		
		// userID is an int here, so after boxing it is never null and uid is always sent.
		return getFriendPosts(thingID, userID, (Integer)null, (Integer)null);
	}

	/*
	 * Get a list of friends' posts of a Thing.
	 * Return posts with specified start index and count
	 * @param	int			thingID
	 * @param	int			userID
	 * @param	Integer		startIndex		The latest index of result posts. Can be null.
	 * @param	Integer		maxResult		max result posts count
	 * @return	ArrayList<PostWithReply>
	 */
	public static ArrayList<PostWithReply> getFriendPosts(int thingID, int userID, Integer startIndex,
			Integer maxResult) throws DibitsExceptionC {
		Integer validStartIndex = API.validStartIndex(startIndex);
		Integer validMaxResult = API.validQueryCount(maxResult);
		String url = buildThingAlbumResourceURL(thingID, SLASH_INFO_FLOW, FILTER_FRIENDS, userID, validStartIndex, null, validMaxResult);
		return getInfoFlowPosts(url);
	}

	/*
	 * Get a list of friends' posts of a Thing.
	 * Return posts with specified start time and count
	 * @param	int			thingID
	 * @param	int			userID
	 * @param	Timestamp	startTime		The latest begin time of result posts. Can be null.
	 * @param	Integer		count			max result posts count
	 * @return	ArrayList<PostWithReply>
	 */
	public static ArrayList<PostWithReply> getFriendPosts(int thingID, int userID, Timestamp startTime,
			Integer count) throws DibitsExceptionC {
		Timestamp validStartTime = API.validStartTime(startTime);
		Integer validMaxResult = API.validQueryCount(count);
		String url = buildThingAlbumResourceURL(thingID, SLASH_INFO_FLOW, FILTER_FRIENDS, userID, null, validStartTime, validMaxResult);
		return getInfoFlowPosts(url);
	}

	/*
	 * Get a list of hot posts of a Thing.
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @return	ArrayList<PostWithReply>
	 */
	public static ArrayList<PostWithReply> getHotPosts(int thingID, Integer userID) throws DibitsExceptionC {
		// Bare nulls compile here because getHotPosts has only one four-argument overload, taking
		// an Integer start index and count.
		return getHotPosts(thingID, userID, null, null);
	}

	/*
	 * Get a list of hot posts of a Thing.
	 * Return posts with specified start index and count
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @param	Integer		startIndex		The latest index of result posts. Can be null.
	 * @param	Integer		maxResult		max result posts count
	 * @return	ArrayList<PostWithReply>
	 */
	public static ArrayList<PostWithReply> getHotPosts(int thingID, Integer userID,
			Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		String url = buildThingAlbumResourceURL(thingID, SLASH_INFO_FLOW,
				FILTER_HOT, userID, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));
		return getInfoFlowPosts(url);
	}

	/**
	 * Info-flow responses are parsed as PostWithReply, while album and posts responses are parsed
	 * as Post by getPosts. The element type must match the endpoint the URL points to.
	 */
	private static ArrayList<PostWithReply> getInfoFlowPosts(String url) throws DibitsExceptionC {
		String json =  DibitsHttpClient.doGet(url);
		Type type = new TypeToken<ArrayList<PostWithReply>>(){}.getType();
		ArrayList<PostWithReply> posts = (ArrayList<PostWithReply>) JsonEngine.parseJson(json, type);
		return posts;
	}

	private static ArrayList<Post> getPosts(String url) throws DibitsExceptionC {
		String json =  DibitsHttpClient.doGet(url);
		Type type = new TypeToken<ArrayList<Post>>(){}.getType();
		ArrayList<Post> posts = (ArrayList<Post>) JsonEngine.parseJson(json, type);
		return posts;
	}

	/**
	 * Builds SERVER_URI + "/thing/" + thingID + resName + query. Filter and uid come first, each
	 * followed by '&', then a start index takes precedence over a start time. Example: 1660,
	 * "/info-flow", "recent", userID 1, startIndex 0, count 10 gives
	 * ".../thing/1660/info-flow?filter=recent&uid=1&start-index=0&max-result=10". With no paging
	 * values the query ends in a trailing '&' or a bare '?'.
	 */
	private static String buildThingAlbumResourceURL(int thingID, String resName,
			String filterType, Integer userID, Integer startIndex, Timestamp startTime, Integer count) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(ThingApi.SLASH_THING_SLASH).append(thingID).append(resName);

		url.append('?');
		if (filterType != null) {
			url.append(FILTER).append(filterType).append('&');
		}
		if (userID != null) {
			url.append("uid=").append(userID).append('&');
		}
		if (startIndex != null) {
			url.append("start-index=").append(startIndex).append('&');
			url.append("max-result=").append(count);
		} else if (startTime != null) {
			// The Timestamp is appended in its toString form, with a space and colons.
			url.append("start_time=").append(startTime).append('&');
			url.append("count=").append(count);
		}
		return API.wrapURL(url.toString());
	}

	/******************************************PHOTOS*****************************************************************/
	/*
	 * Get a list of most recent photos of a Thing.
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getRecentPhotos(int thingID, Integer userID) throws DibitsExceptionC {
		return getRecentPhotos(thingID, userID, (Integer)null, (Integer)null);
	}

	/*
	 * Get a list of most recent photos of a Thing.
	 * Return photos with specified start index and count
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @param	Integer		startIndex		The latest index of result photos. Can be null.
	 * @param	Integer		maxResult		max result photos count
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getRecentPhotos(int thingID, Integer userID, Integer startIndex,
			Integer maxResult) throws DibitsExceptionC {
		// Only this recent-photos overload passes DEFAULT_POSTS_COUNT and MAX_POSTS_COUNT; the
		// start-time overload below uses the one-argument defaults.
		String url = buildThingAlbumResourceURL(thingID, SLASH_ALBUM, FILTER_RECENT,
				userID, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult, DEFAULT_POSTS_COUNT, MAX_POSTS_COUNT));
		return getPosts(url);
	}

	/*
	 * Get a list of most recent photos of a Thing.
	 * Return photos with specified start time and count
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @param	Timestamp	startTime		The latest begin time of result photos. Can be null.
	 * @param	Integer		count			max result photos count
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getRecentPhotos(int thingID, Integer userID, Timestamp startTime,
			Integer count) throws DibitsExceptionC {
		String url = buildThingAlbumResourceURL(thingID, SLASH_ALBUM, FILTER_RECENT,
				userID, null, API.validStartTime(startTime), API.validQueryCount(count));
		return getPosts(url);
	}

	/*
	 * Get a list of friends' photos of a Thing.
	 * @param	int			thingID
	 * @param	int			userID
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getFriendPhotos(int thingID, int userID) throws DibitsExceptionC {		
		// The casts pick the start-index overload; userID is boxed, so uid is always in the query.
		return getFriendPhotos(thingID, userID, (Integer)null, (Integer)null);
	}

	/*
	 * Get a list of friends' photos of a Thing.
	 * @param	int			thingID
	 * @param	int			userID
	 * @param	Integer		startIndex		The latest index of result photos. Can be null.
	 * @param	Integer		maxResult		max result photos count
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getFriendPhotos(int thingID, int userID, Integer startIndex,
			Integer maxResult) throws DibitsExceptionC {
		Integer validStartIndex = API.validStartIndex(startIndex);
		Integer validMaxResult = API.validQueryCount(maxResult);
		String url = buildThingAlbumResourceURL(thingID, SLASH_ALBUM, FILTER_FRIENDS, userID, validStartIndex, null, validMaxResult);
		return getPosts(url);
	}

	/*
	 * Get a list of friends' photos of a Thing.
	 * @param	int			thingID
	 * @param	int			userID
	 * @param	Timestamp	startTime		The latest begin time of result photos. Can be null.
	 * @param	Integer		count			max result photos count
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getFriendPhotos(int thingID, int userID, Timestamp startTime, Integer count)
			throws DibitsExceptionC {
		Timestamp validStartTime = API.validStartTime(startTime);
		Integer validMaxResult = API.validQueryCount(count);
		String url = buildThingAlbumResourceURL(thingID, SLASH_ALBUM, FILTER_FRIENDS, userID, null, validStartTime, validMaxResult);
		return getPosts(url);
	}

	/*
	 * Get a list of hot photos of a Thing.
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getHotPhotos(int thingID, Integer userID) throws DibitsExceptionC {
		return getHotPhotos(thingID, userID, null, null);
	}

	/*
	 * Get a list of hot photos of a Thing.
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @param	Integer		startIndex		The latest index of result photos. Can be null.
	 * @param	Integer		maxResult		max result photos count
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getHotPhotos(int thingID, Integer userID, Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		// Hot photos have only a start-index form; there is no start-time overload.
		String url = buildThingAlbumResourceURL(thingID, SLASH_ALBUM, FILTER_HOT, userID, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));
		return getPosts(url);
	}

	/******************************************PHOTOS*****************************************************************/
	/******************************************Thing Photo *****************************************************************/

	/*
	 * Get a list of most recent photos of a Thing.
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @return	ArrayList<PostOverview>
	 */
	public static ArrayList<PostOverview> getThingPhoto(int thingID, Integer userID) throws DibitsExceptionC {
		return getThingPhoto(thingID, userID, (Integer)null, (Integer)null);
	}

	/*
	 * Get a list of most recent photos of a Thing, starting at the specified index.
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @param	Integer		startIndex			Can be null.
	 * @param	Integer		maxResult
	 * @return	ArrayList<PostOverview>
	 */
	public static ArrayList<PostOverview> getThingPhoto(int thingID, Integer userID,
			Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		// The photo endpoint has no filter parameter, so a separate builder is used.
		String url = buildThingPhotoResourceURL(thingID, userID, 
				API.validStartIndex(startIndex), null, API.validQueryCount(maxResult));
		return getThingPhoto(url);
	}

	/*
	 * Get a list of most recent photos posted before/at specified time of a Thing.
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @param	Timestamp	startTime			Can be null.
	 * @param	Integer		count
	 * @return	ArrayList<PostOverview>
	 */
	public static ArrayList<PostOverview> getThingPhoto(int thingID, Integer userID,
			Timestamp startTime, Integer count) throws DibitsExceptionC {
		String url = buildThingPhotoResourceURL(thingID, userID,
				null, API.validStartTime(startTime), API.validQueryCount(count));
		return getThingPhoto(url);
	}

	/**
	 * Photo responses are parsed as PostOverview, not Post.
	 */
	private static ArrayList<PostOverview> getThingPhoto(String url) throws DibitsExceptionC {
		String json =  DibitsHttpClient.doGet(url);
		Type type = new TypeToken<ArrayList<PostOverview>>(){}.getType();
		ArrayList<PostOverview> posts = (ArrayList<PostOverview>) JsonEngine.parseJson(json, type);
		return posts;
	}

	/**
	 * Same query layout as buildThingAlbumResourceURL without the filter. Example: thingID 1643,
	 * userID 1, startIndex 1, count 10 gives
	 * ".../thing/1643/photo?uid=1&start-index=1&max-result=10".
	 */
	private static String buildThingPhotoResourceURL(int thingID, Integer userID,
			Integer startIndex, Timestamp startTime, Integer count) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(ThingApi.SLASH_THING_SLASH).append(thingID).append(SLASH_PHOTO);

		url.append('?');
		if (userID != null) {
			url.append("uid=").append(userID).append('&');
		}
		if (startIndex != null) {
			url.append("start-index=").append(startIndex).append('&');
			url.append("max-result=").append(count);
		} else if (startTime != null) {
			url.append("start_time=").append(startTime).append('&');
			url.append("count=").append(count);
		}
		return API.wrapURL(url.toString());
	}

	/******************************************Thing Photo *****************************************************************/
	/*
	 * Get a list of haves posts of a Thing.
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getThingHaves(int thingID, Integer userID) throws DibitsExceptionC {		
		return getThingHaves(thingID, userID, (Integer)null, (Integer)null);
	}

	/*
	 * Get a list of haves posts of a Thing.
	 * Return posts with specified start index and count
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @param	Integer		startIndex		The latest index of result posts. Can be null.
	 * @param	Integer		maxResult		max result posts count
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getThingHaves(int thingID, Integer userID,
			Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		// Haves, wants, likes and hates all share the "/posts" resource and differ only in the
		// filter value.
		String url = buildThing4PostResourceURL(thingID, SLASH_POSTS, FILTER_HAVE,
				userID, API.validStartIndex(startIndex), null,
				API.validQueryCount(maxResult, DEFAULT_POSTS_COUNT, MAX_POSTS_COUNT));
		return getPosts(url);
	}

	/*
	 * Get a list of haves posts of a Thing.
	 * Return posts with specified start time and count
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @param	Timestamp	startTime		The latest begin time of result posts. Can be null.
	 * @param	Integer		count			max result posts count
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getThingHaves(int thingID, Integer userID, Timestamp startTime, 
			Integer count) throws DibitsExceptionC {
		// Unlike the start-index form above, this count gets the one-argument defaults rather than
		// DEFAULT_POSTS_COUNT and MAX_POSTS_COUNT.
		String url = buildThing4PostResourceURL(thingID, SLASH_POSTS, FILTER_HAVE,
				userID, null, API.validStartTime(startTime), API.validQueryCount(count));
		return getPosts(url);
	}

	/*
	 * Get a list of wants posts of a Thing.
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getThingWants(int thingID, Integer userID) throws DibitsExceptionC {		
		return getThingWants(thingID, userID, (Integer)null, (Integer)null);
	}

	/*
	 * Get a list of wants posts of a Thing.
	 * Return posts with specified start index and count
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @param	Integer		startIndex		The latest index of result posts. Can be null.
	 * @param	Integer		maxResult		max result posts count
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getThingWants(int thingID, Integer userID,
			Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		String url = buildThing4PostResourceURL(thingID, SLASH_POSTS, FILTER_WANT, userID, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult, DEFAULT_POSTS_COUNT, MAX_POSTS_COUNT));
		return getPosts(url);
	}

	/*
	 * Get a list of wants posts of a Thing.
	 * Return posts with specified start time and count
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @param	Timestamp	startTime		The latest begin time of result posts. Can be null.
	 * @param	Integer		count			max result posts count
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getThingWants(int thingID, Integer userID, Timestamp startTime, 
			Integer count) throws DibitsExceptionC {
		String url = buildThing4PostResourceURL(thingID, SLASH_POSTS, FILTER_WANT, userID, null, API.validStartTime(startTime), API.validQueryCount(count));
		return getPosts(url);
	}

	/*
	 * Get a list of likes posts of a Thing.
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getThingLikes(int thingID, Integer userID) throws DibitsExceptionC {		
		return getThingLikes(thingID, userID, (Integer)null, (Integer)null);
	}

	/*
	 * Get a list of likes posts of a Thing.
	 * Return posts with specified start index and count
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @param	Integer		startIndex		The latest index of result posts. Can be null.
	 * @param	Integer		maxResult		max result posts count
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getThingLikes(int thingID, Integer userID,
			Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		String url = buildThing4PostResourceURL(thingID, SLASH_POSTS, FILTER_LIKE,
				userID, API.validStartIndex(startIndex), null,
				API.validQueryCount(maxResult, DEFAULT_POSTS_COUNT, MAX_POSTS_COUNT));
		return getPosts(url);
	}

	/*
	 * Get a list of likes posts of a Thing.
	 * Return posts with specified start time and count
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @param	Timestamp	startTime		The latest begin time of result posts. Can be null.
	 * @param	Integer		count			max result posts count
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getThingLikes(int thingID, Integer userID, Timestamp startTime, 
			Integer count) throws DibitsExceptionC {
		String url = buildThing4PostResourceURL(thingID, SLASH_POSTS, FILTER_LIKE,
				userID, null, API.validStartTime(startTime), API.validQueryCount(count));
		return getPosts(url);
	}

	/*
	 * Get a list of hates posts of a Thing.
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getThingHates(int thingID, Integer userID) throws DibitsExceptionC {		
		return getThingHates(thingID, userID, (Integer)null, (Integer)null);
	}

	/*
	 * Get a list of hates posts of a Thing.
	 * Return posts with specified start index and count
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @param	Integer		startIndex		The latest index of result posts. Can be null.
	 * @param	Integer		maxResult		max result posts count
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getThingHates(int thingID, Integer userID,
			Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		String url = buildThing4PostResourceURL(thingID, SLASH_POSTS, FILTER_HATE, userID, API.validStartIndex(startIndex), null, API.validQueryCount(maxResult, DEFAULT_POSTS_COUNT, MAX_POSTS_COUNT));
		return getPosts(url);
	}

	/*
	 * Get a list of hates posts of a Thing.
	 * Return posts with specified start time and count
	 * @param	int			thingID
	 * @param	Integer		userID
	 * @param	Timestamp	startTime		The latest begin time of result posts. Can be null.
	 * @param	Integer		count			max result posts count
	 * @return	ArrayList<Post>
	 */
	public static ArrayList<Post> getThingHates(int thingID, Integer userID, Timestamp startTime, 
			Integer count) throws DibitsExceptionC {
		String url = buildThing4PostResourceURL(thingID, SLASH_POSTS, FILTER_HATE,
				userID, null, API.validStartTime(startTime), API.validQueryCount(count));
		return getPosts(url);
	}

	/**
	 * Same rules as buildThingAlbumResourceURL. Example: 4, "/posts", "have", userID 1, startIndex
	 * 0, count 10 gives ".../thing/4/posts?filter=have&uid=1&start-index=0&max-result=10".
	 */
	private static String buildThing4PostResourceURL(int thingID, String resName,
			String filterType, Integer userID, Integer startIndex, Timestamp startTime, Integer count) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(ThingApi.SLASH_THING_SLASH)
		.append(thingID).append(resName);

		url.append('?');
		if (filterType != null) {
			url.append(FILTER).append(filterType).append('&');
		}
		if (userID != null) {
			url.append("uid=").append(userID).append('&');
		}
		if (startIndex != null) {
			url.append("start-index=").append(startIndex).append('&');
			url.append("max-result=").append(count);
		} else if (startTime != null) {
			url.append("start_time=").append(startTime).append('&');
			url.append("count=").append(count);
		}
		return API.wrapURL(url.toString());
	}

}
