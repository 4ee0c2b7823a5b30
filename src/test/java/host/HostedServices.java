package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * The host's part of the start command: the app's services, as Android runs them. Robolectric only records
 * startService and bindService; while the start command settles, {@link #run()} creates each service the app
 * started (once, as Android keeps one instance a service) and hands it the intent ({@code onStartCommand}, which
 * an IntentService passes on to {@code onHandleIntent} on its own thread), and answers each bindService on the
 * main thread with the binder of the same instance's {@code onBind} (once per intent, as Android caches it).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostedServices extends ShadowContextImpl {
    private static final String TAG = "Host";
    private static final Queue<Object[]> binds = new ArrayDeque<>();
    private static final Map<ComponentName, Service> running = new HashMap<>();
    private static final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
    private static int startId;

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
        synchronized (binds) {
            binds.add(new Object[]{new Intent(service), connection});
        }
        return true;
    }

    /** Starts the services the app started, and answers the binds it asked for, since the last call. */
    static void run() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                instance(app, intent).onStartCommand(intent, 0, ++startId);
            } catch (Exception | LinkageError e) {
                Log.e(TAG, "service start failed: " + intent, e);
            }
        }
        while (true) {
            Object[] bind;
            synchronized (binds) {
                bind = binds.poll();
            }
            if (bind == null) {
                return;
            }
            Intent intent = (Intent) bind[0];
            ServiceConnection connection = (ServiceConnection) bind[1];
            try {
                Service service = instance(app, intent);
                Intent.FilterComparison key = new Intent.FilterComparison(intent);
                if (!binders.containsKey(key)) {
                    binders.put(key, service.onBind(intent));
                }
                IBinder binder = binders.get(key);
                ComponentName name = new ComponentName(service, service.getClass());
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (binder != null) {
                        connection.onServiceConnected(name, binder);
                    } else {
                        connection.onNullBinding(name);
                    }
                });
            } catch (Exception | LinkageError e) {
                Log.e(TAG, "service bind failed: " + intent, e);
            }
        }
    }

    /** The app's running service that the intent names, created (onCreate) when it isn't running yet. */
    private static Service instance(Application app, Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
            if (resolved == null) {
                throw new IllegalArgumentException("no service of the app answers " + intent);
            }
            component = new ComponentName(resolved.serviceInfo.packageName, resolved.serviceInfo.name);
        }
        Service service = running.get(component);
        if (service == null) {
            Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
            service = Robolectric.buildService(type, intent).create().get();
            running.put(component, service);
            Log.i(TAG, "service created: " + component.getClassName());
        }
        return service;
    }
}
