package com.rennevan.soft.humanrun.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rennevan.applib.ActivityStack;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.phone.PhoneUtil;
import com.rennevan.soft.humanrun.act.LoginAct;
import com.rennevan.soft.humanrun.act.WebDetailAct;
import com.rennevan.soft.humanrun.act.userinfo.EditUserInfoNewAct;
import com.rennevan.soft.humanrun.api.UserApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.MapNavigator;

public class UrlRouter {
	
	/**
	 * Public and not final, so assigning it elsewhere changes which URLs isHrUrl accepts.
	 */
	public static String scheme = "hr://";
	
	// 判断是否是自定义url
	public static Boolean isHrUrl(String url) {
		// A null url throws here.
		return url.startsWith(scheme) ? true : false;
	}

	public static Boolean handleUrl(String url, final Context context) {
		boolean result = false;
		if (isHrUrl(url)) {
			final Activity activity = ActivityStack.getTopActivity();
			// Branches are tested in order with contains, so a URL holding both "login" and "map"
			// is treated as login.
			if (url.contains("login")) {
				// When LoginAct is already on top nothing is started, but the URL still counts as
				// handled.
				if (activity != null
						&& activity.getClass().getName()
								.equals("com.rennevan.soft.humanrun.act.LoginAct")) {
				} else {
					// 执行登录
					if (context.getClass().isAssignableFrom(
							WebDetailAct.class)) {
						((WebDetailAct) context).markNeedReload();
					}

					// The current session is logged out before LoginAct opens. If the context is a
					// WebDetailAct, it is first flagged to reload.
					UserApi.logout(AppContext.getContext());
					Intent intent = new Intent(context, LoginAct.class)
							.putExtra("isneedBack", true);
					// NEW_TASK lets a non-activity context start the screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				result = true;
			} else if (url.contains("editprofile")) {

				Intent intent = new Intent(context, EditUserInfoNewAct.class)
						.putExtra("isEdit", true).putExtra("isneedBack", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(intent);

				if (context.getClass().isAssignableFrom(
						WebDetailAct.class)) {
					((WebDetailAct) context).markNeedReload();
				}
				result = true;
			} else if (url.contains("telephone")) {
				PhoneUtil.dial(activity, Uri.parse(url).getQueryParameter("number"), false);
				result = true;
			} else if (url.contains("map")) {//地图导航
				final double lat;
				final double lng;
				try {
					// Latitude comes from "lat" and longitude from "lon". A missing parameter
					// gives null, which parseDouble rejects with NullPointerException. That case
					// returns true without showing the dialog.
					lat = Double.parseDouble(Uri.parse(url).getQueryParameter("lat"));
					lng = Double.parseDouble(Uri.parse(url).getQueryParameter("lon"));
				} catch (NullPointerException | NumberFormatException e) {// 坐标缺失或无效
					return true;
				}

				new AlertDialog.Builder(activity)
				.setTitle("选择导航")
				.setItems(
						new String[] { "百度地图", "高德地图", "腾讯地图",
								"取消" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								// Items 0 to 2 pick the navigator matching their label. Each gets
								// lng before lat, zeros for the remaining coordinates and an empty
								// string. Item 3 ("取消") only closes the dialog.
								switch (which) {
								case 0:
								case 1:
								case 2:
									if (which == 0) {
										// The top activity is cast to BaseActivity, so it must be
										// one.
										MapNavigator.navigateBaidu(
												(BaseActivity) activity,
												lng, lat, 0.0, 0.0,
												"");
									} else if (which == 1) {
										MapNavigator.navigateAmap(
												(BaseActivity) activity,
												lng, lat, 0.0, 0.0,
												"");
									} else if (which == 2) {
										MapNavigator.navigateQQMap(
												(BaseActivity) activity,
												lng, lat, 0.0, 0.0,
												"");
									}
									break;
								default:
									break;
								}

							}
						})
				.show();
				
				result = true;
			}
		}

		return result;
	}
	
}
