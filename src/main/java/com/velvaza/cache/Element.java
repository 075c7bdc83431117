/*
 * Holds an immutable key and value with a mutable access time and put count. isExpired checks both
 * limits against a clock value passed in by the caller, so one sweep judges every element at the
 * same instant.
 */
package com.velvaza.cache;

/**
 * 缓存元素. 存活时间(timeToLive)与空闲时间(timeToIdle)以毫秒计, 0或null表示一直有效.
 */
public class Element {
    private final Object key;
    private final Object value;
    private final long timeToLive;
    private final long timeToIdle;
    private final long createTime;
    private long lastAccessTime;
    /**
     * Starts at 1 for a fresh key; DCache.put raises it from the element it replaces.
     */
    private int updateTimes = 1;

    public Element(Object key, Object value) {
        this(key, value, null, null);
    }

    public Element(Object key, Object value, Long timeToLive, Long timeToIdle) {
        this.key = key;
        this.value = value;
        this.timeToLive = timeToLive == null ? 0 : timeToLive;
        this.timeToIdle = timeToIdle == null ? 0 : timeToIdle;
        this.createTime = System.currentTimeMillis();
        this.lastAccessTime = createTime;
    }

    public Object getKey() {
        return key;
    }

    public Object getObject() {
        return value;
    }

    /**
     * @return 该key被put的次数
     */
    public int getUpdateTimes() {
        return updateTimes;
    }

    void setUpdateTimes(int updateTimes) {
        this.updateTimes = updateTimes;
    }

    void access(long now) {
        lastAccessTime = now;
    }

    boolean isExpired(long now) {
        // Either limit alone expires the element. An element created at t=0 with timeToLive 1000
        // is expired at now=1000, even if it was accessed at 999.
        return (timeToLive > 0 && now - createTime >= timeToLive)
                || (timeToIdle > 0 && now - lastAccessTime >= timeToIdle);
    }
}
