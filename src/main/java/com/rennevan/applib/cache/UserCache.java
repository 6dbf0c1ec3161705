/*
 * Lazily builds the per-user store under userDir. Its subdirectory name comes from AppContext
 * under the CacheConfig.userCacheKey setting, with user as the default. Calling reset lets the
 * next getCache read the name again and open a different directory.
 */
package com.rennevan.applib.cache;

import com.rennevan.applib.AppContext;
import com.rennevan.applib.config.CacheConfig;
import com.rennevan.applib.config.PathConfig;

import java.io.File;

/**
 * 本地用户文件缓存
 *
 */
public class UserCache {
    private static CacheFactory factory;

    public static synchronized CacheStore getCache() {
        if (factory == null) {
            String name = AppContext.getString(CacheConfig.userCacheKey, "user") + File.separator;


            long maxSize = 128 << 20;
            factory = new CacheFactory(PathConfig.userDir + name, maxSize);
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
