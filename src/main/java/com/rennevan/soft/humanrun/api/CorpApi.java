/*
 * Sends two company requests, a paged task list and a detail lookup, both as GETs with query
 * parameters and a caller-supplied tag. Nothing is cached; results go only to the callback.
 */
package com.rennevan.soft.humanrun.api;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.CorpInfoDetail;
import com.rennevan.soft.humanrun.entity.CorpTaskInfo;
import com.rennevan.soft.humanrun.entity.ListPageData;
import com.rennevan.soft.humanrun.entity.Result;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CorpApi {

    public static void getCorpTasks(String id, int page, int pageSize, int isValid, HttpCallback<Result<ListPageData<CorpTaskInfo>>> cb, String tag) {
        Map<String, Object> params = new HashMap<>();
        // Numbers are turned into strings, so page 2 is sent as "2". isValid goes out under the
        // key "active".
        params.put("currentPage", "" + page);
        params.put("pageSize", "" + pageSize);
        params.put("id", id);
        params.put("active", "" + isValid);
        Type type = new TypeToken<Result<ListPageData<CorpTaskInfo>>>() {
        }.getType();
        OkHttpUtils.getWithParamsAndTag(ApiUrls.corpTaskListUrl, params, cb, type, tag);
    }

    public static void getCorpDetail(String id, int isApply, HttpCallback<Result<CorpInfoDetail>> cb, String tag) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        // isApply is sent under the key "size" as a boxed Integer, not as a string like the paging
        // values in getCorpTasks.
        params.put("size", isApply);
        Type type = new TypeToken<Result<CorpInfoDetail>>() {}.getType();
        OkHttpUtils.getWithParamsAndTag(ApiUrls.corpDetailUrl, params, cb, type, tag);
    }
}
