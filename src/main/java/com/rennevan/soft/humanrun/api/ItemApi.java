/*
 * Groups unrelated one-shot requests: the education list, the app advertisement, image upload,
 * device registration, keyword search and SMS code sending. Each builds a Gson TypeToken for its
 * Result type and hands it to OkHttpUtils with the callback; none caches anything. Methods without
 * a tag parameter use the tagless OkHttpUtils calls.
 */
package com.rennevan.soft.humanrun.api;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.AdInfo;
import com.rennevan.soft.humanrun.entity.ImageInfo;
import com.rennevan.soft.humanrun.entity.ItemInfo;
import com.rennevan.soft.humanrun.entity.Result;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemApi {
    public static void getItems(HttpCallback<Result<List<ItemInfo>>> cb) {
        Type type = new TypeToken<Result<List<ItemInfo>>>() {}.getType();
        OkHttpUtils.getWithParams(ApiUrls.educationListUrl, null, cb, type);
    }

    public static void getAd(HttpCallback<Result<AdInfo>> cb, String tag) {
        Type type = new TypeToken<Result<AdInfo>>() {}.getType();
        OkHttpUtils.getWithParamsAndTag(ApiUrls.appAdUrl, null, cb, type, tag);
    }

    public static void uploadImage(File file, HttpCallback<Result<ImageInfo>> cb) {
        Type type = new TypeToken<Result<ImageInfo>>(){}.getType();
        // upload takes its arguments in a different order from the other calls: file and URL
        // first, then the type and the callback.
        OkHttpUtils.upload(file, ApiUrls.uploadImgUrl, type, cb);
    }

    public static void registerClient(String clientid, HttpCallback<Result<Object>> cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("clientid", clientid);
        // The system value is a fixed constant; only clientid varies between calls.
        params.put("system", "SYSTEM_ANDROID");
        Type type = new TypeToken<Result<Object>>(){}.getType();
        OkHttpUtils.getWithParams(ApiUrls.deviceUrl, params, cb, type);
    }

    public static void searchItems(String keyword, HttpCallback<Result<List<ItemInfo>>> cb, String tag) {
        Type type = new TypeToken<Result<List<ItemInfo>>>() {}.getType();
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        // The keyword goes to the school list endpoint, but the result is parsed as a list of
        // ItemInfo, just as in getItems.
        OkHttpUtils.getWithParamsAndTag(ApiUrls.schoolListUrl, params, cb, type, tag);
    }

    public static void sendSmsCode(String mobile, String type, HttpCallback<Result<Object>> cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("smstype", type);
        // Named typeReify because the parameter named type already holds the SMS type string sent
        // as "smstype".
        Type typeReify = new TypeToken<Result<Object>>(){}.getType();
        OkHttpUtils.postJson(ApiUrls.sendSmsUrl, params, cb, typeReify);
    }
}
