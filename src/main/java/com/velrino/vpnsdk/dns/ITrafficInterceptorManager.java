package com.velrino.vpnsdk.dns;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of the TrafficInterceptorManager service (process :externalONPProcess), called by
 * UrlReputationSdk from the app process. Written in the form the aidl tool generates.
 */
public interface ITrafficInterceptorManager extends IInterface {

    abstract class Stub extends Binder implements ITrafficInterceptorManager {
        private static final String DESCRIPTOR = "com.velrino.vpnsdk.dns.ITrafficInterceptorManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITrafficInterceptorManager asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ITrafficInterceptorManager) return (ITrafficInterceptorManager) iin;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < FIRST_CALL_TRANSACTION || code >= FIRST_CALL_TRANSACTION + 25)
                return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getInspectionsCountAfter: {
                    long _result = getInspectionsCountAfter(data.readLong());
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_clearInspectionsBefore: {
                    clearInspectionsBefore(data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getActionHistoryCountAfter: {
                    long _result = getActionHistoryCountAfter(data.readLong());
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_clearActionHistoryBefore: {
                    clearActionHistoryBefore(data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearReputationCacheBefore: {
                    clearReputationCacheBefore(data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getActionHistoryAfter: {
                    String _result = getActionHistoryAfter(data.readLong());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getActionHistoryByID: {
                    String _result = getActionHistoryByID(data.readLong());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_cleanCertificatesCache: {
                    cleanCertificatesCache();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setCertificateCommonName: {
                    setCertificateCommonName(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRootCA: {
                    String _result = getRootCA(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setBlockedDomains: {
                    setBlockedDomains(data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setCustomerID: {
                    setCustomerID(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setCountryInfo: {
                    setCountryInfo(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setEnabled: {
                    setEnabled((0 != data.readInt()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFileLoggerEnable: {
                    setFileLoggerEnable((0 != data.readInt()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPolicy: {
                    setPolicy(data.createStringArrayList(), data.createStringArrayList(), data.createStringArrayList(), data.createStringArrayList(), data.createStringArrayList(), data.createStringArrayList(), data.readLong(), (0 != data.readInt()), (0 != data.readInt()), data.createStringArrayList(), data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAppDownloadPolicy: {
                    setAppDownloadPolicy(data.readInt(), data.createStringArrayList(), data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSslPolicy: {
                    setSslPolicy((0 != data.readInt()), (0 != data.readInt()), (0 != data.readInt()), (0 != data.readInt()), (0 != data.readInt()), data.createStringArrayList(), data.createStringArrayList(), data.createStringArrayList(), data.createStringArrayList(), data.createStringArrayList(), data.createStringArrayList(), data.createStringArrayList(), data.readString(), data.readString(), (0 != data.readInt()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAllowedResponseTtl: {
                    setAllowedResponseTtl(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setStuckDetection: {
                    setStuckDetection((0 != data.readInt()), data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setProductKey: {
                    setProductKey(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSuppressionTime: {
                    setSuppressionTime(data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isNativeLoaded: {
                    boolean _result = isNativeLoaded();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setExcluded: {
                    setExcluded(data.createStringArrayList(), data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDownloadMaxRisk: {
                    setDownloadMaxRisk(data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITrafficInterceptorManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public long getInspectionsCountAfter(long timestampMS) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(timestampMS);
                    mRemote.transact(Stub.TRANSACTION_getInspectionsCountAfter, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearInspectionsBefore(long timestampMS) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(timestampMS);
                    mRemote.transact(Stub.TRANSACTION_clearInspectionsBefore, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getActionHistoryCountAfter(long timestampMS) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(timestampMS);
                    mRemote.transact(Stub.TRANSACTION_getActionHistoryCountAfter, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearActionHistoryBefore(long timestampMS) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(timestampMS);
                    mRemote.transact(Stub.TRANSACTION_clearActionHistoryBefore, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearReputationCacheBefore(long timestampMS) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(timestampMS);
                    mRemote.transact(Stub.TRANSACTION_clearReputationCacheBefore, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getActionHistoryAfter(long timestampMS) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(timestampMS);
                    mRemote.transact(Stub.TRANSACTION_getActionHistoryAfter, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getActionHistoryByID(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(id);
                    mRemote.transact(Stub.TRANSACTION_getActionHistoryByID, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cleanCertificatesCache() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cleanCertificatesCache, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCertificateCommonName(String cn) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(cn);
                    mRemote.transact(Stub.TRANSACTION_setCertificateCommonName, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getRootCA(String cn) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(cn);
                    mRemote.transact(Stub.TRANSACTION_getRootCA, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setBlockedDomains(List<String> names) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(names);
                    mRemote.transact(Stub.TRANSACTION_setBlockedDomains, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCustomerID(String customerID) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(customerID);
                    mRemote.transact(Stub.TRANSACTION_setCustomerID, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCountryInfo(String isoCode, String mccList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(isoCode);
                    data.writeString(mccList);
                    mRemote.transact(Stub.TRANSACTION_setCountryInfo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setEnabled(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFileLoggerEnable(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setFileLoggerEnable, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPolicy(List<String> networkRanges, List<String> networkCidrs, List<String> corporateDomains, List<String> categories, List<String> whitelist, List<String> blacklist, long cacheMaxAge, boolean zeroPhishing, boolean safeBrowsing, List<String> httpPorts, List<String> httpsPorts) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(networkRanges);
                    data.writeStringList(networkCidrs);
                    data.writeStringList(corporateDomains);
                    data.writeStringList(categories);
                    data.writeStringList(whitelist);
                    data.writeStringList(blacklist);
                    data.writeLong(cacheMaxAge);
                    data.writeInt(zeroPhishing ? 1 : 0);
                    data.writeInt(safeBrowsing ? 1 : 0);
                    data.writeStringList(httpPorts);
                    data.writeStringList(httpsPorts);
                    mRemote.transact(Stub.TRANSACTION_setPolicy, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAppDownloadPolicy(int mode, List<String> whitelist, List<String> blacklist) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mode);
                    data.writeStringList(whitelist);
                    data.writeStringList(blacklist);
                    mRemote.transact(Stub.TRANSACTION_setAppDownloadPolicy, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSslPolicy(boolean sslInspectionOn, boolean blockUntrusted, boolean blockExpired, boolean blockRevoked, boolean blockOnError, List<String> excludedNetworkRanges, List<String> excludedNetworkCidrs, List<String> excludedDomains, List<String> excludedCategories, List<String> includedCategories, List<String> serialsWhitelist, List<String> serialsBlacklist, String caPem, String keyPem, boolean useDeviceCertificates) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(sslInspectionOn ? 1 : 0);
                    data.writeInt(blockUntrusted ? 1 : 0);
                    data.writeInt(blockExpired ? 1 : 0);
                    data.writeInt(blockRevoked ? 1 : 0);
                    data.writeInt(blockOnError ? 1 : 0);
                    data.writeStringList(excludedNetworkRanges);
                    data.writeStringList(excludedNetworkCidrs);
                    data.writeStringList(excludedDomains);
                    data.writeStringList(excludedCategories);
                    data.writeStringList(includedCategories);
                    data.writeStringList(serialsWhitelist);
                    data.writeStringList(serialsBlacklist);
                    data.writeString(caPem);
                    data.writeString(keyPem);
                    data.writeInt(useDeviceCertificates ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setSslPolicy, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAllowedResponseTtl(int ttl) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(ttl);
                    mRemote.transact(Stub.TRANSACTION_setAllowedResponseTtl, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setStuckDetection(boolean on, int interval, int numFailed, int timeToWait) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(on ? 1 : 0);
                    data.writeInt(interval);
                    data.writeInt(numFailed);
                    data.writeInt(timeToWait);
                    mRemote.transact(Stub.TRANSACTION_setStuckDetection, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setProductKey(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_setProductKey, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSuppressionTime(long ms) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(ms);
                    mRemote.transact(Stub.TRANSACTION_setSuppressionTime, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isNativeLoaded() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isNativeLoaded, data, reply, 0);
                    reply.readException();
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setExcluded(List<String> apps, List<String> networks) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(apps);
                    data.writeStringList(networks);
                    mRemote.transact(Stub.TRANSACTION_setExcluded, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDownloadMaxRisk(int maxRisk) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(maxRisk);
                    mRemote.transact(Stub.TRANSACTION_setDownloadMaxRisk, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        static final int TRANSACTION_getInspectionsCountAfter = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_clearInspectionsBefore = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getActionHistoryCountAfter = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_clearActionHistoryBefore = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_clearReputationCacheBefore = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getActionHistoryAfter = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getActionHistoryByID = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_cleanCertificatesCache = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setCertificateCommonName = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getRootCA = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setBlockedDomains = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setCustomerID = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setCountryInfo = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setEnabled = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_setFileLoggerEnable = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_setPolicy = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_setAppDownloadPolicy = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_setSslPolicy = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_setAllowedResponseTtl = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_setStuckDetection = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_setProductKey = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_setSuppressionTime = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_isNativeLoaded = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_setExcluded = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_setDownloadMaxRisk = IBinder.FIRST_CALL_TRANSACTION + 24;
    }

    long getInspectionsCountAfter(long timestampMS) throws RemoteException;

    void clearInspectionsBefore(long timestampMS) throws RemoteException;

    long getActionHistoryCountAfter(long timestampMS) throws RemoteException;

    void clearActionHistoryBefore(long timestampMS) throws RemoteException;

    void clearReputationCacheBefore(long timestampMS) throws RemoteException;

    String getActionHistoryAfter(long timestampMS) throws RemoteException;

    String getActionHistoryByID(long id) throws RemoteException;

    void cleanCertificatesCache() throws RemoteException;

    void setCertificateCommonName(String cn) throws RemoteException;

    String getRootCA(String cn) throws RemoteException;

    void setBlockedDomains(List<String> names) throws RemoteException;

    void setCustomerID(String customerID) throws RemoteException;

    void setCountryInfo(String isoCode, String mccList) throws RemoteException;

    void setEnabled(boolean enable) throws RemoteException;

    void setFileLoggerEnable(boolean enable) throws RemoteException;

    void setPolicy(List<String> networkRanges, List<String> networkCidrs, List<String> corporateDomains, List<String> categories, List<String> whitelist, List<String> blacklist, long cacheMaxAge, boolean zeroPhishing, boolean safeBrowsing, List<String> httpPorts, List<String> httpsPorts) throws RemoteException;

    void setAppDownloadPolicy(int mode, List<String> whitelist, List<String> blacklist) throws RemoteException;

    void setSslPolicy(boolean sslInspectionOn, boolean blockUntrusted, boolean blockExpired, boolean blockRevoked, boolean blockOnError, List<String> excludedNetworkRanges, List<String> excludedNetworkCidrs, List<String> excludedDomains, List<String> excludedCategories, List<String> includedCategories, List<String> serialsWhitelist, List<String> serialsBlacklist, String caPem, String keyPem, boolean useDeviceCertificates) throws RemoteException;

    void setAllowedResponseTtl(int ttl) throws RemoteException;

    void setStuckDetection(boolean on, int interval, int numFailed, int timeToWait) throws RemoteException;

    void setProductKey(String key) throws RemoteException;

    void setSuppressionTime(long ms) throws RemoteException;

    boolean isNativeLoaded() throws RemoteException;

    void setExcluded(List<String> apps, List<String> networks) throws RemoteException;

    void setDownloadMaxRisk(int maxRisk) throws RemoteException;
}
