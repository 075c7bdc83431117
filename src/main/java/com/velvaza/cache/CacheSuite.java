/*
 * Pairs a Cache with the AbstractTask that deletes its expired elements; both fields start null
 * until the setters fill them.
 */
package com.velvaza.cache;

import com.velvaza.cache.task.AbstractTask;

/**
 * <code>Cache</code>的任务套件.
 */
public class CacheSuite {
    /**
     * 任务操作的目标Cache.
     */
    private Cache cache;

    /**
     * 用于删除过期元素.
     */
    private AbstractTask deleteExpireElementTask;

    public Cache getCache() {
        return cache;
    }

    public void setCache(Cache cache) {
        this.cache = cache;
    }

    public AbstractTask getDeleteExpireElementTask() {
        return deleteExpireElementTask;
    }

    /**
     * Nothing here binds the task to the cache, so callers must set both.
     */
    public void setDeleteExpireElementTask(AbstractTask deleteExpireElementTask) {
        this.deleteExpireElementTask = deleteExpireElementTask;
    }
}
