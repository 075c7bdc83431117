/*
 * Fetches news-feed post lists (friends', hobby-related and hot posts) from the static
 * NewsfeedApi. As a side effect it files each returned post into one of four in-memory caches,
 * chosen by the post's type code and keyed by post ID. Each fetch method hands its list back to
 * the caller as received; this class only writes to the caches and clears them. The four caches
 * share one configuration shape (150 entries, LRU, the same expiry timings) and differ only in
 * name. On DibitsExceptionC a fetch prints the trace, skips caching and returns an empty list.
 */
package com.velvaza.dibits.cache.pool;

import com.velvaza.cache.CacheFactory;
import com.velvaza.cache.DCache;
import com.velvaza.cache.Element;
import com.velvaza.cache.config.CacheConfig;
import com.velvaza.cache.out.OutPolicyType;
import com.velvaza.dibits2.client.api.NewsfeedApi;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;

/*
 * Cache for the Post Model
 */
public class NewsFeedCache {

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
	private static NewsFeedCache instance = new NewsFeedCache();

	/**
	 * Used to cache have post, key=postID
	 */
	private DCache cache_Have;

	/**
	 * Used to cache want post, key=postID
	 */
	private DCache cache_Want;

	/**
	 * Used to cache like post, key=postID
	 */
	private DCache cache_Like;

	/**
	 * Used to cache hate post, key=postID
	 */
	private DCache cache_Hate;

	/*
	 * Default cache policy for timeout
	 */
	private final Long DELETEEXPIREELEMENTDELAY = (long) 1000 * 60 * 3;

	/**
	 * The delay above evaluates to 180000 (1000 * 60 * 3) and this interval to 120000 (1000 * 60 *
	 * 2). Both are computed in long because the cast applies to the first factor. All four cache
	 * configs share these two values.
	 */
	private final Long DELETEEXPIREELEMENTINTERVAL = (long) 1000 * 60 * 2;

	/**
	 * Given as the live time and the idle time of every Element that saveToCacheFromNewsfeed
	 * stores.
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
	private NewsFeedCache() {
		// Runs once, when the static instance field is initialized at class load. Each cache comes
		// from its own config through CacheFactory's shared instance, and the timing fields are
		// already set because field initializers run before the constructor body.
		this.cache_Have = (DCache) CacheFactory.getInstance().getCacheSuite(InitHaveConfig()).getCache();
		this.cache_Want = (DCache) CacheFactory.getInstance().getCacheSuite(InitWantConfig()).getCache();
		this.cache_Like = (DCache) CacheFactory.getInstance().getCacheSuite(InitLikeConfig()).getCache();
		this.cache_Hate = (DCache) CacheFactory.getInstance().getCacheSuite(InitHateConfig()).getCache();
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
	public static NewsFeedCache getInstance() {
		return instance;
	}

	/**
	 * Configures a cache named "PostCache_Have", limited by setMaxAmount(150), with the LRU out
	 * policy and the shared expiry delay and interval.
	 */
	private CacheConfig InitHaveConfig() {
		CacheConfig cacheConfig = new CacheConfig();
		cacheConfig.setName("PostCache_Have");
		cacheConfig.setMaxAmount(150);
		cacheConfig.setOutPolicyType(OutPolicyType.LRU);
		cacheConfig.setDeleteExpireElementDelay(DELETEEXPIREELEMENTDELAY);
		cacheConfig.setDeleteExpireElementInterval(DELETEEXPIREELEMENTINTERVAL);
		return cacheConfig;
	}

	/**
	 * Same settings as the Have config; this method and the two below differ only in the cache
	 * name.
	 */
	private CacheConfig InitWantConfig() {
		CacheConfig cacheConfig = new CacheConfig();
		cacheConfig.setName("PostCache_Want");
		cacheConfig.setMaxAmount(150);
		cacheConfig.setOutPolicyType(OutPolicyType.LRU);
		cacheConfig.setDeleteExpireElementDelay(DELETEEXPIREELEMENTDELAY);
		cacheConfig.setDeleteExpireElementInterval(DELETEEXPIREELEMENTINTERVAL);
		return cacheConfig;
	}

