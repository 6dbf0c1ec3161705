/*
 * Stores string cache entries in a DiskLruCache with one value per key, opened by init from the
 * constructor under the app cache root. Every lookup, edit and removal hashes the key with toKey
 * first. Each value is the content followed by its 19-character timestamp, which get splits apart
 * again. Each operation returns null or false when the open failed or clear has closed the cache,
 * and the store stays unusable until init runs again.
 */
package com.rennevan.applib.cache;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.rennevan.applib.hash.HashUtil;
import com.rennevan.applib.log.Logger;
import com.rennevan.applib.util.DateUtil;
import com.rennevan.applib.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 磁盘缓存
 *
 */
public class DiskCacheStore implements CacheStore {

    /**
     * 缓存文件夹名称,相对于缓存根目录
     */
    private String cacheDirName;

    /**
     * 缓存大小
     */
    private long maxSize;

    private DiskLruCache lruCache;

    public DiskCacheStore(String cacheDirName, long maxSize) {
        this.cacheDirName = cacheDirName;
        this.maxSize = maxSize;

        init();
    }

    /**
     * 获取指定名的缓存数据
     *
     * @param key
     * @return CacheData
     */
    @Override
    public Cache get(String key) {
        Cache cache = null;

        if (lruCache == null || lruCache.isClosed()) {
            return cache;
        }

        try {
            DiskLruCache.Snapshot snapShot = lruCache.get(toKey(key));
            if (snapShot != null) {
                cache = new Cache();

                String value = snapShot.getString(0);

                if (!TextUtils.isEmpty(value)) {
                    // The last 19 characters are the yyyy-MM-dd HH:mm:ss timestamp, and the
                    // content is everything before it. For example, content abc gives a
                    // 22-character value split at index 3.
                    cache.setContent(value.substring(0, value.length() - 19));
                    cache.setDate(DateUtil.parse(value.substring(value.length() - 19), "yyyy-MM-dd HH:mm:ss"));
                }
            }

        } catch (IOException e) {
            Logger.error("FileCacheByDiskLruCache-get-IOException-e>", e);
        }

        return cache;
    }

    /**
     * 关闭并释放磁盘缓存
     */
    @Override
    public void clear() {
        if (lruCache == null) {
            return;
        }

        try {
            if (!lruCache.isClosed()) {//未关闭的释放关闭操作
                lruCache.close();
            }
        } catch (IOException e) {
            Logger.error("FileCacheByDiskLruCache-releaseCache-IOException-e>", e);
        }
        // Nulling the field makes later calls return early, though the entry files stay on disk.
        lruCache = null;
    }

    /**
     * 放置cacheData到指定目录下
     *
     * @param key   key
     * @param cache
     * @return boolean
     */
    @Override
    public boolean put(String key, Cache cache) {
        boolean result = false;

        if (lruCache == null || lruCache.isClosed()) {
            return result;
        }

        if (cache == null) {
            return result;
        }

        try {
            DiskLruCache.Editor editor = lruCache.edit(toKey(key));
            if (editor != null) {
                // The formatted date is appended with no separator, which is the layout get relies
                // on when it takes the last 19 characters.
                editor.set(0, cache.getContent() + DateUtil.format(cache.getDate(), "yyyy-MM-dd HH:mm:ss"));
                // The write becomes visible only after commit. If another edit on the same key is
                // still open, edit returns null and put reports false.
                editor.commit();
                result = true;
            }
        } catch (IOException e) {
            Logger.error("FileCacheByDiskLruCache-save-IOException-e>", e);
        }

        return result;
    }

    /**
     * 初始化磁盘缓存
     */
    public void init() {
        String cacheDir = FileUtil.getCacheDir() + File.separator + cacheDirName;
        try {
            // The arguments are the directory, an app version of 2014, one value per entry, and
            // the byte limit above which DiskLruCache evicts the least recently used entries.
            lruCache = DiskLruCache.open(FileUtil.openDir(cacheDir), 2014, 1, maxSize);
        } catch (IOException e) {
            Logger.error("FileCacheByDiskLruCache-init-IOException-e>", e);
        }
    }

    /**
     * 删除指定名的缓存对象
     *
     * @param key key
     * @return
     */
    @Override
    public boolean remove(String key) {
        boolean isDelete = false;

        if (lruCache == null || lruCache.isClosed()) {
            return isDelete;
        }

        try {
            isDelete = lruCache.remove(toKey(key));
        } catch (IOException e) {
            Logger.error("FileCacheByDiskLruCache-delete-IOException-e>", e);
        }
        return isDelete;
    }

    /**
     * 加密文件名称
     *
     * @param {string} key
     * @return 文件名的哈希值
     */
    @SuppressLint("DefaultLocale")
    public String toKey(String key) {
        return HashUtil.hash(key).toLowerCase();
    }
}
