/*
 * Keeps cache entries as plain files named by hashed key plus .0 in a directory under the app
 * cache root, and holds total size under maxSize by evicting the least recently accessed files.
 * The constructor creates the directory and starts a background scan of the files already there,
 * which replaces the zeroed counters and fills the access index. lastAccess, keyed by absolute
 * path, is the eviction index shared by get, put, remove and evictOldest, while currentSize and
 * currentCount hold the totals. Values use the content plus 19-character timestamp layout that get
 * parses.
 */
package com.rennevan.applib.cache;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.rennevan.applib.hash.HashUtil;
import com.rennevan.applib.log.Logger;
import com.rennevan.applib.util.DateUtil;
import com.rennevan.applib.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 基础文件缓存
 *
 */
public class FileCacheStore implements CacheStore {
    /**
     * 缓存文件夹名称,相对于缓存根目录
     */
    private String dirName;

    /**
     * 缓存文件夹
     */
    private File cacheDir;

    /**
     * 最大文件个数
     */
    private final int maxCount;

    /**
     * 最大容量(字节)
     */
    private final long maxSize;

    /**
     * 缓存字节数大小
     */
    private AtomicLong currentSize;

    /**
     * 缓存文件个数
     */
    private AtomicInteger currentCount;

    /**
     * 缓存项最后存取时间集合
     */
    private final ConcurrentHashMap<String, Long> lastAccess;

    public FileCacheStore(String dirName, long maxSize) {
        this.dirName = dirName;
        this.maxCount = Integer.MAX_VALUE;
        this.maxSize = maxSize;
        this.currentSize = new AtomicLong();
        this.currentCount = new AtomicInteger();
        this.lastAccess = new ConcurrentHashMap<String, Long>();

        init();
    }

    /**
     * 获取指定文件的字节大小
     *
     * @param file
     * @return long
     */
    private long sizeOf(File file) {
        return file.length();
    }

