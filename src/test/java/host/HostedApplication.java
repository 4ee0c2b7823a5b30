package host;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.gallarix.core.components.work_manager.WorkManagerInitializer;
import com.gallarix.core.components.work_manager.WorkManagerTestSupport;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;

import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.net.ssl.HttpsURLConnection;

import stubs.gateway.SdkGateway;
import stubs.licence.LicenceServer;
import stubs.logportal.LogPortal;
import stubs.s3.S3StandIn;

/**
 * The host's part of the start command: ZaApplication as Android brings it up, with what Robolectric leaves
 * out. Before the application's onCreate, Android creates the manifest's content providers (WorkManager's
 * and the SDK's initialisers); Robolectric doesn't, so this does. The servers the app talks to are the
 * stand-ins on this machine, started here and pointed at by the app's settings: the SDK gateway
 * (gateway_url in the com.lacoon preferences, and the registration's vpn_settings that the device-registration
 * calls go to), the shared S3 bucket with the on-device detection rules of stubs/s3/odd-rules/ (the
 * registration's aws_shared_* settings), the licence/activation server (cider.api.url,
 * cider.urlcheck.url) and the URL-reputation log portal and connectivity check, whose check page also answers
 * the captive-portal probes (za.captiveCheckUrl, gallarix.captiveCheckUrl).
 */
public class HostedApplication extends ZaApplication {
    /** The SDK key that GallarixSdkManager signs in to the gateway with. */
    private static final String SDK_GATEWAY_KEY = "YOUR_GALLARIX_API_KEY";
    /** The device id hash that the product's registration stores in vpn_settings. */
    private static final String HASHED_DEVICE_ID = "start-host-device";
    /** The shared bucket's settings, as the registration stores them (SSE-C key of 256 bits). */
    private static final String ODD_BUCKET = "odd-rules";
    private static final String S3_REGION = "eu-west-1";
    private static final String S3_ACCESS_KEY = "AKIDSTARTHOST";
    private static final String S3_CUSTOMER_KEY = "0123456789abcdef0123456789abcdef";

    @Override
    public void onCreate() {
        try {
            // a gateway holds a policy for a registered key; the threat factors a user's apps get (stubs/gateway/)
            SdkGateway gateway = SdkGateway.start(SDK_GATEWAY_KEY)
                    .setPolicyFrom("stubs/gateway/policy.json").putThreatFactorsFrom("stubs/gateway/threat-factors.json");
            S3StandIn s3 = S3StandIn.start(S3_ACCESS_KEY);
            s3.pointRegionHere(S3_REGION);
            HttpsURLConnection.setDefaultSSLSocketFactory(s3.trustingSocketFactory());
            for (String file : new String[]{"base.v2.yara", "dex.v2.yara"}) {
                s3.putObject(ODD_BUCKET, file, Files.readAllBytes(Paths.get("stubs/s3", ODD_BUCKET, file)),
                        S3_CUSTOMER_KEY.getBytes(StandardCharsets.UTF_8));
            }
            getSharedPreferences("com.lacoon", Context.MODE_PRIVATE).edit()
                    .putString("gateway_url", gateway.baseUrl())
                    .putString("vpn_settings", "{\"http\":\"" + gateway.scheme() + "\",\"uploadServer\":\""
                            + gateway.host() + "\",\"_hashedDeviceId\":\"" + HASHED_DEVICE_ID + "\"}")
                    .putString("aws_shared_bucket_name", ODD_BUCKET).putString("aws_shared_region_key", S3_REGION)
                    .putString("aws_shared_access_key", S3_ACCESS_KEY).putString("aws_shared_secret_key", "secret")
                    .putString("shared_sse_customer_key", S3_CUSTOMER_KEY).commit();
            LicenceServer.start();
            LogPortal portal = LogPortal.start();
            System.setProperty("velrino.urlr.logPortalUrl", portal.uploadUrl());
            System.setProperty("velrino.urlr.connectivityCheckUrl", portal.checkUrl());
            System.setProperty("za.captiveCheckUrl", portal.checkUrl());
            System.setProperty("gallarix.captiveCheckUrl", portal.checkUrl());
            System.out.println("== stand-ins: SDK gateway " + gateway.baseUrl() + ", licence server "
                    + System.getProperty(LicenceServer.API_URL_SETTING) + ", log portal " + portal.uploadUrl()
                    + ", S3 https://127.0.0.1:" + s3.port());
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
