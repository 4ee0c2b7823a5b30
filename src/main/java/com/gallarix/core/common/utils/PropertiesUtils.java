package com.gallarix.core.common.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads the device's system properties (as the getprop command lists them).
 */
public class PropertiesUtils {

    /** The system properties as text, one "[name]: [value]" per line; empty when unreadable. */
    public String dumpProperties() {
        StringBuilder out = new StringBuilder();
        try {
            Process process = new ProcessBuilder("getprop").redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    out.append(line).append('\n');
                }
            }
            process.waitFor();
        } catch (Exception e) {
            com.gallarix.core.common.logging.LogFacade.logWarningWithThrowable("Failed to read system properties", e);
        }
        return out.toString();
    }
}
