/*
 * Holds the area list in a static field shared by the whole process and requests that list from
 * the server, and exitApp clears the cached list and blanks the four stored location strings. The
 * fetch does not fill the cache, so callers store the parsed list with saveAreas themselves.
 */
package com.rennevan.soft.humanrun.data;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.OkHttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.Area;
import com.rennevan.soft.humanrun.entity.Result;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Area　Info 数据获取
 *
 */
public class AreaData {
	
	// 区域SelectorInfo
	private static List<Area> mAreas;
	
	// 获取区域信息
	public static List<Area> getAreas() {
		// Null until saveAreas runs, and null again after exitApp.
		return mAreas;
	}

	// 保存区域信息
	public static void saveAreas(List<Area> areas) {
		AreaData.mAreas = areas;
	}
	
	// 退出APP后销毁数据
	public static void exitApp() {
		mAreas = null;
		AppContext.putString("lbs_city", "");
		AppContext.putString("lbs_province", "");
		AppContext.putString("lbs_latitude", "");
		AppContext.putString("lbs_longitude", "");
	}
	
	/**
	 * 获取区域数据
	 * @param callback
	 * @param tag
	 */
	public static void getAreaList(final OkHttpCallback<Result<List<Area>>> callback,String tag) {
		final Type type = new TypeToken<Result<List<Area>>>() {}.getType();
		OkHttpUtils.getWithParamsAndTag(ApiUrls.areaListUrl, null, callback,type,tag);
	}
}
