package com.gallarix.core.threats;

import android.content.Context;

import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.common.utils.INotificationHelperUtil;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.dao.DevicePropertyDao;
import com.gallarix.core.threats.reporting.ThreatReporter;

/**
 * Builds a ThreatProcessor from eight dependency fields. Every get() makes a new instance, so the
 * processor's synchronized methods do not serialize calls made on different instances.
 */
public final class ThreatProcessorFactory implements com.gallarix.dagger.a.c_2<ThreatProcessor> {
	private final com.gallarix.a.a.a_2<Context> contextProvider;

	private final com.gallarix.a.a.a_2<ThreatManager> threatManagerProvider;

	private final com.gallarix.a.a.a_2<DevicePropertyDao> deviceProperties;

	private final com.gallarix.a.a.a_2<com.gallarix.core.app_manager.AppListManager> appsManagerProvider;

	private final com.gallarix.a.a.a_2<Utils> utilsProvider;

	private final com.gallarix.a.a.a_2<com.gallarix.core.common.preferences.DeviceSettings> statsProvider;

	private final com.gallarix.a.a.a_2<ThreatReporter> reporterProvider;

	private final com.gallarix.a.a.a_2<INotificationHelperUtil> notificationHelperProvider;

	public ThreatProcessorFactory(com.gallarix.a.a.a_2<Context> contextProvider, com.gallarix.a.a.a_2<ThreatManager> threatManagerProvider,
	                              com.gallarix.a.a.a_2<DevicePropertyDao> deviceProperties,
	                              com.gallarix.a.a.a_2<AppListManager> appsManagerProvider, com.gallarix.a.a.a_2<Utils> utilsProvider,
	                              com.gallarix.a.a.a_2<com.gallarix.core.common.preferences.DeviceSettings> statsProvider,
	                              com.gallarix.a.a.a_2<ThreatReporter> reporterProvider,
	                              com.gallarix.a.a.a_2<INotificationHelperUtil> notificationHelperProvider) {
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

	/**
	 * Calls get() on every field at construction time, so each ThreatProcessor receives whatever
	 * those fields return at that moment.
	 */
	public ThreatProcessor newInstance() {
		return new ThreatProcessor(contextProvider.get(), threatManagerProvider.get(), deviceProperties.get(),
				appsManagerProvider.get(), utilsProvider.get(),
				statsProvider.get(), reporterProvider.get(), notificationHelperProvider.get());
	}

	/**
	 * Static counterpart of the constructor. It passes the same eight arguments through unchanged.
	 */
	public static ThreatProcessorFactory create(com.gallarix.a.a.a_2<Context> contextProvider, com.gallarix.a.a.a_2<ThreatManager> threatManagerProvider,
	                                            com.gallarix.a.a.a_2<DevicePropertyDao> deviceProperties,
	                                            com.gallarix.a.a.a_2<AppListManager> appsManagerProvider,
	                                            com.gallarix.a.a.a_2<Utils> utilsProvider,
	                                            com.gallarix.a.a.a_2<com.gallarix.core.common.preferences.DeviceSettings> statsProvider,
	                                            com.gallarix.a.a.a_2<ThreatReporter> reporterProvider,
	                                            com.gallarix.a.a.a_2<INotificationHelperUtil> notificationHelperProvider) {
		return new ThreatProcessorFactory(contextProvider, threatManagerProvider, deviceProperties, appsManagerProvider,
				utilsProvider, statsProvider, reporterProvider, notificationHelperProvider);
	}
}
