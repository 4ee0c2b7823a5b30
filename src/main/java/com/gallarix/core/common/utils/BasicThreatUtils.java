/*
 * Converts threat records between the stored MalwareModel and BasicThreat rows and the
 * BasicThreatModel hierarchy. It also wraps the malware and threat DAOs taken from the
 * DatabaseHolder with list, insert, update and delete helpers. Reads go from a DAO through
 * toBasicThreatModel, which picks a subclass from the stored type name; writes go through
 * toMalwareListModel or toBasicThreat and then to a DAO. Action lists are stored as
 * SEPARATOR-joined enum names and action parameters as JSON, so threatActionListToString and
 * stringToThreatActionList, and likewise actionsParamsToJson and jsonToActionParams, must stay
 * inverse pairs. Certificate threats live in the threat table and are replaced as a whole set by
 * updateAllNetworkCertificates.
 */
package com.gallarix.core.common.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallarix.core.collections.ArrayUtils;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.dao.MalwareDao;
import com.gallarix.core.dao.ThreatDao;
import com.gallarix.core.db.DatabaseHolder;
import com.gallarix.core.model.BasicThreat;
import com.gallarix.core.model.MalwareModel;
import com.gallarix.core.policy.enums.ThreatAction;
import com.gallarix.core.policy.enums.ThreatType;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.shared.model.DeviceDetectedAttributeInfo;
import com.gallarix.core.shared.model.MalwareInfo;
import com.gallarix.core.shared.model.PropertyInfo;
import com.gallarix.core.shared.model.SMSPhishingExtraData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("WeakerAccess")
public class BasicThreatUtils {

    /**
     * Joins ThreatAction names inside the stored threatOn and threatOff strings; changing it would
     * make strings already stored split wrongly in stringToThreatActionList.
     */
    private static final String SEPARATOR = ";";

    private MalwareDao mMalwareDao;

    /**
     * Threat table DAO; in this class it is used only for network certificate threats.
     */
    private ThreatDao mBasicThreatDao;

    /**
     * Supplies the list-to-array conversion used by the delete helpers at the end of the class.
     */
    private ArrayUtils.Converter mKotlinUtils = ArrayUtils.converter;

    /**
     * Takes both DAOs from the holder once; every later call reuses them.
     */
    public BasicThreatUtils(DatabaseHolder dbHolder) {
        mBasicThreatDao = dbHolder.getThreatDao();
        mMalwareDao = dbHolder.getMalwareDao();
    }

    /**
     * The anonymous TypeToken subclass keeps the nested generic type past erasure, so Gson builds
     * maps of string maps rather than untyped maps. Field initializers run before the constructor
     * body, so it is ready for every method.
     */
    private Type _typeOfHashMap = new TypeToken<Map<String, Map<String, String>>>() {}.getType();

    /**
     * Returns every stored malware record converted; a record whose stored type is null comes back
     * as a null entry.
     */
    public List<BasicThreatModel> getMalwareList() {
        return toListOfBasicThreatModel(mMalwareDao.getAll());
    }

    public List<BasicThreatModel> getMalwareListByType(String pType, boolean removed) {
        return toListOfBasicThreatModel(mMalwareDao.getByCategoryAndRemoved(pType, removed));
    }

    /**
     * Passes the DEVICE_DETECTED_ATTRIBUTE type name as the category, so only those records that
     * match value are returned.
     */
    public List<BasicThreatModel> getDDAMalwareListByType(String value) {
        return toListOfBasicThreatModel(mMalwareDao.getByCategoryAndValue(ThreatType
                .DEVICE_DETECTED_ATTRIBUTE.name(), value));
    }

    public List<BasicThreatModel> getMalwareListByType(String pType) {
        return toListOfBasicThreatModel(mMalwareDao.getByCategory(pType));
    }

    /**
     * Collects the union of every record's threat factors. The HashSet drops duplicates, so a
     * factor on three records appears once, and the returned order is not defined.
     */
    public List<String> getTfList() {
        Set<String> tfSet = new HashSet<>();

        for (MalwareModel model : mMalwareDao.getAll()) {
            if (model.threatFactors != null) {
                tfSet.addAll(model.threatFactors);
            }
        }

        return new ArrayList<String>(tfSet);
    }

    /**
     * Passes the argument to the DAO as a threat id; no match gives null, because
     * toBasicThreatModel returns null for null input.
     */
    public BasicThreatModel getFromMalwareListById(String pAppName) {
        return toBasicThreatModel(mMalwareDao.getByThreatId(pAppName));
    }

