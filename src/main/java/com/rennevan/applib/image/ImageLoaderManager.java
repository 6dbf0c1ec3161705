/*
 * Builds a Universal Image Loader configuration once, on the first getInstance call. It sets up a
 * disk cache in the app's image directory and names the cached files by hashing the image URI.
 * init then applies this configuration to the global ImageLoader, so it must run before
 * ImageLoader is used.
 */
package com.rennevan.applib.image;

import android.annotation.SuppressLint;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.config.CacheConfig;
import com.rennevan.applib.config.PathConfig;
import com.rennevan.applib.hash.HashUtil;
import com.rennevan.applib.util.FileUtil;

import java.io.File;

public class ImageLoaderManager{
	
	private ImageLoaderConfiguration.Builder configBuilder;
	private File cacheDir;
	
	private static ImageLoaderManager instance;
	
	private ImageLoaderManager(){
		initConfig();
	}
	
	public synchronized static ImageLoaderManager getInstance(){
		if (instance==null) {
			instance = new ImageLoaderManager();
		}
		
		return instance;
	}
	
	private void initConfig() {
		// The image directory is prepared before the disk cache is pointed at it.
		cacheDir = FileUtil.getFile(FileUtil.getRootPath()+File.separator+PathConfig.imageDir);
		
		FileUtil.prepareDir(cacheDir);
		
		// Memory-cached images are capped at 720x1280. The disk cache keeps its files unlimited
		// (UIL ignores file count and size limits set beside a given disk cache).
		configBuilder = new ImageLoaderConfiguration
				.Builder(AppContext.getContext())
							.diskCache(new UnlimitedDiskCache(cacheDir, null, new DiskNameGenerator())).memoryCacheExtraOptions(720, 1280)
							.denyCacheImageMultipleSizesInMemory()
							.imageDecoder(new BaseImageDecoder(false));

		if (CacheConfig.debugEnabled) {
			configBuilder.writeDebugLogs();
		}
	}

	/**
	 * 用已构建的配置初始化 ImageLoader
	 */
	public void init(){
		// Each call builds a fresh configuration from the same builder.
		ImageLoader.getInstance().init(configBuilder.build());
	}
	
	/**
	 * The same URI always hashes to the same name, so a cached file is found again. The .img
	 * suffix is fixed, whatever the image format.
	 */
	private class DiskNameGenerator implements FileNameGenerator {

		@SuppressLint("DefaultLocale") @Override
		public String generate(String imageUri) {
			String fileName = HashUtil.hash(imageUri).toLowerCase();
			fileName += ".img";
			return fileName;
		}

	}

}
