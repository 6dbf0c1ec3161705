/*
 * Builds the fixed list of settings-menu entries and sends the settings-related server requests
 * (about info, feedback, service phone). A static ServicePhoneInfo is the only shared state:
 * saveServicePhoneInfo stores it, exitApp clears it, and getListData reads it to fill the
 * service-phone entry. For that entry to show the server's name and number, the phone info must be
 * saved before getListData is called; otherwise it gets a default title and an empty "tel".
 */
package com.rennevan.soft.humanrun.data;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.http.OkHttpCallback;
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

public class SettingData {
	/**
	 * Cached service-phone info, null until saveServicePhoneInfo is called and again after
	 * exitApp; getListData falls back to defaults while it is null.
	 */
	private static ServicePhoneInfo mServicePhoneInfo;

	/**
	 * Builds a new list on each call. Type 1 entries carry an activity class to open, with
	 * optional extras in params. The type 2 service entry has no class and carries only a "tel"
	 * param.
	 */
	public static List<SettingInfo> getListData() {
		List<SettingInfo> settings = new ArrayList<SettingInfo>();

		SettingInfo model = new SettingInfo();
		model.setId("2");
		model.setTitle("劳动协议");
		model.setType(1);
		model.setCls(WebDetailAct.class);
		Map<String, String> params1 = new HashMap<>();
		params1.put("title", model.getTitle());
		params1.put("url", ApiUrls.protocolUrl);
		model.setParams(params1);

		
		SettingInfo feedback = new SettingInfo();
		feedback.setId("3");
		feedback.setTitle("意见反馈");
		feedback.setType(1);
		feedback.setCls(FeedbackAct.class);

		SettingInfo service = new SettingInfo();
		service.setId("4");
		service.setType(2);
		Map<String, String> params = new HashMap<String, String>();
		// Both the info and its nested phone object must be non-null, or the entry uses the
		// default title and an empty tel value.
		if (mServicePhoneInfo!=null&&mServicePhoneInfo.getServicePhone()!=null) {
			service.setTitle(mServicePhoneInfo.getServicePhone().getName());
			params.put("tel", mServicePhoneInfo.getServicePhone().getValue());
		} else {
			service.setTitle("客服电话");
			params.put("tel", "");
		}
		service.setParams(params);

		
		SettingInfo aboutUs = new SettingInfo();
		aboutUs.setId("5");
		aboutUs.setTitle("关于");
		aboutUs.setType(1);
		aboutUs.setCls(AboutAct.class);
		
		SettingInfo common_question = new SettingInfo();
		common_question.setId("6");
		common_question.setTitle("常见问题");
		common_question.setType(1);
		common_question.setCls(WebDetailAct.class);
		Map<String, String> params2 = new HashMap<>();
		params2.put("title", common_question.getTitle());
		params2.put("url", ApiUrls.qaUrl);
		common_question.setParams(params2);

		
		// The add order sets the menu order, which differs from the ids: the entries appear as 2,
		// 6, 3, 4, 5.
		settings.add(model);// 劳动协议
		settings.add(common_question);// 常见问题
		settings.add(feedback);// 意见反馈
		settings.add(service);// 客服电话
		settings.add(aboutUs);// 关于

		return settings;

	}

	public static void getAboutInfo(OkHttpCallback<Result<AboutInfo>> callback) {
		// The anonymous TypeToken subclass keeps the generic Result<AboutInfo> type, which erasure
		// would otherwise lose, so the response can be parsed into it.
		Type type = new TypeToken<Result<AboutInfo>>() {
		}.getType();

		OkHttpUtils.getWithParams(ApiUrls.aboutUrl, null, callback, type);
	}

	public static void feedback(String content,
			OkHttpCallback<Result<Object>> callback) {
		Map<String, Object> params = new HashMap<String, Object>();

		// The request body is a JSON object with a single "content" key holding the text as given.
		params.put("content", content);

		Type type = new TypeToken<Result<Object>>() {
		}.getType();

		OkHttpUtils.postJson(ApiUrls.feedbackUrl, params, callback, type);
	}
	
	
	// 获取服务电话信息
	public static ServicePhoneInfo getServicePhoneInfo() {
		return mServicePhoneInfo;
	}
	
	// 保存服务手机号
	public static void saveServicePhoneInfo(ServicePhoneInfo data){
		mServicePhoneInfo = data;
	}
	
	public static void exitApp(){
		// Dropping the cache makes the next getListData fall back to the default service entry.
		mServicePhoneInfo = null;
	}
	
	public static void getServicePhone(OkHttpCallback<Result<ServicePhoneInfo>> callback,String tag){

		Type type = new TypeToken<Result<ServicePhoneInfo>>(){}.getType();
	
		// Takes no query parameters; the tag is passed through to OkHttpUtils along with the
		// request.
		OkHttpUtils.getWithParamsAndTag(ApiUrls.servicePhoneUrl, null, callback, type,tag);
	}
	
}
