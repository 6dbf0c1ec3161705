/*
 * Lazily creates one shared FileCacheManager rooted in a per-user directory, named by a stored
 * preference flag that defaults to "user", and returns its FileCache; clearFileCacheManager drops
 * it so the next getInstance builds a fresh one.
 */
package com.rennevan.applib.cache;

import com.rennevan.applib.MainApp;
import com.rennevan.applib.config.Config;
import com.rennevan.applib.config.FileConfig;

import java.io.File;

/**
 * @name UserFileCache 
 * @description 用户数据文件缓存类
 */
public class UserFileCache {
	
	/***用户数据缓存管理***/
	private static FileCacheManager mCacheManager;
	
	/**
	 * @description 构造用户数据缓存
	 */
	private UserFileCache(){}
	
	/**
	 * @description 获取实例
	 * @return 文件缓存类
	 */
	public synchronized static FileCache getInstance(){
		// The user flag is read only at creation, so a changed flag takes effect only after
		// clearing.
		if (mCacheManager == null){
			//获取用户缓存标识
			String userCacheFlag = MainApp.getPref(Config.KEY_USER_CACHE_FLAG,"user") + File.separator;
			//设置缓存管理器
			mCacheManager = new FileCacheManager(FileConfig.FILE_CACHE_DIR_USER + userCacheFlag, 134217728L);
		}
		
		return mCacheManager.getFileCache();
	}
	
	/**
	 * @description 获得缓存管理器
	 * @return 缓存管理器
	 */
	public static FileCacheManager getFileCacheManager(){
		// This is null until getInstance first runs, and again after clearing.
		return mCacheManager;
	}
	
	/**
	 * @description 清空缓存管理器
	 */
	public static void clearFileCacheManager(){
		mCacheManager = null;
	}
}
