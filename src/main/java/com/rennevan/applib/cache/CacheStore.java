package com.rennevan.applib.cache;

/**
 * 缓存存储基础接口
 *
 */
public interface CacheStore {
    /**
     * 删除指定名的缓存对象
     *
     * @param key
     * @return
     */
    boolean remove(String key);

    /**
     * 获取指定名的缓存对象
     *
     * @param key
     * @return
     */
    public Cache get(String key);

    /**
     * 清除全部缓存
     */
    public void clear();

    /**
     * 缓存指定名的对象
     *
     * @param key
     * @param data
     * @return
     */
    boolean put(String key, Cache data);
}
