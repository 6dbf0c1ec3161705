/*
 * Wraps the message endpoints. Every request is a GET whose parameters go into a map, and only the
 * list call takes a tag. Paging values are sent as strings and the status filter is optional. The
 * read-all, status and delete calls hand a Result<String> to the callback and keep no state here.
 */
package com.rennevan.soft.humanrun.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.ListPageInfo;
import com.rennevan.soft.humanrun.entity.Message;
import com.rennevan.soft.humanrun.entity.Result;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Message list, read-all, status and delete requests.
 */
public class MessageApi {

    public static void getMessages(int page, int pageSize, String status,
                                   HttpCallback<Result<ListPageInfo<Message>>> cb, String tag) {
        Map<String, Object> params = new HashMap<>();
        // For page 1 and pageSize 20, the query carries "1" and "20".
        params.put("currentPage", "" + page);
        params.put("pageSize", "" + pageSize);
        // A null or empty status leaves messageStatus out, so no status filter is added.
        if (!TextUtils.isEmpty(status)) {
            params.put("messageStatus", status);
        }
        Type type = new TypeToken<Result<ListPageInfo<Message>>>() {
        }.getType();
        OkHttpUtils.getWithParamsAndTag(ApiUrls.messageListUrl, params, cb, type, tag);
    }

    public static void readAllMessage(HttpCallback<Result<String>> cb) {
        Type type = new TypeToken<Result<String>>() {}.getType();
        // A null parameter map is passed, since this request carries no values.
        OkHttpUtils.getWithParams(ApiUrls.readAllMessageUrl, null, cb, type);
    }

    public static void updateStatus(String id, HttpCallback<Result<String>> cb) {
        Map<String, Object> params = new HashMap<>();
        // Only the message id is sent to the save endpoint; no status value goes with it.
        params.put("id", id);
        Type type = new TypeToken<Result<String>>() {}.getType();
        OkHttpUtils.getWithParams(ApiUrls.saveMessageUrl, params, cb, type);
    }

    /**
     * Deletion goes through a GET with the id as a query parameter, not through postJson.
     */
    public static void deleteMessage(String id, HttpCallback<Result<String>> cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        Type type = new TypeToken<Result<String>>() {}.getType();
        OkHttpUtils.getWithParams(ApiUrls.delMessageUrl, params, cb, type);
    }
}
