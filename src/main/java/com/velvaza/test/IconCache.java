/*
 * Builds a DCache from CacheFactory, set up as a cache named "IconCache" with LRU eviction and at
 * most 1000 entries, and reads Integer values stored under URL keys.
 */
package com.velvaza.test;

import com.velvaza.cache.CacheFactory;
import com.velvaza.cache.CacheSuite;
import com.velvaza.cache.DCache;
import com.velvaza.cache.config.CacheConfig;
import com.velvaza.cache.out.OutPolicyType;

/**
 * 图标缓存类的使用参考
 */
public class IconCache {
	private DCache cache;

	public IconCache() {
		CacheSuite cacheSuite = CacheFactory.getInstance().getCacheSuite(
				InitConfig());
		cache = (DCache) cacheSuite.getCache();
	}

	/**
	 * 缓存配置样例
	 * 
	 * @return 缓存配置
	 */
	private CacheConfig InitConfig() {
		CacheConfig cacheConfig = new CacheConfig();
		cacheConfig.setName("IconCache");
		cacheConfig.setMaxAmount(1000);
		cacheConfig.setOutPolicyType(OutPolicyType.LRU);
		cacheConfig.setDeleteExpireElementDelay(120000L);
		cacheConfig.setDeleteExpireElementInterval(120000L);
		return cacheConfig;
	}
	/**
	 * 用于获取图标缓存中的R，若没有则返回null
	 * @param url	图标的地址/新浪图标缓存模式
	 * @return  图片的资源ID
	 */
	public Integer get(String url) {
		Integer inte = null;
		// A missing key yields null; a stored value that is not an Integer makes the cast throw
		// ClassCastException.
		if(cache.get(url) !=null){
			inte = (Integer) cache.get(url).getObject();
		}
		return inte;
	}
}
