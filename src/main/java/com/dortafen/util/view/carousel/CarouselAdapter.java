/*
 * Serves a fixed list of already-built views as pager pages. instantiateItem adds the view at the
 * given position to the container and returns that view as the page's key. destroyItem removes it
 * again.
 */
package com.dortafen.util.view.carousel;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over the carousel's ready-made page views, one page per view in list order.
 */
public class CarouselAdapter extends PagerAdapter {
    private List<View> views;

    public CarouselAdapter(List<View> views) {
        this.views = views;
    }

    public List<View> getViews() {
        return views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key that instantiateItem returns is the view itself, so identity comparison matches
        // a page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
