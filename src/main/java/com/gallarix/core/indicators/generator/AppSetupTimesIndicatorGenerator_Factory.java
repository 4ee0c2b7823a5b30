/*
 * Dagger factory that builds an AppSetupTimesIndicatorGenerator from a provided AppListManager.
 */
package com.gallarix.core.indicators.generator;

import javax.inject.Provider;
import com.gallarix.core.app_manager.AppListManager;
import dagger.internal.Factory;

public final class AppSetupTimesIndicatorGenerator_Factory implements Factory<AppSetupTimesIndicatorGenerator> {

    private final Provider<AppListManager> appListProvider;

    public AppSetupTimesIndicatorGenerator_Factory(Provider<AppListManager> appListProvider) {
        this.appListProvider = appListProvider;
    }

    @Override
    public AppSetupTimesIndicatorGenerator get() {
        // Asks the provider on each call and returns a new generator every time.
        return new AppSetupTimesIndicatorGenerator(appListProvider.get());
    }

    public static AppSetupTimesIndicatorGenerator_Factory create(Provider<AppListManager> appListProvider) {
        return new AppSetupTimesIndicatorGenerator_Factory(appListProvider);
    }
}
