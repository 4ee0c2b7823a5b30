/*
 * Binds the settings screen: it looks up views in a root view, assigns most of them to fields of
 * the fragment, and attaches debounced click listeners that call the fragment's handler methods.
 * Nine clickable views are both stored on the fragment and kept here, while the notification,
 * background scan and tutorial views are kept here only, so the fragment has no field for them.
 * The constructor throws as soon as an id is missing or its view has the wrong type. unbind may
 * run at most once; it nulls the eighteen fragment fields and then detaches all twelve listeners.
 */
package com.velrino.zonealarm.mobilesecurity.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.megafon.antivzlom.R;

public class SettingsFragment_ViewBinding implements Unbinder {
    private SettingsFragment target;

    /**
     * Each of these holds a view whose listener this binding installed, so unbind can set that
     * listener to null; they are the only reference the binding keeps to the notification,
     * background scan and tutorial views.
     */
    private View subscribeTextViewClick;
    private View restorePurchaseClick;
    private View enterActivationCodeClick;
    private View locationLayoutClick;
    private View storageLayoutClick;
    private View smsLayoutClick;
    private View reportABugClick;
    private View contactSupportClick;
    private View demoModeClick;
    private View notificationLayoutClick;
    private View backgroundScanLayoutClick;
    private View tutorialTextViewClick;

    /**
     * target is final so the anonymous listeners below can capture it; until unbind, every
     * clickable view holds the fragment through its listener.
     */
    public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
        this.target = target;

        target.securitySettingsLayout = Utils.findRequiredViewAsType(source, R.id.securitySettingsLayout, "field 'securitySettingsLayout'", LinearLayout.class);
        // Bound as a plain View, so any view class with this id is accepted, unlike the typed
        // lookups around it that check the class.
        target.endOfSecuritySettingsLiner = Utils.findRequiredView(source, R.id.endOfSecuritySettingsLiner, "field 'endOfSecuritySettingsLiner'");
        target.enable_notifications = Utils.findRequiredViewAsType(source, R.id.enable_notifications, "field 'enable_notifications'", Switch.class);
        target.enable_background_scans = Utils.findRequiredViewAsType(source, R.id.enable_background_scans, "field 'enable_background_scans'", Switch.class);

