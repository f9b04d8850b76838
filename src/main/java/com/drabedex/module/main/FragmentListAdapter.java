/*
 * Feeds a caller-supplied list of fragments to a view pager, and reports zero pages when the list
 * is null.
 */
package com.drabedex.module.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.drabedex.module.common.base.BaseFragment;

import java.util.List;

public class FragmentListAdapter extends FragmentStatePagerAdapter {
    private List<BaseFragment> fragments;

    public FragmentListAdapter(FragmentManager fm,List<BaseFragment> list) {
        super(fm);
        this.fragments = list;
    }

    @Override
    public Fragment getItem(int position) {
        // With a null list getCount reports 0, so the pager never asks for an item.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every fragment as gone makes the pager drop and re-create its pages after
        // notifyDataSetChanged, so they follow the current list.
        return POSITION_NONE;
    }

}
