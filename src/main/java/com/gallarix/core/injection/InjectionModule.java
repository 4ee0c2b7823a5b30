/*
 * Builds the objects this package's factories request: two private preference stores, the
 * DeviceSettings store, an OkHttpClient and a Builder derived from it, four HTTP client wrappers
 * made from that Builder and the user agent, and the DAOs read from a DatabaseHolder. Two
 * synchronized loaders build the MITM and root detection helpers by reflection from a dex prepared
 * by DexUnpacker. They fall back to mock instances when the dex is stale or loading fails.
 * Successful loads are cached in instance fields, so the caching only works across calls made on
 * the same module object.
 */
package com.gallarix.core.injection;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.gallarix.core.common.DexUnpacker;
import com.gallarix.core.common.MockMitmUtils;
import com.gallarix.core.common.http.InsecureHttpClient;
import com.gallarix.core.common.http.MtpHttpClient;
import com.gallarix.core.common.http.TrustAllHttpClient;
import com.gallarix.core.common.http.WookieHttpClient;
import com.gallarix.core.common.logging.ILogServices;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.rootdetection.MockRootDetection;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.ICommonUtils;
import com.gallarix.core.common.utils.IMitmUtils;
import com.gallarix.core.common.utils.INetworkUtils;
import com.gallarix.core.common.utils.IPersistenceManagerDex;
import com.gallarix.core.common.utils.IRootDetection;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.dao.ApkUploadStatusDao;
import com.gallarix.core.dao.AppChangeDao;
import com.gallarix.core.dao.AppThreatFactorsDao;
import com.gallarix.core.dao.ArpRecordDao;
import com.gallarix.core.dao.DeviceDetectedAttributeDao;
import com.gallarix.core.dao.DevicePropertyDao;
import com.gallarix.core.dao.EventMsgDao;
import com.gallarix.core.dao.PolicyActionParamDao;
import com.gallarix.core.dao.PolicyApplicationDao;
import com.gallarix.core.dao.PolicyGroupDao;
import com.gallarix.core.dao.PolicyMitigationDao;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.dao.ScannedFilesDao;
import com.gallarix.core.dao.SmsMessagesDao;
import com.gallarix.core.dao.ThreatDao;
import com.gallarix.core.dao.UrlThreatFactorsDao;
import com.gallarix.core.db.DatabaseHolder;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.nativeapi.NativeApi;
import javax.inject.Provider;

import java.lang.reflect.Method;

import dalvik.system.DexClassLoader;

/**
 * Module that provides the core dependencies.
 */
public class InjectionModule {

  /**
   * Opens the private preferences file named "com.lacoon", which createDataStore wraps into
   * DeviceSettings when the graph binds this store.
   */
  SharedPreferences providePreferences(Context context) {
    return context.getSharedPreferences("com.lacoon", Context.MODE_PRIVATE);
  }

  /**
   * Kept in a file separate from providePreferences, so timeout keys and main settings never share
   * one store.
   */
  SharedPreferences provideTimeoutPreferences(Context context) {
    return context.getSharedPreferences(
        "com.gallarix.sdk.timeout",
        Context.MODE_PRIVATE
    );
  }

  /**
   * Wraps the preferences, JSON converter and native API into one settings object;
   * loadRootDetection later passes this object in the IPersistenceManagerDex slot of the loaded
   * helper.
   */
  DeviceSettings createDataStore(
      Context context,
      SharedPreferences preferences,
      JsonConverter jsonConverter,
      NativeApi nativeApi) {
    return new DeviceSettings(context, preferences, jsonConverter, nativeApi);
  }

  /**
   * Passes the shared Builder, the user agent from Utils and a fixed hex string to
   * MtpHttpClient.create. provideSecureHttpClient passes the identical string, so any change to
   * one should be checked against the other.
   */
  MtpHttpClient provideHttpClient(
      okhttp3.OkHttpClient.Builder appConfig,
      NetworkUtils networkUtils,
      Utils utils) {
    return MtpHttpClient.create(
        appConfig,
        utils.getUserAgent(),
        "30820122300d06092a864886f70d01010105000382010f003082010a0282010100c1d59923c11471e3007800e47c37a7479fe3b60521c9fe286c8d25640a12ae148d49e3e4a239a7ff467ebfd953e520cba07be5c97a5a6f8bdbe5d0e7643376fe05a2b4a410b96027a3f0ec5e8b3c6e12a252b82df14d7a142dab6d3e784e41e648b6dc1ae5b779f404f515a36f615e7641cf33119b5a2c09d53c27a9180396b7b26e1dc55e7b5f01964d2236e84713b5c1b3ea752e54b2461ee7cb60ccb24127e86b1f67c2c2a2c31db5eb9194bdb26d80469d580b6b28aa148e30f15cbb9267814129031b2a1952ca65725b7d9b0f6436ea370cb315b939d9df5f4f97c63352116a90fa3e0d2226c54fe1bd8cec491e1163d5588b3227d7ec716c7c49cba46d0203010001", networkUtils);
  }

