/*
 * Stand-in for Firebase Cloud Messaging's service (com.google.firebase:firebase-messaging; on Maven Central
 * only in androidx-era versions, see FirebaseInstanceId). As the real one, it takes the intents that
 * deliver a push (action com.google.firebase.MESSAGING_EVENT) or a new token
 * (com.google.firebase.messaging.NEW_TOKEN, extra "token") and hands them to its callbacks.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction()) && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
