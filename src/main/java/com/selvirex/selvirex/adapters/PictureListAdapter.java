/*
 * Serves a ViewPager from a list of ready-made ImageViews: each page is the ImageView at that
 * position, added to the pager when it is shown and removed when it is destroyed. setData replaces
 * the whole list and notifies the pager, and getItemPosition makes every existing page count as
 * changed so the new views show.
 */
package com.selvirex.selvirex.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class PictureListAdapter extends PagerAdapter {

    @NonNull
    private List<ImageView> viewList = new ArrayList<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same ImageView instance is added each time, so it must not already be attached to
        // another parent.
        ImageView view = viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    /**
     * A null or empty list clears all pages.
     */
    public void setData(@Nullable List<ImageView> data) {
        viewList.clear();
        if (data != null && !data.isEmpty())
            viewList.addAll(data);
        notifyDataSetChanged();

    }

    @NonNull
    List<ImageView> getData() {
        if (viewList == null)
            viewList = new ArrayList<>();

        return viewList;
    }

    // Forces the pager to rebuild every page when the data changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's key object is its view, because instantiateItem returns the view itself.
        return view == object;
    }

}
