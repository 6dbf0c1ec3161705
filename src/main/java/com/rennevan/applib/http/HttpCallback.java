/*
 * Receives a request's outcome: the parsed object and raw JSON on success, otherwise the failing
 * request, response and exception.
 */
package com.rennevan.applib.http;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public interface HttpCallback <T>{
	public void success(T t, Response rsp, String orgJsonStr);

	public void failure(Request req, Response rsp, IOException e);
}
