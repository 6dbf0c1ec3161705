/*
 * setData stores the titles and rebuilds the tabs inside one horizontal LinearLayout, which is the
 * scroll view's only child. The selected position lives in mCurrentIndex. Set it with
 * setCurrentIndex before setData to preselect a tab, because the rebuild styles the tabs from it
 * and then reports it to the listener. A tapped tab goes through setTabItem, which restyles the
 * old and new tabs, scrolls, and notifies the listener. The rebuild and onScrollChanged both
 * decide whether the arrow shows.
 */
package com.rennevan.soft.humanrun.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.rennevan.applib.AppContext;
import com.rennevan.soft.humanrun.entity.WorkType;

import java.util.List;

/**
 * Horizontal tab strip built from a list of WorkType titles. An optional arrow image shows while
 * more tabs lie to the right.
 */
@SuppressLint("NewApi")
public class TabsView extends HorizontalScrollView {

	/**
	 * Receives the selected position after every rebuild and on each change made through
	 * setTabItem.
	 */
	public interface OnListener {
		public abstract void itemClick(int position);
	}

	/**
	 * Up to this many tabs share the screen width equally. With more, each tab sizes to its title
	 * and the strip scrolls.
	 */
	private final static int MAX_LINE_COUNT = 3;

	private ImageView iv_arrow;
	private int mCurrentIndex;
	private List<WorkType> mData;

	private LayoutInflater mInflater;
	private OnListener mListener;
	private LinearLayout vg_container;

	public TabsView(Context context) {
		super(context);
		init(context);
	}

	public TabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TabsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TabsView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * Child 0 of a tab is its title and child 1 its indicator. INVISIBLE rather than GONE keeps
	 * the indicator's space, so a tab keeps its size when deselected.
	 */
	private void changeTabStyle(ViewGroup vg, boolean selected) {
		vg.getChildAt(1).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

		TextView tv = (TextView) vg.getChildAt(0);
		tv.setTextColor(getResources().getColor(
				selected ? R.color.com_orange : R.color.com_gray));
		tv.setBackgroundColor(Color.WHITE);
	}

	@SuppressLint("InflateParams")
	private void createTabItem() {
		if (mData == null)
			return;

		// 定义每个项的布局和文字
		int count = mData.size();
		FrameLayout.LayoutParams lp = null;
		int lineWidth = 0;
		int itemWidthSpec = 0;
		if (count > MAX_LINE_COUNT) {
			lineWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 25, getContext()
							.getResources().getDisplayMetrics());
			itemWidthSpec = LayoutParams.WRAP_CONTENT;
			lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
		} else {
			// Example: on a 1080-pixel screen, three tabs get 360 pixels each.
			itemWidthSpec = (int) ((float) AppContext.getScreen().getWidthPixels() / count);
			lp = new FrameLayout.LayoutParams(itemWidthSpec, LayoutParams.MATCH_PARENT);
		}
		vg_container.removeAllViews();

		ViewGroup item = null;
		int bWidth = 0;
		int itemWidth = 0;
		TextView tv_item = null;
		for (int index = 0; index < count; index++) {
			item = (ViewGroup) mInflater.inflate(R.layout.tb_item_view, null);
			tv_item = (TextView) item.getChildAt(0);
			tv_item.setText(mData.get(index).getTitle());
			// The position is stored as the tag so the click handler can read back which tab was
			// tapped.
			item.setTag(index);
			// 当前选中项显示选中样式
			if (mCurrentIndex == index) {
				changeTabStyle(item, true);
			} else {
				changeTabStyle(item, false);
			}

			item.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					setTabItem(Integer.valueOf(v.getTag().toString()));
				}
			});
			// 宽度自适应时按文字宽度加两侧边距计算项宽
			if (itemWidthSpec == LayoutParams.WRAP_CONTENT) {
				Rect bounds = new Rect();
				tv_item.getPaint().getTextBounds(mData.get(index).getTitle(), 0, mData.get(index).getTitle().length(), bounds);
				// Example: a 100-pixel title with 25dp margins at density 2 (50 pixels each) gives
				// 100 + 2 × 50 = 200 pixels, which is also set as the indicator's width.
				bWidth = bounds.width() + lineWidth * 2;
				item.getChildAt(1).getLayoutParams().width = bWidth;
				lp.width = bWidth;
			}
			// itemWidth adds up lp.width for each tab; the arrow check below compares that total
			// with the screen width.
			itemWidth += lp.width;
			vg_container.addView(item, lp);
		}

		// The arrow, if one is set, shows only when the scrollable tabs are wider than the screen.
		if (iv_arrow != null) {
			if (count > MAX_LINE_COUNT && itemWidth > AppContext.getScreen().getWidthPixels()) {
				iv_arrow.setVisibility(View.VISIBLE);
			} else {
				iv_arrow.setVisibility(View.GONE);
			}
		}

		// An empty list adds no tabs, but the listener is still told the current index.
		if (mListener != null) {
			mListener.itemClick(mCurrentIndex);
		}
	}

	private void init(Context context) {
		mInflater = LayoutInflater.from(context);

		// The container wraps its content in width, so it can grow wider than the screen and be
		// scrolled.
		vg_container = new LinearLayout(context);
		vg_container.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		vg_container.setOrientation(LinearLayout.HORIZONTAL);
		addView(vg_container);
	}

	public int getCurrentIndex() {
		return this.mCurrentIndex;
	}

	public void initData() {
		createTabItem();
	}

	/**
	 * 滚动回调 当所有项的宽度大于屏幕宽度时出现箭头图标
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (this.iv_arrow != null) {
			// Example: with a 1500-pixel container on a 1080-pixel screen, the arrow shows at l =
			// 0 and while scrolling, and hides at l = 420, the right end.
			if (vg_container.getWidth() <= AppContext.getScreen().getWidthPixels()) {
				this.iv_arrow.setVisibility(View.GONE);
			} else {
				if (l == 0) {
					this.iv_arrow.setVisibility(View.VISIBLE);
				} else if (vg_container.getWidth() - l == AppContext.getScreen().getWidthPixels()) {
					this.iv_arrow.setVisibility(View.GONE);
				} else {
					this.iv_arrow.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void setArrow(ImageView iv_arrow) {
		this.iv_arrow = iv_arrow;
	}

	public void setCurrentIndex(int index) {
		this.mCurrentIndex = index;
	}

	public void setData(List<WorkType> data) {
		this.mData = data;
		initData();
	}

	public void setOnListener(OnListener listener) {
		this.mListener = listener;
	}

	public void setTabItem(int index) {
		// Reselecting the current tab does nothing and does not notify the listener.
		if (index == mCurrentIndex)
			return;
		// 切换到上一个选项的默认样式
		if (mCurrentIndex != -1) {
			// An mCurrentIndex of -1 means no tab was selected, so none is unstyled.
			ViewGroup lastItem = (ViewGroup) vg_container
					.getChildAt(mCurrentIndex);
			changeTabStyle(lastItem, false);
		}
		// 切换当前选项的样式
		if (index != -1) {

			ViewGroup currentItem = (ViewGroup) vg_container
					.getChildAt(index);
			changeTabStyle(currentItem, true);
			// Scrolls by this tab's width times its index. That is its left edge when all tabs
			// share one width, for example 360 × 2 = 720 pixels for the third tab.
			smoothScrollTo(currentItem.getLayoutParams().width * index, 0);
		}

		if (mListener != null) {
			// The listener runs before mCurrentIndex is updated, so getCurrentIndex inside the
			// callback still returns the previous tab.
			mListener.itemClick(index);
		}

		mCurrentIndex = index;
	}
}
