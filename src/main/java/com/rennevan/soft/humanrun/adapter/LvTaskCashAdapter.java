/*
 * Adapts a list of amount entries into rows of lv_item_taskcash_detail, reusing row views through
 * a ViewHolder kept in each view's tag. getCount and getItem read straight from the list in mData,
 * and setData swaps that list and asks the ListView to redraw. Each row shows the entry's name and
 * value with a currency suffix, plus a checked or unchecked icon picked from its isFinal flag.
 * When the entry carries children, getView also shows an indented divider and a nested list for
 * them.
 */
package com.rennevan.soft.humanrun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.humanrun.worker.R;

import com.rennevan.soft.humanrun.entity.OrderAmountInfo;

import java.util.List;

/**
 * Binds OrderAmountInfo rows; a row with a non-empty sub-list also shows that list in a nested
 * ListView through ItemInfoAdapter.
 */
public class LvTaskCashAdapter extends BaseAdapter {

    /**
     * Backing list; getCount and getItem index it with no null check, so it must be non-null
     * whenever the ListView asks for rows.
     */
    private List<OrderAmountInfo> mData;
    private Context mContext;
    /**
     * 15dp converted to pixels for this display once, in the constructor; at density 2.0
     * applyDimension returns 30.0 and the field holds 30.
     */
    private int leftMargin;

    /**
     * Caches one inflated row's child views so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        private TextView tv_title;
        private TextView tv_cash;
        private ImageView iv_checked;
        private View v_line;
        private ListView lv_container;
    }

    public LvTaskCashAdapter(Context mContext, List<OrderAmountInfo> mData) {
        this.mData = mData;
        this.mContext = mContext;
        leftMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15,
                mContext.getResources().getDisplayMetrics());
    }

    /**
     * Replaces the list and triggers a rebind of the visible rows through getView.
     */
    public void setData(List<OrderAmountInfo> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than entry identity.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderAmountInfo item = mData.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, which is what the InflateParams lint suppression above
            // covers.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.lv_item_taskcash_detail, null);
            viewHolder.lv_container = (ListView) convertView
                    .findViewById(R.id.lv_container);
            viewHolder.tv_title = (TextView) convertView
                    .findViewById(R.id.tv_title);
            viewHolder.tv_cash = (TextView) convertView
                    .findViewById(R.id.tv_cash);
            viewHolder.v_line = convertView.findViewById(R.id.v_line);
            viewHolder.iv_checked = (ImageView) convertView
                    .findViewById(R.id.iv_checked);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 修改左边距
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.v_line
                .getLayoutParams();

        // Both branches assign the margin and the visibilities because a recycled row may still
        // carry the other branch's settings.
        if (item.getList() == null || item.getList().size() == 0) {
            params.leftMargin = 0;
            viewHolder.v_line.setVisibility(View.GONE);
            viewHolder.lv_container.setVisibility(View.GONE);
        } else {
            params.leftMargin = leftMargin;
            viewHolder.v_line.setVisibility(View.VISIBLE);
            viewHolder.lv_container.setVisibility(View.VISIBLE);
            // A new nested adapter is built on every bind, since a recycled row may have shown
            // another entry's children.
            viewHolder.lv_container.setAdapter(new ItemInfoAdapter(mContext, item.getList()));
        }

        viewHolder.tv_title.setText(item.getName());
        viewHolder.tv_cash.setText(item.getValue() + "元");

        // Only the exact strings YES and NO change the icon; any other value leaves the image the
        // row already had.
        if (item.getIsFinal().equals("YES")) {
            viewHolder.iv_checked.setImageResource(R.drawable.icon_checked);
        } else if (item.getIsFinal().equals("NO")) {
            viewHolder.iv_checked.setImageResource(R.drawable.icon_unchecked);
        }

        return convertView;
    }

}
