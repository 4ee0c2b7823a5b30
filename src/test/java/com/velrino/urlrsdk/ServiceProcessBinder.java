package com.velrino.urlrsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The binder the app process gets for the service of :externalONPProcess. As between two processes, the
 * app finds no local object behind it and calls through the interface's Proxy and Parcels. Robolectric
 * runs both processes in one JVM, and the SDK tells them apart by UrlReputationSdk.serviceProcess: that is
 * true while the service runs a call or a command, as in its own process.
 */
public final class ServiceProcessBinder extends Binder {
    private final IBinder service;

    public ServiceProcessBinder(IBinder service) {
        this.service = service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        try {
            return inServiceProcess(() -> service.transact(code, data, reply, flags));
        } catch (RemoteException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the call as in the service's process; the SDK's own lock keeps the app's calls out meanwhile. */
    public static <T> T inServiceProcess(Callable<T> call) throws Exception {
        synchronized (UrlReputationSdk.class) {
            Field flag = UrlReputationSdk.class.getDeclaredField("serviceProcess");
            flag.setAccessible(true);
            boolean was = flag.getBoolean(null);
            flag.setBoolean(null, true);
            try {
                return call.call();
            } finally {
                flag.setBoolean(null, was);
            }
        }
    }
}