	private CacheConfig InitLikeConfig() {
		CacheConfig cacheConfig = new CacheConfig();
		cacheConfig.setName("PostCache_Like");
		cacheConfig.setMaxAmount(150);
		cacheConfig.setOutPolicyType(OutPolicyType.LRU);
		cacheConfig.setDeleteExpireElementDelay(DELETEEXPIREELEMENTDELAY);
		cacheConfig.setDeleteExpireElementInterval(DELETEEXPIREELEMENTINTERVAL);
		return cacheConfig;
	}

	private CacheConfig InitHateConfig() {
		CacheConfig cacheConfig = new CacheConfig();
		cacheConfig.setName("PostCache_Hate");
		cacheConfig.setMaxAmount(150);
		cacheConfig.setOutPolicyType(OutPolicyType.LRU);
		cacheConfig.setDeleteExpireElementDelay(DELETEEXPIREELEMENTDELAY);
		cacheConfig.setDeleteExpireElementInterval(DELETEEXPIREELEMENTINTERVAL);
		return cacheConfig;
	}

	/**
	 * Clears all four caches; the next successful feed fetch fills them again.
	 */
	public void cleanCache() {
		this.cache_Have.clear();
		this.cache_Want.clear();
		this.cache_Like.clear();
		this.cache_Hate.clear();
	}

	// ---------------- 加载好友的最新动态，即新鲜事------------------

	/**
	 * 加载好友的有内涵动态
	 * 
	 * @param myID
	 * @param email
	 * @param password
	 * @return
	 */
	public ArrayList<PostWithReply> getFriendsPosts(int myID, String email, String password) {
		// An empty list is the default. If NewsfeedApi throws, the save step is skipped and the
		// empty list is returned.
		ArrayList<PostWithReply> friendsPosts = new ArrayList<PostWithReply>();
		try {
			friendsPosts = (ArrayList<PostWithReply>) NewsfeedApi.getFriendsPosts(myID, email, password);
			// Runs only after a successful fetch. The posts are cached before the method returns,
			// and the caller receives the same list object that was cached.
			saveToCacheFromNewsfeed(friendsPosts);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
		return friendsPosts;
	}

	/**
	 * 我关注的兴趣相关话题的倍siu
	 */
	public ArrayList<PostWithReply> getMyHobbyPosts(Integer userID){
		// Same fetch, cache and fallback steps as getFriendsPosts, using only the user ID.
		ArrayList<PostWithReply> myhobby = new ArrayList<PostWithReply>();
		try {
			myhobby = (ArrayList<PostWithReply>) NewsfeedApi.getMyHobbyPosts(userID);
			saveToCacheFromNewsfeed(myhobby);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
		return myhobby;
	}
	/**
	 * 加载biu最多的（热门）倍siu
	 */
	public ArrayList<PostWithReply> getHotPosts(int myID){
		// Same fetch, cache and fallback steps as getFriendsPosts, using only myID.
		ArrayList<PostWithReply> hot = new ArrayList<PostWithReply>();
		try {
			hot = (ArrayList<PostWithReply>) NewsfeedApi.getHotPosts(myID);
			saveToCacheFromNewsfeed(hot);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
		return hot;
	}
	/**
	 * Puts each post into the cache matching its type; other types are skipped.
	 * 
	 * @param allposts
	 */
	private void saveToCacheFromNewsfeed(ArrayList<PostWithReply> allposts) {
		
		// Expects a non-null list. Each post is stored under its own ID, so a post seen again
		// replaces its earlier entry in the same cache.
		for (PostWithReply p : allposts) {
			
			int key = p.getID();
			short postType = p.getType();
			// Routing example: a post with ID 42 and type 1200 goes into cache_Want under key 42.
			// A type that matches none of the four cases, such as 1300, is not cached at all.
			switch (postType) {
			// Each case sits in its own braces so that it can declare its own local named element.
			case 1100: {
				Element element = new Element(key, p, ELEMENTLIVETIME, ELEMENTIDLETIME);
				this.cache_Have.put(element);
				break;
			}
			case 1200: {
				
				Element element = new Element(key, p, ELEMENTLIVETIME, ELEMENTIDLETIME);
				this.cache_Want.put(element);
				break;
			}
			case 2100: {
				Element element = new Element(key, p, ELEMENTLIVETIME, ELEMENTIDLETIME);
				this.cache_Like.put(element);
				break;
			}
			case 2200: {
				Element element = new Element(key, p, ELEMENTLIVETIME, ELEMENTIDLETIME);
				this.cache_Hate.put(element);
				break;
			}
			}
		}
	}
}
