/*
 * Gathers static SMS gates: a support flag read once from resources and cached, and a RECEIVE_SMS
 * check that passes only when support is on. It also holds the permission-result handler that
 * forwards the result and then restarts SMS services.
 */
package com.velrino.zonealarm.mobilesecurity.sms;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.util.PermissionRequests;

import ru.megafon.antivzlom.R;

public class SmsPermissionHelper
{
    public static String showAgainKey = "com.velrino.zonealarm.mobilesecurity.sms.ReadAndReceiveSmsPermissionShowAgain";
    private static Boolean cachedSupported;

    public static synchronized boolean isSmsSupported(Context context)
    {
        // Synchronized so that the resource is read once; the cached value lasts for the process
        // lifetime.
        if (cachedSupported == null)
        {
            cachedSupported = context.getResources().getBoolean(R.bool.smsPermissionSupported);
        }

        return cachedSupported;
    }

    public static int getPermissionRequestId(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        // Returns 999 when no id has been stored.
        return preferences.getInt("sms_permission_id", 999);
    }

    public static boolean hasReceiveSmsPermission(Context context)
    {
        return isSmsSupported(context) && android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED;
    }


    public static void onPermissionsResult(Activity activity, String[] permissions, int[] results)
    {
        PermissionRequests.onSmsPermissionResult(activity, permissions, results);
        // SmsManager.init must have run, or getInstance returns null; startServices checks the
        // permission again, so a denial is only logged.
        SmsManager.getInstance().startServices();
    }
}
