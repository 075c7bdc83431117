/*
 * Caches three kinds of per-post data (reply lists, cool lists and post headers) in separate LRU
 * caches keyed by post ID, and passes write actions straight to PostApi. Each read method has a
 * one-argument-less form that prefers the cache, and an isUpdate form that goes to the server and
 * replaces the cached entry. A cache miss falls through to the same server fetch, which stores
 * whatever the API returned. Writes (replies, cools, deletes, publishing) never touch the caches.
 * API failures are printed and surface as a null result, or 0 for publish.
 */
package com.velvaza.dibits.cache.pool;

import com.velvaza.cache.CacheFactory;
import com.velvaza.cache.DCache;
import com.velvaza.cache.Element;
import com.velvaza.cache.config.CacheConfig;
import com.velvaza.cache.out.OutPolicyType;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.entity.post.PostWithCool;
import com.velvaza.dibits2.client.entity.post.PostsHomePage;
import com.velvaza.dibits2.client.entity.post.PublishPost;
import com.velvaza.dibits2.client.entity.post.cool.Cool;
import com.velvaza.dibits2.client.entity.post.reply.Reply;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.io.File;
import java.util.ArrayList;

public class PostCache
{
	public static final String CACHE_PATH = "data//data//com.velvaza.dibits//cache";
	public static final String CACHE_FILE = "post.ser";

	/**
	 * Created eagerly when the class loads; the instance field initializers below then run top to
	 * bottom inside this constructor call.
	 */
	private static PostCache instance = new PostCache();
	
	/**
	 * These Long fields must stay above the cache fields: initializers run in declaration order,
	 * and the Init*Config methods would read null if a cache field came first. 3 * 60 * 1000l is
	 * 180000 ms.
	 */
	private final Long DELETEEXPIREELEMENTDELAY = 3 * 60 * 1000l;
	/**
	 * 2 * 60 * 1000l is 120000 ms.
	 */
	private final Long DELETEEXPIREELEMENTINTERVAL = 2 * 60 * 1000l;
	/**
	 * Passed as the live and idle time of every Element created by a server fetch.
	 */
	private final Long ELEMENTLIVETIME = 0l;
	private final Long ELEMENTIDLETIME = 0l;

	/**
	 * Publish is a non-static inner class, so this one instance is bound to the singleton and
	 * handed out by getPublish.
	 */
	private Publish publish = new Publish();

	/**
	 * Each cache gets its own config, and each is keyed by the int post ID.
	 */
	@SuppressWarnings("unchecked")
	private DCache cache_Reply = ((DCache) CacheFactory.getInstance().getCacheSuite(InitReplyConfig()).getCache());
	@SuppressWarnings("unchecked")
	private DCache cache_Cool = ((DCache) CacheFactory.getInstance().getCacheSuite(InitCoolConfig()).getCache());
	@SuppressWarnings("unchecked")
	private DCache cache_PostHeader = ((DCache)CacheFactory.getInstance().getCacheSuite(InitPostHeader()).getCache());

	public static PostCache getInstance()
	{
		return instance;
	}

	private PostCache()
	{

	}

	/**
	 * Each Init*Config method builds the same settings: at most 150 entries, LRU eviction, and the
	 * sweep delay and interval above. Only the name differs, so a change to capacity or timing
	 * must be repeated in all of them.
	 */
	private CacheConfig InitReplyConfig()
	{
		CacheConfig cacheConfig = new CacheConfig();

		cacheConfig.setName("PostCache_Reply");
		cacheConfig.setMaxAmount(150);                                  // 150 posts cached
		cacheConfig.setOutPolicyType(OutPolicyType.LRU);                // Out Policy is LRU
		cacheConfig.setDeleteExpireElementDelay(DELETEEXPIREELEMENTDELAY);        // delete expire element delay time
		cacheConfig.setDeleteExpireElementInterval(DELETEEXPIREELEMENTINTERVAL);       // delete expire element interval time

		return cacheConfig;
	}

