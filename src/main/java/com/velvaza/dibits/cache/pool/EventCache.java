/*
 * Keeps one process-wide in-memory cache of event home-page data, keyed by event ID, in front of
 * the static EventApi calls; other event requests go straight to EventApi. getEventMeta reads the
 * cache unless an update is forced, and on a miss or a forced update getEventMetaFromServer
 * fetches from the service and stores the result. Service failures (DibitsExceptionC) are caught
 * and printed, and the method then returns null or an empty list instead of throwing. cleanCache
 * empties the cache, so later lookups refetch.
 */
package com.velvaza.dibits.cache.pool;

import com.velvaza.cache.CacheFactory;
import com.velvaza.cache.DCache;
import com.velvaza.cache.Element;
import com.velvaza.cache.config.CacheConfig;
import com.velvaza.cache.out.OutPolicyType;
import com.velvaza.dibits2.client.api.EventApi;
import com.velvaza.dibits2.client.entity.event.Event;
import com.velvaza.dibits2.client.entity.event.EventHomePage;
import com.velvaza.dibits2.client.entity.event.EventsHomePage;
import com.velvaza.dibits2.client.entity.event.SuggestEvent;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;
import java.util.List;

/*
 * Cache for the Event Model
 */
public class EventCache {

	/**
	 * The default Disk Cache File, should be same as the cache configuration
	 */
	public static final String CACHE_FILE = "post.ser";

	/**
	 * The default Disk Cache Path, should be same as the cache configuration
	 */
	public static final String CACHE_PATH = "data//data//com.velvaza.dibits//cache";

	/**
	 * Single instance
	 */
	private static EventCache instance = new EventCache();

	/**
	 * Used to cache event meta
	 */
	private DCache cache_eventMeta;

	/*
	 * Default cache policy for timeout
	 */
	private final Long DELETEEXPIREELEMENTDELAY = (long) 1000 * 60 * 3;

	/**
	 * The delay above evaluates to 180000 (1000 * 60 * 3) and this interval to 120000 (1000 * 60 *
	 * 2). The (long) cast on the first factor makes each product a long. Both values are handed to
	 * the config built in InitEventConfig.
	 */
	private final Long DELETEEXPIREELEMENTINTERVAL = (long) 1000 * 60 * 2;

	/**
	 * Used as the live time and the idle time of every Element stored by getEventMetaFromServer.
	 */
	private final Long ELEMENTLIVETIME = (long) 0;

	private final Long ELEMENTIDLETIME = (long) 0;

	// ////////////////////////////////////////////////////////////////////
	//
	// Constructor and accessors
	//
	// ////////////////////////////////////////////////////////////////////
	/**
	 * private constructor
	 */
	private EventCache() {
		// Runs once, when the static instance field is initialized at class load. The timing
		// fields are already set because field initializers run before the constructor body.
		this.cache_eventMeta = (DCache) CacheFactory.getInstance().getCacheSuite(InitEventConfig()).getCache();
	}

	// ////////////////////////////////////////////////////////////////////
	//
	// Public methods
	//
	// ////////////////////////////////////////////////////////////////////
	/**
	 * Get the singleton instance
	 * 
	 * @return
	 */
	public static EventCache getInstance() {
		return instance;
	}

	/**
	 * Configures a cache named "EventMeta", limited by setMaxAmount(150), with the LRU out policy
	 * and the expiry delay and interval fields.
	 */
	private CacheConfig InitEventConfig() {
		CacheConfig cacheConfig = new CacheConfig();
		cacheConfig.setName("EventMeta");
		cacheConfig.setMaxAmount(150);
		cacheConfig.setOutPolicyType(OutPolicyType.LRU);
		cacheConfig.setDeleteExpireElementDelay(DELETEEXPIREELEMENTDELAY);
		cacheConfig.setDeleteExpireElementInterval(DELETEEXPIREELEMENTINTERVAL);
		return cacheConfig;
	}

	/**
	 * After this, each getEventMeta call for any event ID goes back to the server.
	 */
	public void cleanCache() {
		this.cache_eventMeta.clear();
	}

