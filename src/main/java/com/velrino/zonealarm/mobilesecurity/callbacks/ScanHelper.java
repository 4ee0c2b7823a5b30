package com.velrino.zonealarm.mobilesecurity.callbacks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrino.zonealarm.mobilesecurity.util.AppUtils;

/**
 * Helpers of the manual scan screen.
 */
public interface ScanHelper {

    /** Pixels per dp, at least 1: the title moves this many pixels per unit of its translation. */
    static int getTranslationFactor() {
        return Math.max(1, Math.round(Resources.getSystem().getDisplayMetrics().density));
    }

    static boolean isNetworkAvailable() {
        Context context = AppUtils.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static void dismissSafely(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window is already gone
            }
        }
    }
}
