/*
 * Shows, hides and detects the soft keyboard for one Activity through the InputMethodManager
 * fetched at construction. Detection measures the decor view's visible frame. Hiding acts on the
 * focused view at once, while showing is posted 200 ms later on a Handler, so it must be called
 * from a Looper thread such as the main thread.
 */
package com.rennevan.applib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 自动弹出/收回输入键盘管理器
 * 
 */
public class KeyBoardManager {

	public InputMethodManager imm;
	private Activity aty;

	public KeyBoardManager(Activity aty) {
		this.aty = aty;
		imm = (InputMethodManager) aty.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 判断键盘是否显示
	 */
	public boolean isShowKeyBoard() {
		View view = aty.getWindow().peekDecorView();
		if (view != null) {
			// A shown keyboard covers the bottom of the window, so the visible frame ends well
			// above the window's bottom.
			Rect rect = new Rect();
			view.getWindowVisibleDisplayFrame(rect);
			// Example: height 1920 and visible bottom 1000 give 920 > 288 (15%), so the keyboard
			// counts as shown; a gap of 200 stays under 288 and counts as hidden.
			return view.getHeight() - rect.bottom > view.getHeight() * 0.15;
		}

		return false;
	}

	public void hideKeyBoard() {
		// With no focused view, getCurrentFocus returns null, the exception is swallowed and
		// nothing happens.
		try {
			imm.hideSoftInputFromWindow(aty.getCurrentFocus().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			imm.hideSoftInputFromInputMethod(aty.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}

	}

	public void showKeyBoard() {
		// The Handler binds to the calling thread's Looper, and focus set just before this call is
		// in place when getCurrentFocus runs 200 ms later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					imm.showSoftInputFromInputMethod(aty.getCurrentFocus().getWindowToken(),
							0);
					// toggleSoftInput flips the current state, so running this while the keyboard
					// is already up hides it.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {

				}

			}
		}, 200L);

	}

	public boolean isShowing() {
		return isShowKeyBoard();
	}

	public void hide() {
		hideKeyBoard();
	}

}
