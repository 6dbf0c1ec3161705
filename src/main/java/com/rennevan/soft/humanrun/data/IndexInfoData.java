/*
 * Requests the home page data for the selected province and city and caches one IndexInfo in a
 * static field. Saving is a separate call, and exitApp drops the cache.
 */
package com.rennevan.soft.humanrun.data;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.OkHttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.IndexInfo;
import com.rennevan.soft.humanrun.entity.Result;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页　Info 数据获取
 * 
 */
public class IndexInfoData {
	
	// 首页信息
	private static IndexInfo mIndexInfo;
	
	// 获取首页信息
	public static IndexInfo getIndexInfo() {
		// Null before saveIndexInfo and after exitApp. This no-argument overload reads the cache,
		// while the overload with a callback goes to the network.
		return mIndexInfo;
	}

	// 保存首页信息
	public static void saveIndexInfo(IndexInfo indexInfo) {
		IndexInfoData.mIndexInfo = indexInfo;
	}
	
	// 退出APP后销毁数据
	public static void exitApp() {
		mIndexInfo = null;
	}
	
	/**
	 * 获取首页数据
	 * @param callback
	 * @param tag
	 */
	public static void getIndexInfo(final OkHttpCallback<Result<IndexInfo>> callback,String tag) {
		final Map<String, Object> params = new HashMap<String, Object>();
		String provinceName = AppContext.getString("selector_province","");
		String cityName = AppContext.getString("selector_city","");
		// Each region key is sent only when its stored value is non-empty. For example, province
		// "A" with an empty city sends provinceName only.
		if(!TextUtils.isEmpty(provinceName)){
			params.put("provinceName", provinceName);
		}
		if(!TextUtils.isEmpty(cityName)){
			params.put("cityName", cityName);
		}
		final Type type = new TypeToken<Result<IndexInfo>>() {}.getType();
		OkHttpUtils.getWithParamsAndTag(ApiUrls.frontPageUrl, params, callback,type,tag);
	}
}
