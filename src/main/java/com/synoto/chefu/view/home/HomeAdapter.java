/*
 * Feeds a ViewPager from a list of fragments that the caller owns. getItem returns the fragment at
 * a position, and getCount returns the list's size.
 */
package com.synoto.chefu.view.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页 ViewPager 的适配器，每页一个 Fragment。
 */
public class HomeAdapter extends FragmentPagerAdapter {

    /**
     * Kept by reference, not copied, so changes to the caller's list reach getCount.
     */
    private List<Fragment> pages;

    public HomeAdapter(FragmentManager fm, List<Fragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
