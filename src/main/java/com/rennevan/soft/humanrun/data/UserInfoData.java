/*
 * Tracks the logged-in user and sends the account requests. The persisted "user_key" value in
 * AppContext storage alone decides login state. A static UserInfo caches the profile:
 * getCurrentUser builds one lazily from the stored key, and saveUserInfo replaces it.
 * logout(Context) wipes the stored key and cache, resets InitService's flags and stops that
 * service. exitApp only drops the references held in memory.
 */
package com.rennevan.soft.humanrun.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.OkHttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.UserInfo;
import com.rennevan.soft.humanrun.push.PushUtil;
import com.rennevan.soft.humanrun.service.InitService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class UserInfoData {
	private static UserInfo mUserInfo;

	// 获取登录者
	public static synchronized UserInfo getCurrentUser() {
		
		if (mUserInfo==null) {
			String key = AppContext.getString("user_key", "");
			mUserInfo = new UserInfo();
			mUserInfo.setId(key);
		}
		return mUserInfo;
	}

	public static void clearUserInfo() {
		// The cache is cleared only when a user object was held, but the stored key is emptied
		// either way, so isLogin returns false afterward.
		if (mUserInfo != null) {
			AppContext.clearCache();
			mUserInfo = null;
		}
		AppContext.putString("user_key", "");
	}
	
	public static void logout(Context context) {
		clearUserInfo();
		InitService.currentUser=null;
		PushUtil.destory();
		// Sets each InitService loaded flag to false, so that after logout none of those data sets
		// still reads as loaded.
		InitService.indexLoaded = false;// 首页
		InitService.servicePhoneLoaded = false;// 服务电话
		InitService.taskTypeLoaded = false;// 工作类型
		InitService.areaLoaded = false;// 地区
		InitService.userInfoLoaded = false;// 用户信息
		Intent mIntent = new Intent(context, InitService.class);
		// The "isStop" extra is attached to the Intent that is passed to stopService.
		mIntent.putExtra("isStop", true);
		context.stopService(mIntent);
	}
	
	/**
	 * Unlike logout, this keeps the stored user_key, so isLogin stays true and getCurrentUser
	 * rebuilds the user from the key.
	 */
	public static void exitApp(){
		mUserInfo = null;
		InitService.currentUser=null;
	}
	
	public static boolean isLogin() {
		String key = AppContext.getString("user_key", "");
		// Depends only on the persisted key, not on mUserInfo, so the result is correct even
		// before any profile has loaded.
		return !key.equals("");
	}
	
	public static void saveUserInfoByKey(String userKey) {
		AppContext.putString("user_key", userKey);
	}
	
	public static void saveUserInfo(UserInfo info) {
		// Replaces the cached object with no check; passing null makes getCurrentUser rebuild it
		// from the stored key.
		mUserInfo = info;
	}

	public static void login(String mobile, String smsmcode,
			OkHttpCallback<Result<String>> callback) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		// Mobile number and SMS code are posted together; the response is parsed as
		// Result<String>.
		params.put("smsmcode", smsmcode);

		Type type = new TypeToken<Result<String>>() {
		}.getType();

		OkHttpUtils.postJson(ApiUrls.loginUrl, params, callback, type);
	}

	public static void logout(OkHttpCallback<Result<Object>> callback) {

		Type type = new TypeToken<Result<Object>>() {
		}.getType();

		// Server-side logout is a bare GET with no parameters; it does not touch local state,
		// which logout(Context) clears separately.
		OkHttpUtils.get(ApiUrls.logoutUrl, callback, type);
	}
	
	public static void getUserInfo(OkHttpCallback<Result<UserInfo>> callback,String tag) {

		Type type = new TypeToken<Result<UserInfo>>() {
		}.getType();

		OkHttpUtils.getWithTag(ApiUrls.baseInfoUrl, callback, type,tag);
	}
	
	
	public static void editUserInfo(UserInfo data,OkHttpCallback<Result<Object>> callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The base fields are always sent, even when null. The student, school and picture fields
		// are added only when non-empty.
		params.put("sex", data.getSex());
		params.put("education", data.getEducation());
		params.put("realName", data.getRealName());
		params.put("photoEducation", data.getPhotoEducation());
		params.put("photoFront", data.getPhotoFront());
		params.put("photoBack", data.getPhotoBack());
		params.put("provinceId", data.getProvinceId());
		params.put("cityId", data.getCityId());
		params.put("districtId", data.getDistrictId());
		if (!TextUtils.isEmpty(data.getStudent())) {
			params.put("student", data.getStudent());
		}
		if (!TextUtils.isEmpty(data.getStudentCard1())) {
			params.put("studentCard1", data.getStudentCard1());
		}
		
		if (!TextUtils.isEmpty(data.getStudentCard2())) {
			params.put("studentCard2", data.getStudentCard2());
		}
		if (!TextUtils.isEmpty(data.getSchoolId())) {
			// The school id is sent under the key "school", not "schoolId".
			params.put("school", data.getSchoolId());
		}
		if (!TextUtils.isEmpty(data.getPicture())) {
			params.put("picture", data.getPicture());
		}
		
		params.put("idNumber", data.getIdNumber());
		
		Type type = new TypeToken<Result<Object>>() {
		}.getType();

		OkHttpUtils.postJson(ApiUrls.saveBaseInfoUrl, params, callback, type);
	}
	
	
	public static void editUserInfoByFaceImage(String picture,OkHttpCallback<Result<Object>> callback){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("picture", picture);

		Type type = new TypeToken<Result<Object>>() {
		}.getType();

		// Posts only the picture value, to a separate endpoint from the full profile save.
		OkHttpUtils.postJson(ApiUrls.savePictureUrl, params, callback, type);
	}
	
}