  /**
   * Takes the same inputs as provideHttpClient, including the same hex string, but routes them to
   * WookieHttpClient.create.
   */
  WookieHttpClient provideSecureHttpClient(
      okhttp3.OkHttpClient.Builder appConfig,
      NetworkUtils networkUtils,
      Utils utils) {
    return WookieHttpClient.create(
        appConfig,
        utils.getUserAgent(),
        "30820122300d06092a864886f70d01010105000382010f003082010a0282010100c1d59923c11471e3007800e47c37a7479fe3b60521c9fe286c8d25640a12ae148d49e3e4a239a7ff467ebfd953e520cba07be5c97a5a6f8bdbe5d0e7643376fe05a2b4a410b96027a3f0ec5e8b3c6e12a252b82df14d7a142dab6d3e784e41e648b6dc1ae5b779f404f515a36f615e7641cf33119b5a2c09d53c27a9180396b7b26e1dc55e7b5f01964d2236e84713b5c1b3ea752e54b2461ee7cb60ccb24127e86b1f67c2c2a2c31db5eb9194bdb26d80469d580b6b28aa148e30f15cbb9267814129031b2a1952ca65725b7d9b0f6436ea370cb315b939d9df5f4f97c63352116a90fa3e0d2226c54fe1bd8cec491e1163d5588b3227d7ec716c7c49cba46d0203010001", networkUtils);
  }

  /**
   * Unlike the two clients above, this one and provideHttpSender receive only the Builder and the
   * user agent, with no hex string and no NetworkUtils.
   */
  TrustAllHttpClient provideHttpRequester(okhttp3.OkHttpClient.Builder appConfig, Utils utils) {
    return TrustAllHttpClient.create(appConfig, utils.getUserAgent());
  }

  InsecureHttpClient provideHttpSender(okhttp3.OkHttpClient.Builder appConfig, Utils utils) {
    return InsecureHttpClient.create(appConfig, utils.getUserAgent());
  }

  /**
   * Holds the first IMitmUtils built from the dex. It stays null until loadMitmUtils succeeds, and
   * the mock fallback is never stored here.
   */
  private IMitmUtils mitmUtils = null;

  /**
   * Cache for loadRootDetection. Only reflective successes are assigned here, and the method
   * treats a stored MockRootDetection the same as nothing loaded.
   */
  private IRootDetection rootDetection = null;

  /**
   * Creates a new OkHttpClient on every call; provideAppConfig turns it into the Builder that all
   * four HTTP clients start from.
   */
  okhttp3.OkHttpClient createOkHttpClient() {
    return new okhttp3.OkHttpClient();
  }

  /**
   * newBuilder copies the client's settings, so changes the HTTP client factories make on the
   * Builder leave the original client unchanged.
   */
  okhttp3.OkHttpClient.Builder provideAppConfig(okhttp3.OkHttpClient app) {
    return app.newBuilder();
  }

  /**
   * This DAO provider and the ones below simply return the DatabaseHolder getter's result, with no
   * caching and no null check; the generated factories add the null check.
   */
  EventMsgDao provideEventMsgDao(DatabaseHolder databaseHolder) {
    return databaseHolder.getEventMsgDao();
  }

  DevicePropertyDao provideDevicePropertyDao(DatabaseHolder databaseHolder) {
    return databaseHolder.getDevicePropertyDao();
  }

  RetryMsgDao provideRetryMsgDao(DatabaseHolder databaseHolder) {
    return databaseHolder.getRetryMsgDao();
  }

  PolicyActionParamDao providePolicyActionParamDao(DatabaseHolder databaseHolder) {
    return databaseHolder.getPolicyActionParamDao();
  }

  PolicyMitigationDao providePolicyMitigationDao(DatabaseHolder databaseHolder) {
    return databaseHolder.getPolicyMitigationDao();
  }

  PolicyApplicationDao providePolicyApplicationDao(DatabaseHolder databaseHolder) {
    return databaseHolder.getPolicyApplicationDao();
  }

  PolicyGroupDao providePolicyGroupDao(DatabaseHolder databaseHolder) {
    return databaseHolder.getPolicyGroupDao();
  }

  AppChangeDao provideAppChangeDao(DatabaseHolder databaseHolder) {
    return databaseHolder.getAppChangeDao();
  }

  ApkUploadStatusDao provideApkUploadStatusDao(DatabaseHolder databaseHolder) {
    return databaseHolder.getApkUploadStatusDao();
  }

  ArpRecordDao provideArpRecordDao(DatabaseHolder databaseHolder) {
    return databaseHolder.getArpRecordDao();
  }

  SmsMessagesDao provideSmsMessagesDao(DatabaseHolder databaseHolder) {
    return databaseHolder.getSmsMessagesDao();
  }

