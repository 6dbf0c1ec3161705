/*
 * Routes incoming push messages to the app's screens. When a message arrives,
 * callbackByCreateNotification posts a sticky EventBus event only if the matching screen is on
 * top. When the user taps the notification, callbackByClickNotification first asks the server to
 * mark the message read, then either posts a sticky event to the screen already open or starts
 * that screen with an Intent. The foreground screen comes from ActivityStack.getLastActivity() and
 * is matched against fully qualified class-name strings, so moving or renaming those activities
 * stops the match without any compile error. messageListEvents is shared static state holding
 * sticky MessageListEvents that still need removing from the default bus.
 */
package com.rennevan.soft.humanrun.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.ActivityStack;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.http.OkHttpCallback;
import com.rennevan.applib.log.LogUtil;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.act.MainAct;
import com.rennevan.soft.humanrun.act.msg.MessageListAct;
import com.rennevan.soft.humanrun.act.qualification.QualificationListAct;
import com.rennevan.soft.humanrun.act.task.MyTaskDetailAct;
import com.rennevan.soft.humanrun.act.task.TaskDetailAct;
import com.rennevan.soft.humanrun.act.userinfo.MyUserInfoAct;
import com.rennevan.soft.humanrun.data.MessageData;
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

public class HandlerMessage {

	/**
	 * Sticky events stay in the default EventBus until removed, so events tracked here can be
	 * cleared together.
	 */
	private static List<MessageListEvent> messageListEvents = new ArrayList<MessageListEvent>();

	/**
	 * Takes every tracked event off the bus, then empties the list; sticky events posted without
	 * being added here are not touched.
	 */
	private static void removeMessageListEvents() {
		int len = messageListEvents.size();
		for (int i = 0; i < len; i++) {
			EventBus.getDefault().removeStickyEvent(messageListEvents.get(i));
		}
		messageListEvents.clear();
	}

	/**
	 * 处理事件，防止粘性事件的积累
	 * 
	 * @param ev
	 */
	public static void removeMessageListEvent(MessageListEvent ev) {
		// Removing from both places keeps the list and the bus in step; an event absent from the
		// list is still taken off the bus.
		messageListEvents.remove(ev);
		EventBus.getDefault().removeStickyEvent(ev);
	}

	/**
	 * 消息到达时执行返回逻辑
	 * 
	 * @param context
	 * @param message
	 * @param background
	 */
	public static void callbackByCreateNotification(
			Context context, Message message, boolean background) {
		// The message list gets the event only when it is the top activity; earlier tracked list
		// events are cleared first so only this one stays sticky.
		if (ActivityStack.getLastActivity() != null
				&& ActivityStack.getLastActivity().getClass().getName()
						.equals("com.rennevan.soft.humanrun.act.msg.MessageListAct")) {
			removeMessageListEvents();
			EventBus.getDefault().postSticky(new MessageListEvent(message));
		}
		else if (!background && ActivityStack.getLastActivity() != null
				&& ActivityStack.getLastActivity().getClass().getName()
						.equals("com.rennevan.soft.humanrun.act.MainAct")
				&& MainAct.CURRENTTABINDEX == 0) {
			// The home tab is updated only when the app is in the foreground, MainAct is on top
			// and its first tab (index 0) is selected; in every other case no event is posted.
			EventBus.getDefault().postSticky(new HomeMessageEvent(message));
		}
		if (message.getType().equals("WORK_REMIND")
				|| message.getType().equals("SETTLEMENT_STATUS_UPDATE")
				|| message.getType().equals("RECEIVE_TASK_FAILD")
				|| message.getType().equals("NEW_TASK")
				|| message.getType().equals("VERIFY_REALNAME_STATUS_UPDATE")
				|| message.getType().equals("VERIFY_STATUS_UPDATE")
				|| message.getType().equals("TEXT")
				) {
			
		}
	}

