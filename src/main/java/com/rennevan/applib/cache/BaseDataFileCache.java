package com.rennevan.applib.cache;

import com.rennevan.applib.config.FileConfig;

/**
 * @name BaseDataFileCache 
 * @description 基础数据文件缓存类
 */
public class BaseDataFileCache {
	
	/***基础数据缓存管理***/
	private static FileCacheManager mCacheManager;
	
	/**
	 * @description 构造基础数据缓存
	 */
	private BaseDataFileCache(){}
	
	/**
	 * @description 获取实例
	 * @return 文件缓存类
	 */
	public synchronized static FileCache getInstance(){
		if (mCacheManager == null){
			mCacheManager = new FileCacheManager(FileConfig.FILE_CACHE_BASEDATA_DIR, 134217728L);
		}
		
		return mCacheManager.getFileCache();
	}
	
	/**
	 * @description 获得缓存管理器
	 * @return 缓存管理器
	 */
	public static FileCacheManager getFileCacheManager(){
		return mCacheManager;
	}
	
	/**
	 * @description 清空缓存管理器
	 */
	public static void clearFileCacheManager(){
		mCacheManager = null;
	}
}
