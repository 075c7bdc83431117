/*
 * Holds plain settings that DCache and CacheFactory read once while building a cache. DCache
 * copies the name and maxAmount and uses the policy only in its constructor, so later changes
 * don't reach a cache that is already built.
 */
package com.velvaza.cache.config;

import com.velvaza.cache.out.OutPolicyType;

/**
 * 缓存配置. 时间以毫秒计.
 */
public class CacheConfig {
    private String name;
    /**
     * The default of 0, or any negative value, means DCache applies no size limit.
     */
    private int maxAmount;
    /**
     * Any value other than LRU gives insertion (FIFO) order.
     */
    private OutPolicyType outPolicyType = OutPolicyType.LRU;
    private Long deleteExpireElementDelay;
    /**
     * A null or non-positive value disables the timed sweep, and the delay is then ignored.
     */
    private Long deleteExpireElementInterval;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    public OutPolicyType getOutPolicyType() {
        return outPolicyType;
    }

    public void setOutPolicyType(OutPolicyType outPolicyType) {
        this.outPolicyType = outPolicyType;
    }

    public Long getDeleteExpireElementDelay() {
        return deleteExpireElementDelay;
    }

    public void setDeleteExpireElementDelay(Long deleteExpireElementDelay) {
        this.deleteExpireElementDelay = deleteExpireElementDelay;
    }

    public Long getDeleteExpireElementInterval() {
        return deleteExpireElementInterval;
    }

    public void setDeleteExpireElementInterval(Long deleteExpireElementInterval) {
        this.deleteExpireElementInterval = deleteExpireElementInterval;
    }
}
