package com.gallarix.core.common.utils;

import com.google.gson.JsonObject;
import com.gallarix.core.app_manager.AppRecord;
import com.gallarix.core.model.DeviceDetectedAttributeModel;
import com.gallarix.core.model.policy.AttributeItem;
import com.gallarix.core.model.policy.Policy;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.shared.model.MalwareInfo;

import java.util.List;
import java.util.Map;

/** Stores the downloaded policy and matches apps, attributes and threat factors against it. */
public interface IPolicyUtils {
    void parsePolicy(Policy policy);

    void parseData(JsonObject jasonObject);

    boolean checkInPolicy(List<AppRecord> appRecords, List<BasicThreatModel> threats);

    MalwareInfo checkInPolicySingleApp(AppRecord appRecord);

    BasicThreatModel checkAttributeThreat(AttributeItem item, String value);

    BasicThreatModel checkAttributeThreat(AttributeItem item, String value, boolean onServerSide);

    boolean checkThreatFactors(List<AppThreatFactorsDetails> threatFactorsInfo, Map<String, AppRecord> appsByHashMap, List<BasicThreatModel> threats);

    BasicThreatModel checkThreatFactorsForDeviceDetectedAttribute(DeviceDetectedAttributeModel attributeModel);

    MalwareInfo checkThreatFactorsSingleApp(AppRecord appRecord, AppThreatFactorsDetails appPolicyDetails);

}
