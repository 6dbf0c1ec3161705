/*
 * Keeps the signed-in user's session and wraps the user-related HTTP requests. The session key is
 * stored in AppContext under "user_key": isLoggedIn reads it, saveUserKey writes it,
 * clearUserSession empties it, and getCurrentUser builds a cached UserInfo from it. Each request
 * method builds a Gson TypeToken for its Result wrapper and passes the URL, parameters and
 * callback to OkHttpUtils, so results arrive through the callback. logout clears this class's
 * session and the matching state in InitService, then stops that service.
 */
package com.rennevan.soft.humanrun.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.UserInfo;
import com.rennevan.soft.humanrun.push.PushHelper;
import com.rennevan.soft.humanrun.service.InitService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: UserApi
 */
public class UserApi {

    /**
     * Lazily built cache of the user; it is reset to null by clearUserSession and resetCachedUser
     * so the next getCurrentUser rebuilds it.
     */
    private static UserInfo currentUser = null;

    /**
     * Synchronized so concurrent first calls create one instance; only the id is filled, taken
     * from the stored key or the "" default.
     */
    public static synchronized UserInfo getCurrentUser() {
        if (currentUser == null) {
            currentUser = new UserInfo();
            currentUser.setId(AppContext.getString("user_key", ""));
        }
        return currentUser;
    }

    public static void logout(Context context) {
        // Runs first so the stored key is emptied before the service is told to stop.
        clearUserSession();
        InitService.currentUser = null;
        PushHelper.stopPush();
        // Resetting these flags makes InitService load its data again after the next login.
        InitService.indexLoaded = false;
        InitService.servicePhoneLoaded = false;
        InitService.taskTypeLoaded = false;
        InitService.areaLoaded = false;
        InitService.userInfoLoaded = false;

        Intent intent = new Intent(context, InitService.class);
        // Passes "isStop" so the service can tell this stop request apart from a normal start.
        intent.putExtra("isStop", true);
        context.stopService(intent);
    }



    /**
     * 获取验证状态
     *
     */
    public static void getAuthStatus( HttpCallback<Result<Object>> callback) {

        Type type = new TypeToken<Result<Object>>() {
        }.getType();

        OkHttpUtils.get(ApiUrls.baseUrl + "/security/labor/authstatus", callback, type);
    }

    /**
     * 退出登录(服务端)
     */
    public static void requestLogout(HttpCallback<Result<Object>> callback) {
        Type type = new TypeToken<Result<Object>>() {
        }.getType();
        OkHttpUtils.get(ApiUrls.logoutUrl, callback, type);
    }

    /**
     * 获取用户信息
     *
     * @param callback
     */
    public static void getUserInfo(HttpCallback<Result<UserInfo>> callback, String tag) {


        Type type = new TypeToken<Result<UserInfo>>() {
        }.getType();
        OkHttpUtils.getWithTag(ApiUrls.baseInfoUrl, callback, type, tag);
    }

    /**
     * 修改用户信息
     *
     * @param userInfo
     * @param callback
     */
    public static void updateUserInfo(UserInfo userInfo, HttpCallback<Result<Object>> callback) {
        // Fields put here are always sent, even when their getter returns null.
        Map<String, Object> params = new HashMap<>();
        params.put("sex", userInfo.getSex());
        params.put("education", userInfo.getEducation());
        params.put("realName", userInfo.getRealName());
        params.put("photoEducation", userInfo.getPhotoEducation());
        params.put("photoFront", userInfo.getPhotoFront());
        params.put("photoBack", userInfo.getPhotoBack());
        params.put("provinceId", userInfo.getProvinceId());
        params.put("cityId", userInfo.getCityId());
        params.put("districtId", userInfo.getDistrictId());
        params.put("addrExtend", userInfo.getAddrExtend());


        // Student fields, school and picture are sent only when non-empty, so blank values leave
        // them out of the request.
        if(!TextUtils.isEmpty(userInfo.getStudent())){
            params.put("student", userInfo.getStudent());
        }

        if(!TextUtils.isEmpty(userInfo.getStudentCard1())){
            params.put("studentCard1", userInfo.getStudentCard1());
        }

        if(!TextUtils.isEmpty(userInfo.getStudentCard2())){
            params.put("studentCard2", userInfo.getStudentCard2());
        }

        if(!TextUtils.isEmpty(userInfo.getSchoolId())){
            // The school id is sent under the key "school".
            params.put("school", userInfo.getSchoolId());
        }

        if(!TextUtils.isEmpty(userInfo.getPicture())){
            params.put("picture", userInfo.getPicture());
        }

        params.put("idNumber", userInfo.getIdNumber());
        Type type = new TypeToken<Result<Object>>() {
        }.getType();
        OkHttpUtils.postJson(ApiUrls.saveBaseInfoUrl, params, callback, type);
    }


    public static void saveUserKey(String userKey) {
        AppContext.putString("user_key", userKey);
    }

    public static void loginBySms(String mobile, String smscode, HttpCallback<Result<String>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        // The map keys here are the field names of the JSON body posted to the login URL.
        params.put("smsmcode", smscode);
        Type type = new TypeToken<Result<String>>() {
        }.getType();
        OkHttpUtils.postJson(ApiUrls.loginUrl, params, callback, type);
    }

    public static void clearUserSession() {
        // The AppContext cache is cleared only when a user was cached; the stored key is emptied
        // in both cases.
        if (currentUser != null) {
            AppContext.clearCache();
            currentUser = null;
        }
        AppContext.putString("user_key", "");
    }

    /**
     * Unlike clearUserSession, the stored key is kept, so the next getCurrentUser rebuilds the
     * user from the same key.
     */
    public static void resetCachedUser() {
        currentUser = null;
        InitService.currentUser = null;
    }

    public static boolean isLoggedIn() {
        // Any non-empty stored key counts as logged in; the key is not checked with the server.
        return !AppContext.getString("user_key", "").equals("");
    }
}
