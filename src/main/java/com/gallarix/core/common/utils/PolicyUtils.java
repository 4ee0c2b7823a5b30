/*
 * Turns a policy, given either as a Policy object or as a JSON object, into stored groups,
 * mitigations, action parameters, application entries and network-certificate threat models. It
 * then matches installed apps, threat-factor reports and detected attributes against that stored
 * data to build threat models. Parsing writes through the DAOs and the check methods read back
 * from the same DAOs, so a check can only match rows that an earlier parse stored. Each threat
 * built here gets SHOW_MALWARE_ALERT as its on-action, REMOVE_MALWARE_ALERT as its off-action, a
 * map from mitigation group to group summary, and details holding findings per group.
 */
package com.gallarix.core.common.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gallarix.core.app_manager.AppRecord;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.dao.PolicyActionParamDao;
import com.gallarix.core.dao.PolicyApplicationDao;
import com.gallarix.core.dao.PolicyGroupDao;
import com.gallarix.core.dao.PolicyMitigationDao;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.json.PolicyActionParamTypeAdapter;
import com.gallarix.core.json.PolicyGroupItemAdapter;
import com.gallarix.core.json.PolicyItemTypeAdapter;
import com.gallarix.core.json.PolicyMitigationItemAdapter;
import com.gallarix.core.json.RiskLevelAdapter;
import com.gallarix.core.json.ThreatActionAdapter;
import com.gallarix.core.threats.ThreatManager;
import com.gallarix.core.model.DeviceDetectedAttributeModel;
import com.gallarix.core.model.PolicyActionParamModel;
import com.gallarix.core.model.PolicyApplicationModel;
import com.gallarix.core.model.PolicyGroupModel;
import com.gallarix.core.model.PolicyMitigationModel;
import com.gallarix.core.model.policy.AttributeItem;
import com.gallarix.core.model.policy.Group;
import com.gallarix.core.model.policy.Mitigation;
import com.gallarix.core.model.policy.Policy;
import com.gallarix.core.model.policy.PolicyActionParam;
import com.gallarix.core.model.policy.PolicyApplicationItem;
import com.gallarix.core.model.policy.PolicyBinaryItem;
import com.gallarix.core.model.policy.PolicyGroupItem;
import com.gallarix.core.model.policy.PolicyItem;
import com.gallarix.core.model.policy.PolicyMitigationItem;
import com.gallarix.core.model.policy.PolicyNetworkCertificateItem;
import com.gallarix.core.model.policy.details.PolicyAppDetailsMetadata;
import com.gallarix.core.model.policy.details.PolicyDetailsFinding;
import com.gallarix.core.model.policy.details.PolicyDetailsMetadata;
import com.gallarix.core.model.policy.details.PolicyMitigationDetails;
import com.gallarix.core.model.policy.details.PolicySMSDetailsMetadata;
import com.gallarix.core.policy.enums.PolicyItemType;
import com.gallarix.core.policy.enums.RiskLevel;
import com.gallarix.core.policy.enums.ThreatAction;
import com.gallarix.core.policy.enums.ThreatType;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.shared.model.CertDetails;
import com.gallarix.core.shared.model.DeviceDetectedAttributeInfo;
import com.gallarix.core.shared.model.MalwareInfo;
import com.gallarix.core.shared.model.PropertyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PolicyUtils implements IPolicyUtils {
    /**
     * JSON keys read by parseData. The five list keys are also passed to setPolicy on each item
     * parsed from that list, so an item carries the key it came from, for example "black_list".
     */
    public static final String JSON_BLACKLIST = "black_list";
    public static final String JSON_WHITELIST = "white_list";
    public static final String JSON_USER_APPROVAL = "user_approval";
    public static final String JSON_POLICY_VIOLATION = "policy_violation";
    public static final String JSON_WHITE_LISTED_CERTIFICATE = "white_listed_certificate";
    public static final String JSON_MITIGATION = "mitigation";
    public static final String JSON_GROUPS = "groups";
    public static final String JSON_ACTION_PARAMS = "action_params";

    /**
     * One static Gson shared by every instance, with adapters for the policy enums and item types,
     * so all JSON read in parseData and the private parsePolicy goes through the same conversions.
     */
    private static Gson sGson = new GsonBuilder()
            .registerTypeAdapter(ThreatAction.class, new ThreatActionAdapter())
            .registerTypeAdapter(RiskLevel.class, new RiskLevelAdapter())
            .registerTypeAdapter(PolicyItemType.class, new PolicyItemTypeAdapter())
            .registerTypeAdapter(PolicyActionParam.class, new PolicyActionParamTypeAdapter())
            .registerTypeAdapter(PolicyMitigationItem.class, new PolicyMitigationItemAdapter())
            .registerTypeAdapter(PolicyGroupItem.class, new PolicyGroupItemAdapter())
            .create();


    protected JsonConverter mGsonUtils;
    protected PolicyMitigationDao mPolicyMitigationModelDao;
    PolicyApplicationDao mPolicyApplicationModelDao;
    PolicyGroupDao mPolicyGroupModelDao;
    PolicyActionParamDao mPolicyActionParamModelDao;
    /**
     * Builds a threat model for each whitelisted network certificate and receives the complete
     * certificate list from parseData.
     */
    BasicThreatUtils mBasicThreatUtils;
    protected ThreatManager mMalwareDetection;

    /**
     * Only stores the collaborators; no DAO is read or written until a parse or check method is
     * called.
     */
    public PolicyUtils(PolicyActionParamDao actionParams, PolicyMitigationDao mitigationModel,
                       PolicyApplicationDao appModel, PolicyGroupDao groupModel, JsonConverter gsonUtils,
                       ThreatManager malwareDetection, BasicThreatUtils basicThreatUtils) {
        mPolicyActionParamModelDao = actionParams;
        mPolicyMitigationModelDao = mitigationModel;
        mPolicyApplicationModelDao = appModel;
        mPolicyGroupModelDao = groupModel;
        mBasicThreatUtils = basicThreatUtils;
        mGsonUtils = gsonUtils;
        mMalwareDetection = malwareDetection;
    }

    /**
     * Maps each Group to a PolicyGroupItem of name and summary and each Mitigation to a
     * PolicyMitigationItem of threat and group, then passes each full list to its DAO sync call,
     * groups first. getGroups and getMitigations must not return null, since the for-each loops
     * would throw a NullPointerException.
     */
    @Override
    public void parsePolicy(Policy policy)
    {
        List<Group> groups = policy.getGroups();
        List<PolicyGroupItem> items_g = new ArrayList<>();
        for (Group group : groups)
        {
            items_g.add(new PolicyGroupItem(group.getGroup(),group.getSummary()));
        }
        mPolicyGroupModelDao.syncGroups(items_g);

        List<Mitigation> mitigations = policy.getMitigations();
        List<PolicyMitigationItem> items_m = new ArrayList<>();

        for (Mitigation mitigation : mitigations)
        {
            items_m.add(new PolicyMitigationItem(mitigation.getThreat(),mitigation.getGroup()));
        }
        mPolicyMitigationModelDao.syncMitigations(items_m);

    }

    /**
     * Every top-level key is optional and is checked with has before reading. Action parameters,
     * groups and mitigations are stored first, then the five application and certificate lists are
     * parsed into two shared lists. Application and binary entries from all lists end up in one
     * syncApplications call, and certificates in one updateAllNetworkCertificates call.
     */
    @Override
    public void parseData(JsonObject jasonObject) {
        List<PolicyItem> items = new ArrayList<>();
        List<PolicyNetworkCertificateItem> certs =new ArrayList<>();
        if (jasonObject.has(JSON_ACTION_PARAMS)) {
            // The TypeToken keeps the full generic type ArrayList<PolicyActionParam>, which
            // erasure would otherwise hide, so Gson applies the registered element adapter to each
            // entry.
            List<PolicyActionParam> params = sGson.fromJson(jasonObject.get(JSON_ACTION_PARAMS),
                    new TypeToken<ArrayList<PolicyActionParam>>() {
            }.getType());
            mPolicyActionParamModelDao.replaceAll(params);
        }

        if (jasonObject.has(JSON_GROUPS)) {
            List<PolicyGroupItem> groups = sGson.fromJson(jasonObject.get(JSON_GROUPS),
                    new TypeToken<ArrayList<PolicyGroupItem>>() {
                    }.getType());
            mPolicyGroupModelDao.syncGroups(groups);
        }

        if (jasonObject.has(JSON_MITIGATION)) {
            List<PolicyMitigationItem> mitigations = sGson.fromJson(jasonObject.get(JSON_MITIGATION),
                    new TypeToken<ArrayList<PolicyMitigationItem>>() {
                    }.getType());
            mPolicyMitigationModelDao.syncMitigations(mitigations);
        }

        if (jasonObject.has(JSON_BLACKLIST)) {
            parsePolicy(JSON_BLACKLIST, jasonObject.get(JSON_BLACKLIST), items,certs);
        }

        if (jasonObject.has(JSON_WHITELIST)) {
            parsePolicy(JSON_WHITELIST, jasonObject.get(JSON_WHITELIST), items,certs);
        }

        if (jasonObject.has(JSON_USER_APPROVAL)) {
            parsePolicy(JSON_USER_APPROVAL, jasonObject.get(JSON_USER_APPROVAL), items,certs);
        }

        if (jasonObject.has(JSON_WHITE_LISTED_CERTIFICATE)) {
            parsePolicy(JSON_WHITE_LISTED_CERTIFICATE, jasonObject.get(JSON_WHITE_LISTED_CERTIFICATE), items,certs);
        }

        if (jasonObject.has(JSON_POLICY_VIOLATION)) {
            parsePolicy(JSON_POLICY_VIOLATION, jasonObject.get(JSON_POLICY_VIOLATION), items,certs);
        }

        // Runs even when none of the list keys were present; in that case the DAO receives an
        // empty list.
        mPolicyApplicationModelDao.syncApplications(items);

        List<BasicThreatModel> basicThreatModels = new ArrayList<>();

        for(PolicyNetworkCertificateItem cert:certs)
        {
            // The certificate id becomes the threat id; the two lists are empty, the timestamp is
            // the current time, the string argument is empty and the last argument is null.
            BasicThreatModel c = mBasicThreatUtils.createThreatModel(cert.getId(),
                    ThreatType.NETWORK_CERTIFICATE, new ArrayList<>(),
                    new ArrayList<>(),
                    System.currentTimeMillis(),"",null);

            LogFacade.logVerbose("Certs:",cert);

            basicThreatModels.add(c);
        }

        // Receives all certificates at once, and an empty list when the policy held none.
        mBasicThreatUtils.updateAllNetworkCertificates(basicThreatModels);

    }

    /**
     * Each element of the array must be a JSON object with a string "type" field, which selects
     * the class the whole element is read into. Application and binary entries go into items,
     * certificates into certs, and each is tagged with the list key passed as policy. Profile
     * entries are skipped with a verbose log and any other type with a warning.
     */
    private void parsePolicy(String policy, JsonElement policyData, List<PolicyItem> items, List<PolicyNetworkCertificateItem> certs) {
        for (JsonElement listItem : policyData.getAsJsonArray()) {
            JsonObject jasonObject = listItem.getAsJsonObject();
            String typeString = jasonObject.get("type").getAsString();
            PolicyItemType type = PolicyItemType.fromJsonName(typeString);

            switch (type) {
                case APPLICATION:
                    // The whole element, including its "type" field, is deserialized into the
                    // concrete class.
                    PolicyApplicationItem item_a = sGson.fromJson(listItem, PolicyApplicationItem.class);
                    item_a.setPolicy(policy);
                    items.add(item_a);
                    break;
                case BINARY:
                    PolicyBinaryItem item_b = sGson.fromJson(listItem, PolicyBinaryItem.class);
                    item_b.setPolicy(policy);
                    items.add(item_b);
                    break;
                case NETWORK_CERTIFICATE:
                    PolicyNetworkCertificateItem item_cert = sGson.fromJson(listItem, PolicyNetworkCertificateItem.class);
                    item_cert.setPolicy(policy);
                    certs.add(item_cert);
                    break;
                 case PROFILE:
                     LogFacade.logVerbose("Not supporting profile");
                     break;
                 default:
                    LogFacade.logWarning("Got unsupported policy item");
                    break;
            }
        }
    }

    /**
     * Appends each matched app's threat to the caller's list and returns whether that list is
     * non-empty afterwards. Entries already in the list count too: if it held one threat before
     * the call and no app matched, the result is still true.
     */
    @Override
    public boolean checkInPolicy(List<AppRecord> appRecords, List<BasicThreatModel> threats) {
        for (AppRecord appRecord : appRecords) {
            final MalwareInfo basicThreatModel = checkInPolicySingleApp(appRecord);

            if (null != basicThreatModel) {
                LogFacade.logVerbose("Threat found in policy:", basicThreatModel);
                threats.add(basicThreatModel);
            }
        }
        return threats.size() > 0;
    }



    /**
     * Looks up a policy entry by the app's package name or app id. An entry without a sha matches
     * only when the package name equals the entry's and at least one of the app's SHA-1 signing
     * thumbprints is in the entry's certificates; the loop stops at the first hit. An entry with a
     * sha matches only when the app id equals it, and the package name is not compared. A null
     * result means no match, or no mitigation for the entry's policy.
     */
    @Override
    public MalwareInfo checkInPolicySingleApp(AppRecord appRecord) {
        PolicyApplicationModel policyAppItem = mPolicyApplicationModelDao.getByPackageOrSha(appRecord.getPackageName(), appRecord.getAppID());
        MalwareInfo result = null;
        if (policyAppItem != null) {
            if (policyAppItem.sha == null) {
                if (appRecord.getPackageName().equals(policyAppItem.packageName)) {
                    for (CertDetails cert : appRecord.getFingerprints()) {
                        if (policyAppItem.certificates.contains(cert.getSha1Thumbprint())) {

                            result = policyAppToSignature(appRecord, policyAppItem);
                            break;
                        }
                    }
                }
            } else {
                if (appRecord.getAppID().equals(policyAppItem.sha)) {
                    result = policyAppToSignature(appRecord, policyAppItem);
                }
            }
        }

        return result;
    }

    @Override
    public BasicThreatModel checkAttributeThreat(AttributeItem item, String value) {
        return checkAttributeThreat(item, value, false);
    }

    /**
     * Chooses the details type from the attribute name: root if it is a root property, network if
     * it is a MITM property, otherwise device settings. The mitigation is looked up by the
     * attribute's threat factor, and its group and that group's summary go into the result. The
     * result is a PropertyInfo keyed by the attribute name, with the attribute sha as threat id
     * and a single finding naming the group and the threat factor. onServerSide is copied into the
     * detected-on-server flag.
     */
    @Override
    public BasicThreatModel checkAttributeThreat(AttributeItem item, String value, boolean onServerSide) {

        if (item == null) {
            LogFacade.logVerbose("got null attribute");
            return null;
        }

        String group = "";
        Map<String, String> groupSummary = new HashMap<>();
        List<PolicyDetailsFinding> findings = new ArrayList<>();
        String type = PolicyDetailsMetadata.DEVICE_SETTINGS;
        if (Utils.isRootProperty(item.name)) {
            type = PolicyDetailsMetadata.ROOT;
        } else if (Utils.isMitmMProperty(item.name)) {
            type = PolicyDetailsMetadata.NETWORK;
        }

        PolicyDetailsMetadata details = new PolicyDetailsMetadata(type);
        PolicyMitigationDetails mitigationDetails = new PolicyMitigationDetails(details, findings);

        // Mitigations are looked up here by the threat factor name, not by the attribute name.
        PolicyMitigationModel mitigation = mPolicyMitigationModelDao.getByName(item.threatFactor);

        if (mitigation == null) {
            // if we didn't consider it a threat and it is not a malware, then don't create an alert
            LogFacade.logVerbose("no mitigation for:", item.threatFactor);
            if (!mMalwareDetection.containsMalware(item.sha)) {
                return null;
            }
        } else {
            // if we have a mitigation, get the group and group summary
            PolicyMitigationItem mitigationItem = new PolicyMitigationItem(mitigation);
            group = mitigationItem.getGroup();

            PolicyGroupModel groupModel = mPolicyGroupModelDao.getByName(group);
            PolicyGroupItem groupItem = new PolicyGroupItem(groupModel);
            groupSummary.put(group, groupItem.getSummary());
        }

        // The group is still empty when no mitigation was found, and also when the mitigation's
        // group is empty; in both cases no threat is returned.
        if (TextUtils.isEmpty(group)) {
            LogFacade.logVerbose("no mitigation actions for:", item.threatFactor);
            return null;
        }

        // initialize the finding based on the group and the threat factor name
        List<String> factors = Arrays.asList(item.threatFactor);
        findings.add(new PolicyDetailsFinding(group, factors));

        List<ThreatAction> threatOn = new ArrayList<>();
        // Show the malware alert on threat detected
        threatOn.add(ThreatAction.SHOW_MALWARE_ALERT);

        List<ThreatAction> threatOff = new ArrayList<>();
        // remove malware alert when threat is gone
        threatOff.add(ThreatAction.REMOVE_MALWARE_ALERT);

        PropertyInfo threatInfo = new PropertyInfo();
        threatInfo.setKey(item.name);
        threatInfo.setValue(value);
        threatInfo.setThreatId(item.sha);
        threatInfo.setThreatOn(threatOn);
        threatInfo.setThreatOff(threatOff);
        threatInfo.setTimestamp(System.currentTimeMillis());
        threatInfo.setDetectedOnServer(onServerSide);
        // Risk is always UN here, unlike policyAppToSignature, which takes the mitigation's own
        // risk level.
        threatInfo.setRiskLevel(RiskLevel.UN.name());
        threatInfo.setDescription("");
        threatInfo.setTitle("");
        threatInfo.setThreatFactors(factors);
        threatInfo.setGroups(groupSummary);
        threatInfo.setDetails(mitigationDetails);

        return threatInfo;
    }

    /**
     * Finds each report's app by its hash in the given map; reports whose hash has no app are
     * logged and skipped. Threats are appended to the caller's list, and the result is true when
     * that list is non-empty, counting entries added before the call.
     */
    @Override
    public boolean checkThreatFactors(List<AppThreatFactorsDetails> threatFactorsInfo, Map<String, AppRecord> appsByHashMap,
                                      List<BasicThreatModel> threats) {
        for (AppThreatFactorsDetails appPolicyDetails : threatFactorsInfo) {
            BasicThreatModel threat = null;

            // get the relevant app record
            AppRecord appRecord = appsByHashMap.get(appPolicyDetails.getHash());
            if (appRecord != null) {
                threat = checkThreatFactorsSingleApp(appRecord, appPolicyDetails);
            } else {
                LogFacade.logWarning("App is not existing in the given map, for " + appPolicyDetails.getHash());
            }

            if (threat != null) {
                LogFacade.logVerbose("Threat found:", threat);
                threats.add(threat);
            }
        }

        return threats.size() > 0;
    }

    /**
     * Looks up all the attribute's threat factors in one DAO call. For each mitigation found, its
     * group summary is stored and its name is added under that group; one finding is then built
     * per group. For example, mitigations A and B in group G1 and C in group G2 give findings
     * G1:[A,B] and G2:[C]. Returns null for a null model or when no mitigation matches. Otherwise
     * the threat factors are the full input list, including factors that had no mitigation.
     */
    @Override
    public BasicThreatModel checkThreatFactorsForDeviceDetectedAttribute(DeviceDetectedAttributeModel attributeModel) {
        DeviceDetectedAttributeInfo threatInfo = null;

        if (attributeModel == null) {
            LogFacade.logVerbose("got null attribute");
            return null;
        }

        // extract the threat factor array
        List<String> factors = attributeModel.mThreatFactors;

        // get all the mitigation info
        String[] arrays = new String[factors.size()];
        factors.toArray(arrays);
        // A single query by name for every factor, rather than one lookup per factor.
        List<PolicyMitigationModel> mitigations = mPolicyMitigationModelDao.getByNames(arrays);

        // if we found relevant details in the policy, use the policy details to compose the threat info model
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(mitigations)) {
            Map<String, String> groupSummary = new HashMap<>();
            Map<String, List<String>> groupToNames = new HashMap<>();
            PolicySMSDetailsMetadata metadata = new PolicySMSDetailsMetadata(attributeModel.mAttributeId, attributeModel.mMsgThreadId);
            List<PolicyDetailsFinding> detailsFindings = new ArrayList<>();
            PolicyMitigationDetails mitigationDetails = new PolicyMitigationDetails(metadata, detailsFindings);
            RiskLevel risk = RiskLevel.UN;

            // collect all mitigation names per group, add the group summary etc.
            for (PolicyMitigationModel mitigation : mitigations) {
                PolicyMitigationItem mitigationItem = new PolicyMitigationItem(mitigation);
                String group = mitigationItem.getGroup();
                PolicyGroupModel groupModel = mPolicyGroupModelDao.getByName(group);
                PolicyGroupItem groupItem = new PolicyGroupItem(groupModel);

                groupSummary.put(group, groupItem.getSummary());

                List<String> details;
                // Collects mitigation names per group so that several mitigations in the same
                // group share one finding.
                if (groupToNames.containsKey(group)) {
                    details = groupToNames.get(group);
                } else {
                    details = new ArrayList<>();
                    groupToNames.put(group, details);
                }

                details.add(mitigation.name);
            }

            // add a finding per group
            if (groupToNames.size() > 0) {
                // HashMap key order is unspecified, so findings need not follow the order in which
                // mitigations were returned.
                for (String group : groupToNames.keySet()) {
                    List<String> details = groupToNames.get(group);
                    PolicyDetailsFinding finding = new PolicyDetailsFinding(group, details);
                    detailsFindings.add(finding);
                }
            }

            if (groupSummary.size() > 0) {
                threatInfo = new DeviceDetectedAttributeInfo();

                List<ThreatAction> threatOn = new ArrayList<>();
                List<ThreatAction> threatOff = new ArrayList<>();

                // Show the malware alert on threat detected
                threatOn.add(ThreatAction.SHOW_MALWARE_ALERT);

                // remove malware alert when threat is gone
                threatOff.add(ThreatAction.REMOVE_MALWARE_ALERT);

                threatInfo.setKey(attributeModel.mType);
                threatInfo.setThreatId(attributeModel.mThreatId);
                threatInfo.setThreatOn(threatOn);
                threatInfo.setThreatOff(threatOff);
                threatInfo.setTimestamp(System.currentTimeMillis());
                // Parameters are looked up for the fixed alert actions, not for the mitigation's
                // own on and off actions as policyAppToSignature does.
                threatInfo.setActionsParameters(getParams(threatOn, threatOff));

                threatInfo.setDetectedOnServer(false);
                threatInfo.setValue(attributeModel.mValue);
                threatInfo.setMsgAddress(attributeModel.mMsgAddress);
                threatInfo.setMsgThreadId(attributeModel.mMsgThreadId);
                threatInfo.setMsgId(attributeModel.mAttributeId);
                threatInfo.setDescription("");
                threatInfo.setTitle("");
                threatInfo.setThreatFactors(factors);
                threatInfo.setRiskLevel(risk.name());

                threatInfo.setGroups(groupSummary);
                threatInfo.setDetails(mitigationDetails);
            }
        } else {
            LogFacade.logVerbose("can't find mitigations for:", attributeModel);
        }

        return threatInfo;
    }


    /**
     * Uses the same per-group grouping as the device-attribute check, but the metadata comes from
     * the app record and the base threat from androidAppToMalwareInfo. The threat factors are the
     * full input array, the risk is UN, and no action parameters are set. Returns null when none
     * of the factors has a mitigation.
     */
    @Override
    public MalwareInfo checkThreatFactorsSingleApp(AppRecord appRecord, AppThreatFactorsDetails appPolicyDetails) {

        MalwareInfo threat = null;
        String[] arrays = appPolicyDetails.getThreatFactors();

        List<PolicyMitigationModel> mitigations = mPolicyMitigationModelDao.getByNames(arrays);

        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(mitigations)) {
            Map<String, String> groupSummary = new HashMap<>();
            Map<String, List<String>> groupToNames = new HashMap<>();
            PolicyAppDetailsMetadata metadata = new PolicyAppDetailsMetadata(appRecord.getName(),
                    appRecord.getPackageName(), appRecord.getAppID(), appRecord.getApkLocation());
            List<PolicyDetailsFinding> detailsFindings = new ArrayList<>();
            PolicyMitigationDetails mitigationDetails = new PolicyMitigationDetails(metadata, detailsFindings);
            RiskLevel risk = RiskLevel.UN;

            for (PolicyMitigationModel mitigation : mitigations) {
                PolicyMitigationItem mitigationItem = new PolicyMitigationItem(mitigation);
                String group = mitigationItem.getGroup();
                PolicyGroupModel groupModel = mPolicyGroupModelDao.getByName(group);
                PolicyGroupItem groupItem = new PolicyGroupItem(groupModel);

                groupSummary.put(group, groupItem.getSummary());

                List<String> details;
                if (groupToNames.containsKey(group)) {
                    details = groupToNames.get(group);
                } else {
                    details = new ArrayList<>();
                    groupToNames.put(group, details);
                }

                details.add(mitigation.name);
            }

            if (groupToNames.size() > 0) {
                for (String group : groupToNames.keySet()) {
                    List<String> details = groupToNames.get(group);
                    PolicyDetailsFinding finding = new PolicyDetailsFinding(group, details);
                    detailsFindings.add(finding);
                }
            }

            if (groupSummary.size() > 0) {
                threat = androidAppToMalwareInfo(appRecord);

                List<ThreatAction> threatOn = new ArrayList<>();
                List<ThreatAction> threatOff = new ArrayList<>();

                // Show the malware alert on threat detected
                threatOn.add(ThreatAction.SHOW_MALWARE_ALERT);

                // remove malware alert when threat is gone
                threatOff.add(ThreatAction.REMOVE_MALWARE_ALERT);

                threat.setThreatOn(threatOn);
                threat.setThreatOff(threatOff);
                threat.setDescription("");
                threat.setThreatFactors(Arrays.asList(arrays));
                threat.setRiskLevel(risk.name());

                threat.setGroups(groupSummary);
                threat.setDetails(mitigationDetails);
            }
        } else {
            LogFacade.logVerbose("can't find mitigations for:", appRecord);
        }

        return threat;
    }

    /**
     * Looks up the mitigation named by the upper-cased policy name stored on the app entry, for
     * example "white_list" becomes "WHITE_LIST". It builds one group, one finding holding the
     * mitigation name, and the fixed alert actions. Action parameters come from the mitigation's
     * own on and off actions. Risk is the mitigation's level, or UN when that level is null.
     * Returns null when no mitigation has that name.
     */
    protected MalwareInfo policyAppToSignature(AppRecord appRecord, PolicyApplicationModel appModel) {
        LogFacade.logVerbose("MITIGATION COUNT:", mPolicyMitigationModelDao.count());

        MalwareInfo threat = androidAppToMalwareInfo(appRecord);

        // Locale.ROOT keeps the upper-casing independent of the device language, so
        // locale-specific case rules such as the Turkish dotted i cannot change the key.
        PolicyMitigationModel mitigation = mPolicyMitigationModelDao.getByName(appModel.policy.toUpperCase(Locale.ROOT));
        if (mitigation == null) {
            LogFacade.logVerbose("no mitigation for:", appModel.policy);
            return null;
        }
        PolicyMitigationItem mitigationItem = new PolicyMitigationItem(mitigation);
        String group = mitigationItem.getGroup();
        PolicyGroupModel groupModel = mPolicyGroupModelDao.getByName(group);
        PolicyGroupItem groupItem = new PolicyGroupItem(groupModel);
        String groupSummary = groupItem.getSummary();

        Map<String, String> groups = new HashMap<>();
        groups.put(group, groupSummary);
        threat.setGroups(groups);

        PolicyAppDetailsMetadata metadata = new PolicyAppDetailsMetadata(appRecord.getName(),
                appRecord.getPackageName(),appRecord.getAppID(), appRecord.getApkLocation());
        List<PolicyDetailsFinding> detailsFindings = new ArrayList<>();
        PolicyMitigationDetails mitigationDetails = new PolicyMitigationDetails(metadata, detailsFindings);

        List<String> details = new ArrayList<>();
        details.add(mitigation.name);
        detailsFindings.add(new PolicyDetailsFinding(group, details));

        threat.setDetails(mitigationDetails);

        List<ThreatAction> threatOn = new ArrayList<>();
        List<ThreatAction> threatOff = new ArrayList<>();

        // Show the malware alert on threat detected
        threatOn.add(ThreatAction.SHOW_MALWARE_ALERT);

        // remove malware alert when threat is gone
        threatOff.add(ThreatAction.REMOVE_MALWARE_ALERT);

        // set threat info to the threat model
        threat.setThreatOn(threatOn);
        threat.setThreatOff(threatOff);

        Map<String, Map<String, String>> params = getParams(mitigationItem.getActionsOn(), mitigationItem.getActionsOff());
        threat.setActionsParameters(params);

        RiskLevel level = RiskLevel.UN;
        if (mitigation.riskLevel != null) {
            level = mitigation.riskLevel;
        }
        threat.setRiskLevel(level.name());

        return threat;
    }

    /**
     * Builds the base MalwareInfo: the app id becomes the threat id, together with the package
     * name, app name and current time. Callers add groups, details, actions and risk.
     */
    protected MalwareInfo androidAppToMalwareInfo(AppRecord appRecord) {
        MalwareInfo threat = new MalwareInfo();
        threat.setThreatId(appRecord.getAppID());
        threat.setPackageName(appRecord.getPackageName());
        threat.setAppName(appRecord.getName());
        threat.setTimestamp(System.currentTimeMillis());
        return threat;
    }

    /**
     * Joins the on and off actions and, for each, stores the parameter map found under the
     * action's name, keeping only non-empty maps. For example, on=[SHOW_MALWARE_ALERT] and
     * off=[REMOVE_MALWARE_ALERT] with parameters stored only for the first give a map with the
     * single key SHOW_MALWARE_ALERT. An action found in both lists is looked up twice and put
     * under the same key. With no actions, or no stored parameters, an empty map is returned,
     * never null.
     */
    protected Map<String, Map<String, String>> getParams(List<ThreatAction>
                                                                 threatOn, List<ThreatAction> threatOff) {
        List<ThreatAction> allActions = new ArrayList<ThreatAction>();
        allActions.addAll(threatOn);
        allActions.addAll(threatOff);

        Map<String, Map<String, String>> params = new HashMap<>();
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(allActions)) {
            for (ThreatAction action : allActions) {
                PolicyActionParamModel actionParamModel = mPolicyActionParamModelDao.getByAction(action.name());
                if (actionParamModel != null && org.apache.commons.collections4.MapUtils.isNotEmpty(actionParamModel.actionParams)) {
                    params.put(action.name(), actionParamModel.actionParams);
                }
            }
        }
        return params;
    }
}
