/*
 * Shows the tutorial step that asks for permission to receive SMS and reacts when that permission
 * changes. Arguments from setFromSettings make it the last, finish step; only then is a
 * TutorialViewController built, and whether it exists steers the granted, maybe-later and restore
 * paths. Permission is checked through SmsPermissionHelper against the attached ActivityTutorial,
 * saved as a code from 1 to 3 and replayed in onActivityCreated. The TutorialStepListener methods
 * expose this page's layout and finish-step status.
 */
package com.velrino.zonealarm.mobilesecurity.fragments.Tutorial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrino.zonealarm.mobilesecurity.Activities.ActivityTutorial;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsRegistry;
import com.velrino.zonealarm.mobilesecurity.callbacks.PermissionStateListener;
import com.velrino.zonealarm.mobilesecurity.sms.SmsPermissionHelper;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.util.PermissionRequests;
import com.velrino.zonealarm.mobilesecurity.util.UiUtils;

import ru.megafon.antivzlom.R;

public class SmsPermissionFragment extends Fragment implements PermissionStateListener, TutorialStepListener {
    private static final String TAG = "SmsPermissionFragment";

    private ActivityTutorial activity;
    @BindView(R.id.smsPermissionButton)
    Button smsPermissionButton;
    @BindView(R.id.maybeLater)
    TextView maybeLater;
    @BindView(R.id.layout)
    LinearLayout layout;

    @BindView(R.id.tapToFinishView)
    LinearLayout tapToFinishView;
    @BindView(R.id.allSetTV)
    TextView allSet;
    @BindView(R.id.tapToFinish)
    Button finish;
    /**
     * Non-null only when the arguments mark this as the last fragment; null on every other
     * tutorial position.
     */
    private TutorialViewController tapToFinishController;

    public static SmsPermissionFragment newInstance() {
        return new SmsPermissionFragment();
    }


