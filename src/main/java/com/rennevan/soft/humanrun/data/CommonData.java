package com.rennevan.soft.humanrun.data;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.http.OkHttpCallback;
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

/**
 * 其他数据获取
 * 
 */
public class CommonData {

	// 获取短信验证码
	public static void sendSMS(String mobile,String smstype,final OkHttpCallback<Result<Object>> callback) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("smstype", smstype);// 验证码发送类型
		
		final Type type = new TypeToken<Result<Object>>() {}.getType();
		OkHttpUtils.postJson(ApiUrls.sendSmsUrl, params, callback,type);
	}
	
	/**
	 * 上传推送clientid
	 * @param clientid
	 * @param callback
	 */
	public static void sendClintID(String clientid,final OkHttpCallback<Result<Object>> callback) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("clientid", clientid);
		// The platform value is fixed to SYSTEM_ANDROID for every registration.
		params.put("system", "SYSTEM_ANDROID");
		
		final Type type = new TypeToken<Result<Object>>() {}.getType();
		// The client id is sent with a get and query parameters, while the SMS request uses
		// postJson.
		OkHttpUtils.getWithParams(ApiUrls.deviceUrl, params, callback,type);
	}
	
	/**
	 * 获取富文本内容
	 * @param url
	 * @param callback
	 */
	public static void getWebContent(String url,final OkHttpCallback<Result<Object>> callback) {
		final Type type = new TypeToken<Result<Object>>() {}.getType();
		// url is used as given, not taken from ApiUrls, so the caller supplies the whole
		// address.
		OkHttpUtils.getWithParams(url, null, callback,type);
	}
	
	/**
	 * 获取教育程度列表
	 * @param callback
	 */
	public static void educationList(final OkHttpCallback<Result<List<ItemInfo>>> callback) {
		final Type type = new TypeToken<Result<List<ItemInfo>>>() {}.getType();
		OkHttpUtils.getWithParams(ApiUrls.educationListUrl,null, callback,type);
	}
	
	/**
	 * 上传图片
	 * @param file
	 * @param callback
	 */
	public static void uploadImage(File file,final OkHttpCallback<Result<ImageInfo>> callback) {
		final Type type = new TypeToken<Result<ImageInfo>>() {}.getType();
		// The argument order differs from get and postJson: file and URL come first, then type,
		// then callback.
		OkHttpUtils.upload(file, ApiUrls.uploadImgUrl, type, callback);
	}
	
	/**
	 * 获取广告信息
	 * @param callback
	 * @param tag
	 */
	public static void getAPPAd(final OkHttpCallback<Result<AdInfo>> callback,String tag) {
		final Type type = new TypeToken<Result<AdInfo>>() {}.getType();
		OkHttpUtils.getWithParamsAndTag(ApiUrls.appAdUrl, null, callback,type,tag);
	}
	
	/**
	 * 获取学校列表
	 * @param keyword
	 * @param callback
	 * @param tag
	 */
	public static void getSchoolList(String keyword,final OkHttpCallback<Result<List<ItemInfo>>> callback,String tag){
		final Type type = new TypeToken<Result<List<ItemInfo>>>() {}.getType();
		
		final Map<String, Object> params = new HashMap<String, Object>();
		// keyword is put even when null or empty, unlike the optional filters in the other data
		// classes.
		params.put("keyword", keyword);
		
		OkHttpUtils.getWithParamsAndTag(ApiUrls.schoolListUrl,params, callback,type, tag);
	}
}
