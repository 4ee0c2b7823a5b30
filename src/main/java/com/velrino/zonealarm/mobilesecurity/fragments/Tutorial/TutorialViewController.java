/*
 * Drives the last tutorial screen by revealing the content area, title and next button, either
 * directly or after sliding the icon and top bar apart. It relabels the button when registration
 * is skipped or the stored trial duration is zero. The static finishTutorial then saves the finish
 * preferences and may start the app start sequence. It also opens the main activity and reports
 * completion. Both registration flags are static, so values set by the constructor,
 * setSkipRegistration or showRegistrationText carry over to finishTutorial and to later instances.
 */
package com.velrino.zonealarm.mobilesecurity.fragments.Tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrino.zonealarm.mobilesecurity.Activities.ActivityTutorial;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsRegistry;
import com.velrino.zonealarm.mobilesecurity.callbacks.PermissionStateListener;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.util.AppStartManager;
import com.velrino.zonealarm.mobilesecurity.widgets.ViewAnimator;

import ru.megafon.antivzlom.R;

final class TutorialViewController {
    private final LinearLayout contentLayout;
    private final TextView titleView;
    private final Button nextButton;
    private final PermissionStateListener tutorialFragment;
    /**
     * Only ever set to true, in showRegistrationText, and read when completion is reported.
     */
    private static boolean notRegistered;
    private static boolean skipRegistration;

    TutorialViewController(LinearLayout contentLayout, TextView titleView, Button nextButton,PermissionStateListener tutorialFragment,boolean showFinishTutorialWithSkip) {
        this.contentLayout = contentLayout;
        this.titleView = titleView;
        this.nextButton = nextButton;
        this.tutorialFragment = tutorialFragment;
        // Writes the shared static flag, so the newest instance's value wins.
        skipRegistration = showFinishTutorialWithSkip;
    }

    void slideOutTutorial(final Activity activity, final TextView iconView, LinearLayout topBar) {
        // A null activity skips the animation, the analytics event and showing the content.
        if (activity != null) {
            AnalyticsRegistry.getInstance().reportEvent(17);
            int to = (int) ActivityTutorial.iconTargetY;
            ViewAnimator.animateTranslation(iconView, true, 0, to, 350, 0L, null, null);
            // The icon moves down and the top bar moves up by the same distance over 350 ms. The
            // content appears only from the top bar's end callback.
            ViewAnimator.animateTranslation(topBar, true, 0, -to, 350, 0L, null, new Runnable() {
                @Override
                public void run() {
                    showContent(activity, true);
                }
            });
        }
    }

    void show(Activity activity) {
        AnalyticsRegistry.getInstance().reportEvent(17);
        showContent(activity, false);

    }

    private void showContent(Activity activity, boolean show) {
        tutorialFragment.hideLayout();
        contentLayout.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        showRegistrationText(activity);
        titleView.setVisibility(View.VISIBLE);
        if (show) {
            // Only the animated path fades the button in, from 0 to 1 over 300 ms.
            ViewAnimator.animateAlpha(nextButton, 0.0F, 1.0F, 300, 0, 0L, null, null);
        }
    }


    private void showRegistrationText(Activity activity){
        if(activity!=null) {
            SharedPreferences preferences = activity.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
            // A missing trial value reads as -1, so only a stored 0 or the skip flag relabels the
            // button.
            if (skipRegistration || preferences.getLong(PreferenceKeys.trialDurationKey, -1) == 0) {
                String buttonText = (activity.getResources().getString(R.string.finish_tutorial_not_registered));
                nextButton.setText(buttonText);
                notRegistered = true;
            }
        }

    }


    public static void setSkipRegistration(boolean skipState){
        skipRegistration = skipState;
    }

    static void finishTutorial(ActivityTutorial activity) {
        if (activity != null) {
            SharedPreferences preferences = activity.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(PreferenceKeys.shouldShowTutorialKey, false);
            // Without skip, the scan-after-tutorial flag joins the same commit and the start
            // sequence runs; with skip, only the tutorial flag is committed. commit() is
            // synchronous, so the values are stored before the main activity opens.
            if (!skipRegistration) {
                editor.putBoolean(PreferenceKeys.startScanAfterTutorialKey, true).commit();
                AppStartManager.getInstance().start();
            }else{
                editor.commit();
            }
            activity.openMainActivity();
            // Reports true unless showRegistrationText relabelled the button earlier in this
            // process.
            AnalyticsRegistry.getInstance().reportTutorialFinished(!notRegistered);
            AppLogger.info("User has finished tutorial");
        }
    }

}
