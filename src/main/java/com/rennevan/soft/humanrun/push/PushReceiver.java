/*
 * Handles broadcasts from the push SDK, branching on the integer "action" extra. For a payload
 * broadcast it first sends a feedback receipt. Then, if a user is logged in, it parses the payload
 * as JSON into a Message, tags it with the current user's id, stores it through MessageDao and
 * shows it via NotificationHelper. For a client-id broadcast it registers that id with the server
 * through ItemApi.
 */
package com.rennevan.soft.humanrun.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushManager;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.http.GsonHelper;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.log.Logger;
import com.rennevan.soft.humanrun.api.ItemApi;
import com.rennevan.soft.humanrun.api.UserApi;
import com.rennevan.soft.humanrun.database.message.MessageDao;
import com.rennevan.soft.humanrun.entity.Message;
import com.rennevan.soft.humanrun.entity.Result;

import java.io.IOException;

public class PushReceiver extends BroadcastReceiver {
	/**
	 * Created on the first stored message and reused while this receiver instance lives.
	 */
	private MessageDao messageDao = null;

	private void registerClient(String clientId) {
		ItemApi.registerClient(clientId, new HttpCallback() {
			public void onResult(Result<Object> result, Response response,
					String json) {
				if (result != null && result.success()) {
					Logger.log("个推-推送注册成功");
				} else {
					Logger.log("个推-推送注册失败");
				}
			}

			@Override
			public void failure(Request request, Response response,
					IOException e) {
				Logger.log("个推-推送注册失败");
			}

			@Override
			public void success(Object result, Response response,
					String json) {
				// The raw result is cast and passed to onResult; either way the outcome is only
				// logged.
				onResult((Result<Object>) result, response, json);
			}
		});
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Logger.log("onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			Logger.log("个推-回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				// Decoded with the platform default charset.
				String content = new String(payload);
				Logger.log("个推-推送内容：" + content);
				// Messages arriving while logged out are dropped, not stored.
				if (UserApi.isLoggedIn()) {
					// A parse, store or notify failure is only logged. A message stored before a
					// failing notification stays stored.
					try {
						Message currentMessage = GsonHelper.getGson().fromJson(
								content, Message.class);
						if (messageDao == null) {
							messageDao = new MessageDao(context);
						}
						currentMessage.setUserId(UserApi.getCurrentUser()
								.getId());
						messageDao.insertMessage(currentMessage);
						NotificationHelper.getInstance(context)
								.showNotification(currentMessage);
					} catch (Exception ex) {
						Logger.log("个推-json解析推送内容失败");
					}
				}
			}
			break;

		case 10002:
			// 获取ClientID(CID)并上传到服务器
			String cid = bundle.getString("clientid");
			Logger.log("个推-注册成功->clientid：" + cid);
			// Each new client id is sent to the server, and the result is only logged.
			registerClient(cid);
			break;

		default:
			break;
		}
	}
}