	/**
	 * 创建活动
	 * 
	 * @param eventName  活动名称
	 * @param sponsorID 发起人ID
	 * @return 活动ID
	 */
	public Integer createEvent(String eventName, Integer sponsorID) {
	// Stays null when EventApi throws, so a null return means no event ID was obtained.
	Integer eventID = null;
		try{
			eventID = EventApi.createEvent(eventName, sponsorID);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
		return eventID;
	}
	/**
	 * 获取活动
	 */ 
	public EventsHomePage getEnventsHomePage(){
		// Not cached; null means the service call failed.
		EventsHomePage ehp = null;
		try {
			ehp = EventApi.getEventsHomePage();
		} catch (DibitsExceptionC e) {
			e.printStackTrace();	
		}
		return ehp;
	}
	
	/**
	 * 获取最新的活动
	 */
	public ArrayList<Event> getLatestEvents(){
		
		// Starts as an empty list, so a failed call returns an empty list rather than null; a
		// successful call replaces it with the list EventApi returns.
		ArrayList<Event> eventIDs = new ArrayList<Event>();
		try{
			eventIDs = EventApi.getLatestEvents();
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
		return eventIDs;
	}

	/**
	 * 获取活动详细信息
	 * 
	 * @param eventID
	 * @return
	 */
	public EventHomePage getEventMeta(int eventID) {
		// Passes a null userID and isUpdate false, so a cached entry is used when present and a
		// miss fetches without a user ID.
		return getEventMeta(eventID, null, false);
	}

	/**
	 * 获取活动详细信息
	 * 
	 * @param eventID
	 * @param userID
	 * @param isUpdate
	 * @return
	 */
	public EventHomePage getEventMeta(int eventID, Integer userID, boolean isUpdate) {
		EventHomePage eventMeta = null;

		// A forced update skips the cache read, but the fetched result is still written back under
		// eventID.
		if (isUpdate == true) {
			eventMeta = getEventMetaFromServer(eventID, userID);
		} else {
			// Keyed by eventID alone, and userID only reaches the service. For example,
			// getEventMeta(7) after getEventMeta(7, 3, true) returns the record that was fetched
			// for user 3.
			eventMeta = (EventHomePage) this.cache_eventMeta.get(eventID).getObject();
			// A null cached object is treated as a miss.
			if (eventMeta == null) {
				eventMeta = getEventMetaFromServer(eventID, userID);
			}
		}

		return eventMeta;
	}

	/**
	 * 
	 * @param eventID
	 * @param userID
	 * @return
	 */
	private EventHomePage getEventMetaFromServer(int eventID, Integer userID) {
		EventHomePage eventMeta = null;
		try {
			eventMeta = EventApi.getEventMeta(eventID, userID);
			// Stored only when the API call returns without throwing, including a null result; on
			// DibitsExceptionC the cache is unchanged and null is returned.
			Element element = new Element(eventID, eventMeta, ELEMENTLIVETIME, ELEMENTIDLETIME);
			this.cache_eventMeta.put(element);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
		return eventMeta;
	}

	/**
	 * 获取活动下的倍siu
	 * 
	 * @param eventID
	 * @return
	 */
	public ArrayList<Post> getEventPosts(int eventID) {
		// Delegates with a null userID.
		return getEventPosts(eventID, null);
	}

	/**
	 * 获取活动下的倍siu
	 * 
	 * @param eventID
	 * @param userID
	 * @return
	 */
	public ArrayList<Post> getEventPosts(int eventID, Integer userID) {
		// An empty list is the default, so a failure yields an empty list, never null; posts are
		// not cached.
		ArrayList<Post> postOfEvent = new ArrayList<Post>();
		try {
			postOfEvent = EventApi.getEventPosts(eventID, userID);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
		return postOfEvent;
	}
	/**
	 * 活动搜索
	 */
	public List<SuggestEvent> eventsSuggest(Integer userID, Integer thingID, String thingName){
		// Not cached; null when the service call fails.
		List<SuggestEvent> tagsSuggest = null;
		try {
			tagsSuggest = EventApi.eventsSuggest(userID, thingID, thingName);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
		return tagsSuggest;
	}
}
