package com.gallarix.core.injection;

import com.gallarix.core.dao.ScannedFilesDao;
import com.gallarix.core.db.DatabaseHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the DAO of the scanned files from the component's one DatabaseHolder.
 */
public final class ScannedFilesDaoFactory implements Factory<ScannedFilesDao> {
    private final InjectionModule module;
    private final Provider<DatabaseHolder> databaseProvider;

    public ScannedFilesDaoFactory(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public ScannedFilesDao get() {
        return Preconditions.checkNotNull(
                module.provideScannedFilesDao(databaseProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ScannedFilesDaoFactory create(InjectionModule module,
                                            Provider<DatabaseHolder> databaseProvider) {
        return new ScannedFilesDaoFactory(module, databaseProvider);
    }
}
