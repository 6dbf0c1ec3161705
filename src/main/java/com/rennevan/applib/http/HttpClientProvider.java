/*
 * Delegates to OkHttpUtils.getClient, so callers get whatever client that method returns for the
 * context.
 */
package com.rennevan.applib.http;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

/**
 * The shared client of OkHttpUtils.
 */
public class HttpClientProvider {
    public static OkHttpClient getClient(Context context) {
        return OkHttpUtils.getClient(context);
    }
}
