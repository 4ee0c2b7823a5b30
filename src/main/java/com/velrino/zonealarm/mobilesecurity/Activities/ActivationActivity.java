/*
 * Activates the app with a one-time code passed in the launching intent, and shows the outcome on
 * a single screen. onCreate binds the views and calls handleActivationIntent. That method either
 * reports that the license is already active, or shows a progress state and hands the code to
 * ActivationManager through registerActivationCode. The success and error callbacks record an
 * analytics event and end in showActivationState, which trades the progress bar for the Done
 * button. Tapping Done opens MainActivity and closes this screen.
 */
package com.velrino.zonealarm.mobilesecurity.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;
import com.velrino.zonealarm.mobilesecurity.activation.ActivationManager;
import com.velrino.zonealarm.mobilesecurity.callbacks.subscription.ActivationCallback2;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;
import com.velrino.zonealarm.mobilesecurity.VendorTokenRegistrar;
import com.velrino.zonealarm.mobilesecurity.widgets.ViewAnimator;
import com.google.android.gms.analytics.HitBuilders;

import ru.megafon.antivzlom.R;

public class ActivationActivity extends AppCompatActivity
{
    private final static String logTag = ActivationActivity.class.getSimpleName();

    @BindView(R.id.activationTextView)
    TextView activationTextView;
    @BindView(R.id.activationProgressBar)
    ProgressBar activationProgressBar;
    @BindView(R.id.activationButton)
    Button activationButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppLogger.info(logTag + "onCreate");

        setContentView(R.layout.activity_activation);

        // Binding has to follow setContentView, because the views are looked up in the layout just
        // set. It has to precede handleActivationIntent, which already writes to those views.
        ButterKnife.bind(this);

        handleActivationIntent();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AppLogger.info(logTag + "onResume");
        AppUtils.getInstance().showPromo(this);
    }

    /**
     * Runs once per creation. If the license is not active and the intent has no ACTIVATION_CODE
     * extra, no activation starts, and the text, progress bar and button keep their layout state.
     */
    private void handleActivationIntent()
    {
        // A status of 0 means the device is already activated
        if (LicenseManager.getInstance().getLicenseStatus() != 0)
        {
            Intent intent = getIntent();
            if (intent != null && intent.getStringExtra("ACTIVATION_CODE") != null)
            {
                String activationCode = intent.getStringExtra("ACTIVATION_CODE");
                showActivationState(getResources().getString(R.string.activating), true);
                registerActivationCode(activationCode);
            }
        }
        else {
            showActivationState(getResources().getString(R.string.activation_code_already_activated), false);
        }
    }

    /**
     * Finishing right after starting MainActivity keeps this screen out of the back stack, so Back
     * on the main screen does not return here.
     */
    @OnClick(R.id.activationButton)
    public void onDoneClick()
    {
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        startActivity(mainActivityIntent);
        finish();
    }

    /**
     * Posts to the UI thread, so the activation callbacks can call it directly. The two views are
     * animated in opposite directions with alpha 1 to 0 and 0 to 1. With inProgress true the
     * button fades out and the progress bar fades in; with false it is the reverse.
     */
    private void showActivationState(final String message, final boolean inProgress)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activationTextView.setText(message);
                if (inProgress) {
                    ViewAnimator.animateAlpha(activationButton, false, 1, 0, 300, 0, null);
                    ViewAnimator.animateAlpha(activationProgressBar, false, 0, 1, 300, 0, null);
                }
                else {
                    ViewAnimator.animateAlpha(activationProgressBar, false, 1, 0, 300, 0, null);
                    ViewAnimator.animateAlpha(activationButton, false, 0, 1, 300, 0, null);
                }
            }
        });
    }

    public void registerActivationCode(String activationCode)
    {
        AppLogger.info("registerFromInstallReferrerIfNeeded() - start");
        ActivationManager.getInstance().activateWithOtp(activationCode, new ActivationCallback2()
        {
            @Override
            public void onSuccess()
            {
                AppLogger.info("registerFromInstallReferrerIfNeeded() - onSuccess()");
                ZaApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("Subscription").setAction("Activation Code From URL Success").build());
                // On success the stored activation code is removed with a synchronous commit, then
                // protection is started, and only after that is the success message shown.
                SharedPreferences preferences = getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
                preferences.edit().remove(PreferenceKeys.activationCodeFromInstallKey).commit();
                VendorTokenRegistrar.startProtection(ActivationActivity.this);
                showActivationState(getResources().getString(R.string.activation_code_success), false);
            }

            @Override
            public void onError(int errorCode)
            {
                AppLogger.info("registerFromInstallReferrerIfNeeded() - onFail()");
                ZaApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("Subscription").setAction("Activation Code From URL Failed - " + errorCode).build());
                // Error code 1 shows the already-used message and 3 the invalid-code message. Any
                // other code, for example 2, falls through to the generic error text. The numeric
                // code is also appended to the analytics action string.
                switch (errorCode) {

                    case 1:
                        showActivationState(getResources().getString(R.string.activation_code_used_before), false);
                        break;
                    case 3:
                        showActivationState(getResources().getString(R.string.activation_code_invalid), false);
                        break;
                    default:
                        showActivationState(getResources().getString(R.string.activation_code_error), false);

                }
            }
        });
    }

}
