/*
 * Downloads a list of ad image URLs one at a time into a cache directory, skipping any that are
 * already cached. When the list runs out, it records in the pref "download_adinfo_success" whether
 * any download failed. start handles the head of the list, and next removes it and calls start
 * again. The caller's list is therefore consumed, and the shared error flag gathers failures
 * across the whole chain.
 */
package com.rennevan.soft.humanrun.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.rennevan.applib.MainApp;
import com.rennevan.applib.asynctask.DownLoadFileTask;
import com.rennevan.applib.config.FileConfig;
import com.rennevan.applib.log.LogUtil;
import com.rennevan.applib.secure.MD5;
import com.rennevan.applib.util.FileUtil;
import com.rennevan.applib.util.NetUtil;

import java.io.File;
import java.util.List;

public class AdInfoManager
{
	private Context mContext;
	
	private DownLoadFileTask downLoadFileTask;
	private List<String> urls;
	private String cacheDir;
	/**
	 * Not read anywhere in this class.
	 */
	private int count;
	/**
	 * Set by any failed download or missing network, and never reset, so one failure makes the
	 * final pref "0".
	 */
	private boolean error;
	
	public AdInfoManager(Context context, List<String> urls)
	{
		mContext = context;
		this.urls = urls;
		init();
	}

	private void init()
	{
		cacheDir = getCacheDir();
		FileUtil.createDir(cacheDir);
	}
	
	public static String getCacheDir()
	{
		return FileUtil.getDataRootDir()+File.separator+FileConfig.FILE_CACHE_ADINFO_IMAGE_DIR;
	}

	/**
	 * Cache names are the MD5 of the URL plus the text from the last '.' of the URL's file name,
	 * for example ".png". A file name with no '.' gets ".jpg".
	 */
	public static String getFileName(String url)
	{
		return MD5.encode(url);
	}
	
	public static String getFilesuffix(String url)
	{
		// For example, the path "/img/ad.png" has its last '.' at 7, after its last '/' at 4, so
		// the result is ".png". With "/a.b/banner" the '.' comes before the last '/', so the
		// result is ".jpg".
		String filesuffix = ".jpg";
		
		String path = Uri.parse(url).getEncodedPath();
		int index = path.lastIndexOf('.');
		if(index > path.lastIndexOf('/'))
		{
			filesuffix = path.substring(index, path.length());
		}
		
		return filesuffix;
	}
	
	public static String getCacheFilePath(String cacheDir, String url)
	{
		// cacheDir is joined with no separator, so it must already end with one.
		return cacheDir+getFileName(url)+getFilesuffix(url);
	}
	
	public void start()
	{
		if(urls != null && urls.size() > 0)
		{
			String url = urls.get(0);
			
			if(!TextUtils.isEmpty(url))
			{
				// An already cached file is not downloaded again, and the chain moves on to the
				// next URL.
				if(FileUtil.isFileExit(getCacheFilePath(cacheDir, url)))
				{
					next();
				}
				else
				{
					download(url);
				}
			}
			else
			{
				next();
			}
		}
		else
		{
			// Reached when the list is empty, which includes the start of an empty list.
			if(error)
			{
				LogUtil.log("广告图片任务中有下载失败");
				MainApp.savePref("download_adinfo_success", "0");
			}
			else
			{
				LogUtil.log("广告图片全部下载成功");
				MainApp.savePref("download_adinfo_success", "1");
			}
		}
	}
	
	public void download(final String url)
	{
		// Without a network the download counts as failed and the chain goes on, so the result
		// pref is still written.
		if(NetUtil.isAvailable(mContext))
		{
			downLoadFileTask = new DownLoadFileTask();
			downLoadFileTask.setFilePath(cacheDir);
			downLoadFileTask.setFileName(getFileName(url));
			downLoadFileTask.setFileSuffix(getFilesuffix(url));
			downLoadFileTask.setDownloadUrl(url);
			downLoadFileTask.setDownLoadListener(new DownLoadFileTask.DownLoadListener()
			{
				@Override
				public void onUpdate(int downloadSize)
				{
				}
				
				@Override
				public void onPrepare()
				{
				}
				
				@Override
				public void onFinished()
				{
					next();
				}
				
				@Override
				public void onError(int code)
				{
					LogUtil.log("广告图片下载失败->"+url);
					error = true;
					// A failed download still advances the chain, so the remaining URLs are still
					// attempted.
					next();
				}
				
				@Override
				public void onCancel()
				{
				}
			});
			downLoadFileTask.start();
		}
		else
		{
			error = true;
			next();
		}
	}
	
	private void next()
	{
		// Removes the head of the caller's list in place.
		urls.remove(0);
		start();
	}
	
	public void cancel()
	{
		if(downLoadFileTask != null && downLoadFileTask.isRunning())
		{
			downLoadFileTask.cancel();
		}
	}
}
