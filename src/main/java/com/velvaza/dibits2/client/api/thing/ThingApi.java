package com.velvaza.dibits2.client.api.thing;

import com.velvaza.dibits2.client.api.API;
import com.velvaza.dibits2.client.conversion.json.JsonEngine;
import com.velvaza.dibits2.client.entity.event.Event;
import com.velvaza.dibits2.client.entity.thing.Thing;
import com.velvaza.dibits2.client.entity.thing.ThingHomePage;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;

/*
 * API for getting data of a certain Thing.
 */
public class ThingApi {
	/**
	 * Package-private so ThingPostApi builds its thing URLs from the same "/thing/" prefix.
	 */
	static final String SLASH_THING_SLASH = "/thing/";
	static final String SEARCH = "/search";
	private static final String SLASH_EVENTS = "/events";

	/*
	 * Get the thing home page data.
	 * @param	thingID	ID of the Thing
	 * @return	ThingHomePage, contains the data of a thing's home page
	 */
	public static ThingHomePage getHomePage(int thingID) throws DibitsExceptionC {
		// The URL is SERVER_URI + "/thing/" + thingID + "/home-page". For example, thingID 1656
		// gives ".../thing/1656/home-page". Unlike the list requests, it is not passed through
		// API.wrapURL.
		String url = buildThingHomePageURL(thingID);
		String result =  DibitsHttpClient.doGet(url);
		ThingHomePage homePage = JsonEngine.parseJson(result, ThingHomePage.class);		
		return homePage;
	}

	private static String buildThingHomePageURL(int thingID) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_THING_SLASH).append(thingID)
		.append('/').append("home-page");
		return url.toString();
	}
	
	/*
	 * Get thing list by search keyword.
	 * @param	String	thing name
	 * @param	Integer	Start index of the result
	 * @param	Integer	max result number of return
	 * @return	ArrayList<Thing>
	 */
	public static ArrayList<Thing> searchThingName(String thingName, Integer startIndex, Integer maxResult) throws DibitsExceptionC {
		// This overload builds the search URL, not a home-page URL; Java picks it by the
		// String/Integer argument types.
		String url = buildThingHomePageURL(thingName, startIndex, maxResult);
		System.out.println("url== "+url);
		String result =  DibitsHttpClient.doGet(url);
		System.out.println(result);
		// The anonymous TypeToken subclass keeps the ArrayList<Thing> element type that erasure
		// would otherwise drop before parsing.
		Type type = new TypeToken<ArrayList<Thing>>(){}.getType();
		ArrayList<Thing> things = (ArrayList<Thing>) JsonEngine.parseJson(result, type);
		for(Thing thing:things){
			System.out.println(thing.getPhotoURL());
		}
		return things;
	}
	
	/**
	 * Builds SERVER_URI + "/search/things?keyword=...&start-index=...&max-result=..." with no
	 * validation and no API.wrapURL. A null startIndex or maxResult is appended as the text
	 * "null".
	 */
	private static String buildThingHomePageURL(String thingName, Integer startIndex, Integer maxResult) {
		StringBuilder url = new StringBuilder();
		try {
			// Percent-encodes spaces and '&' so the name cannot split the query. A null name makes
			// encode throw NullPointerException. UTF-8 is always supported, so the catch does not
			// fire in practice; if it did, the raw name would go into the URL.
			thingName = URLEncoder.encode(thingName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url.append(API.SERVER_URI).append(SEARCH).append("/things?keyword=")
		.append(thingName).append("&start-index=").append(startIndex).append("&max-result=").append(maxResult);
		return url.toString();
	}

	/*
	 * Get a list of Events related to the Thing.
	 * @param	int		thingID
	 * @return	ArrayList<Event>
	 */
	public static ArrayList<Event> getEvents(int thingID) throws DibitsExceptionC {
		// The casts select the start-index overload; bare nulls would be ambiguous between the
		// Timestamp and Integer versions.
		return getEvents(thingID, (Integer) null, (Integer) null);
	}

	/*
	 * Get a list of Events related to the Thing.
	 * Return events with specified start time and count
	 * @param	int			thingID
	 * @param	Timestamp	startTime		The latest begin time of result events. Can be null.
	 * @param	Integer		count		max result events count
	 * @return	ArrayList<Event>
	 */
	public static ArrayList<Event> getEvents(int thingID, Timestamp startTime, Integer count)
			throws DibitsExceptionC {
		String url = buildThingEventsURL(thingID, null,
				API.validStartTime(startTime), API.validQueryCount(count));
		return getEvents(url);
	}

	/*
	 * Get a list of Events related to the Thing.
	 * Return events with specified start index and count
	 * @param	int			thingID
	 * @param	Integer		startIndex		The latest index of result events. Can be null.
	 * @param	Integer		maxResult		max result events count
	 * @return	ArrayList<Event>
	 */
	public static ArrayList<Event> getEvents(int thingID, Integer startIndex, Integer maxResult)
			throws DibitsExceptionC {
		String url = buildThingEventsURL(thingID, API.validStartIndex(startIndex),
				null, API.validQueryCount(maxResult));
		return getEvents(url);
	}

	private static ArrayList<Event> getEvents(String url) throws DibitsExceptionC {
		String result =  DibitsHttpClient.doGet(url);
		Type type = new TypeToken<ArrayList<Event>>(){}.getType();
		ArrayList<Event> events = (ArrayList<Event>) JsonEngine.parseJson(result, type);
		return events;
	}

	/**
	 * A start index takes precedence over a start time, and each mode uses its own parameter
	 * names: start-index/max-result or start_time/count. When both are null, only '?' follows the
	 * path and count is not sent.
	 */
	private static String buildThingEventsURL(int thingID, Integer startIndex, Timestamp startTime, Integer count) {
		StringBuilder url = new StringBuilder();
		url.append(API.SERVER_URI).append(SLASH_THING_SLASH).append(thingID).append(SLASH_EVENTS);

		url.append('?');
		if (startIndex != null) {
			url.append("start-index=").append(startIndex).append('&');
			url.append("max-result=").append(count);
		} else if (startTime != null) {
			// The Timestamp is appended in its toString form, which contains a space and colons.
			url.append("start_time=").append(startTime).append('&');
			url.append("count=").append(count);
		}
		return API.wrapURL(url.toString());
	}
}
