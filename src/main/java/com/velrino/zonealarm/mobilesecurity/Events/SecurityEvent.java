/*
 * Builds a displayable security event from a numeric type code and a parameter string. The public
 * constructor stores the timestamp and type and loads date and time formats, then populate picks a
 * localized message and sets icon and severity, mostly through applySafe (0), applyHighRisk (1) or
 * applyWarning (2). Network events parse params as "ssid,severity" and fall back to a high-risk
 * Wi-Fi message when parsing fails. getFormattedTimestamp joins the two formats for display, and
 * EventTypeNames maps the same type codes to string keys.
 */
package com.velrino.zonealarm.mobilesecurity.Events;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.velrino.zonealarm.mobilesecurity.Apps.PackageHelper;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;

import java.text.DateFormat;
import java.util.Date;

import ru.megafon.antivzlom.R;

public class SecurityEvent {
    /**
     * Localized text set by populate; it stays null when the type matches no case, or for type 5
     * when params does not split into exactly two parts.
     */
    protected String message;
    protected long timestamp;
    protected int type;
    /**
     * 0 safe, 1 high risk, 2 warning; Java's default 0 remains when no branch sets it.
     */
    protected int severity;
    protected Drawable icon;
    protected DateFormat dateFormat;
    protected DateFormat timeFormat;

    /**
     * Sets only what every event needs; message and severity come from populate, which the public
     * constructor runs right after.
     */
    protected SecurityEvent(long timestamp, int type, Context context) {
        this.timestamp = timestamp;
        this.type = type;
        // Fallback icon that each handled type replaces; codes 11, 12 and any unlisted code keep
        // it, with severity 0.
        icon = context.getResources().getDrawable(R.mipmap.icon);
        // The date part follows the device's date-format setting, while the time part uses the JVM
        // default locale at MEDIUM length.
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        timeFormat = java.text.DateFormat.getTimeInstance(DateFormat.MEDIUM);
    }

    /**
     * What params holds depends on type: a package name for 0 to 2, text inserted into the message
     * for 3, 4 and 6, "ssid,severity" for 5, a boolean string for 7 to 10, and nothing used for
     * 13.
     */
    public SecurityEvent(long timestamp, String params, int type, Context context) {
        this(timestamp, type, context);
        populate(context, params);
    }

    private void populate(Context context, String params) {
        PackageHelper packageHelper = PackageHelper.getInstance();
        switch (type) {
            case 0:
                message = String.format(context.getResources().getString(R.string.new_app_scanned_event),
                        packageHelper.getAppLabel(params, params));
                applySafe(context);
                break;
            case 1:
                message = String.format(context.getResources().getString(R.string.update_app_scanned_event),
                        packageHelper.getAppLabel(params, params));
                applySafe(context);
                break;
            case 2:
                message = String.format(context.getResources().getString(R.string.new_app_threat_found_event),
                        packageHelper.getAppLabel(params, params));
                applyHighRisk(context);
                break;
            case 3:
                message = String.format(context.getResources().getString(R.string.app_background_scan_event), params);
                applySafe(context);
                break;

            // Type 4 formats params into its own message first; populateNetworkThreat then
            // overwrites that message when params is "ssid,severity", or on a parse error, and
            // leaves it otherwise.
            case 4:
                message = String.format(context.getResources().getString(R.string.background_network_scan_event), params);
                applySafe(context);
                // falls through to the network threat parsing
            case 5:
                populateNetworkThreat(context, params);
                break;

            case 6:
                message = String.format(context.getResources().getString(R.string.harmful_site_blocked_event), params);
                applyHighRisk(context);
                break;
            case 7:
                populateRootCheck(context, params);
                break;
            case 8:
                populateVersionCheck(context, params);
                break;
            case 9:
                populateUnknownSources(context, params);
                break;
            case 10:
                populateUsbDebugging(context, params);
                break;
            case 13:
                message = context.getResources().getString(R.string.manual_full_scan_event);
                applySafe(context);
                break;
        }
    }

    private void populateVersionCheck(Context context, String params) {
        // parseBoolean is true only for "true" in any letter case, so null or any other text takes
        // the false branch; here true means the version check passed.
        if (Boolean.parseBoolean(params)) {
            message = context.getResources().getString(R.string.za_version_check_safe);
            applySafe(context);
        } else {
            message = context.getResources().getString(R.string.za_version_check_insecure);
            applyHighRisk(context);
        }
    }

    private void populateUnknownSources(Context context, String params) {
        // Here true means the setting is on, which is reported as a warning, the opposite sense to
        // populateVersionCheck.
        if (Boolean.parseBoolean(params)) {
            message = context.getResources().getString(R.string.unknown_sources_insecure);
            applyWarning(context);
        } else {
            message = context.getResources().getString(R.string.unknown_sources_safe);
            applySafe(context);
        }
    }