    /**
     * 初始化currentSize,currentCount,lastAccess
     */
    private void scanExisting() {
        // The listing runs on a new thread, so the constructor returns at once. When the thread
        // ends, its totals replace the counters with set rather than adding to them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File[] files = cacheDir.listFiles();

                if (files != null) {
                    int count = 0;
                    int size = 0;

                    for (File file : files) {
                        size += sizeOf(file);
                        count += 1;
                        // Modification time seeds each existing file's access time. get and put
                        // move it forward with setLastModified, so the access order survives a
                        // restart.
                        lastAccess.put(file.getAbsolutePath(), file.lastModified());
                    }
                    currentSize.set(size);
                    currentCount.set(count);
                }
            }
        }).start();
    }

    /**
     * 淘汰一个最陈旧的缓存项
     *
     * @return 淘汰文件字节数大小
     */
    private long evictOldest() {
        // Returns the bytes freed, 0 when nothing is tracked, and -1 when the file could not be
        // deleted. A file already gone from disk counts as evicted. It does a linear search for
        // the smallest access time.
        long size = 0L;

        boolean success = false;
        if (lastAccess.isEmpty()) {
            return size;
        } else {
            String key = null;
            Long time = null;

            Iterator<Map.Entry<String, Long>> it = lastAccess.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Long> entry = it.next();

                if (TextUtils.isEmpty(key)) {
                    key = entry.getKey();
                    time = entry.getValue();
                    continue;
                }

                Long curr = entry.getValue();
                // Strict less-than keeps the first of equal times. For example, times 5, 3, 3
                // select the first entry holding 3.
                if (curr < time) {
                    key = entry.getKey();
                    time = curr;
                }
            }

            if (!TextUtils.isEmpty(key)) {
                File file = new File(key);
                // The size is read before deletion. For a file already missing, length is 0, so
                // nothing is subtracted.
                size = sizeOf(file);

                success = file.delete() || !file.exists();
                if (success) {
                    lastAccess.remove(key);
                }
            }

            if (!success) {
                size = -1L;
            }
        }

        return size;
    }


    /**
     * 缓存file对应的具体文件绝对路径
     *
     * @param {String} key
     * @return {String}
     */
    private String fileFor(String key) {
        return cacheDir.getAbsolutePath() + File.separator + toKey(key) + ".0";
    }

    /**
     * 获取指定名的缓存数据
     *
     * @param key
     * @return CacheData
     */
    @Override
    public Cache get(String key) {
        String cacheFilePath = fileFor(key);

        Cache cache = null;

        try {
            File file = new File(cacheFilePath);
            // A missing file throws FileNotFoundException, which is caught here, so get logs and
            // returns null without updating the access time.
            String value = FileUtil.readString(new FileInputStream(file));
            if (!TextUtils.isEmpty(value)) {
                cache = new Cache();
                cache.setContent(value.substring(0, value.length() - 19));
                cache.setDate(DateUtil.parse(value.substring(value.length() - 19), "yyyy-MM-dd HH:mm:ss"));
            }

            // Reading counts as access. Both the file time and lastAccess move to now, so recently
            // read entries are evicted last.
            Long now = System.currentTimeMillis();
            file.setLastModified(now);
            lastAccess.put(cacheFilePath, now);

        } catch (IOException e) {
            Logger.error("FileCacheByNormal-get-IOException-e>", e);
        }

        return cache;
    }

    /**
     * 重置缓存存取记录及统计
     */
    @Override
    public void clear() {
        // Only the in-memory bookkeeping is reset. The files stay on disk but are no longer in
        // lastAccess, so eviction no longer considers them.
        lastAccess.clear();
        currentSize.set(0);
        currentCount.set(0);
    }

    /**
     * 放置cacheData到指定目录下
     *
     * @param key   key
     * @param cache cache
     * @return boolean
     */
    @Override
    public boolean put(String key, Cache cache) {
        String cacheFilePath = fileFor(key);
        String value = cache.getContent() + DateUtil.format(cache.getDate(), "yyyy-MM-dd HH:mm:ss");
        boolean success = false;

        File file = new File(cacheFilePath);
        // The size before writing is 0 for a new file, and it is subtracted below only when the
        // key was already tracked.
        long oldSize = sizeOf(file);
        // When writeString reports failure, the counters and index stay untouched and put returns
        // false.
        boolean saved = FileUtil.writeString(file, value, false);

        if (saved) {
            int size;
            long sz;
            long totalSize;

            // A key written again stops counting its old file.
            if (lastAccess.remove(cacheFilePath) != null) {
                currentSize.addAndGet(-oldSize);
                currentCount.addAndGet(-1);
            }

            //删除最陈旧的缓存项
            size = currentCount.get();
            while (size + 1 > this.maxCount) {
                totalSize = evictOldest();
                if (totalSize != -1) {
                    currentSize.addAndGet(-totalSize);
                    size = currentCount.addAndGet(-1);
                }
            }

            currentCount.addAndGet(1);

            //添加新加项的文件大小
            sz = sizeOf(file);
            totalSize = currentSize.get();
            // Evicts the oldest entries until the new file fits. For example, with maxSize 100,
            // currentSize 90 and a 30-byte file, eviction goes on until the total is 70 or less or
            // nothing is tracked. A -1 from evictOldest ends the loop early.
            while (totalSize + sz > this.maxSize && !lastAccess.isEmpty()) {
                long evicted = evictOldest();

                if (evicted != -1) {
                    totalSize = currentSize.addAndGet(-evicted);
                    currentCount.addAndGet(-1);
                } else {
                    break;
                }
            }
            // The new size is added after eviction, so the totals include the file whether or not
            // it fit under maxSize.
            currentSize.addAndGet(sz);

            //更新最后存取访问时间
            Long now = System.currentTimeMillis();
            // The entry is added to lastAccess only after eviction (a rewritten key's old entry was
            // removed above), so a write cannot evict its own file.
            file.setLastModified(now);
            lastAccess.put(cacheFilePath, now);

            success = true;
        }

        return success;
    }

    /**
     * 初始化缓存文件夹(若没有新建)
     * 初始化实际占用空间，最后存取时间集合
     */
    public void init() {
        String cacheDir = FileUtil.getCacheDir() + File.separator + dirName;

        FileUtil.makeDir(cacheDir);

        this.cacheDir = new File(cacheDir);

        //初始化currentSize,currentCount,lastAccess
        scanExisting();
    }

    /**
     * @param key key
     * @return boolean
     */
    @Override
    public boolean remove(String key) {
        String cacheFilePath = fileFor(key);

        File file = new File(cacheFilePath);

        boolean hasDeleted = false;

        //初始化文件大小和计满最终扣减总量
        long size = sizeOf(file);

        // The counters change only when delete succeeds, so a key with no file returns false and
        // leaves them unchanged.
        if (file.delete()) {
            lastAccess.remove(cacheFilePath);
            currentSize.addAndGet(-size);
            currentCount.addAndGet(-1);

            hasDeleted = true;
        }
        return hasDeleted;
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
