package com.gallarix.core.common;

import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.util.Arrays;

/** Zips files into one archive (files at its top level). */
public class ZipArchiver {
    private File[] files = new File[0];
    private File zipFile;

    public ZipArchiver() {
    }

    public ZipArchiver(File[] files, File zipFile) {
        this.files = files;
        this.zipFile = zipFile;
    }

    public void addFiles(File[] more) {
        File[] all = Arrays.copyOf(files, files.length + more.length);
        System.arraycopy(more, 0, all, files.length, more.length);
        files = all;
    }

    public void setOutputFile(File zipFile) {
        this.zipFile = zipFile;
    }

    public void zip() {
        ZipUtil.packEntries(files, zipFile);
    }

    public File getZipFile() {
        return zipFile;
    }
}
