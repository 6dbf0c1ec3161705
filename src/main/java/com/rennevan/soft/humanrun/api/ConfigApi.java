/*
 * Caches one ConfigInfo in a static field. loadConfig requests it without storing it, so the
 * caller passes the parsed value to setConfig, and clear sets it back to null.
 */
package com.rennevan.soft.humanrun.api;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.ConfigInfo;
import com.rennevan.soft.humanrun.entity.Result;

import java.lang.reflect.Type;

public class ConfigApi {

    private static ConfigInfo config;

    public static ConfigInfo getConfig(){
        return config;
    }

    public static void loadConfig(HttpCallback<Result<ConfigInfo>> cb, String tag){
        // The anonymous TypeToken subclass keeps the generic type Result<ConfigInfo> at runtime so
        // the response can be parsed into it.
        Type type = new TypeToken<Result<ConfigInfo>>() {}.getType();
        OkHttpUtils.getWithParamsAndTag(ApiUrls.configUrl, null, cb, type, tag);
    }

    public static void setConfig(ConfigInfo config) {
        ConfigApi.config = config;
    }

    public static void clear(){
        config = null;
    }
}
