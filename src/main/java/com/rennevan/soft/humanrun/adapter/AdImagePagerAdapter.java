/*
 * Supplies a ViewPager with one image page per URL in a list. instantiateItem inflates a fresh
 * ImageView, starts an asynchronous load through the shared ImageLoader, adds the view to the
 * container and returns the view itself as the page key. isViewFromObject matches that key by
 * identity, and destroyItem removes it. setImageUrls swaps the list, and because getItemPosition
 * answers POSITION_NONE, every existing page is torn down and rebuilt from the new list.
 */
package com.rennevan.soft.humanrun.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.humanrun.worker.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.phone.DensityUtil;

import java.util.List;

public class AdImagePagerAdapter extends PagerAdapter
{
	private List<String> imageUrls;
	private LayoutInflater inflater;
	private OnAdClickListener clickListener;
	
	public interface OnAdClickListener
	{
		public void onAdClick(int position);
	}

	public AdImagePagerAdapter(List<String> urls, Context context)
	{
		this.imageUrls = urls;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		// Null and empty lists both yield zero pages.
		if (imageUrls != null && imageUrls.size() != 0)
			return imageUrls.size();
		return 0;
	}

	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position)
	{
		ImageView imageView = (ImageView) inflater.inflate(R.layout.pv_item_ad, null);
		String url = imageUrls.get(position);
		// An empty or null URL leaves the layout's own image in place.
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, imageView, DensityUtil.getImageOptions());
		}
		// A click handler is attached only if a listener is present when the page is built, and it
		// reports this page's position.
		if (clickListener != null) {
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickListener.onAdClick(position);
				}
			});
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	public void setImageUrls(List<String> urls)
	{
		this.imageUrls = urls;
		this.notifyDataSetChanged();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
