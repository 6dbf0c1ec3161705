/*
 * Fetches the filter options for the location the user picked and keeps the latest set in a static
 * field. The province and city come from the stored selector_province and selector_city values, so
 * they must be saved before loadFilterList for the request to be scoped. The response is cached
 * only when the caller passes it to setFilterList.
 */
package com.rennevan.soft.humanrun.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.FilterList;
import com.rennevan.soft.humanrun.entity.Result;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class FilterApi {

    private static FilterList filterList;

    public static FilterList getFilterList() {
        return filterList;
    }

    public static void loadFilterList(HttpCallback<Result<FilterList>> cb, String tag) {
        Type type = new TypeToken<Result<FilterList>>() {}.getType();
        Map<String, Object> params = new HashMap<>();
        String selectProvince = AppContext.getString("selector_province", "");
        String selectCity = AppContext.getString("selector_city", "");
        // An empty or missing selection leaves that key out of the query.
        if (!TextUtils.isEmpty(selectProvince)) {
            params.put("provinceName", selectProvince);
        }
        if (!TextUtils.isEmpty(selectCity)) {
            params.put("cityName", selectCity);
        }
        OkHttpUtils.getWithParamsAndTag(ApiUrls.filterUrl, params, cb, type, tag);
    }

    public static void setFilterList(FilterList filterList) {
        FilterApi.filterList = filterList;
    }
}
