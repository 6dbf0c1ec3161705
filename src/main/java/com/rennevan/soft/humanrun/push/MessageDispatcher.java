/*
 * Routes push messages to the screen that should react to them. If that screen is already on top,
 * it posts a sticky EventBus event to it; otherwise it starts that screen with a new intent.
 * showMessage runs when a notification is shown and only refreshes the message list or the home
 * tab. openMessage runs when a notification is tapped: it sends a status update for the message,
 * then picks a target by message type. Top-activity checks compare fully qualified class names as
 * strings, so moving or renaming an activity silently stops the match.
 */
package com.rennevan.soft.humanrun.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.ActivityStack;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.log.Logger;
import com.rennevan.applib.phone.WebViewUtil;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.act.MainAct;
import com.rennevan.soft.humanrun.act.WebDetailAct;
import com.rennevan.soft.humanrun.act.msg.MessageListAct;
import com.rennevan.soft.humanrun.act.msg.TextMessageAct;
import com.rennevan.soft.humanrun.act.qualification.QualificationListAct;
import com.rennevan.soft.humanrun.act.task.MyTaskDetailAct;
import com.rennevan.soft.humanrun.act.task.TaskDetailAct;
import com.rennevan.soft.humanrun.act.userinfo.EditUserInfoNewAct;
import com.rennevan.soft.humanrun.api.MessageApi;
import com.rennevan.soft.humanrun.entity.Message;
import com.rennevan.soft.humanrun.entity.OrderInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.TaskInfo;
import com.rennevan.soft.humanrun.entity.event.HomeMessageEvent;
import com.rennevan.soft.humanrun.entity.event.MessageListEvent;
import com.rennevan.soft.humanrun.entity.event.MyTaskInfoDetailEvent;
import com.rennevan.soft.humanrun.entity.event.QualificationEvent;
import com.rennevan.soft.humanrun.entity.event.UserInfoDetailEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MessageDispatcher {

	/**
	 * Static, so the list is shared by every caller for the life of the process.
	 */
	private static List<MessageListEvent> pendingStickyEvents = new ArrayList<MessageListEvent>();

	/**
	 * Each listed event is removed from EventBus's sticky store before the list itself is emptied.
	 */
	private static void clearPendingEvents() {
		int len = pendingStickyEvents.size();
		for (int i = 0; i < len; i++) {
			EventBus.getDefault()
					.removeStickyEvent(pendingStickyEvents.get(i));
		}
		pendingStickyEvents.clear();
	}

	public static void showMessage(final Context context,
			final Message message, boolean isInApp) {
		// With MessageListAct on top, older pending sticky events are removed and the new message
		// is posted there. Otherwise only an app in the foreground showing MainAct on tab 0 gets a
		// HomeMessageEvent.
		if (ActivityStack.getTopActivity() != null
				&& ActivityStack.getTopActivity().getClass().getName()
						.equals("com.rennevan.soft.humanrun.act.msg.MessageListAct")) {
			clearPendingEvents();
			EventBus.getDefault().postSticky(new MessageListEvent(message));					
		} else {
			if(isInApp){
				if (ActivityStack.getTopActivity() != null
						&& ActivityStack.getTopActivity().getClass().getName()
								.equals("com.rennevan.soft.humanrun.act.MainAct")) {
					if (MainAct.currentTab == 0) {
						EventBus.getDefault().postSticky(new HomeMessageEvent(message));
					}
				}
			}
		}		
		
		if (message.getType() == null) {

		} else if (message.getType().equals("WORK_REMIND")) {
			
		} else if (message.getType().equals("SETTLEMENT_STATUS_UPDATE")) {

		} else if (message.getType().equals("RECEIVE_TASK_FAILD")) {

		} else if (message.getType().equals("NEW_TASK")) {

		} else if (message.getType().equals(
				"VERIFY_REALNAME_STATUS_UPDATE")) {

		} else if (message.getType().equals(
				"VERIFY_STATUS_UPDATE")) {

		} else if (message.getType().equals("TEXT")) {

		}
	}

	/**
	 * Runs only when the network is available. The server's answer is just logged, with no retry.
	 */
	private static void updateMessageStatus(Message message) {
		if (NetUtil.isNetworkAvailable(AppContext.getContext())) {
			MessageApi.updateStatus(message.getId(), new HttpCallback() {
				public void onResult(Result<String> result, Response response,
						String json) {
					if (result != null) {
						if (result.success()) {
							Logger.log("更新消息状态-成功");
						} else {
							Logger.log("更新消息状态-失败:" + result.getMsg());
						}
					} else {
						Logger.log("更新消息状态-失败");
					}
				}

				@Override
				public void failure(Request request, Response response,
						IOException e) {
					Logger.log("更新消息状态-错误");
				}

				@Override
				public void success(Object result, Response response,
						String json) {
					// The raw result is cast to Result<String> and passed to onResult, where null
					// counts as failure.
					onResult((Result<String>) result, response, json);
				}
			});
		}
	}

	/**
	 * Drops the event from both the local list and EventBus's sticky store.
	 */
	public static void removePendingEvent(MessageListEvent event) {
		pendingStickyEvents.remove(event);
		EventBus.getDefault().removeStickyEvent(event);
	}

	@SuppressLint("InlinedApi")
	public static void openMessage(Context context, Message message,
			boolean isInApp) {
		WebViewUtil.syncCookies("");

		// A message without a type opens the message list. "isFlag" is true only when
		// ActivityStack has no top activity, and every intent below sets it the same way.
		if (message.getType() == null) {
			Intent intent = new Intent(context, MessageListAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.putExtra("isFlag",
					ActivityStack.getTopActivity() != null ? false : true);
			context.startActivity(intent);
		} else {
			// Every typed message gets a status update before routing, whichever branch follows.
			updateMessageStatus(message);

			if (message.getType().equals("WORK_REMIND")
					|| message.getType().equals(
							"SETTLEMENT_STATUS_UPDATE")
					|| message.getType()
							.equals("RECEIVE_TASK_FAILD")) {
				// If MyTaskDetailAct is on top and showing this message's order, a sticky event
				// refreshes it. Otherwise a new MyTaskDetailAct opens with an OrderInfo that
				// carries only the order id.
				if (ActivityStack.getTopActivity() != null
						&& ActivityStack
								.getTopActivity()
								.getClass()
								.getName()
								.equals("com.rennevan.soft.humanrun.act.task.MyTaskDetailAct")
						&& MyTaskDetailAct.currentOrderId.equals(message.getOrderId())) {
					EventBus.getDefault().postSticky(
							new MyTaskInfoDetailEvent(message));
				} else {
					OrderInfo item = new OrderInfo();
					item.setId(message.getOrderId());
					Intent intent = new Intent(context, MyTaskDetailAct.class)
							.putExtra("data", item);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtra("isFlag",
							ActivityStack.getTopActivity() != null ? false
									: true);
					context.startActivity(intent);
				}
			} else if (message.getType().equals("NEW_TASK")
					|| message.getType().equals("ADMIN_CALL")) {
				if (ActivityStack.getTopActivity() != null
						&& ActivityStack
								.getTopActivity()
								.getClass()
								.getName()
								.equals("com.rennevan.soft.humanrun.task.TaskDetailAct")) {

				}

				// NEW_TASK and ADMIN_CALL always open a new TaskDetailAct with a TaskInfo holding
				// just the task id, whatever is on top.
				TaskInfo item = new TaskInfo();
				item.setId(message.getTaskId());
				Intent intent = new Intent(context, TaskDetailAct.class)
						.putExtra("data", item);
				intent.putExtra("isFlag",
						ActivityStack.getTopActivity() != null ? false : true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(intent);

			} else if (message.getType().equals(
					"VERIFY_REALNAME_STATUS_UPDATE")) {
				// If the profile screen is on top, it gets a sticky event; otherwise it opens in
				// edit mode.
				if (ActivityStack.getTopActivity() != null
						&& ActivityStack
								.getTopActivity()
								.getClass()
								.getName()
								.equals("com.rennevan.soft.humanrun.act.userinfo.EditUserInfoNewAct")) {
					EventBus.getDefault().postSticky(
							new UserInfoDetailEvent(message));
				} else {
					Intent intent = new Intent(context,
							EditUserInfoNewAct.class).putExtra("isEdit", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtra(
							"isFlag",
							ActivityStack.getTopActivity() != null ? false
									: true);
					context.startActivity(intent);
				}
			} else if (message.getType().equals("VERIFY_STATUS_UPDATE")) {
				// If the qualification list is on top, it gets a sticky event; otherwise a new one
				// is opened.
				if (ActivityStack.getTopActivity() != null
						&& ActivityStack
								.getTopActivity()
								.getClass()
								.getName()
								.equals("com.rennevan.soft.humanrun.act.qualification.QualificationListAct")) {
					EventBus.getDefault().postSticky(
							new QualificationEvent(message));
				} else {
					Intent intent = new Intent(context,
							QualificationListAct.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtra(
							"isFlag",
							ActivityStack.getTopActivity() != null ? false
									: true);
					context.startActivity(intent);
				}

			} else if (message.getType().equals("TEXT")) {
				// If the message list is on top, it receives the message; otherwise TextMessageAct
				// shows the title and content passed in the intent.
				if (ActivityStack.getTopActivity() != null
						&& ActivityStack
								.getTopActivity()
								.getClass()
								.getName()
								.equals("com.rennevan.soft.humanrun.act.msg.MessageListAct")) {
					EventBus.getDefault().postSticky(new MessageListEvent(message));
				} else {	
					Intent intent = new Intent(context, TextMessageAct.class);
					intent.putExtra("title", message.getTitle());
					intent.putExtra("content", message.getContent());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtra(
							"isFlag",
							ActivityStack.getTopActivity() != null ? false
									: true);
					context.startActivity(intent);
				}
			}else if(message.getType().equals("JUMP_WEB") || message.getType().equals("JUMP_WEB_INTERVIEW")) {
				if (ActivityStack.getTopActivity() != null
						&& ActivityStack.getTopActivity().getClass().getName()
								.equals("com.rennevan.soft.humanrun.act.msg.MessageListAct")) {
					EventBus.getDefault().postSticky(new MessageListEvent(message));
				} else {		
					// An empty URL opens nothing. An exception while starting the web screen is
					// logged and not rethrown.
					if (!TextUtils.isEmpty(message.getUrl())) {
						try {
							Intent intent = new Intent(context, WebDetailAct.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							intent.putExtra("url", message.getUrl());
							intent.putExtra(
									"isFlag",
									ActivityStack.getTopActivity() != null ? false
											: true);
							context.startActivity(intent);
						} catch (Exception ex) {
							Logger.info("打开推送网页：url->" + message.getUrl()+","+ex.getMessage());
						}
					}
				}
			} else {
				// Any other type falls back to the message list, without "isFlag" or
				// exclude-from-recents.
				Intent intent = new Intent(context, MessageListAct.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

}
