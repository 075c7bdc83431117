/*
 * Wraps the server's event REST endpoints in static calls, each of which builds a URL or JSON
 * body, sends it through DibitsHttpClient and parses the JSON reply with JsonEngine. The public
 * overloads fill unset arguments with nulls and pass them through the API validation helpers
 * before reaching one full-argument method per query. Each full-argument method uses a private URL
 * builder and then a private fetcher that parses the list. No object state is kept between calls;
 * the class holds only constants.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.event.Event;
import com.velvaza.dibits2.client.entity.event.EventHomePage;
import com.velvaza.dibits2.client.entity.event.EventsHomePage;
import com.velvaza.dibits2.client.entity.event.SuggestEvent;
import com.velvaza.dibits2.client.entity.event.TinyEvent;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.exception.DEC;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class encapsulates the invocations to the RESTful event APIs of the server.
 * 
 */
public class EventApi {

	/**
	 * JSON key under which createEvent sends the event name in the POST body.
	 */
	private static final String KEY_EVENT_NAME = "eventName";

	/**
	 * JSON key under which createEvent sends the sponsor user id in the POST body.
	 */
	private static final String KEY_SPONSORID = "sponsorID";

	/**
	 * Creates an event with the given event name and sponsor user id.
	 * <p/>
	 * If an event with the same name already exists, the id of that event is returned.
	 * 
	 * @return the id of the new event
	 * @throws DibitsExceptionC
	 *             if any exceptions thrown, such all DIBITS exceptions.
	 */
	public static Integer createEvent(String eventName, Integer sponsorID) throws DibitsExceptionC {
		HashMap<String, Object> eventMap = new HashMap<String, Object>();
		eventMap.put(KEY_EVENT_NAME, eventName);
		eventMap.put(KEY_SPONSORID, sponsorID);
		String json = JsonEngine.generateJson(eventMap);
		try {
			// The reply is read as a TinyEvent only to take its id; any server error arrives as
			// DibitsExceptionC and is handled below.
			String result = DibitsHttpClient.doPost(buildCreateEventURL(), json);
			TinyEvent event = JsonEngine.parseJson(result, TinyEvent.class);
			return event.getID();
		} catch (DibitsExceptionC e) {
			// A name conflict is turned into a normal result by reading the existing event id out
			// of the error message. Any other error code, or a message that does not fit the
			// pattern, is rethrown unchanged.
			if (DEC.Syntax.EVENT_NAME_CONFLICT.getCode() == e.getErrorCode()) {
				String message = e.getMessage();
				if (message != null) {
					// The id must sit between exactly two single quotes. For example, "event '42'
					// exists" splits into three parts, and 42 is returned. "conflict '42'" gives
					// only two parts, because split drops the trailing empty string, so the
					// exception is rethrown. A middle part that is not a number makes
					// Integer.parseInt throw NumberFormatException instead.
					String[] splitStrings = message.split("'");
					if (splitStrings != null && splitStrings.length == 3
							&& splitStrings[1].length() != 0) {
						return Integer.parseInt(splitStrings[1]);
					}
				}
			}
			throw e;
		}
	}

	private static String buildCreateEventURL() {
		StringBuilder url = new StringBuilder();
		// The POST goes to the collection path SERVER_URI + "/events".
		url.append(API.SERVER_URI).append(SLASH_EVENTS);
		return url.toString();
	}

	public static void deleteEvent(int eventID, int userID, String email, String password)
			throws DibitsExceptionC {

		String url = buildDeleteEventURL(eventID, userID);
		DibitsHttpClient.doDelete(url, email, password);
	}

