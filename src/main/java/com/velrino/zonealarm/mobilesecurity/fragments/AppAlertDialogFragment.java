/*
 * Alert dialog about a flagged app or APK file, built on AlertDialogFragment. newInstance stores
 * the scan result in the arguments under "malicious_app". readArguments restores it and works out
 * the display name. updateMessage and logShown then use both to pick the message text and write
 * the log line.
 */
package com.velrino.zonealarm.mobilesecurity.fragments;

import android.os.Bundle;

import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.fragments.Abstract.AlertDialogFragment;
import com.velrino.zonealarm.mobilesecurity.util.PermissionLogger;

import java.io.File;
import java.io.Serializable;

import ru.megafon.antivzlom.R;

public class AppAlertDialogFragment extends AlertDialogFragment
{
    //region Member Variables

    // Fragment TAG
    private static final String TAG = AppAlertDialogFragment.class.getSimpleName();

    // Data members
    private String appName;
    /**
     * Set only in readArguments; updateMessage and logShown read it, so they rely on the arguments
     * having been read first.
     */
    private AppScanResult result;

    //endregion

    //region Callable Methods

    public static AppAlertDialogFragment newInstance(Serializable result)
    {
        AppAlertDialogFragment frag = new AppAlertDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("malicious_app", result);
        frag.setArguments(args);

        return frag;
    }

    //endregion

    //region Base Fragment Methods

    @Override
    protected String getScreenName()
    {
        return "Applications Alert";
    }

    @Override
    protected int getDialogType()
    {
        return 2;
    }

    //endregion

    //region Implemented Methods And Helpers

    @Override
    protected String getLogTag()
    {
        return TAG;
    }

    @Override
    protected void readArguments(Bundle args)
    {
        // The cast needs an AppScanResult, so any other Serializable passed to newInstance throws
        // ClassCastException here. For a file result with id /sdcard/Download/x.apk, the name
        // becomes x.apk.
        result = (AppScanResult) args.getSerializable("malicious_app");
        // status 1 is an installed app, otherwise the id is an APK file path
        appName = (result.getStatus() == 1) ? result.getAppId() : new File(result.getAppId()).getName();
    }

    @Override
    protected void updateMessage()
    {
        // Uses the same status test as readArguments, so an installed app and an APK file get
        // different message resources with the same name inserted.
        String msg = (result.getStatus() == 1) ?
        String.format(getResources().getString(R.string.malicious_app_alert_message), this.appName) :
        String.format(getResources().getString(R.string.malicious_apk_file_alert_message), this.appName);
        message.setText(msg);
    }

    @Override
    protected void logShown()
    {
        AppLogger.info("Show pop-up to user about malicious " + PermissionLogger.getInstance().getItemKind(result) + ": " + appName);
    }

    //endregion
}
