/*
 * Holds tag-related data from TagApi for the current user. Three LRU caches keyed by tag ID hold
 * tag home pages, hot users and hot things. The overall tags home page is kept only in a field and
 * is refetched on every request. Read methods follow a cache-first pattern, with an isUpdate form
 * that forces a server fetch. Failures are printed and yield null.
 */
package com.velvaza.dibits.cache.pool;

import com.velvaza.cache.CacheFactory;
import com.velvaza.cache.DCache;
import com.velvaza.cache.Element;
import com.velvaza.cache.config.CacheConfig;
import com.velvaza.cache.out.OutPolicyType;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits2.client.api.TagApi;
import com.velvaza.dibits2.client.entity.tag.TagHomePage;
import com.velvaza.dibits2.client.entity.tag.TagsHomePage;
import com.velvaza.dibits2.client.entity.tag.TagsSuggest;
import com.velvaza.dibits2.client.entity.thing.Thing;
import com.velvaza.dibits2.client.entity.user.User;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;

public class TagCache
{
	public static final String CACHE_PATH = "data//data//com.velvaza.dibits//cache";
	public static final String CACHE_FILE = "post.ser";

	/**
	 * Eager singleton; the instance field initializers below run in declaration order during this
	 * construction.
	 */
	private static TagCache instance = new TagCache();

	/**
	 * Must stay above the cache fields so they are set before initTagCacheConfig and
	 * InitTagHomePageConfig read them. That gives 180000 ms here and 120000 ms on the next line.
	 */
	private final Long DELETEEXPIREELEMENTDELAY = 3 * 60 * 1000l;
	private final Long DELETEEXPIREELEMENTINTERVAL = 2 * 60 * 1000l;
	private final Long ELEMENTLIVETIME = 0l;
	private final Long ELEMENTIDLETIME = 0l;

	/**
	 * All three caches are keyed by the int tag ID.
	 */
	@SuppressWarnings("unchecked")
	private DCache cache_tagHomePage = ((DCache) CacheFactory.getInstance().getCacheSuite(InitTagHomePageConfig()).getCache());
	@SuppressWarnings("unchecked")
	private DCache cache_tagHotUsers = ((DCache) CacheFactory.getInstance().getCacheSuite(initTagCacheConfig("TagHotUsers")).getCache());
	@SuppressWarnings("unchecked")
	private DCache cache_tagHotThings = ((DCache) CacheFactory.getInstance().getCacheSuite(initTagCacheConfig("TagHotThings")).getCache());

	/**
	 * Last fetched tags home page. It is overwritten, possibly with null, by every getTagsHomePage
	 * call and reset by cleanCache.
	 */
	private TagsHomePage tagsHomePage = null;

	public static TagCache getInstance()
	{
		return instance;
	}

	private TagCache()
	{

	}
	/**
	 * Starts from the tag-home-page config and only renames it, so every tag cache shares the
	 * 150-entry LRU limit and sweep timings. For example, "TagHotUsers" differs from "TagHomePage"
	 * only in name.
	 */
	private CacheConfig initTagCacheConfig(String name)
	{
		CacheConfig cacheConfig = InitTagHomePageConfig();
		cacheConfig.setName(name);
		return cacheConfig;
	}

	private CacheConfig InitTagHomePageConfig()
	{
		CacheConfig cacheConfig = new CacheConfig();

		cacheConfig.setName("TagHomePage");
		cacheConfig.setMaxAmount(150);                                  // 150 tag home pages cached
		cacheConfig.setOutPolicyType(OutPolicyType.LRU);                // Out Policy is LRU
		cacheConfig.setDeleteExpireElementDelay(DELETEEXPIREELEMENTDELAY);        // delete expire element delay time
		cacheConfig.setDeleteExpireElementInterval(DELETEEXPIREELEMENTINTERVAL);       // delete expire element interval time

		return cacheConfig;
	}

	public void cleanCache()
	{
		cache_tagHomePage.clear();
		cache_tagHotThings.clear();
		cache_tagHotUsers.clear();
		tagsHomePage = null;
	}

	// TagsHomePage
	public TagsHomePage getTagsHomePage()
	{
		// Always goes to the server. A failed fetch stores null in the field and returns it.
		tagsHomePage = getTagsHomePageFromServer();
		return tagsHomePage;
	}