    private void populateUsbDebugging(Context context, String params) {
        if (Boolean.parseBoolean(params)) {
            message = context.getResources().getString(R.string.usb_debugging_insecure);
            applyWarning(context);
        } else {
            message = context.getResources().getString(R.string.usb_debugging_safe);
            applySafe(context);
        }
    }

    private void populateRootCheck(Context context, String params) {
        // Boolean.valueOf follows the same rule as parseBoolean; only the first entry of each
        // title array becomes the message.
        if (Boolean.valueOf(params)) {
            message = context.getResources().getStringArray(R.array.my_device_threat_title)[0];
            applyHighRisk(context);
        } else {
            message = context.getResources().getStringArray(R.array.my_device_safe_title)[0];
            applySafe(context);
        }
    }

    private void populateNetworkThreat(Context context, String params) {
        Resources resources = context.getResources();
        try {
            // Example: "HomeNet,2" gives ssid HomeNet and severity 2, so a low-risk message with
            // the warning icon. An SSID containing a comma yields more than two parts, and then
            // nothing here is set.
            String[] parts = params.split(",");
            if (parts.length == 2) {
                String ssid = parts[0];
                // A non-numeric severity such as "HomeNet,x" throws NumberFormatException, which
                // the catch below turns into the high-risk Wi-Fi message.
                int severity = Integer.parseInt(parts[1]);
                switch (severity) {
                    case 1:
                        message = String.format(resources.getString(R.string.new_network_threat_found_event),
                                resources.getString(R.string.high_risk), ssid);
                        icon = context.getResources().getDrawable(R.drawable.x_red_icon);
                        this.severity = 1;
                        break;
                    case 2:
                        message = String.format(resources.getString(R.string.new_network_threat_found_event),
                                resources.getString(R.string.low_risk), ssid);
                        // Uses warning_icon, not the event_warning_icon that applyWarning sets.
                        icon = context.getResources().getDrawable(R.drawable.warning_icon);
                        this.severity = 2;
                        break;
                    // Any severity other than 1 or 2 is logged and shown as high risk, with the
                    // generic "Wi-Fi" in place of the parsed SSID.
                    default:
                        AppLogger.error("Threat severity type is unknown!");
                        message = String.format(resources.getString(R.string.new_network_threat_found_event),
                                resources.getString(R.string.high_risk), "Wi-Fi");
                        icon = context.getResources().getDrawable(R.drawable.x_red_icon);
                        this.severity = 1;
                }
            }
        } catch (Exception e) {
            message = String.format(context.getResources().getString(R.string.new_network_threat_found_event),
                    resources.getString(R.string.high_risk), "Wi-Fi");
            icon = context.getResources().getDrawable(R.drawable.x_red_icon);
            this.severity = 1;
        }
    }

    private void applySafe(Context context) {
        icon = context.getResources().getDrawable(R.drawable.v_icon);
        severity = 0;
    }

    private void applyHighRisk(Context context) {
        icon = context.getResources().getDrawable(R.drawable.x_red_icon);
        severity = 1;
    }

    private void applyWarning(Context context) {
        icon = context.getResources().getDrawable(R.drawable.event_warning_icon);
        severity = 2;
    }

    /**
     * Copies the stored timestamp into a Date and joins the date and time text with one space.
     */
    public String getFormattedTimestamp() {
        Date now = new Date();
        now.setTime(timestamp);
        return dateFormat.format(now) + " " + timeFormat.format(now);
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public int getSeverity() {
        return severity;
    }

    public static class EventTypeNames {
        /**
         * Codes 0 to 10 match those handled in populate; any other code, 13 included, logs an
         * error and returns an empty string.
         */
        public static String getTypeKey(int type) {
            String result;
            switch (type) {
                case 0:
                    result = "new_app_scanned";
                    break;
                case 1:
                    result = "updated_app_scanned";
                    break;
                case 2:
                    result = "app_threat";
                    break;
                case 3:
                    result = "app_background_scan";
                    break;
                case 4:
                    result = "network_background_scan";
                    break;
                case 5:
                    result = "network_threat";
                    break;
                case 6:
                    result = "harmful_site_blocked";
                    break;
                case 7:
                    result = "root_check";
                    break;
                case 8:
                    result = "za_version_check";
                    break;
                case 9:
                    result = "unknown_sources_enabled";
                    break;
                case 10:
                    result = "usb_debugging_enabled";
                    break;
                default:
                    result = "";
                    AppLogger.error("Unknown event type");
            }
            return result;
        }
    }
}