    /**
     * Replaces the stored certificate threats with the given set: the old rows are read first,
     * every new one is saved, then any old row whose id is absent from the new set is deleted.
     * Example: stored A and B with incoming B and C saves B and C and deletes A. A null list
     * leaves the table untouched, while an empty list deletes every certificate threat.
     */
    public void updateAllNetworkCertificates(List<BasicThreatModel> certificates) {

        if (certificates == null) {
            return;
        }
        LogFacade.logInfo(String.format("updating certs. count: %s", certificates.size()));

        // Read before saving, so the snapshot holds only rows that existed before this call.
        List<BasicThreat> networkCertificateThreats = mBasicThreatDao.findCertificateThreats();
        List<BasicThreat> threatsToInsert = new ArrayList<>();
        // Keyed by threat id; with duplicate ids the later model wins in the map, but both are
        // still passed to saveThreat.
        Map<String, BasicThreat> basicThreatsMap = new HashMap<>();

        for (BasicThreatModel model : certificates) {
            BasicThreat threat = toBasicThreat(model);
            threatsToInsert.add(threat);
            basicThreatsMap.put(threat.threatId, threat);
        }

        for (BasicThreat threat : threatsToInsert) {
            mBasicThreatDao.saveThreat(threat);
        }

        for (BasicThreat networkCertThreat : networkCertificateThreats) {
            if (!basicThreatsMap.containsKey(networkCertThreat.threatId)) {
                mBasicThreatDao.deleteThreatById(networkCertThreat.threatId);
            }
        }
    }

    /**
     * Converts through toMalwareListModel, so the model must have a threat type set.
     */
    public void addToMalwareList(BasicThreatModel basicThreat) {
        mMalwareDao.insert(toMalwareListModel(basicThreat));
    }

    public boolean addToMalwareListIfNotExist(BasicThreatModel basicThreat) {
        return mMalwareDao.insertIfAbsent(toMalwareListModel(basicThreat));
    }

    public boolean updateInMalwareListIfExist(BasicThreatModel basicThreat) {
        return mMalwareDao.updateExisting(toMalwareListModel(basicThreat));
    }

    /**
     * Looks the record up by threat id, deletes it by its stored id and returns its stored type
     * name, or null when nothing matched, so callers can tell which kind of threat went away.
     */
    public String deleteFromMalwareList(String pAppName) {
        String threatType = null;

        MalwareModel malwareModel = mMalwareDao.getByThreatId(pAppName);
        if (malwareModel != null) {
            threatType = malwareModel.threatType;
            mMalwareDao.removeByThreatId(malwareModel.threatId);
        }

        return threatType;
    }

    public void deleteFromMalwareListByType(String pType) {
        mMalwareDao.removeByCategory(pType);
    }

    public boolean markRemoveMalware(String pkgName) {
        return mMalwareDao.markRemoved(pkgName);
    }

