/*
 * Looks up the registration screen's views in a root view, stores them in the fragment's fields,
 * and wires two click handlers: the sign-in button calls onNextClicked with the clicked view, and
 * the resend-code text calls onResendCodeClicked. Construction needs every id to exist with the
 * right type, because the ButterKnife Utils lookups throw otherwise and put the quoted description
 * in the message. unbind reverses all of it once: it nulls each fragment field, then removes both
 * listeners and drops the held views.
 */
package com.velrino.zonealarm.mobilesecurity.fragments;

import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;

import me.philio.pinentry.PinEntryView;

import ru.megafon.antivzlom.R;

public class SMSRegistrationFlowFragment_ViewBinding implements Unbinder {
    private SMSRegistrationFlowFragment target;

    /**
     * Kept only so unbind can reach the views whose listeners were set and detach them; the
     * fragment also holds signInButton and resendCodeTV, but those fields are nulled first.
     */
    private View signInButtonView;
    private View resendCodeView;

    /**
     * target is final because the anonymous listeners capture it, so each listener keeps the
     * fragment reachable from its view until unbind replaces it.
     */
    public SMSRegistrationFlowFragment_ViewBinding(final SMSRegistrationFlowFragment target, View source) {
        this.target = target;

        target.toolbarReplacementView = Utils.findRequiredView(source, R.id.toolbarReplacementView, "field 'toolbarReplacementView'");
        target.welcomeTextView = Utils.findRequiredViewAsType(source, R.id.welcomeTextView, "field 'welcomeTextView'", TextView.class);
        target.layoutWrapper = Utils.findRequiredView(source, R.id.layoutWrapper, "field 'layoutWrapper'");
        target.topImageView = Utils.findRequiredViewAsType(source, R.id.topImageView, "field 'topImageView'", ImageView.class);
        target.ccp = Utils.findRequiredViewAsType(source, R.id.ccp, "field 'ccp'", CountryCodePicker.class);
        target.phoneNumberText = Utils.findRequiredViewAsType(source, R.id.phoneNumberText, "field 'phoneNumberText'", EditText.class);
        target.phoneNumberWrapper = Utils.findRequiredView(source, R.id.phoneNumberWrapper, "field 'phoneNumberWrapper'");
        target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'passwordEditText'", EditText.class);
        target.passwordWrapper = Utils.findRequiredViewAsType(source, R.id.passwordWrapper, "field 'passwordWrapper'", TextInputLayout.class);
        target.passwordPinEntryView = Utils.findRequiredViewAsType(source, R.id.passwordPinEntryView, "field 'passwordPinEntryView'", PinEntryView.class);

        // Found untyped first so that one view serves both the typed signInButton field and the
        // listener; castView then checks that it is a Button.
        View viewSignInBtn_signInButton = Utils.findRequiredView(source, R.id.signInButton, "field 'signInButton' and method 'onNextClicked'");
        target.signInButton = Utils.castView(viewSignInBtn_signInButton, R.id.signInButton, "field 'signInButton'", Button.class);
        this.signInButtonView = viewSignInBtn_signInButton;
        // The debouncing listener ignores a click that arrives before the main thread re-enables
        // clicks after the previous one, so a rapid double tap runs onNextClicked once.
        viewSignInBtn_signInButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onNextClicked(source);
            }
        });

        target.registrationProgressBar = Utils.findRequiredViewAsType(source, R.id.registrationProgressBar, "field 'registrationProgressBar'", ContentLoadingProgressBar.class);
        target.resendCodeLayout = Utils.findRequiredViewAsType(source, R.id.resendCodeLayout, "field 'resendCodeLayout'", RelativeLayout.class);
        View viewResend_resendCodeTV = Utils.findRequiredView(source, R.id.resendCodeTV, "field 'resendCodeTV' and method 'onResendCodeClicked'");
        target.resendCodeTV = Utils.castView(viewResend_resendCodeTV, R.id.resendCodeTV, "field 'resendCodeTV'", TextView.class);
        this.resendCodeView = viewResend_resendCodeTV;
        viewResend_resendCodeTV.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onResendCodeClicked();
            }
        });

        target.countDownTimeTV = Utils.findRequiredViewAsType(source, R.id.countDownTimeTV, "field 'countDownTimeTV'", TextView.class);
    }

    @Override
    public void unbind() {
        SMSRegistrationFlowFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before anything else makes a repeated unbind throw at the check above
        // instead of touching the fragment again.
        this.target = null;

        target.toolbarReplacementView = null;
        target.welcomeTextView = null;
        target.layoutWrapper = null;
        target.topImageView = null;
        target.ccp = null;
        target.phoneNumberText = null;
        target.phoneNumberWrapper = null;
        target.passwordEditText = null;
        target.passwordWrapper = null;
        target.passwordPinEntryView = null;
        target.signInButton = null;
        target.registrationProgressBar = null;
        target.resendCodeLayout = null;
        target.resendCodeTV = null;
        target.countDownTimeTV = null;

        // Replacing the listeners with null breaks the path from the views to the fragment through
        // the captured target.
        this.signInButtonView.setOnClickListener(null);
        this.signInButtonView = null;
        this.resendCodeView.setOnClickListener(null);
        this.resendCodeView = null;
    }
}
