/*
 * Draws a row of dot images marking one selected position out of a set count. Callers set the
 * count and starting index, then call initItem to build the dots; changeItem later moves the
 * highlight between the dots already built.
 */
package com.rennevan.soft.humanrun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.humanrun.worker.R;

import com.rennevan.applib.phone.DensityUtil;

public class SelectedPointView extends LinearLayout {

	private int index = 0;
	private Context context;
	private int size = 0;

	public SelectedPointView(Context context) {
		super(context);
		init(context);
	}

	public SelectedPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Only the old and new dots are restyled, so initItem must have built the children and both
	 * indices must fall within them.
	 */
	public void changeItem(int new_index) {
		ImageView iv_old = (ImageView) getChildAt(index);
		iv_old.setImageResource(R.drawable.applib_unselectedflag);

		ImageView iv_new = (ImageView) getChildAt(new_index);
		iv_new.setImageResource(R.drawable.applib_selectedflag);

		index = new_index;
	}

	private void createItems(int left, int top, int right, int bottom) {
		this.removeAllViews();

		// Each dot is a 15dp square, and initItem passes 4dp of side padding.
		int width = (int) DensityUtil.dp2px(15.0F);
		LayoutParams params = new LayoutParams(width, width);
		ImageView iv;
		for (int a = 0; a < size; a++) {
			iv = new ImageView(context);
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setPadding(left, top, right, bottom);
			if (a == index) {
				iv.setImageResource(R.drawable.applib_selectedflag);
			} else {
				iv.setImageResource(R.drawable.applib_unselectedflag);
			}
			this.addView(iv);
		}
	}

	private void init(Context context) {
		this.context = context;
	}

	/**
	 * With fewer than two positions nothing is built, and any earlier dots stay.
	 */
	public void initItem() {
		if (size >= 2) {
			int padding = (int) DensityUtil.dp2px(4.0F);
			createItems(padding, 0, padding, 0);
		}
	}

	/**
	 * Takes effect at the next initItem; dots already shown are not restyled.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
