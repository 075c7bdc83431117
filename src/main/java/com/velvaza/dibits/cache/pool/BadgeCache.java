/*
 * Keeps one process-wide in-memory cache of user badge records, keyed by badge ID, in front of the
 * static BadgeApi calls, while the other badge requests go straight to BadgeApi uncached. The only
 * cached path is getUserBadgeByUserID: it reads the cache unless an update is forced, and on a
 * miss or a forced update it fetches from the service and stores the result. Methods that catch
 * DibitsExceptionC print the stack trace and return null (or nothing) instead of throwing.
 * cleanCache empties the cache, so later lookups go back to the service.
 */
package com.velvaza.dibits.cache.pool;

import com.velvaza.cache.CacheFactory;
import com.velvaza.cache.DCache;
import com.velvaza.cache.Element;
import com.velvaza.cache.config.CacheConfig;
import com.velvaza.cache.out.OutPolicyType;
import com.velvaza.dibits2.client.api.BadgeApi;
import com.velvaza.dibits2.client.entity.badge.BadgeBatch;
import com.velvaza.dibits2.client.entity.badge.BadgesList;
import com.velvaza.dibits2.client.entity.badge.UserBadgeProgress;
import com.velvaza.dibits2.client.entity.user.UserBadge;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.List;

public class BadgeCache {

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
	private static BadgeCache instance = new BadgeCache();

	/**
	 * Used to cache userBadge, key=badgeID
	 */
	private DCache cache_userBadge;

	/*
	 * Default cache policy for timeout
	 */
	private final Long DELETEEXPIREELEMENTDELAY = (long) 1000 * 60 * 3;

	/**
	 * The delay above evaluates to 180000 (1000 * 60 * 3) and this interval to 120000 (1000 * 60 *
	 * 2). The (long) cast binds to the first 1000, so each product is computed in long arithmetic.
	 * Both values go into the CacheConfig built by InitUserBadgeConfig.
	 */
	private final Long DELETEEXPIREELEMENTINTERVAL = (long) 1000 * 60 * 2;

	/**
	 * Passed as the live time and the idle time of every Element this class stores; how 0 is read
	 * is up to the cache library's Element.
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
	private BadgeCache() {
		// Runs once, when the static instance field is initialized at class load. The timing
		// fields are already set here because instance field initializers run before the
		// constructor body.
		this.cache_userBadge = (DCache) CacheFactory.getInstance().getCacheSuite(InitUserBadgeConfig()).getCache();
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
	public static BadgeCache getInstance() {
		return instance;
	}

	/**
	 * Configures a cache named "UserBadge", limited by setMaxAmount(150), with the LRU out policy
	 * and the expiry delay and interval fields.
	 */
	private CacheConfig InitUserBadgeConfig() {
		CacheConfig cacheConfig = new CacheConfig();
		cacheConfig.setName("UserBadge");
		cacheConfig.setMaxAmount(150);
		cacheConfig.setOutPolicyType(OutPolicyType.LRU);
		cacheConfig.setDeleteExpireElementDelay(DELETEEXPIREELEMENTDELAY);
		cacheConfig.setDeleteExpireElementInterval(DELETEEXPIREELEMENTINTERVAL);
		return cacheConfig;
	}

	/**
	 * Empties only the in-memory badge cache, so the next getUserBadgeByUserID call for any badge
	 * ID refetches from BadgeApi.
	 */
	public void cleanCache() {
		this.cache_userBadge.clear();
	}

