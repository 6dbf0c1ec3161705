/*
 * Converts a string-valued parameter map into the Object-valued map OkHttpUtils expects, then
 * passes the request on unchanged.
 */
package com.rennevan.applib.http;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * OkHttpUtils' tagged GET for callers whose
 * parameters are all strings.
 */
public class HttpRequestUtil {
    public static <T> void getWithParamsAndTag(String url, Map<String, String> params, HttpCallback<T> callback,
                                               Type returnType, String tag) {
        // Copying into a new HashMap widens the value type; a null map is passed through as null
        // instead of being copied.
        OkHttpUtils.getWithParamsAndTag(url, params == null ? null : new HashMap<String, Object>(params),
                callback, returnType, tag);
    }
}
