/*
 * Queues device-property reports and schedules the related background jobs. Property lists are
 * serialized to JSON and, with a priority and an optional run type, turned into a PROPERTIES_LIST
 * retry message that is added to the retry queue and sent at once. The single-property, list,
 * forced and immediate entry points all end in enqueuePropertiesRetry. Periodic work goes through
 * the job scheduler under the DEVICE_PROPERTIES_JOB and DEVICE_DETECTED_ATTRIBUTE_JOB types. The
 * DAO is only read to decide whether a property set differs from what is stored, and it can be
 * wiped with clearStoredProperties.
 */
package com.gallarix.core.devicereport;

import android.content.Context;

import com.google.gson.Gson;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.jobs.scan.DeviceDetectedAttributesJobHandler;
import com.gallarix.core.dao.DevicePropertyDao;
import com.gallarix.core.model.DevicePropertyModel;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.retry_msg.DeviceMsgManager;
import com.gallarix.core.retry_msg.types.RetryMsgType;
import com.gallarix.core.shared.model.DeviceProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DevicePropertiesScheduler {

    /**
     * Key passed to every triggerSend call in this class, each time right after a retry message is
     * added.
     */
    public static final String RETRY_KEY = "a";
    protected Context context;
    protected DeviceSettings settings;
    protected Utils utils;
    /**
     * Read by hasChangedProperties and emptied by clearStoredProperties; nothing in this class
     * writes rows to it.
     */
    private DevicePropertyDao database;
    private final IJobEnqueue jobScheduler;
    private final DeviceMsgManager retryQueue;


    public DevicePropertiesScheduler(Context context, DeviceSettings settings,
                                     Utils utils, DevicePropertyDao database, IJobEnqueue jobScheduler, DeviceMsgManager retryQueue) {
        this.context = context;
        this.settings = settings;
        this.utils = utils;
        this.database = database;
        this.jobScheduler = jobScheduler;
        this.retryQueue = retryQueue;
    }

    /**
     * Schedules the periodic properties job at the interval read from settings. The policy flag is
     * true only when settings report the interval key among changedKeys, so the job scheduler can
     * pick a different policy when the interval itself changed.
     */
    public void scheduleDevicePropertiesJob(HashSet<String> changedKeys) {
        boolean policyChanged = settings.containsKey(changedKeys, "SEND_DEVICE_INFO_INTERVAL");
        long intervalInMinutes = settings.getSendDeviceInfoInterval();

        LogFacade.logInfo("Start scheduling device properties reporting service interval: "+ intervalInMinutes);
        jobScheduler.schedule(intervalInMinutes, "DEVICE_PROPERTIES_JOB", null, jobScheduler.getPolicy(policyChanged));
    }

    private void cancelDevicePropertiesJob() {

        LogFacade.logInfo("Stopping device properties reporting scheduler.");
        jobScheduler.cancelAllJobsByType("DEVICE_PROPERTIES_JOB");
    }

    public void stopDetectedAttributesScheduler() {
        LogFacade.logInfo("Stopping device detected attributes periodic reporting scheduler.");
        jobScheduler.cancelAllPeriodicJobsByType("DEVICE_DETECTED_ATTRIBUTE_JOB", -1);
    }

    /**
     * Runs exactly one action. Startup wins over missingSmsData, and only when both flags are
     * false is a detected-attributes job started after intervalInMinutes. Otherwise that value
     * appears only in the log line, and roamingRegistrationOption reaches only that job's input
     * data. For example, isStartUp=true with missingSmsData=true queues only the clear_all_data
     * message.
     */
    public void runDetectedAttributesReporting(long intervalInMinutes, boolean isStartUp,
                                               boolean missingSmsData, boolean roamingRegistrationOption) {
        LogFacade.logInfo("Run device detected attributes reporting scheduler in delay: " + intervalInMinutes);
        if (isStartUp) {
            // Startup queues a DEVICE_DETECTED_ATTRIBUTES message with run type clear_all_data and
            // a timestamp three days ahead in UTC epoch milliseconds, then triggers sending right
            // away instead of waiting for a job.
            RetryMsg msg = new RetryMsg("", RetryMsgType.DEVICE_DETECTED_ATTRIBUTES.name(), "clear_all_data", null, "", 1, new DateTime(DateTimeZone.UTC).plusDays(3).getMillis(), 0);
            retryQueue.addRetryMsg(msg);
            retryQueue.triggerSend(RETRY_KEY);
        } else if (missingSmsData) {
            // Same shape as the startup message, but of type SMS_LIST with clear_sms_data.
            RetryMsg msg = new RetryMsg("", RetryMsgType.SMS_LIST.name(), "clear_sms_data", null, "", 1, new DateTime(DateTimeZone.UTC).plusDays(3).getMillis(), 0);
            retryQueue.addRetryMsg(msg);
            retryQueue.triggerSend(RETRY_KEY);
        } else {

            jobScheduler.startJob("DEVICE_DETECTED_ATTRIBUTE_JOB", intervalInMinutes, DeviceDetectedAttributesJobHandler.Companion.createInputData(roamingRegistrationOption), null, false);
        }
    }

    /**
     * An empty map makes enqueuePropertiesRetry keep its defaults: no extra payload, priority 0
     * and an empty run type.
     */
    public void runDevicePropertiesJobNow() {
        LogFacade.logInfo("Run device properties job now");
        HashMap<String, Object> props = new HashMap<>();
        enqueuePropertiesRetry(props);
    }

    /**
     * Each recognised key overrides its default, and a null map keeps all defaults. The casts
     * require extra and type to be String and priority to be Integer, so a value of the wrong type
     * fails with ClassCastException before anything is queued.
     */
    private void enqueuePropertiesRetry(Map<String, Object> props) {
        String extra = "";
        Integer priorityInt = 0;
        String specialRunType = "";
        if (props != null) {
            if (props.containsKey("DevicePropService.props.extra")) {
                extra = (String) props.get("DevicePropService.props.extra");
            }
            if (props.containsKey("DevicePropService.props.priority")) {
                Integer priority = (Integer) props.get("DevicePropService.props.priority");
                priorityInt = priority;
            }
            if (props.containsKey("DevicePropService.props.type")) {
                specialRunType = (String) props.get("DevicePropService.props.type");
            }
        }

        // Every properties message has type PROPERTIES_LIST and the same three-day-ahead UTC
        // timestamp as the other messages in this class.
        RetryMsg msg = new RetryMsg("", RetryMsgType.PROPERTIES_LIST.name(), specialRunType, extra, "", 1, new DateTime(DateTimeZone.UTC).plusDays(3).getMillis(), priorityInt);
        retryQueue.addRetryMsg(msg);
        retryQueue.triggerSend(RETRY_KEY);
    }

    /**
     * The int is stored as its decimal string, so forceDeviceProperties(3) sets the same run type
     * "3" that reportPropertiesWithType sets when forcePlanB is true. No extra payload is sent and
     * priority stays 0.
     */
    public void forceDeviceProperties(int specialRunType) {
        LogFacade.logInfo(String.format("Forcing device properties, type: %s", specialRunType));
        Map<String, Object> props = new HashMap<>();
        props.put("DevicePropService.props.type", String.valueOf(specialRunType));
        enqueuePropertiesRetry(props);
    }

    /**
     * Wraps one property in a list and reports it at priority 0 with no run type.
     */
    public void reportProperty(DeviceProperty prop) {
        List<DeviceProperty> list = new ArrayList<>();
        list.add(prop);
        reportProperties(list);
    }

    public void reportProperties(List<DeviceProperty> props) {
        reportPropertiesWithPriority(props, 0);
    }

    private void reportPropertiesWithPriority(List<DeviceProperty> props, int priority) {
        reportPropertiesWithType(props, priority, false);
    }

    private void reportPropertiesWithType(List<DeviceProperty> props, int priority, boolean forcePlanB) {
        LogFacade.logInfo("Run device properties reporting with special properties");
        // The whole list becomes the extra payload, in Gson's default JSON form for
        // DeviceProperty.
        String extra = new Gson().toJson(props);
        Map<String, Object> mProps = new HashMap<>();
        mProps.put("DevicePropService.props.extra", extra);
        mProps.put("DevicePropService.props.priority", priority);
        // Only a forcing call adds run type "3"; otherwise the key is absent and the run type
        // stays empty.
        if (forcePlanB) {
            mProps.put("DevicePropService.props.type", String.valueOf(3));
        }

        enqueuePropertiesRetry(mProps);
    }

    /**
     * When forcePlanB is false, the list is reported with no check and no run type, and the result
     * is false. So true means only that the change check ran and queued a report. When forcePlanB
     * is true, a report is queued only if hasChangedProperties finds a difference, and
     * prioPriority, not forcePlanB, decides whether run type "3" is attached. Example:
     * forcePlanB=true, prioPriority=false and one changed property queue a report at the given
     * priority with no run type, and the method returns true.
     */
    public boolean reportPropertiesIfChanged(List<DeviceProperty> props, int priority, boolean forcePlanB, boolean prioPriority) {
        if (!forcePlanB) {
            reportPropertiesWithPriority(props, priority);
            return false;
        }
        if (hasChangedProperties(props)) {

            LogFacade.logInfo("should Run Device Properties, our properties are new or updated");
            reportPropertiesWithType(props, priority, prioPriority);
            return true;
        }
        return false;
    }

    // True when any property is missing from the DB or stored with a different value.
    private boolean hasChangedProperties(List<DeviceProperty> props) {
        try {
            List<String> propsKeys = new ArrayList<>();
            Map<String, DeviceProperty> propsMap = new HashMap<>();
            for (DeviceProperty p : props) {
                // With duplicate keys the map keeps the last property while the key list keeps
                // every copy, so only the last value for each key is compared.
                propsMap.put(p.getKey(), p);
                propsKeys.add(p.getKey());
            }
            List<DevicePropertyModel> existingOnes = database.getByKeys(propsKeys);

            if (existingOnes == null || existingOnes.isEmpty()) {
                return true;
            }
            Map<String, DevicePropertyModel> existingOnesMap = new HashMap<>();
            for (DevicePropertyModel p : existingOnes) {
                existingOnesMap.put(p.key, p);
            }
            for (String key : propsMap.keySet()) {
                // StringUtils.equals treats two nulls as equal, so a null value that is stored and
                // sent again is not a change. Example: sending a=1 and b=2 when only a=1 is stored
                // returns true, because b is missing.
                if (!existingOnesMap.containsKey(key) || !StringUtils.equals(existingOnesMap.get(key).value, propsMap.get(key).getValue())) {
                    return true;
                }
            }
        } catch (Exception ex) {
            // Any exception, including one from the DAO, is logged and counted as a change, so a
            // failed lookup leads to a report rather than a skipped one.
            LogFacade.logWarningWithThrowable("Failed to check if properties exists in DB", ex);
            return true;
        }
        LogFacade.logInfo("Nothing is new, no need to report the device properties");
        return false;
    }

    /**
     * Removes every stored property, so a later change check that gets no rows back treats the
     * properties as new.
     */
    public void clearStoredProperties() {
        database.deleteAll();
    }

    /**
     * Holds the instance lock while cancelling all DEVICE_PROPERTIES_JOB jobs; no other method in
     * this class takes that lock.
     */
    public synchronized void stopDevicePropertiesReporting() {
        cancelDevicePropertiesJob();
    }

}
