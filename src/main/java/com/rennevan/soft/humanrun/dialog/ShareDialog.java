/*
 * Offers four share icons and a close icon. Any click dismisses the dialog, and a share icon also
 * reports a code to the OnShareListener. The codes 1 to 4 follow the order in which initView wires
 * the share icons. create() centres the dialog over a half-dimmed background at 5.5/7 of the
 * screen width and 240dp tall.
 */
package com.rennevan.soft.humanrun.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.humanrun.worker.R;

import com.rennevan.applib.AppContext;

/*
 * 分享选择窗口
 * 
 * */
public class ShareDialog extends Dialog implements View.OnClickListener {
	private ViewGroup contentView;
	private OnShareListener listener;
	private Context context;

	public interface OnShareListener {
		void onShareSelected(int shareType);
	}

	public ShareDialog(Context context) {
		super(context, R.style.RoundProgressDialog_Theme);
		this.context = context;
		initView(context);
	}

	public static ShareDialog create(Context context) {
		ShareDialog dialog = new ShareDialog(context);
		WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
		wl.gravity = Gravity.CENTER;
		wl.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(wl);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);

		// On a 1080 px screen the width is 1080 / 7 * 5.5 = 848.6, truncated to 848 px.
		dialog.setSize((int) (AppContext.getScreen().getWidthPixels() / 7.0f * 5.5f),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240,
						context.getResources().getDisplayMetrics()));
		return dialog;
	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {
		contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_share, null);

		contentView.findViewById(R.id.iv_close).setOnClickListener(this);
		contentView.findViewById(R.id.iv_wechat).setOnClickListener(this);
		contentView.findViewById(R.id.iv_friendscircle).setOnClickListener(this);
		contentView.findViewById(R.id.iv_qq).setOnClickListener(this);
		contentView.findViewById(R.id.iv_qzone).setOnClickListener(this);

		setContentView(contentView);
	}

	/**
	 * A 0 keeps that dimension. This relies on setContentView in initView having already given
	 * contentView its layout params.
	 */
	public ShareDialog setSize(int width, int height) {
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		if (width != 0) {
			params.width = width;
		}
		if (height != 0) {
			params.height = height;
		}

		return this;
	}

	public ShareDialog setListener(OnShareListener listener) {
		this.listener = listener;

		return this;
	}

	@Override
	public void onClick(View view) {
		// Dismissing first means the listener runs after the dialog is gone, and the close icon
		// needs no branch body of its own.
		dismiss();
		if (view.getId() == R.id.iv_close) {
		} else if (view.getId() == R.id.iv_wechat) {
			// With no listener set, a share icon just closes the dialog.
			if (listener != null) {
				listener.onShareSelected(1);
			}
		} else if (view.getId() == R.id.iv_friendscircle) {
			if (listener != null) {
				listener.onShareSelected(2);
			}
		} else if (view.getId() == R.id.iv_qq) {
			if (listener != null) {
				listener.onShareSelected(3);
			}
		} else if (view.getId() == R.id.iv_qzone) {
			if (listener != null) {
				listener.onShareSelected(4);
			}
		}
	}
}
