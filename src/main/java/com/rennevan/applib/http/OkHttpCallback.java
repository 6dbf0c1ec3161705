/*
 * Extends HttpCallback with OkHttp failure hooks (request, response, IOException) and typed
 * success hooks with a response and a string.
 */
package com.rennevan.applib.http;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public interface OkHttpCallback<T> extends HttpCallback<T> {
	public void failure(Request req, Response rep,IOException e);
	public void success(T content,Response rep,String rs);
}