    /**
     * Builds the subclass that matches the stored type name, then copies the fields shared by all
     * threats; null input or a null type gives null. A type name that is not a ThreatType constant
     * makes valueOf throw IllegalArgumentException, which is not caught here.
     */
    public BasicThreatModel toBasicThreatModel(MalwareModel basicThreat) {
        BasicThreatModel basicThreatModel = null;
        if (basicThreat != null) {
            if (basicThreat.threatType != null) {
                ThreatType type = ThreatType.valueOf(basicThreat.threatType);

                switch (type) {
                    case APPLICATION:
                        basicThreatModel = new MalwareInfo();
                        ((MalwareInfo) basicThreatModel).setPackageName(basicThreat.packageName);
                        ((MalwareInfo) basicThreatModel).setAppName(basicThreat.appName);
                        ((MalwareInfo) basicThreatModel).setDetectedByFastAnalysis(basicThreat.isDetectedByFastAnalysis());
                        break;

                    case PROPERTY:
                        basicThreatModel = new PropertyInfo();
                        ((PropertyInfo) basicThreatModel).setKey(basicThreat.key);
                        ((PropertyInfo) basicThreatModel).setValue(basicThreat.value);
                        ((PropertyInfo) basicThreatModel).setTitle(basicThreat.title);
                        break;
                    case DEVICE_DETECTED_ATTRIBUTE:
                        basicThreatModel = new DeviceDetectedAttributeInfo();
                        ((DeviceDetectedAttributeInfo) basicThreatModel).setKey(basicThreat.key);
                        ((DeviceDetectedAttributeInfo) basicThreatModel).setValue(basicThreat.value);
                        ((DeviceDetectedAttributeInfo) basicThreatModel).setTitle(basicThreat.title);
                        // extra holds the JSON that toMalwareListModel writes; an empty extra
                        // leaves the message fields unset.
                        if (StringUtils.isNotEmpty(basicThreat.extra)) {

                            try {
                                SMSPhishingExtraData sms = new Gson()
                                        .fromJson(basicThreat.extra, SMSPhishingExtraData.class);
                                ((DeviceDetectedAttributeInfo) basicThreatModel).setMsgThreadId(sms.getMsgThreadId());
                                ((DeviceDetectedAttributeInfo) basicThreatModel).setMsgId(sms.getMsgId());
                                ((DeviceDetectedAttributeInfo) basicThreatModel).setMsgAddress(sms.getMsgAddress());
                            } catch (Exception e) {
                                // Parse failures of any kind land here, including a null result
                                // from Gson, whose getter call then throws inside the try.
                                LogFacade.logWarning("Probably an old event without the new extra data, setting to an empty string");
                                // the extra is in the old format, just a msgAddress. lets start over
                                ((DeviceDetectedAttributeInfo) basicThreatModel).setMsgThreadId("");
                                ((DeviceDetectedAttributeInfo) basicThreatModel).setMsgId("");
                                ((DeviceDetectedAttributeInfo) basicThreatModel).setMsgAddress(basicThreat.extra);
                            }
                        }

                        break;
                    // Every other ThreatType has no subclass fields to fill, so it gets the plain
                    // base model.
                    default:
                        basicThreatModel = new BasicThreatModel();
                        break;
                }

                // Shared fields are set after the switch, so each case sets only its own subclass
                // fields; threatOn, threatOff and actionsParameters are decoded from their stored
                // string forms.
                basicThreatModel.setThreatId(basicThreat.threatId);
                basicThreatModel.setThreatType(type);
                basicThreatModel.setThreatOn(stringToThreatActionList(basicThreat.threatOn));
                basicThreatModel.setThreatOff(stringToThreatActionList(basicThreat.threatOff));
                basicThreatModel.setTimestamp(basicThreat.getTimestamp());
                basicThreatModel.setActive(basicThreat.isActive());
                basicThreatModel.setRemoved(basicThreat.isRemoved());
                basicThreatModel.setDescription(basicThreat.description);
                basicThreatModel.setDetectedOnServer(basicThreat.isDetectedOnServer());
                basicThreatModel.setActionsParameters(jsonToActionParams(basicThreat.actionsParameters));
                basicThreatModel.setRiskLevel(basicThreat.riskLevel);
                basicThreatModel.setThreatFactors(basicThreat.threatFactors);
                basicThreatModel.setGroups(basicThreat.groups);
                basicThreatModel.setDetails(basicThreat.details);
            }
        }
        return basicThreatModel;
    }

    /**
     * Builds a threat table row. It copies the shared fields and the subclass key fields but,
     * unlike toMalwareListModel, sets no risk level, threat factors, groups, details or extra. The
     * threat type must be non-null, because toString is called on it.
     */
    public BasicThreat toBasicThreat(BasicThreatModel basicThreatModel) {
        if (basicThreatModel == null) {
            return null;
        }
        BasicThreat basicThreat = new BasicThreat();
        basicThreat.threatId = basicThreatModel.getThreatId();
        basicThreat.threatType = basicThreatModel.getThreatType().toString();
        basicThreat.threatOn = threatActionListToString(basicThreatModel.getThreatOn());
        basicThreat.threatOff = threatActionListToString(basicThreatModel.getThreatOff());
        basicThreat.setTimestamp(basicThreatModel.getTimestamp());
        basicThreat.setActive(basicThreatModel.isActive());
        basicThreat.setRemoved(basicThreatModel.isRemoved());
        basicThreat.description = basicThreatModel.getDescription();
        basicThreat.setDetectedOnServer(basicThreatModel.isDetectedOnServer());
        basicThreat.actionsParameters = actionsParamsToJson(basicThreatModel.getActionsParameters());

        if (basicThreatModel instanceof MalwareInfo) {
            basicThreat.packageName = ((MalwareInfo) basicThreatModel).getPackageName();
            basicThreat.appName = ((MalwareInfo) basicThreatModel).getAppName();
            basicThreat.setDetectedByFastAnalysis(((MalwareInfo) basicThreatModel).isDetectedByFastAnalysis());
        } else if (basicThreatModel instanceof PropertyInfo) {
            basicThreat.key = ((PropertyInfo) basicThreatModel).getKey();
            basicThreat.value = ((PropertyInfo) basicThreatModel).getValue();
            basicThreat.title = ((PropertyInfo) basicThreatModel).getTitle();
        } else if (basicThreatModel instanceof DeviceDetectedAttributeInfo) {
            basicThreat.key = ((DeviceDetectedAttributeInfo) basicThreatModel).getKey();
            basicThreat.value = ((DeviceDetectedAttributeInfo) basicThreatModel).getValue();
            basicThreat.title = ((DeviceDetectedAttributeInfo) basicThreatModel).getTitle();
        }

        return basicThreat;
    }

