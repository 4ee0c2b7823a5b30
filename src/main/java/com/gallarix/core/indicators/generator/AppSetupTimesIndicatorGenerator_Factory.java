package com.gallarix.core.indicators.generator;

import com.gallarix.a.a.a_2;
import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.dagger.a.Factory;

/**
 * Builds a new generator on every get(), taking the AppListManager from appListProvider at that
 * moment rather than when the factory is created.
 */
public final class AppSetupTimesIndicatorGenerator_Factory implements Factory<AppSetupTimesIndicatorGenerator> {

    private final a_2<AppListManager> appListProvider;

    public AppSetupTimesIndicatorGenerator_Factory(a_2<AppListManager> appListProvider) {
        this.appListProvider = appListProvider;
    }

    @Override
    public AppSetupTimesIndicatorGenerator get() {
        return new AppSetupTimesIndicatorGenerator(appListProvider.get());
    }

    public static AppSetupTimesIndicatorGenerator_Factory create(a_2<AppListManager> appListProvider) {
        return new AppSetupTimesIndicatorGenerator_Factory(appListProvider);
    }
}
