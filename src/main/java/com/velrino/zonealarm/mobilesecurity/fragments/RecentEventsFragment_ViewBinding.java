/*
 * Binds the RecyclerView with id my_recycler_view into the fragment's mRecyclerView field when
 * constructed, and clears that field again on unbind.
 */
package com.velrino.zonealarm.mobilesecurity.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.megafon.antivzlom.R;

public class RecentEventsFragment_ViewBinding implements Unbinder {
    private RecentEventsFragment target;

    public RecentEventsFragment_ViewBinding(RecentEventsFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.my_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        RecentEventsFragment target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
