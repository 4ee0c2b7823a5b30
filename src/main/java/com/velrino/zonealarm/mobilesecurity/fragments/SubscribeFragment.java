/*
 * Screen shown when the user must subscribe, with its argument choosing the subtitle: 0 shows the
 * trial-expired text and 1 the subscription-expired text. When AppUtils reports an exception
 * network, a separate activation-code layout is inflated instead. A code typed there is sent to
 * VendorTokenRegistrar, and success or failure is reported back through the hosting activity or a
 * dialog. Subscribe clicks go to activity.startSubscription, and each resume tells the activity
 * that the screen is visible.
 */
package com.velrino.zonealarm.mobilesecurity.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.VendorTokenRegistrar;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;
import com.velrino.zonealarm.mobilesecurity.callbacks.subscription.ActivationCallback2;
import com.velrino.zonealarm.mobilesecurity.fragments.Abstract.MainActivityFragment;
import com.velrino.zonealarm.mobilesecurity.services.target26.ForegroundServiceTargetO;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.skyfishjy.library.RippleBackground;

import ru.megafon.antivzlom.R;

public class SubscribeFragment extends MainActivityFragment {

    private static String ARG_STATE = "TRIAL_OR_SUB";

    /**
     * Stays -1 when no arguments were set; Bundle.getInt yields 0 for a missing key, so arguments
     * without ARG_STATE count as an expired trial.
     */
    private int expiredReason = -1; // -1: not set, 0:expired trial, 1:expired subscription

    /**
     * Set on every onCreateView; when true, the ButterKnife fields below are never bound and
     * remain null.
     */
    private boolean activationCodeMode;

    @BindView(R.id.subscribeButton)
    Button subscribeButton;

    @BindView(R.id.subscriptionSubTitle)
    TextView subscriptionSubTitle;

    @BindView(R.id.notSecured)
    RippleBackground rippleBackground_notSecured;

    public static SubscribeFragment newInstance(int state) {
        SubscribeFragment f = new SubscribeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STATE, state);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The arguments are read once here; a later change to them does not update
            // expiredReason.
            expiredReason = getArguments().getInt(ARG_STATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The activation-code path returns before ButterKnife.bind, the ripple animation and the
        // notification cancel, so none of those run in that mode.
        activationCodeMode = AppUtils.getInstance().isExceptionNetwork();
        if (activationCodeMode) {
            return createActivationCodeView(inflater, container);
        }

        View v = inflater.inflate(R.layout.fragment_subscribe, container, false);

        ButterKnife.bind(this, v);

        rippleBackground_notSecured.startRippleAnimation();

        switch (expiredReason) {
            case 0:
                subscriptionSubTitle.setText(activity.getResources().getString(R.string.trial_expired));
                break;
            case 1:
                subscriptionSubTitle.setText(activity.getResources().getString(R.string.subscription_expired));
                break;

            case -1:
            default:
                break;
        }

        // With application flag 512 set, the subscribe button is removed from the layout, leaving
        // no way to call subscribe from this view.
        if (ZaApplication.hasFlag(512)) {
            subscribeButton.setVisibility(View.GONE);
        }

        ZaNotificationManager.getInstance().cancelAllNotifications();

        return v;
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.info("SubscribeFragment - onResume");
        // Only an expired trial (0) notifies the activity; an expired subscription (1) or an unset
        // state does not. This runs on each resume, not only the first.
        if (expiredReason == 0) {
            activity.handleTrialExpired();
        }

        activity.setSubscribeScreenVisible(true);

        // ForegroundServiceTargetO is stopped only on API 26 and above; older versions skip the
        // call.
        if (AppUtils.getSdkVersion() >= 26) {
            ForegroundServiceTargetO.stopService(activity);
        }
    }

    @SuppressLint({"Range"})
    @OnClick(R.id.subscribeButton)
    public void subscribe() {
        activity.startSubscription();
    }

    private View createActivationCodeView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.enter_activation_code, container, false);

        Button submitActionCodeButton = (Button) v.findViewById(R.id.submitActionCodeButton);
        final ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) v.findViewById(R.id.activationCodeProgressBar);
        final EditText codeEditText = (EditText) v.findViewById(R.id.activationCodeEditText);

        submitActionCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows a toast and sends nothing; otherwise the progress bar is
                // shown before the asynchronous activation request.
                if (AppUtils.getInstance().hasText(codeEditText)) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.show();
                    String code = codeEditText.getText().toString();
                    VendorTokenRegistrar.getInstance().activateCode(code, new ActivationCallback2() {
                        @Override
                        public void onSuccess() {
                            AppLogger.info("temp license(sms registration) - onSuccess");
                            progressBar.hide();
                            activity.onActivationSucceeded();
                        }

                        @Override
                        public void onError(int errorCode) {
                            // The failure path hides the progress bar, then posts the dialog to
                            // the UI thread with runOnUiThread; errorCode is logged, but the
                            // message is formatted with 108, not with errorCode.
                            AppLogger.info("temp license(sms registration) - onFail reason: " + errorCode);
                            progressBar.hide();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String message = String.format(activity.getString(R.string.wrong_code), 108);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle(R.string.subscription);
                                    builder.setMessage(message);
                                    // A neutral button with a null listener just dismisses the
                                    // dialog.
                                    builder.setNeutralButton(R.string.ok, null);
                                    builder.show();
                                }
                            });

                        }
                    });

                } else {
                    Toast.makeText(activity, R.string.insert_activation_code, Toast.LENGTH_LONG).show();
                }
            }
        });
        return v;
    }

    @Override
    protected String getScreenName() {
        return "Subscribe Fragment";
    }
}
