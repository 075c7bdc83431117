package com.velvaza.cache.out;

/**
 * 缓存满时的淘汰策略.
 */
public enum OutPolicyType {
    /** 淘汰最久未被访问的元素 */
    LRU,
    /** 淘汰最早放入的元素 */
    FIFO
}
