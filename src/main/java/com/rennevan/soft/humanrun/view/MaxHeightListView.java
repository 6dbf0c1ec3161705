package com.rennevan.soft.humanrun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView as tall as its rows, but never taller than the height given to setListViewHeight:
 * TaskFragment's filter panel and the cost breakdown's groups (OrderAmountAdapter).
 */
public class MaxHeightListView extends ListView {

	private int listViewHeight = -1;

	public MaxHeightListView(Context context) {
		super(context);
	}

	public MaxHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListViewHeight(int listViewHeight) {
		this.listViewHeight = listViewHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (listViewHeight > -1) {
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(listViewHeight,
					View.MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
