/*
 * Downloads a list of image URLs one at a time into a cache directory and records whether the
 * whole batch succeeded. Each file is named by the URL's hash plus the extension taken from its
 * path. downloadNext looks at the head of the shared list. It skips empty URLs and files already
 * on disk; otherwise startDownload runs a FileDownloader whose completion or error callback
 * removes the head and calls downloadNext again. When the list runs out, "download_adinfo_success"
 * is written to AppContext as "1" or "0". The caller's list is consumed in place, so it must be
 * mutable.
 */
package com.rennevan.soft.humanrun.ad;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.rennevan.applib.AppContext;
import com.rennevan.applib.config.PathConfig;
import com.rennevan.applib.hash.HashUtil;
import com.rennevan.applib.download.FileDownloader;
import com.rennevan.applib.log.Logger;
import com.rennevan.applib.util.FileUtil;
import com.rennevan.applib.util.NetUtil;

import java.io.File;
import java.util.List;

public class AdImageDownloader {
	private Context context;
	private FileDownloader downloader;
	private List<String> urls;
	private String cacheDir;
	/**
	 * Set on any download error or when the network is unavailable and never reset, so a single
	 * failure makes the final flag "0".
	 */
	private boolean downloadFailed;
	
	public AdImageDownloader(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
		initCacheDir();
	}
	
	public static String getCacheDir() {
		return FileUtil.getCachePath() + File.separator
				+ PathConfig.adinfoImageDir;
	}
	
	public static String getHash(String url) {
		return HashUtil.hash(url);
	}
	
	/**
	 * The hash name is appended to dir directly, with no separator inserted between them.
	 */
	public static String buildFilePath(String dir, String url) {
		return dir + getHash(url) + getExtension(url);
	}
	
	public static String getExtension(String url) {
		String path = Uri.parse(url).getEncodedPath();
		int index = path.lastIndexOf('.');
		// Example: "/a/b.png" has its dot at 4, after the slash at 2, giving ".png". "/a.b/c" has
		// its dot at 2, before the slash at 4, so it gets ".jpg", as does a path with no dot (-1).
		return index > path.lastIndexOf('/') ? path.substring(index, path.length()) : ".jpg";
	}
	
	private void initCacheDir(){
		cacheDir = getCacheDir();
		FileUtil.createDir(cacheDir);
	}
	
	private void removeHeadAndContinue(){
		// The head is removed before recursing, so each step shrinks the list. Runs of cached or
		// empty entries recurse synchronously, nesting one call per entry.
		urls.remove(0);
		downloadNext();
	}
	
	public void downloadNext(){		
		if (urls != null && urls.size() > 0) {
			final String url = urls.get(0);
			if (!TextUtils.isEmpty(url)) {
				String path = buildFilePath(cacheDir, url);
				// The path is built from the same directory, hash and extension that startDownload
				// gives FileDownloader, so an image fetched earlier is found here and skipped.
				if (FileUtil.fileExists(path)) {
					removeHeadAndContinue();
				} else {
					startDownload(url);
				}
			} else {
				removeHeadAndContinue();
			}
		}else{
			if(downloadFailed){
				Logger.error("广告图片任务中有下载失败", null);
				AppContext.putString("download_adinfo_success", "0");
			}else{
				Logger.info("广告图片全部下载成功");
				AppContext.putString("download_adinfo_success", "1");
			}
		}
	}
	
	public void cancelDownload() {
		// Only the current downloader is cancelled. onCancel does not advance the list, so the
		// chain stops there and no result flag is written.
		if (downloader != null && downloader.isDownloading()) {
			downloader.cancel();
		}
	}
	
	public void startDownload(final String url) {
		if (NetUtil.isNetworkAvailable(context)) {
			downloader = new FileDownloader();
			downloader.setDirectory(cacheDir);
			downloader.setFileName(getHash(url));
			downloader.setExtension(getExtension(url));
			downloader.setUrl(url);

			downloader.setListener(new FileDownloader.DownloadListener() {

				@Override
				public void onStart() {				
				
				}

				@Override
				public void onProgress(int progress) {

				}

				@Override
				public void onComplete() {					
					removeHeadAndContinue();
				}

				@Override
				public void onError(int code) {
					Logger.error("广告图片下载失败->"+url,null);
					downloadFailed = true;
					removeHeadAndContinue();
				}

				// Neither onCancel nor onStart touches the list; only onComplete and onError
				// continue the chain.
				@Override
				public void onCancel() {

				}

			});

			downloader.start();
		} else {
			// Offline counts as a failed download, so the result flag is still written.
			downloadFailed = true;
			removeHeadAndContinue();
		}
	}
}
