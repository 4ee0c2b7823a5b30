/*
 * Declares listing, counting and per-app deletion of stored APK upload status records for a
 * storage backend.
 */
package com.gallarix.core.dao;

import com.gallarix.core.model.ApkUploadStatusModel;

import java.util.List;

public abstract class ApkUploadStatusDao {
    public abstract List<ApkUploadStatusModel> getAll();

    public abstract void deleteByAppId(String appId);

    public abstract int count();
}
