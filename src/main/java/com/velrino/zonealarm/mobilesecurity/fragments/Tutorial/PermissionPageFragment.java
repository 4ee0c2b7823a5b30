package com.velrino.zonealarm.mobilesecurity.fragments.Tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrino.zonealarm.mobilesecurity.Activities.ActivityTutorial;
import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsRegistry;
import com.velrino.zonealarm.mobilesecurity.callbacks.PermissionStateListener;

import ru.megafon.antivzlom.R;

/**
 * A tutorial page asking for one permission, in the manner of SmsPermissionFragment: allow, or
 * maybe later to go on. The last page also carries the tap-to-finish content.
 */
abstract class PermissionPageFragment extends Fragment implements PermissionStateListener, TutorialStepListener {
    private final int step;
    private final int trackingId;
    private final int titleId;
    private final int messageId;
    protected ActivityTutorial activity;
    private Button allowButton;
    private TextView maybeLater;
    private LinearLayout layout;
    private TutorialViewController tapToFinishController;

    PermissionPageFragment(int step, int trackingId, int titleId, int messageId) {
        this.step = step;
        this.trackingId = trackingId;
        this.titleId = titleId;
        this.messageId = messageId;
    }

    /** Asks the user for the permission; the result comes back to ActivityTutorial. */
    protected abstract void requestPermission();

    protected abstract boolean isGranted();

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        activity = (ActivityTutorial) act;
    }

    @Override
    public void setFromSettings(boolean fromSettings) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("last_fragment", true);
        bundle.putBoolean("FROM_SETTINGS", fromSettings);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_permission, container, false);
        ((TextView) v.findViewById(R.id.permissionTitle)).setText(titleId);
        ((TextView) v.findViewById(R.id.permissionMessage)).setText(messageId);
        allowButton = v.findViewById(R.id.permissionButton);
        maybeLater = v.findViewById(R.id.maybeLater);
        layout = v.findViewById(R.id.layout);
        allowButton.setOnClickListener(b -> {
            AnalyticsRegistry.getInstance().trackAllowClicked(trackingId);
            requestPermission();
        });
        maybeLater.setOnClickListener(b -> {
            AnalyticsRegistry.getInstance().trackMaybeLaterClicked(trackingId);
            if (tapToFinishController != null) {
                slideOutTutorial();
            } else {
                activity.goToNextPage(TutorialFragmentManager.getInstance().getFragmentIndex(step));
            }
        });
        Button finish = v.findViewById(R.id.tapToFinish);
        finish.setOnClickListener(b -> TutorialViewController.finishTutorial(activity));
        if (getArguments() != null && getArguments().getBoolean("last_fragment")) {
            tapToFinishController = new TutorialViewController(v.findViewById(R.id.tapToFinishView),
                    v.findViewById(R.id.allSetTV), finish, this, getArguments().getBoolean("FROM_SETTINGS", false));
        }
        onPermissionStateChanged();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsRegistry.getInstance().trackScreenShown(trackingId);
    }

    @Override
    public void onPermissionStateChanged() {
        if (allowButton != null && isGranted()) {
            allowButton.setText(R.string.granted);
            maybeLater.setVisibility(View.GONE);
            if (tapToFinishController != null) {
                tapToFinishController.show(activity);
            }
        }
    }

    @Override
    public void onFinished() {
        onPermissionStateChanged();
    }

    @Override
    public void slideOutTutorial() {
        tapToFinishController.slideOutTutorial(activity, maybeLater, layout);
    }

    @Override
    public void hideLayout() {
        layout.setVisibility(View.GONE);
        maybeLater.setVisibility(View.GONE);
    }

    @Override
    public boolean isLayoutHidden() {
        return layout.getVisibility() == View.GONE;
    }

    @Override
    public boolean isFinishStep() {
        return tapToFinishController != null;
    }
}
