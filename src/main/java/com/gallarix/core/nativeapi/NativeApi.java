/*
 * Reads key material from a native library and caches it per instance. loadLibrary loads the
 * library once and records that in a volatile flag. readNativeData calls the native method and
 * throws if the library is not yet loaded, so it must follow a successful loadLibrary.
 * getEncryptionKey and getDexKey each parse the native JSON into EncryptedData with Gson, keep one
 * field of it, and return the kept value on later calls.
 */
package com.gallarix.core.nativeapi;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.common.utils.encryption.EncryptedData;

import org.apache.commons.lang3.StringUtils;

public class NativeApi {

    private String encryptionKey = null;
    private String dexKey = null;
    private String keyCache = null;
    private final Object lock = new Object();

    /**
     * Volatile so a load done on one thread is seen by others without holding the lock.
     */
    private volatile boolean libraryLoaded = false;

    public boolean loadLibrary() {
        if (libraryLoaded) {
            return true;
        }

        try {
            System.loadLibrary("arsenal");
            libraryLoaded = true;
            return true;
        } catch (UnsatisfiedLinkError e) {
            LogFacade.logWarningWithThrowable("Failed to load native library", e);
            return false;
        }
    }

    @Keep
    private static native String nativeMethod();


    public String readNativeData() {

        if (!libraryLoaded) {
            throw new IllegalStateException("library not loaded yet");
        }

        return nativeMethod();
    }

    /**
     * If the library does not load or any exception occurs, it is logged, the field stays null,
     * and the next call tries again. An empty key is kept and returned as is.
     */
    public String getEncryptionKey() {
        if (encryptionKey == null) {
            synchronized (lock) {
                try {
                    if (loadLibrary()) {
                        String key = readNativeData();
                        LogFacade.logInfo("enc data loaded");
                        EncryptedData encryptedData = new Gson().fromJson(key, EncryptedData.class);
                        // Which of the two stored keys is kept depends on whether Utils reports an
                        // SDK build.
                        encryptionKey = Utils.isSDKLibrary() ? encryptedData.getEncryptionKeySDK() : encryptedData.getEncryptionKey();
                        if (StringUtils.isEmpty(encryptionKey)) {
                            LogFacade.logDebug("Failed to get keys from NativeApi, key is empty");
                        }
                    }

                } catch (Exception ex) {
                    LogFacade.logError("Failed to get keys from NativeApi", ex);
                }
            }
        }
        return encryptionKey;
    }

    public String getDexKey() {
        if (dexKey == null) {
            synchronized (lock) {
                try {
                    if (loadLibrary()) {
                        String dexkey = readNativeData();
                        LogFacade.logInfo("dex data loaded");
                        EncryptedData encryptedData = new Gson().fromJson(dexkey, EncryptedData.class);
                        dexKey = encryptedData.getDexKeySDK().toString();
                        if (StringUtils.isEmpty(dexKey)) {
                            LogFacade.logDebug("Failed to get dex keys from NativeApi, key is empty");
                        }
                    }
                } catch (Exception ex) {
                    LogFacade.logError("Failed to get dex keys from NativeApi", ex);
                }
            }
        }

        return dexKey;
    }
}
