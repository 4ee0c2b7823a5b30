package com.gallarix.core.common.files;

import java.io.File;
import java.io.FilenameFilter;

/** Matches the zipped SDK logs. */
public class LogZipFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return name != null && name.endsWith(".zip");
    }
}