  DeviceDetectedAttributeDao provideDeviceDetectedAttributeDao(DatabaseHolder databaseHolder) {
    return databaseHolder.getDeviceDetectedAttributeDao();
  }

  AppThreatFactorsDao provideAppThreatFactorsDao(DatabaseHolder databaseHolder) {
    return databaseHolder.getAppThreatFactorsDao();
  }

  ScannedFilesDao provideScannedFilesDao(DatabaseHolder databaseHolder) {
    return databaseHolder.getScannedFilesDao();
  }

  ThreatDao provideThreatDao(DatabaseHolder databaseHolder) {
    return databaseHolder.getThreatDao();
  }

  UrlThreatFactorsDao provideUrlThreatFactorsDao(DatabaseHolder databaseHolder) {
    return databaseHolder.getUrlThreatFactorsDao();
  }

  /**
   * Synchronized on the module itself, the same lock that loadRootDetection uses, so two threads
   * cannot both build and assign separate instances.
   */
  synchronized
  IMitmUtils loadMitmUtils(
      DexUnpacker dexUnpacker,
      NetworkUtils networkUtils,
      ConnectivityManager connectivityManager,
      ILogServices logServices) {
    // When the dex is stale, the cached instance is ignored and the mock is returned, even if a
    // load succeeded earlier.
    if (dexUnpacker.isDexUpToDate()) {
      LogFacade.logVerbose(new Object[]{"lib M is loaded"});
      // Once an instance is cached, the dex is not reloaded, and the arguments of later calls go
      // unused.
      if (mitmUtils != null) {
        return mitmUtils;
      }
      DexClassLoader dex = dexUnpacker.createClassLoader();
      try {
        LogFacade.logInfo("Loading library M");
        // Loads the implementation by name through the dex loader; a missing class throws and
        // lands in the catch below.
        Class classToLoad = dex.loadClass("com.gallarix.core.mitm.MitmUtilsImpl");
        // These parameter types must match the declared getInstance signature exactly, otherwise
        // NoSuchMethodException is thrown and the mock is returned.
        Method method = classToLoad.getMethod(
            "getInstance",
            INetworkUtils.class,
            ConnectivityManager.class,
            ILogServices.class);
        // For a static method, invoke ignores the classToLoad argument. If the result does not
        // implement IMitmUtils, the cast fails before the assignment, so the field keeps its old
        // value.
        mitmUtils = (IMitmUtils) method.invoke(
            classToLoad,
            networkUtils,
            connectivityManager,
            logServices);
        return mitmUtils;
      } catch (Exception e) {
        // Only the message is logged and control falls through to the mock, so the next call tries
        // the load again.
        LogFacade.logWarning("Could not load " + "M" + ": " + e.getMessage());
      }
    } else {
      LogFacade.logInfo("lib M is not loaded");
    }

    // Reached when the dex is stale or loading failed. The mock is not cached, so each such call
    // asks MockMitmUtils again.
    return MockMitmUtils.getInstance();
  }

  /**
   * Follows the same pattern as loadMitmUtils. The tracker utilities come from their Provider only
   * at invocation, after the class and method lookups have succeeded.
   */
  synchronized IRootDetection loadRootDetection(Context context,
      DexUnpacker dexUnpacker,
      DeviceSettings deviceSettings,
      CommonUtils commonUtils, ILogServices logServices,
      Provider<ITrackerUtils> trackerUtilsProvider) {
    // A stale dex skips the cache and returns the mock, just as in loadMitmUtils.
    if (dexUnpacker.isDexUpToDate()) {
      if ((rootDetection != null) && !(rootDetection instanceof MockRootDetection)) {
        // This means we already loaded a successful detection, so just return it
        return rootDetection;
      }

      // Nothing loaded yet, or only the mock: load the detection from the dex
      DexClassLoader dex = dexUnpacker.createClassLoader();
      try {
        LogFacade.logInfo("Loading library R");
        Class classToLoad = dex.loadClass("com.gallarix.core.root.RootDetectionsHelper");
        Method method = classToLoad.getMethod("getInstance",
            Context.class,
            IPersistenceManagerDex.class,
            ICommonUtils.class,
            ILogServices.class,
            ITrackerUtils.class);
        // deviceSettings fills the IPersistenceManagerDex slot and commonUtils fills the
        // ICommonUtils slot. A mismatch makes invoke throw, and the catch then returns the mock.
        rootDetection = (IRootDetection) method.invoke(
            classToLoad,
            context,
            deviceSettings,
            commonUtils,
            logServices,
            trackerUtilsProvider.get());
        return rootDetection;
      } catch (Exception e) {
        // rootDetection keeps its earlier value, so a later call with an up-to-date dex tries to
        // load again.
        LogFacade.logWarning("Could not load root detection: " + e.getMessage());
      }

    } else {
      LogFacade.logInfo("lib R is not loaded");
    }

    // Returned uncached whenever the dex path is not taken or has failed.
    return MockRootDetection.getInstance();
  }
}
