package com.gallarix.core.injection;

import com.gallarix.core.dao.ApkUploadStatusDao;
import com.gallarix.core.db.DatabaseHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the DAO of the APK upload states from the component's one DatabaseHolder.
 */
public final class ApkUploadStatusDaoFactory implements Factory<ApkUploadStatusDao> {
    private final InjectionModule module;
    private final Provider<DatabaseHolder> databaseProvider;

    public ApkUploadStatusDaoFactory(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public ApkUploadStatusDao get() {
        return Preconditions.checkNotNull(
                module.provideApkUploadStatusDao(databaseProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ApkUploadStatusDaoFactory create(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        return new ApkUploadStatusDaoFactory(module, databaseProvider);
    }
}
