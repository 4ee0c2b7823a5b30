/*
 * Handles Firebase callbacks: new tokens go to FcmTokenManager, and data pushes go first to
 * InstanceProvider. If InstanceProvider does not handle a push, a local fallback can start an app
 * scan. Messages that are null, or whose data map is null or empty, are logged and dropped.
 */
package com.velrino.zonealarm.mobilesecurity.FCM;

import com.velrino.zonealarm.mobilesecurity.Apps.AppThreatManager;
import com.velrino.zonealarm.mobilesecurity.InstanceProvider;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.callbacks.ScanCallback;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Firebase Cloud Messaging Service class
 */
public class ZAFirebaseMessagingService extends FirebaseMessagingService {

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		AppLogger.info("ZAFirebaseMessagingService - onNewToken");

        FcmTokenManager fcmTokenManager = FcmTokenManager.getInstance();

        // FcmTokenManager.init may not have run yet when Firebase delivers a token. In that case
        // the token is dropped here and left for a later fetchToken call.
        if (fcmTokenManager == null) {
            AppLogger.warn("Got null fcmUtils on ZAFirebaseMessagingService:onNewToken(), returning");
            return;
        }

        fcmTokenManager.handleToken(token);
    }

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);

		if (remoteMessage == null) {
			AppLogger.warn("RemoteMessage is null, returning");
			return;
		}

		Map<String, String> mapData = remoteMessage.getData();

		if (mapData == null) {
			AppLogger.warn("mapData is null, returning");
			return;
		}

		if (mapData.size() <= 0) {
			AppLogger.warn("mapData size is " + mapData.size() + ", returning");
			return;
		}

		// Let instance to process. If instance can't handle the push, process here
		boolean handled = false;

		// Any exception from the provider counts as not handled, so the local fallback below still
		// runs.
		try {
			handled = InstanceProvider.getInstance().handleData(mapData);
		} catch (Exception e) {
			// Ignore
		}

		if (!handled) {
			// The push wasn't processed by the instance, process here

			// got update details request
			if (mapData.containsKey("updateApps")) {
				// Only the exact value "true" starts a scan, and the scan runs with no callback.
				if (mapData.get("updateApps").equals("true")) {
					AppLogger.info("got updateApps notifications, calling checkAllApps");
					AppThreatManager.getInstance().scanApps((ScanCallback) null);
				}
			}
		}
	}
}