	private CacheConfig InitCoolConfig()
	{
		CacheConfig cacheConfig = new CacheConfig();

		cacheConfig.setName("PostCache_Cool");
		cacheConfig.setMaxAmount(150);                                  // 150 posts cached
		cacheConfig.setOutPolicyType(OutPolicyType.LRU);                // Out Policy is LRU
		cacheConfig.setDeleteExpireElementDelay(DELETEEXPIREELEMENTDELAY);        // delete expire element delay time
		cacheConfig.setDeleteExpireElementInterval(DELETEEXPIREELEMENTINTERVAL);       // delete expire element interval time

		return cacheConfig;
	}

	private CacheConfig InitPostHeader()
	{
		CacheConfig cacheConfig = new CacheConfig();

		cacheConfig.setName("PostCache_PostHeader");
		cacheConfig.setMaxAmount(150);                                  // 150 posts cached
		cacheConfig.setOutPolicyType(OutPolicyType.LRU);                // Out Policy is LRU
		cacheConfig.setDeleteExpireElementDelay(DELETEEXPIREELEMENTDELAY);        // delete expire element delay time
		cacheConfig.setDeleteExpireElementInterval(DELETEEXPIREELEMENTINTERVAL);       // delete expire element interval time

		return cacheConfig;
	}

	/**
	 * Empties all three local caches; server data is untouched.
	 */
	public void cleanCache()
	{
		cache_Reply.clear();
		cache_Cool.clear();
		cache_PostHeader.clear();
	}

	public ArrayList<Reply> getReplys(int postID)
	{
		ArrayList<Reply> replys = getReplys(postID, false);
		return replys;
	}

	/**
	 * With isUpdate true the cache is skipped and the fresh list overwrites the cached one.
	 * Otherwise a cached list is returned, and a null cached object triggers the same server
	 * fetch.
	 */
	public ArrayList<Reply> getReplys(int postID, boolean isUpdate)
	{
		ArrayList<Reply> replys;
		if (isUpdate)
		{
			replys = getReplysFromServer(postID);    // Get Data from Server
		}
		else
		{
			replys = (ArrayList<Reply>) cache_Reply.get(postID).getObject();          // Get Data from Cache
			if (replys == null)
			{
				replys = getReplysFromServer(postID);  // If Data not in Cache, get Data from server
			}
		}
		return replys;
	}

	/**
	 * On a DibitsExceptionC nothing is cached and null is returned, so the next non-update call
	 * tries the server again. On success the result is stored under postID even if it is null.
	 */
	private ArrayList<Reply> getReplysFromServer(int postID)
	{
		ArrayList<Reply> replys = null;

		try
		{
			replys = PostApi.ReplyApi.getPostReplys(postID);

			Element e = new Element(postID, replys, ELEMENTLIVETIME, ELEMENTIDLETIME);
			cache_Reply.put(e);
		}
		catch (DibitsExceptionC e)
		{
			e.printStackTrace();
		}

		return replys;
	}

	/**
	 * Only sends the reply. The cached reply list for postID stays as it was until
	 * getReplys(postID, true) refetches it.
	 */
	public void addReply(int postID, String replyContent, Integer replyToUID, Integer myID, String myEmail, String myPWD)
	{
		try
		{
			PostApi.ReplyApi.addReply(postID,replyContent,replyToUID, myID, myEmail, myPWD);
		}
		catch (DibitsExceptionC e)
		{
			e.printStackTrace();
		}
	}

	public ArrayList<Cool> getCools(int postID)
	{
		ArrayList<Cool> cools = getCools(postID, false);
		return cools;
	}

	/**
	 * Same cache-then-server flow as getReplys, using cache_Cool.
	 */
	public ArrayList<Cool> getCools(int postID, boolean isUpdate)
	{
		ArrayList<Cool> cools;
		if (isUpdate)
		{
			cools = getCoolsFromServer(postID);
		}
		else
		{
			cools = (ArrayList<Cool>) cache_Cool.get(postID).getObject();
			if (cools == null)
			{
				cools = getCoolsFromServer(postID);
			}
		}
		return cools;
	}

	/**
	 * Failure returns null and leaves cache_Cool unchanged.
	 */
	private ArrayList<Cool> getCoolsFromServer(int postID)
	{
		ArrayList<Cool> cools = null;

		try
		{
			cools = PostApi.CoolApi.getPostCools(postID);

			Element e = new Element(postID, cools, ELEMENTLIVETIME, ELEMENTIDLETIME);
			cache_Cool.put(e);
		}
		catch (DibitsExceptionC e)
		{
			e.printStackTrace();
		}

		return cools;
	}

