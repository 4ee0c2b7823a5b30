package com.velrino.zonealarm.mobilesecurity.fragments.Abstract;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velrino.zonealarm.mobilesecurity.Activities.MainActivity;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;
import com.velrino.zonealarm.mobilesecurity.callbacks.AnalyticsTracker;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;

/**
 * Base of the screens that MainActivity hosts. The host, the app utilities and the analytics
 * tracker are set when the fragment is attached; each resume reports the screen by its name.
 */
public abstract class MainActivityFragment extends Fragment {
    protected MainActivity activity;
    protected AppUtils utils;
    protected Tracker tracker;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
        utils = AppUtils.getInstance();
        tracker = ZaApplication.getTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.setScreenName(getScreenName());
        AnalyticsTracker.sendHit(new HitBuilders.ScreenViewBuilder().build());
    }

    protected abstract String getScreenName();
}
