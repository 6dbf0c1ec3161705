package com.rennevan.applib.util;

import android.os.Environment;

import com.rennevan.applib.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers. The storage root is the external storage when it
 * is mounted, otherwise the app's files folder; callers append PathConfig paths to it. Several
 * names do the same job because the callers use them.
 */
public class FileUtil {

    public static String getRootPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return AppContext.getContext().getFilesDir().getAbsolutePath();
    }

    public static String getRootDir() {
        return getRootPath();
    }

    public static String getCacheDir() {
        return getRootPath();
    }

    public static String getCachePath() {
        return getRootPath();
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String readString(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            is.close();
        }
    }

    public static boolean writeString(File file, String value, boolean append) {
        FileOutputStream out = null;
        try {
            prepareDir(file.getParentFile());
            out = new FileOutputStream(file, append);
            out.write(value.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Creates the folder with its parents when missing and returns it.
     */
    public static File openDir(String path) {
        File dir = new File(path);
        prepareDir(dir);
        return dir;
    }

    public static void prepareDir(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void makeDir(String path) {
        openDir(path);
    }

    public static void mkdirs(String path) {
        openDir(path);
    }

    public static void createDir(String path) {
        openDir(path);
    }

    public static File getFile(String path) {
        return new File(path);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }

    public static boolean rename(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }
}
