/*
 * Sends GET, JSON POST and multipart upload requests through one lazily created OkHttpClient with
 * a response cache and 60-second timeouts. sendRequest and upload put the common parameters in the
 * URL, add a ticket header from the stored user_key and a sign header from sign, and hand off to
 * executeRequest. executeRequest enqueues the call, reads the body as text, parses it with Gson
 * into returnType and posts a success or failure call to the main thread. A null callback means
 * responses are still read, but nothing is reported.
 */
package com.rennevan.applib.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.config.HttpConfig;
import com.rennevan.applib.hash.HashUtil;
import com.rennevan.applib.log.Logger;
import com.rennevan.applib.util.DeviceIdUtil;
import com.rennevan.applib.util.FileUtil;
import com.rennevan.soft.humanrun.entity.Result;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class OkHttpUtils {

	private static final MediaType jsonMediaType = MediaType.parse("application/json;charset=utf-8");

	/**
	 * It is volatile so that the double-checked locking in getClient publishes a fully configured
	 * client to other threads.
	 */
	private static volatile OkHttpClient client;
	
	/**
	 * The first caller's Context fixes the cache directory; Contexts passed on later calls are
	 * ignored.
	 */
	public static OkHttpClient getClient(Context context){
		if (client == null) {
			synchronized (OkHttpUtils.class) {
				if (client == null) {
					File responseCacheDirectory = new File(context.getCacheDir(),HttpConfig.RESPONSE_CACHE);
					OkHttpClient newClient = new OkHttpClient();
					newClient.setCache(new Cache(responseCacheDirectory, HttpConfig.RESPONSE_CACHE_SIZE));//设置缓存
					newClient.setConnectTimeout(60*1000, TimeUnit.MILLISECONDS);
					newClient.setReadTimeout(60*1000, TimeUnit.MILLISECONDS);
					newClient.setWriteTimeout(60*1000, TimeUnit.MILLISECONDS);
					client = newClient;
				}
			}
			 
		}
		
		return client;
	}
	
	/**
	 * Mutates params: the common parameters are added to the caller's map, or to a new one when
	 * params is null. For url /api and {page=1}, the result looks like
	 * /api?page=1&appid=0101&version=...&os=android&mac=..., in HashMap iteration order, so the
	 * parameter order isn't fixed.
	 */
	private static String buildUrl(String url,Map<String,Object> params) {
		Map<String, Object> allParams = addCommonParams(params);	//组装通用参数
		
		Iterator<String> it = allParams.keySet().iterator();
		
		String name = null;String value = null;
		
		StringBuffer sb = null;
		
		try {
			while (it.hasNext()) {
				name = it.next();
				// A null value is left out of the query.
				if (allParams.get(name) == null) continue;
				value = allParams.get(name).toString();
				
				if (sb == null) {
					sb = new StringBuffer();
					sb.append("?");
				}else {
					sb.append("&");
				}
				sb.append(name);sb.append("=");
				
				// An empty value still yields name= with nothing after it.
				if (!TextUtils.isEmpty(value)) {
					sb.append(URLEncoder.encode(value, "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
		}
		
		// appid and os are always non-null, so sb has been created by this point.
		return url+sb.toString();
	}
	
	//获取签名字符串
	public static String sign(Map<String, Object> params){
		// Keys are sorted by TreeMap's natural order, so the signature doesn't depend on map
		// order. For {b=2, a=1}, the hashed text is a=1&b=2& followed by the fixed suffix, and the
		// hash is lower-cased.
		String paramsStr = null;
		
		if (params != null) {
			TreeMap<String, Object> sortedMap = new TreeMap<String, Object>(params);
			
			paramsStr = "";
			
			for (String key : sortedMap.keySet()) {		//SortedMap的遍历默认是按照key的自然排序
				if (sortedMap.get(key) == null) continue;		//空值不参与签名(Gson的json体也不含空值)
				String value = sortedMap.get(key).toString();
				
				if (sortedMap.get(key) instanceof List || sortedMap.get(key) instanceof Map) {		//将服务器定义的json对象（数组或字典）形式的参数值转换为json字符串参与签名
					value = GsonHelper.getGson().toJson(sortedMap.get(key));
				}
				
				paramsStr += key+"="+value+"&";
			}
		}
		
		// The fixed suffix is added last, after the trailing & of the final pair.
		paramsStr += "SIGN_KEY_PLACEHOLDER";
		
		Logger.log("siglea sign", HashUtil.hash(paramsStr).toLowerCase());
		
		return HashUtil.hash(paramsStr).toLowerCase();
	}
	
	private static <T> void executeRequest(final Request request,final Type returnType,final HttpCallback<T> callback) {
		// A Handler on the main looper makes every callback call run on the UI thread, while the
		// network work stays on OkHttp's threads.
		final Handler handler = new Handler(Looper.getMainLooper());
		
		getClient(AppContext.getContext()).newCall(request).enqueue(new Callback() {
			public void onResponse(final Response response) {
				if (response.body() != null) {		//服务器有响应
					String orgrsp = "";
					
					try {
						orgrsp = FileUtil.readString(response.body().byteStream());
						Logger.debug("OkHttpUtils->http-content:"+orgrsp);

						// The body is parsed before the status is checked, so error bodies are
						// parsed too; an empty body makes Gson return null.
						final T t = GsonHelper.getGson().fromJson(orgrsp, returnType);

						if (callback != null) {
							if (response.isSuccessful()) {	//服务器响应2xx
								final String rspstr = orgrsp;
								
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										callback.success(t, response, rspstr);
									}
								});
							}else {		//服务器响应非2xx
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										// A non-2xx body that parsed as Result supplies the
										// server's message; any other body gets a fixed text. Both
										// are reported as OkHttpException code 1.
										String errMsg = t instanceof Result ? ((Result) t).getMsg() : "服务器响应错误";
										callback.failure(request, response, new OkHttpException(errMsg, 1));
									}
								});
							}
						}
					}catch (final JsonParseException e) {
						if (callback != null) {		//服务器有响应，但是响应内容无法用T来解析
							final String rspstr = orgrsp;
							
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									// Code 0, with the raw text as data, lets the caller tell
									// unparseable content apart from other errors; the request
									// passed here is null.
									OkHttpException exception = new OkHttpException(e.getMessage(), 0);
									exception.setData(rspstr);
									callback.failure(null, response, exception);
								}
							});
						}
					}
					catch (final Exception e) {
						if (callback != null) {		//读取或处理响应内容失败
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									// A read or other processing error is reported with code 1 and
									// empty data.
									OkHttpException exception = new OkHttpException(e.getMessage(), 1);
									exception.setData("");		//错误体为空
									callback.failure(null, response, exception);
								}
							});
						}
					}
				}else {		//服务器响应体为空
					if (callback != null) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								callback.failure(request, response, new OkHttpException("服务器响应错误", 1));
							}
						});
					}
				}
			}
			
			public void onFailure(final Request request,final IOException e) {
				if (callback != null) {		//服务未响应，请求初始化失败或cancel
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// Network failure or cancel: the response is null here, unlike on the
							// other failure paths.
							callback.failure(request, null, e);
						}
					});
				}
			}
		});
	}
	
	//上传文件
	public static <T> void upload(File file,String url,final Type returnType,final HttpCallback<T> callback) {
		// Only the common parameters go in the URL. The sign header below is computed over a fresh
		// common-parameter map, so both carry the same values.
		url = buildUrl(url, null);
		
		// A single form part named file carries the file's bytes, with the file's own name as
		// filename.
		RequestBody requestBody = new MultipartBuilder()
			.type(MultipartBuilder.FORM)
            .addPart(Headers.of("Content-Disposition", "form-data;name=\"file\";filename=\""+file.getName()+"\""), 
            		RequestBody.create(MediaType.parse("multipart/form-data;charset=utf-8"), file)).build();
		
		Request request = new Request.Builder().url(url).post(requestBody)
				.addHeader("ticket", AppContext.getString("user_key", ""))
				.addHeader("sign", sign(addCommonParams(null)))
				.build();
		
		executeRequest(request, returnType, callback);
	}
	
	/**
	 * Convenience overload that funnels into sendRequest as a GET; a null or empty tag attaches no
	 * tag to the request.
	 */
	public static <T> void get(String url,final HttpCallback<T> callback,final Type returnType) {
		getWithParamsAndTag(url, null, callback, returnType, null);
	}
	
	public static <T> void getWithTag(String url,final HttpCallback<T> callback,final Type returnType,String tag) {
		getWithParamsAndTag(url, null, callback, returnType, tag);
	}
	
	public static <T> void getWithParams(String url,final Map<String, Object> params,final HttpCallback<T> callback,final Type returnType) {
		sendRequest(true, false, url, params, callback, returnType,null);
	}
	
	public static <T> void getWithParamsAndTag(String url,final Map<String, Object> params,final HttpCallback<T> callback,final Type returnType,String tag) {
		sendRequest(true, false, url, params, callback, returnType,tag);
	}
	
	private static <T> void sendRequest(boolean isGet, boolean isParamsJson, String url, final Map<String, Object> params,final HttpCallback<T> callback,final Type returnType,String tag) {
		// A null params map becomes an empty map, so signing and body building always have a map
		// to work on. For a GET, the caller's own map gains the common parameters.
		Map<String, Object> requestParams = (params == null ? new HashMap<String, Object>() : params);		//取出像服务器发送表单参数的Map
		
		Request.Builder builder = new Request.Builder();
		
		if (!TextUtils.isEmpty(tag)) {
			builder.tag(tag);
		}
		
		if (isGet) {		//http get 请求
			// buildUrl puts the common parameters into requestParams before sign(requestParams)
			// runs below, so a GET signature covers them. A POST builds the URL from a separate map,
			// so its signature covers only the body parameters.
			url = buildUrl(url, requestParams);
			
			Logger.debug("OkHttpUtils->http-get:"+url);
		}else {				//http post请求
			// For a POST, the body parameters stay out of the URL, which gets only the common
			// parameters.
			url = buildUrl(url, null);		//公共参数附在url之后
			
			if (isParamsJson) {
				builder.post(buildJsonBody(requestParams));
			}else {
				builder.post(buildFormBody(requestParams));
			}
			
			Logger.debug("OkHttpUtils->http-post-url:"+url);
		}
		
		executeRequest(builder.url(url)
				.addHeader("ticket", AppContext.getString("user_key", ""))
				.addHeader("sign", sign(requestParams))
				.build(),
				returnType, callback);
		
	}
	
	/**
	 * Overwrites any caller entries that use the same four keys.
	 */
	private static Map<String, Object> addCommonParams(Map<String, Object> params) {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		
		params.put("appid", "0101");
		params.put("version", DeviceIdUtil.getVersionInfo()[0]);
		params.put("os", "android");
		params.put("mac", AppContext.getString("phone_mac", ""));
		
		return params;
	}

	/**
	 * Sends params as a JSON object body, while the common parameters still go in the URL.
	 */
	public static <T> void postJson(String url,final Map<String, Object> params,final HttpCallback<T> callback,final Type returnType) {
		sendRequest(false, true, url, params, callback, returnType,null);
	}
	
	/**
	 * Each value is sent as its toString; a null value is sent as "null".
	 */
	private static RequestBody buildFormBody(Map<String, Object> params) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		
		String value = null;
		for (String key : params.keySet()) {
			value = String.valueOf(params.get(key));
			
			Logger.debug("OkHttpUtils->http-post-params:"+key+","+value);
			
			builder.add(key, value);
		}
		
		return builder.build();
	}
	
	/**
	 * Logs each parameter, then serializes the whole map, so List and Map values become nested
	 * JSON.
	 */
	private static RequestBody buildJsonBody(Map<String, Object> params){
		for (String key : params.keySet()) {
			
			String value = String.valueOf(params.get(key));
			
			Logger.debug("OkHttpUtils->http-post-params:"+key+","+value);
		}
		
		String jsonStr = GsonHelper.getGson().toJson(params);
		
		Logger.debug("OkHttpUtils->http-post-params json string:"+jsonStr);
				
		return RequestBody.create(jsonMediaType,jsonStr);
	}

}