    /**
     * Replaces any earlier arguments. last_fragment is always true, so any call makes this the
     * finish step; fromSettings goes on to the controller.
     */
    @Override
    public void setFromSettings(boolean fromSettings) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("last_fragment", true);
        bundle.putBoolean("FROM_SETTINGS", fromSettings);
        this.setArguments(bundle);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sms_permission, container, false);
        ButterKnife.bind(this, v);

        // Arguments survive fragment recreation, so the controller is rebuilt here on every view
        // creation, before onActivityCreated may need it for saved state 3.
        if (getArguments() != null && getArguments().getBoolean("last_fragment")) {
            boolean fromSettings = getArguments().getBoolean("FROM_SETTINGS", false);
            tapToFinishController = new TutorialViewController(tapToFinishView, allSet, finish, this, fromSettings);
        }

        // When this boolean resource is true, the image is shown and the spacing is adjusted once
        // layout runs.
        if (getResources().getBoolean(R.bool.tutorialSmsImage)) {
            v.findViewById(R.id.tutorialSmsImage).setVisibility(View.VISIBLE);
            setupButtonPadding(v);
        }


        return v;
    }

    /**
     * Runs on each layout pass until UiUtils.isTextFitting returns true, then applies the changes
     * once and unregisters itself, so they are never applied twice.
     */
    private void setupButtonPadding(View v) {
        final View smsTitle = v.findViewById(R.id.smsPermissionSubtitle);
        //scale down text size so it won't go outside the text view
        smsPermissionButton.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if(UiUtils.isTextFitting(smsPermissionButton, activity, R.dimen.tutorial_storage_allow_button_vertical_padding, R.dimen.tutorial_storage_allow_button_vertical_padding)) {
                            smsTitle.setPaddingRelative(smsTitle.getPaddingStart(), AppUtils.getInstance().dpToPx(10), smsTitle.getPaddingEnd(), AppUtils.getInstance().dpToPx(5));
                            // The text size is read in pixels, converted to dp and lowered by
                            // 1.75, so for example 16 becomes 14.25, then set through
                            // setTextSize(float), which reads the value as sp.
                            float currTextSize = UiUtils.pxToDp(activity, smsPermissionButton.getTextSize());
                            smsPermissionButton.setTextSize(currTextSize - 1.75f);
                            int hPadding = AppUtils.getInstance().dpToPx(25);
                            int vPadding = AppUtils.getInstance().dpToPx(3);
                            // Start and end padding shrink by 25 dp and top and bottom padding by
                            // 3 dp, measured from the button's current padding.
                            smsPermissionButton.setPaddingRelative(smsPermissionButton.getPaddingStart() - hPadding, smsPermissionButton.getPaddingTop() - vPadding,
                                    smsPermissionButton.getPaddingEnd() - hPadding, smsPermissionButton.getPaddingBottom() - vPadding);
                            smsPermissionButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                    }
                });
    }

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        AppLogger.verbose("onAttach - context");

        if (!(context instanceof ActivityTutorial)) {
            throw new RuntimeException(context.toString() + " Must be of ActivityTutorial class");
        }

        activity = (ActivityTutorial) context;
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        AppLogger.verbose("onAttach - activity");

        if (!(act instanceof ActivityTutorial)) {
            throw new RuntimeException(act.toString() + " Must be of ActivityTutorial class");
        }

        activity = (ActivityTutorial) act;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (activity != null) {
            if (SmsPermissionHelper.hasReceiveSmsPermission(activity)) {
                if (tapToFinishController != null) {
                    savedInstanceState.putInt("fragment_state", 3);
                } else {
                    savedInstanceState.putInt("fragment_state", 2);
                }
            } else {
                savedInstanceState.putInt("fragment_state", 1);
            }
        } else {
            AppLogger.warn("Tutorial activity is null");
            savedInstanceState.putInt("fragment_state", 1);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing key reads as 0 and, like 1, falls to the default branch, leaving the freshly
        // inflated views unchanged.
        if (savedInstanceState != null) {
            switch (savedInstanceState.getInt("fragment_state")) {
                case 2:
                    showGrantedState();
                    break;

                case 3:
                    // Code 3 is saved only when the controller existed, and the same arguments
                    // rebuild it in onCreateView, so it is set here.
                    tapToFinishController.show((Activity) activity);
                    break;

                default:
                    break;
            }
        }
    }


    @Override
    public void onResume() {
        AppLogger.info(TAG + " - onResume");
        super.onResume();
        AnalyticsRegistry.getInstance().trackScreenShown(14);

    }

    @OnClick(R.id.smsPermissionButton)
    public void askForSmsPermissions() {
        AnalyticsRegistry.getInstance().trackAllowClicked(14);
        // The listener passed in opens the app settings screen through UiUtils.openAppSettings
        // with the current getActivity().
        PermissionRequests.promptSmsPermission(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UiUtils.openAppSettings(getActivity());
            }
        }, null);
    }

    @Override
    public void onPermissionStateChanged() {
        // Nothing happens unless an activity is attached and the receive-SMS permission is
        // actually held.
        if (activity != null && SmsPermissionHelper.hasReceiveSmsPermission(activity)) {
            showGrantedState();
            // granted on the last page: the finish content, as saved state 3 shows it
            if (tapToFinishController != null) {
                tapToFinishController.show(activity);
            }
        }
    }


    /**
     * Posts through runOnUiThread so it works from any thread; with no attached activity it does
     * nothing.
     */
    private void showGrantedState() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    smsPermissionButton.setText(R.string.granted);
                    maybeLater.setVisibility(View.GONE);
                }
            });
        }
    }

    @OnClick(R.id.maybeLater)
    public void maybeLaterClicked() {
        if (activity != null) {
            AnalyticsRegistry.getInstance().trackMaybeLaterClicked(14);
            // On the finish step the page slides out instead of moving on; otherwise the tutorial
            // jumps to the page index that TutorialFragmentManager returns for step 2.
            if (tapToFinishController != null) {
                slideOutTutorial();
            } else {
                activity.goToNextPage(TutorialFragmentManager.getInstance().getFragmentIndex(2));
            }
        }
    }

    @OnClick(R.id.tapToFinish)
    public void startScan() {
        TutorialViewController.finishTutorial(activity);
    }

    /**
     * Relies on tapToFinishController being set; the maybe-later path checks that before calling
     * here.
     */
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

    /**
     * Re-runs the permission check, so finishing a step shows the granted or finish state if the
     * permission is held by then.
     */
    @Override
    public void onFinished() {
        onPermissionStateChanged();
    }

}
