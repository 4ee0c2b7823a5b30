/*
 * Handles connectivity broadcasts for mobile and Wi-Fi networks, dropping bursts of identical
 * events first. On connect it starts the MITM service, refreshes the scan and rebroadcasts the
 * change with the network type. On disconnect it resets the ARP monitor, clears the stored
 * ongoing-network time and the network notifications, and tells the optional ConfigManager
 * listener. The last event time and NetworkInfo are static, so duplicate detection spans receiver
 * instances.
 */
package com.velrino.zonealarm.mobilesecurity.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrino.zonealarm.mobilesecurity.Apps.AppThreatManager;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.callbacks.ConfigManager;
import com.velrino.zonealarm.mobilesecurity.lacoon.mitm.ArpMonitor;
import com.velrino.zonealarm.mobilesecurity.lacoon.mitm.ArpScanScheduler;
import com.velrino.zonealarm.mobilesecurity.lacoon.mitm.MitmIntentService;

public class ConnectivityChangedReceiver extends BroadcastReceiver {
	public static String connectivityChangedAction = "CONNECTIVITY_CHANGED_BROADCAST";
	private static final String TAG = "ConnectivityChangedReceiver";

	private static long               lastEventTime           = -1;
	private static NetworkInfo        lastNetworkInfo         = null;

	/**
	 * Set through setListener and cleared through clearListener; while it is null, no one is told
	 * of disconnects.
	 */
	private static ConfigManager configManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		//Networks can send multiply duplicate events for each action, so minimize the log print of these duplicate events
		try {
			// A missing extras bundle or networkInfo throws here, and the catch below logs it
			// instead of crashing the receiver.
			NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get("networkInfo");

			if(isDuplicateEvent(networkInfo))
				return;

			switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
				case ConnectivityManager.TYPE_WIFI:

					switch (networkInfo.getState()) {
						case CONNECTED:
							AppLogger.info("Connected to " + networkInfo.getTypeName());
							// The service code is 3 for Wi-Fi and 4 for mobile.
							MitmIntentService.startMitmService(context, networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? 3 : 4);
							AppThreatManager.ScanRefresherService.startRefresh(context);
							Intent connectionChangedIntent = new Intent(connectivityChangedAction);
							connectionChangedIntent.putExtra("networkType", networkInfo.getType());
							context.sendBroadcast(connectionChangedIntent);
							break;
						case DISCONNECTED:
							AppLogger.info("Disconnected from " + networkInfo.getTypeName());
							resetArpMonitor(context);
							// Passing null makes updateNetworkTime reset the stored network to
							// "no-wifi" and its time to 0.
							ArpScanScheduler.updateNetworkTime(null, context);
							ZaNotificationManager.getInstance().removeNetworkNotifications();
							if (configManager != null) {
								configManager.onNetworkDisconnected();
							}
							break;
						case CONNECTING:
						case DISCONNECTING:
						case SUSPENDED:
						case UNKNOWN:
							AppLogger.info("Ignoring " + networkInfo.getState());
							break;
					}
					break;
			}
		}
		catch (Exception e){
			AppLogger.error("Exception found in ConnectivityChangedReceiver: "+e.toString());
		}
	}

	private void resetArpMonitor(Context context) {
		// The reset runs on a plain new thread, and any failure is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new ArpMonitor(context).reset(context);
				} catch (Exception ex) {
					AppLogger.warn("trying to clear Arp-poisoning monitor", ex);
				}
			}
		}).start();
	}

	private boolean isDuplicateEvent(NetworkInfo networkInfo) {
		long previousEventTime          =   lastEventTime;
		NetworkInfo previousNetworkInfo =   lastNetworkInfo;

		// These are stored before the checks, so even a dropped duplicate becomes the new
		// reference. Events arriving 200 ms apart are all dropped while type, state and detailed
		// state match. A gap of more than 300 ms from the previous event always passes.
		lastEventTime = System.currentTimeMillis();
		lastNetworkInfo = networkInfo;

		//first time
		if(previousEventTime == -1)
			return false;

		//last event was more than 300ms ago
		if (System.currentTimeMillis() - previousEventTime > 300)
			return false;

		//different network info
		if( (previousNetworkInfo.getType() != networkInfo.getType())                            ||
				(previousNetworkInfo.getState().compareTo(networkInfo.getState())               != 0)     ||
				(previousNetworkInfo.getDetailedState().compareTo(networkInfo.getDetailedState()) != 0)
				)
			return false;

		//duplicate event
		return true;
	}

	public static void setListener(ConfigManager manager){
		configManager = manager;
	}

	public static void clearListener()
	{
		configManager = null;
	}
}
