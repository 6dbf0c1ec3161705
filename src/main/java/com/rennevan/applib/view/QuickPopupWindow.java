/*
 * Builds an Android PopupWindow from settings collected through setters: a PopListener that
 * supplies the content view, a width, a height, a cancel flag and an animation style. create()
 * must run and return true before isShowing, cancel or either show method is called, because each
 * of them uses the stored window, which is null until then.
 */
package com.rennevan.applib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

public class QuickPopupWindow {
	private Context context;
	private int mWidth, mHeight;
	private boolean isCancel;
	private PopListener listener;
	private OnDismissListener dismissListener;
	private PopupWindow mPopupWindow;
	/**
	 * Only -1 skips setAnimationStyle in create(). Left unset, the field is 0, and that value is
	 * passed on.
	 */
	private int animStyleId;

	public void setAnimStyleId(int animStyleId) {
		this.animStyleId = animStyleId;
	}

	public QuickPopupWindow(Context context) {
		this.context = context;
		isCancel = true;
	}

	public void setViewListener(PopListener listener) {
		this.listener = listener;
	}

	public void setOnDismissListener(OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public interface PopListener {
		View createContentView();
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	/**
	 * Returns false and builds nothing when no PopListener is set. Each successful call makes a
	 * new PopupWindow and replaces the stored one. The width is passed as set, even 0, while a
	 * height of 0 becomes WRAP_CONTENT.
	 */
	public boolean create() {
		if (listener != null) {
			mPopupWindow = new PopupWindow(context);
			mPopupWindow.setOnDismissListener(dismissListener);
			mPopupWindow.setWidth(mWidth);
			if (mHeight != 0) {
				mPopupWindow.setHeight(mHeight);
			} else {
				// 设置默认的高度为WRAP_CONTENT
				mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			}
			// 设置动画
			if (animStyleId != -1) {
				mPopupWindow.setAnimationStyle(animStyleId);
			}
			// 设置弹出窗体可点击
			if (isCancel) {
				// Outside touch together with a background drawable lets a tap outside the window
				// dismiss it. Focus lets the back key dismiss it. With isCancel false, both are
				// off.
				mPopupWindow.setOutsideTouchable(isCancel);
				mPopupWindow.setFocusable(isCancel);
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			} else {
				mPopupWindow.setOutsideTouchable(isCancel);
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(
						Color.TRANSPARENT));
				mPopupWindow.setFocusable(isCancel);
			}
			mPopupWindow.setContentView(listener.createContentView());
			// 返回已经创建
			return true;
		} else {
			return false;
		}
	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	public void cancel() {
		mPopupWindow.dismiss();
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * Makes the same call as showAtLocation.
	 */
	public void showAtLocationAtMain(View parent, int gravity, int x, int y) {
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}
}
