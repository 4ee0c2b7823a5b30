package host;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.gallarix.core.components.work_manager.WorkManagerInitializer;
import com.gallarix.core.components.work_manager.WorkManagerTestSupport;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;

import org.robolectric.Robolectric;

import stubs.gateway.SdkGateway;
import stubs.licence.LicenceServer;
import stubs.logportal.LogPortal;

/**
 * The host's part of the start command: ZaApplication as Android brings it up, with what Robolectric leaves
 * out. Before the application's onCreate, Android creates the manifest's content providers (WorkManager's
 * and the SDK's initialisers); Robolectric doesn't, so this does. The servers the app talks to are the
 * stand-ins on this machine, started here and pointed at by the app's settings: the SDK gateway
 * (gateway_url in the com.lacoon preferences), the licence/activation server (cider.api.url,
 * cider.urlcheck.url) and the URL-reputation log portal and connectivity check, whose check page also answers
 * the captive-portal probes (za.captiveCheckUrl, gallarix.captiveCheckUrl).
 */
public class HostedApplication extends ZaApplication {
    /** The SDK key that GallarixSdkManager signs in to the gateway with. */
    private static final String SDK_GATEWAY_KEY = "YOUR_GALLARIX_API_KEY";

    @Override
    public void onCreate() {
        try {
            // a gateway holds a policy for a registered key; the threat factors a user's apps get (stubs/gateway/)
            SdkGateway gateway = SdkGateway.start(SDK_GATEWAY_KEY)
                    .setPolicyFrom("stubs/gateway/policy.json").putThreatFactorsFrom("stubs/gateway/threat-factors.json");
            getSharedPreferences("com.lacoon", Context.MODE_PRIVATE).edit()
                    .putString("gateway_url", gateway.baseUrl()).commit();
            LicenceServer.start();
            LogPortal portal = LogPortal.start();
            System.setProperty("velrino.urlr.logPortalUrl", portal.uploadUrl());
            System.setProperty("velrino.urlr.connectivityCheckUrl", portal.checkUrl());
            System.setProperty("za.captiveCheckUrl", portal.checkUrl());
            System.setProperty("gallarix.captiveCheckUrl", portal.checkUrl());
            System.out.println("== stand-ins: SDK gateway " + gateway.baseUrl() + ", licence server "
                    + System.getProperty(LicenceServer.API_URL_SETTING) + ", log portal " + portal.uploadUrl());
            for (ProviderInfo provider : getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // Android creates the providers once a process; WorkManager may be initialised once a JVM
                if (provider.name.equals(WorkManagerInitializer.class.getName())) {
                    WorkManagerTestSupport.createInitializer();
                    continue;
                }
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class))
                        .create(provider);
            }
        } catch (Exception e) {
            throw new IllegalStateException("the host could not set up what Android gives the app", e);
        }
        super.onCreate();
    }
}
