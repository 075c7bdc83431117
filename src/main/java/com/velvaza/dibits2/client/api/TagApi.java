/*
 * Client calls for the tag endpoints of the server at API.SERVER_URI. Each public method builds a
 * request URL from the URIString constants, sends it through DibitsHttpClient (GET, or POST when
 * adding a tag), and turns the JSON reply into entity objects with JsonEngine. Paging arguments
 * first pass through API.validStartIndex, API.validQueryCount or API.validStartTime, and the short
 * overloads forward nulls to the full ones. Info-flow, album and waterfall share one private fetch
 * that parses a Post list. Only their URL builder routes its result through API.wrapURL. The class
 * keeps no state between calls.
 */
package com.velvaza.dibits2.client.api;

import static com.velvaza.dibits2.client.api.URIString.HOME_PAGE;
import static com.velvaza.dibits2.client.api.URIString.QueryParam.*;
import static com.velvaza.dibits2.client.api.URIString.Sign.*;

import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.tag.TagHomePage;
import com.velvaza.dibits2.client.entity.tag.TagsHomePage;
import com.velvaza.dibits2.client.entity.tag.TagsSuggest;
import com.velvaza.dibits2.client.entity.thing.Thing;
import com.velvaza.dibits2.client.entity.user.User;
import com.velvaza.dibits2.client.exception.DEC;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class TagApi {
	
	/**
	 * Filter codes are indexes into FILTER_PARAM: 0 sends recent, 1 sends friends and 2 sends hot.
	 * Any other value makes the array lookup throw ArrayIndexOutOfBoundsException.
	 */
	public static final byte FILER_TIME   = 0;		//过滤视图，默认，默认按时间排序
	public static final byte FILER_FRIENDS = 1;		//过滤视图，仅仅好友
	public static final byte FILER_HOT     = 2;		//过滤视图，仅仅热门
	
	/**
	 * The order must match the FILER_ constants, because the byte code is used directly as the
	 * index.
	 */
	private static final String[] FILTER_PARAM = {"recent", "friends", "hot"};
	
	private static final String SLASH_TAGS = "/tags";
	private static final String SLASH_TAG_SLASH = "/tag/";
	
	private static final String HOT_USER = "hot-user";
	private static final String HOT_THING = "hot-thing";
	private static final String INFO_FLOW = "info-flow";
	private static final String ALBUM = "album";
	private static final String WATERFALL = "waterfall";
	
	public static final TagsHomePage getTagsHomePage(Integer userID) throws DibitsExceptionC {
		return getTagsHomePage(userID, null, null);
	}
	
	/**
	 * The reply is a JSON array of tag arrays. It is parsed into nested lists and wrapped as a
	 * TagsHomePage.
	 */
	public static final TagsHomePage getTagsHomePage(Integer userID, Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		
		String json = DibitsHttpClient.doGet(buildTagsHomePageURI(userID, API.validStartIndex(startIndex), API.validQueryCount(maxResult)));  //构建URI
		// The anonymous TypeToken subclass keeps the nested generic type at runtime, which a plain
		// class literal would lose, so Gson can build Tag elements.
		Type type = new TypeToken<ArrayList<ArrayList<Tag>>>(){}.getType();
		ArrayList<ArrayList<Tag>> tagList = JsonEngine.parseJson(json, type);
		TagsHomePage tagsHomePage = new TagsHomePage(tagList);
		
		return tagsHomePage;
	}
	
	/**
	 * The paging parameters are always present, and uid comes last only when it is given. With
	 * startIndex 0, maxResult 20 and userID 1 this yields SERVER_URI +
	 * "/tags/home-page?start-index=0&max-result=20&uid=1".
	 */
	private static final String buildTagsHomePageURI(Integer userID, Integer startIndex, Integer maxResult) {
		
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(API.SERVER_URI).append(SLASH_TAGS).append(SLASH)
		             .append(HOME_PAGE).append(QUESTION)
		             .append(START_INDEX).append(startIndex).append(AND)
		             .append(MAX_RESULT).append(maxResult);
			                        
		if (userID != null) {
			stringBuilder.append(AND).append(UID).append(userID);
		}
		
		return stringBuilder.toString();
	}
	
	public static final ArrayList<User> getTagHotUsers(int tagID, Integer userID) throws DibitsExceptionC {
		return getTagHotUsers(tagID, userID, null, null);
	}
	
	/**
	 * Requests /tag/{tagID}/hot-user and parses the reply as a User list. getTagHotThings follows
	 * the same path with hot-thing and Thing.
	 */
	public static final ArrayList<User> getTagHotUsers(int tagID, Integer userID, Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		
		String url = buildTagResourceURL(tagID, userID, HOT_USER, API.validStartIndex(startIndex), API.validQueryCount(maxResult));
		String json = DibitsHttpClient.doGet(url);
		
		Type type = new TypeToken<ArrayList<User>>(){}.getType();
		ArrayList<User> users = JsonEngine.parseJson(json, type);
		return users;
	}
	
	public static final ArrayList<Thing> getTagHotThings(int tagID, Integer userID) throws DibitsExceptionC {
		return getTagHotThings(tagID, userID, null, null);
	}
	
	public static final ArrayList<Thing> getTagHotThings(int tagID, Integer userID, Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		
		String url = buildTagResourceURL(tagID, userID, HOT_THING, API.validStartIndex(startIndex), API.validQueryCount(maxResult));
		String json = DibitsHttpClient.doGet(url);
		
		Type type = new TypeToken<ArrayList<Thing>>(){}.getType();
		ArrayList<Thing> things = JsonEngine.parseJson(json, type);
		return things;
	}
	
	/**
	 * Passes null paging, so the URL carries at most a uid parameter. For example, tag 173 and
	 * user 1 give SERVER_URI + "/tag/173/home-page?uid=1".
	 */
	public static TagHomePage getTagHomePage(int tagID, Integer userID) throws DibitsExceptionC {
		
		String url = buildTagResourceURL(tagID, userID, HOME_PAGE, null, null);
		String json = DibitsHttpClient.doGet(url);
		TagHomePage tagHomePage = JsonEngine.parseJson(json, TagHomePage.class);
		return tagHomePage;
	}
	
	/**
	 * Sends the same request with paging parameters added and parses the reply the same way.
	 */
	@Deprecated
	public static TagHomePage getTagHomePage(int tagID, Integer userID, Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		
		String url = buildTagResourceURL(tagID, userID, HOME_PAGE, API.validStartIndex(startIndex), API.validQueryCount(maxResult));
		String json = DibitsHttpClient.doGet(url);
		TagHomePage tagHomePage = JsonEngine.parseJson(json, TagHomePage.class);
		return tagHomePage;
	}
	
	/**
	 * Sends the new Tag, built from its name alone, as a JSON POST body to /tags, and returns the
	 * Tag parsed from the reply.
	 */
	public static Tag addTag(String tagName, Integer userID) throws DibitsExceptionC {
		Tag t = new Tag(tagName);
		
		String json = JsonEngine.generateJson(t);
		String result = DibitsHttpClient.doPost(buildTagsURL(userID), json);
		Tag tag = JsonEngine.parseJson(result, Tag.class);
		return tag;
	}
	
	/**
	 * The first parameter opens the query with '?' and any later one joins with '&'. start-index
	 * and max-result are added together, keyed only on startIndex being non-null. With tag 173,
	 * user 1, hot-user, 0 and 20 the result is SERVER_URI +
	 * "/tag/173/hot-user?uid=1&start-index=0&max-result=20".
	 */
	private static String buildTagResourceURL(int tagID, Integer userID, String resourceName, Integer startIndex, Integer maxResult) {
		
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_TAG_SLASH).append(tagID).append(SLASH)
		   .append(resourceName);
		
		if (userID != null) {
			url.append(QUESTION).append(UID).append(userID);
			if (startIndex != null) {
				url.append(AND).append(START_INDEX).append(startIndex).append(AND)
				   .append(MAX_RESULT).append(maxResult);
			}
		} else if (startIndex != null) {
			url.append(QUESTION).append(START_INDEX).append(startIndex).append(AND)
			   .append(MAX_RESULT).append(maxResult);
		}
		
		return url.toString();
	}
	
	/**
	 * With a null userID the URL is just SERVER_URI + "/tags".
	 */
	private static String buildTagsURL(Integer userID) {
		
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_TAGS);
		if (userID != null) {
			url.append(QUESTION).append(UID).append(userID);
		}
		
		return url.toString();
	}
	
	public static TagsSuggest tagsSuggest(Integer userID, Integer thingID, String thingName) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(buildTagsSuggestURL(userID, thingID, thingName));
		TagsSuggest ts = JsonEngine.parseJson(json, TagsSuggest.class);
		
		return ts;
	}
	
	/**
	 * thingID takes precedence: when both are given, only tid is sent and thingName is ignored. A
	 * name goes in URL-encoded as UTF-8, so "a b" becomes "a+b".
	 */
	private static String buildTagsSuggestURL(Integer userID, Integer thingID, String thingName) throws DibitsExceptionC {
		// Checked before any URL work. This throws an unchecked IllegalArgumentException, not a
		// DibitsExceptionC.
		if (userID == null) {
			throw new IllegalArgumentException("the user id argument can not be null!");
		}
	
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_TAGS).append("/suggest").append(QUESTION)
		   .append(UID).append(userID);
		if (thingID != null) { 
			url.append("&tid=").append(thingID);
		} else if (thingName != null) {
			String name = null;
			try {
				name = URLEncoder.encode(thingName, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// An encoding failure is rethrown as the client's DibitsExceptionC with the
				// CLIENT_QUERY_ATTRIBUTES code.
				throw new DibitsExceptionC(DEC.Commons.CLIENT_QUERY_ATTRIBUTES, e.getMessage());
			}
			url.append("&tname=").append(name);
		}
		
		return url.toString();
	}
	
	/**
	 * Pages by time: startTime and count are normalised, then sent as start_time and count.
	 * startIndex is passed as null so the index form is not used.
	 */
	public static final List<Post> getTagInfoFlow(int tagID, byte filter, Integer userID, Timestamp startTime, Integer count) throws DibitsExceptionC {
	
		startTime = API.validStartTime(startTime);
		count = API.validQueryCount(count);
		
		String url = buildTagResourceURL(tagID, INFO_FLOW, FILTER_PARAM[filter], userID, null, startTime, count);
		return getTagInfoFlow(url);
	}
	
	/**
	 * The short overloads default the filter to FILER_TIME and leave user, start time and count
	 * null for the API helpers to normalise.
	 */
	public static final List<Post> getTagInfoFlow(int tagID) throws DibitsExceptionC {
		return getTagInfoFlow(tagID, FILER_TIME, null, null, null);
	}
	
	public static final List<Post> getTagInfoFlow(int tagID, byte filter) throws DibitsExceptionC {
		return getTagInfoFlow(tagID, filter, null, null, null);
	}
	
	public static final List<Post> getTagInfoFlow(int tagID, byte filter, Integer userID) throws DibitsExceptionC {
		return getTagInfoFlow(tagID, filter, userID, null, null);
	}
	
	/**
	 * Shared by info-flow, album and waterfall: it GETs the URL and parses the reply as a Post
	 * list.
	 */
	private static final List<Post> getTagInfoFlow(String url) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(url);						  // 获取Json格式字符串  
		Type listType = new TypeToken<ArrayList<Post>>(){}.getType();     // 设置要转换的目标类型  	  
		ArrayList<Post> posts = JsonEngine.parseJson(json, listType);  // 转换成Java对象
		
		return posts;
	}
	
	/**
	 * Album pages by index instead of by time. startTime is passed as null, so the builder emits
	 * start-index and max-result.
	 */
	public static final List<Post> getTagAlbum(int tagID, byte filter, Integer userID, Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		startIndex = API.validStartIndex(startIndex);
		maxResult = API.validQueryCount(maxResult);
		
		String url = buildTagResourceURL(tagID, ALBUM, FILTER_PARAM[filter], userID, startIndex, null, maxResult);
		return getTagInfoFlow(url);
	}
	
	public static final List<Post> getTagAlbum(int tagID) throws DibitsExceptionC {
		return getTagAlbum(tagID, FILER_TIME, null, null, null);
	}
	
	public static final List<Post> getTagAlbum(int tagID, byte filter) throws DibitsExceptionC {
		return getTagAlbum(tagID, filter, null, null, null);
	}
	
	public static final List<Post> getTagAlbum(int tagID, byte filter, Integer userID) throws DibitsExceptionC {
		return getTagAlbum(tagID, filter, userID, null, null);
	}
	
    /**
     * Uses the same time-based paging as getTagInfoFlow, against the waterfall resource.
     */
    public static List<Post> getTagWaterfall(int tagID, byte filter, Integer userID, Timestamp startTime, Integer count) throws DibitsExceptionC {
		
		startTime = API.validStartTime(startTime);
		count = API.validQueryCount(count);
		
		String url = buildTagResourceURL(tagID, WATERFALL, FILTER_PARAM[filter], userID, null, startTime, count);
		return getTagInfoFlow(url);
	}
	
	public static final List<Post> getTagWaterfall(int tagID) throws DibitsExceptionC {
		return getTagWaterfall(tagID, FILER_TIME, null, null, null);
	}
	
	public static final List<Post> getTagWaterfall(int tagID, byte filter) throws DibitsExceptionC {
		return getTagWaterfall(tagID, filter, null, null, null);
	}
	
	public static final List<Post> getTagWaterfall(int tagID, byte filter, Integer userID) throws DibitsExceptionC {
		return getTagWaterfall(tagID, filter, userID, null, null);
	}
	
	/**
	 * Appends uid and filter, each with a trailing '&'. It then adds index paging, or time paging
	 * if startIndex is null; index paging wins when both are set. Tag 1, info-flow, recent, no
	 * user, time t and count c give SERVER_URI + "/tag/1/info-flow?filter=recent&start_time=" + t
	 * + "&count=" + c, passed through API.wrapURL.
	 */
	private static String buildTagResourceURL(Integer tagID, String resName, String filter, Integer userID, Integer startIndex, 
			Timestamp startTime, Integer count) {
		
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append("/tag");
		if (tagID != null) {
			url.append("/").append(tagID).append(SLASH);
		}
		url.append(resName).append(QUESTION);
	
	        if (userID != null) {
	        	url.append(UID).append(userID).append(AND);
	        }
	        if (filter != null) {
	        	url.append(FILTER).append(filter).append(AND);
	        }
	        
	        if (startIndex != null) {
	        	url.append(START_INDEX).append(startIndex).append(AND);
	        	url.append(MAX_RESULT).append(count);
	        } else if (startTime != null) {
	        	url.append(START_TIME).append(startTime).append(AND);
	        	url.append(COUNT).append(count);
	        }

		return API.wrapURL(url.toString());
	}
	
}
