/*
 * Lazily creates one CacheFactory for the basedata directory on the first getCache and returns
 * that factory's store. getFactory gives null before the first call and after reset, and the next
 * getCache then builds a new one.
 */
package com.rennevan.applib.cache;

import com.rennevan.applib.config.PathConfig;

/**
 * 基础目录cache
 *
 */
public class BaseDataCache {
    private static CacheFactory factory;

    public static synchronized CacheStore getCache() {
        if (factory == null) {
            // 128 << 20 is 134217728 bytes, or 128 MiB.
            long maxSize = 128 << 20;
            factory = new CacheFactory(PathConfig.basedataDir, maxSize);
        }
        return factory.getStore();
    }

    public static CacheFactory getFactory() {
        return factory;
    }

    /**
     * 重置
     */
    public static void reset() {
        factory = null;
    }
}
