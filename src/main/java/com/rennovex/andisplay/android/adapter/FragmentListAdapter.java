/*
 * Adapts a caller-supplied list of fragments to a fragment pager: the page count is the list's
 * size and each position returns the fragment stored at that index.
 */
package com.rennovex.andisplay.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {
    /**
     * Kept by reference, not copied, so later changes the caller makes to this list show up in
     * getCount and getItem.
     */
    private List<Fragment> fragments;
    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }
    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }
}
