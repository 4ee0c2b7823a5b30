/*
 * Reads and writes whole text files as UTF-8 in the app's private files directory, through a
 * single instance that init must create before getInstance is used. readFile returns null for a
 * missing file instead of throwing, and writeFile replaces any existing content. Both methods
 * reject a null or empty file name with IllegalArgumentException, and writeFile also rejects null
 * content.
 */
package com.velrino.zonealarm.mobilesecurity.lacoon.storage;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Helper class for handling files in app's private storage.
 */
public class FileStore {

    private Context context;

    private static FileStore instance;

    public static void init(Context context)
    {
        instance = new FileStore(context);
    }

    public static FileStore getInstance()
    {
        return instance;
    }

    private FileStore(Context context) {
        this.context = context;
    }

    /**
     * Read content of file into a string, or null if the file does not exist.
     */
    public String readFile(String fileName) throws IOException {
        checkNotEmpty(fileName, "fileName");

        FileInputStream fin = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        // Stays null when the file does not exist, which lets callers tell a missing file from an
        // empty one.
        String result = null;
        StringBuilder sb = new StringBuilder();

        try {
            if (fileExists(fileName)) {
                fin = context.openFileInput(fileName);
                inputStreamReader = new InputStreamReader(fin, "UTF-8");

                reader = new BufferedReader(inputStreamReader);

                // readLine drops line terminators, so a file holding "a\nb" comes back as "ab".
                String line = reader.readLine();
                while (line != null) {
                    sb.append(line);
                    line = reader.readLine();
                }

                result = sb.toString();
            }
        } finally {
            // Each wrapper that was opened is closed even if reading throws, outermost first.
            if (reader != null) {
                reader.close();
            }
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
            if (fin != null) {
                fin.close();
            }
        }

        return result;
    }

    /**
     * Write the given content into a file.
     */
    public void writeFile(String fileName, String content) throws IOException {
        checkNotEmpty(fileName, "fileName");
        checkNotNull(content, "content");

        FileOutputStream fos = null;
        PrintStream ps = null;

        try {
            // MODE_PRIVATE without MODE_APPEND truncates the file, so it holds only the new
            // content.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // Auto-flush is off; closing the PrintStream in the finally block flushes the buffered
            // text.
            ps = new PrintStream(fos, false, "UTF-8");
            ps.print(content);
        } finally {
            if (ps != null) {
                ps.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    private boolean fileExists(String fileName) {
        // Checks the same private-directory path that openFileInput uses, so a missing file yields
        // null instead of an exception.
        return context.getFileStreamPath(fileName).exists();
    }

    private static void checkNotEmpty(String value, String name) {
        if (value == null || "".equals(value)) {
            throw new IllegalArgumentException(String.format("%s is either null or empty.", name));
        }
    }

    private static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(String.format("%s is either null or empty.", name));
        }
    }
}
