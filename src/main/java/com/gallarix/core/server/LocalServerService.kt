package com.gallarix.core.server

import java.util.HashSet

/**
 * The SDK's local event bus and device lifecycle: jobs report here what happened (dex loaded,
 * configuration received, device removed, ...), and the registered listeners are told.
 */
interface LocalServerService {

    enum class LocalEvent {
        CLIENT_UPGRADE,
        DEVICE_CONFIGURATION_FAILED,
        DEX_LOADED,
        DEVICE_REMOVED,
        POLICY_DOWNLOADED,
        POLICY_DOWNLOAD_FAILED,
        CONNECTED_TO_WIFI,
        AUTHORIZATION_FAILED
    }

    fun addListener(listener: LocalServerListener)

    fun removeListener(listener: LocalServerListener)

    fun onEvent(localEvent: LocalEvent)

    fun onDeviceRemoved()

    fun onClientUpgrade()

    fun onDeviceConfigurationReceived(needUpdateSubscription: Boolean, activeDynamicTypes: HashSet<String>?)

    fun onDeviceConfigurationFailed()

    fun onDexLoaded()

    fun disableComponents()

    fun disableRemovalNotification()

    fun onAppActivated()

    fun onPolicyDownloaded()

    fun onPolicyDownloadFailed()

    fun onConnectedToWifi()

    fun onAuthorizationFailed()

    fun isClientTooOld(): Boolean

    fun onDeviceClientTooOld()
}