	private TagsHomePage getTagsHomePageFromServer()
	{
		TagsHomePage tagsHomePage;

		try
		{
			// The request is made for the current user's ID from UserAgent.
			tagsHomePage = TagApi.getTagsHomePage(UserAgent.getCurrentUser().getID());
		}
		catch (DibitsExceptionC e)
		{
			e.printStackTrace();
			tagsHomePage = null;
		}

		return tagsHomePage;
	}

	// TagHomePage
	public TagHomePage getTagHomePage(int tagID)
	{
		TagHomePage tagHomePage = getTagHomePage(tagID, false);
		return tagHomePage;
	}

	/**
	 * isUpdate true refetches and overwrites the cached page. Otherwise a null cached object falls
	 * back to the server.
	 */
	public TagHomePage getTagHomePage(int tagID, boolean isUpdate)
	{
		TagHomePage tagHomePage;
		if (isUpdate)
		{
			tagHomePage = getTagHomePageFromServer(tagID);
		}
		else
		{
			tagHomePage = (TagHomePage)cache_tagHomePage.get(tagID).getObject();
			if (tagHomePage == null)
			{
				tagHomePage = getTagHomePageFromServer(tagID);
			}
		}
		return tagHomePage;
	}

	private TagHomePage getTagHomePageFromServer(int tagID)
	{
		TagHomePage tagHomePage = null;

		try
		{
			// The cached page is keyed by tagID only, although the fetch also depends on the
			// current user ID.
			tagHomePage = TagApi.getTagHomePage(tagID, UserAgent.getCurrentUser().getID());
			Element e = new Element(tagID, tagHomePage, ELEMENTLIVETIME, ELEMENTIDLETIME);
			cache_tagHomePage.put(e);
		}
		catch (DibitsExceptionC e)
		{
			e.printStackTrace();
		}

		return tagHomePage;
	}

	// TagsSuggest
	public TagsSuggest tagsSuggest(Integer userID, Integer thingID, String thingName)
	{
		// Not cached; every call hits the server, and the result is null on failure.
		TagsSuggest tagsSuggest = null;
		try
		{
			tagsSuggest = TagApi.tagsSuggest(userID,thingID,thingName);
		}
		catch (DibitsExceptionC e)
		{
			e.printStackTrace();
		}

		return tagsSuggest;
	}

	// HotUsers
	public ArrayList<User> getTagHotUsers(int tagID)
	{
		ArrayList<User> users = getTagHotUsers(tagID, false);
		return users;
	}

	public ArrayList<User> getTagHotUsers(int tagID, boolean isUpdate)
	{
		ArrayList<User> users;
		if (isUpdate)
		{
			users = getTagHotUsersFromServer(tagID);
		}
		else
		{
			// A missing Element and an Element holding null are both treated as a miss, and both
			// lead to the server fetch.
			Element e = cache_tagHotUsers.get(tagID);
			users = e == null ? null : (ArrayList<User>) e.getObject();
			if (users == null)
			{
				users = getTagHotUsersFromServer(tagID);
			}
		}
		return users;
	}

	private ArrayList<User> getTagHotUsersFromServer(int tagID)
	{
		ArrayList<User> users = null;

		return users;
	}

	

	// HotThings
	public ArrayList<Thing> getTagHotThings(int tagID)
	{
		ArrayList<Thing> things = getTagHotThings(tagID, false);
		return things;
	}

	public ArrayList<Thing> getTagHotThings(int tagID, boolean isUpdate)
	{
		ArrayList<Thing> things;
		if (isUpdate)
		{
			things = getTagHotThingsFromServer(tagID);
		}
		else
		{
			// Same miss handling as the hot-users lookup: an absent Element or a null object both
			// go to the server path.
			Element e = cache_tagHotThings.get(tagID);
			things = e == null ? null : (ArrayList<Thing>) e.getObject();
			if (things == null)
			{
				things = getTagHotThingsFromServer(tagID);
			}
		}
		return things;
	}

	private ArrayList<Thing> getTagHotThingsFromServer(int tagID)
	{
		ArrayList<Thing> things = null;

		return things;
	}
}
