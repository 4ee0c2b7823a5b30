/*
 * Watches accessibility events for the system app-error dialog that names the Bluetooth package
 * and records when it appears. Events pass through onAccessibilityEvent, which applies a settings
 * gate, then checkCrashDialog. That method compares the dialog's text with the framework's own
 * error string, filled in with the Bluetooth app's label. On a match the current time is written
 * back into DeviceSettings.
 */
package com.gallarix.core.accessibility;

import android.content.Context;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class CrashDialogDetector {

    private final Context context;

    private final DeviceSettings settings;

    private final AppListManager appManager;

    public CrashDialogDetector(Context context, DeviceSettings settings, AppListManager appManager) {
        this.context = context;
        this.settings = settings;
        this.appManager = appManager;
    }

    /**
     * Does nothing unless the settings switch is on, so event matching costs nothing while
     * detection is disabled.
     */
    public void onAccessibilityEvent(AccessibilityEvent accessEvent) {
        if (!settings.shouldDetectBlueborneVulnerability()) {
            return;
        }

        checkCrashDialog(accessEvent);
    }

    // Detects the system "app has stopped" dialog shown for the Bluetooth service
    private void checkCrashDialog(AccessibilityEvent accessEvent) {
        CharSequence clazz = accessEvent.getClassName();
        if (TextUtils.isEmpty(clazz)) {
            return;
        }
        String clazzName = clazz.toString();
        LogFacade.logVerbose("class:", clazzName);
        if (StringUtils.isEmpty(clazzName)) {
            return;
        }

        // Only events from the system server's AppErrorDialog class are examined, and a match on
        // the class name alone is not enough.
        if ("com.android.server.am.AppErrorDialog".equals(clazzName)) {
            List<CharSequence> textList = accessEvent.getText();
            if (CollectionUtils.isEmpty(textList)) {
                LogFacade.logVerbose("Empty text");
                return;
            }
            // Looks up the framework string "aerr_application" by name in the "android" package.
            // getIdentifier returns 0 when no such resource exists.
            int resId = context.getResources().getIdentifier("aerr_application", "string", "android");
            String name = appManager.getAppName("com.android.bluetooth");
            if (StringUtils.isBlank(name)) {
                LogFacade.logWarning("No app name for bluetooth service");
                return;
            }
            // Formats the framework string with the Bluetooth label, so the expected text follows
            // the device's language and wording rather than a fixed English phrase.
            String appName = context.getString(resId, name);
            LogFacade.logVerbose("dialog res text:", appName);
            for (CharSequence txt : textList) {
                String textStr = txt.toString();
                LogFacade.logVerbose("txt:", textStr);
                // The comparison ignores case and needs the whole event text to equal the expected
                // text. The loop breaks on the first match, so one event writes the timestamp at
                // most once.
                if (StringUtils.isNotBlank(textStr) && appName.equalsIgnoreCase(textStr)) {
                    LogFacade.logWarning("Bluetooth crush popup match!!!!");

                    settings.setLastBluetoothCrashDialogTimestamp(System.currentTimeMillis());

                    break;
                }
            }
        }
    }
}
