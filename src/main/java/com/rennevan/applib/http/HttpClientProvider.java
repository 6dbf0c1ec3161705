package com.rennevan.applib.http;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

/**
 * Stands in for the missing applib class of this name: the shared client of OkHttpUtils.
 */
public class HttpClientProvider {
    public static OkHttpClient getClient(Context context) {
        return OkHttpUtils.getClient(context);
    }
}
