/*
 * Shows two wheels side by side: a number wheel over the bounds 1 and 30, and a unit wheel with
 * two entries, each starting on its first item. create() centres the dialog over a half-dimmed
 * background, lets a touch outside close it, and sizes it to five sevenths of the screen width by
 * 200dp.
 */
package com.rennevan.soft.humanrun.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.humanrun.worker.R;

import com.pickerview.lib.ArrayWheelAdapter;
import com.pickerview.lib.NumericWheelAdapter;
import com.pickerview.lib.WheelView;
import com.rennevan.applib.AppContext;

import java.util.ArrayList;

/*
 * 滚轮选择对话框  
 * */
public class WheelPickerDialog extends Dialog {

	private ViewGroup contentView;
	private WheelView valueWheel;
	private WheelView unitWheel;
	private ArrayList<String> units;

	public WheelPickerDialog(Context context) {
		super(context, R.style.RoundProgressDialog_Theme);
		initView(context);
	}

	public static WheelPickerDialog create(Context context) {
		WheelPickerDialog dialog = new WheelPickerDialog(context);
		WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
		wl.gravity = Gravity.CENTER;
		wl.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(wl);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setSize((int) (AppContext.getScreen().getWidthPixels() / 7.0f * 5),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
						context.getResources().getDisplayMetrics()));
		return dialog;
	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {
		contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_test_picker, null);
		valueWheel = (WheelView) contentView.findViewById(R.id.wv_value);
		unitWheel = (WheelView) contentView.findViewById(R.id.wv_unit);

		units = new ArrayList<String>();
		units.add("小时");
		units.add("天");

		// getDimension returns pixels as a float. The truncated value goes to both wheels so their
		// rows share one text size.
		int textSize = (int) context.getResources().getDimension(R.dimen.com_xbig_fontsize2);
		valueWheel.TEXT_SIZE = textSize;
		unitWheel.TEXT_SIZE = textSize;
		valueWheel.setVisibleItems(3);
		unitWheel.setVisibleItems(3);
		valueWheel.setAdapter(new NumericWheelAdapter(1 , 30));
		unitWheel.setAdapter(new ArrayWheelAdapter<String>(units));

		// Index 0 selects the first entry of each adapter: the lower bound 1 and the first unit.
		valueWheel.setCurrentItem(0);
		unitWheel.setCurrentItem(0);

		setContentView(contentView);
	}

	/**
	 * A 0 keeps that dimension as it was, so setSize(0, h) changes only the height.
	 */
	public WheelPickerDialog setSize(int width, int height) {
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		if (width != 0) {
			params.width = width;
		}
		if (height != 0) {
			params.height = height;
		}

		return this;
	}
}