        // The description names both the field and the handler, so a missing view reports both in
        // the exception message; castView then requires a TextView.
        View viewSubscribe_subscribeTextView = Utils.findRequiredView(source, R.id.subscribeTextView, "field 'subscribeTextView' and method 'subscribeOnClick'");
        target.subscribeTextView = Utils.castView(viewSubscribe_subscribeTextView, R.id.subscribeTextView, "field 'subscribeTextView'", TextView.class);
        this.subscribeTextViewClick = viewSubscribe_subscribeTextView;
        // Debounced: a click that arrives before the main thread re-enables clicks after the
        // previous one is ignored, so a double tap calls subscribeOnClick once.
        viewSubscribe_subscribeTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.subscribeOnClick();
            }
        });


        View viewRestore_restorePurchaseTextView = Utils.findRequiredView(source, R.id.restorePurchaseTextView, "field 'restorePurchaseTextView' and method 'restorePurchaseOnClick'");
        target.restorePurchaseTextView = Utils.castView(viewRestore_restorePurchaseTextView, R.id.restorePurchaseTextView, "field 'restorePurchaseTextView'", TextView.class);
        restorePurchaseClick = viewRestore_restorePurchaseTextView;
        viewRestore_restorePurchaseTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.restorePurchaseOnClick();
            }
        });

        // trialTextView only gets a fragment field and no listener, so the binding keeps no view
        // of its own for it.
        target.trialTextView = Utils.findRequiredViewAsType(source, R.id.trialTextView, "field 'trialTextView'", TextView.class);

        View viewEnter_enterActivationCode = Utils.findRequiredView(source, R.id.enterActivationCode, "field 'enterActivationCode' and method 'enterActivationCode'");
        target.enterActivationCode = Utils.castView(viewEnter_enterActivationCode, R.id.enterActivationCode, "field 'enterActivationCode'", TextView.class);
        enterActivationCodeClick = viewEnter_enterActivationCode;
        viewEnter_enterActivationCode.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.enterActivationCode();
            }
        });

        // The fragment field subscriptionLayout is filled from the id subscriptionLinearLayout,
        // and the view must be a LinearLayout.
        target.subscriptionLayout = Utils.findRequiredViewAsType(source, R.id.subscriptionLinearLayout, "field 'subscriptionLayout'", LinearLayout.class);

        // The location, storage and SMS rows follow one pattern: the row layout is clickable and
        // stored on the fragment, and a Switch with the matching indicator id is stored as the
        // PermissionIcon field.
        View viewLocation_locationLayout = Utils.findRequiredView(source, R.id.locationLayout, "field 'locationLayout' and method 'locationLayoutOnClick'");
        target.locationLayout = Utils.castView(viewLocation_locationLayout, R.id.locationLayout, "field 'locationLayout'", RelativeLayout.class);
        locationLayoutClick = viewLocation_locationLayout;
        viewLocation_locationLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.locationLayoutOnClick();
            }
        });
        // The indicator must be a Switch; a view of another class under locationIndicatorIcon
        // makes the constructor throw.
        target.locationPermissionIcon = Utils.findRequiredViewAsType(source, R.id.locationIndicatorIcon, "field 'locationPermissionIcon'", Switch.class);

        View viewStorage_storageLayout = Utils.findRequiredView(source, R.id.storageLayout, "field 'storageLayout' and method 'storageLayoutOnClick'");
        target.storageLayout = Utils.castView(viewStorage_storageLayout, R.id.storageLayout, "field 'storageLayout'", RelativeLayout.class);
        storageLayoutClick = viewStorage_storageLayout;
        viewStorage_storageLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.storageLayoutOnClick();
            }
        });
        target.storagePermissionIcon = Utils.findRequiredViewAsType(source, R.id.storageIndicatorIcon, "field 'storagePermissionIcon'", Switch.class);

        View viewSms_smsLayout = Utils.findRequiredView(source, R.id.smsLayout, "field 'smsLayout' and method 'smsLayoutOnClick'");
        target.smsLayout = Utils.castView(viewSms_smsLayout, R.id.smsLayout, "field 'smsLayout'", RelativeLayout.class);
        smsLayoutClick = viewSms_smsLayout;
        viewSms_smsLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.smsLayoutOnClick();
            }
        });
        target.smsPermissionIcon = Utils.findRequiredViewAsType(source, R.id.smsIndicatorIcon, "field 'smsPermissionIcon'", Switch.class);

        // The field reportABug takes the view with id reportABugTextView, which must be a
        // TextView.
        View viewBug_reportABugTextView = Utils.findRequiredView(source, R.id.reportABugTextView, "field 'reportABug' and method 'reportABugClicked'");
        target.reportABug = Utils.castView(viewBug_reportABugTextView, R.id.reportABugTextView, "field 'reportABug'", TextView.class);
        reportABugClick = viewBug_reportABugTextView;
        viewBug_reportABugTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.reportABugClicked();
            }
        });

        // The handler name contactSupportOncCick is called as it stands, so renaming the fragment
        // method requires changing this call.
        View viewSupport_contactSupportTextView = Utils.findRequiredView(source, R.id.contactSupportTextView, "field 'contactSupportTextView' and method 'contactSupportOncCick'");
        target.contactSupportTextView = Utils.castView(viewSupport_contactSupportTextView, R.id.contactSupportTextView, "field 'contactSupportTextView'", TextView.class);
        contactSupportClick = viewSupport_contactSupportTextView;
        viewSupport_contactSupportTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.contactSupportOncCick();
            }
        });

        // The view with id demoModeButton is stored as demoModeBtn, and its click calls
        // debugModeOnClick.
        View viewDemo_demoModeButton = Utils.findRequiredView(source, R.id.demoModeButton, "field 'demoModeBtn' and method 'debugModeOnClick'");
        target.demoModeBtn = Utils.castView(viewDemo_demoModeButton, R.id.demoModeButton, "field 'demoModeBtn'", Button.class);
        this.demoModeClick = viewDemo_demoModeButton;
        viewDemo_demoModeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.debugModeOnClick();
            }
        });

        // From here on the views are bound for clicks only: no fragment field receives them, so
        // the binding field is the single place that holds them.
        View viewNotification_notificationLayout = Utils.findRequiredView(source, R.id.notificationLayout, "method 'notificationSettingsOnClick'");
        this.notificationLayoutClick = viewNotification_notificationLayout;
        viewNotification_notificationLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.notificationSettingsOnClick();
            }
        });

        // The row click goes to backgroundScanSettingsOnClick; the enable_background_scans Switch
        // above is stored separately and gets no listener here.
        View viewBackGround_backgroundScanLayout = Utils.findRequiredView(source, R.id.backgroundScanLayout, "method 'backgroundScanSettingsOnClick'");
        this.backgroundScanLayoutClick = viewBackGround_backgroundScanLayout;
        viewBackGround_backgroundScanLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.backgroundScanSettingsOnClick();
            }
        });

        // tutorialTextView only has to exist; no class is checked because nothing is cast.
        View viewTut_tutorialTextView = Utils.findRequiredView(source, R.id.tutorialTextView, "method 'tutorialClicked'");
        tutorialTextViewClick = viewTut_tutorialTextView;
        viewTut_tutorialTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.tutorialClicked();
            }
        });


    }

    /**
     * Returns the fragment to its unbound state; calling it again after a successful call throws
     * IllegalStateException.
     */
    @Override
    public void unbind() {
        SettingsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later call fail at the check above.
        this.target = null;

        // Only fields that the constructor assigned are nulled; the three click-only views were
        // never stored on the fragment.
        target.securitySettingsLayout = null;
        target.endOfSecuritySettingsLiner = null;
        target.enable_notifications = null;
        target.enable_background_scans = null;
        target.subscribeTextView = null;
        target.restorePurchaseTextView = null;
        target.trialTextView = null;
        target.enterActivationCode = null;
        target.subscriptionLayout = null;
        target.locationLayout = null;
        target.locationPermissionIcon = null;
        target.storageLayout = null;
        target.storagePermissionIcon = null;
        target.smsLayout = null;
        target.smsPermissionIcon = null;
        target.reportABug = null;
        target.contactSupportTextView = null;
        target.demoModeBtn = null;

        // Each listener is replaced with null before its field is dropped, which removes the
        // captured fragment reference from the view; every field here was set by the constructor,
        // since a failed constructor never yields a binding.
        this.subscribeTextViewClick.setOnClickListener(null);
        this.subscribeTextViewClick = null;
        this.restorePurchaseClick.setOnClickListener(null);
        this.restorePurchaseClick = null;
        this.enterActivationCodeClick.setOnClickListener(null);
        this.enterActivationCodeClick = null;
        this.locationLayoutClick.setOnClickListener(null);
        this.locationLayoutClick = null;
        this.storageLayoutClick.setOnClickListener(null);
        this.storageLayoutClick = null;
        this.smsLayoutClick.setOnClickListener(null);
        this.smsLayoutClick = null;
        this.reportABugClick.setOnClickListener(null);
        this.reportABugClick = null;
        this.contactSupportClick.setOnClickListener(null);
        this.contactSupportClick = null;
        this.demoModeClick.setOnClickListener(null);
        this.demoModeClick = null;
        this.notificationLayoutClick.setOnClickListener(null);
        this.notificationLayoutClick = null;
        this.backgroundScanLayoutClick.setOnClickListener(null);
        this.backgroundScanLayoutClick = null;
        this.tutorialTextViewClick.setOnClickListener(null);
        this.tutorialTextViewClick = null;
    }
}
