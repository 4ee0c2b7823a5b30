/*
 * Deletes a file by path. Only when the delete succeeded and updateDb is true does it also remove
 * the matching record through AppsDbHelper.deleteApkByPath. It returns whether the file itself was
 * deleted, whatever the database step did.
 */
package com.velrino.zonealarm.mobilesecurity.cleanup;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.wifidb.AppsDbHelper;

import java.io.File;

public class FileCleaner {

    public static boolean deleteFile(String filePath, boolean updateDb) {
        File file = new File(filePath);
        boolean bDeleted = file.delete();
        // Logged after the delete, so for a file that was removed canWrite reports false.
        AppLogger.verbose(String.format("File(\"%s\").canWrite = %b", file.getAbsolutePath(), file.canWrite()));
        AppLogger.debug(String.format("File(\"%s\").delete = %b", file.getAbsolutePath(), bDeleted));

        if (bDeleted && updateDb) {
            int deleted = AppsDbHelper.getInstance().deleteApkByPath(file.getAbsolutePath(), 2);
            AppLogger.debug(String.format("File(\"%s\") deletedFromDb = %s", file.getAbsolutePath(), deleted));
        }

        return bDeleted;
    }
}
