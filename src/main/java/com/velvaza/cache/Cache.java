package com.velvaza.cache;

/**
 * 缓存接口
 */
public interface Cache {
    /**
     * 获取缓存名称
     */
    String getName();

    /**
     * 获取缓存元素
     *
     * @param key 元素的唯一标识
     * @return 元素
     */
    Element get(Object key);

    /**
     * 向缓存中添加缓存元素
     *
     * @param element 缓存元素
     */
    void put(Element element);

    /**
     * 删除缓存元素
     *
     * @param key 元素的唯一标识
     */
    void delete(Object key);

    /**
     * 删除过期的元素
     *
     * @return 删除的元素的个数
     */
    int deleteExpireElement();

    /**
     * 清除所有key.
     */
    void clear();
}
