/*
 * Holds global flags and names. cacheTempDir is computed once, at class load, from the user id at
 * that moment, and userCacheKey is the setting UserCache reads.
 */
package com.rennevan.applib.config;

import com.rennevan.applib.AppContext;

/**
 * 全局缓存配置.
 *
 */
public class CacheConfig {

    public static boolean debugEnabled = true;

    public static boolean crashHandlerEnabled = true;

    public static String cacheTempDir = AppContext.getUserId() + "_temp";

    public static String userCacheKey = "user_cache_flag";
}
