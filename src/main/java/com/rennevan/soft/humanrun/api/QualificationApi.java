/*
 * Fetches the list of work types and submits one qualification record. submitQualification posts a
 * JSON map in which only workTypeId is always present; the other fields are added only when
 * non-empty.
 */
package com.rennevan.soft.humanrun.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.QualificationListInfo;
import com.rennevan.soft.humanrun.entity.Result;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class QualificationApi {

    public static void getQualifications(HttpCallback<Result<QualificationListInfo>> cb, String tag) {
        Type type = new TypeToken<Result<QualificationListInfo>>() {}.getType();
        OkHttpUtils.getWithParamsAndTag(ApiUrls.workTypeListUrl, null, cb, type, tag);
    }

    public static void submitQualification(String qid, String workTypeId, String number, String photoUrl1, String photoUrl2,
                                           String time, String photoUrl3, HttpCallback<Result<Object>> cb) {
        Map<String, Object> params = new HashMap<>();

        // With a non-empty qid the record is sent with an id; without one it has no id key at all.
        if (!TextUtils.isEmpty(qid)) {
            params.put("id", qid);
        }
        if (!TextUtils.isEmpty(number)) {
            params.put("certificateNumber", number);
        }
        params.put("workTypeId", workTypeId);
        // The three photo arguments map to photoFront, photoBack and photo in argument order.
        // number goes out as certificateNumber and time as interviewTime.
        if (!TextUtils.isEmpty(photoUrl1)) {
            params.put("photoFront", photoUrl1);
        }
        if (!TextUtils.isEmpty(photoUrl2)) {
            params.put("photoBack", photoUrl2);
        }
        if (!TextUtils.isEmpty(time)) {
            params.put("interviewTime", time);
        }
        if (!TextUtils.isEmpty(photoUrl3)) {
            params.put("photo", photoUrl3);
        }

        Type type = new TypeToken<Result<Object>>() {}.getType();
        // The submit goes to saveHealthUrl whatever workTypeId is given.
        OkHttpUtils.postJson(ApiUrls.saveHealthUrl, params, cb, type);
    }
}
