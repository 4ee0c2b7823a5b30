/*
 * Gets the device's Firebase messaging token and registers it with the server, without re-sending
 * a token that is already stored. init must run once before getInstance returns anything but null.
 * fetchToken asks Firebase asynchronously, and the completion callback passes the token to
 * handleToken. The messaging service also calls handleToken when Firebase issues a new token. The
 * last token and a send flag are kept in the app's shared preferences file.
 */
package com.velrino.zonealarm.mobilesecurity.FCM;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;
import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsRegistry;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.remote.activation.ServerApi;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Requests the firebase token and sends it to the server.
 */
public class FcmTokenManager {
    private static FcmTokenManager instance;
    private SharedPreferences prefs;
    private Context context;

    public static void init(Context context) {
        instance = new FcmTokenManager(context);
    }

    private FcmTokenManager(Context context) {
        prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        this.context = context;
    }

    public static FcmTokenManager getInstance() {
        return instance;
    }

    /**
     * The try covers only starting the request. If the asynchronous task itself fails, that is
     * reported in onTokenTaskComplete.
     */
    public void fetchToken() {
        AppLogger.info("retrieveToken - start");

        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> onTokenTaskComplete(task));
        } catch (Exception e) {
            AppLogger.error("Can't retrieve fcm token", e);
        }
    }

    private void onTokenTaskComplete(Task task) {
        if (task.isSuccessful()) {
            String token = ((com.google.firebase.iid.InstanceIdResult) task.getResult()).getToken();
            handleToken(token);
        } else {
            AppLogger.error("getInstanceId failed", task.getException());
        }
    }

    /**
     * A null or empty token is ignored here, because a later onNewToken callback delivers the real
     * one.
     */
    void handleToken(String token) {
        if (token == null || token.isEmpty()) {
            AppLogger.info("FCM token is null, will wait for ZAFirebaseMessagingService:onNewToken()");
            return;
        }

        AppLogger.debug("FCM token: " + token);

        if (ZaApplication.hasFlag(2)) {
            AnalyticsRegistry.track(token, context);
        }

        if (token != null && !token.isEmpty()) {
            AppLogger.debug("FCM token: " + token);

            String prefToken = prefs.getString(PreferenceKeys.latestFcmTokenKey, "");
            boolean shouldSendToken = true;

            // The send is skipped only when the stored flag reads false and the saved token equals
            // this one. With nothing saved, the flag defaults to true, so a first token is sent.
            if (prefs.getBoolean(PreferenceKeys.shouldSendFcmTokenKey, true) == false && prefToken != null && prefToken.equals(token)) {
                shouldSendToken = false;
            }

            if (shouldSendToken) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(PreferenceKeys.shouldSendFcmTokenKey, true);
                edit.putString(PreferenceKeys.latestFcmTokenKey, token);
                // commit writes synchronously, so the token and flag are stored before the server
                // call starts.
                edit.commit();

                ServerApi.getInstance().sendFcmToken(token);
            }
        }
    }
}
