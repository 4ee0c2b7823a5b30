package com.gallarix.core.components.logsupload;

import java.io.File;
import java.io.FilenameFilter;

/** Matches the backup copies of rolled-over logs ("*.bck"), which the logs upload deletes. */
public class BackupLogFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return name != null && name.contains(".bck");
    }
}
