package com.velrino.zonealarm.mobilesecurity.fragments.Abstract;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.velrino.zonealarm.mobilesecurity.Activities.AlertActivity;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.callbacks.AnalyticsTracker;

import ru.megafon.antivzlom.R;

/**
 * A threat alert that AlertActivity shows: a message and two buttons. "More details" opens the
 * main screen at the threat's category; closing the alert ends the activity.
 */
public abstract class AlertDialogFragment extends DialogFragment {
    protected TextView message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_dialog, container, false);
        message = view.findViewById(R.id.message);
        updateMessage();
        view.findViewById(R.id.alertCloseButton).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.alertActionButton).setOnClickListener(v -> {
            AppLogger.info(getLogTag() + " - details of alert type " + getDialogType());
            ((AlertActivity) getActivity()).openMainScreen();
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        logShown();
        AnalyticsTracker.setScreenName(getScreenName());
        AnalyticsTracker.sendHit(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected abstract String getScreenName();

    /** The pending alert type this dialog shows: 2 app, 3 SMS. */
    protected abstract int getDialogType();

    protected abstract String getLogTag();

    protected abstract void readArguments(Bundle args);

    protected abstract void updateMessage();

    protected abstract void logShown();
}
