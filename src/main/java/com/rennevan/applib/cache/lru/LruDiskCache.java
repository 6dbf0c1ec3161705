package com.rennevan.applib.cache.lru;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * The disk LRU cache under DiskCacheStore: each entry keeps valueCount strings in the cache
 * folder, and when the total size passes maxSize the least recently used entries are deleted.
 * DiskLruCache does the work. Keys must match [a-z0-9_-]{1,64}.
 */
public final class LruDiskCache {
    private final DiskLruCache cache;

    private LruDiskCache(DiskLruCache cache) {
        this.cache = cache;
    }

    public static LruDiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new LruDiskCache(DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    public Snapshot get(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(key);
        return snapshot != null ? new Snapshot(snapshot) : null;
    }

    /** Null while another editor of the same key is open. */
    public Editor edit(String key) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        return editor != null ? new Editor(editor) : null;
    }

    public boolean remove(String key) throws IOException {
        return cache.remove(key);
    }

    public boolean isClosed() {
        return cache.isClosed();
    }

    public void close() throws IOException {
        cache.close();
    }

    /** The values of one entry as they were when get was called. */
    public static final class Snapshot {
        private final DiskLruCache.Snapshot snapshot;

        private Snapshot(DiskLruCache.Snapshot snapshot) {
            this.snapshot = snapshot;
        }

        public String getString(int index) throws IOException {
            return snapshot.getString(index);
        }
    }

    /** Collects new values for an entry; commit writes them. */
    public static final class Editor {
        private final DiskLruCache.Editor editor;

        private Editor(DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        public void set(int index, String value) throws IOException {
            editor.set(index, value);
        }

        public void commit() throws IOException {
            editor.commit();
        }
    }
}
