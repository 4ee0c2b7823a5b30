/*
 * Declares notification operations: refresh the per-app processing notification, show a default
 * notification, list channels to block, and report install status.
 */
package com.gallarix.core.common.utils;

import com.gallarix.core.shared.model.AppBasicInfo;

import java.util.Set;

public interface INotificationHelperUtil {

    void updateAppProcessingNotification(boolean forceUpdate, AppBasicInfo appBasicInfo);

    void showDefaultNotification();

    Set<String> getNotificationChannelsToBlock();

    void sendAppsInstallationStatus();
}
