package com.gallarix.core.injection;

import android.content.Context;

import com.gallarix.core.common.features.FeatureFlagsImpl;
import com.gallarix.core.common.http.InsecureHttpClient;
import com.gallarix.core.common.http.MtpHttpClient;
import com.gallarix.core.common.http.TrustAllHttpClient;
import com.gallarix.core.common.preferences.ServerDownManager;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.ArpUtils;
import com.gallarix.core.common.utils.BasicThreatUtils;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.ForegroundServiceUtils;
import com.gallarix.core.common.utils.GeoLocationUtils;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.common.utils.PolicyUtils;
import com.gallarix.core.common.utils.ScannedAppsUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.common.utils.crash.TrackerUtils;
import com.gallarix.core.components.work_manager.WorkManagerTestSupport;
import com.gallarix.core.components.work_manager.manager.CoreWorkManagerWrapper;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.core.db.DatabaseHolder;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.nativeapi.NativeApi;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.threats.ThreatManager;

import org.robolectric.RuntimeEnvironment;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * The SDK core's objects, joined as the SDK's component joins them through InjectionModule and the
 * CoreModule, for the tests of the core's jobs.
 */
public final class CoreGraph {
    public final Context context = RuntimeEnvironment.getApplication();
    public final CoreModule app = new CoreModule(context);
    public final NativeApi nativeApi = new NativeApi();
    public final JsonConverter json = new JsonConverter();
    public final DeviceSettings settings;
    public final VPNSettingsProvider vpnSettings;
    public final DatabaseHolder db = new DatabaseHolder(context, TrackerUtils::new, FeatureFlagsImpl::new);
    public final NetworkUtils networkUtils;
    public final Utils utils;
    public final BasicThreatUtils basicThreatUtils = new BasicThreatUtils(db);
    public final PolicyUtils policyUtils;
    public final CoreWorkManagerWrapper jobs;
    public final RetrySendMsgManager retrySendMsgManager;
    public final Provider<MtpHttpClient> pinnedClient;
    public final Provider<InsecureHttpClient> plainClient;
    public final Provider<TrustAllHttpClient> trustAllClient;
    public final ServerDownManager serverStatus;

    public CoreGraph() {
        InjectionModule module = new InjectionModule();
        settings = module.createDataStore(context, module.providePreferences(context), json, nativeApi);
        vpnSettings = new VPNSettingsProvider(settings, nativeApi);
        CommonUtils commonUtils = new CommonUtils(context);
        OkHttpClient client = module.createOkHttpClient();
        Provider<OkHttpClient.Builder> config = () -> module.provideAppConfig(client);
        // NetworkUtils and Utils need each other: each reaches the other through a provider.
        Object[] cycle = new Object[2];
        networkUtils = new NetworkUtils(
                () -> module.provideSecureHttpClient(config.get(), (NetworkUtils) cycle[0], (Utils) cycle[1]),
                () -> module.provideHttpRequester(config.get(), (Utils) cycle[1]), app.wifiManager(), commonUtils,
                new ArpUtils(db.getArpRecordDao()), app.connectivityManager(), db.getThreatDao(),
                new GeoLocationUtils(context, app.locationManager(), settings), settings, new FeatureFlagsImpl(),
                TrackerUtils::new, config);
        utils = new Utils(context, app.connectivityManager(), app.wifiManager(), settings, app.telephonyManager(),
                vpnSettings, app.packageManager(), commonUtils, networkUtils);
        cycle[0] = networkUtils;
        cycle[1] = utils;
        ThreatManager threatManager = new ThreatManager(settings, utils, basicThreatUtils, context,
                app.packageManager(), new ScannedAppsUtils(db));
        pinnedClient = () -> module.provideHttpClient(config.get(), networkUtils, utils);
        plainClient = () -> module.provideHttpSender(config.get(), utils);
        trustAllClient = () -> module.provideHttpRequester(config.get(), utils);
        serverStatus = new ServerDownManager(module.provideTimeoutPreferences(context), nativeApi);
        // Android creates the manifest's providers at start; this one initialises WorkManager.
        WorkManagerTestSupport.createInitializer();
        jobs = new CoreWorkManagerWrapper(context, settings, app.alarmManager(), new ForegroundServiceUtils());
        retrySendMsgManager = new RetrySendMsgManager(context, db.getRetryMsgDao(), jobs);
        policyUtils = new PolicyUtils(db.getPolicyActionParamDao(), db.getPolicyMitigationDao(),
                db.getPolicyApplicationDao(), db.getPolicyGroupDao(), json, threatManager, basicThreatUtils);
    }
}
