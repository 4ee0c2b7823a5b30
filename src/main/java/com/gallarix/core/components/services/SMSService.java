package com.gallarix.core.components.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import javax.inject.Inject;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.injection.InjectionService;
import com.gallarix.core.sms.SMSProcessor;
import com.gallarix.core.sms.SmsContentObserver;

/**
 * The SMS Service attaches an SMS content observer and triggers scans of the user's SMS
 */

public class SMSService extends InjectionService{

	@Inject DeviceSettings preferences;
	@Inject AlarmManager alarmManager;
	@Inject Utils utils;
    @Inject SMSProcessor smsObserverDispatcher;

	private boolean initialized;
	private ContentResolver contentResolver;
	private SmsContentObserver smsObserver;

    @Override
	public IBinder onBind(Intent intent) {
		// Used only in case of bound services.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		LogFacade.logInfo("onStartCommand");

		// Registration runs once per started lifecycle. shutdownService clears the flag, so a
		// start after onDestroy registers again.
		if (!initialized) {
			initializeService();
		}

		// The intent is null when the system restarts this sticky service. In that case only
		// initialization runs and no scan is requested.
		if (intent != null) {
			boolean scanMessages = intent.getBooleanExtra("SCAN_SMS_MESSAGES", false);
			boolean periodicScan = intent.getBooleanExtra("PERIODIC_SCAN_SMS_MESSAGES", false);
			if (scanMessages) {
				// The periodic extra is passed on as the scan argument.
				scanSms(periodicScan);
			}
		}

		return START_STICKY;
	}

	protected void scanSms(boolean isInitialScan) {
		smsObserver.process(isInitialScan);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogFacade.logInfo("onDestroy");
		// clean things up
		shutdownService();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		scheduleServiceRestart();
	}

	protected void initializeService() {
		LogFacade.logInfo("initializeService");
		initializeDependencies();
		registerSmsContentObserver();
		initialized = true;
	}

	private void initializeDependencies() {
		LogFacade.logVerbose("initializeDependencies");
		// The resolver and observer are created only once. After a shutdown the same instances are
		// kept and registered again.
		if (!dependenciesInitialized()) {
			initializeContentResolver();
            initializeSmsObserver();
		}
	}

	private boolean dependenciesInitialized() {
		return contentResolver != null && smsObserver != null;
	}

	protected void initializeSmsObserver() {
		LogFacade.logVerbose("initializeSMSObserver");
		Handler handler = new Handler();
		// The observer must be assigned before the scan below, because scanSms reads this field.
		smsObserver = new SmsContentObserver(handler, smsObserverDispatcher);
		// A positive periodic scan time starts a scan with false as soon as the observer exists.
		if(preferences.getSmsPeriodicScanTime() > 0L){
			scanSms(false);
		}
	}

	protected void initializeContentResolver() {
		LogFacade.logVerbose("initializeDependencies");
		contentResolver = this.getContentResolver();
	}

	protected void shutdownService(){
		initialized = false;
		unregisterSmsContentObserver();
	}

	private void registerSmsContentObserver() {
		LogFacade.logVerbose("registerSMSContentObserver");

		try {
			// This is a double negative: it registers only when SMS permission is granted.
			// Failures are only logged, and the service is still marked initialized.
			if (!utils.isSMSPermissionNotGranted()) {
				Uri smsUri = Uri.parse("content://mms-sms/conversations");
				// true means notifyForDescendants, so changes under any single conversation URI
				// also reach the observer.
				contentResolver.registerContentObserver(smsUri, true, smsObserver);
			}
			else {
				LogFacade.logWarning("Cannot register for SMS - NO PERMISSIONS");
			}
		}
		catch (Exception e) {
			LogFacade.logError("Error while register for SMS", e);
		}
	}

	private void unregisterSmsContentObserver() {

		if (smsObserver != null) {
			contentResolver.unregisterContentObserver(smsObserver);
		}
	}

	protected void scheduleServiceRestart() {
		LogFacade.logInfo("registerSMSContentObserver");

		// Same request code and intent each time, so repeated calls reuse one PendingIntent and
		// the new alarm replaces the pending one.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, SMSService.class), 0);
		// Wall-clock time one second from now. RTC_WAKEUP fires even if the device is asleep.
		long oneSec = System.currentTimeMillis() + 1000;
		alarmManager.set(AlarmManager.RTC_WAKEUP, oneSec, pendingIntent);
	}

}
