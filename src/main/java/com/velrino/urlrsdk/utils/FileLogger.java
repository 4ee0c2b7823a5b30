package com.velrino.urlrsdk.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File log of the app process (the service process logs through the native LogController). Lines
 * go to urlr_sdk_client.log in the SDK log directory, which ServerLogger zips and uploads; nothing
 * is written before setLogDir or while disabled. A file over MAX_SIZE is moved to .1 first.
 */
public class FileLogger {
    private static final String FILE_NAME = "urlr_sdk_client.log";
    private static final long MAX_SIZE = 1024 * 1024;
    private static boolean enabled = true;
    private static String logDir;

    public static synchronized void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static synchronized void setLogDir(String dir) {
        logDir = dir;
    }

    public static void verbose(String tag, String msg) {
        write('V', tag, msg);
    }

    public static void debug(String tag, String msg) {
        write('D', tag, msg);
    }

    public static void error(String tag, String msg) {
        write('E', tag, msg);
    }

    public static void warn(String tag, String msg) {
        write('W', tag, msg);
    }

    private static synchronized void write(char level, String tag, String msg) {
        if (!enabled || logDir == null) return;
        File file = new File(logDir, FILE_NAME);
        if (file.length() > MAX_SIZE) file.renameTo(new File(logDir, FILE_NAME + ".1"));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        try (Writer out = new FileWriter(file, true)) {
            out.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
        }
    }
}
