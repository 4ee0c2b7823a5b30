package com.gallarix.core.components.services;

import com.gallarix.core.common.utils.INotificationHelperUtil;
import com.gallarix.core.common.utils.Utils;

/**
 * Field setters for NotificationBlockListener.
 */
public final class NotificationBlockListener_MembersInjector {
    private NotificationBlockListener_MembersInjector() {
    }

    public static void injectNotificationHelperUtil(NotificationBlockListener instance,
                                                    INotificationHelperUtil notificationHelperUtil) {
        instance.mNotificationHelperUtil = notificationHelperUtil;
    }

    public static void injectUtils(NotificationBlockListener instance, Utils utils) {
        instance.mUtils = utils;
    }
}
