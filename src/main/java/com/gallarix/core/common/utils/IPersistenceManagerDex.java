package com.gallarix.core.common.utils;

/** Persistence handed to the root detector loaded from the protected dex. */
public interface IPersistenceManagerDex {
    boolean isFileExists(String filename);

    boolean isDMVeritiyChanged();

    void setDMVeritiyChanged(boolean changed);

    boolean getPreviousDmVerityStatus();

    void setPreviousDmVerityStatus(boolean dmVerityOn);

    boolean isContainPreviousDmVerityStatus();

    boolean isRWPartitionExists();

    void setRWPartitionExists(boolean partitionExists);

    boolean hasUnixSocketOpened();

    void setUnixSocketOpened(boolean unixSocketOpened);

    boolean hasCompromiseProperty();

    void setCompromiseProperty(boolean compromiseProperty);

    boolean isContainPreviousSystemVerifiedState();

    void setPreviousSystemVerifiedState(boolean isSystemVerified);

    boolean getPreviousSystemVerifiedState();

    boolean hasRootApp();

    void setRootApp(boolean hasRootApp);

    long getVerityModeChangeThresholdInMillis();

    long getVerityModeLastCheckInMillis();

    void setVerityModeLastCheckInMillis(long dmVerityLastCheck);

    int getAndroidVersionInVerityModeLastCheck();

    void setAndroidVersionInVerityModeLastCheck(int androidVer);

    String getVerityModeLastValue();

    void setVerityModeLastValue(String dmVerityLastValue);

    boolean shouldSkipVeritymodeResult();

    void setSkipVeritymodeResult(boolean skipVerityMode);
}
