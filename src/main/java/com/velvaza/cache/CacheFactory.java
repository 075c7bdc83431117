/*
 * Builds a cache suite from a CacheConfig by creating a DCache from the config and placing it in a
 * new CacheSuite. When the configured sweep interval is positive, it also schedules a
 * DeleteExpireElementTask on that cache and stores the task in the suite.
 */
package com.velvaza.cache;

import com.velvaza.cache.config.CacheConfig;
import com.velvaza.cache.task.AbstractTask;
import com.velvaza.cache.task.DeleteExpireElementTask;

/**
 * 缓存工厂: 按配置创建缓存并启动删除过期元素的任务.
 */
public class CacheFactory {
    private static final CacheFactory instance = new CacheFactory();

    private CacheFactory() {
    }

    public static CacheFactory getInstance() {
        return instance;
    }

    public CacheSuite getCacheSuite(CacheConfig config) {
        DCache cache = new DCache(config);
        CacheSuite suite = new CacheSuite();
        suite.setCache(cache);
        Long interval = config.getDeleteExpireElementInterval();
        if (interval != null && interval > 0) {
            Long delay = config.getDeleteExpireElementDelay();
            AbstractTask task = new DeleteExpireElementTask(cache);
            // A null delay starts the first sweep at once.
            task.start(delay == null ? 0 : delay, interval);
            suite.setDeleteExpireElementTask(task);
        }
        return suite;
    }
}