	/**
	 * 消息点击时跳转到相应界面
	 * 
	 * @param context
	 * @param message
	 * @param background
	 */
	@SuppressLint("InlinedApi")
	public static void callbackByClickNotification(Context context,
			Message message, boolean background) {
		// Marking the message read is started first and runs asynchronously, so the navigation
		// below never waits on the network.
		updateReaderMessage(message);
		// Types matched by no branch below get only the read-status update; getType() must be
		// non-null or equals throws.
		if (message.getType().equals("WORK_REMIND")
				|| message.getType().equals("SETTLEMENT_STATUS_UPDATE")
				|| message.getType().equals("RECEIVE_TASK_FAILD")) {// 任务提醒
			// The open detail screen is reused only when it shows the same order, comparing
			// MyTaskDetailAct.TASKID with the message's order id; a detail screen for another
			// order falls through to a new launch.
			if (ActivityStack.getLastActivity() != null
					&& ActivityStack.getLastActivity().getClass().getName()
							.equals("com.rennevan.soft.humanrun.act.task.MyTaskDetailAct")
					&& MyTaskDetailAct.TASKID.equals(message.getOrderId())) {// 当前界面就是任务详情
				EventBus.getDefault().postSticky(
						new MyTaskInfoDetailEvent(message));
			} else {
				// Only the id is set on the OrderInfo passed as the "data" extra.
				OrderInfo data = new OrderInfo();
				data.setId(message.getOrderId());

				Intent it = new Intent(
						context,
						MyTaskDetailAct.class)
						.putExtra("data", data);
				// FLAG_ACTIVITY_NEW_TASK is needed because the context here may not be an
				// Activity; isFlag is true only when ActivityStack has no last activity.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).putExtra("isFlag",ActivityStack.getLastActivity() != null ? false : true);
				context.startActivity(it);
			}
		} else if (message.getType().equals("NEW_TASK") || message.getType().equals("ADMIN_CALL")) {
			if (ActivityStack.getLastActivity() != null
					&& ActivityStack.getLastActivity().getClass().getName()
							.equals("com.rennevan.soft.humanrun.task.TaskDetailAct")) {// 当前界面就是任务详情
			}
			// New tasks and admin calls always open a fresh TaskDetailAct keyed by the message's
			// task id, whatever screen is on top.
			TaskInfo data = new TaskInfo();
			data.setId(message.getTaskId());
			Intent it = new Intent(
					context,
					TaskDetailAct.class)
					.putExtra("data", data).putExtra("isFlag",ActivityStack.getLastActivity() != null ? false : true);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(it);

		} else if (message.getType().equals("VERIFY_REALNAME_STATUS_UPDATE")) {// 实名认证
			if (ActivityStack.getLastActivity() != null
					&& ActivityStack.getLastActivity().getClass().getName()
							.equals("com.rennevan.soft.humanrun.act.userinfo.MyUserInfoAct")) {// 当前界面就是个人资料
				EventBus.getDefault().postSticky(
						new UserInfoDetailEvent(message));
			} else {
				// Opens the profile screen with isEdit set to true.
				Intent it = new Intent(
						context,
						MyUserInfoAct.class)
						.putExtra("isEdit", true);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).putExtra("isFlag",ActivityStack.getLastActivity() != null ? false : true);
				context.startActivity(it);
			}
		} else if (message.getType().equals("VERIFY_STATUS_UPDATE")) {// 资质认证
			if (ActivityStack.getLastActivity() != null
					&& ActivityStack.getLastActivity().getClass().getName()
							.equals("com.rennevan.soft.humanrun.act.qualification.QualificationListAct")) {// 当前界面就是资质认证
				EventBus.getDefault().postSticky(
						new QualificationEvent(message));
			} else {
				Intent it = new Intent(context,
						QualificationListAct.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).putExtra("isFlag",ActivityStack.getLastActivity() != null ? false : true);
				context.startActivity(it);
			}
		} else if (message.getType().equals("TEXT")) {// 文字消息
			if (ActivityStack.getLastActivity() != null
					&& ActivityStack.getLastActivity().getClass().getName()
							.equals("com.rennevan.soft.humanrun.act.msg.MessageListAct")) {// 当前界面就是消息列表界面
				// This sticky event is not added to messageListEvents, so removeMessageListEvents
				// does not clear it.
				EventBus.getDefault().postSticky(
						new MessageListEvent(message));
			} else {
				Intent it = new Intent(context,
						MessageListAct.class);
				// Unlike the other launches, CLEAR_TASK replaces the existing task, so the message
				// list becomes the only activity in it.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("isFlag",ActivityStack.getLastActivity() != null ? false : true);
				context.startActivity(it);
			}
		}

	}

	/**
	 * 更新消息状态
	 * 
	 * @param message
	 */
	private static void updateReaderMessage(Message message) {
		// Without a network the status update is skipped and not retried, so the message stays
		// unread on the server.
		if (NetUtil.isAvailable(MainApp.getContext())) {
			MessageData.updateStatus(message.getId(),
					new OkHttpCallback<Result<String>>() {

						@Override
						public void success(Result<String> data,
								Response rep, String content) {
							// The outcome is only logged; callers get no signal of success or
							// failure.
							if (data != null) {
								if (data.success()) {
									LogUtil.log("更新消息状态-成功");
								} else {
									LogUtil.log("更新消息状态-失败:" + data.getMsg());
								}
							} else {
								LogUtil.log("更新消息状态-失败");
							}
						}

						@Override
						public void failure(Request req,
								Response rep, IOException e) {
							LogUtil.log("更新消息状态-错误");
						}
					});
		}
	}
}
