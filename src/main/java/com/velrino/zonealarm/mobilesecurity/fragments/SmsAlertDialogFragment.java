/*
 * Dialog fragment warning about a malicious SMS link: newInstance stores the link under "link_arg"
 * in the arguments, readArguments reads it back from the Bundle it is given, and logShown writes
 * it to the app log. The shown message comes from the malicious_sms_alert_message string resource,
 * so the link is not part of the text on screen.
 */
package com.velrino.zonealarm.mobilesecurity.fragments;

import android.os.Bundle;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.fragments.Abstract.AlertDialogFragment;

import ru.megafon.antivzlom.R;

public class SmsAlertDialogFragment extends AlertDialogFragment {

    private static final String TAG = "SmsAlertDialogFragment";

    private String link;

    public static SmsAlertDialogFragment newInstance(String link) {
        SmsAlertDialogFragment f = new SmsAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("link_arg", link);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void updateMessage() {
        String messageTextFormatString = getResources().getString(R.string.malicious_sms_alert_message);
        String messageText = String.format(messageTextFormatString);

        message.setText(messageText);
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        // Reads the key written by newInstance; if the Bundle lacks it, link becomes null.
        link = savedInstanceState.getString("link_arg");
    }

    @Override
    protected String getScreenName() {
        return "Sms Alert";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected void logShown() {
        AppLogger.info("Show pop-up to user about malicious link: " + link);
    }

    @Override
    protected int getDialogType() {
        return 3;
    }

}
