/*
 * Runs when the app process starts, as Android creates ContentProviders before
 * Application.onCreate. Its onCreate turns off ApkUpdateReceiver, ConnectivityChangeReceiver and
 * BluetoothReceiver in turn, but only those whose state is explicitly enabled. It serves no data;
 * every query, insert, update, delete and type request returns null or zero.
 */
package com.gallarix.sdk.providers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.gallarix.core.components.receivers.ApkUpdateReceiver;
import com.gallarix.core.components.receivers.BluetoothReceiver;
import com.gallarix.core.components.receivers.ConnectivityChangeReceiver;

import java.util.Arrays;

public class GallarixInitializer extends ContentProvider {

    @Override
    public boolean onCreate() {
        final Context context = getContext();

        // A missing context or PackageManager still returns true, so the provider counts as loaded
        // and startup continues with no receiver changed.
        if (context == null) {
            return true;
        }

        final PackageManager packageManager = context.getPackageManager();

        if (packageManager == null) {
            return true;
        }

        for (Class<? extends BroadcastReceiver> receiverToDisable : Arrays.asList(
                ApkUpdateReceiver.class,
                ConnectivityChangeReceiver.class,
                BluetoothReceiver.class)) {

            disableReceiver(context, packageManager, receiverToDisable);
        }

        return true;
    }

    // Only receivers explicitly set to enabled are switched off; the default state is left alone.
    private void disableReceiver(Context context, PackageManager packageManager, Class<? extends BroadcastReceiver> clazz) {
        ComponentName componentName = new ComponentName(context, clazz);
        // Example: a receiver at COMPONENT_ENABLED_STATE_DEFAULT or already DISABLED fails this
        // comparison and is left as it is.
        boolean isReceiverEnabled = packageManager.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;

        if (isReceiverEnabled) {
            // DONT_KILL_APP keeps the running process alive while the state changes; the new state
            // is stored by the PackageManager and lasts across restarts.
            packageManager.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * The data methods below exist only because ContentProvider requires them: zero rows affected,
     * no type, no URI, no cursor.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
