package com.gallarix.core.components.services

import android.annotation.TargetApi
import android.app.Notification
import android.os.Build
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import com.gallarix.core.R
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.common.utils.INotificationHelperUtil
import com.gallarix.core.common.utils.Utils
import com.gallarix.core.injection.Injector
import java.util.concurrent.TimeUnit
import javax.inject.Inject

@TargetApi(18)
class NotificationBlockListener : NotificationListenerService() {

    @Inject lateinit var mNotificationHelperUtil: INotificationHelperUtil

    @Inject lateinit var mUtils: Utils

    private var appName: String? = null
    private var vpnTitle: String? = null

    override fun onCreate() {
        // Must run before loadAppName(), which reads mUtils. If injection failed, that read
        // throws, loadAppName catches it, and appName stays null.
        injectMembers()
        super.onCreate()
        loadAppName()
        // The platform's own title format is filled with this app's name, so the snooze check only
        // matches the VPN notification naming this app.
        val vpnTitleFormat = resources.getIdentifier("vpn_title_long", "string", "android")
        vpnTitle = String.format(this.getString(vpnTitleFormat), appName)
    }

    private fun loadAppName() {
        try {
            appName = mUtils.getAppName(applicationInfo)
            if (TextUtils.isEmpty(appName)) {
                appName = getString(R.string.app_name)
            }
        } catch (t: Exception) {
            LogFacade.logError("Failed to get app name", t)
        }
    }

    fun injectMembers(): Boolean = try {
        Injector.inject(applicationContext, this)
        true
    } catch (e: Exception) {
        LogFacade.logError("NotificationBlockListener: inject: failed to inject members", e)
        false
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        if (sbn == null) {
            return
        }
        snoozeIfNeeded(sbn)
    }

    private fun snoozeIfNeeded(statusBarNotification: StatusBarNotification) {
        // Snoozing needs API 26, so on older versions notifications are never touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && shouldSnooze(statusBarNotification)) {
            LogFacade.logInfo("We should snooze the notification - " + statusBarNotification)
            snoozeBlockedNotification(statusBarNotification)
        }
    }

    @TargetApi(26)
    private fun snoozeBlockedNotification(statusBarNotification: StatusBarNotification) {
        // Only notifications with a title are snoozed, for 60 minutes (3,600,000 ms). The title is
        // used only for logging.
        val notificationText = statusBarNotification.notification.extras.getString(Notification.EXTRA_TITLE)
        notificationText?.let {
            snoozeNotification(statusBarNotification.key, TimeUnit.MINUTES.toMillis(60))
            LogFacade.logVerbose(statusBarNotification.packageName, ":", notificationText, "snoozed")
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun shouldSnooze(sbn: StatusBarNotification): Boolean {
        var shouldSnooze = false
        try {
            LogFacade.logVerbose(sbn)
            val notification = sbn.notification
            val notificationPackage = sbn.packageName
            // Notifications from the system package are matched by title. Those from any other
            // package go through the channel check instead.
            if (notificationPackage == "android") {
                if (notification.extras.containsKey(Notification.EXTRA_TITLE)) {
                    // A title that is not a CharSequence throws here. The throw is caught below,
                    // and the result is false.
                    val notificationText = notification.extras.get(Notification.EXTRA_TITLE) as CharSequence
                    LogFacade.logVerbose("notification text", notificationText)
                    shouldSnooze = titleMatchesVpn(notificationText)
                    if (shouldSnooze) {
                        LogFacade.logInfo("We need to remove notification: " + sbn)
                    }
                }
            } else {
                if (isChannelBlocked(notification, sbn)) {
                    return true
                }
            }
        } catch (t: Exception) {
            LogFacade.logWarningWithThrowable("Failed to call shouldSnoozeNotification", t)
        }
        return shouldSnooze
    }

    private fun isChannelBlocked(notification: Notification, sbn: StatusBarNotification): Boolean {
        // Only this app's own notifications can be blocked by channel, and only on API 26 or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && sbn.packageName == packageName) {
            if (mNotificationHelperUtil.getNotificationChannelsToBlock().contains(notification.channelId)) {
                return true
            }
        }
        return false
    }

    /**
     * Substring match, so a title with extra text around the VPN title still matches. An empty
     * title or empty vpnTitle never matches.
     */
    private fun titleMatchesVpn(notificationText: CharSequence?): Boolean = !TextUtils.isEmpty(notificationText)
            && !TextUtils.isEmpty(vpnTitle) && notificationText!!.contains(vpnTitle!!)

    override fun onListenerConnected() {
        LogFacade.logInfo("NotificationBlockListener onListenerConnected")
        // Any Throwable from reading active notifications is treated as having none, so connecting
        // never fails.
        val notifications = try {
            activeNotifications
        } catch (ignored: Throwable) {
            null
        }

        if (notifications == null) return
        // Notifications already showing when the listener connects get the same check that
        // onNotificationPosted gives new ones.
        for (statusBarNotification in notifications) {
            snoozeIfNeeded(statusBarNotification)
        }
    }

    override fun onListenerDisconnected() {
        LogFacade.logInfo("NotificationBlockListener onListenerDisconnected")
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        super.onNotificationRemoved(sbn)
        LogFacade.logVerbose("NotificationBlockListener", "onNotificationRemoved", sbn)
    }

}
