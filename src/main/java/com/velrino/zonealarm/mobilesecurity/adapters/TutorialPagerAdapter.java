package com.velrino.zonealarm.mobilesecurity.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.l;
import android.support.v4.app.o;

import java.util.ArrayList;

/**
 * Serves the supplied fragments in list order. b() returns the list size and a(position) returns
 * the fragment at that index.
 */
public class TutorialPagerAdapter extends o
{
    //region Fragments displayed in the pager
    private ArrayList<Fragment> fragments = new ArrayList<>();

    //endregion

    //region Constructor
    public TutorialPagerAdapter(l fm, ArrayList<Fragment> fragments)
    {
        super(fm);
        // The caller's list replaces the empty default and is kept by reference, so later changes
        // by the caller show up here. A null list makes b() and a() throw.
        this.fragments = fragments;
    }

    //endregion

    //region Pager methods

    @Override
    public int b()
    {
        return this.fragments.size();
    }

    @Override
    public Fragment a(int position)
    {
        // position must lie in 0..size-1, otherwise get throws IndexOutOfBoundsException.
        return this.fragments.get(position);
    }

    // Saved pager state is ignored
    @Override
    public void a(Parcelable state, ClassLoader loader)
    {
    }
    //endregion
}
