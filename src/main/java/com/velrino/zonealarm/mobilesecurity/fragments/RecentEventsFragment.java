package com.velrino.zonealarm.mobilesecurity.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.velrino.zonealarm.mobilesecurity.adapters.EventsAdapter;
import com.velrino.zonealarm.mobilesecurity.fragments.Abstract.MainActivityFragment;
import com.velrino.zonealarm.mobilesecurity.wifidb.EventsDbHelper;

import ru.megafon.antivzlom.R;

/**
 * Timeline of the security events that the app recorded (scans, threats, blocked sites).
 */
public class RecentEventsFragment extends MainActivityFragment {
    RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_recent_events, container, false);
        ButterKnife.bind(this, view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(new EventsAdapter(EventsDbHelper.getInstance().getAllEvents(), activity));
        return view;
    }

    @Override
    protected String getScreenName() {
        return "Recent Events Screen";
    }
}