	/**
	 * 获取用户目前已经拥有的徽章
	 * 
	 * @param userID
	 * @return
	 */
	public List<UserBadge> getUserBadgesOverview(Integer userID) {
		// Stays null when BadgeApi throws DibitsExceptionC, so callers have to handle a null list.
		List<UserBadge> userBadgeInfo = null;
		try {
			userBadgeInfo = BadgeApi.getUserBadgesOverview(userID);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
		return userBadgeInfo;
	}

	/**
	 * 获取所有的徽章接口
	 * 
	 * @param userID
	 * @return
	 */
	public BadgesList getAllBadgesList(Integer userID) {
		// Not cached, so every call reaches the service; null means the call failed.
		BadgesList badgeListInfo = null;
		try {
			badgeListInfo = BadgeApi.getAllBadgesList(userID);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
		return badgeListInfo;
	}

	/**
	 * 获取用户目前已经拥有的徽章
	 * 
	 * @param badgeID
	 * @return
	 */
	public UserBadge getUserBadgeByUserID(Integer badgeID, Integer userID) {
		// Uses isUpdate false, so a record already cached for badgeID is returned without a
		// service call.
		return getUserBadgeByUserID(badgeID, userID, false);
	}

	/**
	 * 
	 * @param badgeID
	 * @param userID
	 * @param isUpdate
	 * @return
	 */
	public UserBadge getUserBadgeByUserID(Integer badgeID, Integer userID, boolean isUpdate) {
		UserBadge userBadgeInfo = null;

		// A forced update skips the cache read, but the helper still writes the fresh result back
		// under badgeID.
		if (isUpdate == true) {
			userBadgeInfo = getUserBadgeByUserIDFromService(badgeID, userID);
		} else {
			// The cache key is badgeID alone, and userID is used only when the service is called.
			// A record fetched for user 5 and badge 9 is therefore returned for badge 9 whatever
			// userID is passed later.
			userBadgeInfo = (UserBadge) this.cache_userBadge.get(badgeID).getObject();
			// A null cached object counts as a miss and triggers a fetch.
			if (userBadgeInfo == null) {
				userBadgeInfo = getUserBadgeByUserIDFromService(badgeID, userID);
			}
		}

		return userBadgeInfo;
	}


	/**
	 * 
	 * @param badgeID
	 * @param userID
	 * @return
	 */
	private UserBadge getUserBadgeByUserIDFromService(Integer badgeID, Integer userID) {
		UserBadge userBadgeInfo = null;
		try {
			userBadgeInfo = BadgeApi.getUserBadgeByUserID(badgeID, userID);
			// Reached only when the API call returns without throwing; on DibitsExceptionC the
			// cache is left as it was. Whatever the API returned, null included, is stored under
			// badgeID.
			Element element = new Element(badgeID, userBadgeInfo, ELEMENTLIVETIME, ELEMENTIDLETIME);
			this.cache_userBadge.put(element);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
		return userBadgeInfo;
	}

	//提供给检测客户端徽章的接口。接入方应用进入前台时调用
	/**
	 * @param sinceVersion 当前版本号
	 * @return 更新的徽章批次，出错时为null
	 */
	public List<BadgeBatch> getUpdatedBadges(Integer sinceVersion) {	
		List<BadgeBatch> badgeListInfo = null;
		try {
			badgeListInfo = BadgeApi.getUpdatedBadges(sinceVersion);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
		return badgeListInfo;
		
	}
	//badge使用接口
	/**
	 * @param badgeID 所使用的徽章ID
	 * @param whosID 被使用徽章的人的ID
	 */
	public void useBadge(String email,String password,Integer badgeID,Integer whosID){
		// Failures are only printed, so the caller gets no signal that the badge was not used.
		try {
			BadgeApi.useBadge(email,password,badgeID,whosID);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * @param json getUserBadgesOverview返回值转化为json字符串
	 * @return 目前总是返回空字符串
	 */
	public String filterUserBadgeProgressData(String json){
		return "";
	}
	/**
	 * 获取进度条需要的数据
	 * @return
	 */
	public List<UserBadgeProgress> getCurrentUserBadgeProgressInfo(){
		// This method and the clear below have no exception handling, and their data is not held
		// in the badge cache.
		return BadgeApi.getCurrentUserBadgeProgressInfo();
	}
	/**
	 * 清空当前存在本地的徽章进度缓存
	 */
	public void clearCurrentUserBadgeProgressInfo(){
		BadgeApi.clearCurrentUserBadgeProgressInfo();
	}
}
