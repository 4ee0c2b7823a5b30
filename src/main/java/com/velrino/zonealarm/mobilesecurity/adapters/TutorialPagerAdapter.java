package com.velrino.zonealarm.mobilesecurity.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Serves the supplied fragments in list order. getCount() returns the list size and getItem(position) returns
 * the fragment at that index.
 */
public class TutorialPagerAdapter extends FragmentStatePagerAdapter
{
    //region Fragments displayed in the pager
    private ArrayList<Fragment> fragments = new ArrayList<>();

    //endregion

    //region Constructor
    public TutorialPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments)
    {
        super(fm);
        // The caller's list replaces the empty default and is kept by reference, so later changes
        // by the caller show up here. A null list makes getCount() and getItem() throw.
        this.fragments = fragments;
    }

    //endregion

    //region Pager methods

    @Override
    public int getCount()
    {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        // position must lie in 0..size-1, otherwise get throws IndexOutOfBoundsException.
        return this.fragments.get(position);
    }

    // Saved pager state is ignored
    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {
    }
    //endregion
}
