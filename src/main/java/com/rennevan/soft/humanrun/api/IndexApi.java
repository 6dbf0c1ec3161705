/*
 * Loads the front page data for the selected province and city and caches it in a static field.
 * loadIndex reads the stored selector values at call time, the same way the filter and task list
 * requests do. The cache is set only through setIndexInfo and emptied by clear.
 */
package com.rennevan.soft.humanrun.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.IndexInfo;
import com.rennevan.soft.humanrun.entity.Result;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class IndexApi {

    private static IndexInfo indexInfo;

    public static IndexInfo getIndexInfo() {
        return indexInfo;
    }

    public static void loadIndex(HttpCallback<Result<IndexInfo>> cb, String tag) {
        Map<String, Object> params = new HashMap<>();
        String selectProvince = AppContext.getString("selector_province", "");
        String selectCity = AppContext.getString("selector_city", "");
        // Only non-empty names are added, so with no saved selection the map is sent empty rather
        // than null.
        if (!TextUtils.isEmpty(selectProvince)) {
            params.put("provinceName", selectProvince);
        }
        if (!TextUtils.isEmpty(selectCity)) {
            params.put("cityName", selectCity);
        }
        Type type = new TypeToken<Result<IndexInfo>>() {
        }.getType();
        OkHttpUtils.getWithParamsAndTag(ApiUrls.frontPageUrl, params, cb, type, tag);
    }

    public static void setIndexInfo(IndexInfo indexInfo) {
        IndexApi.indexInfo = indexInfo;
    }

    public static void clear() {
        indexInfo = null;
    }
}