    /**
     * Mirror of toBasicThreatModel for the malware table; a null threat type throws
     * NullPointerException from toString.
     */
    public MalwareModel toMalwareListModel(BasicThreatModel basicThreatModel) {
        if (basicThreatModel == null) {
            return null;
        }
        MalwareModel model = new MalwareModel();
        model.threatId = basicThreatModel.getThreatId();
        model.threatType = basicThreatModel.getThreatType().toString();
        model.threatOn = threatActionListToString(basicThreatModel.getThreatOn());
        model.threatOff = threatActionListToString(basicThreatModel.getThreatOff());
        model.setTimestamp(basicThreatModel.getTimestamp());
        model.setActive(basicThreatModel.isActive());
        model.setRemoved(basicThreatModel.isRemoved());
        model.description = basicThreatModel.getDescription();
        model.setDetectedOnServer(basicThreatModel.isDetectedOnServer());
        model.actionsParameters = actionsParamsToJson(basicThreatModel.getActionsParameters());
        model.riskLevel = basicThreatModel.getRiskLevel();
        model.threatFactors = basicThreatModel.getThreatFactors();
        model.groups = basicThreatModel.getGroups();
        model.details = basicThreatModel.getDetails();
        if (basicThreatModel instanceof MalwareInfo) {
            model.packageName = ((MalwareInfo) basicThreatModel).getPackageName();
            model.appName = ((MalwareInfo) basicThreatModel).getAppName();
            model.setDetectedByFastAnalysis(((MalwareInfo) basicThreatModel).isDetectedByFastAnalysis());
        } else if (basicThreatModel instanceof PropertyInfo) {
            model.key = ((PropertyInfo) basicThreatModel).getKey();
            model.value = ((PropertyInfo) basicThreatModel).getValue();
            model.title = ((PropertyInfo) basicThreatModel).getTitle();
        } else if (basicThreatModel instanceof DeviceDetectedAttributeInfo) {
            model.key = ((DeviceDetectedAttributeInfo) basicThreatModel).getKey();
            model.value = ((DeviceDetectedAttributeInfo) basicThreatModel).getValue();
            model.title = ((DeviceDetectedAttributeInfo) basicThreatModel).getTitle();

            // Packs the three message fields into JSON in extra, the form that toBasicThreatModel
            // tries to parse first.
            SMSPhishingExtraData sms = new SMSPhishingExtraData(((DeviceDetectedAttributeInfo) basicThreatModel)
                    .getMsgThreadId(), ((DeviceDetectedAttributeInfo) basicThreatModel)
                    .getMsgId(), ((DeviceDetectedAttributeInfo) basicThreatModel).getMsgAddress());

            model.extra = new Gson().toJson(sms, SMSPhishingExtraData.class);
        }

        return model;
    }

    /**
     * Maps each record in order. The input list must be non-null, and records with a null type
     * become null entries.
     */
    public List<BasicThreatModel> toListOfBasicThreatModel(List<MalwareModel> malwareModels) {
        List<BasicThreatModel> basicThreatModels = new ArrayList<>();

        for (MalwareModel malwareModel : malwareModels) {
            basicThreatModels.add(toBasicThreatModel(malwareModel));
        }

        return basicThreatModels;
    }

