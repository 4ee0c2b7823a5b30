/*
 * Declares key-based reads, deletes and a bulk insert for device property records, with every
 * method left for a subclass to implement.
 */
package com.gallarix.core.dao;

import com.gallarix.core.model.DevicePropertyModel;

import java.util.List;

public abstract class DevicePropertyDao {

  public abstract DevicePropertyModel getByKey(String key);

  public abstract List<DevicePropertyModel> getByKeys(List<String> keys);

  public abstract List<DevicePropertyModel> getAll();

  public abstract List<DevicePropertyModel> deleteByKeys(List<String> keys);

  public abstract void deleteAll();

  public abstract void insertAll(List<DevicePropertyModel> items);
}
