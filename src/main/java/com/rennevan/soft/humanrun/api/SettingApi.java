/*
 * Builds the settings menu and runs the settings requests. getSettingItems creates a fresh list on
 * each call from fixed entries plus the service phone cached in a static field. The phone entry
 * therefore shows real data only after a caller has loaded it with getServicePhone and stored it
 * with setServicePhone, and clear drops it again. The about and feedback calls pass results
 * straight to their callbacks.
 */
package com.rennevan.soft.humanrun.api;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.act.WebDetailAct;
import com.rennevan.soft.humanrun.act.setting.AboutAct;
import com.rennevan.soft.humanrun.act.setting.FeedbackAct;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.AboutInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.ServicePhoneInfo;
import com.rennevan.soft.humanrun.entity.SettingInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingApi {

    private static ServicePhoneInfo servicePhone;

    public static List<SettingInfo> getSettingItems() {
        List<SettingInfo> items = new ArrayList<>();
        SettingInfo item1 = new SettingInfo();
        item1.setId("2");
        item1.setTitle("劳动协议");
        // Type 1 entries open the activity set with setCls. Here it is a web page that gets its
        // title and URL from params1.
        item1.setType(1);
        item1.setCls(WebDetailAct.class);
        Map<String, String> params1 = new HashMap<>();
        // getTitle is read after setTitle, so the params carry the same title the entry shows.
        params1.put("title", item1.getTitle());
        params1.put("url", ApiUrls.protocolUrl);
        item1.setParams(params1);

        SettingInfo item2 = new SettingInfo();
        item2.setId("3");
        item2.setTitle("意见反馈");
        item2.setType(1);
        item2.setCls(FeedbackAct.class);

        SettingInfo item3 = new SettingInfo();
        item3.setId("4");
        // Type 2 marks the phone entry, which has no activity class and carries its number under
        // "tel".
        item3.setType(2);
        Map<String, String> params3 = new HashMap<>();
        // Both the cached info and its nested phone must be non-null to be used. Otherwise the
        // title falls back to a fixed label and tel is an empty string.
        if (servicePhone != null && servicePhone.getServicePhone() != null) {
            item3.setTitle(servicePhone.getServicePhone().getName());
            params3.put("tel", servicePhone.getServicePhone().getValue());
        } else {
            item3.setTitle("客服电话");
            params3.put("tel", "");
        }
        item3.setParams(params3);

        SettingInfo item4 = new SettingInfo();
        item4.setId("5");
        item4.setTitle("关于");
        item4.setType(1);
        item4.setCls(AboutAct.class);

        SettingInfo item5 = new SettingInfo();
        item5.setId("6");
        item5.setTitle("常见问题");
        item5.setType(1);
        item5.setCls(WebDetailAct.class);
        Map<String, String> params5 = new HashMap<>();
        params5.put("title", item5.getTitle());
        params5.put("url", ApiUrls.qaUrl);
        item5.setParams(params5);


        // The list order differs from the build order. Ids come out as 2, 6, 3, 4, 5, so item5
        // follows item1.
        items.add(item1);
        items.add(item5);
        items.add(item2);
        items.add(item3);
        items.add(item4);

        return items;
    }

    public static void getAboutInfo(HttpCallback<Result<AboutInfo>> cb) {
        Type type = new TypeToken<Result<AboutInfo>>() {}.getType();
        OkHttpUtils.getWithParams(ApiUrls.aboutUrl, null, cb, type);
    }

    public static void getServicePhone(HttpCallback<Result<ServicePhoneInfo>> cb, String tag) {
        Type type = new TypeToken<Result<ServicePhoneInfo>>() {}.getType();
        OkHttpUtils.getWithParamsAndTag(ApiUrls.servicePhoneUrl, null, cb, type, tag);
    }

    public static void setServicePhone(ServicePhoneInfo servicePhone) {
        SettingApi.servicePhone = servicePhone;
    }

    public static void sendFeedback(String content, HttpCallback<Result<Object>> cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        Type type = new TypeToken<Result<Object>>() {}.getType();
        OkHttpUtils.postJson(ApiUrls.feedbackUrl, params, cb, type);
    }

    public static void clear(){
        servicePhone = null;
    }
}