	/**
	 * Builds SERVER_URI + "/event/{id}?uid={user}". For example, event 7 and user 3 give
	 * ".../event/7?uid=3". Unlike the latest-events and resource builders, this URL is returned
	 * without going through API.wrapURL.
	 */
	private static String buildDeleteEventURL(int eventID, int userID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_EVENT_SLASH).append(eventID).append('?')
				.append("uid=").append(userID);
		return url.toString();
	}

	public static final EventsHomePage getEventsHomePage() throws DibitsExceptionC {
		// A null user id makes the builder leave out the uid query entirely.
		return getEventHomePage(null);
	}

	public static final EventsHomePage getEventHomePage(Integer userID) throws DibitsExceptionC {
		String url = buildEventsHomePageURL(userID);
		String json = DibitsHttpClient.doGet(url);
		EventsHomePage eventHomePage = JsonEngine.parseJson(json, EventsHomePage.class);
		return eventHomePage;
	}

	private static String buildEventsHomePageURL(Integer userID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_EVENTS).append('/').append("home-page");
		// The "?uid=" part is added only for a non-null user, so the anonymous URL is just
		// ".../events/home-page".
		if (userID != null) {
			url.append('?').append("uid=").append(userID);
		}
		return url.toString();
	}

	public static final ArrayList<Event> getLatestEvents() throws DibitsExceptionC {
		// The casts are needed because a bare null would match both the Integer and the Timestamp
		// overloads and would not compile.
		return getLatestEvents((Integer) null, (Integer) null, (Integer) null, (Boolean) null);
	}

	public static final ArrayList<Event> getLatestEvents(Integer userID) throws DibitsExceptionC {
		return getLatestEvents(userID, (Integer) null, (Integer) null, (Boolean) null);
	}

	public static final ArrayList<Event> getLatestEvents(Integer userID, Boolean containTop)
			throws DibitsExceptionC {
		return getLatestEvents(userID, (Integer) null, (Integer) null, containTop);
	}

	public static final ArrayList<Event> getLatestEvents(Timestamp startTime, Integer count)
			throws DibitsExceptionC {
		return getLatestEvents((Integer) null, startTime, count, (Boolean) null);
	}

	public static final ArrayList<Event> getLatestEvents(Timestamp startTime, Integer count,
			Boolean containTop) throws DibitsExceptionC {
		return getLatestEvents((Integer) null, startTime, count, containTop);
	}

	public static final ArrayList<Event> getLatestEvents(Integer userID, Timestamp startTime,
			Integer count) throws DibitsExceptionC {
		return getLatestEvents(userID, startTime, count, (Boolean) null);
	}

	public static final ArrayList<Event> getLatestEvents(Integer userID, Timestamp startTime,
			Integer count, Boolean containTop) throws DibitsExceptionC {
		// Time-based paging passes null for startIndex, so the builder takes its start_time
		// branch. The "part" filter is always sent by this public family.
		String url = buildLatestEventsURL(userID, null, API.validStartTime(startTime),
				API.validQueryCount(count), FILTER_PART, containTop);
		return getLatestEvents(url);
	}

	public static final ArrayList<Event> getLatestEvents(Integer startIndex, Integer maxResult)
			throws DibitsExceptionC {
		return getLatestEvents((Integer) null, startIndex, maxResult, (Boolean) null);
	}

	public static final ArrayList<Event> getLatestEvents(Integer startIndex, Integer maxResult,
			Boolean containTop) throws DibitsExceptionC {
		return getLatestEvents((Integer) null, startIndex, maxResult, containTop);
	}

	public static final ArrayList<Event> getLatestEvents(Integer userID, Integer startIndex,
			Integer maxResult) throws DibitsExceptionC {
		return getLatestEvents(userID, startIndex, maxResult, (Boolean) null);
	}

	public static final ArrayList<Event> getLatestEvents(Integer userID, Integer startIndex,
			Integer maxResult, Boolean containTop) throws DibitsExceptionC {
		// Index-based paging passes null for startTime, so the builder takes its start-index
		// branch.
		String url = buildLatestEventsURL(userID, API.validStartIndex(startIndex), null,
				API.validQueryCount(maxResult), FILTER_PART, containTop);
		return getLatestEvents(url);
	}

	public static final ArrayList<Event> getAllLatestEvents(Integer userID)
			throws DibitsExceptionC {
		return getAllLatestEvents(userID, (Integer) null, (Integer) null, (Boolean) null);
	}

	public static final ArrayList<Event> getAllLatestEvents(Integer userID, Timestamp startTime,
			Integer count) throws DibitsExceptionC {
		return getAllLatestEvents(userID, startTime, count, (Boolean) null);
	}

	public static final ArrayList<Event> getAllLatestEvents(Integer userID, Timestamp startTime,
			Integer count, Boolean containTop) throws DibitsExceptionC {
		// Differs from getLatestEvents only in the null filter, which leaves the filter= parameter
		// out of the URL.
		String url = buildLatestEventsURL(userID, null, API.validStartTime(startTime),
				API.validQueryCount(count), null, containTop);
		return getLatestEvents(url);
	}

	public static final ArrayList<Event> getAllLatestEvents(Integer userID, Integer startIndex,
			Integer maxResult) throws DibitsExceptionC {
		return getAllLatestEvents(userID, startIndex, maxResult, (Boolean) null);
	}

	public static final ArrayList<Event> getAllLatestEvents(Integer userID, Integer startIndex,
			Integer maxResult, Boolean containTop) throws DibitsExceptionC {
		String url = buildLatestEventsURL(userID, API.validStartIndex(startIndex), null,
				API.validQueryCount(maxResult), null, containTop);
		return getLatestEvents(url);
	}

	/**
	 * Shared by both the latest and the all-latest families. The anonymous TypeToken subclass
	 * keeps the generic ArrayList<Event> type, so JsonEngine can build Event elements.
	 */
	private static final ArrayList<Event> getLatestEvents(String url) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(url);
		Type type = new TypeToken<ArrayList<Event>>() {
		}.getType();
		ArrayList<Event> events = JsonEngine.parseJson(json, type);
		return events;
	}

	private static String buildLatestEventsURL(Integer userID, Integer startIndex,
			Timestamp startTime, Integer count, String filter, Boolean containTop) {
		StringBuilder url = new StringBuilder();
		// The '?' is always appended, so each later parameter starts with '&'. When neither paging
		// branch runs, this gives a URL such as ".../events/latest?&uid=3".
		url.append(API.SERVER_URI).append(SLASH_EVENTS).append('/').append("latest").append('?');
		// start-index takes precedence: if both a start index and a start time are given, the time
		// is dropped. A null count is appended as the text "null" by StringBuilder.
		if (startIndex != null) {
			url.append("start-index=").append(startIndex).append('&');
			url.append("max-result=").append(count);
		} else if (startTime != null) {
			// The Timestamp is appended in its toString form, with no encoding done at this step.
			url.append("start_time=").append(startTime).append('&');
			url.append("count=").append(count);
		}
		if (userID != null) {
			url.append('&').append("uid=").append(userID);
		}
		if (filter != null) {
			url.append('&').append("filter=").append(filter);
		}
		if (containTop != null) {
			// FILTER_TOP already carries the '=', so containTop true gives "&top=true". For
			// example, startIndex 21, count 20, "part" and true give
			// "latest?start-index=21&max-result=20&filter=part&top=true".
			url.append('&').append(FILTER_TOP).append(containTop);
		}
		return API.wrapURL(url.toString());
	}

	public static final EventHomePage getEventMeta(int eventID) throws DibitsExceptionC {
		return getEventMeta(eventID, (Integer) null);
	}

	public static final EventHomePage getEventMeta(int eventID, Integer userID)
			throws DibitsExceptionC {
		// Requests "/event/{id}/meta-info". With no user and no paging, the URL ends in a bare
		// '?', as in ".../event/47/meta-info?".
		String url = buildEventResourceURL(eventID, META_INFO, userID, null, null, null);
		String json = DibitsHttpClient.doGet(url);
		EventHomePage eventHomePage = JsonEngine.parseJson(json, EventHomePage.class);
		return eventHomePage;
	}

	@Deprecated
	public static final ArrayList<Post> getEventPosts(int eventID) throws DibitsExceptionC {
		return getEventPosts(eventID, (Integer) null, (Integer) null, (Integer) null);
	}

	@Deprecated
	public static final ArrayList<Post> getEventPosts(int eventID, Integer userID)
			throws DibitsExceptionC {
		return getEventPosts(eventID, userID, (Integer) null, (Integer) null);
	}

	@Deprecated
	public static final ArrayList<Post> getEventPosts(int eventID, Integer userID,
			Timestamp startTime, Integer count) throws DibitsExceptionC {
		startTime = API.validStartTime(startTime);
		// Post queries pass DEFAULT_POSTS_COUNT (10) and MAX_POSTS_COUNT (50) to validQueryCount,
		// unlike the event queries, which use its single-argument form.
		count = API.validQueryCount(count, DEFAULT_POSTS_COUNT, MAX_POSTS_COUNT);
		// The time-based variant asks for the "content" resource, while the index-based variant
		// below asks for "info-flow".
		String url = buildEventResourceURL(eventID, "content", userID, null, startTime, count);
		return getEventPosts(url);
	}

	@Deprecated
	public static final ArrayList<Post> getEventPosts(int eventID, Integer userID,
			Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		startIndex = API.validStartIndex(startIndex);
		maxResult = API.validQueryCount(maxResult, DEFAULT_POSTS_COUNT, MAX_POSTS_COUNT);
		String url = buildEventResourceURL(eventID, INFO_FLOW, userID, startIndex, null, maxResult);
		return getEventPosts(url);
	}

	@Deprecated
	private static final ArrayList<Post> getEventPosts(String url) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(url);
		Type type = new TypeToken<ArrayList<Post>>() {
		}.getType();
		ArrayList<Post> posts = JsonEngine.parseJson(json, type);
		return posts;
	}

	/**
	 * 获取活动的信息流，按照时间/好友/热点过滤
	 * 
	 * @param eventID
	 *            要查询的活动 ID
	 * @param filter
	 *            过滤条件，下面之中之一：{@link #FILER_TIME 时间}/{@link #FILER_FRIENDS 好友}/{@link #FILER_HOT
	 *            热点}
	 */
	public static final ArrayList<Post> getEventInfoFlow(int eventID, byte filter)
			throws DibitsExceptionC {
		return getEventInfoFlow(eventID, filter, (Integer) null, (Integer) null, (Integer) null);
	}

	public static final ArrayList<Post> getEventInfoFlow(int eventID, byte filter, Integer userID)
			throws DibitsExceptionC {
		return getEventInfoFlow(eventID, filter, userID, (Integer) null, (Integer) null);
	}

	public static final ArrayList<Post> getEventInfoFlow(int eventID, byte filter, Integer userID,
			Timestamp startTime, Integer count) throws DibitsExceptionC {
		startTime = API.validStartTime(startTime);
		count = API.validQueryCount(count);
		// The filter byte indexes FILTER_PARAM directly. FILER_HOT (2), for example, becomes
		// "filter=hot". Any value other than 0, 1 or 2 throws ArrayIndexOutOfBoundsException
		// before any request is made.
		String url = buildEventResourceURL(eventID, "info-flow", FILTER_PARAM[filter], userID,
				null, startTime, count);
		return getEventInfoFlow(url);
	}

	public static final ArrayList<Post> getEventInfoFlow(int eventID, byte filter, Integer userID,
			Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		startIndex = API.validStartIndex(startIndex);
		maxResult = API.validQueryCount(maxResult);
		String url = buildEventResourceURL(eventID, "info-flow", FILTER_PARAM[filter], userID,
				startIndex, null, maxResult);
		return getEventInfoFlow(url);
	}

	/**
	 * 获取活动的相册，按照时间/好友/热点过滤
	 * 
	 * @param eventID
	 *            要查询的活动 ID
	 * @param filter
	 *            过滤条件，下面之中之一：{@link #FILER_TIME 时间}/{@link #FILER_FRIENDS 好友}/{@link #FILER_HOT
	 *            热点}
	 */
	public static final ArrayList<Post> getEventAlbum(int eventID, byte filter)
			throws DibitsExceptionC {
		return getEventAlbum(eventID, filter, (Integer) null, (Integer) null, (Integer) null);
	}

	public static final ArrayList<Post> getEventAlbum(int eventID, byte filter, Integer userID)
			throws DibitsExceptionC {
		return getEventAlbum(eventID, filter, userID, (Integer) null, (Integer) null);
	}

	public static final ArrayList<Post> getEventAlbum(int eventID, byte filter, Integer userID,
			Timestamp startTime, Integer count) throws DibitsExceptionC {
		startTime = API.validStartTime(startTime);
		count = API.validQueryCount(count);
		// Same URL shape as the info flow, only with the "album" resource name. The result is
		// parsed by the info-flow fetcher, because both replies are lists of Post.
		String url = buildEventResourceURL(eventID, "album", FILTER_PARAM[filter], userID, null,
				startTime, count);
		return getEventInfoFlow(url);
	}

	public static final ArrayList<Post> getEventAlbum(int eventID, byte filter, Integer userID,
			Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		startIndex = API.validStartIndex(startIndex);
		maxResult = API.validQueryCount(maxResult);
		String url = buildEventResourceURL(eventID, "album", FILTER_PARAM[filter], userID,
				startIndex, null, maxResult);
		return getEventInfoFlow(url);
	}

	/**
	 * Parses the reply as ArrayList<Post>. Both the info-flow and album queries end here.
	 */
	private static final ArrayList<Post> getEventInfoFlow(String url) throws DibitsExceptionC {
		String json = DibitsHttpClient.doGet(url);
		Type type = new TypeToken<ArrayList<Post>>() {
		}.getType();
		ArrayList<Post> posts = JsonEngine.parseJson(json, type);
		return posts;
	}

	/**
	 * Used for meta-info and the deprecated post queries. Each present parameter is written with a
	 * trailing '&'. For example, user 3 with no paging gives ".../event/47/meta-info?uid=3&".
	 */
	private static String buildEventResourceURL(Integer eventID, String resName, Integer userID,
			Integer startIndex, Timestamp startTime, Integer count) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_EVENT_SLASH);
		if (eventID != null) {
			url.append(eventID).append('/');
		}
		url.append(resName).append('?');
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

	/**
	 * Same as the builder above, except that a filter value is placed after uid and before the
	 * paging parameters. For example, event 5, "recent", user 1, index 1 and count 5 give
	 * "event/5/info-flow?uid=1&filter=recent&start-index=1&max-result=5".
	 */
	private static String buildEventResourceURL(Integer eventID, String resName, String filter,
			Integer userID, Integer startIndex, Timestamp startTime, Integer count) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_EVENT_SLASH);
		if (eventID != null) {
			url.append(eventID).append('/');
		}
		url.append(resName).append('?');
		if (userID != null) {
			url.append("uid=").append(userID).append('&');
		}
		if (filter != null) {
			url.append("filter=").append(filter).append('&');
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

	/**
	 * 活动建议接口
	 * 
	 * @return 建议活动列表
	 */
	public static List<SuggestEvent> eventsSuggest(Integer userID, Integer thingID, String thingName)
			throws DibitsExceptionC {
		// The reply is a JSON array, so a TypeToken keeps the SuggestEvent element type for
		// JsonEngine.
		String json = DibitsHttpClient.doGet(buildEventsSuggestURL(userID, thingID, thingName));
		Type type = new TypeToken<ArrayList<SuggestEvent>>() {
		}.getType();
		List<SuggestEvent> tagsSuggests = JsonEngine.parseJson(json, type);
		return tagsSuggests;
	}

	private static String buildEventsSuggestURL(Integer userID, Integer thingID, String thingName)
			throws DibitsExceptionC {
		// A null user id is rejected with an unchecked IllegalArgumentException before any request
		// is made, not with DibitsExceptionC.
		if (null == userID) {
			throw new IllegalArgumentException("the user id argument can not be null!");
		}
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_EVENTS).append("/suggest").append("?")
				.append("uid=").append(userID);
		// A thing id takes precedence, and the name is ignored when both are set. For example,
		// user 1, id 5 and name "ddd" give "/events/suggest?uid=1&tid=5".
		if (null != thingID) {
			url.append("&").append("tid").append("=").append(thingID);
		} else if (null != thingName) {
			String encodedName = null;
			try {
				// Only the name is URL-encoded as UTF-8, because it is free text. If the charset
				// is rejected, the error is rethrown as DibitsExceptionC with the
				// CLIENT_QUERY_ATTRIBUTES code. This URL is not passed through API.wrapURL.
				encodedName = URLEncoder.encode(thingName, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new DibitsExceptionC(DEC.Commons.CLIENT_QUERY_ATTRIBUTES, e.getMessage());
			}
			url.append("&").append("tname").append("=").append(encodedName);
		}
		return url.toString();
	}

	private static final int MAX_POSTS_COUNT = 50;
	private static final int DEFAULT_POSTS_COUNT = 10;
	private static final String SLASH_EVENTS = "/events";
	private static final String INFO_FLOW = "info-flow";
	private static final String FILTER_PART = "part";
	private static final String FILTER_TOP = "top=";
	/**
	 * The filter constants are indexes into FILTER_PARAM, so their order must match that array.
	 */
	public static final byte FILER_TIME = 0;
	public static final byte FILER_FRIENDS = 1;
	public static final byte FILER_HOT = 2;

	private static final String META_INFO = "meta-info";

	private static final String SLASH_EVENT_SLASH = "/event/";

	private static final String ALBUM = "album";

	/**
	 * Query values for the filter bytes: index 0 is "recent", 1 is "friends" and 2 is "hot".
	 */
	private static final String[] FILTER_PARAM = { "recent", "friends", "hot" };

}
