package com.rennevan.soft.humanrun.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.ListPageInfo;
import com.rennevan.soft.humanrun.entity.OrderInfo;
import com.rennevan.soft.humanrun.entity.Result;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Order list, apply, detail and cancel requests.
 */
public class OrderApi {

    /**
     * type chooses the endpoint and is not itself sent as a parameter. workTypeId is included only
     * when non-empty.
     */
    public static void getOrders(int type, int page, int pageSize, String workTypeId,
                                 HttpCallback<Result<ListPageInfo<OrderInfo>>> cb, String tag
    ) {
        Map<String, Object> params = new HashMap<>();
        params.put("currentPage", "" + page);
        params.put("pageSize", "" + pageSize);
        if (!TextUtils.isEmpty(workTypeId)) {
            params.put("workTypeId", workTypeId);
        }
        // newdata is always 1 and is put as an Integer, unlike the stringified paging values.
        params.put("newdata", 1);
        Type ref = new TypeToken<Result<ListPageInfo<OrderInfo>>>() {
        }.getType();
        // each list type has its own endpoint; unknown types send no request
        String address = "";
        if (type == 1) {
            address = ApiUrls.myTaskListUrl;
        } else if (type == 2) {
            address = ApiUrls.myHistoryTaskListUrl;
        } else if (type == 3) {
            address = ""; // no list endpoint for type 3 (the old request layer sent nothing either)
        }
        if (!TextUtils.isEmpty(address)) {
            OkHttpUtils.getWithParamsAndTag(address, params, cb, ref, tag);
        }
    }

    /**
     * The task id is sent as "tid". The response body is read as Result of Object.
     */
    public static void applyForTask(String tid, HttpCallback<Result<Object>> cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("tid", tid);
        Type ref = new TypeToken<Result<Object>>() {}.getType();
        OkHttpUtils.getWithParams(ApiUrls.receiveUrl, params, cb, ref);
    }

    public static void getOrderDetail(String oid, HttpCallback<Result<OrderInfo>> cb, String tag) {
        Map<String, Object> params = new HashMap<>();
        params.put("oid", oid);
        Type type = new TypeToken<Result<OrderInfo>>() {}.getType();
        OkHttpUtils.getWithParamsAndTag(ApiUrls.myTaskInfoUrl, params, cb, type, tag);
    }

    public static void cancelOrder(String oid, HttpCallback<Result<Object>> cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("oid", oid);
        Type type = new TypeToken<Result<Object>>() {}.getType();
        OkHttpUtils.getWithParams(ApiUrls.cancelUrl, params, cb, type);
    }
}
