package com.velrino.zonealarm.mobilesecurity.fragments;

import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.VendorTokenRegistrar;
import com.velrino.zonealarm.mobilesecurity.callbacks.subscription.ActivationCallback2;
import com.velrino.zonealarm.mobilesecurity.fragments.Abstract.MainActivityFragment;

import me.philio.pinentry.PinEntryView;

/**
 * Registration with the code that the carrier sends by SMS. No screen of this build opens it; its
 * binding is SMSRegistrationFlowFragment_ViewBinding.
 */
public class SMSRegistrationFlowFragment extends MainActivityFragment {
    View toolbarReplacementView;
    TextView welcomeTextView;
    View layoutWrapper;
    ImageView topImageView;
    CountryCodePicker ccp;
    EditText phoneNumberText;
    View phoneNumberWrapper;
    EditText passwordEditText;
    TextInputLayout passwordWrapper;
    PinEntryView passwordPinEntryView;
    Button signInButton;
    ContentLoadingProgressBar registrationProgressBar;
    RelativeLayout resendCodeLayout;
    TextView resendCodeTV;
    TextView countDownTimeTV;

    /** Sends the SMS code to the activation server, as the subscribe screen's code form does. */
    public void onNextClicked(View view) {
        if (!utils.hasText(passwordPinEntryView)) {
            return;
        }
        registrationProgressBar.show();
        VendorTokenRegistrar.getInstance().activateCode(passwordPinEntryView.getText().toString(), new ActivationCallback2() {
            @Override
            public void onSuccess() {
                registrationProgressBar.hide();
                activity.onActivationSucceeded();
            }

            @Override
            public void onError(int errorCode) {
                AppLogger.info("SMS registration failed: " + errorCode);
                registrationProgressBar.hide();
            }
        });
    }

    /** Back to the phone number, to ask for a new code. */
    public void onResendCodeClicked() {
        passwordPinEntryView.clearText();
        phoneNumberWrapper.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getScreenName() {
        return "SMS Registration Screen";
    }
}
