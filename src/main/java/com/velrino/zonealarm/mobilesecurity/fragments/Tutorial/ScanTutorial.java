/*
 * Plays a looping demo scan on a tutorial page: after startScanLoop, a handler tick every 2000 ms
 * starts a 0 to 100 progress animation lasting 1000 ms, and the progress view's state listener
 * switches to the secured look once that animation stops. The scanning flag joins the two halves,
 * so the idle callback acts only after a tick has started a scan. stopScanLoop cancels the pending
 * tick. Both onAttach overloads demand an ActivityTutorial host, which is kept for posting work to
 * the UI thread.
 */
package com.velrino.zonealarm.mobilesecurity.fragments.Tutorial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.AnimationState;
import at.grabner.circleprogress.AnimationStateChangedListener;
import at.grabner.circleprogress.CircleProgressView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velrino.zonealarm.mobilesecurity.Activities.ActivityTutorial;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsRegistry;
import com.skyfishjy.library.RippleBackground;

import ru.megafon.antivzlom.R;

/**
 * Tutorial page that repeatedly plays the scan progress animation and then shows the secured state.
 */

public class ScanTutorial extends Fragment {

    @BindView(R.id.statusCircle)
    ImageView statusCircle;

    @BindView(R.id.statusIcon)
    ImageView statusIcon;

    @BindView(R.id.scan_content)
    RippleBackground rippleBackground_scan;

    @BindView(R.id.progressbar)
    CircleProgressView progressBar;

    @BindView(R.id.progressbarView)
    FrameLayout progressbarView;

    @BindView(R.id.secured)
    RippleBackground rippleBackground_Secured;

    @BindView(R.id.tutorialScanLiner)
    View titleLiner;

    @BindView(R.id.titleTextView)
    TextView titleText;

    @BindView(R.id.subtitleTextView)
    TextView subtitleText;

    private ActivityTutorial activity;
    private Handler handler = new Handler();
    private Runnable scanRunnable = null;
    /**
     * Any state other than ANIMATING counts as the end of an animation; onProgressIdle then
     * ignores it unless a scan is in progress.
     */
    private AnimationStateChangedListener animationListener = new AnimationStateChangedListener() {
        @Override
        public void onAnimationStateChanged(AnimationState state) {
            if (!state.equals(AnimationState.ANIMATING))
                onProgressIdle();
        }
    };

    /**
     * True from the start of a scan tick until onProgressIdle shows the secured state; it keeps
     * idle callbacks outside a scan from touching the views.
     */
    boolean scanning = false;

    public static ScanTutorial newInstance() {
        return new ScanTutorial();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scan_tutorial, container, false);
        ButterKnife.bind(this, v);

        progressBar.setOnAnimationStateChangedListener(animationListener);

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        AnalyticsRegistry.getInstance().trackScreenShown(11);
    }

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        AppLogger.verbose("onAttach - context");

        // Fails fast when the host is not an ActivityTutorial, so activity is either null or of
        // that type.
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

    /**
     * Both ripples start animating here, and later only their visibility changes. The first tick
     * comes 2000 ms after this call and each tick reposts itself, so ticks continue until
     * stopScanLoop; a repeat call replaces the stored runnable, and stopScanLoop cancels only the
     * stored one.
     */
    public void startScanLoop() {
        rippleBackground_Secured.startRippleAnimation();
        rippleBackground_scan.startRippleAnimation();
        rippleBackground_scan.setVisibility(View.INVISIBLE);
        scanRunnable = new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onScanStarted();
                        }
                    });
                }
                // Rescheduling happens even when no activity is attached, so the loop keeps
                // ticking while detached; only the view work is skipped.
                handler.postDelayed(this, 2000);
            }
        };
        handler.postDelayed(scanRunnable, 2000);
    }

    public void onScanStarted() {
        scanning = true;
        showScanning();
        // Animates from 0 to 100 over 1000 ms; when it stops, the listener calls onProgressIdle,
        // leaving about 1000 ms of the 2000 ms tick on the secured state.
        progressBar.setValueAnimated(0, 100, 1000);
    }

    private void showScanning() {
        statusIcon.setVisibility(View.INVISIBLE);
        statusCircle.setImageResource(R.drawable.circle_background_with_pink_edge_and_black_background_tutorial_version);
        statusIcon.setVisibility(View.INVISIBLE);
        showRipple(rippleBackground_scan);
        statusCircle.setImageResource(R.drawable.circle_background_with_pink_edge_and_black_background_tutorial_version);

        progressbarView.setVisibility(View.VISIBLE);
    }

    private void showSecured() {
        showRipple(rippleBackground_Secured);
        statusCircle.setImageResource(R.drawable.tutorial_scan_page_safe_circle);
        statusIcon.setImageResource(R.drawable.v);
    }

    /**
     * Hides both ripple views and then shows the given one, so exactly one ripple is visible
     * afterwards.
     */
    private void showRipple(RippleBackground rippleBackground) {
        rippleBackground_Secured.setVisibility(View.GONE);
        rippleBackground_scan.setVisibility(View.GONE);
        rippleBackground.setVisibility(View.VISIBLE);
    }

    private void onProgressIdle() {
        if (scanning) {
            progressbarView.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            statusCircle.setVisibility(View.VISIBLE);
            rippleBackground_scan.setVisibility(View.GONE);

            // Resets the bar without animation so the next tick starts again from 0.
            progressBar.setValue(0);
            showSecured();
            scanning = false;
        }
    }

    public void stopScanLoop() {
        handler.removeCallbacks(scanRunnable);
        scanRunnable = null;
    }
}
