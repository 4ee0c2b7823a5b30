/*
 * Requests the location, storage and SMS runtime permissions and remembers, for each group,
 * whether the system request may still be shown. Each prompt method reads a show-again flag from
 * the shared preferences file, defaulting to true. While the flag is true it asks the system
 * through ActivityCompat.requestPermissions; once it is false and the permission is still missing,
 * it shows an in-app AlertDialog whose buttons call the caller's listeners. The
 * on*PermissionResult methods log the outcome and clear that flag when a denied permission no
 * longer gets a rationale, which switches later prompts to the in-app dialog.
 */
package com.velrino.zonealarm.mobilesecurity.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.sms.SmsPermissionHelper;

import ru.megafon.antivzlom.R;

public class PermissionRequests {

    /**
     * Asks only when fine location is missing. The answer comes back asynchronously to the
     * activity's onRequestPermissionsResult with request code 2.
     */
    private static void requestLocationPermission(Activity activity)
    {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions (activity,
                    new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                    2);
        }
    }

    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses request code 3. Read and write storage are requested together, but only the read
     * permission decides whether to ask.
     */
    private static void requestStoragePermission(Activity activity)
    {
        if (ContextCompat.checkSelfPermission (activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions (activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    3);
        }
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked, matching the test in requestStoragePermission.
     */
    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The request code comes from SmsPermissionHelper, and only RECEIVE_SMS decides whether to
     * ask.
     */
    private static void requestSmsPermission(Activity activity) {
        //request both SMS permissions at once
        if (ContextCompat.checkSelfPermission (activity,
                Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions (activity,
                    new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS },
                    SmsPermissionHelper.getPermissionRequestId(activity));
        }
    }

    /**
     * VpnService.prepare returns null when the user has already allowed this app to run a VPN, and
     * an Intent asking for consent otherwise.
     */
    public static boolean isVpnPermissionGranted(Context context) {
        return VpnService.prepare(context) == null;
    }

    /**
     * A null activity does nothing. In the dialog branch nothing appears if location is already
     * granted, and the request branch relies on the same check inside requestLocationPermission.
     */
    public static void promptLocationPermission(final Activity activity,
                                                final DialogInterface.OnClickListener onAllowListener,
                                                final DialogInterface.OnClickListener onDeniedListener)
    {
        if (activity != null) {
            try {
                SharedPreferences preferences = activity.getSharedPreferences( PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
                boolean popupPermission = preferences.getBoolean(PreferenceKeys.locationPermissionShowAgainKey, true);

                if (popupPermission) {
                    requestLocationPermission(activity);
                }
                else{
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.location_permission);
                        builder.setMessage(R.string.location_permission_msg);
                        builder.setPositiveButton(R.string.permission_positive_button, onAllowListener);
                        builder.setNegativeButton(R.string.permission_negative_button, onDeniedListener);
                        builder.show();
                    }
                }
            }
            catch (Exception e){
                // Any exception from reading preferences or showing the dialog, such as on a
                // finished activity, is logged and swallowed. In that case the caller's listeners
                // are never called.
                AppLogger.error("Activity has been destroyed while being in use", e);
            }
        }
    }

    public static void promptStoragePermission(final Activity  activity,
                                               final DialogInterface.OnClickListener onAllowListener,
                                               final DialogInterface.OnClickListener onDeniedListener)
    {
        promptStoragePermissionCancelable(activity, onAllowListener, onDeniedListener, null);
    }

    /**
     * Follows the same flow as promptLocationPermission under the storage flag. The cancel
     * listener is attached only when one is given, so with null a dialog dismissed by back or an
     * outside tap calls neither listener.
     */
    public static void promptStoragePermissionCancelable(final Activity  activity,
                                                         final DialogInterface.OnClickListener onAllowListener,
                                                         final DialogInterface.OnClickListener onDeniedListener,
                                                         final DialogInterface.OnCancelListener onCancelListener)
    {
        if (activity != null) {
            try {
                SharedPreferences preferences = activity.getSharedPreferences( PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
                boolean popupPermission = preferences.getBoolean(PreferenceKeys.storagePermissionShowAgainKey, true);

                if (popupPermission) {
                    requestStoragePermission(activity);
                }
                else{
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.storage_permission);
                        builder.setMessage(R.string.storage_permission_msg);
                        builder.setPositiveButton(R.string.permission_positive_button, onAllowListener);
                        builder.setNegativeButton(R.string.permission_negative_button, onDeniedListener);
                        if (onCancelListener != null)
                            builder.setOnCancelListener(onCancelListener);
                        builder.show();
                    }
                }
            }
            catch (Exception e){
                AppLogger.error("Activity has been destroyed while being in use", e);
            }
        }
    }

    /**
     * Follows the same flow as promptLocationPermission, using the SMS flag key from
     * SmsPermissionHelper and RECEIVE_SMS as the granted test.
     */
    public static void promptSmsPermission(final Activity  activity,
                                           final DialogInterface.OnClickListener onAllowListener,
                                           final DialogInterface.OnClickListener onDeniedListener)
    {
        if (activity != null) {
            try {
                SharedPreferences preferences = activity.getSharedPreferences( PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
                boolean popupPermission = preferences.getBoolean(SmsPermissionHelper.showAgainKey, true);

                if (popupPermission) {
                    requestSmsPermission(activity);
                }
                else{
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.sms_permission);
                        builder.setMessage(R.string.sms_permission_msg);
                        builder.setPositiveButton(R.string.permission_positive_button, onAllowListener);
                        builder.setNegativeButton(R.string.permission_negative_button, onDeniedListener);
                        builder.show();
                    }
                }
            }
            catch (Exception e){
                AppLogger.error("Activity has been destroyed while being in use", e);
            }
        }

    }

    public static void promptDisableLocation(final Activity activity,
                                             final DialogInterface.OnClickListener onAllowListener,
                                             final DialogInterface.OnClickListener onDeniedListener)
    {
        showPermissionDialog(activity, R.string.location_permission, R.string.disable_location_permission_msg, onAllowListener, onDeniedListener);
    }

    public static void promptDisableStorage(final Activity activity,
                                           final DialogInterface.OnClickListener onAllowListener,
                                           final DialogInterface.OnClickListener onDeniedListener)
    {
        showPermissionDialog(activity, R.string.storage_permission, R.string.disable_storage_permission_msg, onAllowListener, onDeniedListener);
    }

    public static void promptDisableSms(final Activity activity,
                                        final DialogInterface.OnClickListener onAllowListener,
                                        final DialogInterface.OnClickListener onDeniedListener)
    {
        showPermissionDialog(activity, R.string.sms_permission, R.string.disable_sms_permission_msg, onAllowListener, onDeniedListener);
    }

    /**
     * Shared by the promptDisable methods, which show this dialog whatever the current permission
     * state. It runs unconditionally for a non-null activity and, unlike the prompt methods, has
     * no try/catch.
     */
    private static void showPermissionDialog(final Activity activity,
                                             int titleResId,
                                             int messageResId,
                                             final DialogInterface.OnClickListener onAllowListener,
                                             final DialogInterface.OnClickListener onDeniedListener){
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(titleResId);
            builder.setMessage(messageResId);
            builder.setPositiveButton(R.string.permission_positive_button, onAllowListener);
            builder.setNegativeButton(R.string.permission_negative_button, onDeniedListener);
            builder.show();
        }
    }

    /**
     * Each result handler logs through PermissionLogger first and then updates the matching
     * show-again flag.
     */
    public static void onLocationPermissionResult(Activity activity, String[] permissions, int[] grantResults) {
        PermissionLogger.getInstance().logLocationPermission();
        recordDeniedPermissions(activity, permissions, grantResults, PreferenceKeys.locationPermissionShowAgainKey);
    }

    public static void onStoragePermissionResult(Activity activity, String[] permissions, int[] grantResults) {
        PermissionLogger.getInstance().logStoragePermission();
        recordDeniedPermissions(activity, permissions, grantResults, PreferenceKeys.storagePermissionShowAgainKey);
    }

    public static void onSmsPermissionResult(Activity activity, String[] permissions, int[] grantResults) {
        PermissionLogger.getInstance().logSmsPermission();
        recordDeniedPermissions(activity, permissions, grantResults, SmsPermissionHelper.showAgainKey);
    }

    // stop prompting once a permission was denied with "don't ask again"
    private static void recordDeniedPermissions(Activity activity, String[] permissions, int[] grantResults, String key){
        // Walks permissions and grantResults in parallel. When a permission is denied and
        // shouldShowRequestPermissionRationale returns false, Android will not show its system
        // dialog again, so the flag is stored as false; nothing here sets it back to true. An
        // empty result, as when the request is interrupted, changes nothing, and a shorter
        // grantResults array throws and is caught below.
        if (activity != null) {
            try {
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                        if (!showRationale) {
                            SharedPreferences preferences = activity.getSharedPreferences( PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(key, false);
                            // commit writes synchronously, so the next prompt call reads the
                            // updated flag.
                            editor.commit();
                        }
                    }
                }
            }
            catch (Exception e){
                AppLogger.error("Activity has been destroyed while being in use", e);
            }
        }
    }
}
