package com.rennevan.applib.cache.lru;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the missing applib disk LRU cache. Each entry keeps valueCount strings, one file
 * per value named "key.index" in the cache folder. The files' modification times keep the use
 * order between runs; when the total size passes maxSize the least recently used entries are
 * deleted. A change of appVersion or valueCount empties the folder. Keys must match
 * [a-z0-9_-]{1,120}.
 */
public final class LruDiskCache {
    private static final String VERSION_FILE = "lrucache.version";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    /** key -> size in bytes, least recently used first */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(16, 0.75f, true);
    private final Set<String> editing = new HashSet<String>();
    private long size;
    private boolean closed;

    private LruDiskCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static LruDiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be positive");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        LruDiskCache cache = new LruDiskCache(directory, valueCount, maxSize);
        File versionFile = new File(directory, VERSION_FILE);
        String version = appVersion + "," + valueCount;
        if (!versionFile.exists() || !version.equals(readFile(versionFile))) {
            for (File file : listFiles(directory)) {
                file.delete();
            }
            writeFile(versionFile, version);
        } else {
            cache.load();
        }
        return cache;
    }

    /** Reads back the complete entries on disk, oldest use first, and drops partial ones. */
    private void load() {
        List<File> files = new ArrayList<File>();
        for (File file : listFiles(directory)) {
            String name = file.getName();
            if (name.endsWith(".tmp") || name.lastIndexOf('.') <= 0) {
                file.delete();
            } else if (!name.equals(VERSION_FILE)) {
                files.add(file);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
            }
        });
        Set<String> seen = new HashSet<String>();
        for (File file : files) {
            String key = file.getName().substring(0, file.getName().lastIndexOf('.'));
            if (!seen.add(key)) {
                continue;
            }
            long entrySize = 0;
            boolean complete = true;
            for (int i = 0; i < valueCount; i++) {
                File value = valueFile(key, i);
                complete &= value.exists();
                entrySize += value.length();
            }
            if (complete) {
                entries.put(key, entrySize);
                size += entrySize;
            } else {
                deleteFiles(key);
            }
        }
        trimToSize();
    }

    public synchronized Snapshot get(String key) throws IOException {
        checkOpen();
        checkKey(key);
        if (entries.get(key) == null) { // get, not containsKey: it marks the entry as just used
            return null;
        }
        String[] values = new String[valueCount];
        long now = System.currentTimeMillis();
        for (int i = 0; i < valueCount; i++) {
            File file = valueFile(key, i);
            values[i] = readFile(file);
            file.setLastModified(now);
        }
        return new Snapshot(values);
    }

    /** Null while another editor of the same key is open. */
    public synchronized Editor edit(String key) throws IOException {
        checkOpen();
        checkKey(key);
        if (!editing.add(key)) {
            return null;
        }
        return new Editor(key);
    }

    public synchronized boolean remove(String key) throws IOException {
        checkOpen();
        checkKey(key);
        Long entrySize = entries.remove(key);
        if (entrySize == null) {
            return false;
        }
        size -= entrySize;
        deleteFiles(key);
        return true;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void close() throws IOException {
        closed = true;
        editing.clear();
    }

    public synchronized long size() {
        return size;
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        editing.remove(editor.key);
        if (!success || closed) {
            return;
        }
        boolean exists = entries.containsKey(editor.key);
        for (int i = 0; i < valueCount; i++) {
            if (editor.values[i] == null && !exists) {
                throw new IllegalStateException("a new entry needs a value for index " + i);
            }
        }
        long entrySize = 0;
        for (int i = 0; i < valueCount; i++) {
            File file = valueFile(editor.key, i);
            if (editor.values[i] != null) {
                File tmp = new File(directory, file.getName() + ".tmp");
                writeFile(tmp, editor.values[i]);
                if (file.exists() && !file.delete() || !tmp.renameTo(file)) {
                    throw new IOException("cannot write " + file);
                }
            }
            entrySize += file.length();
        }
        Long old = entries.put(editor.key, entrySize);
        size += entrySize - (old != null ? old : 0);
        trimToSize();
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            size -= eldest.getValue();
            deleteFiles(eldest.getKey());
            it.remove();
        }
    }

    private void deleteFiles(String key) {
        for (int i = 0; i < valueCount; i++) {
            valueFile(key, i).delete();
        }
    }

    private File valueFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private void checkOpen() throws IOException {
        if (closed) {
            throw new IOException("cache is closed");
        }
    }

    private static void checkKey(String key) {
        if (key == null || !key.matches("[a-z0-9_-]{1,120}")) {
            throw new IllegalArgumentException("keys must match [a-z0-9_-]{1,120}: \"" + key + "\"");
        }
    }

    private static File[] listFiles(File dir) {
        File[] files = dir.listFiles();
        return files != null ? files : new File[0];
    }

    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void writeFile(File file, String value) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(value.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /** The values of one entry as they were when get was called. */
    public final class Snapshot {
        private final String[] values;

        private Snapshot(String[] values) {
            this.values = values;
        }

        public String getString(int index) throws IOException {
            return values[index];
        }
    }

    /** Collects new values for an entry; commit writes them, abort drops them. */
    public final class Editor {
        private final String key;
        private final String[] values = new String[valueCount];
        private boolean done;

        private Editor(String key) {
            this.key = key;
        }

        public void set(int index, String value) throws IOException {
            values[index] = value;
        }

        public void commit() throws IOException {
            finish(true);
        }

        public void abort() throws IOException {
            finish(false);
        }

        private void finish(boolean success) throws IOException {
            if (done) {
                throw new IllegalStateException("editor already finished");
            }
            done = true;
            completeEdit(this, success);
        }
    }
}
