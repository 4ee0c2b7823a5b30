/*
 * Declares queries and writes for device detected attribute records and leaves each one to a
 * subclass. It adds getByIds, which converts string ids to longs before passing them to
 * getByTypeAndIds.
 */
package com.gallarix.core.dao;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.model.DeviceDetectedAttributeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class DeviceDetectedAttributeDao {

    public abstract List<DeviceDetectedAttributeModel> getByTypeAndTimeAfter(String type, String category, long time);

    public abstract int countByType(String type);

    public abstract List<DeviceDetectedAttributeModel> getByTypeAndName(String type, String name);

    public abstract DeviceDetectedAttributeModel findByFields(String type, String category, String attribute, String value);

    public abstract List<DeviceDetectedAttributeModel> getByType(String type);

    public abstract List<DeviceDetectedAttributeModel> getByCategory(String category);

    public abstract List<DeviceDetectedAttributeModel> getByTypeAndIds(String type, List<Long> ids);

    /**
     * Parses each id with Long.valueOf. One non-numeric id, such as "abc", throws
     * NumberFormatException, which is caught and logged, so the method returns null rather than a
     * partial list. A null idSet and any failure inside getByTypeAndIds also end in null.
     */
    public List<DeviceDetectedAttributeModel> getByIds(Set<String> idSet, String type) {
        try {
            List<Long> ids = new ArrayList<>();
            String[] idsString = new String[idSet.size()];
            idSet.toArray(idsString);
            for (String id : idsString) {
                ids.add(Long.valueOf(id));
            }
            return getByTypeAndIds(type, ids);
        } catch (Exception e) {
            LogFacade.logError("Failed to get deleted items from DB", e);
        }
        return null;
    }

    public abstract void insert(DeviceDetectedAttributeModel item);

    public abstract void update(DeviceDetectedAttributeModel item);

    public abstract void deleteAll();

}
