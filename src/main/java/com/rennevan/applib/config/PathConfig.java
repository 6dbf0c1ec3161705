/*
 * Builds the directory layout as relative paths that each end in the separator. The user id is the
 * root, with photo, download, data, log, error and cache under it, and the per-area folders under
 * cache. All are computed once when the class loads.
 */
package com.rennevan.applib.config;

import com.rennevan.applib.AppContext;

import java.io.File;

public class PathConfig {
    /**
     * For a user id u with / as separator, basedataDir becomes u/cache/basedata/.
     */
    public static String rootDir = AppContext.getUserId() + File.separator;
    public static String cacheDir = rootDir + "cache" + File.separator;
    public static String userDir = cacheDir + "user" + File.separator;
    public static String systemDir = cacheDir + "system" + File.separator;
    public static String basedataDir = cacheDir + "basedata" + File.separator;
    public static String imageDir = cacheDir + "image" + File.separator;
    public static String uploadImageDir = cacheDir + "upload_image" + File.separator;
    public static String adinfoImageDir = cacheDir + "adinfo_image" + File.separator;
    public static String photoDir = rootDir + "photo" + File.separator;
    public static String downloadDir = rootDir + "download" + File.separator;
    public static String dataDir = rootDir + "data" + File.separator;
    public static String logDir = rootDir + "log" + File.separator;
    public static String errorDir = rootDir + "error" + File.separator;
}