	/**
	 * Like cancelCool, this does not refresh cache_Cool, so a cached cool list can lag behind
	 * until it is refetched with isUpdate true.
	 */
	public void addCool(int postID, Integer myID, String myEmail, String myPWD)
	{
		try
		{
			PostApi.CoolApi.addCool(postID, myID, myEmail, myPWD);
		}
		catch (DibitsExceptionC e)
		{
			e.printStackTrace();
		}
	}

	public void cancelCool(int postID, Integer myID, String myEmail, String myPWD)
	{
		try
		{
			PostApi.CoolApi.cancelCool(postID, myID, myEmail, myPWD);
		}
		catch (DibitsExceptionC e)
		{
			e.printStackTrace();
		}
	}

	public PostWithCool getPostHeader(int postID, short postType, Integer myID)
	{
		PostWithCool postHeader = getPostHeader(postID,postType,myID,false);
		return postHeader;
	}

	/**
	 * The cache key is postID alone. postType and myID are only used when fetching, so a header
	 * cached for one myID is returned to a later call with another myID.
	 */
	public PostWithCool getPostHeader(int postID, short postType, Integer myID, boolean isUpdate)
	{
		PostWithCool postHeader;
		if(isUpdate)
		{
			postHeader = getPostHeaderFromServer(postID, postType, myID);
		}
		else
		{
			postHeader = (PostWithCool)cache_PostHeader.get(postID).getObject();
			if(postHeader == null)
			{
				postHeader = getPostHeaderFromServer(postID, postType, myID);
			}
		}
		return postHeader;
	}

	/**
	 * Same failure rule as the other fetches: null is returned and nothing is cached.
	 */
	private PostWithCool getPostHeaderFromServer(int postID, short postType, Integer myID)
	{
		PostWithCool postHeader = null;

		try
		{
			postHeader = PostApi.getPost(postID, postType, myID);

			Element e = new Element(postID, postHeader, ELEMENTLIVETIME, ELEMENTIDLETIME);
			cache_PostHeader.put(e);
		}
		catch (DibitsExceptionC e)
		{
			e.printStackTrace();
		}

		return postHeader;
	}

	public Publish getPublish()
	{
		return publish;
	}

	/**
	 * Both methods read the ID, email and password from UserAgent.getCurrentUser() at call time.
	 * They return 0 when the API throws, since dibitsID starts at 0.
	 */
	public class Publish
	{
		public int publishState(PublishPost publishPost, File photoFile)
		{
			int dibitsID = 0;
			try
			{
				dibitsID = PostApi.publishState(UserAgent.getCurrentUser().getID(), UserAgent.getCurrentUser().getEmail(),
						UserAgent.getCurrentUser().getPWD(), publishPost, photoFile);
			}
			catch (DibitsExceptionC e)
			{
				e.printStackTrace();
			}
			return dibitsID;
		}

		public int publishFeeling(PublishPost publishPost)
		{
			int dibitsID = 0;
			try
			{
				dibitsID = PostApi.publishFeeling(UserAgent.getCurrentUser().getID(), UserAgent.getCurrentUser().getEmail(),
						UserAgent.getCurrentUser().getPWD(), publishPost);
			}
			catch (DibitsExceptionC e)
			{
				e.printStackTrace();
			}
			return dibitsID;
		}
	}

	/**
	 * Cached replies, cools and header for this post are not evicted here.
	 */
	public void deletePost(Integer postID, String myEmail, String myPwd)
	{
		try
		{
			PostApi.deletePost(postID,myEmail,myPwd);
		}
		catch (DibitsExceptionC e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The paging arguments go straight to the API. The result is not cached, and is null on
	 * failure.
	 */
	public PostsHomePage getPostsHomePage(Integer startIndex, Integer maxResult)
	{
		PostsHomePage postsHomePage = null;

		try
		{
			postsHomePage = PostApi.getPostsHomePage(startIndex,maxResult);
		}
		catch (DibitsExceptionC e)
		{
			e.printStackTrace();
		}

		return postsHomePage;
	}
}
