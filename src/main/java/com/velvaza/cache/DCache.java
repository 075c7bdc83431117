/*
 * Keeps elements in one LinkedHashMap and synchronizes every method on the cache, so get, put,
 * delete and the timed sweep never interleave. Expired elements are dropped one at a time by get
 * and in bulk by deleteExpireElement. After each put, entries are removed from the front of the
 * map's iteration order until the size fits maxAmount.
 */
package com.velvaza.cache;

import com.velvaza.cache.config.CacheConfig;
import com.velvaza.cache.out.OutPolicyType;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 内存缓存: 达到最大数量时按LRU或FIFO淘汰, 过期元素在get时或定时任务中删除.
 */
public class DCache implements Cache {
    private final String name;
    private final int maxAmount;
    private final LinkedHashMap<Object, Element> elements;

    public DCache(CacheConfig config) {
        this.name = config.getName();
        this.maxAmount = config.getMaxAmount();
        // LRU按访问顺序排列, FIFO按插入顺序排列; 最前面的先被淘汰
        this.elements = new LinkedHashMap<Object, Element>(16, 0.75f, config.getOutPolicyType() == OutPolicyType.LRU);
    }

    public String getName() {
        return name;
    }

    public synchronized Element get(Object key) {
        Element element = elements.get(key);
        if (element == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (element.isExpired(now)) {
            elements.remove(key);
            return null;
        }
        element.access(now);
        return element;
    }

    public synchronized void put(Element element) {
        Element old = elements.get(element.getKey());
        if (old != null) {
            // A re-put carries the old count forward, so the second put of a key reports 2.
            element.setUpdateTimes(old.getUpdateTimes() + 1);
        }
        elements.put(element.getKey(), element);
        Iterator<Element> it = elements.values().iterator();
        // A maxAmount of 0 or less means no limit. Otherwise the oldest entries in iteration order
        // go first: with maxAmount 2 and a third key put, the first entry is removed.
        while (maxAmount > 0 && elements.size() > maxAmount && it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    public synchronized void delete(Object key) {
        elements.remove(key);
    }

    public synchronized int deleteExpireElement() {
        long now = System.currentTimeMillis();
        int count = 0;
        Iterator<Element> it = elements.values().iterator();
        while (it.hasNext()) {
            if (it.next().isExpired(now)) {
                it.remove();
                count++;
            }
        }
        return count;
    }

    public synchronized void clear() {
        elements.clear();
    }
}
