package com.velrino.zonealarm.mobilesecurity.fragments.Tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrino.zonealarm.mobilesecurity.Activities.ActivityTutorial;

import ru.megafon.antivzlom.R;

/**
 * Last tutorial page when no permission page was added: one tap ends the tutorial. Opened from
 * the settings screen it skips the registration and the first scan.
 */
public class FinishTutorialFragment extends Fragment {
    private static final String SKIP_KEY = "FROM_SETTINGS";

    public static FinishTutorialFragment newInstance(boolean showWithSkip) {
        FinishTutorialFragment fragment = new FinishTutorialFragment();
        Bundle args = new Bundle();
        args.putBoolean(SKIP_KEY, showWithSkip);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_finish_tutorial, container, false);
        v.findViewById(R.id.finishTutorialButton).setOnClickListener(button -> {
            TutorialViewController.setSkipRegistration(getArguments().getBoolean(SKIP_KEY));
            TutorialViewController.finishTutorial((ActivityTutorial) getActivity());
        });
        return v;
    }
}
