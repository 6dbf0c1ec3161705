/*
 * Gives each instance exactly one CacheStore, chosen once in the constructor by the static
 * storeType. Type 0 builds a FileCacheStore, and 1 or any other value builds a DiskCacheStore.
 * Both get the same directory name and byte limit.
 */
package com.rennevan.applib.cache;

/**
 * 抽象cache存储生成工厂
 *
 */
public class CacheFactory {
    /*0:normal;1:diskLruCache*/
    private static int storeType = 1;

    /**
     * 缓存存储组件
     */
    public CacheStore store;

    public CacheFactory(String cacheDirName, long maxSize) {
        if (CacheFactory.storeType == 0) {
            store = new FileCacheStore(cacheDirName, maxSize);
        } else if (CacheFactory.storeType == 1) {
            store = new DiskCacheStore(cacheDirName, maxSize);
        } else {
            store = new DiskCacheStore(cacheDirName, maxSize);
        }
    }

    /**
     * 获取缓存存储组件实例
     *
     * @return
     */
    protected CacheStore getStore() {
        return store;
    }
}
