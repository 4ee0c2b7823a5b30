/*
 * First tutorial page: it inflates the welcome layout without attaching it to the container and
 * reports an analytics event each time the page resumes.
 */
package com.velrino.zonealarm.mobilesecurity.fragments.Tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsRegistry;

import ru.megafon.antivzlom.R;

public class WelcomeFragment extends Fragment {

    public static WelcomeFragment newInstance() {
        WelcomeFragment fragment = new WelcomeFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.welcome_fragment, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this page reports the event again.
        AnalyticsRegistry.getInstance().reportEvent(10);
    }
}
