/*
 * Supplies a ViewPager with a fixed number of pages whose views a PageCallback builds lazily and
 * caches by position. instantiateItem builds a page only when its slot is empty and marks it
 * loaded. setPrimaryItem passes that flag to onPageChanged once and then clears it, so the
 * callback learns whether the shown page was just created. Because retainViews stays false,
 * destroyItem detaches the view and empties its slot, so the page is built again when it next
 * appears.
 */
package com.rennevan.applib.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewPagerAdapter extends PagerAdapter {

    private View[] views;
    private int pageCount;
    private PageCallback listener;
    /**
     * Per-position flag: true from creation until the page is first made primary.
     */
    private boolean[] loaded;
    private boolean retainViews;

    public BaseViewPagerAdapter(Context context, int pageCount, PageCallback listener) {
        this.pageCount = pageCount;
        this.listener = listener;
        views = new View[pageCount];
        loaded = new boolean[pageCount];
        this.retainViews = false;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // Example: the first time position 2 is shown, views[2] is null, so loaded[2] becomes true
        // and createPage(2) fills the slot; on later calls the cached view is reused.
        if (views[position] == null) {
            loaded[position] = true;
            if(listener != null){
                views[position] = listener.createPage(position);
            }
        }
        if (views[position] != null) {
            view = views[position];
            if (view != null) {
                container.addView(views[position]);
            }
        }
        // Returns null when there is no listener or createPage returned null; in that case nothing
        // is added to the container.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        View pageView = views[position];
        if (pageView != null) {
            container.removeView(pageView);
            if (!retainViews) {
                loaded[position] = false;
                views[position] = null;
            }
            if(listener != null){
                listener.onPageRemoved(position);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (views[position] != null) {
            if(listener != null){
                listener.onPageChanged(loaded[position], position);
            }
            // After the first report, later primary calls for the same page pass false until it is
            // destroyed and rebuilt.
            loaded[position] = false;
        }
    }

    public interface PageCallback {

        View createPage(int position);

        void onPageChanged(boolean isNewPosition, int position);

        void onPageRemoved(int position);
    }

}
