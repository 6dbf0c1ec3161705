/*
 * Fills in a shared top bar layout found by the id il_topbar, either under a given parent view or
 * in the activity. setupTopBar shows a text title and image buttons on both sides and hides both
 * text buttons. setupTopBarMirrored shows the title, a left image button and a right text button,
 * and hides the right image and left text buttons. Each slot goes through setTopBarItem, where the
 * resource id decides whether it is filled, hidden or only given the listener.
 */
package com.rennevan.soft.humanrun.error;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.humanrun.worker.R;

/**
 * topbar 操作类
 * 
 */
public class TopBarHelper {
	/**
	 * Returns null when no il_topbar view is found. Every caller then dereferences the result, so
	 * the layout must contain that view.
	 */
	private static ViewGroup findTopBar(Activity activity, ViewGroup parent) {
		ViewGroup topBar;
		if (parent != null) {
			topBar = (ViewGroup) parent.findViewById(R.id.il_topbar);
		} else {
			topBar = (ViewGroup) activity.findViewById(R.id.il_topbar);
		}
		return topBar;
	}

	public static void setTopBarColors(Activity context, ViewGroup parent,
			int bgColor, int titleTextColor) {
		ViewGroup topBar = findTopBar(context, parent);
		// A color of 0 leaves that part unchanged, and nonzero values are color resource ids, not
		// color values. findViewById on the top bar returns the top bar itself, because its own id
		// matches.
		if (bgColor != 0)
			topBar.findViewById(R.id.il_topbar).setBackgroundColor(
					context.getResources().getColor(bgColor));
		if (titleTextColor != 0)
			((TextView) topBar.findViewById(R.id.tv_top_title))
					.setTextColor(context.getResources().getColor(
							titleTextColor));
	}

	public static void setupTopBar(Activity activity, ViewGroup parent,
			int titleResourceId, int leftItemResId, int rightItemResId,
			OnClickListener onClickListener) {
		ViewGroup topBar = findTopBar(activity, parent);
		setTopBarItem(activity, topBar, R.id.tv_top_title, titleResourceId,
				2, null);
		// The hidden buttons are looked up in parent or the activity, not inside the top bar.
		// setTopBarItem never makes a view visible again, so these stay hidden.
		if (parent != null) {
			parent.findViewById(R.id.btn_left_title).setVisibility(View.GONE);
			parent.findViewById(R.id.btn_right_title).setVisibility(View.GONE);
		} else {
			activity.findViewById(R.id.btn_left_title)
					.setVisibility(View.GONE);
			activity.findViewById(R.id.btn_right_title).setVisibility(
					View.GONE);
		}
		setTopBarItem(activity, topBar, R.id.btn_left, leftItemResId,
				1, onClickListener);
		setTopBarItem(activity, topBar, R.id.btn_right, rightItemResId,
				1, onClickListener);
	}

	public static void setupTopBar(Activity activity, int titleResourceId,
			int leftItemResId, int rightItemResId,
			OnClickListener onClickListener) {
		// A null parent makes every lookup go through the activity.
		setupTopBar(activity, null, titleResourceId, leftItemResId,
				rightItemResId, onClickListener);
	}

	public static void setupTopBarMirrored(Activity activity,
			int titleResourceId, int leftItemResId, int rightItemResId,
			OnClickListener onClickListener) {
		setupTopBarMirrored(activity, null, titleResourceId, leftItemResId,
				rightItemResId, onClickListener);
	}

	public static void setupTopBarMirrored(Activity activity,
			ViewGroup topBarLayout, int titleResourceId, int leftItemResId,
			int rightItemResId, OnClickListener onClickListener) {
		ViewGroup topBar = findTopBar(activity, topBarLayout);
		setTopBarItem(activity, topBar, R.id.tv_top_title, titleResourceId,
				2, null);
		if (topBarLayout != null) {
			topBarLayout.findViewById(R.id.btn_right).setVisibility(View.GONE);
			topBarLayout.findViewById(R.id.btn_left_title).setVisibility(
					View.GONE);
		} else {
			activity.findViewById(R.id.btn_right).setVisibility(View.GONE);
			activity.findViewById(R.id.btn_left_title)
					.setVisibility(View.GONE);
		}
		setTopBarItem(activity, topBar, R.id.btn_left, leftItemResId,
				1, onClickListener);
		setTopBarItem(activity, topBar, R.id.btn_right_title, rightItemResId,
				2, onClickListener);
	}

	/**
	 * type: 1 图片按钮, 2 文本; resourceId 为 -1 时隐藏, 为 0 时只设置点击监听
	 */
	private static void setTopBarItem(Activity activity, ViewGroup topBar,
			int id, int resourceId, int type, OnClickListener onClickListener) {
		// When resourceId is a real id, type must be 1 for an ImageButton or 2 for a TextView. Any
		// other type leaves v null and the listener call throws a NullPointerException. The title
		// slot is passed a null listener, which clears any click listener on it.
		View v = null;
		if (resourceId != 0 && resourceId != -1) {
			switch (type) {
			case 1:
				v = topBar.findViewById(id);
				((ImageButton) v).setImageResource(resourceId);
				break;
			case 2:
				v = topBar.findViewById(id);
				((TextView) v).setText(activity.getString(resourceId));
				break;
			}
			v.setOnClickListener(onClickListener);
		} else if (resourceId == -1) {
			topBar.findViewById(id).setVisibility(View.GONE);
		} else if (resourceId == 0) {
			topBar.findViewById(id).setOnClickListener(onClickListener);
		}
	}
}
