/*
 * Declares saving one scan result and fetching a scan result by its app key.
 */
package com.gallarix.core.dao;

import com.gallarix.core.model.ScannedFilesModel;

public abstract class ScannedFilesDao {

    public abstract ScannedFilesModel getByAppKey(String appKey);

    public abstract void insert(ScannedFilesModel scanRes);
}
