/*
 * Keeps the area list in a static field shared by every caller and fetches it from the area list
 * endpoint. loadAreas only sends the request. The field changes only through setAreas and clear,
 * so a caller that wants the result cached passes it to setAreas.
 */
package com.rennevan.soft.humanrun.api;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.Area;
import com.rennevan.soft.humanrun.entity.Result;

import java.lang.reflect.Type;
import java.util.List;

public class AreaApi {

    private static List<Area> areas;

    public static List<Area> getAreas() {
        return areas;
    }

    public static void loadAreas(HttpCallback<Result<List<Area>>> cb, String tag){
        Type type = new TypeToken<Result<List<Area>>>() {}.getType();
        OkHttpUtils.getWithParamsAndTag(ApiUrls.areaListUrl, null, cb, type, tag);
    }

    public static void setAreas(List<Area> areas) {
        AreaApi.areas = areas;
    }

    public static void clear(){
        // The four location keys are overwritten with empty strings, not removed.
        areas = null;
        AppContext.putString("lbs_city", "");
        AppContext.putString("lbs_province", "");
        AppContext.putString("lbs_latitude", "");
        AppContext.putString("lbs_longitude", "");
    }
}
