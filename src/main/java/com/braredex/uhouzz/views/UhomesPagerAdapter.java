/*
 * A pager adapter that serves a fixed list of fragments by position; the list is held as given, so
 * its size and order decide the page count and page order.
 */
package com.braredex.uhouzz.views;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 底部 tab 页适配器：每个位置一个固定的 Fragment。
 * 用旧的构造，Fragment 仍收到 setUserVisibleHint。
 */
public class UhomesPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public UhomesPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
