/*
 * Acts as the in-process hub between the SDK's server-side callbacks and its registered listeners,
 * and tears the device down locally when it is removed. Most callbacks become a LocalEvent and are
 * fanned out through onEvent, while configuration results reach listeners through their own
 * callback; both walk the same listener set under that set's lock. Device removal runs
 * unregisterDevice, which stops services and components through disableComponents, flushes the
 * message queues, wipes stored data and resets settings so the next start is treated as a first
 * run. The sixteen collaborators are final, set once by the constructor.
 */
package com.gallarix.core.server;

import android.content.Context;

import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.ApiProxy;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.clearjob.DataClearManager;
import com.gallarix.core.components.jobs.attributes.ServerAttributesScheduler;
import com.gallarix.core.components.uploadsamples.UploadSamplesScheduler;
import com.gallarix.core.mitm.MitmScheduler;
import com.gallarix.core.root.RootDetectionScheduler;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;
import com.gallarix.core.policy.OddYaraDownloadScheduler;
import com.gallarix.core.policy.PolicyDownloadScheduler;
import com.gallarix.core.retry_msg.DeviceMsgManager;
import com.gallarix.core.retry_msg.EventMsgQueueJob;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.sms.SMSObserverManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class LocalServerImpl implements LocalServerService {

    /**
     * Serializes device removal on a monitor separate from the listener set, so a removal in
     * progress blocks addListener, removeListener and onEvent callers only while it dispatches
     * DEVICE_REMOVED at its very end.
     */
    private final Object onDeviceRemovedLock = new Object();
    /**
     * Guarded by its own monitor in every method that touches it; being a HashSet, a listener
     * added twice is stored and notified once, and notification order is unspecified.
     */
    private final Set<LocalServerListener> listeners = new HashSet<>();

    protected final Context mContext;
    protected final DeviceSettings mPersistenceManager;
    protected final AppListManager mAppList;
    protected final DevicePropertiesScheduler mDeviceInfoManager;
    protected final RetrySendMsgManager mRetrySendMsgManager;
    protected final EventMsgQueueJob mEventMsgManager;
    protected final Utils mUtils;
    protected final PolicyDownloadScheduler mPolicyManager;
    protected final ServerAttributesScheduler mAttributesManager;
    protected final OddYaraDownloadScheduler mODDManager;
    protected final MitmScheduler mWifiMitmManager;
    protected final RootDetectionScheduler mRootDetectionManager;
    protected final SMSObserverManager mSMSObserverManager;
    protected final DeviceMsgManager mDeviceMsgManager;
    protected final UploadSamplesScheduler mUploadSamplesManager;
    private final DataClearManager mClearDataManager;

    public LocalServerImpl(Context context,
                           DeviceSettings persistenceManager,
                           AppListManager appListManager,
                           DevicePropertiesScheduler deviceInfoManager,
                           RetrySendMsgManager retrySendMsgManager,
                           EventMsgQueueJob eventMsgManager,
                           Utils utils,
                           PolicyDownloadScheduler policyManager,
                           ServerAttributesScheduler attributesManager,
                           OddYaraDownloadScheduler oddManager,
                           MitmScheduler wifiMitmManager,
                           RootDetectionScheduler rootDetectionManager,
                           SMSObserverManager smsObserverManager,
                           DeviceMsgManager deviceMsgManager,
                           UploadSamplesScheduler uploadSamplesManager,
                           DataClearManager clearDataManager) {
        mContext = context;
        mPersistenceManager = persistenceManager;
        mAppList = appListManager;
        mDeviceInfoManager = deviceInfoManager;
        mRetrySendMsgManager = retrySendMsgManager;
        mEventMsgManager = eventMsgManager;
        mUtils = utils;
        mPolicyManager = policyManager;
        mAttributesManager = attributesManager;
        mODDManager = oddManager;
        mWifiMitmManager = wifiMitmManager;
        mRootDetectionManager = rootDetectionManager;
        mSMSObserverManager = smsObserverManager;
        mDeviceMsgManager = deviceMsgManager;
        mUploadSamplesManager = uploadSamplesManager;
        mClearDataManager = clearDataManager;
    }

    @Override
    public void addListener(LocalServerListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(LocalServerListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Delivers synchronously on the caller's thread while holding the listener lock, so a slow
     * listener delays the others and any concurrent addListener or removeListener.
     */
    @Override
    public void onEvent(LocalEvent localEvent) {
        synchronized (listeners) {
            for (LocalServerListener listener : listeners) {
                // An exception from one listener is logged and swallowed so the remaining
                // listeners are still notified.
                try {
                    listener.onEvent(localEvent);
                } catch (Exception e) {
                    LogFacade.logError("Failed to invoke listener", e);
                }
            }
        }
    }

    /**
     * Repeated removal requests are harmless because unregisterDevice skips its work once the
     * settings report a first run again.
     */
    @Override
    public void onDeviceRemoved() {
        unregisterDevice();
    }

    @Override
    public void onClientUpgrade() {
        onEvent(LocalEvent.CLIENT_UPGRADE);
    }

    /**
     * Passes the status and value set to each listener directly instead of as a LocalEvent, with
     * the same per-listener error isolation as onEvent.
     */
    @Override
    public void onDeviceConfigurationReceived(boolean serverStatus, HashSet<String> values) {
        synchronized (listeners) {
            for (LocalServerListener listener : listeners) {
                try {
                    listener.onDeviceConfigurationReceived(serverStatus, values);
                } catch (Exception e) {
                    LogFacade.logError("Failed to invoke listener", e);
                }
            }
        }
    }

    @Override
    public void onDeviceConfigurationFailed() {
        LogFacade.logVerbose("onDeviceConfigurationFailed");
        onEvent(LocalEvent.DEVICE_CONFIGURATION_FAILED);
    }

    @Override
    public void onDexLoaded() {
        LogFacade.logInfo( "onDexLoaded");
        onEvent(LocalEvent.DEX_LOADED);
    }

    protected void unregisterDevice() {
        synchronized (onDeviceRemovedLock) {
            // The first-run flag doubles as the removed marker: this block sets it true at its
            // end, so a second call, or any call while the settings still report a first run, does
            // nothing.
            if (!(mPersistenceManager.isFirstRun())) {
                // Services and components are stopped before the queues are flushed and data is
                // cleared, so the clearing steps run with the schedulers already stopped.
                mUtils.stopAllServices();
                disableComponents();

                mRetrySendMsgManager.flushQueue();
                mEventMsgManager.flushQueue();

                // Clear all data
                mDeviceInfoManager.clearStoredProperties();
                mClearDataManager.clearAll();

                // Called here a second time, after stored data is cleared, in addition to the call
                // made inside disableComponents.
                mWifiMitmManager.onConnectivityChanged();

                // A failure to clear the logs is only logged; the storage and flag reset below
                // still run so the device still ends up unregistered.
                try {
                    mPersistenceManager.clearSdkLogs();
                } catch (IOException e) {
                    LogFacade.logWarning("Unable to clear content");
                }

                mPersistenceManager.resetStorage();
                mPersistenceManager.setFirstRun(true);
                mPersistenceManager.setHasDeviceConfiguration(false);
                // Dispatched last, after the settings show first run and no configuration, so
                // listeners reacting to it observe the reset state.
                onEvent(LocalEvent.DEVICE_REMOVED);
            }
        }
    }


    /**
     * Unregisters connectivity listeners and app receivers and stops or cancels the schedulers and
     * managers without deleting stored data; unregisterDevice relies on this as its first teardown
     * step after stopping services.
     */
    @Override
    public void disableComponents() {
        ApiProxy.unregisterConnectivityListeners(mContext, mUtils);

        mAppList.unregisterReceivers();

        mDeviceInfoManager.stopDevicePropertiesReporting();
        mDeviceInfoManager.stopDetectedAttributesScheduler();

        mSMSObserverManager.stopObserving(true);
        mRootDetectionManager.stop();

        mRetrySendMsgManager.stop();
        mEventMsgManager.stop();
        mDeviceMsgManager.stop();

        mPolicyManager.cancelDownload();
        mODDManager.cancelDownload();
        mAttributesManager.cancelServerAttributes();

        mWifiMitmManager.onConnectivityChanged();

        mUploadSamplesManager.stopUploadSamples();
    }

    @Override
    public void disableRemovalNotification() {
        // Do nothing
    }

    @Override
    public void onAppActivated() {
        // Do nothing
    }

    @Override
    public void onPolicyDownloaded() {
        LogFacade.logInfo("onPolicyDownloaded");
        onEvent(LocalEvent.POLICY_DOWNLOADED);
    }

    @Override
    public void onPolicyDownloadFailed() {
        LogFacade.logInfo("onPolicyDownloadFailed");
        onEvent(LocalEvent.POLICY_DOWNLOAD_FAILED);
    }

    @Override
    public void onConnectedToWifi() {
        LogFacade.logInfo("onConnectedToWifi");
        onEvent(LocalEvent.CONNECTED_TO_WIFI);
    }

    @Override
    public void onAuthorizationFailed() {
        LogFacade.logInfo("onAuthorizationFailed");
        onEvent(LocalEvent.AUTHORIZATION_FAILED);
    }

    /**
     * Always reports false, so callers never treat this client as outdated; the matching
     * onDeviceClientTooOld callback below is likewise empty.
     */
    @Override
    public boolean isClientTooOld() {
        return false;
    }

    @Override
    public void onDeviceClientTooOld() {
    }

}
