/*
 * Builds ThreatProcessor instances for Dagger. Each get or newInstance call asks all eight
 * providers for a value at that moment and passes those values to the ThreatProcessor constructor,
 * so every call returns a new processor. The static create method builds the factory from the same
 * providers in the same order as the constructor.
 */
package com.gallarix.core.threats;

import android.content.Context;

import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.common.utils.INotificationHelperUtil;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.dao.DevicePropertyDao;
import com.gallarix.core.threats.reporting.ThreatReporter;

public final class ThreatProcessorFactory implements dagger.internal.Factory<ThreatProcessor> {
	private final javax.inject.Provider<Context> contextProvider;

	private final javax.inject.Provider<ThreatManager> threatManagerProvider;

	/**
	 * Supplies the device property table that PROPERTY batches read to spot removed properties.
	 */
	private final javax.inject.Provider<DevicePropertyDao> deviceProperties;

	/**
	 * Supplies the app list used to check whether an app threat's package is still installed.
	 */
	private final javax.inject.Provider<com.gallarix.core.app_manager.AppListManager> appsManagerProvider;

	private final javax.inject.Provider<Utils> utilsProvider;

	/**
	 * Supplies the device settings that hold the Wi-Fi attack counter.
	 */
	private final javax.inject.Provider<com.gallarix.core.common.preferences.DeviceSettings> statsProvider;

	private final javax.inject.Provider<ThreatReporter> reporterProvider;

	private final javax.inject.Provider<INotificationHelperUtil> notificationHelperProvider;

	/**
	 * Only stores the providers; no dependency is requested until get or newInstance runs.
	 */
	public ThreatProcessorFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<ThreatManager> threatManagerProvider,
	                              javax.inject.Provider<DevicePropertyDao> deviceProperties,
	                              javax.inject.Provider<AppListManager> appsManagerProvider, javax.inject.Provider<Utils> utilsProvider,
	                              javax.inject.Provider<com.gallarix.core.common.preferences.DeviceSettings> statsProvider,
	                              javax.inject.Provider<ThreatReporter> reporterProvider,
	                              javax.inject.Provider<INotificationHelperUtil> notificationHelperProvider) {
		this.contextProvider = contextProvider;
		this.threatManagerProvider = threatManagerProvider;
		this.deviceProperties = deviceProperties;
		this.appsManagerProvider = appsManagerProvider;
		this.utilsProvider = utilsProvider;
		this.statsProvider = statsProvider;
		this.reporterProvider = reporterProvider;
		this.notificationHelperProvider = notificationHelperProvider;
	}

	@Override
	public ThreatProcessor get() {
		return newInstance();
	}

	public ThreatProcessor newInstance() {
		// The argument order follows the ThreatProcessor constructor: context, threat manager,
		// device properties, apps manager, utils, settings, reporter and notification helper.
		return new ThreatProcessor(contextProvider.get(), threatManagerProvider.get(), deviceProperties.get(),
				appsManagerProvider.get(), utilsProvider.get(),
				statsProvider.get(), reporterProvider.get(), notificationHelperProvider.get());
	}

	/**
	 * Static counterpart of the constructor, taking the providers in the same order and returning
	 * a new factory on every call.
	 */
	public static ThreatProcessorFactory create(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<ThreatManager> threatManagerProvider,
	                                            javax.inject.Provider<DevicePropertyDao> deviceProperties,
	                                            javax.inject.Provider<AppListManager> appsManagerProvider,
	                                            javax.inject.Provider<Utils> utilsProvider,
	                                            javax.inject.Provider<com.gallarix.core.common.preferences.DeviceSettings> statsProvider,
	                                            javax.inject.Provider<ThreatReporter> reporterProvider,
	                                            javax.inject.Provider<INotificationHelperUtil> notificationHelperProvider) {
		return new ThreatProcessorFactory(contextProvider, threatManagerProvider, deviceProperties, appsManagerProvider,
				utilsProvider, statsProvider, reporterProvider, notificationHelperProvider);
	}
}
