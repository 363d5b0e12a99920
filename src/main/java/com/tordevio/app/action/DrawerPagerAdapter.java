package com.tordevio.app.action;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The pages of the navigation drawer: page 0 is the root menu, each later page a submenu. A
 * state adapter, so that a rebuilt drawer shows its new pages rather than restored old ones.
 */
public class DrawerPagerAdapter extends FragmentStatePagerAdapter {
    protected final List<DrawerListFragment> mFragments;

    public DrawerPagerAdapter(Context context, FragmentManager fm, List<DrawerListFragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