    /**
     * Joins the non-null action names with SEPARATOR and trims the trailing one: actions X and Y
     * give "X;Y", and a null or empty list gives an empty string.
     */
    public String threatActionListToString(List<ThreatAction> list) {
        StringBuilder sb = new StringBuilder();

        if (list != null) {
            for (ThreatAction action : list) {
                if (action != null) {
                    sb.append(action.toString()).append(SEPARATOR);
                }
            }
        }

        // Drops the separator appended after the last name; the length check stops an empty
        // builder from getting a negative length.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Splits on SEPARATOR and keeps each piece that is a ThreatAction name. Empty pieces are
     * skipped and unknown names are logged and dropped, so "X;;Bogus" yields only X when Bogus is
     * not a constant. Null or empty input gives an empty list, never null.
     */
    public List<ThreatAction> stringToThreatActionList(String str) {
        List<ThreatAction> ret = new ArrayList<>();

        if (StringUtils.isNotEmpty(str)) {
            String[] split = str.split(SEPARATOR);
            if (split.length > 0) {
                for (String actionName : split) {
                    try {
                        if (!TextUtils.isEmpty(actionName)) {
                            ret.add(ThreatAction.valueOf(actionName));
                        }
                    } catch (IllegalArgumentException ex) {
                        LogFacade.logDebug(String.format("Wrong ThreatAction: %s", actionName));
                    }
                }
            }
        }

        return ret;
    }


    /**
     * A null map is written as an empty JSON object, so the stored column always holds JSON.
     */
    public String actionsParamsToJson(Map<String, Map<String, String>> actionParams) {
        if (actionParams == null) {
            actionParams = new HashMap<>();
        }

        return new Gson().toJson(actionParams, _typeOfHashMap);
    }

    /**
     * Null, empty and "{}" input skip parsing, and malformed JSON is caught; each of these gives
     * an empty map.
     */
    public Map<String, Map<String, String>> jsonToActionParams(String json) {
        Map<String, Map<String, String>> actionParams;

        try {
            if (!TextUtils.isEmpty(json) && !"{}".equals(json)) {
                actionParams = new Gson().fromJson(json, _typeOfHashMap);
            } else {
                actionParams = new HashMap<>();
            }
        } catch (Exception e) {
            actionParams = new HashMap<>();
        }
        return actionParams;
    }

    /**
     * Only APPLICATION and PROPERTY get their own subclasses here. Every other type,
     * DEVICE_DETECTED_ATTRIBUTE included, becomes a plain BasicThreatModel that carries its type,
     * and a null type gives null.
     */
    @SuppressWarnings("WeakerAccess")
    public BasicThreatModel createThreatModel(String pId, ThreatType pType, List<ThreatAction>
            pThreatOn, List<ThreatAction> pThreatOff, long timestamp, String pDespcription,
                                              Map<String, Map<String, String>> pActionsParams) {
        BasicThreatModel ret = null;

        if (pType != null) {
            switch (pType) {
                case APPLICATION:
                    ret = new MalwareInfo(pId, pThreatOn, pThreatOff, timestamp, pDespcription, pActionsParams);
                    break;
                case PROPERTY:
                    ret = new PropertyInfo(pId, pThreatOn, pThreatOff, timestamp, pDespcription, pActionsParams);
                    break;
                default:
                    ret = new BasicThreatModel(pId, pType, pThreatOn, pThreatOff, timestamp, pDespcription, pActionsParams);
                    break;
            }
        }

        return ret;
    }

    /**
     * The list must actually be an ArrayList, or the cast throws ClassCastException; the ids reach
     * the DAO as an array.
     */
    public void deleteByTypeAndThreatIds(String pType, List<String> pThreatIdsToDelete) {
        String[] s = mKotlinUtils.toArray((ArrayList<String>) pThreatIdsToDelete);
        mMalwareDao.removeByCategoryAndValues(pType, s);
    }

    /**
     * Same ArrayList rule as above; this calls setRemovedByCategoryAndValues, which marks rows
     * rather than calling a remove method.
     */
    public void deleteByTypeAndExcludedKeys(String pType, List<String> pThreatIdsToDelete) {
        String[] s = mKotlinUtils.toArray((ArrayList<String>) pThreatIdsToDelete);
        mMalwareDao.setRemovedByCategoryAndValues(pType, s);
    }

    /**
     * Same ArrayList rule; the array goes to setRemovedByCategory together with the type.
     */
    public void deleteByTypeAndKeys(String pType, List<String> pThreatIdsToDelete) {
        String[] s = mKotlinUtils.toArray((ArrayList<String>) pThreatIdsToDelete);
        mMalwareDao.setRemovedByCategory(pType, s);
    }

    /**
     * Removes by threat id alone, whatever the type; the same ArrayList rule applies.
     */
    public void deleteByThreatIds(List<String> pThreatIdsToDelete) {
        String[] s = mKotlinUtils.toArray((ArrayList<String>) pThreatIdsToDelete);
        mMalwareDao.removeByThreatIds(s);
    }
}
