/*
 * Preloads app data in the background as a started, unbound service: home page info, task filter
 * options, the customer service phone, the province/city/district list, the current user's info,
 * the ad with its image, and the app config. Each source is fetched through its own API class with
 * an HttpCallback. The result is stored back in that API class, in AppContext or in the static
 * currentUser. Each source has a static loaded flag, which outlives the service instance until
 * onDestroy resets it. It also has an instance loading flag, set only once a request is actually
 * sent, so repeated start commands skip sources already loaded or in flight. Area, config and user
 * info outcomes are announced over EventBus, and the area list and config are first read from a
 * cache that expires after 24 hours.
 */
package com.rennevan.soft.humanrun.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.cache.Cache;
import com.rennevan.applib.cache.CacheUtil;
import com.rennevan.applib.cache.SystemCache;
import com.rennevan.applib.http.GsonHelper;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.applib.log.Logger;
import com.rennevan.applib.util.FileUtil;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.api.AreaApi;
import com.rennevan.soft.humanrun.api.ConfigApi;
import com.rennevan.soft.humanrun.api.FilterApi;
import com.rennevan.soft.humanrun.api.IndexApi;
import com.rennevan.soft.humanrun.api.ItemApi;
import com.rennevan.soft.humanrun.api.SettingApi;
import com.rennevan.soft.humanrun.api.UserApi;
import com.rennevan.soft.humanrun.entity.AdInfo;
import com.rennevan.soft.humanrun.entity.Area;
import com.rennevan.soft.humanrun.entity.ConfigInfo;
import com.rennevan.soft.humanrun.entity.FilterList;
import com.rennevan.soft.humanrun.entity.IndexInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.ServicePhoneInfo;
import com.rennevan.soft.humanrun.entity.UserInfo;
import com.rennevan.soft.humanrun.entity.event.LoadDataEvent;
import com.rennevan.soft.humanrun.entity.event.UserInfoEvent;
import com.rennevan.soft.humanrun.ad.AdImageDownloader;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class InitService extends Service {
    /**
     * 首页信息是否加载完成
     */
    public static boolean indexLoaded;
    /**
     * 任务类型是否加载完成
     */
    public static boolean taskTypeLoaded;
    /**
     * 客服电话是否加载完成
     */
    public static boolean servicePhoneLoaded;
    /**
     * 省市区是否加载完成
     */
    public static boolean areaLoaded;
    /**
     * 用户信息是否加载完成
     */
    public static boolean userInfoLoaded;
    /**
     * 广告加载是否完成
     */
    public static boolean adInfoLoaded;
    /**
     * 任务筛选数据加载是否完成
     */
    public static boolean filterLoaded;
    /**
     * 配置信息是否加载完成
     */
    public static boolean configLoaded;
    
    /**
     * Last sticky area event posted by postAreaEvent, kept so the next post can remove it first
     * and leave only one sticky copy; being static, it outlives the service instance.
     */
    public static LoadDataEvent stickyLoadDataEvent;
    /**
     * Last sticky user info event, kept for the same remove-then-post replacement in
     * postUserInfoEvent.
     */
    public static UserInfoEvent stickyUserInfoEvent;
    
    /**
     * 缓存的用户信息
     */
    public static UserInfo currentUser;
    
    /**
     * 首页信息是否正在加载
     */
    private boolean indexLoading;
    /**
     * 任务类型是否正在加载
     */
    private boolean taskTypeLoading;
    /**
     * 客服电话是否正在加载
     */
    private boolean servicePhoneLoading;
    /**
     * 省市区是否正在加载
     */
    private boolean areaLoading;
    /**
     * 用户信息是否正在加载
     */
    private boolean userInfoLoading;
    /**
     * 广告是否正在加载
     */
    private boolean adLoading;
    /**
     * 任务筛选数据是否正在加载
     */
    private boolean filterLoading;
    /**
     * 配置信息是否正在加载
     */
    private boolean configLoading;
    
	/**
	 * Handles one start request in three forms: a stop request, a single-source request chosen by
	 * the action extra, or otherwise a full preload of every source not yet loaded or loading.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info("初始化服务-预加载-onStartCommand");
		
		//服务关闭
		if (intent != null && intent.getBooleanExtra("isStop", false)) {
			Logger.info("onStartCommand->isStop");
			// stopSelf leads to onDestroy, which resets the loaded flags and cancels requests
			// still in flight.
			this.stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		
		//单独获取某项资料的情况
		if (intent != null && intent.getIntExtra("action", 0) != 0) {
			// Action codes as handled below are 1 area, 2 ad, 3 user info and 4 config; any other
			// nonzero value loads nothing, and unlike the full preload, code 3 does not check that
			// the user is logged in.
			int action = intent.getIntExtra("action", 0);
			if (action == 1) {
				// 加载省市区地址
				if (!areaLoading && !areaLoaded) {
					loadArea();
				}
			}
			else if (action == 2) {
				// 下载广告图片
				if (!adLoading && !adInfoLoaded) {
					loadAdInfo();
				}
			}
			else if (action == 3){
				// 加载用户信息
				if (!userInfoLoading && !userInfoLoaded) {
					loadUserInfo();
				}
			}
			else if (action == 4){
				// 加载配置信息
				if (!configLoading && !configLoaded) {
					loadConfigInfo();
				}
			}
			// Returning here keeps a single-source request from also running the full preload
			// below.
			return super.onStartCommand(intent, flags, startId);
		}
		
		//加载用户信息--已登录时加载
		if (UserApi.isLoggedIn() && !userInfoLoaded && !userInfoLoading) {
			// User info is fetched only for a logged-in user; otherwise its loaded flag stays
			// false and no user event is posted from here.
			loadUserInfo();
		}
		
		//加载首页信息
		if (!indexLoaded && !indexLoading) {
			// Each source is guarded on both flags, so a second start command while requests are
			// still running sends no duplicate request.
			loadIndexInfo();
		}
		//加载任务筛选选项
		if (!filterLoaded && !filterLoading) {
			loadFilterInfo();
		}
		//加载客服电话
		if (!servicePhoneLoaded && !servicePhoneLoading) {
			loadServicePhone();
		}
		// 加载省市区地址
		if (!areaLoaded && !areaLoading) {
			loadArea();
		}
		// 下载广告图片
		if (!adLoading && !adInfoLoaded) {
			loadAdInfo();
		}
		//加载app配置信息
		if (!configLoading && !configLoaded) {
			loadConfigInfo();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("初始化服务-开始");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the static loaded flags so the next instance of the service reloads everything;
		// cancelRequests runs afterwards and uses the instance loading flags, which are still set
		// for requests in flight.
		userInfoLoaded = taskTypeLoaded = areaLoaded = servicePhoneLoaded = indexLoaded = adInfoLoaded = 
		filterLoaded = configLoaded = false;
		cancelRequests();
		Logger.debug("初始化服务-释放");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service: binding returns no interface.
		return null;
	}
	
	/**
	 * Held so cancelRequests can stop the image download when the service is destroyed; replaced
	 * on each ad reply that carries images.
	 */
	private AdImageDownloader adImageDownloader;
	/**
	 * 加载广告信息
	 */
	private void loadAdInfo() {
		// Without a network nothing is sent and adLoading stays false, so a later start command
		// tries again.
		if (!NetUtil.checkNetwork(this)) {
			Logger.error("初始化服务-预加载-广告-失败-条件不符合", null);
			return;
		}
		adLoading = true;
		
		Logger.info("初始化服务-预加载-广告-开始...");
		ItemApi.getAd(new HttpCallback() {

			@Override
			public void success(Object result, Response response,
					String tag) {
				// Casts to the raw Result and forwards to onResult, which declares the entity type
				// expected for this request.
				onResult((Result) result, response, tag);
			}

			public void onResult(Result<AdInfo> result, Response response,
					String code) {
				// handlerSuccess marks a stored ad and noData a successful reply without images;
				// the failure log is written only when both stay false.
				boolean handlerSuccess = false;
				// 无数据时清理缓存，但不记录失败
				boolean noData = false;
				// Cleared first so every reply path, a null result included, ends the loading
				// state.
				adLoading = false;
				if (result != null) {
					if (result.success()) {
						// Set on any successful reply, even one without images, so the ad is not
						// requested again until onDestroy.
						adInfoLoaded = true;
						
						AdInfo adInfo = result.getEntity();
						if (adInfo != null && adInfo.getImages() != null && adInfo.getImages().size() >0 ) {
							// 只保留第一张图片
							for (int i = adInfo.getImages().size() - 1; i >= 0; i--) {
								// The loop counts down so each removal leaves the indexes still to
								// visit unchanged; with three images it removes index 2, then 1,
								// keeping only index 0.
								if (i != 0) {
									adInfo.getImages().remove(i);
								}
							}
							
							// 保存广告信息
							AppContext.putString("adinfo", GsonHelper.getGson().toJson(adInfo));
							// 下载图片
							adImageDownloader = new AdImageDownloader(AppContext.getContext(), adInfo.getImages());
							// Starts the download of the kept image list; the downloader stays in
							// the field so onDestroy can cancel it.
							adImageDownloader.downloadNext();
							
							Logger.info("初始化服务-预加载-广告-成功");
							handlerSuccess = true;
						}
						else {
							Logger.info("初始化服务-预加载-广告-无数据");
							noData = true;
						}
					}
					else {
						// Error replies go to ApiErrorHandler with false as the last argument,
						// while every other loader here passes true.
						ApiErrorHandler.handleResult(result,
								InitService.this, false);
					}

					// For an error reply or one without images, the previous ad is cleared: the
					// download success marker is set to "0", the image cache directory deleted and
					// the saved ad JSON blanked. A null result or a failure callback leaves the
					// earlier ad untouched.
					if (!handlerSuccess) {
						AppContext.putString(
								"download_adinfo_success", "0");
						FileUtil.deleteFile(new File(AdImageDownloader
								.getCacheDir()));
						AppContext.putString("adinfo", "");
					}
				}
				
				if (!handlerSuccess && !noData) {
					Logger.error("初始化服务-预加载-广告-失败", null);
				}
			}

			@Override
			public void failure(Request request, Response response,
					IOException e) {
				// Only the loading flag is reset; adInfoLoaded stays false, so the next start
				// command retries, and the stored ad data is kept.
				adLoading = false;
				Logger.error("初始化服务-预加载-广告-失败", e);
			}
		}, "loadAdInfo");
	}
	/**
	 * 加载地区
	 */
	private void loadArea() {
		//加载本地缓存
		Cache areaCache = SystemCache.getCache().get("key_cache_area");
		boolean needLoad = true;
		// A cached list younger than 24 hours (86400000 ms) is used without any request; an
		// expired one is removed and the list is fetched again.
		if (areaCache != null) {
			//缓存过期
			if (CacheUtil.isExpired(areaCache.getDate(), 86400000L)) {
				// Removing the stale entry first means a failed fetch leaves no area cache behind.
				SystemCache.getCache().remove("key_cache_area");
			}
			else {
				needLoad = false;
				Logger.info("初始化服务-预加载-地区-加载本地缓存");
				areaLoaded = true;
				// Restores the list from the cached JSON and posts the same success event a
				// network load would, so subscribers need not know where it came from.
				List<Area> areas = GsonHelper.getGson().fromJson(areaCache.getContent(), new TypeToken<List<Area>>(){}.getType());
				AreaApi.setAreas(areas);
				postAreaEvent(true);
			}
		}
		
		if (!needLoad) {
			return;
		}
		
		// A missing network still posts a failure area event, so subscribers get an outcome even
		// though no request is made.
		if (!NetUtil.checkNetwork(this)) {
			postAreaEvent(false);
			Logger.error("初始化服务-预加载-地区-失败-条件不符合", null);
			return;
		}
		areaLoading = true;
		
		Logger.info("初始化服务-预加载-地区-开始...");
		AreaApi.loadAreas(new HttpCallback() {
			
			@Override
			public void success(Object result, Response response, String tag) {
				onResult((Result) result, response, tag);
			}
			
			public void onResult(Result<List<Area>> result, Response response,
					String code) {
				boolean handlerSuccess = false;
				areaLoading = false;
				if (result != null) {
					if (result.success()) {
						areaLoaded = true;
						
						// The entity is stored even when null or empty; only a non-empty list is
						// written to the cache with the current time, otherwise the entry is
						// dropped so an empty reply is not reused for a day.
						AreaApi.setAreas(result.getEntity());
						//如果有效数据，缓存
						if (AreaApi.getAreas() != null && AreaApi.getAreas().size() != 0) {
							//缓存
							SystemCache.getCache().put("key_cache_area", new Cache(GsonHelper.getGson().toJson(AreaApi.getAreas()), new Date()));
						}
						else {
							SystemCache.getCache().remove("key_cache_area");
						}
						
						// Success is posted even for an empty list.
						postAreaEvent(true);
						Logger.info("初始化服务-预加载-地区-成功");
						handlerSuccess = true;
					}
					else {
						// 处理错误信息
						ApiErrorHandler.handleResult(result, InitService.this, true);
					}
				}
				// Covers both a null result and an error reply, each posting a failure event.
				if (!handlerSuccess) {
					postAreaEvent(false);
					Logger.error("初始化服务-预加载-地区-失败", null);
				}
			}
			
			@Override
			public void failure(Request request, Response response, IOException e) {
				areaLoading = false;
				postAreaEvent(false);
				Logger.error("初始化服务-预加载-地区-失败", e);
			}
		}, "loadArea");
	}
	/**
	 * 加载客服电话
	 */
	private void loadServicePhone() {
		// As with the index and filter loaders, no network means nothing is sent and no event is
		// posted; both flags stay false, so the next start command tries again.
		if (!NetUtil.checkNetwork(this)) {
			Logger.error("初始化服务-预加载-客服电话-失败-条件不符合", null);
			return;
		}
		servicePhoneLoading = true;
		
		Logger.info("初始化服务-预加载-客服电话-开始...");
		SettingApi.getServicePhone(new HttpCallback() {
			
			@Override
			public void success(Object result, Response response,
					String tag) {
				onResult((Result) result, response, tag);
			}

			public void onResult(Result<ServicePhoneInfo> result, Response response,
					String code) {
				boolean handlerSuccess = false;
				servicePhoneLoading = false;
				if (result != null) {
					if (result.success()) {
						servicePhoneLoaded = true;
						// Stores whatever entity the reply carries, null included; no event is
						// posted, so readers rely on servicePhoneLoaded and SettingApi.
						SettingApi.setServicePhone(result.getEntity());
						handlerSuccess = true;
						Logger.info("初始化服务-预加载-客服电话-成功");
					}
					else {
						// 处理错误信息
						ApiErrorHandler.handleResult(result, InitService.this, true);
					}
				}
				if (!handlerSuccess) {
					Logger.error("初始化服务-预加载-客服电话-失败", null);
				}
			}
			
			@Override
			public void failure(Request request, Response response, IOException e) {
				servicePhoneLoading = false;
				Logger.error("初始化服务-预加载-客服电话-失败", e);
			}
		}, "loadServicePhone");
	}
	/**
	 * 加载首页信息
	 */
	private void loadIndexInfo() {
		if (!NetUtil.checkNetwork(this)) {
			Logger.error("初始化服务-预加载-获取首页信息-失败-条件不符合", null);
			return;
		}
		indexLoading = true;
		
		Logger.info("初始化服务-预加载-获取首页信息-开始...");
		IndexApi.loadIndex(new HttpCallback() {

			@Override
			public void success(Object result, Response response,
					String tag) {
				onResult((Result) result, response, tag);
			}

			public void onResult(Result<IndexInfo> result, Response response,
					String code) {
				boolean handlerSuccess = false;
				indexLoading = false;
				if (result != null) {
					if (result.success()) {
						indexLoaded = true;
						
						// Like the service phone, the home page info posts no event; indexLoaded
						// and IndexApi are the only signals that it is ready.
						IndexApi.setIndexInfo(result.getEntity());
						Logger.info("初始化服务-预加载-获取首页信息-成功");
						handlerSuccess = true;
					}
					else {
						// 处理错误信息
						ApiErrorHandler.handleResult(result, InitService.this, true);
					}
				}
				if (!handlerSuccess) {
					Logger.error("初始化服务-预加载-获取首页信息-失败", null);
				}
			}

			@Override
			public void failure(Request request, Response response, IOException e) {
				indexLoading = false;
				Logger.error("初始化服务-预加载-获取首页信息-失败", e);
			}
		}, "getIndexInfo");
	}
	/**
	 * 加载任务筛选项数据
	 */
	private void loadFilterInfo() {
		if (!NetUtil.checkNetwork(this)) {
			Logger.error("初始化服务-预加载-任务筛选项-失败-条件不符合", null);
			return;
		}
		filterLoading = true;
		
		Logger.info("初始化服务-预加载-任务筛选项-开始...");
		FilterApi.loadFilterList(new HttpCallback() {

			@Override
			public void success(Object result, Response response,
					String tag) {
				onResult((Result) result, response, tag);
			}

			public void onResult(Result<FilterList> result, Response response,
					String code) {
				boolean handlerSuccess = false;
				filterLoading = false;
				if (result != null) {
					if (result.success()) {
						filterLoaded = true;
						// A successful reply with no entity still counts as loaded: FilterApi
						// keeps whatever it held before, and neither a success nor a failure is
						// logged.
						if (result.getEntity() != null) {
							FilterApi.setFilterList(result.getEntity());
							Logger.info("初始化服务-预加载-任务筛选项-成功");
						}
						handlerSuccess = true;
					}
					else {
						// 处理错误信息
						ApiErrorHandler.handleResult(result, InitService.this, true);
					}
				}
				if (!handlerSuccess) {
					Logger.error("初始化服务-预加载-任务筛选项-失败", null);
				}
			}

			@Override
			public void failure(Request request, Response response, IOException e) {
				filterLoading = false;
				Logger.error("初始化服务-预加载-任务筛选项-失败", e);
			}
		}, "loadFilterInfo");
	}
	/**
	 * 加载个人信息
	 */
	private void loadUserInfo() {
		// A missing network posts a failure user event at once, so sticky subscribers still
		// receive an outcome.
		if (!NetUtil.checkNetwork(this)) {
			Logger.error("初始化服务-预加载-用户信息-失败-条件不符合", null);
			postUserInfoEvent(false);
			return;
		}
		userInfoLoading = true;
		
		Logger.info("初始化服务-预加载-用户信息-开始...");
		UserApi.getUserInfo(new HttpCallback() {
			
			@Override
			public void success(Object result, Response response, String tag) {
				onResult((Result) result, response, tag);
			}
			
			public void onResult(Result<UserInfo> result, Response response, String code) {
				boolean handlerSuccess = false;
				userInfoLoading = false;
				if (result != null) {
					if (result.success()) {
						userInfoLoaded = true;
						
						// currentUser is static and onDestroy does not clear it, so the last
						// fetched user stays readable after the service stops.
						currentUser = result.getEntity();
						
						// Posted only after currentUser is set, so a subscriber handling the event
						// can read it.
						postUserInfoEvent(true);
						handlerSuccess = true;
						
						Logger.info("初始化服务-预加载-用户信息-成功");
					}
					else {
						// 处理错误信息
						ApiErrorHandler.handleResult(result, InitService.this, true);
					}
				}
				if (!handlerSuccess) {
					postUserInfoEvent(false);
					Logger.error("初始化服务-预加载-用户信息-失败", null);
				}
			}
			
			@Override
			public void failure(Request request, Response response, IOException e) {
				userInfoLoading = false;
				Logger.error("初始化服务-预加载-用户信息-失败", e);
				postUserInfoEvent(false);
			}
		}, "getUserInfo");
	}
	/**
	 * Loads the app config with the same cache-first flow as loadArea, but reports through
	 * postLoadDataEvent, which is not sticky, so only subscribers registered at posting time see
	 * the outcome.
	 */
	private void loadConfigInfo(){
		//加载本地缓存
		Cache configInfoCache = SystemCache.getCache().get("key_cache_configinfo");
		boolean needLoad = true;
		if (configInfoCache != null) {
			//缓存过期
			if (CacheUtil.isExpired(configInfoCache.getDate(), 86400000L)) {
				SystemCache.getCache().remove("key_cache_configinfo");
			}
			else {
				needLoad = false;
				Logger.info("初始化服务-预加载-配置信息-加载本地缓存");
				configLoaded = true;
				// Restores the config from its cached JSON and reports success without a request.
				ConfigInfo configInfo = GsonHelper.getGson().fromJson(configInfoCache.getContent(), ConfigInfo.class);
				ConfigApi.setConfig(configInfo);
				postLoadDataEvent(true);
			}
		}
		if (!needLoad) {
			return;
		}
		
		if (!NetUtil.checkNetwork(this)) {
			Logger.error("初始化服务-预加载-配置信息-失败-条件不符合", null);
			postLoadDataEvent(false);
			return;
		}
		configLoading = true;
		
		Logger.info("初始化服务-预加载-配置信息-开始...");
		ConfigApi.loadConfig(new HttpCallback() {
			
			@Override
			public void success(Object result, Response response,
					String tag) {
				onResult((Result) result, response, tag);
			}
			
			public void onResult(Result<ConfigInfo> result, Response response,
					String code) {
				boolean handlerSuccess = false;
				configLoading = false;
				if (result != null) {
					if (result.success()) {
						configLoaded = true;
						
						// A null entity is stored too; the cache entry is then dropped instead of
						// written, but the reply still counts as a success and posts a success
						// event.
						ConfigApi.setConfig(result.getEntity());
						
						if (ConfigApi.getConfig() != null) {
							//缓存
							SystemCache.getCache()
									.put("key_cache_configinfo", new Cache(GsonHelper.getGson().toJson(ConfigApi.getConfig()), new Date()));
						}
						else {
							SystemCache.getCache().remove("key_cache_configinfo");
						}
						postLoadDataEvent(true);
						handlerSuccess = true;
						
						
						Logger.info("初始化服务-预加载-配置信息-成功");
					}
					else {
						// 处理错误信息
						ApiErrorHandler.handleResult(result, InitService.this, true);
					}
				}
				if (!handlerSuccess) {
					postLoadDataEvent(false);
					Logger.error("初始化服务-预加载-配置信息-失败", null);
				}
			}
			
			@Override
			public void failure(Request request, Response response, IOException e) {
				configLoading = false;
				Logger.error("初始化服务-预加载-配置信息-失败", e);
				postLoadDataEvent(false);
			}
		}, "getConfigInfo");
	}
	/**
	 * Cancels by the tag each loader passed to its API call, so these strings must stay equal to
	 * those tags. A request is cancelled only while its loading flag is still set, and the ad
	 * image download is stopped through the downloader.
	 */
	private void cancelRequests() {
		if (adImageDownloader != null) {
			adImageDownloader.cancelDownload();
		}
		if (userInfoLoading) {
			OkHttpUtils.getClient(this).cancel("getUserInfo");
		}
		if (indexLoading) {
			OkHttpUtils.getClient(this).cancel("getIndexInfo");
		}
		if (taskTypeLoading) {
			OkHttpUtils.getClient(this).cancel("getTaskType");
		}
		if (filterLoading) {
			OkHttpUtils.getClient(this).cancel("loadFilterInfo");
		}
		if (servicePhoneLoading) {
			OkHttpUtils.getClient(this).cancel("loadServicePhone");
		}
		if (areaLoading) {
			OkHttpUtils.getClient(this).cancel("loadArea");
		}
		if (configLoading) {
			OkHttpUtils.getClient(this).cancel("getConfigInfo");
		}
	}
	
	/**
	 * Replaces the previous sticky area event with a new one of type 2: the old one is removed
	 * first, so a late subscriber receives only the latest outcome.
	 */
	private void postAreaEvent(boolean isSuccess){
		if (stickyLoadDataEvent != null) {
			EventBus.getDefault().removeStickyEvent(stickyLoadDataEvent);
		}
		stickyLoadDataEvent = new LoadDataEvent(2, isSuccess);
		EventBus.getDefault().postSticky(stickyLoadDataEvent);
	}
	/**
	 * Same remove-then-post replacement for the user info outcome, keeping a single sticky copy.
	 */
	private void postUserInfoEvent(boolean isSuccess){
		if (stickyUserInfoEvent != null) {
			EventBus.getDefault().removeStickyEvent(stickyUserInfoEvent);
		}
		stickyUserInfoEvent = new UserInfoEvent(isSuccess);
		EventBus.getDefault().postSticky(stickyUserInfoEvent);
	}
	/**
	 * Posts a plain, non-sticky event of type 3; it is not kept, so there is nothing to remove
	 * before the next one.
	 */
	private void postLoadDataEvent(boolean isSuccess){
		LoadDataEvent event = new LoadDataEvent(3, isSuccess);
		EventBus.getDefault().post(event);
	}
}
