/*
 * Collects a reason and an amount and hands them, with a caller-set flag, to an OnConfirmListener.
 * create() centres the dialog over a half-dimmed background at six sevenths of the screen width
 * and 145dp tall. Every setter returns the dialog, so calls can be chained. A TextWatcher cuts the
 * amount back to two decimals while typing, and the OK handler validates both fields before the
 * listener runs. Messages are shown by casting the context to BaseActivity, so the dialog must be
 * built from one.
 */
package com.rennevan.soft.humanrun.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.rennevan.applib.AppContext;
import com.rennevan.soft.humanrun.base.BaseActivity;

/*
 * 输入金额对话框
 * 
 * */
public class PriceInfoDialog extends Dialog implements View.OnClickListener {

	private ViewGroup contentView;
	private TextView titleView;
	private EditText reasonEdit;
	private EditText priceEdit;

	private float widthRatio;
	private OnConfirmListener confirmListener;
	/**
	 * Never read by the dialog itself; it is passed unchanged as the last onConfirm argument.
	 */
	private boolean flag;
	private Context context;

	public interface OnConfirmListener {
		void onConfirm(Dialog dialog, String reason, String value, boolean flag);
	}

	public PriceInfoDialog(Context context) {
		super(context, R.style.RoundProgressDialog_Theme);
		this.context = context;
		initView(context);
	}

	public static PriceInfoDialog create(Context context) {
		PriceInfoDialog dialog = new PriceInfoDialog(context);
		WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
		wl.gravity = Gravity.CENTER;
		wl.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(wl);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		// On a 1080 px wide screen the width is 1080 / 7 * 6 = 925.7, truncated to 925 px. The
		// 145dp height is converted to pixels for the device density.
		dialog.setSize((int) (AppContext.getScreen().getWidthPixels() / 7.0f * 6),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 145,
						context.getResources().getDisplayMetrics()));
		return dialog;
	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {
		// The view is inflated with no parent, so it gets its layout params only from
		// setContentView at the end of this method, and setSize relies on them.
		contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_priceinfo, null);
		titleView = (TextView) contentView.findViewById(R.id.tv_dialog_title);
		reasonEdit = (EditText) contentView.findViewById(R.id.et_content);
		priceEdit = (EditText) contentView.findViewById(R.id.et_price);

		contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.btn_ok).setOnClickListener(this);

		priceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					int index = s.toString().lastIndexOf(".");

					// at most two decimal places
					if (index != -1 && s.toString().length() - 1 - index > 2) {
						// For "12.345" the last dot is at index 2 and 6 - 1 - 2 = 3 digits follow,
						// so the last character is dropped to give "12.34". This setText fires the
						// watcher again, which then finds only two decimals and stops.
						priceEdit.setText(s.toString().substring(0, s.length() - 1));
						// Puts the cursor at the end of the shortened text so typing continues
						// there.
						priceEdit.setSelection(priceEdit.getText().toString().length());
						((BaseActivity)PriceInfoDialog.this.context).showMessage("金额不能为超过两位小数");
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		setContentView(contentView);
	}

	public PriceInfoDialog setRatio(float ratio) {
		widthRatio = ratio;
		return this;
	}

	/**
	 * A 0 leaves that dimension unchanged, so setSize(w, 0) alters only the width.
	 */
	public PriceInfoDialog setSize(int width, int height) {
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		if (width != 0) {
			params.width = width;
		}
		if (height != 0) {
			params.height = height;
		}

		return this;
	}

	public PriceInfoDialog setConfirmListener(OnConfirmListener listener) {
		this.confirmListener = listener;
		return this;
	}

	public PriceInfoDialog setTitle(String title) {
		titleView.setText(title);
		return this;
	}

	public PriceInfoDialog setFlag(boolean flag) {
		this.flag = flag;
		return this;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_cancel) {
			PriceInfoDialog.this.dismiss();
		} else if (view.getId() == R.id.btn_ok) {
			// Checks run in this order: reason, empty price, then a price without a digit other
			// than 0 ("0", "0.00" or a lone "."). The first failure focuses its field and returns.
			String reason = reasonEdit.getText().toString().trim();
			String price = priceEdit.getText().toString().trim();

			if (TextUtils.isEmpty(reason)) {
				reasonEdit.requestFocus();
				((BaseActivity) context).showMessage("请输入原因");
				return;
			} else if (TextUtils.isEmpty(price)) {
				priceEdit.requestFocus();
				((BaseActivity) context).showMessage("请输入金额");
				return;
			} else if (!price.matches(".*[1-9].*")) {
				priceEdit.requestFocus();
				((BaseActivity) context).showMessage("金额不能为0");
				return;
			} else {
				try {
					Float.valueOf(price);
				} catch (Exception e) {
				}
			}

			// OK never dismisses the dialog; the listener receives it and decides when to close
			// it.
			if (confirmListener != null) {
				confirmListener.onConfirm(PriceInfoDialog.this, reason, price, flag);
			}
		}
	}
}
