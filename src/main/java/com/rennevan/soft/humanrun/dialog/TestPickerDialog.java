/*
 * Builds a dialog with two wheels side by side: a number from 1 to 30 and a unit of hours or days,
 * both starting at their first entry. Only the one-argument constructor inflates the layout and
 * sets up the wheels, so setLayoutParams needs a dialog built that way. getInstance wraps that
 * constructor with a centred, half-dimmed, cancelable window sized to the screen.
 */
package com.rennevan.soft.humanrun.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.humanrun.worker.R;

import com.pickerview.lib.ArrayWheelAdapter;
import com.pickerview.lib.NumericWheelAdapter;
import com.pickerview.lib.WheelView;
import com.rennevan.applib.MainApp;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class TestPickerDialog extends Dialog {
	
	
	private WheelView wv_value;
	private WheelView wv_unit;
	
	private ViewGroup vg_container;
	
	/**
	 * Unit labels for wv_unit in wheel order: index 0 is hours, index 1 is days.
	 */
	private ArrayList<String> items;
	
	public TestPickerDialog(Context context) {
		super(context, R.style.RoundProgressDialog_Theme);
		init(context);
	}

	protected TestPickerDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public TestPickerDialog(Context context, int theme) {
		super(context, theme);
	}

	private void init(Context context){
		vg_container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_test_picker, null);
		wv_value=(WheelView) vg_container.findViewById(R.id.wv_value);
		wv_unit=(WheelView) vg_container.findViewById(R.id.wv_unit);
		
		items=new ArrayList<>();
		items.add("小时");
		items.add("天");
		// getDimension gives a pixel value as a float; it is truncated and shared by both wheels.
		int textsize=(int) context.getResources().getDimension(R.dimen.com_xbig_fontsize2);
		wv_value.TEXT_SIZE=textsize;
		wv_unit.TEXT_SIZE=textsize;
		wv_value.setVisibleItems(3);
		wv_unit.setVisibleItems(3);
		wv_value.setAdapter(new NumericWheelAdapter(1, 30));
		wv_unit.setAdapter(new ArrayWheelAdapter<>(items));
		// Index 0 selects the value 1 and the hours unit.
		wv_value.setCurrentItem(0);
		wv_unit.setCurrentItem(0);
		
		setContentView(vg_container);
	}
	
	public TestPickerDialog setCancel(boolean flag){
		this.setCancelable(flag);
		return this;
	}
	public TestPickerDialog setCancelByOutside(boolean flag) {
		this.setCanceledOnTouchOutside(flag);
		return this;
	}
	
	/**
	 * A zero argument keeps that dimension unchanged, so setLayoutParams(0, h) changes only the
	 * height.
	 */
	public TestPickerDialog setLayoutParams(int w, int h) {
		ViewGroup.LayoutParams params = vg_container.getLayoutParams();
		if (w != 0) {
			params.width = w;
		}
		if (h != 0) {
			params.height = h;
		}
		return this;
	}
	
	public static TestPickerDialog getInstance(Context context){
		TestPickerDialog dialog = new TestPickerDialog(context);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER; 
		lp.dimAmount=0.5f;
		dialog.getWindow().setAttributes(lp);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// Width is five sevenths of the screen, e.g. 1080 px gives 771. Height is 200 dp converted
		// to pixels, e.g. 600 at density 3.
		dialog.setLayoutParams(
			(int)(MainApp.getScreen().getWidthPixels()/7f*5f),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, context.getResources().getDisplayMetrics()));
		return dialog;
	}
	
	
}
