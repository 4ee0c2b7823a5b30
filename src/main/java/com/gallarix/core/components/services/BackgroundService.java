package com.gallarix.core.components.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gallarix.core.common.logging.LogFacade;

import kotlin.NotImplementedError;

public final class BackgroundService extends Service {

	public static final Companion Companion = new Companion();

	@Override
	public IBinder onBind(Intent intent) {
		 throw new NotImplementedError((new StringBuilder("An operation is not implemented: ").append("Return the communication channel to the service.")).toString());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogFacade.logInfo("BackgroundService is created");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogFacade.logInfo("Starting BackgroundService");

		// START_STICKY asks the system to recreate the service after it is killed; the restart
		// calls onStartCommand with a null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Logged before super.onDestroy() so the message comes before the framework teardown.
		LogFacade.logInfo("onDestroy BackgroundService");
		super.onDestroy();
	}

	@SuppressWarnings("unused")
	public static final class Companion {

	    private Companion() {
        }
    }
}
